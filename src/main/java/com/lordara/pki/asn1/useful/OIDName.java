package com.lordara.pki.asn1.useful;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.OIDDictionary;

/**
 * X.509 registered ID name, encoded as an OBJECT IDENTIFIER.
 */




public class OIDName implements GeneralNameInterface {

    /**
     * Null after the no-argument constructor; getName, hashCode, equals and toString then throw.
     */
    ASN1OID oid;


    /**
     * Construct a new, empty OIDName.
     */

    public OIDName(){}

    OIDName(ASN1Decoder dec) throws ASN1Exception{
	decode(dec);
    }

    /**
     * Construct OIDName with type id.
     * @param o type id.
     */


    public OIDName(String o){
	oid = new ASN1OID(o);
    }
    /**
     * Construct OIDName with type id.
     * @param o type id.
     */


    public OIDName(ASN1OID o){
	oid = o;
    }

    /**
     * Return name type of this OIDName object.
     * @return always 8
     */

    public int getType(){
	return GeneralName.RID;
    }


    /**
     * Return type id (OID).
     * @return type id (OID).
     */


    public String getName(){
	return oid.get();
    }


    /**
     * Return type id (OID).
     * @return type id (OID).
     */


    public ASN1OID getOID(){
	return  oid;
    }

    /**
     * Return hash code..
     * @return hash code..
     *
     */

    public int hashCode(){
	return oid.get().hashCode();
    }

/**
 * Two OIDNames are equal iff two OIDs are matched.
 * @return true iff two OIDNames match.
 */

    public boolean equals(Object obj){
	if( this == obj)
	    return true;
	else if( obj instanceof OIDName)
	    return oid.equals(((OIDName) obj).oid );

	else if( obj instanceof ASN1OID){
	    return oid.equals((ASN1OID)obj);
	}
	else if( obj instanceof String){
	    // A dotted OID string is compared directly; any other string is looked up by attribute
	    // name first.
	    if( ASN1OID.isOID((String)obj) ){
		// Passes the raw String to the OID's equals, so the result depends on ASN1OID accepting
		// strings.
		return oid.equals(obj);
	    }
	    else{
		String n= OIDDictionary.getOIDbyName((String)obj);
		return n == null ? false : oid.equals(n);

	    }

	}
	else
	    return false;

    }


    /**
     * Returns constraints between two OIDName with same type.
     * Returns -1 if gni is null or of another type, 0 if two OIDNames are identical;
     * widening/narrowing is not supported for other OIDNames.
     * @param gni name to compare
     * @return the constraint code
     * @exception UnsupportedOperationException if the two OIDNames differ
     */


    public  int constrains(GeneralNameInterface gni) throws UnsupportedOperationException{

	int ret ;
	if( gni == null)
	    ret = -1;
	else if(gni.getType() != getType()){
	    ret = -1;
	}
	else if(equals((OIDName)gni))
	    ret = 0;
	else{
	    // Only identical OIDs have a defined relation; differing OIDNames throw instead of
	    // returning 3.
	    throw new UnsupportedOperationException
		("Narrowing, widening and matching are not supported for OIDName");
	}
	return ret;
    }

    /**
     * Not defined for OIDName.
     * @exception UnsupportedOperationException always
     */

    public  int subtreeDepth() throws UnsupportedOperationException{
	throw new UnsupportedOperationException
	    ("subtreeDepth() not defined for OIDName");

    }
    /**
     * Returns the String representation for this name. This will be used for debugging only.
     * @return the OID string
     */

    public String toString(){
	return toString(false,false);
    }

    /**
     * Returns the String representation for this name. This will be used for debugging only.
     * @param can if true returns the string in a canonical form.
     * @return the OID string
     */


    public  String toString(boolean can){
	return toString(can,false);
    }


    /**
     * Returns the String representation for this name. This will be used for debugging only.
     * @param can if true returns the string in a canonical form.
     * @param withType if true returns the string with its type.
     * @return the OID string, prefixed with "RID: " if withType is true
     */


    public  String toString(boolean can, boolean withType){

	String ret = oid.get();
	if(withType)
	    ret = "RID: " + ret;
	return ret;
    }





    /**
     * Encode OIDName.
     * @param enc ASN1 encoder
     * @exception ASN1Exception if parse error is occured during encoding
     */



    public void encode(ASN1Encoder enc)
	throws ASN1Exception {
	enc.encodeObjectIdentifier(oid);
    }

    /**
     * Decode OIDName.
     * @param dec ASN1 decoder.
     * @exception ASN1Exception if parse error is occured during decode.
     */

    public void decode(ASN1Decoder dec)
	throws ASN1Exception {
	oid = dec.decodeObjectIdentifier();
    }

}
