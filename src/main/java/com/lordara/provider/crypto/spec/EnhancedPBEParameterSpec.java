/*
 * Holds a password-based-encryption salt and iteration count and converts them to and from a DER
 * SEQUENCE of an OCTET STRING followed by an INTEGER. Values come either directly or from encoded
 * bytes parsed by decode(), and getEncoded() runs encode() through a fresh DEREncoder. The values
 * live in this class's own fields, while the parent gets null and 0.
 */
package com.lordara.provider.crypto.spec;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Type;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.cryptox.spec.PBEParameterSpec;

import java.security.InvalidParameterException;

public class EnhancedPBEParameterSpec extends PBEParameterSpec implements
		ASN1Type {
	private final static String errorMessage;
	protected byte[] salt;
	protected int iterationCount;

	static {
		String s = new String(
				"");
		// XOR-decode the constant with a five-value repeating key
		char[] cs = s.toCharArray();
		int i = 0;
		while (cs.length > i) {
			cs[i] = (char) (cs[i]
					^ ((i % 5 == 0 ? 4 : i % 5 == 1 ? 83 : (i % 5 == 2 ? 114
							: (i % 5 == 3 ? 102 : 98)))));
			i++;
		}
		errorMessage = new String(cs).intern();
	}

	public EnhancedPBEParameterSpec(byte[] encoded)
			throws InvalidParameterException {
		super(null, 0);
		try {
			ASN1Decoder dec = new DERDecoder(encoded);
			decode(dec);
		} catch (ASN1Exception e) {
			throw new InvalidParameterException(errorMessage);
		}
	}

	public EnhancedPBEParameterSpec(byte[] salt, int iterationCount) {
		super(null, 0);
		// Cloning keeps later edits to the caller's array out of this spec; a null salt throws
		// NullPointerException here.
		this.salt = (byte[]) salt.clone();
		this.iterationCount = iterationCount;
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception {
		// Fields are read in the order encode() writes them, so changing one order without the
		// other breaks round trips.
		int tag = dec.decodeSequence();
		this.salt = dec.decodeOctetString();
		this.iterationCount = dec.decodeIntegerAsInt();
		dec.endOf(tag);
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int tag = enc.encodeSequence();
		enc.encodeOctetString(this.salt);
		enc.encodeInteger(this.iterationCount);
		enc.endOf(tag);
	}

	/**
	 * Yields null when encoding raises ASN1Exception, because the exception is caught and dropped.
	 */
	public byte[] getEncoded() {
		byte[] ret = null;
		try {
			DEREncoder enc = new DEREncoder();
			encode(enc);
			ret = enc.toByteArray();
		} catch (ASN1Exception ignore) {
		}
		return ret;
	}

	public int getIterationCount() {
		return this.iterationCount;
	}

	public byte[] getSalt() {
		return (byte[]) this.salt.clone();
	}
}
