package com.lordara.pki.asn1;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * This class is a base class for all Encoder which supports BER encoding rule.
 * This class has lots of attributes and methods that are common to BER/DER
 * encoding rule.
 * <p>
 * As a subclass of <code>ASN1Encoder</code>, this class must obey standard
 * implementation issues of <code>ASN1Encoder</code>.
 * <p>
 * The following usage example shows that a few lines of testing are generated
 * by combining <code>BEREncoder</code> and <code>BERDecoder</code>.
 *
 * <pre>
 * PrintStream ps = new PrintStream(System.out, true);
 * BEREncoder ber = new BEREncoder(ps);
 *
 * ber.encodeSequence();
 * ber.encodeBoolean(true);
 * ber.encodeInteger(100);
 * ber.endOf(BERLogicalEncoder.SEQUENCE);
 *
 * Byte[] b = ber.toByteArray();
 *
 * BERDecoder der = new BERDecoder(b);
 * der.decodeSequence();
 * System.out.println(&quot;Boolean = &quot; + der.decodeBoolean());
 * System.out.println(&quot;Integer = &quot; + der.decodeInteger());
 * der.endOf(BERLogicalEncoder.SEQUENCE);
 *
 * <b>Result: </b>
 *  0x30 0x0a
 *    0x01 0x01 0xff
 *    0x02 0x01 0x64
 *
 * Boolean = true
 * Integer = 100
 * </pre>
 *
 * @see ASN1Encoder
 * @see DEREncoder
 * @see BEREncoder
 * @see BaseBERDecoder
 */
public abstract class BaseBEREncoder extends ASN1Encoder {

    // ///////////////////////////////////////////////////////////////////
    // Private static final fields.
    // ///////////////////////////////////////////////////////////////////

    /**
     * GeneralizedTime formats with 3, 2, 1 and 0 fraction digits.
     */
    private static final String[] timeFormat = {"yyyyMMddHHmmss.SSS'Z'", "yyyyMMddHHmmss.SS'Z'", "yyyyMMddHHmmss.S'Z'",
            "yyyyMMddHHmmss'Z'"};

    // ///////////////////////////////////////////////////////////////////
    // Protected fields.
    // ///////////////////////////////////////////////////////////////////

    /**
     * An array of allowed tags of the next element.
     */
    protected int[] expectedTaglist;

    // ////////////////////////////////////////////////////////////////////
    // variables for implicit tagging support
    // ////////////////////////////////////////////////////////////////////
    /**
     * A tag for IMPLICITly tagged next field.
     */
    protected int implicitTag = 0;

    /**
     * If this is true, then <code>implicitTag</code> value is used for tag
     * field of next encoding call. The current encoding process is reset to
     * false after it is used.
     */
    protected boolean specialTag = false;

    // ///////////////////////////////////////////////////////////////////
    // Protected methods
    // ///////////////////////////////////////////////////////////////////

    /**
     * Encodes a tag with class bits, and a tag number. This is a convenient
     * method. <code>encodeTag(constructed, tag, true)</code>.
     */
    protected int encodeTag(boolean constructed, int tag) throws ASN1Exception {
        return encodeTag(constructed, tag, true);
    }

