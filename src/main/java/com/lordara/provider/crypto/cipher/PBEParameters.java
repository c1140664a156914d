/*
 * Holds password-based encryption parameters, a salt and an iteration count, for the JCA
 * AlgorithmParameters engine, and converts them to and from an ASN.1 SEQUENCE of an OCTET STRING
 * and an INTEGER. Values arrive through the two-argument constructor, through engineInit with a
 * spec, or through engineInit with encoded bytes. The inner PBEParameterSequence does the ASN.1
 * work in both directions. engineGetParameterSpec hands the same values back as either the lordara
 * or the javax PBEParameterSpec. The no-argument constructor leaves salt unset, so an init method
 * must run before encoding or exporting a spec.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.BERDecoder;
import com.lordara.pki.asn1.useful.ASN1Object;
import com.lordara.provider.AutoJCE;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

public class PBEParameters extends AlgorithmParametersSpi {

	public PBEParameters() {
	}

	/**
	 * Keeps the caller's salt array itself rather than a copy, so later changes to that array show
	 * up in these parameters.
	 */
	public PBEParameters(byte[] salt, int iterationCount) {
		this.salt = salt;
		this.iterationCount = iterationCount;
	}

	/**
	 * Class-name and text constants, each run through decode once when the class loads; indices 2
	 * and 3 are compared with spec class names, index 0 separates the values in engineToString,
	 * and the rest are exception messages.
	 */
	private static final String[] strTable = {
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode(""), };
	protected byte[] salt;
	protected int iterationCount;

	// Decodes an obfuscated string constant
	private static String decode(String s) {
		// XORs each char with one of five keys picked by its index modulo 5, so the keys repeat
		// every five chars; for index 7, 7 % 5 = 2 picks 94. The result is interned, so equal
		// constants share one String instance.
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 84;
				break;
			case 1:
				key = 110;
				break;
			case 2:
				key = 94;
				break;
			case 3:
				key = 97;
				break;
			default:
				key = 59;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	protected byte[] engineGetEncoded() throws IOException {
		try {
			// PBEParameterSequence clones the salt, so salt must be non-null here; ASN.1 errors
			// surface as IOException carrying the original text.
			return (new PBEParameterSequence(salt, iterationCount)).getEncoded();
		} catch (ASN1Exception asn1ex) {
			throw new IOException(asn1ex.toString());
		}
	}

	protected byte[] engineGetEncoded(String format) throws IOException {
		// The format name is ignored; every format yields the same ASN.1 encoding.
		return engineGetEncoded();
	}

	protected AlgorithmParameterSpec engineGetParameterSpec(Class specClass)
			throws InvalidParameterSpecException {
		String name = specClass.getName();
		AlgorithmParameterSpec params = null;
		// Assignability is checked first, so subclasses of either spec type match; only then is
		// the class name compared with two table constants.
		if (com.lordara.cryptox.spec.PBEParameterSpec.class
				.isAssignableFrom(specClass)) {
			params = new com.lordara.cryptox.spec.PBEParameterSpec(salt,
					iterationCount);
		} else if (javax.crypto.spec.PBEParameterSpec.class
				.isAssignableFrom(specClass)) {
			params = new javax.crypto.spec.PBEParameterSpec(salt,
					iterationCount);
		} else if (name.equals(strTable[3])) {
			params = new com.lordara.cryptox.spec.PBEParameterSpec(salt,
					iterationCount);
		} else if (name.equals(strTable[2])) {
			params = new javax.crypto.spec.PBEParameterSpec(salt, iterationCount);
		} else {
			// Any other requested class is rejected.
			throw new InvalidParameterSpecException(strTable[4]);
		}
		return (params);
	}

	protected void engineInit(AlgorithmParameterSpec paramSpec)
			throws InvalidParameterSpecException {
		// The spec goes through AutoJCE.toJCEX first, and only a lordara PBEParameterSpec result
		// is accepted.
		paramSpec = (AlgorithmParameterSpec) AutoJCE.toJCEX(paramSpec);

		if (paramSpec instanceof com.lordara.cryptox.spec.PBEParameterSpec) {
			salt = ((com.lordara.cryptox.spec.PBEParameterSpec) paramSpec).getSalt();
			iterationCount = ((com.lordara.cryptox.spec.PBEParameterSpec) paramSpec)
					.getIterationCount();
			return;
		} else {
			throw new InvalidParameterSpecException(strTable[1]);
		}
	}

	protected void engineInit(byte[] encoded) throws IOException {
		try {
			// Both fields change only when the whole sequence parses; on an ASN1Exception the
			// constructor throws before either assignment, so the previous values stay.
			PBEParameterSequence seq = new PBEParameterSequence(encoded);
			salt = seq.getSalt();
			iterationCount = seq.getIterationCount();
		} catch (ASN1Exception asn1ex) {
			throw new IOException(asn1ex.toString());
		}
	}

	protected void engineInit(byte[] encoded, String format) throws IOException {
		engineInit(encoded);
	}

	protected String engineToString() {
		// salt.toString() gives the array's type-and-identity text, not its bytes; the count
		// follows the strTable[0] separator.
		return ("" + salt.toString() + strTable[0] + iterationCount + "");
	}

	/**
	 * <PRE>
	 * * -- PBE Parameter Data
	 * *
	 * *	PBEParameterData ::= SEQUENCE {
	 * *		salt OCTET STRING,
	 * *		iterationCount INTEGER
	 * * }
	 * </PRE>
	 */
	class PBEParameterData extends ASN1Object {
		protected byte[] salt = null;
		protected int iterationCount = 0;

		public PBEParameterData() {
		}

		public PBEParameterData(byte[] encoded) throws ASN1Exception {
			// Parses first, then stores a clone of the input as the encoding, so the caller can
			// reuse its array without affecting this object.
			decode(new BERDecoder(encoded));
			this.encoded = encoded.clone();
			this.modified = false;
		}

		public PBEParameterData(byte[] salt, int iterationCount) {
			// Copies the salt, so a null salt throws NullPointerException here; modified is set to
			// true, the reverse of the byte-array constructor.
			this.salt = salt.clone();
			this.iterationCount = iterationCount;
			this.modified = true;
		}

		public void decode(ASN1Decoder dec) throws ASN1Exception {
			// Reads the SEQUENCE header, then the salt and the count in that order; endOf closes
			// the sequence that decodeSequence opened.
			int seq = dec.decodeSequence();
			salt = dec.decodeOctetString();
			iterationCount = dec.decodeIntegerAsInt();
			dec.endOf(seq);
		}

		public void encode(ASN1Encoder enc) throws ASN1Exception {
			int seq = enc.encodeSequence();
			enc.encodeOctetString(salt);
			enc.encodeInteger(iterationCount);
			enc.endOf(seq);
		}

		public int getIterationCount() {
			return (iterationCount);
		}

		public byte[] getSalt() {
			// Returns a copy, so callers cannot change the stored salt.
			return salt.clone();
		}
	}

	/**
	 * <PRE>
	 * * -- PBE Parameter Sequence
	 * *
	 * *	PBEParameterSequence ::= SEQUENCE {
	 * *		salt OCTET STRING,
	 * *		iterationCount INTEGER
	 * * }
	 * </PRE>
	 */
	class PBEParameterSequence extends ASN1Object {
		protected byte[] salt = null;
		protected int iterationCount = 0;

		public PBEParameterSequence() {
		}

		/**
		 * Same layout and behaviour as PBEParameterData; this is the class the outer engine
		 * methods build.
		 */
		public PBEParameterSequence(byte[] encoded) throws ASN1Exception {
			decode(new BERDecoder(encoded));
			this.encoded = encoded.clone();
			this.modified = false;
		}

		public PBEParameterSequence(byte[] salt, int iterationCount) {
			this.salt = salt.clone();
			this.iterationCount = iterationCount;
			this.modified = true;
		}

		public void decode(ASN1Decoder dec) throws ASN1Exception {
			int seq = dec.decodeSequence();
			salt = dec.decodeOctetString();
			iterationCount = dec.decodeIntegerAsInt();
			dec.endOf(seq);
		}

		public void encode(ASN1Encoder enc) throws ASN1Exception {
			int seq = enc.encodeSequence();
			enc.encodeOctetString(salt);
			enc.encodeInteger(iterationCount);
			enc.endOf(seq);
		}

		public int getIterationCount() {
			return (iterationCount);
		}

		public byte[] getSalt() {
			return salt.clone();
		}
	}
}
