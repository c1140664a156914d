/*
 * Builds and installs a JCA Provider whose entries map lookup keys to implementation class names.
 * All names and messages come from a static string table that is decoded by XOR when the class
 * loads. The static block then sets the provider's name, version and info text and decides from a
 * system property whether console messages are printed. The no-argument constructor runs a
 * power-up self test and registers a smaller set of entries only if that test allows it. The
 * boolean constructor skips the test and registers a wider set. addAsProvider installs the first
 * kind, changeMode swaps it for the second, and getImplementation resolves a key against any
 * provider, following alias entries until it reaches a class name.
 */
package com.lordara.provider.crypto;

import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.cryptox.KSXRuntimeException;
import com.lordara.cryptox.SelfTest;

import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;

public final class LordaraProvider extends Provider {

	/**
	 * Defaults to false. It is read by puts2, printMode and setRole and changes how each of them
	 * ends.
	 */
	public static boolean selfCheck;
	/**
	 * Role codes accepted by setRole; any other value is rejected.
	 */
	public static final int USER = 1;
	public static final int ADMIN = 0;
	/**
	 * Starts at 0 by Java's static default, so getRole reports ADMIN until setRole stores another
	 * value.
	 */
	private static int role;

	/**
	 * Set in the static block. It is used both as the provider's registered name and as the key
	 * changeMode passes to Security.removeProvider.
	 */
	public static String NAME;
	public static String VERSION;
	public static String info;
	private static String warning;
	/**
	 * Fixed at 4.0 in the static block. It is passed to the Provider constructor and appended to
	 * info, warning and the version string.
	 */
	public static double VERSION_DOUBLE;
	/**
	 * True after class load and after addAsProvider; false after changeMode. printMode reads it to
	 * choose its messages.
	 */
	public static boolean mode;
	/**
	 * Gates all console output in this class. It is true only when the system property checked in
	 * the static block matches the first accepted value.
	 */
	public static boolean isPrint;
	// Encoded table of algorithm names, class names and messages
	private final static String[] strings = new String[] {
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")),
			decrypt(toKeyChars("")) };

	// Single-character strings get their first character masked; longer ones pass through
	private static char[] toKeyChars(String v) {
		// toCharArray returns a new array, so the in-place XOR below and in decrypt never changes
		// the literal.
		char[] k = v.toCharArray();
		int len;
		do {
			len = k.length;
			// Arrays of length 0 or of two or more characters are returned unchanged, so the loop
			// body runs once and only a one-character array goes on.
			if (len >= 2 || len == 0) {
				return k;
			}
		} while (len == 0);

		// Only the single character of a one-character input is flipped here. For example, 'a'
		// (0x61) XOR ']' (0x5D) gives 0x3C; decrypt then XORs it again with the key's first
		// character.
		k[0] = (char)((char)k[0] ^ ']');
		return k;
	}

	// XORs every character with a repeating five-character key
	private static String decrypt(char[] v) {
		int len = v.length;
		int i = 0;
		while (i < len) {
		// Character i is XORed with key character i % 5, so index 7 uses key character 2 and index
		// 5 wraps back to character 0. The array is overwritten in place.
		char char_0_ = (char) ((char) (v[i]) ^ ("\u0018t2&]"
		.charAt(i % "\u0018t2&]".length())));
		v[i] = char_0_;
		i++;}
		// Interning makes equal decoded strings share one instance across the table and the static
		// block.
		return (new String(v)).intern();
		}