    /**
     * Encodes a tag with class bits, and a tag number based on possible
     * IMPLICIT tag.
     *
     * @param constructed
     *            <code>true</code> for constructed encoding. <code>false</code>
     *            for primitive encoding.
     * @param tag
     *            Integer representation of Tag.
     * @param isEncoding
     *            Flags for whether we should encode the value or not.
     * @return the Tag value including class bits.
     */
    protected int encodeTag(boolean constructed, int tag, boolean isEncoding)
                            throws ASN1Exception {
        // An implicit tag from nextIsImplicit replaces the caller's tag for this one call only;
        // clearing the flag first keeps it from leaking into the next element.
        if (specialTag) {
            specialTag = false;
            tag = implicitTag;
        }

        // The constructed bit is added after the implicit swap, so an implicit tag keeps the
        // caller's primitive or constructed form.
        if (constructed) {
            tag |= 0x20; // add the constructed flag.
        }

        // if there is a specified tag list, then it means encodeChoice was used;
        // the current tag must be one of the acceptable choices
        if (expectedTaglist != null) {
            boolean isValidTag = false;

            // The comparison is against the tag with the constructed bit already set, so a choice
            // list must hold full tag octets such as 0x30 for SEQUENCE, not bare tag numbers.
            for (int i = 0; i < expectedTaglist.length; i++) {
                if (tag == expectedTaglist[i]) {
                    isValidTag = true;
                    break;
                }
            }

            // The choice list is cleared before any error is thrown, so it applies to exactly one
            // element whether or not the check passes.
            expectedTaglist = null;

            if (!isValidTag) {
                throwASN1Exception("Unexpected Tag : " + ASN1Tag.tagToString(tag));
            }
        }

        // With isEncoding false the tag is only resolved and checked; DEREncoder uses this to hand
        // the tag to its buffer tree instead of writing it now.
        if (isEncoding) {
            putOctet(tag);
        }

        // Only a single tag octet is ever written, so tag numbers must fit in one octet together
        // with their class and constructed bits.
        return tag;
    }

    /**
     * Encodes a length value. BER encoding requires one of three encoding
     * forms:
     * <ul>
     * <li> <code>short</code>(used when the length of the item is below 128
     * bytes).
     * <li> <code>long</code>(used if the length field is too big to fit in a
     * <code>short</code>).
     * <li> <code>indefinite</code>(length field is specified as a single 0x80
     * value). This form may be used in SEQUENCE OF, SET OF or OCTET STRING when
     * the length of the item is not known ahead of time. The end of the item
     * shall be indicated with two octets of 0x00 value.
     * </ul>
     *
     * @param len
     *            Length of the encoded value, or -1 for indefinite length.
     */
    protected void encodeLength(int len) throws ASN1Exception {
        // Zero is written as the single octet 0x00; -1 means indefinite length and writes 0x80
        // with no length octets.
        if (len == 0) {
            putOctet(0);

            return;
        } else if (len == -1) {
            putOctet(0x80);

            return;
        }

        // short form
        if (len < 128) {
            putOctet(len);

            return;
        }

        // Big-endian bytes of len; the branches below pick the shortest tail that holds the value.
        // Example: 300 is 0x0000012C, so startPos is 2 and the output is 0x82 0x01 0x2C.
        byte[] llb = {
            (byte) (len >>> 24), (byte) (len >>> 16 & 0xff), (byte) (len >>> 8 & 0xff),
            (byte) (len & 0xff)
        };
        int startPos;
        int llen;

        // Negative lengths other than -1 are not checked here; they reach the short-form branch
        // and are written as one truncated octet.
        if (len > 255) {
            if (len > 65535) {
                if (len > 16777215) {
                    // case of 4 byte length
                    startPos = 0;
                    llen = 4;
                } else {
                    // case of 3 byte length
                    startPos = 1;
                    llen = 3;
                }
            } else {
                // case of 2 byte length
                startPos = 2;
                llen = 2;
            }
        } else {
            // case of 1 byte length
            startPos = 3;
            llen = 1;
        }

        // The long form puts 0x80 plus the count of length octets, then those octets.
        putOctet(llen | 0x80);
        putOctets(llb, startPos, llen);
    }

    /**
     * Encodes a tag and length value. <code>encodeTag</code> and
     * <code>encodeLength</code> method should not be used separately, but
     * instead, with a same parameters.
     *
     * @param constructed
     *            <code>true</code> for constructed encoding. <code>false</code>
     *            for primitive encoding.
     * @param tag
     *            Integer representation of Tag.
     * @param len
     *            Length of the encoded value.
     */
    protected void encodeTagAndLength(boolean constructed, int tag, int len)
                                    throws ASN1Exception {

        encodeTag(constructed, tag);

        encodeLength(len);
    }

