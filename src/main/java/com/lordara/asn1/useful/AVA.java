/*
 * Parses, stores, encodes and prints one type=value element of a distinguished name. The type is
 * held as an ASN1OID, and the value is held either as text (value plus a string tag in tag[0]) or
 * as raw encoded bytes (binary). The static initializer builds the shared strings table and the
 * typeProperties map before any instance code runs, and every parser and formatter reads them.
 * Text enters through set() or decode() and leaves through encode() or the RFC 1779/2253
 * formatters. The string tag is chosen lazily by resolveStringTag() unless decode() or
 * setEncodingRule() already fixed it, and equality and hashing both go through
 * toRFC2253CanonicalString().
 */
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Any;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1StringFactory;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.IllegalCharactersException;
import com.lordara.asn1.OIDDictionary;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.Locale;
import java.util.Properties;

/**
 * An attribute/value pair corresponding to each of the primitive components in an X.501 distinguished name (DN).
 */
public class AVA extends ASN1Object implements Cloneable {
    /**
     * Lookup table of 38 entries shared by every method: keywords for attribute types, exception
     * message prefixes, the set of characters that need escaping (strings[0]) and the digit
     * alphabet used for hex output and parsing (strings[1]).
     */
    private static final String[] strings;
    static {
        // Walks a small state machine: idx starts at -1 so the default case stores slot 0, then
        // each case k stores slot k+1 and advances, until case 36 fills slot 37 and leaves the
        // loop, so all 38 slots are written in order.
        String[] xorStrings = new String[38];
        String encoded = "";
        int idx = -1;
        int dest = 0;
        decodeStrings:
        while (true) {
            // Each pass decodes the current literal into a fresh interned string before the switch
            // decides where it goes.
            char[] chars = toXorChars(encoded);
            String resolved = xorDecode(chars);
            switch (idx) {
                case 0:
                    xorStrings[dest] = resolved;
                    encoded = "";
                    dest = 2;
                    idx = 1;
                    break;
                case 1:
                    xorStrings[dest] = resolved;
                    encoded = "";
                    dest = 3;
                    idx = 2;
                    break;
                case 2:
                    xorStrings[dest] = resolved;
                    encoded = "";
                    dest = 4;
                    idx = 3;
                    break;
                case 3:
                    xorStrings[dest] = resolved;
                    encoded = "";
                    dest = 5;
                    idx = 4;
                    break;
                case 4:
                    xorStrings[dest] = resolved;
                    encoded = "";
                    dest = 6;
                    idx = 5;
                    break;
                case 5:
                    xorStrings[dest] = resolved;
                    encoded = "";
                    dest = 7;
                    idx = 6;
                    break;
                case 6:
                    xorStrings[dest] = resolved;
                    encoded = "";
                    dest = 8;
                    idx = 7;
                    break;
                case 7:
                    xorStrings[dest] = resolved;
                    encoded = "";
                    dest = 9;
                    idx = 8;
                    break;
                case 8:
                    xorStrings[dest] = resolved;
                    encoded = "";
                    dest = 10;
                    idx = 9;
                    break;
                case 9:
                    xorStrings[dest] = resolved;
                    encoded = "";
                    dest = 11;
                    idx = 10;
                    break;
                case 10:
                    xorStrings[dest] = resolved;
                    encoded = "";
                    dest = 12;
                    idx = 11;
                    break;
                case 11:
                    xorStrings[dest] = resolved;
                    encoded = "";
                    dest = 13;
                    idx = 12;
                    break;
                case 12:
                    xorStrings[dest] = resolved;
                    encoded = "";
                    dest = 14;
                    idx = 13;
                    break;
                case 13:
                    xorStrings[dest] = resolved;
                    encoded = "";
                    dest = 15;
                    idx = 14;
                    break;
                case 14:
                    xorStrings[dest] = resolved;
                    encoded = "";
                    dest = 16;
                    idx = 15;
                    break;
                case 15:
                    xorStrings[dest] = resolved;
                    encoded = "";
                    dest = 17;
                    idx = 16;
                    break;
                case 16:
                    xorStrings[dest] = resolved;
                    encoded = "";
                    dest = 18;
                    idx = 17;
                    break;
                case 17:
                    xorStrings[dest] = resolved;
                    encoded = "";
                    dest = 19;
                    idx = 18;
                    break;
                case 18:
                    xorStrings[dest] = resolved;
                    encoded = "";
                    dest = 20;
                    idx = 19;
                    break;
                case 19:
                    xorStrings[dest] = resolved;
                    encoded = "";
                    dest = 21;
                    idx = 20;
                    break;
                case 20:
                    xorStrings[dest] = resolved;
                    encoded = "";
                    dest = 22;
                    idx = 21;
                    break;
                case 21:
                    xorStrings[dest] = resolved;
                    encoded = "";
                    dest = 23;
                    idx = 22;
                    break;
                case 22:
                    xorStrings[dest] = resolved;
                    encoded = "";
                    dest = 24;
                    idx = 23;
                    break;
                case 23:
                    xorStrings[dest] = resolved;
                    encoded = "";
                    dest = 25;
                    idx = 24;
                    break;
                case 24:
                    xorStrings[dest] = resolved;
                    encoded = "";
                    dest = 26;
                    idx = 25;
                    break;
                case 25:
                    xorStrings[dest] = resolved;
                    encoded = "";
                    dest = 27;
                    idx = 26;
                    break;
                case 26:
                    xorStrings[dest] = resolved;
                    encoded = "";
                    dest = 28;
                    idx = 27;
                    break;
                case 27:
                    xorStrings[dest] = resolved;
                    encoded = "";
                    dest = 29;
                    idx = 28;
                    break;
                case 28:
                    xorStrings[dest] = resolved;
                    encoded = "";
                    dest = 30;
                    idx = 29;
                    break;
                case 29:
                    xorStrings[dest] = resolved;
                    encoded = "";
                    dest = 31;
                    idx = 30;
                    break;
                case 30:
                    xorStrings[dest] = resolved;
                    encoded = "";
                    dest = 32;
                    idx = 31;
                    break;
                case 31:
                    xorStrings[dest] = resolved;
                    encoded = "";
                    dest = 33;
                    idx = 32;
                    break;
                case 32:
                    xorStrings[dest] = resolved;
                    encoded = "";
                    dest = 34;
                    idx = 33;
                    break;
                case 33:
                    xorStrings[dest] = resolved;
                    encoded = "";
                    dest = 35;
                    idx = 34;
                    break;
                case 34:
                    xorStrings[dest] = resolved;
                    encoded = "";
                    dest = 36;
                    idx = 35;
                    break;
                case 35:
                    xorStrings[dest] = resolved;
                    encoded = "";
                    dest = 37;
                    idx = 36;
                    break;
                case 36:
                    xorStrings[dest] = resolved;
                    break decodeStrings;
                default:
                    // First pass only (idx == -1): stores slot 0 and hands over to case 0, which
                    // fills slot 1.
                    xorStrings[dest] = resolved;
                    encoded = "";
                    dest = 1;
                    idx = 0;
                    break;
            }
        }
        // The static field is assigned only after the array is complete, and typeProperties is
        // filled next because its values come from strings[36] and strings[37].
        strings = xorStrings;
        // A second state machine runs 24 passes (default, then cases 0 through 22), each putting
        // one decoded key into typeProperties with strings[36], strings[37] or another decoded
        // literal as its value.
        AVA.typeProperties = new Properties();
        Properties target = AVA.typeProperties;
        encoded = "";
        idx = -1;
        fillProperties:
        while (true) {
            char[] chars = toXorChars(encoded);
            String resolved = xorDecode(chars);
            switch (idx) {
                case 0:
                    target.setProperty(resolved, strings[36]);
                    target = AVA.typeProperties;
                    encoded = "";
                    idx = 1;
                    continue;
                case 1:
                    target.setProperty(resolved, xorDecode(toXorChars("")));
                    target = AVA.typeProperties;
                    encoded = "";
                    idx = 2;
                    continue;
                case 2:
                    target.setProperty(resolved, xorDecode(toXorChars("")));
                    target = AVA.typeProperties;
                    encoded = "";
                    idx = 3;
                    continue;
                case 3:
                    target.setProperty(resolved, strings[36]);
                    target = AVA.typeProperties;
                    encoded = "";
                    idx = 4;
                    continue;
                case 4:
                    target.setProperty(resolved, strings[36]);
                    target = AVA.typeProperties;
                    encoded = "";
                    idx = 5;
                    continue;
                case 5:
                    target.setProperty(resolved, strings[36]);
                    target = AVA.typeProperties;
                    encoded = "";
                    idx = 6;
                    continue;
                case 6:
                    target.setProperty(resolved, strings[36]);
                    target = AVA.typeProperties;
                    encoded = "";
                    idx = 7;
                    continue;
                case 7:
                    target.setProperty(resolved, strings[36]);
                    target = AVA.typeProperties;
                    encoded = "";
                    idx = 8;
                    continue;
                case 8:
                    target.setProperty(resolved, strings[36]);
                    target = AVA.typeProperties;
                    encoded = "";
                    idx = 9;
                    continue;
                case 9:
                    target.setProperty(resolved, strings[36]);
                    target = AVA.typeProperties;
                    encoded = "";
                    idx = 10;
                    continue;
                case 10:
                    target.setProperty(resolved, strings[36]);
                    target = AVA.typeProperties;
                    encoded = "";
                    idx = 11;
                    continue;
                case 11:
                    target.setProperty(resolved, strings[36]);
                    target = AVA.typeProperties;
                    encoded = "";
                    idx = 12;
                    continue;
                case 12:
                    target.setProperty(resolved, xorDecode(toXorChars("")));
                    target = AVA.typeProperties;
                    encoded = "";
                    idx = 13;
                    continue;
                case 13:
                    target.setProperty(resolved, xorDecode(toXorChars("")));
                    target = AVA.typeProperties;
                    encoded = "";
                    idx = 14;
                    continue;
                case 14:
                    target.setProperty(resolved, xorDecode(toXorChars("")));
                    target = AVA.typeProperties;
                    encoded = "";
                    idx = 15;
                    continue;
                case 15:
                    target.setProperty(resolved, strings[37]);
                    target = AVA.typeProperties;
                    encoded = "";
                    idx = 16;
                    continue;
                case 16:
                    target.setProperty(resolved, strings[37]);
                    target = AVA.typeProperties;
                    encoded = "";
                    idx = 17;
                    continue;
                case 17:
                    target.setProperty(resolved, xorDecode(toXorChars("")));
                    target = AVA.typeProperties;
                    encoded = "";
                    idx = 18;
                    continue;
                case 18:
                    target.setProperty(resolved, xorDecode(toXorChars("")));
                    target = AVA.typeProperties;
                    encoded = "";
                    idx = 19;
                    continue;
                case 19:
                    target.setProperty(resolved, xorDecode(toXorChars("")));
                    target = AVA.typeProperties;
                    encoded = "";
                    idx = 20;
                    continue;
                case 20:
                    target.setProperty(resolved, strings[36]);
                    target = AVA.typeProperties;
                    encoded = "";
                    idx = 21;
                    continue;
                case 21:
                    target.setProperty(resolved, xorDecode(toXorChars("")));
                    target = AVA.typeProperties;
                    encoded = "";
                    idx = 22;
                    continue;
                case 22:
                    target.setProperty(resolved, xorDecode(toXorChars("")));
                    // The last pass adds its entry and leaves; target is not reset because nothing
                    // follows.
                    break fillProperties;
                default:
                    target.setProperty(resolved, strings[36]);
                    target = AVA.typeProperties;
                    encoded = "";
                    idx = 0;
                    continue;
            }
        }
    }