	public void puts2() {
		// selfCheck is read once, before any entry is added, and that value decides the ASN1Tag
		// toggle at the end.
		boolean bereket = selfCheck;
		// The two putAliases groups add the same prefixed and suffixed key families that
		// registerAll adds for these bases.
		putAliases(strings[34], strings[42]);
		putAliases(strings[70], strings[5]);
		put(strings[47], strings[13]);
		put(strings[43], strings[60]);
		put(strings[62], strings[41]);
		// Plain one-to-one entries. Several keys may share one value, for example strings[67] and
		// strings[59] both map to strings[73].
		put(strings[11], strings[69]);
		put(strings[67], strings[73]);
		put(strings[59], strings[73]);
		put(strings[57], strings[23]);
		put(strings[6], strings[49]);
		put(strings[35], strings[49]);
		put(strings[50], strings[17]);
		put(strings[44], strings[29]);
		put(strings[72], strings[66]);
		put(strings[22], strings[45]);
		put(strings[77], strings[71]);
		put(strings[78], strings[46]);
		put(strings[7], strings[32]);
		put(strings[51], strings[32]);
		put(strings[28], strings[9]);
		put(strings[55], strings[9]);
		put(strings[52], strings[10]);
		put(strings[39], strings[34]);
		put(strings[58], strings[34]);
		put(strings[26], strings[34]);
		put(strings[27], strings[34]);
		put(strings[74], strings[68]);
		put(strings[48], strings[70]);
		put(strings[40], strings[70]);
		put(strings[3], strings[70]);
		put(strings[16], strings[70]);
		put(strings[61], strings[15]);
		put(strings[37], strings[4]);
		put(strings[31], strings[38]);
		put(strings[2], strings[20]);
		put(strings[18], strings[56]);
		put(strings[54], strings[25]);
		put(strings[8], strings[65]);
		put(strings[12], strings[30]);
		put(strings[14], strings[75]);
		put(strings[33], strings[21]);
		put(strings[19], strings[64]);
		put(strings[1], strings[65]);
		put(strings[53], strings[64]);
		put(strings[63], strings[76]);
		put(strings[36], strings[24]);
		if (bereket) {
			// Each call with selfCheck set flips this shared static flag, so two such
			// constructions return it to its first value.
			ASN1Tag.flag = !ASN1Tag.flag;
		}
	}

	public LordaraProvider() {
		// The static block has already set NAME, VERSION_DOUBLE and info, because class
		// initialisation completes before any constructor runs.
		super(NAME, VERSION_DOUBLE, info);
		
		
		// powerUp must run before isKSXRunnable is asked. If the check fails, no entries from this
		// class are registered, and getImplementation on this instance throws
		// NoSuchAlgorithmException for every key this class would have added.
		SelfTest.powerUp();
		if (SelfTest.isKSXRunnable()) {
			puts2();
		}
	}

	public LordaraProvider(boolean ksp) {
		super(NAME, VERSION_DOUBLE, info);
		// Skips the self test entirely. registerAll adds far more entries than puts2, but does not
		// add the strings[37] entry and never touches ASN1Tag.flag.
		registerAll();
	}

	private void putAliases(String base, String clazz) {	
		// The first six entries register class names formed from the strings[266] prefix, clazz
		// and a suffix. For base "B" and clazz "C", the first one maps
		// strings[261]+"B"+strings[254] to strings[266]+"C".
		put(strings[261] + base + strings[254], strings[266] + clazz);
		put(strings[261] + base + strings[270], strings[266] + clazz + strings[253]);
		put(strings[261] + base + strings[259], strings[266] + clazz + strings[260]);
		put(strings[261] + base + strings[255], strings[266] + clazz + strings[250]);
		put(strings[261] + base + strings[258], strings[266] + clazz + strings[263]);
		put(strings[261] + base + strings[256], strings[266] + clazz + strings[269]);
		// The strings[257] family maps keys to values of the form base plus a suffix, which match
		// key endings from the first group. Several keys may point to one target: the suffixes
		// 268, 263 and 262 all resolve to base+strings[258].
		put(strings[257] + base + strings[268], base + strings[258]);
		put(strings[257] + base, base + strings[270]);
		put(strings[257] + base + strings[253], base + strings[270]);
		put(strings[257] + base + strings[260], base + strings[259]);
		put(strings[257] + base + strings[250], base + strings[255]);
		put(strings[257] + base + strings[263], base + strings[258]);
		put(strings[257] + base + strings[262], base + strings[258]);
		put(strings[257] + base + strings[269], base + strings[256]);
		// A single class entry for base, using its own class-name suffix.
		put(strings[251] + base, strings[266] + clazz + strings[264]);
		put(strings[252] + base + strings[270], base);
		put(strings[252] + base + strings[259], base);
		put(strings[252] + base + strings[255], base);
		put(strings[252] + base + strings[256], base);
		put(strings[252] + base + strings[253], base);
		put(strings[252] + base + strings[260], base);
		put(strings[252] + base + strings[250], base);
		put(strings[252] + base + strings[269], base);
		// A second single class entry for base with another suffix.
		put(strings[267] + base, strings[266] + clazz + strings[265]);
		put(strings[249] + base + strings[270], base);
		put(strings[249] + base + strings[259], base);
		put(strings[249] + base + strings[255], base);
		put(strings[249] + base + strings[256], base);
		put(strings[249] + base + strings[253], base);
		put(strings[249]+ base + strings[260], base);
		put(strings[249] + base + strings[250], base);
		put(strings[249] + base + strings[269], base);
	}

