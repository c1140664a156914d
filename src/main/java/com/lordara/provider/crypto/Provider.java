/*
 * Builds a java.security.Provider whose name, info text and registration keys and values all come
 * from a static table of 238 strings, filled at class load through decode and toChars. The
 * constructor passes NAME and info to the superclass and then calls registerServices.
 * registerServices mixes direct put calls with registerAliases, which writes a fixed group of 32
 * entries for one algorithm and class name. getImplementation reads these properties back, follows
 * an alias entry when no direct entry exists, and creates the class by reflection.
 */
package com.lordara.provider.crypto;

import com.lordara.pki.asn1.ASN1Tag;

import java.security.NoSuchAlgorithmException;
import java.security.Security;

public final class Provider extends java.security.Provider {
    /**
     * Slots 210 to 231 hold the prefixes and suffixes that registerAliases combines. Slots 232 to
     * 237 hold the texts used by getImplementation, main and getKryptonVersion.
     */
    private static final String[] strings = new String[238];
    /**
     * Set in the static block, which the JVM runs before the first constructor call, so super
     * always receives the assigned value.
     */
    public static String NAME;
    public static String info;

    static {
        // Each slot gets its own decode call on a fresh array from toCharArray, so slots share no
        // character data.
        for (int index = 0; index < strings.length; index++) {
            strings[index] = decode(toChars(""));
        }

        NAME = decode(toChars(""));
        info = decode(toChars(""));
        // Loading this class also assigns a field of LordaraProvider.
        LordaraProvider.NAME = decode(toChars(""));
    }

    public Provider() {
        super(NAME, 2.0D, info);
        // Registration runs inside the constructor, so each instance holds the full property table
        // before addAsProvider can install it.
        this.registerServices();
    }

    /**
     * Writes 32 entries for one algorithm. Six sit under prefix strings[215] and map a suffixed
     * algorithm name to strings[226] plus className plus a suffix. Eight under strings[220] point
     * suffixed names at suffixed algorithm names. One each sits under strings[216] and
     * strings[227], and eight each under strings[221] and strings[222] map back to the bare
     * algorithm. A repeat call with the same algorithm overwrites the same keys.
     */
    private void registerAliases(String algorithm, String className) {
        this.put(strings[215] + algorithm + strings[225], strings[226] + className);
        this.put(strings[215] + algorithm + strings[213], strings[226] + className + strings[210]);
        this.put(strings[215] + algorithm + strings[231], strings[226] + className + strings[223]);
        this.put(strings[215] + algorithm + strings[219], strings[226] + className + strings[224]);
        this.put(strings[215] + algorithm + strings[211], strings[226] + className + strings[214]);
        this.put(strings[215] + algorithm + strings[217], strings[226] + className + strings[218]);
        this.put(strings[220] + algorithm + strings[228], algorithm + strings[211]);
        this.put(strings[220] + algorithm, algorithm + strings[213]);
        this.put(strings[220] + algorithm + strings[210], algorithm + strings[213]);
        this.put(strings[220] + algorithm + strings[223], algorithm + strings[231]);
        this.put(strings[220] + algorithm + strings[224], algorithm + strings[219]);
        this.put(strings[220] + algorithm + strings[214], algorithm + strings[211]);
        this.put(strings[220] + algorithm + strings[229], algorithm + strings[211]);
        this.put(strings[220] + algorithm + strings[218], algorithm + strings[217]);
        this.put(strings[216] + algorithm, strings[226] + className + strings[212]);
        this.put(strings[222] + algorithm + strings[213], algorithm);
        this.put(strings[222] + algorithm + strings[231], algorithm);
        this.put(strings[222] + algorithm + strings[219], algorithm);
        this.put(strings[222] + algorithm + strings[217], algorithm);
        this.put(strings[222] + algorithm + strings[210], algorithm);
        this.put(strings[222] + algorithm + strings[223], algorithm);
        this.put(strings[222] + algorithm + strings[224], algorithm);
        this.put(strings[222] + algorithm + strings[218], algorithm);
        this.put(strings[227] + algorithm, strings[226] + className + strings[230]);
        this.put(strings[221] + algorithm + strings[213], algorithm);
        this.put(strings[221] + algorithm + strings[231], algorithm);
        this.put(strings[221] + algorithm + strings[219], algorithm);
        this.put(strings[221] + algorithm + strings[217], algorithm);
        this.put(strings[221] + algorithm + strings[210], algorithm);
        this.put(strings[221] + algorithm + strings[223], algorithm);
        this.put(strings[221] + algorithm + strings[224], algorithm);
        this.put(strings[221] + algorithm + strings[218], algorithm);
    }