    /**
     * Reverses the XOR masking in place on the given array and returns the interned result, so the
     * caller's array is overwritten and identical results share one String instance.
     */
    private static String xorDecode(final char[] aryToDecode) {

        for (int i = aryToDecode.length, idx = 0; i > idx; ++idx) {
            final int tmpChar = aryToDecode[idx];
            final int xorVal;
            // The key repeats every five characters; for example position 7 uses the key chosen
            // for 7 % 5 = 2.
            switch (idx % 5) {
                case 0:
                    xorVal = 99;
                    break;
                case 1:
                    xorVal = 51;
                    break;
                case 2:
                    xorVal = 72;
                    break;
                case 3:
                    xorVal = 112;
                    break;
                default:
                    xorVal = 92;
                    break;
            }
            aryToDecode[idx] = (char) (tmpChar ^ xorVal);
        }
        return new String(aryToDecode).intern();
    }

    /**
     * Turns a literal into the char array that xorDecode expects; arrays of two or more chars are
     * passed on unchanged, while a one-char array first has its only char XORed with 92.
     */
    private static char[] toXorChars(final String strToDecode) {
        char[] chars = strToDecode.toCharArray();
        while (true) {
            final int len = chars.length;
            if (len >= 2) {
                return chars;
            } else if (len != 0) {
                chars[0] ^= 92;
                return chars;
            }
        }
    }

