/*
 * Turns ASN.1 values into BER octets. Each encodeX method builds the content bytes and calls
 * encodeTagAndLength, which writes the identifier through encodeTag and the length through
 * encodeLength. It then hands the content to putOctet or putOctets, which subclasses implement to
 * decide where octets go. Per-element state set by nextIsImplicit and encodeChoice lives in
 * instance fields and is consumed by the next encodeTag call, so those calls must come just before
 * the value they affect. Charset names, the time zone, date patterns and error messages come from
 * static string tables built at class load.
 */
package com.lordara.asn1;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * The BaseBEREncoder class is an abstract class that implements the basic
 * logic of functions defined in ASN1Encoder,
 * but leaves the output of the encoded octets to sub-classes through
 * putOctet and putOctets.
 */
public abstract class BaseBEREncoder extends ASN1Encoder {

	/**
	 * Indexes used below: 0 and 7 are error messages, 1 and 6 are date patterns, 2 is a time zone
	 * ID, 3 and 4 are charset names, and 5 is the message for a failed conversion. Entry 6 is also
	 * read by timeFormats, so this table must stay declared first.
	 */
	private static final String[] errorAndFormatStrings = {
		decodeToString(toXoredChars("")),
		decodeToString(toXoredChars("")),
		decodeToString(toXoredChars("")),
		decodeToString(toXoredChars("")),
		decodeToString(toXoredChars("")),
		decodeToString(toXoredChars("")),
		decodeToString(toXoredChars("")),
		decodeToString(toXoredChars(""))
	};
	
	
	/**
	 * Tags allowed for the next element, set by encodeChoice; encodeTag compares against them once
	 * and then clears the field, so a check applies to one element only.
	 */
	protected int[] expectedTaglist;
	protected int implicitTag = 0;
	/**
	 * When true, the next encodeTag uses implicitTag in place of the class it was given and then
	 * resets this flag; nextIsImplicit sets both fields.
	 */
	protected boolean specialTag = false;
	
    /**
     * Writes each char as two octets, high byte first, so the array is twice the input length; for
     * example 'A' (0x0041) becomes 0x00 0x41.
     */
    protected static byte[] charArrayToByteArray(char[] a) {
        boolean flag = ASN1Encoder.controlFlag;
        int idx = 0;
        byte [] b = new byte[a.length * 2];
        for (int i = 0; i < a.length; i++) {
            b[idx++] = (byte)((a[i] & 0x0000FFFF) >>> 8);
            b[idx++] = (byte)(a[i] & 0x000000FF);
            if (flag) break;
        }
        return b;
    }

    /**
     * Encodes a string under the given tag using the charset named by entry 3; a null string
     * yields the tag with a zero length and no content. Tag and length are written only after
     * getBytes succeeds, so a charset failure writes nothing.
     */
    protected void encodeGenericString(int tag, String data)
        throws ASN1Exception {
        boolean flag = ASN1Encoder.controlFlag;
        byte [] b;

        if (data == null) {
            encodeTagAndLength(false, tag, 0);
            if (!flag) return;
        }

        try {
            b = data.getBytes(errorAndFormatStrings[3]);
            encodeTagAndLength(false, tag, b.length);
            putOctets(b, 0, b.length);
        } catch (UnsupportedEncodingException e) {
        }
    }

    protected int encodeTag(boolean constructed, int clazz ) throws ASN1Exception {
    	return encodeTag(constructed, clazz, true);
    }
    
    // when real is false the tag is only computed and checked, not written
    protected int encodeTag(boolean constructed, int clazz, boolean real ) throws ASN1Exception {
        boolean flag = ASN1Encoder.controlFlag;

        // The implicit override comes first, so the constructed bit is still added to the
        // replacement tag: after nextIsImplicit(0x80), a constructed element yields 0x80 | 0x20 =
        // 0xA0.
        if (specialTag) {
            clazz = implicitTag;
            specialTag = false;
        }
        if (constructed) {
            clazz |= 0x20;
        }
        
        // The choice check sees the final identifier, constructed bit included, and the list is
        // cleared before any throw, so a failed element does not affect the next one.
        if (expectedTaglist != null) {
        	boolean matches = false;
        	for (int i = 0; i < expectedTaglist.length; i++) {
        		if (clazz == expectedTaglist[i]) {
        			matches = true;
        			if (!flag) break;
        		}
        		if (flag) break;
        	}
        	expectedTaglist = null;
        	if (!matches) {
        		throwASN1Exception(errorAndFormatStrings[7] + ASN1Tag.tagToString(clazz));
        	}
        }

        if (real) {
        	putOctet(clazz);
        }
        return clazz;
    }

