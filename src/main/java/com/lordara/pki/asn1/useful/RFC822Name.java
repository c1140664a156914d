package com.lordara.pki.asn1.useful;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;

/**
 * This class represents the RFC 822 General Name, encoded as an IA5String.
 * @see com.lordara.pki.asn1.useful.GeneralName
 */
public class RFC822Name implements GeneralNameInterface {
    String name;

    /**
     * Decodes an RFC822Name from the supplied decoder.
     *
     * @param dec The buffer to create this RFC822 from
     * @exception com.lordara.pki.asn1.ASN1Exception Thrown if there is an error
     * while decoding this name.
     */
    RFC822Name(ASN1Decoder dec) throws ASN1Exception {
        decode(dec);
    }

    /**
     * Initialize this RFC822Name to the supplied name.
     * @param s the name to create this RFC822Name with.  An empty string is
     * accepted without checks.
     * @exception IllegalArgumentException Thrown if the initialization String
     * is null or not correctly formated.
     */
    public RFC822Name(String s) throws IllegalArgumentException {
        // An empty string is stored without checks, while null still goes to parseName and throws.
        if(s!=null && s.length()==0){
        } else {
            parseName(s);
        }
        name = s;
    }

    public void parseName(String s) throws IllegalArgumentException {
        if (s== null||s.length()==0){
            throw new IllegalArgumentException(
                    "RFC822Name may not be null or empty");
        }

        /* See if they allowed an '@' at the end */
        String s1 = s.substring(s.indexOf('@')+1);
        if(s1.length()==0){
            throw new IllegalArgumentException(
                    "RFC822Name may not end with '@'");
        }

        /* The domain may not be just a dot. */
        if (s1.startsWith(".") && s1.length()==1){
            throw new IllegalArgumentException(
                    "RFC822Name domain may not be just .");
        }
    }

    /**
     * Does an object equal this RFC822Name?
     * @param  o The object to compare against.
     * @return true if the object is equal to this RFC822Name. It is equal if
     * o is an RFC822Name with an equal name (case ignored), or it is a common
     * string with an equal name (case ignored).
     */
    public boolean equals(Object o) {
        boolean result = false;
        if(o instanceof RFC822Name){
            RFC822Name n = (RFC822Name)o;
            result = name.equalsIgnoreCase(n.name);
        } else if (o instanceof String){
            result = name.equalsIgnoreCase((String)o);
        }
        return result;
    }

    /** Get the type of this name.  The returned integer is the tag type as
     * encoded within the Der Byte String. */
    public int getType(){
        return GeneralName.rfc822Name;
    }

    /**
     * Returns the name as a String.
     */
    public String getName(){
        return name;
    }

    /**
     * Compute the hash code for the String name as converted to upper case.
     */
    public int hashCode(){
        // The name is upper-cased before hashing, so names that differ only in case hash alike, in
        // line with equalsIgnoreCase.
        return name.toUpperCase().hashCode();
    }

    /**
     * Returns the constraint relationship of this GeneralName and the
     * GeneralName supplied as the method parameter:
     *   <UL>
     *      <LI>0 if the names are equal (case ignored)
     *      <LI>1 if this name lies within gni
     *      <LI>2 if gni lies within this name
     *      <LI>3 otherwise
     *      <LI>-1 if gni is null or of another type
     *   </UL>
     * @param gni The GeneralName to compare with
     * @return the value of the compariosn defined above.
     */
    public int constrains(GeneralNameInterface gni)
            throws UnsupportedOperationException {
        int result;
        if (gni==null){
            result = -1;
        } else if (gni.getType()!=GeneralName.rfc822Name){
            result = -1;
        } else {
            // lhs is the constraint gni and rhs is this name. The cast assumes any name of type 1
            // is an RFC822Name.
            String lhs = ((RFC822Name)gni).getName().toLowerCase();
            String rhs = name.toLowerCase();
            if (rhs.equals(lhs)){
                result = 0;
            } else if (rhs.endsWith(lhs)){
                if (lhs.length()==0) {
                    result = 1;
                } else if (lhs.indexOf('@')!=-1){
                    result = 3;
                } else if (lhs.startsWith(".")){
                    result = 1;
                } else {
                    int ind = rhs.lastIndexOf(lhs);
                    // The names differ and rhs ends with lhs, so rhs is longer and ind is at least
                    // 1. charAt(ind-1) therefore stays in range.
                    if (rhs.charAt(ind-1)=='@'){
                        result = 1;
                    } else {
                        result = 3;
                    }
                }
            } else if (lhs.endsWith(rhs)){
                if (rhs.length()==0) {
                    result = 2;
                } else if (rhs.indexOf('@')!=-1){
                    result = 3;
                } else if (rhs.startsWith(".")){
                    result = 2;
                } else {
                    // This mirrors the branch above with the roles swapped, and gives 2 when this
                    // name is the wider one.
                    int ind = lhs.lastIndexOf(rhs);
                    if (lhs.charAt(ind-1)=='@'){
                        result = 2;
                    } else {
                        result = 3;
                    }
                }
            } else {
                result = 3;
            }
        }
        return result;
    }

    /**
     * Return the subtree depth of this GeneralName.
     * @return the depth of the subtree(s)
     * @exception UnsupportedOperationException, if this is not
     * implemented for this name type.
     */
    public int subtreeDepth() throws UnsupportedOperationException {
        String s=name;
        int depth = 1;
        int ind = s.lastIndexOf('@');
        if(ind>=0){
            depth++;
            s = s.substring(ind+1);
        }
        ind = s.length()-1;
        while(true){
            ind = s.lastIndexOf('.',ind);
            if(ind<0){
                break;
            }
            ind--;
            depth++;
        }
        return depth;
    }

    /**
     * Returns a case sensitive string representation of this GeneralName.
     */
    public String toString(){
        return toString(false,false);
    }

    /**
     * Returns a String of this GeneralName.
     * @param can Should the name be converted to lower case?
     */
    public String toString(boolean can){
        return toString(can,false);
    }

    /**
     * Returns a String of this GeneralName.
     * @param can Should the name be converted to lower case?
     * @param withType Should name be prepended with the type?
     */
    public String toString(boolean can, boolean withType){
        String ret;
        if(can){
            ret = name.toLowerCase();
        } else {
            ret = name.toString();
        }
        if (withType){
            ret = "RFC822Name: " + ret;
        }
        return ret;
    }

    /**
     * Encode this String to the DER encoder.
     * @param enc The encoder to use to encode this object.
     * @exception ASN1Exception  Thrown if there is an error while
     *                           encoding the object.
     */
    public void encode(ASN1Encoder enc) throws ASN1Exception {
        enc.encodeIA5String(name);
    }

    /**
     * Initialize an RFC82Name from a DER decoder.
     * @param dec   The decoder to read this object in with.
     * @exception ASN1Exception Thrown if there is an error reading from the
     *                          decoder
     */
    public void decode(ASN1Decoder dec) throws ASN1Exception {
        name = dec.decodeIA5String();
        // Decoded names are checked with the same rules. Unlike the String constructor, an empty
        // decoded name throws here.
        parseName(name);
    }
}