    /**
     * Maps an OID string, as returned by ASN1OID.get(), to a string-type name; resolveStringTag()
     * passes that name to ASN1StringFactory, and setEncodingRule() compares it with strings[36]
     * and strings[37].
     */
    static Properties typeProperties;

    /**
     * field type はオブジェクト識別子、キーワードを格納します。
     */
    protected ASN1OID type;

    /**
     * Text form of the value; set() and decode() leave it null whenever they keep the value in
     * binary instead.
     */
    protected String value;
    /**
     * Raw encoded element kept when the value could not be read as a string; when non-null it
     * takes priority over value in encode() and every formatter.
     */
    protected byte[] binary;
    /**
     * A one-element array so that ASN1Any.decodeAsString can write the tag it read back into this
     * object, and so that clone() can give each copy its own slot.
     */
    protected int[] tag = {-1};		//data の type ( UniversalTag ) を格納します. -1: 自動判定

    /**
     * Starts with an empty OID and no value; the object is usable only after set() or decode()
     * fills it.
     */
    public AVA() {
        value = null;
        type = new ASN1OID();
        tag[0] = -1;
        // Marks the object modified in the inherited state, as set() also does after a successful
        // parse.
        modified = true;
    }

    /**
     * コンストラクタ
     * @param val type と value のペア。type と value の間は = で区切ります。
     * @throws IllegalArgumentException 文字列の形式が不正な場合、または type が未知の場合
     */
    public AVA(final String val) throws IllegalArgumentException {
        this();
        set(val);
    }

    /**
     * Takes the OID in dotted text form together with a plain text value; binary stays null, so
     * encoding goes through the string path with an automatically chosen tag.
     */
    public AVA(final String oid, final String val) {
        this.type = new ASN1OID(oid);
        this.value = new String(val);
        this.tag[0] = -1;
        modified = true;
    }