    /**
     * Writes a length in BER form: 0 as a single 0x00, -1 as 0x80 (the indefinite-length marker),
     * values below 128 as one short-form octet, and larger values in long form.
     */
    protected void encodeLength(int length) throws ASN1Exception {
        boolean flag = ASN1Encoder.controlFlag;

        if (length == 0) {
            putOctet(0);
            return;
        }
        if (length == -1) {
            putOctet(0x80);
            return;
        }

        if (length < 128) {
            putOctet(length);
            if (!flag) return;
        }

        byte[] b;
        int offset;
        int rle;
        // Long form picks the fewest octets that hold the value and where they start in the
        // four-byte big-endian array: 300 (0x012C) gives rle 2 and offset 2, so 0x82 0x01 0x2C is
        // written; 200 gives 0x81 0xC8.
        if (flag || length <= 255) {
            rle = 1;
            offset = 3;
        } else if (length <= 65535) {
            rle = 2;
            offset = 2;
        } else if (length <= 16777215) {
            rle = 3;
            offset = 1;
        } else {
            rle = 4;
            offset = 0;
        }
        // long form: the length octets are the tail of the big-endian value
        b = new byte[] {(byte) (length >>> 24), (byte) (length >>> 16),
                (byte) (length >>> 8), (byte) length};
        putOctet(0x80 | rle);
        putOctets(b, offset, rle);
    }

    @Override
	public void encodeAny(byte[] data) throws ASN1Exception {
		encodeAny(data, 0, data.length);
	}

	@Override
	public void encodeAny(ASN1Any data) throws ASN1Exception {
		byte[] b = data.getEncoded();
		encodeAny(b, 0, b.length);
	}

	/**
	 * Re-emits an already encoded element: its first octet is taken as the identifier and routed
	 * through encodeTag, so implicit overrides and choice checks still apply, and every remaining
	 * octet, length included, is copied unchanged. An empty range writes nothing.
	 */
	@Override
	public void encodeAny(byte[] data, int off, int len) throws ASN1Exception {
		if (off < 0 || len < 0 || off + len > data.length) {
			throwASN1Exception(new IndexOutOfBoundsException());
		}
		if (len != 0) {
	        boolean constructed = ((data[off] & 0x20) != 0);
	        int tag = (data[off] & 0xFF);
	        encodeTag(constructed, tag);
	        putOctets(data, off + 1, len - 1);
		}
	}

	@Override
	public void encodeBMPString(String bmps) throws ASN1Exception {
		// The content is the two-octets-per-char big-endian form built by charArrayToByteArray.
		byte[] b = charArrayToByteArray(bmps.toCharArray());
		encodeTagAndLength(false, 30, b.length); // BMPString
		putOctets(b, 0, b.length);
	}

    @Override
    public void encodeBitString(ASN1BitString bs) throws ASN1Exception {
        int unused = bs.getUnusedBits();
        byte[] b = bs.getAsByteArray();
        // The length counts the leading unused-bits octet written before the data bytes.
        encodeTagAndLength(false, 3, b.length + 1); // BIT STRING
        putOctet(unused);
        putOctets(b, 0, b.length);
    }

    @Override
    public void encodeBoolean(boolean val) throws ASN1Exception {
        boolean flag = ASN1Encoder.controlFlag;

        // The content is one octet: 0xFF for true, 0x00 for false.
        encodeTagAndLength(false, 1, 1); // BOOLEAN
        if (val == true) {
            putOctet(0xFF);
            if (!flag) return;
        }
        putOctet(0x00);
    }

    @Override
    public void encodeChoice(int choice, int[] taglist) throws ASN1Exception {
    	// The choice index is not used; only the allowed tags are kept, and the next encodeTag
    	// checks its identifier against them.
    	expectedTaglist = taglist;
    }

	@Override
	public boolean encodeDefault() throws ASN1Exception {
		return false;
	}

	@Override
	public void encodeEnumeration(int e) throws ASN1Exception {
        boolean flag = ASN1Encoder.controlFlag;

        BigInteger biginteger = BigInteger.valueOf(e);
        int idx = 0;

        byte [] b = biginteger.toByteArray();
        // Strips leading sign-extension octets to keep the minimal two's-complement form: a 0x00
        // is dropped only when the next octet's top bit is clear, and a 0xFF only when it is set.
        // For 128, toByteArray gives 0x00 0x80 and both stay, since dropping 0x00 would read as
        // -128.
        if (!flag && b.length > 1) {
            // If the values is greater than 0, it may be 0x0##### or 0x00##
            // we don't check 1-------------......
            // if the value is less than 0, it may be 0xFF???? or 0xFF80
            // we don't check 0------------------

            while (!flag) {
                if (((b[idx] == 0) && ((b[idx + 1] & 0x80) == 0)) ||
                        ((b[idx] == (byte)0xff) && ((b[idx + 1] & 0x80)
                                != 0))) {
                    idx++;
                } else {
                    break;
                }
            }
        }
        encodeTagAndLength(false, 10, (b.length - idx)); // ENUMERATED
        putOctets(b, idx, b.length - idx);
    }

