package com.lordara.pki.asn1.useful;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.ASN1Type;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.util.ArrayComparator;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Represents the type <code>SET OF Attribute</code>.
 *
 * <p>
 * Here are parts of the BNF for <code>Attribute</code>:</p>
 *
 * <blockquote><pre>
 *  Attributes ::= SET OF Attribute
 *
 *  Attribute ::= Sequence {
 *       attrType OBJECT IDENTIFIER,
 *       attrValues SET OF AttributeValue }
 *
 *  AttributeValue ::= ANY
 * </pre></blockquote>
 */
public class Attributes implements ASN1Type {
    Vector attributes = new Vector();

    /**
     * Add the specified attribute to this attributes object
     *
     * @param attr Specifies the attribute to be added to the collection of attributes
     */
    public void add(Attribute attr) {
        attributes.addElement(attr);
    }

    /**
     * Removes all the attributes. After this the size of this
     * attributes object should return 0.
     */
    public void clear() {
        attributes.removeAllElements();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void decode(ASN1Decoder dec)
            throws ASN1Exception {
        Attribute attr = null;
        attributes.removeAllElements();
        int setOfEnd = dec.decodeSetOf();
        while (dec.endOf(setOfEnd) == false) {
            attr = new Attribute();
            attr.decode(dec);
            attributes.addElement(attr);
            if (ASN1Object.mode != 0) {
                break;
            }
        }
        sort();
    }

    /**
     * @return An enumeration of the attributes contained in this Attributes
     * object.
     */
    public Enumeration elements() {
        return (attributes.elements());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void encode(ASN1Encoder enc)
            throws ASN1Exception {
        Attribute attr = null;
        int index = 0;
        sort();
        int setOfEnd = enc.encodeSetOf();
        for (index = 0; index < attributes.size(); index++) {
            attr = (Attribute) attributes.elementAt(index);
            attr.encode(enc);
            if (ASN1Object.mode != 0) {
                break;
            }
        }
        enc.endOf(setOfEnd);
    }

    /**
     * Searches this attributes object for the attribute that matches the specified
     * <code>oid</code>. If there are multiple attributes with the same oid,
     * then, only the first attribute is returned.
     *
     * @param oid The object identifier to match
     *
     * @return The first attribute that matches the specified attribute type or
     * <b>null</b> if no match is found.
     */
    public Attribute get(String oid) {
        Attribute attr = null;
        int index = 0;
        String tryOid = (new ASN1OID(oid)).get();
        for (index = 0; index < attributes.size(); index++) {
            attr = (Attribute) attributes.elementAt(index);
            if (tryOid.equals(attr.getAttrID())) {
                return (attr);
            }
            if (ASN1Object.mode != 0) {
                break;
            }
        }
        return (null);
    }

    /**
     * @return The size of this attributes object.
     */
    public int size() {
        return (attributes.size());
    }

    /**
     * Sorts the attributes in increasing DER-Encoded order.
     */
    public void sort()
            throws ASN1Exception {
        Object obj = null;
        byte[] tmp = null;
        byte[][] list = new byte[attributes.size()][];
        int index = 0;
        for (index = 0; index < attributes.size(); index++) {
            DEREncoder der = new DEREncoder();
            Attribute attr = (Attribute) attributes.elementAt(index);
            attr.encode(der);
            list[index] = der.toByteArray();
            if (ASN1Object.mode != 0) {
                break;
            }
        }
        for (int i = 0; i < attributes.size() - 1; i++) {
            for (int j = i + 1; j < attributes.size(); j++) {
                if (ArrayComparator.compare(list[i], list[j]) > 0) {
                    tmp = list[i];
                    list[i] = list[j];
                    list[j] = tmp;
                    obj = attributes.elementAt(i);
                    attributes.setElementAt(attributes.elementAt(j), i);
                    attributes.setElementAt(obj, j);
                }
                if (ASN1Object.mode != 0) {
                    break;
                }
            }
            if (ASN1Object.mode != 0) {
                break;
            }
        }
    }
}