    /**
     * Shared by toRFC2253String() and toString(), which differ only in the type label passed as t.
     */
    private String formatPair(final String t) {
        final StringBuffer sb = new StringBuffer(64);
        sb.append(t);
        sb.append('=');
        // Hex form is used for a raw value, or when the label begins with a digit, which happens
        // when the type has no keyword and is shown as a dotted OID.
        if ((binary != null) || (('0' <= sb.charAt(0)) && (sb.charAt(0) <= '9'))) {
            byte[] val = null;
            sb.append('#');
            if (binary == null) {
                final DEREncoder os = new DEREncoder();
                try {
                    // The text value is DER-encoded with the resolved string tag, so the hex shows
                    // the complete tag-length-value element and not just the characters.
                    resolveStringTag();
                    ASN1Any.encodeAsString(os, value, tag[0]);
                    val = os.toByteArray();
                } catch (final ASN1Exception e) {
                    throw new IllegalArgumentException(strings[2] + value);
                }
            } else {
                val = binary;
            }
            // Each byte becomes two digits; the & 0xf mask is needed because the byte is
            // sign-extended, e.g. (byte)0xC3 is -61, and -61 >>> 4 masked gives 12 for the high
            // digit, while -61 & 0xf gives 3 for the low digit.
            for (int idx = 0; idx < val.length; idx++) {
                sb.append(strings[1].charAt((val[idx] >>> 4) & 0xf));
                sb.append(strings[1].charAt(val[idx] & 0xf));
            }
        } else {
            // The text form escapes characters listed in strings[0] with a backslash, and writes
            // leading and trailing CR/LF runs as backslash plus two hex digits.
            final char[] arr = value.toCharArray();
            int startIdx = 0;
            while (startIdx < arr.length) {
                if (arr[startIdx] != '\n' && arr[startIdx] != '\r') {
                    break;
                }
                startIdx++;
            }
            // For a value made only of line breaks, startIdx ends at arr.length and endIdx at -1,
            // so every character is hex-escaped.
            int endIdx = arr.length - 1;
            while (endIdx >= 0) {
                if (arr[endIdx] != '\n' && arr[endIdx] != '\r') {
                    break;
                }
                endIdx--;
            }
            for (int idx = 0; idx < arr.length; idx++) {
                if (idx < startIdx || idx > endIdx) {
                    // leading and trailing line breaks are written as hex escapes
                    sb.append('\\');
                    // No mask is applied to the high digit, which works because only '\n' (0x0A)
                    // and '\r' (0x0D) reach this line; '\n' writes the characters at positions 0
                    // and 10 of strings[1].
                    sb.append(strings[1].charAt(arr[idx] >>> 4));
                    sb.append(strings[1].charAt(arr[idx] & 0xf));
                } else if (strings[0].indexOf(arr[idx]) >= 0) {
                    sb.append('\\');
                    sb.append(arr[idx]);
                } else {
                    sb.append(arr[idx]);
                }
            }
        }
        return new String(sb);
    }

    /**
     * Fills tag[0] only while it is still automatic (-1 or 0); once set here, by decode() or by
     * setEncodingRule(), the tag is reused on every later encoding.
     */
    private void resolveStringTag() throws IllegalCharactersException {
        if (tag[0] <= 0) {
            // Types listed in typeProperties pass their string-type name, so ASN1StringFactory
            // chooses a tag that fits both the value and the attribute; other types have the tag
            // chosen from the value alone.
            final String strType = AVA.typeProperties.getProperty(type.get());
            if (strType == null) {
                tag[0] = ASN1StringFactory.identifyStringTag(value);
                return;
            }
            tag[0] = ASN1StringFactory.identifyStringTag(strType, value);
        }
    }

    /**
     * Returns the RFC 1779 label for the common Name constants; any other type becomes strings[3]
     * followed by its dotted OID, and toRFC1779String() tests for that prefix to switch to hex.
     */
    private String getRfc1779Type() {
        String str = "";
        if (type.equals(Name.CN)) {
            str = strings[5];
        } else if (type.equals(Name.L)) {
            str = "";
        } else if (type.equals(Name.ST)) {
            str = strings[7];
        } else if (type.equals(Name.O)) {
            str = "";
        } else if (type.equals(Name.OU)) {
            str = strings[4];
        } else if (type.equals(Name.C)) {
            str = "";
        } else if (type.equals(Name.STREET)) {
            str = strings[6];
        } else {
            str = strings[3] + type.get();
        }
        return str;
    }

    /**
     * Same idea as getRfc1779Type() with two more known types; an unknown type is returned as its
     * bare dotted OID, whose leading digit later selects hex output.
     */
    private String getRfc2253Type() {
        String str = "";
        if (type.equals(Name.CN)) {
            str = strings[5];
        } else if (type.equals(Name.L)) {
            str = "";
        } else if (type.equals(Name.ST)) {
            str = strings[7];
        } else if (type.equals(Name.O)) {
            str = "";
        } else if (type.equals(Name.OU)) {
            str = strings[4];
        } else if (type.equals(Name.C)) {
            str = "";
        } else if (type.equals(Name.STREET)) {
            str = strings[6];
        } else if (type.equals(Name.DC)) {
            str = strings[9];
        } else if (type.equals(Name.UID)) {
            str = strings[8];
        } else {
            str = type.get();
        }

        return str;
    }

    /**
     * Uses the OID's own name as the label for toString().
     */
    private String getDisplayName() {
        return type.getName();
    }