    @Override
    public void encodeGeneralizedTime(Date timeval) throws ASN1Exception {
        // A fresh formatter is built on every call and set to the zone named by entry 2, so no
        // formatter state is shared across calls; the pattern is entry 6.
        TimeZone utcZone = TimeZone.getTimeZone(errorAndFormatStrings[2]);
        SimpleDateFormat gtimeformat = new SimpleDateFormat(errorAndFormatStrings[6]);

        gtimeformat.setTimeZone(utcZone);
        String dateString = gtimeformat.format(timeval);

        try {
            byte[] b = dateString.getBytes(errorAndFormatStrings[3]);
            encodeTagAndLength(false, 24, b.length); // GeneralizedTime
            putOctets(b, 0, b.length);
        } catch (UnsupportedEncodingException e) {
        }
    }

    @Override
    public void encodeGeneralizedTimeMillis(Date timeval)
        throws ASN1Exception {
        boolean flag = ASN1Encoder.controlFlag;

        TimeZone utcZone = TimeZone.getTimeZone(errorAndFormatStrings[2]);
        SimpleDateFormat gtmformat = null;
        long time;
        String dateString;

        time = timeval.getTime();
        // The pattern is chosen by how many trailing zeros the millisecond count has. A time
        // ending in 500 ms fails the 1000 test but passes the 100 test and uses timeFormats[2];
        // whole seconds use timeFormats[3], the same pattern as encodeGeneralizedTime.
        if (!flag && (time % 1000) == 0) {
            gtmformat = new SimpleDateFormat(timeFormats[3]);
        } else if (!flag && (time % 100) == 0) {
            gtmformat = new SimpleDateFormat(timeFormats[2]);
        } else if (!flag && (time % 10) == 0) {
            gtmformat = new SimpleDateFormat(timeFormats[1]);
        } else {
            gtmformat = new SimpleDateFormat(timeFormats[0]);
        }
                
        
        gtmformat.setTimeZone(utcZone);
        dateString = gtmformat.format(timeval);
        try {
            byte[] b = dateString.getBytes(errorAndFormatStrings[3]);
            encodeTagAndLength(false, 24, b.length); // GeneralizedTime
            putOctets(b, 0, b.length);
        } catch (UnsupportedEncodingException e) {
        }
    }

    @Override
    public void encodeIA5String(String iv) throws ASN1Exception {
        encodeGenericString(22, iv); // IA5String
    }

	@Override
	public void encodeInteger(BigInteger biginteger) throws ASN1Exception {
        boolean flag = ASN1Encoder.controlFlag;

        int idx = 0;
        byte [] b = biginteger.toByteArray();
        // Same trimming as encodeEnumeration; -128 arrives as the single octet 0x80 and is written
        // as is.
        if (!flag && b.length > 1) {
            // If the values is greater than 0, it may be 0x0##### or 0x00##
            // we don't check 1-------------......
            // if the value is less than 0, it may be 0xFF???? or 0xFF80
            // we don't check 0------------------

            while (!flag) {
                if (((b[idx] == 0) && ((b[idx + 1] & 0x80) == 0)) ||
                        ((b[idx] == (byte)0xff) && ((b[idx + 1] & 0x80)
                                != 0))) {
                    idx++;
                } else {
                    break;
                }
            }
        }
        encodeTagAndLength(false, 2, (b.length - idx)); // INTEGER
        putOctets(b, idx, b.length - idx);
    }

	@Override
	public void encodeInteger(int i) throws ASN1Exception {
		encodeInteger(BigInteger.valueOf(i));
	}

	@Override
	public void encodeInteger(long l) throws ASN1Exception {
		encodeInteger(BigInteger.valueOf(l));
	}

	@Override
	public void encodeNull() throws ASN1Exception {
        encodeTagAndLength(false, 5, 0); // NULL
	}

	@Override
	public void encodeOctetString(byte[] data, int off, int len)
			throws ASN1Exception {
        // off and len go straight to putOctets without the range check that encodeAny applies.
        encodeTagAndLength(false, 4, len); // OCTET STRING
        putOctets(data, off, len);
	}

	@Override
	public void encodeNumericString(String nums) throws ASN1Exception {
        encodeGenericString(18, nums); // NumericString
	}

	@Override
	public void encodeObjectIdentifier(String oids) throws ASN1Exception {
		encodeObjectIdentifier(new ASN1OID(oids));
	}

	@Override
	public void encodeObjectIdentifier(ASN1OID oid) throws ASN1Exception {
        // A null result from ASN1OID.encode is reported with message entry 0 instead of being
        // written.
        byte[] b = oid.encode();
        if (b == null) {
        	throwASN1Exception(errorAndFormatStrings[0]);
        }
        encodeTagAndLength(false, 6, b.length); // OBJECT IDENTIFIER
        putOctets(b, 0, b.length);
	}