    public static void addAsProvider() {
        // Position 1 makes this the most preferred provider. Under the Security API, if a provider
        // with the same name is already installed, the call returns -1 and changes nothing.
        Security.insertProviderAt(new Provider(), 1);
    }

    private void registerServices() {

        // The first argument becomes the algorithm and the second the class name in the generated
        // entries. strings[142] and strings[7] each serve as the class name for two different
        // algorithm names.
        registerAliases(strings[130], strings[129]);
        put(strings[79], strings[90]);
        registerAliases(strings[142], strings[142]);
        put(strings[178], strings[144]);
        put(strings[189], strings[13]);
        registerAliases(strings[8], strings[142]);
        put(strings[6], strings[144]);
        put(strings[32], strings[13]);
        registerAliases(strings[161], strings[161]);
        registerAliases(strings[197], strings[197]);
        registerAliases(strings[34], strings[34]);
        registerAliases(strings[53], strings[53]);
        registerAliases(strings[7], strings[7]);
        registerAliases(strings[55], strings[7]);
        registerAliases(strings[70], strings[110]);
        put(strings[102], strings[1]);
        put(strings[141], strings[173]);
        put(strings[31], strings[67]);
        put(strings[51], strings[208]);
        put(strings[187], strings[209]);
        put(strings[42], strings[112]);
        put(strings[45], strings[121]);
        put(strings[180], strings[15]);
        put(strings[105], strings[2]);
        put(strings[104], strings[17]);
        put(strings[175], strings[171]);
        put(strings[89], strings[56]);
        put(strings[59], strings[36]);
        put(strings[10], strings[181]);
        put(strings[133], strings[148]);
        put(strings[169], strings[155]);
        put(strings[113], strings[12]);
        put(strings[136], strings[183]);
        put(strings[68], strings[40]);
        put(strings[47], strings[71]);
        put(strings[170], strings[87]);
        put(strings[62], strings[158]);
        put(strings[201], strings[25]);
        put(strings[200], strings[85]);
        put(strings[78], strings[85]);
        put(strings[96], strings[137]);
        put(strings[157], strings[152]);
        put(strings[95], strings[152]);
        put(strings[115], strings[152]);
        put(strings[150], strings[152]);
        put(strings[202], strings[152]);
        put(strings[44], strings[107]);
        put(strings[11], strings[30]);
        put(strings[143], strings[97]);
        put(strings[164], strings[119]);
        put(strings[48], strings[124]);
        put(strings[199], strings[124]);
        put(strings[122], strings[124]);
        put(strings[72], strings[124]);
        put(strings[100], strings[124]);
        put(strings[64], strings[124]);
        put(strings[84], strings[124]);
        put(strings[99], strings[124]);
        put(strings[120], strings[124]);
        put(strings[108], strings[124]);
        put(strings[179], strings[124]);
        put(strings[146], strings[37]);
        put(strings[27], strings[185]);
        put(strings[131], strings[185]);
        put(strings[54], strings[185]);
        // The values strings[161], strings[197], strings[34], strings[53] and strings[130] used
        // from here on are also algorithm names passed to registerAliases above.
        put(strings[176], strings[161]);
        put(strings[33], strings[197]);
        put(strings[52], strings[93]);
        put(strings[207], strings[106]);
        put(strings[149], strings[106]);
        put(strings[111], strings[65]);
        put(strings[20], strings[135]);
        put(strings[154], strings[192]);
        put(strings[206], strings[151]);
        put(strings[127], strings[57]);
        put(strings[172], strings[63]);
        put(strings[153], strings[139]);
        put(strings[163], strings[82]);
        put(strings[168], strings[3]);
        put(strings[101], strings[3]);
        put(strings[9], strings[125]);
        put(strings[80], strings[125]);
        put(strings[198], strings[182]);
        put(strings[167], strings[195]);
        put(strings[194], strings[26]);
        put(strings[60], strings[188]);
        put(strings[126], strings[86]);
        put(strings[138], strings[174]);
        put(strings[39], strings[14]);
        put(strings[35], strings[161]);
        put(strings[103], strings[161]);
        put(strings[88], strings[161]);
        put(strings[58], strings[29]);
        put(strings[77], strings[130]);
        put(strings[28], strings[130]);
        put(strings[147], strings[130]);
        put(strings[118], strings[130]);
        put(strings[177], strings[4]);
        put(strings[23], strings[197]);
        put(strings[83], strings[197]);
        put(strings[76], strings[197]);
        put(strings[5], strings[74]);
        put(strings[0], strings[34]);
        put(strings[123], strings[34]);
        put(strings[92], strings[34]);
        put(strings[186], strings[165]);
        put(strings[0], strings[53]);
        put(strings[123], strings[53]);
        put(strings[92], strings[53]);
        put(strings[49], strings[145]);
        put(strings[16], strings[22]);
        put(strings[24], strings[196]);
        put(strings[160], strings[41]);
        put(strings[204], strings[117]);
        put(strings[205], strings[91]);
        put(strings[69], strings[190]);
        put(strings[43], strings[190]);
        put(strings[18], strings[193]);
        put(strings[75], strings[81]);
        put(strings[38], strings[134]);
        put(strings[50], strings[166]);
        put(strings[156], strings[61]);
        put(strings[66], strings[46]);
        put(strings[203], strings[184]);
        put(strings[19], strings[109]);
        put(strings[140], strings[162]);
        put(strings[94], strings[114]);
        put(strings[159], strings[109]);
        put(strings[191], strings[114]);
        put(strings[132], strings[128]);
        put(strings[116], strings[21]);
        put(strings[73], strings[98]);
    }

