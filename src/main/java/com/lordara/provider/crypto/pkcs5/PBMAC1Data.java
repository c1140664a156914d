/*
 * Holds PBMAC1 parameters as an ASN.1 object: a key-derivation AlgorithmID whose parameter carries
 * PBKDF2 settings (salt, iteration count, optional key length, PRF), plus a
 * message-authentication-scheme AlgorithmID. One constructor decodes BER bytes and clears
 * modified. The other stores the field values and DER-encodes them, which fills in
 * keyDerivationFunc, and sets modified. decode() reads the outer sequence first and then parses
 * the key-derivation parameter as its own nested sequence. encode() reverses this by building that
 * parameter before writing the outer sequence.
 */
package com.lordara.provider.crypto.pkcs5;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.BERDecoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.ASN1Object;
import com.lordara.pki.asn1.useful.AlgorithmID;

public class PBMAC1Data extends ASN1Object {

	/**
	 * Marks a key length that is absent from the encoding; encode() then omits the INTEGER.
	 */
	public static final int UNDEFINED = -1;
	
	protected AlgorithmID keyDerivationFunc = new AlgorithmID();
	protected AlgorithmID messageAuthScheme = new AlgorithmID();

	protected byte[] salt;
	protected int iterationCount;
	protected int keyLength = UNDEFINED;
	/**
	 * Filled only by decode(); encode() writes HMACWithSHA1 whatever this holds.
	 */
	protected AlgorithmID prfAlgorithm = new AlgorithmID();
	
	public PBMAC1Data(byte[] source) throws ASN1Exception {
		decode( new BERDecoder(source) );
		modified = false;
	}

	/**
	 * Passing UNDEFINED as keyLength leaves the optional key-length field out of the encoding.
	 */
	public PBMAC1Data(byte[] salt, int iterationCount, AlgorithmID messageAuthScheme, int keyLength)
		throws ASN1Exception
	{
		this.salt = salt;
		this.iterationCount = iterationCount;
		this.messageAuthScheme = messageAuthScheme;
		this.keyLength = keyLength;
		
		// Encoding here sets the algorithm and parameter of keyDerivationFunc as a side effect;
		// this constructor does not keep the encoder's output.
		encode( new DEREncoder() );
		modified = true;
	}

	@Override
	public void decode(ASN1Decoder decoder) throws ASN1Exception {
		// p marks the start of the outer sequence and is handed to endOf once both AlgorithmIDs
		// are read.
		int p = decoder.decodeSequence(); 
		
		keyDerivationFunc.decode( decoder );
		messageAuthScheme.decode( decoder );
		decoder.endOf(p);

		String algName = keyDerivationFunc.getAlgName();
		// the algorithm name is compared, but the result is not enforced
		algName.equals(strings[3]);

		// pbkdf2Param
		BERDecoder keyDeriv = new BERDecoder(keyDerivationFunc.getParameter());
		
		// The key-derivation parameter bytes are decoded with a separate decoder as a PBKDF2
		// parameter sequence.
		p = keyDeriv.decodeSequence();
		
		// 4: OCTET STRING, 16: SEQUENCE
		int choice = keyDeriv.decodeChoice( new int[] { 4, 16 });

		if (choice == 4) {
			salt = keyDeriv.decodeOctetString();
			iterationCount = keyDeriv.decodeIntegerAsInt();

			// 2: INTEGER
			if (!keyDeriv.nextIsOptional(2))
				keyLength = keyDeriv.decodeIntegerAsInt();

			// When the PRF is left at its default, HMAC-SHA1 is used, which is the PKCS #5 default
			// for prf.
			if (keyDeriv.nextIsDefault(16))
				prfAlgorithm = AlgorithmID.HMACWithSHA1;
			else
				prfAlgorithm.decode( keyDeriv );

			keyDeriv.endOf(p);
			return;
		}
		
		// The sequence alternative for the salt source is decoded and then rejected, so only a
		// literal octet-string salt is accepted.
		if (choice == 16) {
			AlgorithmID ecpsParam = new AlgorithmID();
			ecpsParam.decode( keyDeriv );

			throw new ASN1Exception(strings[1]);
		} 
		// Reached for any choice value other than 4 or 16.
		throw new ASN1Exception(strings[2]);
	}

