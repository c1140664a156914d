package com.lordara.pki.asn1.useful;

import com.lordara.pki.asn1.ASN1Any;
import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.util.Hex;

/**
 * This class represents the <i>AnotherName ASN.1</i> object used in the
 * <i>GeneralName</i> type. It follows the following asn1 data type.
 * <pre>
 *<i>
 * AnotherName ::= SEQUENCE {
 *                 type-id OBJECT IDENTIFIER,
 *                 value   [0] EXPLICIT ANY DEFINED BY type-id }
 *</i>
 * </pre>
 * <p>
 * <i>AnotherName</i> is designed to handle the following choice type of
 * <i>GeneralName</i>.
 * <pre>
 *<i>
 * GeneralName ::= CHOICE {
 * ...
 *      otherName                       [0]     AnotherName }
 *</i>
 * </pre>
 * </p>
 *
 *@see GeneralName
 */
public class AnotherName implements GeneralNameInterface {
    private static final String[] strings;
    protected ASN1OID typeid = new ASN1OID();
    protected ASN1Any value = new ASN1Any();

    /**
     * Default constructor.
     */
    public AnotherName() {}

    AnotherName(ASN1Decoder dec) throws ASN1Exception {
        decode(dec);
    }

    /**
     * Constructs and sets the <i>AnotherName</i> object with the specified
     * type-id object identifier and value <i>ANY</i> object.
     */
    public AnotherName(ASN1OID type, ASN1Any any) {
        this.typeid = type;
        this.value = any;
    }

    /**
     * Constructs and sets the <i>AnotherName</i> object with the specified
     * type-id object identifier and value string.
     *
     * @exception ASN1Exception
     * 		If the value cannot be set to the string.
     */
    public AnotherName(ASN1OID type, String strVal)
            throws ASN1Exception {
        this.typeid = type;
        this.value.setString(strVal);
    }

    /**
     * Constructs and sets the <i>AnotherName</i> object with the specified
     * type-id object identifier and value <i>ANY</i> object.
     */
    public AnotherName(String type, ASN1Any any) {
        this.typeid.set(type);
        this.value = any;
    }