    // ///////////////////////////////////////////////////////////////////
    // Encoding routines
    // ///////////////////////////////////////////////////////////////////

    /**
     * Encode Boolean type data. The length of boolean type data should be
     * always 1 octet, and any non-zero value is interpreted as <code>true</code>.
     * <p>
     * This encoder represents <code>true</code> as <code>0xff</code>.
     *
     * @param b
     *            Boolean type data to be encoded.
     */
    public void encodeBoolean(boolean b) throws ASN1Exception {

        // encode a tag for primitive type
        encodeTagAndLength(false, ASN1Tag.BOOLEAN, 1);

        if (b) {
            putOctet(0xff);
        } else {
            putOctet(0);
        }

    }

    /**
     * Encode Integer type data. The default <code>encodeInteger</code>
     * converts a value to a BigInteger value and later converts it to byte
     * array. This follows ASN.1 encoding rules.
     *
     * @see java.math.BigInteger#toByteArray()
     *
     * @param integer
     *            Integer type data to be encoded.
     */
    public void encodeInteger(int integer) throws ASN1Exception {
        encodeInteger(BigInteger.valueOf(integer));
    }

    /**
     * Encode Integer type data. The default <code>encodeInteger</code>
     * converts a value to a BigInteger value and later converts it to byte
     * array. This follows ASN.1 encoding rules.
     *
     * @see java.math.BigInteger#toByteArray()
     *
     * @param integer
     *            Integer type data to be encoded.
     */
    public void encodeInteger(long integer) throws ASN1Exception {
        encodeInteger(BigInteger.valueOf(integer));
    }

    /**
     * Encodes Integer type data.
     *
     * @see java.math.BigInteger#toByteArray()
     *
     * @param i
     *            Integer type data to be encoded.
     */
    public void encodeInteger(BigInteger i) throws ASN1Exception {

        int startPos = 0;
        // toByteArray gives the minimal two's-complement form, so a zero value yields one 0x00
        // octet and the loop is skipped.
        byte[] tmp = i.toByteArray();

        // strip redundant leading octets: a 0x00 followed by an octet whose
        // first bit is 0, or a 0xFF followed by an octet whose first bit is 1
        if (tmp.length > 1) {
            // A leading 0x00 is redundant when the next octet's top bit is clear, and a leading
            // 0xFF when the next top bit is set; removing either keeps the sign. The loop indexes
            // startPos + 1 and relies on never reaching the last octet.
            while ((tmp[startPos] == 0 && (tmp[(startPos + 1)] & 0x80) == 0) ||
                       ((tmp[startPos] == (byte) 0xFF) & !((tmp[(startPos + 1)] & 0x80) == 0))) {
                startPos++;
            }
        }

        // The length covers only the octets left after stripping.
        encodeTagAndLength(false, ASN1Tag.INTEGER, tmp.length - startPos);
        putOctets(tmp, startPos, tmp.length - startPos);
    }

    /**
     * Encodes a NULL type.
     */
    public void encodeNull() throws ASN1Exception {
        encodeTagAndLength(false, ASN1Tag.NULL, 0);
    }

    /**
     * Encodes a Enumeration type.
     *
     * <p><i> Enumeration types consists of a list of identifier names, to which unique
     * integers are assigned. It is independent of the local encoding used in
     * the target system. </i>
     *
     * @param enumValue The assigned value of a identifier name.
     */
    public void encodeEnumeration(int enumValue) throws ASN1Exception {

        // encode enumeration as fake integer type
        BigInteger i = BigInteger.valueOf(enumValue);
        // Same minimal two's-complement content as encodeInteger, but under tag 10 (ENUMERATED).
        int startPos = 0;
        byte[] tmp = i.toByteArray();

        if (tmp.length > 1) {
            while ((tmp[startPos] == 0 && (tmp[(startPos + 1)] & 0x80) == 0) ||
                       ((tmp[startPos] == (byte) 0xFF) & !((tmp[(startPos + 1)] & 0x80) == 0))) {
                startPos++;
            }
        }

        encodeTagAndLength(false, ASN1Tag.ENUMERATION, tmp.length - startPos);
        putOctets(tmp, startPos, tmp.length - startPos);
    }