	@Override
	public void encode(ASN1Encoder encoder) throws ASN1Exception {
		// pbkdf2Param
		DEREncoder keyDeriv = new DEREncoder();
		
		int p = keyDeriv.encodeSequence();
		keyDeriv.encodeOctetString(salt);
		keyDeriv.encodeInteger(iterationCount);

		if (keyLength != UNDEFINED)
			keyDeriv.encodeInteger(keyLength);
		
		// The PRF is always written as HMACWithSHA1, and prfAlgorithm is not consulted.
		AlgorithmID.HMACWithSHA1.encode(keyDeriv);

		keyDeriv.endOf(p);
	
		// keyDerivationFunc must receive its algorithm and parameter before the outer sequence
		// encodes it below.
		keyDerivationFunc.setAlgorithm(strings[0]);
		keyDerivationFunc.setParameter( keyDeriv.toByteArray() );

		int q = encoder.encodeSequence();
		keyDerivationFunc.encode( encoder );
		messageAuthScheme.encode( encoder );
		encoder.endOf(q);
	}

	public int getIterationCount() {
		return iterationCount;
	}

	/**
	 * @return the keyLength, UNDEFINED(-1) if not set.
	 */
	public int getKeyLength() {
		return keyLength;
	}

	public AlgorithmID getPRFAlgorithm() {
		return prfAlgorithm;
	}

	public byte[] getSalt() {
		return salt;
	}

	public AlgorithmID getmessageAuthScheme() {
		return messageAuthScheme;
	}
	
	/**
	 * Four entries filled by the static block: index 0 names the key-derivation algorithm set in
	 * encode(), index 3 is compared against the decoded name, and indexes 1 and 2 are exception
	 * messages.
	 */
	private final static String[] strings;

	static {
		// Fills slots 0, 1, 2 and 3 in turn, with state moving -1, 0, 1, 2. On each pass the
		// characters are XORed with a mask picked by position mod 5, and the interned result goes
		// into the current slot.
		String[] as = new String[4];
		String s = "";
		String[] as1 = as;
		int state = -1;
		int slot = 0;
		outer: while (true) {
			char[] chars = s.toCharArray();
			int length = chars.length;
			int index;
			int done;
			if (length <= 1) {
				index = 0;
				done = 0;
			} else {
				index = 0;
				done = 1;
			}
			while (true) {
				if (done == 0) {
					char[] source = chars;
					int pos = index;
					while (true) {
						char c = chars[pos];
						int mask;
						switch (index % 5) {
						case 0:
							mask = 79;
							break;
						case 1:
							mask = 74;
							break;
						case 2:
							mask = 78;
							break;
						case 3:
							mask = 59;
							break;
						default:
							mask = 66;
							break;
						}
						chars[pos] = (char) (c ^ mask);
						index++;
						if (length != 0) {
							break;
						}
						chars = source;
						pos = length;
					}
					chars = source;
					done = 1;
					continue;
				}
				if (length <= index) {
					String s1 = new String(chars).intern();
					switch (state) {
					case 0:
						as[slot] = s1;
						s = "";
						slot = 2;
						as = as1;
						state = 1;
						continue outer;
					case 1:
						as[slot] = s1;
						s = "";
						slot = 3;
						as = as1;
						state = 2;
						continue outer;
					case 2:
						as[slot] = s1;
						strings = as1;
						break outer;
					default:
						as[slot] = s1;
						s = "";
						slot = 1;
						as = as1;
						state = 0;
						continue outer;
					}
				}
				done = 0;
			}
		}
	}


}