	public static void addAsProvider() {
		// mode is set before construction, and the constructor runs the self test.
		mode = true;
		LordaraProvider krypton = new LordaraProvider();
		// Security.addProvider appends the provider and leaves the list unchanged if a provider
		// with the same name is already installed.
		Security.addProvider(krypton);
		
	}

	private void registerAll() {
		// The first two alias groups match puts2. Later groups sometimes pass the same string as
		// base and clazz, and sometimes point a different base at an existing class string.
		putAliases(strings[34], strings[42]);
		putAliases(strings[70], strings[5]);
		put(strings[228], strings[191]);
		// With base equal to clazz, the keys and the class names are built from the same string.
		putAliases(strings[213], strings[213]);
		put(strings[218], strings[236]);
		put(strings[137], strings[102]);
		putAliases(strings[108], strings[213]);
		put(strings[120], strings[236]);
		put(strings[126], strings[102]);
		putAliases(strings[162], strings[162]);
		putAliases(strings[121], strings[121]);
		putAliases(strings[139], strings[139]);
		putAliases(strings[189], strings[189]);		
		putAliases(strings[88], strings[88]);
		// strings[157] gets its own key family but reuses the class names built for strings[88].
		putAliases(strings[157], strings[88]);		
		putAliases(strings[198], strings[202]);
		put(strings[110], strings[223]);
		put(strings[47], strings[13]);
		put(strings[109], strings[166]);
		put(strings[200], strings[98]);
		put(strings[113], strings[146]);
		put(strings[131], strings[239]);		
		put(strings[96], strings[158]);
		put(strings[97], strings[134]);
		
		put(strings[114], strings[167]);

		put(strings[149], strings[211]);

		put(strings[233], strings[192]);
		put(strings[123], strings[193]);

		put(strings[242], strings[221]);
		put(strings[145], strings[89]);

		put(strings[132], strings[194]);

		put(strings[154], strings[92]);
		put(strings[188], strings[142]);
		
		put(strings[164], strings[196]);
		put(strings[43], strings[60]);
		put(strings[62], strings[41]);

		put(strings[245], strings[235]);
		put(strings[173], strings[155]);

		put(strings[171], strings[195]);
		put(strings[182], strings[148]);
		put(strings[243], strings[148]);

		put(strings[127], strings[112]);

		put(strings[222], strings[183]);
		put(strings[230], strings[183]);
		put(strings[103], strings[183]);
		put(strings[209], strings[183]);
		put(strings[150], strings[183]);

		put(strings[181], strings[115]);

		put(strings[101], strings[165]);
		put(strings[151], strings[122]);
		put(strings[107], strings[116]);

		put(strings[238], strings[152]);
		put(strings[174], strings[152]);
		put(strings[203], strings[152]);
		put(strings[227], strings[152]);
		put(strings[161], strings[152]);
		put(strings[135], strings[152]);
		put(strings[214], strings[152]);
		put(strings[156], strings[152]);
		put(strings[133], strings[152]);
		put(strings[217], strings[152]);
		put(strings[128], strings[152]);

		put(strings[11], strings[69]);
		put(strings[67], strings[73]);
		put(strings[219], strings[73]);
		put(strings[59], strings[73]);

		put(strings[119], strings[162]);

		put(strings[204], strings[121]);

		put(strings[57], strings[23]);

		put(strings[6], strings[49]);
		put(strings[35], strings[49]);

		put(strings[207], strings[136]);
		put(strings[111], strings[169]);
		put(strings[184], strings[100]);
		put(strings[50], strings[17]);
		put(strings[44], strings[29]);
		put(strings[22], strings[45]);
		put(strings[78], strings[46]);
		put(strings[77], strings[71]);
		put(strings[72], strings[66]);
		put(strings[124], strings[177]);
		put(strings[212], strings[117]);
		put(strings[7], strings[32]);
		put(strings[51], strings[32]);

		put(strings[28], strings[9]);
		put(strings[55], strings[9]);
		put(strings[138], strings[224]);
		put(strings[231], strings[99]);
		put(strings[118], strings[246]);
		put(strings[199], strings[163]);
		put(strings[106], strings[210]);
		put(strings[176], strings[95]);
		put(strings[220], strings[178]);
		// Three more keys share the strings[162] class.
		put(strings[247], strings[162]); 
		put(strings[240], strings[162]);
		put(strings[168], strings[162]);	
		put(strings[52], strings[10]);
		put(strings[39], strings[34]);
		put(strings[58], strings[34]);
		put(strings[26], strings[34]);
		put(strings[27], strings[34]);
		put(strings[74], strings[68]);

		put(strings[48], strings[70]);
		put(strings[40], strings[70]);
		put(strings[3], strings[70]);
		put(strings[16], strings[70]);
		put(strings[226], strings[185]);
		put(strings[205], strings[121]);
		put(strings[172], strings[121]);
		put(strings[187], strings[121]);
		put(strings[216], strings[175]);
		// Three keys are first put with strings[139] here.
		put(strings[125], strings[139]);
		put(strings[241], strings[139]);
		put(strings[180], strings[139]);
		put(strings[144], strings[179]);

		// Provider.put replaces an existing value, so these three keys end up mapped to
		// strings[189], not strings[139].
		put(strings[125], strings[189]);
		put(strings[241], strings[189]);
		put(strings[180], strings[189]);

		put(strings[61], strings[15]);
		put(strings[31], strings[38]);


		put(strings[2], strings[20]);
		put(strings[94], strings[234]);
		put(strings[197], strings[153]);
		put(strings[91], strings[201]);

		put(strings[190], strings[186]);
		put(strings[141], strings[186]);
		put(strings[244], strings[229]);
		put(strings[90], strings[160]);
		put(strings[143], strings[208]);
		put(strings[225], strings[232]);
		put(strings[159], strings[206]);
		put(strings[105], strings[93]);
		put(strings[147], strings[130]);
		put(strings[8], strings[65]);
		put(strings[129], strings[140]);
		put(strings[19], strings[64]);
		put(strings[1], strings[65]);
		put(strings[53], strings[64]);
		put(strings[104], strings[237]);
		put(strings[18], strings[56]);
		put(strings[54], strings[25]);
		put(strings[12], strings[30]);
		put(strings[14], strings[75]);
		put(strings[33], strings[21]);
		put(strings[170], strings[215]);
		put(strings[63], strings[76]);
		put(strings[36], strings[24]);
		
	}

