package com.lordara.pki.asn1.useful;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Type;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Represents the RelativeDinstinguishedName ASN.1 structure as defined in
 * an X509 Certificate as well as X501 Name. A RDN consists of one or more
 * AVAs which are a pair of an Attribute Type and an Attribute Value.  RDNs
 * can be created directly from a String and written out in several String
 * formats: <CODE>toString()</CODE>, <CODE>toRFC2253String()</CODE>,
 * <CODE>toRFC2253CanonicalString()</CODE> and
 * <CODE>toRFC1779String()</CODE>.<p>
 *   <UL>
 *   <LI> <CODE>toString()</CODE>, <CODE>toRFC2253String()</CODE> and
 *        <CODE>toRFC1779String()</CODE> print the elements of the RDN in
 *        the order they were added to the RDN.
 *   <LI> <CODE>toRFC2253CanonicalString()</CODE> prints the elements of
 *        the RDN in canonical sorted order, that is sorted by comparing
 *        their DER encodings as unsigned bytes.
 *   </UL>
 * Mutiple elements of the RDN are separated by a plus character('+').
 * This means that if a value contains a plus character, it must be escaped
 * with '\' or be inside quotes.
 *
 * @see com.lordara.pki.asn1.useful.AVA
 */
public class RDN implements ASN1Type, Cloneable {

    /**
     * preserveOrder is set by decode so that re-encoding writes the AVAs in the order they were
     * received. canMod and canStr cache the canonical string.
     */
    boolean preserveOrder = false;
    boolean canMod        = true;
    String  canStr        = null;
    /** The list of Attribute Value Assertions. */
    Vector avas;
    /** The list of Attribute Value Assertions sorted in canonical order. */
    Vector canonAvas;
    /** Is the list of Attribute Value Assertions sorted? */
    boolean sorted;

    /** Create the list of Attribute Value Assertions, initializing it to 0.*/
    public RDN() {
        avas = new Vector(3);
        canonAvas = new Vector(3);
        sorted = true;
    }

    /**
     * Create an RDN containing an single Attribute Value Assertion using the
     * supplied oid and value as strings.
     * @param oid the OID for the attribute type.
     * @param val the value of the attribute.
     */
    public RDN(String oid, String val) {
        this();
        AVA ava = new AVA(oid,val);
        avas.addElement(ava);
        // The same AVA instance is stored in both lists, so a change made through one list is seen
        // in the other.
        canonAvas.addElement(ava);
        sorted = true;
    }

    /**
     * Create a RDN based on the formatted rdn string.
     * @param  s     A RFC 2253 Style RDN.
     * @exception IllegalArgumentException The s String is not in a format
     *            that can be handled.
     */
    public RDN(String s) throws IllegalArgumentException {
        this();
        set(s);
    }

    /**
     * A private method to mark this object as modified.
     */
    private void invalidate() {
        canMod = true;
    }

    /**
     * Change the encoding of all of the AVAs in this RDN.
     * @param rule The new encoding rule to use for all AVAs.
     */
    public void setEncodingRule(String rule) {
        for (int i=0; i<avas.size(); i++) {
            AVA ava = (AVA)avas.elementAt(i);
            ava.setEncodingRule(rule);
        }
        // Changing the rule changes the AVA text, so the cached canonical string is marked stale.
        invalidate();
    }

    /**
     * Clear out the AVA Vector and canonical AVA Vectors.
     */
    public void clear() {
        avas.removeAllElements();
        canonAvas.removeAllElements();
        sorted = true;
        preserveOrder = false;
        invalidate();
    }

    /**
     * Returns true if there are no AVAs in the RDN (null).
     * @return      true if there are no AVAs, false otherwise.
     */
    public boolean isNull() {
        return avas.size()==0;
    }

    /**
     * Return an enumeration of the Attribute Value Assertions.
     */
    public Enumeration elements() {
        return avas.elements();
    }