    /**
     * Encodes UTCTime based on an ASN.1 UTCTime. Default implementation use
     * GMT(which is in fact UTC) time zone. UTCTime is represented as "yyMMddHHmmss'Z'"
     * in ASN.1 type system.
     */
    public void encodeUTCTime(Date d) throws ASN1Exception {
        // Formatting in GMT makes the trailing 'Z' true whatever the default zone of the JVM is.
        TimeZone zone = TimeZone.getTimeZone("GMT");
        // UTCTime keeps only a two-digit year, so the century is lost.
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss'Z'");

        // set time zone as fixed time zone
        sdf.setTimeZone(zone);

        String s = sdf.format(d);

        try {
            // ISO8859_1 maps each formatted ASCII digit to one octet; if the charset is missing,
            // nothing is written and no error is raised.
            byte[] t = s.getBytes("ISO8859_1");

            encodeTagAndLength(false, ASN1Tag.UTCTIME, t.length);
            putOctets(t, 0, t.length);
        } catch (UnsupportedEncodingException uee) {
        }
    }

    /**
     * Encodes GeneralizedTime based on an ASN.1 GeneralTime. Default
     * implementation use GMT(which is in fact UTC) time zone. GeneralizedTime
     * is represented as "yyyyMMddHHmmss'Z'" in ASN.1 type system.
     */
    public void encodeGeneralizedTime(Date d) throws ASN1Exception {
        TimeZone zone = TimeZone.getTimeZone("GMT");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss'Z'");

        // set time zone as fixed time zone
        sdf.setTimeZone(zone);

        String s = sdf.format(d);

        try {
            byte[] t = s.getBytes("ISO8859_1");

            encodeTagAndLength(false, ASN1Tag.GENERALIZEDTIME, t.length);
            putOctets(t, 0, t.length);
        } catch (UnsupportedEncodingException uee) {
        }
    }

    /**
     * Encodes GeneralizedTime including milliseconds, using only as many
     * fraction digits as needed.
     */
    public void encodeGeneralizedTimeMillis(Date d) throws ASN1Exception {
        TimeZone zone = TimeZone.getTimeZone("GMT");
        String form;

        // reduce necessary length
        long mt = d.getTime();

        // The fewest fraction digits that keep the milliseconds exact are chosen. Example: 1500 ms
        // past the second gives ".5", 1250 gives ".25", 1234 gives ".234".
        if (mt % 1000 == 0) {
            form = timeFormat[3];
        } else if (mt % 100 == 0) {
            form = timeFormat[2];
        } else if (mt % 10 == 0) {
            form = timeFormat[1];
        } else {
            form = timeFormat[0];
        }

        SimpleDateFormat sdf = new SimpleDateFormat(form == timeFormat[3] ? form : timeFormat[0]);

        // set time zone as fixed time zone
        sdf.setTimeZone(zone);

        String s = sdf.format(d);

        // drop trailing zero fraction digits; the fraction is never all zeros here
        if (form != timeFormat[3]) {
            while (s.charAt(s.length() - 2) == '0') {
                s = s.substring(0, s.length() - 2) + "Z";
            }
        }

        try {
            byte[] t = s.getBytes("ISO8859_1");

            encodeTagAndLength(false, ASN1Tag.GENERALIZEDTIME, t.length);
            putOctets(t, 0, t.length);
        } catch (UnsupportedEncodingException uee) {
        }
    }