	public static void changeMode(){
		mode = false;
		if(isPrint){
		System.out.println(strings[81]);
		}
		// The old provider is removed first. addProvider ignores a provider whose name is already
		// installed, so without this step the new instance would not take its place.
		Security.removeProvider(NAME);
		// The boolean constructor registers the full table and does not run the self test.
		Security.addProvider(new LordaraProvider(false));
	}

	public static void checkKSXRandom(SecureRandom random) {
		// Null is tested first so that getProvider is never called on null. The class test is
		// exact, which is enough here because this class is final.
		if (random == null || random.getProvider().getClass()!=LordaraProvider.class) {
			throw new KSXRuntimeException(strings[0]);
		}
	}

	public static final Object getImplementation(String algo, String type, Provider provider) throws NoSuchAlgorithmException {

		Object implementation = null;
		// type and algo are joined with nothing between them, so any separator must already be
		// part of type.
		String implName = provider.getProperty(type + "" + algo);

		if (implName == null) {
			// If there is no direct entry, the same key is looked up with the strings[85] prefix,
			// and its value is taken as another algorithm name.
			String algName = provider.getProperty(strings[85] + type + "" + algo);

			if (algName == null) {
				throw new NoSuchAlgorithmException(strings[84] + type + "" + algo);
			}
			// Recursion follows a chain of such entries until one maps directly to a class name. A
			// chain that never reaches a class entry never returns.
			implementation = getImplementation(algName, type, provider);
		} else {
			try {
				// The named class must load and have an accessible no-argument constructor. A new
				// instance is returned on every call.
				implementation = Class.forName(implName).newInstance();
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, including an exception thrown by the constructor, is printed and
				// replaced by NoSuchAlgorithmException. The message names the type, the algo and
				// the class; the cause is not attached.
				throw new NoSuchAlgorithmException(strings[83] + type + "" + algo
								+ strings[82] + implName);
			}
		}
		return implementation;
	}