    /** Return the i'th Attribute Value Assertion, or null if out of range. */
    public AVA elementAt(int i) {
        // An out-of-range index returns null instead of throwing.
        return (i>=0)&&(i<avas.size())?
            (AVA)avas.elementAt(i): null;
    }

    /** Return the size of the RDN. How many Attribute Value Assertions. */
    public int size() {
        return avas.size();
    }

    /** Clone an RDN */
    public Object clone(){
        // The clone deep-copies every AVA. Its two lists share each copied instance, as the
        // original's lists do.
        RDN ret = new RDN();
        for(int i=0;i<avas.size();i++){
            AVA ava = (AVA)avas.elementAt(i);
            ret.avas.addElement((AVA)ava.clone());
        }
        for(int i=0;i<canonAvas.size();i++){
            AVA ava = (AVA)canonAvas.elementAt(i);
            int j = avas.size()-1;
            while(j>=0 && avas.elementAt(j)!=ava){
                j--;
            }
            ret.canonAvas.addElement(j>=0?ret.avas.elementAt(j):ava.clone());
        }
        ret.sorted = sorted;
        ret.preserveOrder = preserveOrder;
        ret.canMod = canMod;
        ret.canStr = canStr!=null?(new String(canStr)):null;
        return ret;
    }

    /**
     * Create Attribute Value Assertions based on what is inside this tag.
     */
    public void decode(ASN1Decoder dec) throws ASN1Exception {
        int id;
        avas.removeAllElements();
        canonAvas.removeAllElements();
        id = dec.decodeSetOf();
        while(!dec.endOf(id)){
            /* Add it to the vector */
            AVA ava = new AVA();
            ava.decode(dec);
            avas.addElement(ava);
            canonAvas.addElement(ava);
        }
        // A decoded SET OF may not be in sorted order. The canonical list is sorted later, when
        // first needed, while preserveOrder keeps the received order for encode.
        sorted = false;
        preserveOrder = true;
        invalidate();
    }

    public void encode(ASN1Encoder enc) throws ASN1Exception {
        int id;
        Vector v;
        if(preserveOrder){
            v = avas;
        } else {
            v = canonAvas;
            // On the canonical path the AVAs are sorted by their encoded bytes, which gives DER's
            // order for a SET OF.
            if(!sorted){
                sort();
            }
        }
        id = enc.encodeSetOf();
        for(int i=0;i<v.size();i++){
            AVA ava = (AVA)v.elementAt(i);
            // Each AVA is written as already encoded bytes.
            enc.encodeAny(ava.getEncoded());
        }
        enc.endOf(id);
    }

    /** Add an Attribute Value Assertion to the RDN */
    public void add(AVA ava) throws IllegalArgumentException {
        /* Keep the canonical list sorted and reject duplicates */
        if(avas.size()!=0 && sorted){
            // This scan runs from the largest element down and inserts the new AVA after the first
            // one that is smaller. For example, with [A, C] and a new B, B lands at index 1. An
            // equal encoding is rejected as a duplicate.
            try{
                byte[] be;
                byte[] ae = ava.getEncoded();
                boolean placed = false;
                for(int i=canonAvas.size()-1;i>=0;i--){
                    AVA other = (AVA)canonAvas.elementAt(i);
                    be = other.getEncoded();
                    int comp = com.lordara.pki.util.ArrayComparator.compare(ae,be);
                    if(comp>=0){
                        if(comp>0){
                            canonAvas.insertElementAt(ava, i+1);
                            placed = true;
                            break;
                        } else{
                            throw new IllegalArgumentException(
                                ava.toString()+ " arleady exists in this RDN");
                        }
                    }
                }
                if(!placed){
                    // No existing element is smaller, so the new AVA goes first.
                    canonAvas.insertElementAt(ava, 0);
                }
            } catch (ASN1Exception e){
                throw new IllegalArgumentException("Failed to encode : "+
                        ava.toString());
            }
        } else {
            // For an empty or unsorted RDN the AVA is just appended. Duplicates are not checked on
            // this path.
            canonAvas.add(ava);
        }
        avas.add(ava);
        invalidate();
    }