    /**
     * Encodes Object Identifier type. The value is supplied in dot notation
     * format(i.e.: 2.22.222.22). This method provides a convenient interface.
     *
     * @param oidString
     *            <code>OID</code> type value.
     */
    public void encodeObjectIdentifier(String oidString)
                                    throws ASN1Exception {
        encodeObjectIdentifier(new ASN1OID(oidString));
    }

    /**
     * Encodes Object Identifier type.
     *
     * @param oid
     *            <code>OID</code> type value.
     */
    public void encodeObjectIdentifier(ASN1OID oid) throws ASN1Exception {
        // A null encoding from the OID is turned into an ASN1Exception before anything is written.
        byte[] t = oid.encode();

        if (t == null) {
            throwASN1Exception("Invalid OID");
        }

        encodeTagAndLength(false, ASN1Tag.OID, t.length);
        putOctets(t, 0, t.length);
    }

    /**
     * Encodes Octet String type.
     *
     * @param data byte array holding the octet string
     * @param begin index of the first octet
     * @param len number of octets from begin
     * @throws ASN1Exception
     */
    public void encodeOctetString(byte[] data, int begin, int len)
                           throws ASN1Exception {
        encodeTagAndLength(false, ASN1Tag.OCTETSTRING, len);
        putOctets(data, begin, len);
    }

    /**
     * Encodes Bit String type.
     *
     * @param bs
     *            Bit String to be encoded.
     */
    public void encodeBitString(ASN1BitString bs) throws ASN1Exception {
        int unused = bs.getUnusedBits();
        byte[] content = bs.getAsByteArray();

        // The length counts the extra leading octet that holds the number of unused bits in the
        // last content octet.
        encodeTagAndLength(false, ASN1Tag.BITSTRING, content.length + 1);
        putOctet(unused);
        putOctets(content, 0, content.length);
    }

    /**
     * Encodes Printable String type. String type data will be converted to
     * byte[] using "ISO8859_1" encoding.
     *
     * @param ps
     *            Printable String to be encoded.
     */
    public void encodePrintableString(String ps) throws ASN1Exception {
        encodeGenericString(19, ps);
    }

    // VisibleString = IA5String - [SP, DEL]
    /**
     * Encodes Visible String type. String type data will be converted to byte[]
     * using "ISO8859_1" encoding.
     *
     * @param vs
     *            Visible String to be encoded.
     */
    public void encodeVisibleString(String vs) throws ASN1Exception {
        encodeGenericString(26, vs);
    }

    /**
     * Encodes T61 String type. String type data will be converted to byte[]
     * using "ISO8859_1" encoding.
     *
     * @param t61
     *            T61 String to be encoded.
     */
    public void encodeT61String(String t61) throws ASN1Exception {
        encodeGenericString(20, t61);
    }

    /**
     * Encodes IA5 String type. String type data will be converted to byte[]
     * using "ISO8859_1" encoding.
     *
     * @param ia5
     *            IA5 String to be encoded.
     */
    public void encodeIA5String(String ia5) throws ASN1Exception {
        encodeGenericString(22, ia5);
    }

    public void encodeNumericString(String ns) throws ASN1Exception {
		encodeGenericString(18, ns);
	}

    /**
     * Encodes generic string type.
     * This method is inteded to reduce the duplicate code for string types.
     * String type data will be converted to byte[]
     * using "ISO8859_1" encoding.
     *
     * @param tag String tag value
     * @param s vatiable String to be encoded.
     * @throws ASN1Exception
     */
    protected void encodeGenericString(int tag, String s) throws ASN1Exception {
        // A null string is encoded as an empty value of the given tag rather than raising an
        // error.
        if (s == null) {
            encodeTagAndLength(false, tag, 0);
        } else {
            byte[] content;

            try {
                // Characters outside ISO8859_1 are replaced by the charset encoder, so this must
                // not be used for text that needs another character set.
                content = s.getBytes("ISO8859_1");

                encodeTagAndLength(false, tag, content.length);
                putOctets(content, 0, content.length);
            } catch (UnsupportedEncodingException e) {
            }
        }
    }

