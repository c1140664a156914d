package com.lordara.pki.asn1.useful;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Type;
import com.lordara.pki.util.StringUtil;

import java.util.Enumeration;
import java.util.Vector;

/**
 * GeneralNames ASN.1 type implementation. Contains vector of GeneralName
 * objects. GeneralNames 는 GeneralName 들로 구성된 collection 형의 객체이고, 각 GeneralName
 * 은 object 를 또 포함하고 있다.
 */
public class GeneralNames implements ASN1Type {

    /**
     * a vector of GeneralName objects.
     */
    Vector names = new Vector();

    /**
     * Construct an empty GeneralNames object.
     *
     * @see GeneralName
     */
    public GeneralNames() {
    }

    /**
     * Return the size of this GeneralNames object.
     *
     * @return      number of GeneralName objects in the collection
     */
    public int size() {
        // Number of names currently held; zero makes encode write nothing.
        return names.size();
    }

    /**
     * Return an enumerator of GeneralName objects in this GeneralNames object.
     *
     * @return  an enumation of GeneralNames objects in this GeneralNames object.
     * @see Enumeration
     */
    public Enumeration elements() {
        return names.elements();
    }

    /**
     * Returns i'th GeneralName object in this vector.
     *
     * @param   i   index in the collection
     * @return  riturn i'th GeneralName object in this vector.
     */
    public GeneralName elementAt(int i) {
        // Returns null instead of throwing for an index outside 0..size-1.
        return ((i >= 0 && i < names.size()) ? (GeneralName) names.elementAt(i) : null);
    }

    /**
     * Clears this GeneralNames object. After this method, all objects
     * are removed from the collection.
     */
    public void clear() {
        names.removeAllElements();
    }

    /**
     * Add a GeneralName object to the collection. If the same object exists
     * in the collection, just ignore it.
     *
     * @param name  a GeneralName to add
     * @see #contains
     */
    public void add(GeneralName name) {
        // Vector.contains uses GeneralName.equals, so a name that constrains reports as the same
        // (result 0) counts as a duplicate even if its bytes differ.
        if (names.contains(name) == true) {
            return;
        } else {
            names.addElement(name);
        }

        return;
    }

    /**
     * Return true if the GeneralName object is in this collections, otherwise
     * false.
     *
     * @param  name GeneralName object to find
     * @return      true if the GeneralName is in this collection
     * @see #add
     */
    public boolean contains(GeneralName name) {
        boolean ret = false;

        ret = names.contains(name);

        return ret;
    }

    /**
     * Returns true if the GeneralName object which has the same object name
     * as in this GeneralNames object.
     *
     * @param gni   GeneralName object name
     * @return      true if the objectName is in this collection.
     */
    public boolean contains(GeneralNameInterface gni) {
        // Vector.contains calls gni.equals(element); this finds a match only when gni's equals
        // accepts a GeneralName, so results depend on the concrete name class.
        return names.contains(gni);
    }

    /**
     * Decode GeneralNames collection object.
     *
     * @param dec       ASN1Decoder object
     * @exception ASN1Exception decoding error
     */
    public void decode(ASN1Decoder dec) throws ASN1Exception {

        GeneralName name;
        int id;

        // Any earlier contents are discarded, even if decoding fails part way.
        names.removeAllElements();
        id = dec.decodeSequenceOf();
        // endOf returns true once the SEQUENCE OF content is used up; an empty sequence leaves the
        // collection empty.
        while (dec.endOf(id) == false) {
            name = new GeneralName();
            // The null DN decodes to a GeneralName whose name is null, and it is stored like any
            // other.
            name.decode(dec);
            // Decoded names are added without the duplicate check that add applies.
            names.addElement(name);
        }
        dec.endOf(id);

        return;
    }

    /**
     * Encode GeneralNames collection object.
     *
     * @param enc   ASN1Encoder object
     * @exception ASN1Exception encoding error
     */
    public void encode(ASN1Encoder enc) throws ASN1Exception {

        GeneralName name;
        int i, id;

        // An empty collection encodes to no bytes at all, not an empty SEQUENCE OF, so decode of
        // that output does not give back an empty GeneralNames.
        if (names.size() == 0) {
            return;
        }

        id = enc.encodeSequenceOf();
        for (i = 0; i < names.size(); i++) {
            name = (GeneralName) names.elementAt(i);
            name.encode(enc);
        }
        enc.endOf(id);

        return;
    }

    /**
     * Write textual representation to given string buffer.
     *
     * @param   buf buffer to write a result
     * @param   n   the number of the indent.
     * @param   withType    is type shown or not
     * @see StringBuffer
     * @see StringUtil#indent
     */
    public void toString(StringBuffer buf, int n, boolean withType) {
        GeneralName name;
        int i;

        for (i = 0; i < names.size(); i++) {
            name = (GeneralName) names.elementAt(i);
            // Each name is written on its own line, indented by n and ending in a newline, so an
            // empty collection yields an empty string.
            StringUtil.indent(buf, n);
            buf.append(name.toString(false, withType));
            buf.append('\n');
        }
    }

    /**
     * Write textual representation to given string buffer.
     *
     * @param   buf buffer to write a result
     * @param   n   the number of the indent.
     * @see StringBuffer
     * @see StringUtil#indent
     */
    public void toString(StringBuffer buf, int n) {
        toString(buf, n, false);
    }

    /**
     * Get textual representation.
     *
     * @param n     number of spaces for indention
     * @return      string representation of this GeneralNames object.
     */
    public String toString(int n) {
        // The capacity is only a size estimate of about 40 characters per name; the buffer grows
        // as needed.
        StringBuffer buf = new StringBuffer(names.size() * 40);
        toString(buf, n);
        return new String(buf);
    }

    /**
     * Get textual representation.
     *
     * @return      string representation of this GeneralNames object.
     */
    public String toString() {
        return toString(0);
    }
}