    /** Add a Attribute Value Assertion to the RDN */
    public void add(String s) throws IllegalArgumentException {
        add(new AVA(s));
    }

    /** Get the String as an RFC 2253 String, in the order the AVAs were added. */
    public String toRFC2253String() {
        StringBuffer buf = new StringBuffer(64);
        for(int i=0;i<avas.size();i++){
            AVA ava = (AVA)avas.elementAt(i);
            if(i==0){
                buf.append(ava.toRFC2253String());
            } else{
                buf.append('+');
                buf.append(ava.toRFC2253String());
            }
        }
        return new String(buf);
    }

    /**
     * Get the String ordered as defined by RFC 2253 Canonical. The only
     * difference between <CODE>toRFC2253String</CODE> and
     * <CODE>toRFC2253CanonicalString</CODE> is that the Attributes are in a
     * sorted order.
     */
    public String toRFC2253CanonicalString() {
        // The string is rebuilt only when the RDN has changed or no string has been built yet.
        if(canMod||canStr==null){
            if(!sorted){
                try{
                    sort();
                } catch(ASN1Exception e){}
            }
            StringBuffer buf = new StringBuffer(64);
            for(int i=0;i<canonAvas.size();i++){
                AVA ava = (AVA)canonAvas.elementAt(i);
                if(i==0){
                    buf.append(ava.toRFC2253CanonicalString());
                } else{
                    buf.append('+');
                    buf.append(ava.toRFC2253CanonicalString());
                }
            }
            canStr = new String(buf);
            canMod = false;
        }
        return canStr;
    }

    /** Get the String as an RFC1779 String */
    public String toRFC1779String() {
        StringBuffer buf = new StringBuffer(64);
        for(int i=0;i<avas.size();i++){
            AVA ava = (AVA)avas.elementAt(i);
            if(i==0){
                buf.append(ava.toRFC1779String());
            } else{
                buf.append('+');
                buf.append(ava.toRFC1779String());
            }
        }
        return new String(buf);
    }

    /**
     * Returns the AVAs, in the order they were added, joined with '+'.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer(64);
        for(int i=0;i<avas.size();i++){
            AVA ava = (AVA)avas.elementAt(i);
            if(i==0){ buf.append(ava.toString());
            } else{ buf.append('+');
                buf.append(ava.toString());
            }
        }
        return new String(buf);
    }

    /**
     * Lookup in the RDN for an AVA with the given Object ID.  If the id is
     * not an Object ID, it is looked up by name in the dictionary; if the
     * name is not recognized, null is returned.
     * @param  id    It either should the id name or the Object ID. See
     *               <code>ASN1OID</code> for details.
     * @return       The String value of the AVA, or null if none matches.
     * @see com.lordara.pki.asn1.ASN1OID
     */
    public String get(String id) {
        String ret = null;
        String oid = id;

        /* Check to see if it is an OID, if not, look it up in the dictionary. */
        if(!com.lordara.pki.asn1.ASN1OID.isOID(id)){
            oid = com.lordara.pki.asn1.OIDDictionary.getOIDbyName(id);
        }

        /*
         * If we haven't been able to recognize the attribute type, then return a
         * null result.
         */
        if(oid!=null){
            AVA ava;
            /* Step through the AVAs looking for this value.*/
            for(int i=0;i<avas.size();i++){
                ava = (AVA)avas.elementAt(i);
                if(oid.equals(ava.getType())){
                    ret = ava.getValue();
                    break;
                }
            }
            return ret;
        }
        return null;
    }