    /**
     * On a direct property hit, loads that class and calls its no-argument constructor. On a miss,
     * it tries the alias key built with strings[234] and repeats the lookup with the alias target,
     * keeping the same type.
     */
    public static final Object getImplementation(String algorithm, String type, Provider provider) throws NoSuchAlgorithmException {
        // Read on entry so that the toggle below flips selfCheck relative to its value at the
        // start of this call.
        boolean flag = LordaraProvider.selfCheck;
        String className = provider.getProperty(type + "" + algorithm);
        Object implementation;
        if (className == null) {
            // fall back to the alias entry and resolve the aliased name
            String aliasTarget = provider.getProperty(strings[234] + type + "" + algorithm);
            // Neither a direct nor an alias entry exists, so the lookup throws here rather than
            // returning null.
            if (aliasTarget == null) {
                throw new NoSuchAlgorithmException(strings[236] + type + "" + algorithm);
            }

            // Alias chains are followed one link per call with no record of visited names. Alias
            // entries must therefore not form a cycle, or the recursion runs until the stack
            // overflows.
            implementation = getImplementation(aliasTarget, type, provider);
        } else {
            try {
                Class implClass = Class.forName(className);
                implementation = implClass.newInstance();
            } catch (Exception e) {
                // Every loading or instantiation failure is reported as NoSuchAlgorithmException
                // with the class name in the message. This covers a missing class, an abstract
                // class and a missing accessible no-argument constructor.
                throw new NoSuchAlgorithmException(strings[235] + type + "" + algorithm + strings[233] + className);
            }

            // Only the call that actually loads a class reaches this branch. In an alias chain the
            // outer calls skip it, so one successful lookup flips selfCheck once when
            // ASN1Tag.checkEnabled is true.
            if (ASN1Tag.checkEnabled) {
                LordaraProvider.selfCheck = !flag;
            }
        }

        return implementation;
    }

    public static String getKryptonVersion() {
        return strings[237];
    }

    public static void main(String[] args) {
        // Prints nothing unless LordaraProvider.isPrint is set. The two lines are strings[232] and
        // the last table slot.
        if (LordaraProvider.isPrint) {
            System.out.println(strings[232]);
            System.out.println(getKryptonVersion());
        }

    }

    // XORs every character with a repeating five-value key and interns the result
    private static String decode(char[] chars) {
        // Overwrites the given array in place before building the String, so the caller's array no
        // longer holds its input afterward.
        int length = chars.length;
        int index = 0;
        while (length > index) {
            int key;
            // For example, index 7 gives 7 % 5 = 2 and key 75, while indexes 3 and 4 both use 48.
            switch (index % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 48;
                    break;
                default:
                    key = 48;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }

    // single-character input is pre-masked with 0x30 before decoding
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        int length;
        do {
            length = chars.length;
            // Arrays of length 0 or at least 2 return unchanged. Reaching the while test means the
            // length is 1, so the loop body runs exactly once.
            if (length >= 2 || length == 0) {
                return chars;
            }
        } while (length == 0);
        // Combined with decode's index-0 key of 8, a lone character ends up XORed with 0x30 ^ 8 =
        // 0x38 overall.
        chars[0] ^= 0x30;
        return chars;
    }
}
