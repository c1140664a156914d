package com.lordara.pki.asn1.useful;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.ASN1Type;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.util.Hex;
import com.lordara.pki.util.StringUtil;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Represents the type <code>Attribute</code>.
 *
 * <p>
 * Here are parts of the BNF for <code>Attribute</code>:</p>
 *
 * <blockquote><pre>
 *  Attribute ::= Sequence {
 *       attrType OBJECT IDENTIFIER,
 *       attrValues SET OF AttributeValue }
 * 
 *  AttributeValue ::= ANY
 * </pre></blockquote>
 */
public class Attribute implements ASN1Type {
	/*
	 *	Primary ASN attribute type.
	 */
    ASN1OID attrOid;

	/*
	 *	Vector of encoded attribute values.
	 */
    Vector attrValues;

    private static final String[] strings;

    /**
	 * Constructs an empty <code>Attribute</code>.
	 */
    public Attribute() {
        attrOid = new ASN1OID();
        attrValues = new Vector(2);
    }

    /**
     * Constructs an <code>Attribute</code> with a specified attribute type.
     *
     * @param oid The attribute identifier.
     */
    public Attribute(String oid) {
        attrOid = new ASN1OID(oid);
        attrValues = new Vector(2);
    }

    /**
     * Constructs an <code>Attribute</code> with a specified attribute type
     * and value.
     *
     * @param oid The attribute identifier.
     * @param v   The value to be added as attribute data.
     */
    public Attribute(String oid, Vector v) {
        attrOid = new ASN1OID(oid);
        attrValues = v;
    }

    /**
     * Adds an object to this attribute
     *
     * @param obj Specifies the object to be added to this attribute
     */
    public void add(ASN1Type obj) {
        try {
            if (obj instanceof ASN1Object) {
                attrValues.addElement(((ASN1Object) obj).getEncoded());
                if (ASN1Object.mode == 0) {
                    return;
                }
            }
            DEREncoder enc = new DEREncoder();
            obj.encode(enc);
            attrValues.addElement(enc.toByteArray());
        } catch (Exception exception) {
            throw new IllegalArgumentException(exception);
        }
    }

    /**
     * Adds encoded value as an attribute value to this attribute
     *
     * @param encoded The encoded attribute value.
     */
    public void add(byte[] encoded) {
        attrValues.addElement(encoded);
    }

    /**
     * Retrives the encoded byte[] content of the attr values object at the
     * specified index.
     *
     * @param index The index of the attr values required.
     *
     * @return A byte[] that is the encoded content of the Attribute value
     * at the specified index.
     */
    public byte[] attributeAt(int index) {
        return (byte[]) attrValues.elementAt(index);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void decode(ASN1Decoder dec)
            throws ASN1Exception {
        byte[] attrVal = null;
        attrValues.removeAllElements();
        int seqEnd = dec.decodeSequence();
        attrOid = dec.decodeObjectIdentifier();
        int setEnd = dec.decodeSetOf();
        while (dec.endOf(setEnd) == false) {
            attrVal = dec.decodeAnyAsByteArray();
            attrValues.addElement(attrVal);
            if (ASN1Object.mode != 0) {
                break;
            }
        }
        dec.endOf(seqEnd);
    }

    /**
     * Gets a enumeration of the attribute values
     *
     * @return The set of attribute values
     */
    public Enumeration elements() {
        return attrValues.elements();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void encode(ASN1Encoder enc)
            throws ASN1Exception {
        byte[] attrval = null;
        int index = 0;
        // empty attributes are not written out
        if (attrValues.size() == 0) {
            return;
        }
        int seqEnd = enc.encodeSequence();
        enc.encodeObjectIdentifier(attrOid);
        int setEnd = enc.encodeSetOf();
        for (index = 0; (index < attrValues.size()); index++) {
            attrval = (byte[]) attrValues.elementAt(index);
            enc.encodeAny(attrval);
            if (ASN1Object.mode != 0) {
                break;
            }
        }
        enc.endOf(setEnd);
        enc.endOf(seqEnd);
    }

    /**
     * Gets the object identifier of this attribute in <code>String</code>
     * form.
     *
     * @return The object identifier
     */
    public String getAttrID() {
        return attrOid.get();
    }

    /**
     * Gets the name associated with the object identifier of this attribute.
     *
     * @return The object identifier
     */
    public String getAttrName() {
        return attrOid.getName();
    }

    /**
     * Sets the object identifier of this attribute.
     *
     * @param oid coded object identifier
     */
    public void setAttrName(String oid) {
        attrOid.set(oid);
    }

    /**
     * Sets the attribute values for this attribute
     *
     * @param v set of attribute values
     */
    public void setAttrValues(Vector v) {
        attrValues = v;
    }

    /**
     * Gets the total number of objects that make up the attribute values for
     * this attribute.
     *
     * @return The total number of objects that make up the attribute values for
     * this attribute.
     */
    public int size() {
        return (attrValues.size());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return toString(0);
    }

    /**
     * Returns a <code>String</code> of this <code>Attribute</code> indenting
     * every line according to the level specified.
     *
     * @param indentLevel The number of indents the <code>String</code>
     *                    is to have.
     *
     * @return The string representation of this <code>Attribute</code>.
     */
    public String toString(int indentLevel) {
        StringBuffer buf = new StringBuffer(80);
        toString(buf, indentLevel);
        return (new String(buf));
    }

    /**
     * Appends to the given <code>StringBuffer</code> a <code>String</code>
     * representation of this <code>Attribute</code> indenting every line
     * according to the level specified.
     *
     * @param buf         The <code>StringBuffer</code> to be appended.
     * @param indentLevel The number of indents the <code>String</code>
     *                    is to have. */
    public void toString(StringBuffer buf, int indentLevel) {
        byte[] attrval = null;
        int index = 0;

        StringUtil.indent(buf, indentLevel + 1);
        buf.append(strings[1]);
        buf.append(attrOid.getName());
        buf.append("\n");
        for (index = 0; index < attrValues.size(); index++) {
            attrval = (byte[]) attrValues.elementAt(index);
            StringUtil.indent(buf, indentLevel + 1);
            buf.append(strings[0]);
            buf.append(Hex.prettyDump(attrval, 48, ' '));
            buf.append('\n');
            if (ASN1Object.mode != 0) {
                break;
            }
        }
    }

    // Builds the string table by XOR-decoding each entry.
    static {
        String[] obfStrings = new String[2];
        String str = "";
        String[] targetStrings = obfStrings;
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
                                obfKeyValue = 119;
                                break;
                            case 1:
                                obfKeyValue = 23;
                                break;
                            case 2:
                                obfKeyValue = 77;
                                break;
                            case 3:
                                obfKeyValue = 39;
                                break;
                            default:
                                obfKeyValue = 89;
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
                            targetStrings[obfKeyIndex] = obfResult;
                            strings = obfStrings;
                            break outer;
                        default:
                            targetStrings[obfKeyIndex] = obfResult;
                            str = "";
                            obfKeyIndex = 1;
                            targetStrings = obfStrings;
                            obfTag = 0;
                            continue outer;
                    }
                }
                obfLoopIdx = 0;
            }
        }
    }
}