    /**
     * Set the RDN to the filter string.  AVAs are separated by a plus
     * character('+'); a plus that is escaped with '\' or inside quotes is
     * part of the value.
     *
     * @param  filter    The String representation of the RDN.
     * @exception IllegalArgumentException   There is an improper formatting in
     *            the filter String.
     */
    public void set(String filter) throws IllegalArgumentException {
        String s;
        int start = 0;
        boolean inQuote = false;

        clear();
        // With sorted false, each add below appends without a duplicate check. Sorting is left to
        // encode or the canonical string.
        sorted=false;

        /*
         * Parse through the filter finding all the unquoted '+' delimiters
         * and substrings the filter into the smaller parts which represent the
         * String representation of the AVA.  Each AVA substring is then added
         * to this RDN.
         */
        for(int i=0;i<filter.length();i++) {
            if(filter.charAt(i)=='\\') {
                // A backslash skips the next character, so an escaped '+' or '"' never acts as a
                // delimiter or toggles quoting.
                i++;
            } else if(filter.charAt(i)=='"') {
                inQuote = inQuote?false:true;
            } else if (filter.charAt(i)=='+'&&!inQuote) {
                    // An empty part, as in "a=1++b=2", is rejected. A trailing '+' adds nothing,
                    // because start then equals the length. An empty filter gives an empty RDN.
                    s=filter.substring(start,i).trim();
                    if(s.length()==0){
                        throw new IllegalArgumentException("empty AVA in RDN \""+filter+"\"");
                    }
                    AVA ava = new AVA(s);
                    add(ava);
                    start=i+1;
                /* Skip past the plus. */
            }
        }
        if(start<filter.length()) {
            s=filter.substring(start).trim();
            if(s.length()==0){
                throw new IllegalArgumentException("empty AVA in RDN \""+filter+"\"");
            }
            AVA ava = new AVA(s);
            add(ava);
        }
        invalidate();
    }

    public int hashCode(){
        // The hash is taken from the canonical string, the same string equals compares, so equal
        // RDNs hash alike whatever their AVA order.
        String c = toRFC2253CanonicalString();
        return c.hashCode();
    }

    public boolean equals(Object o){
        if(o instanceof RDN){
            return equals((RDN)o);
        }
        else {
            return false;
        }
    }

    public boolean equals(RDN rdn) {
        boolean result = false;

        /* Check the references first. */
        if(rdn==null){
            result = false;
        } else if(rdn==this){
            result = true;
        } else if(avas.size()!=rdn.size()) {
            result = false;
        } else {
            /*
             * Compare the strings.  If they are the same, even in different
             * orders, this is considered the same RDN.  The RDN is converted
             * into a canonical string for the comparison.
             */
            String c = toRFC2253CanonicalString();
            String c2 = rdn.toRFC2253CanonicalString();
            result = c.equals(c2);
        }
        return result;
    }

    /** Sort the avas in the canonicalAvas Vector.  This call sorts based
     * on how the avas are encoded. */
    private void sort() throws ASN1Exception {
        AVA ava;
        // With zero or one AVA the list is already in order.
        if(canonAvas.size()>1){
            byte[][] array = new byte[canonAvas.size()][];
            for(int i=0;i<canonAvas.size();i++){
                ava = (AVA)canonAvas.elementAt(i);
                array[i] = ava.getEncoded();
            }
            /* Simple exchange sort on the encoded bytes. */
            for(int i=0;i<canonAvas.size()-1;i++){
                for(int j=i+1;j<canonAvas.size();j++){
                    if(com.lordara.pki.util.ArrayComparator.compare(array[i],array[j])>0){
                        byte[] temp = array[i];
                        array[i] = array[j];
                        array[j] = temp;
                        Object tempObj = canonAvas.elementAt(i);
                        canonAvas.setElementAt(canonAvas.elementAt(j),i);
                        canonAvas.setElementAt(tempObj,j);
                    }
                }
            }
            sorted = true;
        } else {
            sorted = true;
        }
    }
}