    /**
     * Transforms char[] to byte[], writing each char as two big-endian bytes.
     * This method is useful when encoding BMPString ASN.1 values.
     *
     * @param src character array
     * @return byte array
     */
    protected static byte[] charArrayToByteArray(char[] src) {
        byte[] ret = new byte[(src.length * 2)];

        for (int i = 0, j = 0; i < src.length; i++, j += 2) {
            // Each char becomes two big-endian octets. Example: 'A' (0x0041) gives 0x00 0x41.
            ret[j] = (byte) ((src[i] & 0xff00) >>> 8);
            ret[(j + 1)] = (byte) (src[i] & 0xff);
        }

        return ret;
    }

    /**
     * Encodes BMP String type. Each char is encoded as two big-endian octets
     * (UCS-2).
     */
    public void encodeBMPString(String bs) throws ASN1Exception {
        // BMP String is UCS-2
        byte[] content = charArrayToByteArray(bs.toCharArray());

        encodeTagAndLength(false, ASN1Tag.BMPSTRING, content.length);
        putOctets(content, 0, content.length);
    }

    /**
     * Encodes UTF8 String type. Uses "UTF8" character encoding when converting
     * the String to byte[].
     *
     * @param us
     *            UTF8 String to be encoded.
     */
    public void encodeUTF8String(String us) throws ASN1Exception {
        byte[] content = null;

        try {
            // Unlike the other string encoders, a failure here is reported as an ASN1Exception, so
            // content is never null when it is used below.
            content = us.getBytes("UTF8");
        } catch (Exception e) {
            e.printStackTrace();
            throwASN1Exception(e, "Unsupported Encoding");
        }

        encodeTagAndLength(false, ASN1Tag.UTF8STRING, content.length);
        putOctets(content, 0, content.length);
    }

    /**
     * Encodes Any type. This method is intended to provide an user interface
     * that act as an <code>OpenType</code> or a <code>External</code> type.
     * This method provides compatibility to <code>BEREncoder</code>.
     *
     * @param any
     *            An encoded byte array of Any(an external datum).
     */
    public void encodeAny(byte[] any) throws ASN1Exception {
        encodeAny(any, 0, any.length);
    }

    /**
     * Encodes Any type. This method is intended to provide an user interface
     * that act as an <code>OpenType</code> or a <code>External</code> type.
     * This method provides compatibility to <code>BEREncoder</code>.
     *
     * @param asn1any
     *            An <code>ASN1Any</code> object which encapsulates an external
     *            datum.
     */
    public void encodeAny(ASN1Any asn1any) throws ASN1Exception {
        byte[] d = asn1any.getEncoded();

        encodeAny(d, 0, d.length);
    }

    /**
     * Encodes Any type. This method is intended to provide an user interface
     * that act as an <code>OpenType</code> or a <code>External</code> type.
     * This method provides compatibility to <code>BEREncoder</code>. You may
     * want to use this method if the encoded data has redundant space for its
     * internal use.(i.e.: used by ASN1Compiler)
     *
     * @param any An
     *            encoded byte array of Any(an external datum).
     * @param offset an offset where encoding is started for the <code>any</code> array.
     * @param length a length which shows up to where the encoding is extended from the offset.
     */
    public void encodeAny(byte[] any, int offset, int length)
                                    throws ASN1Exception {
        // Length is read as an end index from offset: the range is any[offset] to any[length - 1].
        // A length below offset throws.
        if (offset < 0 || length > any.length || length - offset < 0 || length < 0) {
            throwASN1Exception(new IndexOutOfBoundsException());
        }

        // An empty range writes nothing, not even a tag.
        if (length == offset) {
            return;
        }

        // The first octet is sent through encodeTag so a pending implicit tag or choice check
        // still applies to it; the rest, length included, is copied as is.
        boolean isConstructed = (any[offset] & 0x20) == 0 ? false : true;
        int tagval = any[offset] & 0xff;

        encodeTag(isConstructed, tagval);

        // If an implicit tag replaced the first octet, the length and content that follow are kept
        // unchanged.
        putOctets(any, offset + 1, length - offset - 1);

    }