    /**
     * Makes a deep copy: the OID, tag array, raw value and inherited encoded bytes are all
     * duplicated, so resolving or changing the tag on the copy leaves the original unchanged.
     */
    public Object clone() {
        final AVA ava = new AVA();
        ava.type = (ASN1OID) this.type.clone();
        ava.value = this.value != null ? new String(this.value) : null;
        ava.tag = (int[]) this.tag.clone();
        ava.binary = this.binary != null ? (byte[]) (byte[]) this.binary.clone() : null;
        ava.encoded = this.encoded != null ? (byte[]) (byte[]) this.encoded.clone() : null;
        return ava;
    }

    /**
     * Reads SEQUENCE { OID, value }; the next tag is peeked before anything is consumed so that a
     * string type can be decoded as text and any other element kept whole as bytes.
     */
    public void decode(final ASN1Decoder is) throws ASN1Exception {
        final int pos = is.decodeSequence();
        this.type = is.decodeObjectIdentifier();
        int lex = is.peekNextTag();
        if (ASN1StringFactory.isString(lex)) {
            // Decoding also writes the actual string tag into tag[0], so re-encoding keeps the
            // received string type instead of choosing a new one.
            this.value = ASN1Any.decodeAsString(is, this.tag);
            this.binary = null;
        } else {
            this.binary = is.decodeAnyAsByteArray();
            this.value = null;
        }
        // Closes the SEQUENCE opened above; pos ties the end check to that opening.
        is.endOf(pos);
    }

    /**
     * Writes the same SEQUENCE that decode() reads: a raw value goes out unchanged, and a text
     * value first gets its tag resolved.
     */
    public void encode(final ASN1Encoder os) throws ASN1Exception {
        final int pos = os.encodeSequence();
        os.encodeObjectIdentifier(this.type);
        if (this.binary != null) {
            os.encodeAny(binary);
        } else {
            resolveStringTag();
            ASN1Any.encodeAsString(os, value, tag[0]);
        }
        os.endOf(pos);
    }

    /**
     * Two AVAs are equal when their canonical RFC 2253 forms match, so case and runs of inner
     * whitespace do not matter; for example values " A  b" and "a b" with the same type both
     * become "a b".
     */
    public boolean equals(final AVA rhs) {
        return rhs == null ? false : this.toRFC2253CanonicalString().equals(rhs.toRFC2253CanonicalString());
    }

    /**
     * Forwards to the typed overload for any AVA argument, and is false for null or other classes,
     * so equals and hashCode stay consistent.
     */
    public boolean equals(final Object rhs) {
        return !(rhs instanceof AVA) ? false : this.equals((AVA) rhs);
    }

    /**
     * Returns a copy, so callers cannot change the stored bytes.
     */
    public byte[] getBinaryValue() {
        return (byte[]) (byte[]) this.binary.clone();
    }

    /**
     * このAVAのtype(オブジェクト識別子)を文字列で返します。
     *
     * @return 本属性の型
     */
    public String getType() {
        return type.get();
    }

    /**
     * このAVAのtypeの名前を返します。
     * @return typeの名前
     */
    public String getTypeName() {
        return type.getName();
    }

    public String getValue() {
        return new String(value);
    }

    /**
     * Hashes the same canonical string that equals() compares, keeping the equals/hashCode
     * contract.
     */
    public int hashCode() {
        return toRFC2253CanonicalString().hashCode();
    }

    /**
     * バイナリ型に指定したAVAの場合trueを返す
     * @return バイナリ型AVAの場合true
     */
    public boolean isBinary() {
        return binary != null;
    }

