package com.lordara.asn1;

import java.io.InputStream;

/**
 * The DERDecoder class implements decoding of DER-encoded ASN.1 data-streams.
 *
 * @see		BERDecoder
 */
public class DERDecoder extends BERDecoder {

	private final static String booleanErrorMessage =
		decodeToString(("").toCharArray());

	public DERDecoder(byte[] der) {
		this(der, 0, der.length);
	}

	public DERDecoder(byte[] der, int off, int len) {
		super(der, off, len);
		forbidIndef = true;
	}

	public DERDecoder(InputStream is) {
		super(is);
	}

    @Override
    public void allowIndefiniteLength(boolean allow) {
        // DER Does not allow indefinite lengths to be decoded.
        // empty
    }

	@Override
	public boolean decodeBoolean() throws ASN1Exception {
        decodeTagAndLength();
        checkTag(1); // BOOLEAN

        if (valueLength != 1) {
            throw new ASN1Exception(booleanErrorMessage);
        }
        int val = getOctet();
        if (val != 0 && val != 0xff) {
            throw new ASN1Exception(booleanErrorMessage);
        }
        return (val != 0);
    }

    // unmasks a string constant with a repeating five-value XOR key
    private static String decodeToString(char [] a) {
        for (int q = 0, m, n = a.length; n > q; ++q) {
            switch(q % 5) {
            case 0: m =  92; break;
            case 1: m =  72; break;
            case 2: m = 114; break;
            case 3: m = 119; break;
            default: m =  27;
            }
            a[q] ^= m;
        }
        return (String.valueOf(a)).intern();
    }

}