    /**
     * Encodes Choice type. When a BER encoder encounters a CHOICE type data
     * declaration it should call the <code>encodeChoice</code> method with
     * an int array initialized with the numerical tag values to be
     * expected for the next element.
     *
     * @param tag tag value of the choice.
     * @param tagList an integer array of tag that is used in the choice.
     */
    public void encodeChoice(int tag, int[] tagList)
                      throws ASN1Exception {
        // The tag argument is ignored; only the list is stored, and encodeTag uses it for the next
        // element only.
        expectedTaglist = tagList;
    }

    // ///////////////////////////////////////////////////////////////////
    // Data manipulator
    // ///////////////////////////////////////////////////////////////////

    // size constraints should be taken care of to check
    // whether the data is valid or not
    // But, it needs some of advanced issue. especially for
    // Unicode String. simple combination of length of each char
    // is not useful, since each char can have various length in
    // byte based encoding.
    public void nextHasSizeConstraints(long min, long max)
                                throws ASN1Exception {

        // nothing to do with it right now
    }

    public void nextHasAlphabetConstraint(String charSet)
                                   throws ASN1Exception {
        // nothing to do with it right now
    }

    /**
     * Specifies that the next element to be encoded is a implicitly tagged
     * value. This method is used along with <code>Choice</code> type
     * statement.
     */
    public void nextIsImplicit(int tag) throws ASN1Exception {
        // Applies to the next encodeTag call only, which then clears it.
        specialTag = true;
        implicitTag = tag;
    }

    // ///////////////////////////////////////////////////////////////////
    // Abstract methods
    // ///////////////////////////////////////////////////////////////////

    /**
     * Put an octet to the target sink. Implementation detail must be performed
     * in concrete subclass.
     */
    protected abstract void putOctet(int i) throws ASN1Exception;

    /**
     * Put an array of octets to the target sink. Implementation detail must be
     * performed in concrete subclass.
     */
    protected abstract void putOctets(byte[] s, int offset, int len)
                               throws ASN1Exception;

    // ///////////////////////////////////////////////////////////////////
    // Miscellaneous
    // ///////////////////////////////////////////////////////////////////

    /**
     * This always returns <code>false</code>. This value is only meant to be
     * seen by the users DEFAULT keyword should be handled explictly by
     * programmer. One way of doing this can be seen as below.
     *
     * <pre>
     * ChildOrPersonnelNumber cf;
     * ChildOrPersonnelNumber firstEmployee = new ChildOrPresonnelNumber(&quot;value&quot;,
     *         &quot;10&quot;);
     *
     * if (!cf.encodeDefault()){
     *     if (cf.value == null || cf.value.equals(firstEmplyee.value)){
     *         // this means we don't need to encode this value
     *     }else{
     *         cf.encode();
     *     }
     * }else{
     *     // this is just virtual value, nothing meaningful.
     * }
     * </pre>
     *
     * One more thing to be mentioned is that user must define rich data
     * structure with "Default" values specifiec. Accessing to these value from
     * user class is needed to implement the logic above.
     */
    public boolean encodeDefault() throws ASN1Exception {
        // DEFAULT values are never omitted by this encoder; callers must decide themselves whether
        // to encode them.
        return false;
    }

    // ///////////////////////////////////////////////////////////////////
    // Methods for throwing exceptions
    // ///////////////////////////////////////////////////////////////////
    protected void throwASN1Exception(Exception e) throws ASN1Exception {
        throw new ASN1Exception(e);
    }

    protected void throwASN1Exception(String message) throws ASN1Exception {
        throw new ASN1Exception(message);
    }

    protected void throwASN1Exception(Exception e, String message)
                               throws ASN1Exception {
        throw new ASN1Exception(e, message);
    }
} // BaseBEREncoder