	public static String getKryptonVersion(){
		// The double is appended in its Java text form, so 4.0 appears as "4.0".
		return strings[248] + VERSION_DOUBLE;
	}
	
	public static int getRole() {
		return role;
	}
	
	public static void main(String[] args) {
		if(isPrint){
		// Both lines are printed only when the static block enabled printing.
		System.out.println(strings[80]);
		System.out.println(getKryptonVersion());
		}
	}

	public static void printMode(){
		// With mode set and printing on, strings[87] is printed, and strings[86] follows only if
		// selfCheck is true. With mode cleared, only strings[86] is printed. Nothing is printed
		// unless isPrint is true.
		if(mode){
			if(!isPrint) return;
			System.out.println(strings[87]);
			if(!selfCheck) return;
		}
		if(isPrint){
		System.out.println(strings[86]);
		}
	}
	
	public static void setRole(int r) {
		// Only 1 or 0 is stored. Any other value, such as 2, leaves role unchanged and throws.
		if ((r == USER) || ( r == ADMIN)) {
			role = r;
			// When selfCheck is true, an accepted value is still stored before control falls
			// through to the throw.
			if (!selfCheck) {
				return;
			}
		}
		throw new KSXRuntimeException(strings[79]);
	}
	
	static {
		// This block runs after the strings table initialiser because it comes later in the class
		// text, and before any constructor.
		NAME = decrypt(toKeyChars(""));
		VERSION = decrypt(toKeyChars(""));
		VERSION_DOUBLE = 4.0;
		// info and warning place VERSION_DOUBLE between two decoded parts, so they read "…4.0…".
		info = decrypt(toKeyChars("")) + VERSION_DOUBLE + decrypt(toKeyChars(""));
		warning = decrypt(toKeyChars("")) + VERSION_DOUBLE + decrypt(toKeyChars(""));
		mode = true;
		isPrint= false;
		String key = decrypt(toKeyChars(""));
		// An empty key bypasses System.getProperty, which throws IllegalArgumentException for an
		// empty name, and uses the decoded fallback instead.
		String tempVar = key.length() == 0 ? decrypt(toKeyChars("")) : System.getProperty(key, decrypt(toKeyChars("")));
		// The comparison ignores case. Only the first accepted value turns printing on; the second
		// value and anything else leave it off.
		if (tempVar.equalsIgnoreCase(decrypt(toKeyChars("")))) {
			isPrint = true;
		} else if (tempVar.equalsIgnoreCase(decrypt(toKeyChars("")))) {
			isPrint = false;
		} else {
			isPrint = false;
		}
		if (isPrint) {
			System.out.println(decrypt(toKeyChars("")) + VERSION_DOUBLE + decrypt(toKeyChars("")));
		}
		Object pycat = new Object();
		// Object's Class resolves the decoded resource name, so a relative name is looked up
		// against the java.lang package. A null URL skips the whole check.
		URL url = pycat.getClass().getResource(decrypt(toKeyChars("")));
		if(url!=null){
			String slovacko = url.toString().toLowerCase();
			if(isPrint)
				System.out.println(decrypt(toKeyChars("")) + slovacko);
			// The URL is lower-cased before the substring search, so the match ignores case. The
			// warning goes to both streams, and only when printing is enabled.
			if(slovacko.indexOf(decrypt(toKeyChars("")))>=0){
				if(isPrint){
					System.out.println(warning);
					System.err.println(warning);
				}
			}
		}
	}
}