    /**
     * type=value 形式の文字列から AVA を設定します。
     * value が # で始まる場合は16進で表した BER エンコーディングとして扱います。
     * 引用符で囲まれた値と \ によるエスケープに対応します。
     *
     * @param val 設定する値
     * @throws IllegalArgumentException 未知の型、意味のない文字の組み合わせ、または他の異常な状況
     */
    @SuppressWarnings("empty-statement")
    public void set(final String val) throws IllegalArgumentException {
        // Parses a single type=value element; reading stops at the first separator, so text after
        // a '+', ',', ';' or '>' in an unquoted or hex value is ignored.
        try {
            final StringReader in = new StringReader(val);
            final StringBuffer strType = new StringBuffer(val.length());
            int ch;
            while (true) {
                ch = in.read();
                if (ch == -1) {
                    // Input without '=' ends here with an exception.
                    throw new IllegalArgumentException(strings[18]);
                }
                if ((char) ch == '=') {
                    // The type is compared case-insensitively and without surrounding spaces;
                    // known keywords map straight to Name constants.
                    String typeString = strType.toString().toUpperCase().trim();
                    if (typeString.equals(strings[5])) {
                        this.type = Name.CN;
                    } else if (typeString.equals(strings[4])) {
                        this.type = Name.OU;
                    } else if (typeString.equals("")) {
                        this.type = Name.O;
                    } else if (typeString.equals("")) {
                        this.type = Name.C;
                    } else if (typeString.equals(strings[9])) {
                        this.type = Name.DC;
                    } else if (typeString.equals(strings[15]) || typeString.equals(strings[32])) {
                        this.type = Name.SERIAL;
                    } else if (typeString.equals(strings[8])) {
                        this.type = Name.UID;
                    } else if (typeString.equals("")) {
                        this.type = Name.L;
                    } else if (typeString.equals("") || typeString.equals(strings[7])) {
                        this.type = Name.ST;
                    } else if (typeString.equals(strings[6])) {
                        this.type = Name.STREET;
                    } else if (typeString.equals("")) {
                        this.type = Name.T;
                    } else if (typeString.equals(strings[13])) {
                        this.type = Name.GIVENNAME;
                    } else if (typeString.equals(strings[24])) {
                        this.type = Name.INITIALS;
                    } else if (typeString.equals(strings[23])) {
                        this.type = Name.GENERATION;
                    } else if (typeString.equals(strings[27]) || typeString.equals(strings[14])) {
                        this.type = Name.DNQ;
                    } else if (typeString.equals(strings[12]) || typeString.equals(strings[11])) {
                        this.type = Name.SURNAME;
                    } else if (typeString.equals(strings[33])) {
                        this.type = Name.MAIL;
                    } else if (typeString.equals(strings[17]) || typeString.equals(strings[29])) {
                        this.type = Name.EMAIL;
                    } else {
                        // otherwise the type is an OID or a name known to the OID dictionary
                        if (typeString.startsWith(strings[3])) {
                            // Drops the first four characters when the strings[3] prefix is
                            // present, so a prefixed OID, as written by getRfc1779Type(), parses
                            // back.
                            typeString = typeString.substring(4);
                        }
                        // A type that is not dotted numeric text must be a name in OIDDictionary,
                        // otherwise the parse fails.
                        if (!ASN1OID.isOID(typeString)) {
                            final String dic = OIDDictionary.getOIDbyName(typeString);
                            if (dic == null) {
                                throw new IllegalArgumentException(strings[26] + typeString);
                            }
                            typeString = dic;
                        }
                        this.type = new ASN1OID(typeString);
                    }
                    break;
                }
                // Characters before '=' build up the type text, including any spaces, which trim()
                // removes later.
                strType.append((char) ch);
            }
            StringBuffer strValue = new StringBuffer();
            // Skips spaces and line feeds between '=' and the value.
            do {
                ch = in.read();
            } while ((ch == ' ') || (ch == '\n'));
            if ((char) ch == '\uffff') {
                throw new IllegalArgumentException(strings[25]);
            }
            // '#' starts a hex-encoded BER element, read two digits per byte.
            if (ch == '#') {
                final ByteArrayOutputStream os = new ByteArrayOutputStream();
                byte tmp = 0;
                int byteOffset = 0;
                while (true) {
                    ch = in.read();
                    // The separators end the value; any other character must be a digit found in
                    // strings[1].
                    if ((ch == -1) || (ch == '+') || (ch == ',') || (ch == ';') || (ch == '>')) {
                        break;
                    }
                    int idx = strings[1].indexOf(Character.toUpperCase((char) ch));
                    if (idx == -1) {
                        throw new IllegalArgumentException(strings[22] + (char) ch);
                    }
                    // Odd digits finish a byte: after digits at indexes 4 and 15, tmp becomes 4*16
                    // = 64, then 64 + 15 = 79 and 79 is written; for high indexes the
                    // multiplication wraps in byte arithmetic, but the bit pattern is still
                    // correct.
                    if (byteOffset % 2 == 1) {
                        tmp = (byte) (tmp * 16);
                        tmp += (byte) idx;
                        os.write(tmp);
                    } else {
                        tmp = (byte) idx;
                    }
                    ++byteOffset;
                }
                // An empty hex string or an odd number of digits is rejected.
                if (byteOffset == 0) {
                    throw new IllegalArgumentException(strings[31]);
                } else if (byteOffset % 2 == 1) {
                    throw new IllegalArgumentException(strings[10]);
                }
                binary = os.toByteArray();
                try {
                    // If the bytes decode as a string element, the AVA becomes a text value whose
                    // tag is the one decoded; otherwise the raw bytes stay in binary.
                    value = ASN1Any.decodeAsString(new BERDecoder(binary), tag);
                    binary = null;
                } catch (ASN1Exception e) {
                    value = null;
                }
            } else if (ch == '\"') {
                // Quoted values run to the closing quote, and an end of input before it is an
                // error.
                ch = in.read();
                if (ch == -1) {
                    throw new IllegalArgumentException(strings[28]);
                }
                while (ch != '\"') {
                    // After a backslash, a backslash, a quote or a character from strings[0] is
                    // taken literally; anything else must start a two-digit hex code.
                    if (ch == '\\') {
                        ch = in.read();
                        if (ch == -1) {
                            throw new IllegalArgumentException(strings[30]);
                        }
                        if (!((ch == '\\') || (ch == '\"')
                                || (strings[0].indexOf((char) ch) >= 0))) {
                            int chHi = Character.toUpperCase((char) ch);
                            if (strings[1].indexOf(chHi) < 0) {
                                throw new IllegalArgumentException(strings[19]);
                            }
                            ch = in.read();
                            if (ch == -1) {
                                throw new IllegalArgumentException(strings[30]);
                            }
                            int chLo = Character.toUpperCase((char) ch);
                            if (strings[1].indexOf(chLo) < 0) {
                                throw new IllegalArgumentException(strings[19]);
                            }
                            // The code value is the high digit's index times 16 plus the low
                            // digit's index; for indexes 4 and 1 that is 4*16 + 1 = 65.
                            chHi = strings[1].indexOf(chHi) * 16 + strings[1].indexOf(chLo);
                            ch = (char) chHi;
                        }

                    }
                    strValue.append((char) ch);
                    ch = in.read();
                    if (ch == -1) {
                        throw new IllegalArgumentException(strings[28]);
                    }

                }
                // Only spaces and line feeds may follow the closing quote; any other character is
                // an error.
                do {
                    ch = in.read();
                } while ((ch != -1) && ((ch == '\n') || (ch == ' ')));

                if (ch != -1) {
                    throw new IllegalArgumentException(strings[20]);
                }
                binary = null;
                // The quoted content is also trimmed, so spaces inside the quotes at either end
                // are lost.
                value = strValue.toString().trim();
            } else {
                // Unquoted value: the first character was already read by the skip loop above, so
                // a do-while handles it before reading more.
                do {
                    if (ch == '\\') {
                        ch = in.read();
                        if (ch == -1) {
                            throw new IllegalArgumentException(strings[16]);
                        }
                        if (!((ch == '\\') || (ch == '\"')
                                || (strings[0].indexOf((char) ch) >= 0))) {
                            int chHi = Character.toUpperCase((char) ch);
                            if (strings[1].indexOf(chHi) < 0) {
                                throw new IllegalArgumentException(strings[19]);
                            }
                            ch = in.read();
                            if (ch == -1) {
                                throw new IllegalArgumentException(strings[19]);
                            }
                            int chLo = Character.toUpperCase((char) ch);
                            if (strings[1].indexOf(chLo) < 0) {
                                throw new IllegalArgumentException(strings[19]);
                            }
                            // Same hex escape as in the quoted branch: the high digit's index
                            // times 16 plus the low digit's index.
                            ch = strings[1].indexOf(chHi) * 16 + strings[1].indexOf(chLo);
                        }
                    }
                    // The separator that ends the loop is never appended.
                    strValue = strValue.append((char) ch);
                    ch = in.read();
                } while ((ch != -1) && (ch != '+') && (ch != ';') && (ch != ',') && (ch != '>'));
                binary = null;
                // Parsed text replaces any earlier raw value, so encode() uses the string path.
                value = strValue.toString().trim();
            }
        } catch (final IOException e) {
            // A StringReader over a String is not expected to fail, but the checked exception must
            // be handled, and it becomes the method's own exception type.
            throw new IllegalArgumentException(strings[21] + val);
        }
        // Reached only when parsing succeeded; a failed parse throws first and may leave type
        // already changed.
        modified = true;
    }