    /**
     * Constructs and sets the <i>AnotherName</i> object with the specified
     * type-id object identifier and value string.
     *
     * @exception ASN1Exception
     * 		If the value cannot be set to the string.
     */
    public AnotherName(String type, String strVal)
            throws ASN1Exception {
        this.typeid.set(type);
        this.value.setString(strVal);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int constrains(GeneralNameInterface name)
            throws UnsupportedOperationException {
        if ((name == null && ASN1Object.mode == 0)
                || (name.getType() != GeneralName.otherName && ASN1Object.mode == 0)) {
            return -1;
        } else if (!equals((AnotherName) name) || ASN1Object.mode != 0) {
            throw new UnsupportedOperationException(strings[1]);
        } else {
            return 0;
        }
    }

    /**
     *  {@inheritDoc}
     */
    @Override
    public void decode(ASN1Decoder dec)
            throws ASN1Exception {
        int seqPos;
        int explicitPos;
        seqPos = dec.decodeSequence();
        this.typeid = dec.decodeObjectIdentifier();
        explicitPos = dec.decodeExplicit(ASN1Tag.makeContextTag(0));
        this.value = dec.decodeAny();
        dec.endOf(explicitPos);
        dec.endOf(seqPos);
    }

    /**
     *  {@inheritDoc}
     */
    @Override
    public void encode(ASN1Encoder enc)
            throws ASN1Exception {
        int seqPos;
        int explicitPos;
        seqPos = enc.encodeSequence();
        enc.encodeObjectIdentifier(this.typeid);
        explicitPos = enc.encodeExplicit(ASN1Tag.makeContextTag(0));
        enc.encodeAny(this.value);
        enc.endOf(explicitPos);
        enc.endOf(seqPos);
    }

    /**
     * Tests for value equality.
     */
    @Override
    public boolean equals(Object o) {
        boolean equal;
        if (this == o) {
            return true;
        } else if (!(o instanceof AnotherName)) {
            return false;
        } else {
            AnotherName name = (AnotherName) o;
            if (!this.typeid.equals(name.typeid)) {
                equal = false;
            } else {
                equal = this.value.equals(name.value);
            }
        }
        return equal;
    }

    /**
     * Gets the byte array of this OtherName value.
     *
     *@return byte array of the value.
     */
    public byte[] getBytes() {
        return this.value.getValue();
    }

    /**
     * Gets the type-id object identifier of this AnotherName.
     */
    public ASN1OID getOID() {
        return this.typeid;
    }

    /**
     * Gets the string of this OtherName value, if this OtherName
     * value has string.
     *
     *@return string or <b>null</b> if this OtherName value can't be read
     *					as string.
     */
    public String getString() {
        String str = null;
        try {
            str = this.value.getValueAsString();
        } catch (Exception ex) {}
        return str;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getType() {
        return GeneralName.otherName;
    }

    /**
     * Sets the type-id object identifier of this OtherName with the <i>ASN1OID</i>.
     */
    public void setOID(ASN1OID id) {
        this.typeid = id;
    }

    /**
     * Sets the type-id object identifier of this OtherName with string.
     */
    public void setOID(String id) {
        this.typeid = new ASN1OID(id);
    }

    /**
     * Sets the string of this OtherName with the specified string.
     *
     *@exception ASN1Exception
     * 		If the underlying <i>ASN1Any</i> fails to set to the specified value.
     */
    public void setValue(String strVal)
            throws ASN1Exception {
        this.value.setString(strVal);
    }

    /**
     * Sets the string of this OtherName with the specified string
     * and asn type of encoding.
     *
     *@exception ASN1Exception
     * 		If the underlying <i>ASN1Any</i> fails to set to the specified value.
     */
    public void setValue(String strVal, int astype)
            throws ASN1Exception {
        this.value.setString(strVal, astype);
    }

    @Override
    public int subtreeDepth()
            throws UnsupportedOperationException {
        throw new UnsupportedOperationException(strings[2]);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return toString(false, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString(boolean print) {
        return toString(print, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString(boolean print, boolean handleEscape) {
        StringBuffer buffer = new StringBuffer(40);
        buffer.append(this.typeid.getName()).append('=');
        String s = null;
        try {
            s = this.value.getValueAsString();
        } catch (Exception ex) {}
        buffer.append(s == null ? Hex.prettyDump(this.value.getValue(), 48, ' ') : s);
        String buf = new String(buffer);
        if (handleEscape) {
            buf = strings[0] + buf;
        }
        return buf;
    }

    // Builds the string table by XOR-decoding each entry.
    static {
        String[] strs = new String[3];
        String str = "";
        String[] obfStrings = strs;
        int obfTag = -1;
        int obfKeyIndex = 0;
        outer:
        while (true) {
            char[] obfChars = str.toCharArray();
            int obfLen = obfChars.length;
            int obfLoopIdx;
            int obfLastIdx;
            if (obfLen == 1) {
                obfLastIdx = 0;
                obfLoopIdx = 0;
            } else {
                obfLastIdx = 0;
                obfLoopIdx = 1;
            }
            while (true) {
                if (obfLoopIdx == 0) {
                    char[] savedChars = obfChars;
                    int obfCurIdx = obfLastIdx;
                    while (true) {
                        char obfCipherChar = obfChars[obfCurIdx];
                        int obfKeyValue;
                        switch (obfLastIdx % 5) {
                            case 0:
                                obfKeyValue = 12;
                                break;
                            case 1:
                                obfKeyValue = 55;
                                break;
                            case 2:
                                obfKeyValue = 95;
                                break;
                            case 3:
                                obfKeyValue = 84;
                                break;
                            default:
                                obfKeyValue = 64;
                                break;
                        }
                        obfChars[obfCurIdx] = (char) (obfCipherChar ^ obfKeyValue);
                        ++obfLastIdx;
                        if (obfLen != 0) {
                            break;
                        }
                        obfChars = savedChars;
                        obfCurIdx = obfLen;
                    }
                    obfChars = savedChars;
                    obfLoopIdx = 1;
                    continue;
                }
                if (obfLen <= obfLastIdx) {
                    String obfResult = (new String(obfChars)).intern();
                    switch (obfTag) {
                        case 0:
                            obfStrings[obfKeyIndex] = obfResult;
                            str = "";
                            obfKeyIndex = 2;
                            obfStrings = strs;
                            obfTag = 1;
                            continue outer;
                        case 1:
                            obfStrings[obfKeyIndex] = obfResult;
                            strings = strs;
                            break outer;
                        default:
                            obfStrings[obfKeyIndex] = obfResult;
                            str = "";
                            obfKeyIndex = 1;
                            obfStrings = strs;
                            obfTag = 0;
                            continue outer;
                    }
                }
                obfLoopIdx = 0;
            }
        }
    }
}