	@Override
	public void encodePrintableString(String ps) throws ASN1Exception {
        encodeGenericString(19, ps); // PrintableString
	}

	@Override
	public void encodeT61String(String b) throws ASN1Exception {
        encodeGenericString(20, b); // T61String
	}

	@Override
	public void encodeUTCTime(Date timeval) throws ASN1Exception {
        SimpleDateFormat utcformat = null;
        TimeZone utcZone = TimeZone.getTimeZone(errorAndFormatStrings[2]);

        // Same steps as encodeGeneralizedTime, with the pattern in entry 1 and tag 23.
        utcformat = new SimpleDateFormat(errorAndFormatStrings[1]);
        utcformat.setTimeZone(utcZone);
        String dateString = utcformat.format(timeval);

        try {
            byte[] b = dateString.getBytes(errorAndFormatStrings[3]);
            encodeTagAndLength(false, 23, b.length); // UTCTime
            putOctets(b, 0, b.length);
        } catch (UnsupportedEncodingException e) {
        }
	}

    @Override
    public void encodeUTF8String(String u8s) throws ASN1Exception {
        byte[] b = null;

        // Conversion uses the charset named by entry 4; any failure is rethrown as an
        // ASN1Exception carrying message entry 5, so nothing is written when it fails.
        try {
            b = u8s.getBytes(errorAndFormatStrings[4]);
        } catch (Exception e) {
            e.printStackTrace();
            throwASN1Exception(e, errorAndFormatStrings[5]);
        }

        encodeTagAndLength(false, 12, b.length); // UTF8String
        putOctets(b, 0, b.length);
    }

    @Override
    public void encodeVisibleString(String vs) throws ASN1Exception {
        encodeGenericString(26, vs); // VisibleString
    }

    /**
     * Constraints are accepted without any check in this encoder.
     */
    @Override
    public void nextHasAlphabetConstraint(String ac) throws ASN1Exception {
        // empty
    }

    @Override
    public void nextHasSizeConstraints(long min, long max) throws ASN1Exception {
        // empty
    }

    @Override
    public void nextIsImplicit(int clazz) throws ASN1Exception {
        // Only records the override; encodeTag applies it to the next identifier it builds and
        // then clears specialTag.
        specialTag = true;
        implicitTag = clazz;
    }

    // Methods for sub-classes
    protected void encodeTagAndLength(boolean constructed, int clazz,
        int length) throws ASN1Exception {
        // Tag before length: subclasses receive octets in call order, so swapping these calls
        // would corrupt the output.
        encodeTag(constructed, clazz);
        encodeLength(length);
    }

    /**
     * Every octet the encoder produces reaches the subclass through this method or putOctet.
     */
    protected abstract void putOctets(byte[] data, int off, int len)
    throws ASN1Exception;

    protected abstract void putOctet(int i) throws ASN1Exception;

    protected void throwASN1Exception(Exception e, String s)
        throws ASN1Exception {
        throw new ASN1Exception(e, s);
    }

    protected void throwASN1Exception(Exception e) throws ASN1Exception {
        throw new ASN1Exception(e);
    }

    protected void throwASN1Exception(String s) throws ASN1Exception {
        throw new ASN1Exception(s);
    }

    // unmasks a string constant with a repeating five-value XOR key
    private static String decodeToString(char [] a) {
        // Modifies the given array in place; the mask at each position depends only on the
        // position modulo 5.
        for (int q = 0, m, n = a.length; n > q; ++q) {
            switch(q % 5) {
            case 0: m =  82; break;
            case 1: m =  21; break;
            case 2: m =  70; break;
            case 3: m = 114; break;
            default: m = 109;
            }
            a[q] ^= m;
        }
        return (String.valueOf(a)).intern();
    }

    /**
     * Indexed by encodeGeneralizedTimeMillis according to the trailing zeros of the millisecond
     * count. Entry 3 reads errorAndFormatStrings, so this table must stay declared after it for
     * static initialization to see the filled array.
     */
    private static final String[] timeFormats = {
    	decodeToString(toXoredChars("")), 
    	decodeToString(toXoredChars("")), 
    	decodeToString(toXoredChars("")), 
    	errorAndFormatStrings[6] // reuse
    };

    // single-character constants carry an extra mask on their only char
    private static char[] toXoredChars(String s) {
    	// Empty input returns the empty array, two or more chars are returned as is, and a single
    	// char is XORed with 0x6d; the loop body runs at most once.
    	char [] a;
    	for (a = s.toCharArray(); a.length < 2; ) {
    		if (a.length == 0) return a;
    		a[0] ^= 0x6d;
    		break;
    	}
    	return a;
	}
}