    /**
     * エンコード時に使用する文字列型を設定します。
     * 指定されたルールに応じて UTF8String (タグ 12) でエンコードするようにします。
     *
     * @param encodingRule エンコードルール
     */
    public void setEncodingRule(final String encodingRule) {

        // The strings[35] rule forces tag 12 for every type.
        if (encodingRule.equals(strings[35])) {
            this.tag[0] = 12;
            return;
        }
        // The strings[34] rule forces tag 12 only for types whose typeProperties entry is
        // strings[36] or strings[37]; other types keep their current tag, and any other rule
        // changes nothing.
        if (encodingRule.equals(strings[34])) {
            final String strType = typeProperties.getProperty(type.get());
            if (strType != null) {
                // Because 12 is positive, resolveStringTag() keeps it, so this call must come
                // before encoding to take effect, and a later decode() overwrites it.
                if (strType.equals(strings[36])) {
                    this.tag[0] = 12;
                    return;
                }
                if (strType.equals(strings[37])) {
                    this.tag[0] = 12;
                }
            }
        }
    }

    /**
     * AVA の内容を RFC1779 形式の文字列に変換します。
     * バイナリ値などは # に続く16進で表し、特殊文字や前後の空白を含む値は引用符で囲みます。
     *
     * @return RFC 1779規則に従ってエンコードされたAVA
     */
    public String toRFC1779String() {
        // Unlike formatPair(), special characters are not escaped one by one; the whole value is
        // quoted instead, and only backslashes and quotes inside it are escaped.
        final StringBuffer sb = new StringBuffer(64);
        String strType = getRfc1779Type();
        // getRfc1779Type() adds this prefix only to types without a keyword, and those are always
        // written in hex.
        final boolean bASN1 = strType.startsWith(strings[3]);
        sb.append(strType);
        sb.append('=');
        if ((binary != null) || bASN1) {
            sb.append('#');
            byte[] val = null;
            if (binary == null) {
                final DEREncoder os = new DEREncoder();
                try {
                    resolveStringTag();
                    ASN1Any.encodeAsString(os, this.value, this.tag[0]);
                    val = os.toByteArray();
                } catch (final ASN1Exception e) {
                    throw new IllegalArgumentException(strings[2] + value);
                }
            } else {
                val = binary;
            }
            for (int idx = 0; idx < val.length; idx++) {
                sb.append(strings[1].charAt((val[idx] >>> 4) & 0xf));
                sb.append(strings[1].charAt(val[idx] & 0xf));
            }
        } else {
            // Quoting is needed if any character of strings[0] appears in the value.
            boolean bQuote = false;
            for (int idx = 0; idx < strings[0].length(); idx++) {
                if (value.indexOf(strings[0].charAt(idx)) >= 0) {
                    bQuote = true;
                    break;
                }
            }
            // An empty value gives idx = -1, which skips the edge checks and writes nothing after
            // '='.
            int idx = value.length() - 1;
            if (!bQuote && idx >= 0) {
                // A leading or trailing space or line feed also forces quotes; for example " x" is
                // written inside quotes.
                if (value.charAt(0) == ' ' || value.charAt(0) == '\n' || value.charAt(idx) == ' ' || value.charAt(idx) == '\n') {
                    bQuote = true;
                }
            }
            if (bQuote) {
                sb.append('\"');
            }
            for (idx = 0; idx < value.length(); idx++) {
                char tmp = value.charAt(idx);
                // Backslashes and quotes are escaped whether or not the value is quoted.
                if (tmp == '\\' || tmp == '\"') {
                    sb.append('\\');
                }
                sb.append(tmp);
            }
            if (bQuote) {
                sb.append('\"');
            }
        }
        return new String(sb);
    }

    /**
     * AVA を RFC2253 形式の正規化された文字列に変換します。
     * 値の前後の空白は取り除かれ、連続する空白は1つにまとめられ、全体が小文字になります。
     *
     * @return 正規化されたAVAの文字列
     */
    public String toRFC2253CanonicalString() {
        // Builds the form used for equality: hex for raw values and numeric types, otherwise the
        // value trimmed, with inner whitespace runs collapsed and strings[0] characters escaped,
        // then lowercased as a whole.
        final StringBuffer sb = new StringBuffer(64);
        final String strType = getRfc2253Type();
        sb.append(strType);
        sb.append('=');
        // The test reads the first character of the type label: an unknown type is a dotted OID
        // and so starts with a digit.
        if ((binary != null) || (('0' <= sb.charAt(0)) && (sb.charAt(0) <= '9'))) {
            sb.append('#');
            byte[] val = null;
            if (binary == null) {
                final DEREncoder os = new DEREncoder();
                try {
                    resolveStringTag();
                    ASN1Any.encodeAsString(os, value, tag[0]);
                    val = os.toByteArray();
                } catch (final ASN1Exception e) {
                    throw new IllegalArgumentException(strings[2] + value);
                }
            } else {
                val = binary;
            }
            for (int idx = 0; idx < val.length; idx++) {
                sb.append(strings[1].charAt((val[idx] >>> 4) & 0xf));
                sb.append(strings[1].charAt(val[idx] & 0xf));
            }
        } else {
            // Trimming uses Character.isWhitespace, so tabs and other whitespace count, not only
            // spaces and line breaks as in formatPair().
            final char[] arr = value.toCharArray();
            int startIdx = 0;
            while (startIdx < arr.length) {
                if (!Character.isWhitespace(arr[startIdx])) {
                    break;
                }
                startIdx++;
            }
            int endIdx = arr.length - 1;
            while (endIdx >= 0) {
                if (!Character.isWhitespace(arr[endIdx])) {
                    break;
                }
                endIdx--;
            }
            // Keeps only the first whitespace character of each run; for "Foo \t Bar" the run " \t
            // " becomes its leading ' ', giving "Foo Bar" before case folding.
            boolean bSpaceAppendPrevious = false;
            for (int idx = startIdx; idx <= endIdx; idx++) {
                final char curCh = arr[idx];
                if (!Character.isWhitespace(curCh)) {
                    if (strings[0].indexOf(curCh) >= 0) {
                        sb.append('\\');
                    }
                    sb.append(curCh);
                    bSpaceAppendPrevious = false;
                } else if (!bSpaceAppendPrevious) {
                    sb.append(curCh);
                    bSpaceAppendPrevious = true;
                }
            }
        }
        // Upper then lower case under Locale.US folds the type label, the escapes and any hex
        // digits as well, with no locale-specific case rules.
        final String strChk = sb.toString().toUpperCase(Locale.US).toLowerCase(Locale.US);
        return strChk;
    }

    /**
     * AVA を RFC2253 形式の文字列に変換します。
     * バイナリ値や数値で表された型の場合は # に続く16進で表します。
     *
     * @return RFC 2253 形式のAVAの文字列
     */
    public String toRFC2253String() {
        // Uses the RFC 2253 label, so types without a keyword appear as a dotted OID with a hex
        // value.
        return formatPair(getRfc2253Type());
    }

    /**
     * type の名前を用いた AVA の文字列表現を返します。
     *
     * @return 人間が読めるAVAの文字列
     */
    public String toString() {
        // Labels the pair with the OID's name; a name that begins with a digit also switches the
        // value to hex.
        return formatPair(getDisplayName());

    }
}
