package com.lordara.pki.asn1.useful;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.ASN1Type;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.OIDDictionary;

import java.io.IOException;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Distinguished Name defined in X.501.
 * The encoding of distinguished name shall be an ordered sequence of RDN (Relative Distinguished Name)
 * which is a collection of AVA (AttributeValue Assertions).
 *
 * <pre>
 * Name ::= SEQUENCE OF RelativeDistinguishedName
 *
 * RelativeDistinguishedName ::=  SET SIZE (1 .. MAX) OF AVA
 *
 * AVA ::= SEQUENCE {
 *	type AttributeType,
 *	value AttributeValue
 * }
 *
 * AttributeType ::= OBJECT IDENTIFIER
 * AttributeValue ::= ANY DEFINED BY AttributeType
 *
 * </pre>
 */


public class Name implements ASN1Type, Principal, java.lang.Cloneable, GeneralNameInterface{

    /**
     * For OBJECT IDENTIFIER for common name
     */

    public static final ASN1OID CN = new ASN1OID("2.5.4.3");

    /**
     * For OBJECT IDENTIFIER for surname
     */

    public static final ASN1OID SURNAME = new ASN1OID("2.5.4.4");

    /**
     * For OBJECT IDENTIFIER for serial number
     */

    public static final ASN1OID SERIAL = new ASN1OID("2.5.4.5");

    /**
     * For OBJECT IDENTIFIER for country name
     */

    public static final ASN1OID C = new ASN1OID("2.5.4.6");

    /**
     * For OBJECT IDENTIFIER for locality name
     */

    public static final ASN1OID L = new ASN1OID("2.5.4.7");

    /**
     * For OBJECT IDENTIFIER for state
     */

    public static final ASN1OID ST = new ASN1OID("2.5.4.8");


    /**
     * For OBJECT IDENTIFIER for street
     */

    public static final ASN1OID STREET = new ASN1OID("2.5.4.9");

    /**
     * For OBJECT IDENTIFIER for organization name
     */

    public static final ASN1OID O = new ASN1OID("2.5.4.10");

    /**
     * For OBJECT IDENTIFIER for organization unit
     */

    public static final ASN1OID OU = new ASN1OID("2.5.4.11");


    /**
     * For OBJECT IDENTIFIER for title
     */


    public static final ASN1OID T = new ASN1OID("2.5.4.12");

    /**
     * For OBJECT IDENTIFIER for given name
     */

    public static final ASN1OID GIVENNAME = new ASN1OID("2.5.4.42");

    /**
     * For OBJECT IDENTIFIER for initials
     */


    public static final ASN1OID INITIALS = new ASN1OID("2.5.4.43");

    /**
     * For OBJECT IDENTIFIER for generation
     */

    public static final ASN1OID GENERATION = new ASN1OID("2.5.4.44");

    /**
     * For OBJECT IDENTIFIER for DN qualifier
     */

    public static final ASN1OID DNQ = new ASN1OID("2.5.4.46");

    /**
     * For OBJECT IDENTIFIER for EMAIL
     */

    public static final ASN1OID EMAIL = new ASN1OID("1.2.840.113549.1.9.1");


    /**
     * For OBJECT IDENTIFIER for user id
     */

    public static final ASN1OID UID = new ASN1OID("0.9.2342.19200300.100.1.1");

    /**
     * For OBJECT IDENTIFIER for mail
     */

    public static final ASN1OID MAIL = new ASN1OID("0.9.2342.19200300.100.1.3");

    /**
     * For OBJECT IDENTIFIER for domain component
     */

    public static final ASN1OID DC = new ASN1OID("0.9.2342.19200300.100.1.25");


    /**
     * RDNs are stored in encoding order, the reverse of the string form: index 0 is the top of the
     * tree, the last element is the leaf.
     */
    Vector rdns = new Vector(8);

    String dn;
    String rfc2253dn;
    String rfc1779dn;
    String cannon;

    /**
     * Each flag marks its cached string as stale; invalidate() sets all four, and each getter
     * clears only its own.
     */
    boolean dnMod ;
    boolean rfc2253Mod;
    boolean rfc1779Mod;
    boolean cannMod;
    /**
     * For representing DNString into canonical string DN
     */

    public static final String CANONICAL ="CANONICAL";

    /**
     * For representing DNString into RFC1779 string DN
     */

    public static final String RFC1779 ="RFC1779";

    /**
     * For representing DNString into RFC2253 string DN
     */

    public static final String RFC2253 ="RFC2253";

    /**
     * For representing DirectoryString OCTET STRING to UTF8String
     */

    public static final String DIRECTORY_STRING_TO_UTF8 ="DIRECTORY_STRING_TO_UTF8";

    /**
     * For representing WHOLE OCTET STRING to UTF8String
     */

    public static final String WHOLE_TO_UTF8 ="WHOLE_TO_UTF8";

    /**
     * Construct a new, empty, Distinguished name.
     */

    public Name(){
    }



    /**
     * Package-private so the package can decode straight from a stream.
     */
    Name(ASN1Decoder dec) throws ASN1Exception{
	decode(dec);
    }

    /**
     * Parse Distinguished Name for given String.
     *
     * Distinguished Name has the following format defined in RFC1779 or RFC2253.
     */

    public Name(String dn) throws IllegalArgumentException{
	set(dn);
    }


    /**
     * Construct Name Object from ASN1 binary data.
     * @param data ANSN1 binary data of the distinguished name.
     * @exception ASN1Exception thrown when decoding error is occured.
     */



    public Name(byte[] data) throws ASN1Exception{
	DERDecoder dec = new DERDecoder(data);
	decode(dec);

    }




    /**
     * Clone Distinguished Name.
     * @return clone of Name object.
     */



    public Object clone(){
	// Deep copy: each RDN is cloned, so changes to the clone do not reach this Name.
	Name ret = new Name();
	for(int i =0; i < rdns.size(); i++){
	    RDN r = (RDN)rdns.elementAt(i);
	    ret.add((RDN) r.clone());
	}
	return ret;
    }



    /**
     * Every mutator must call this, or the toString, RFC1779 and RFC2253 caches return the old
     * value.
     */
    private void invalidate(){

	dnMod = true;
	rfc1779Mod = true;
	rfc2253Mod = true;
	cannMod  = true;
    }

    /**
     * Set the string representation rule for DirectoryString. If name is instance of
     * Name class, DERString encoding scheme of DirectoryString can be assigned by this method.
     *
     * @param rule One of DIRECTORY_STRING_TO_UTF8 and  WHOLE_TO_UTF8 for representing rule of
     * DERString.
     */


    public void setEncodingRule(String rule){

	for(int i =0; i < rdns.size(); i++){
	    RDN r = (RDN)rdns.elementAt(i);
	    r.setEncodingRule(rule);

	}
	// Called because the encoding rule can change the string forms.
	invalidate();
    }





    /**
     * Return the parent DN of this distinguished name or null if this distinguished name is
     * a top in DIT.
     *
     * @return the parent DN of this distinguished name or null if this distinguished name is
     * a top in DIT
     */


    public Name getParent( ) {
	Name ret = new Name();
	// A one-RDN name has no parent; an empty name falls through and returns an empty Name, not
	// null.
	if (rdns.size() == 1){
	    return null;
	}
	else{
	    for(int i =0; i < rdns.size() - 1; i++){
		RDN r = (RDN)rdns.elementAt(i);
		ret.add((RDN) r.clone());
	    }
	}
	return ret;
    }

    /**
     * Return prefix of this DN from 0 to position
     * @param pos end position
     * @return The prefix of this distinguished name
     * @exception ArrayIndexOutOfBoundsException
     */


    public Name getPrefix( int pos)
	throws ArrayIndexOutOfBoundsException {

	// pos == size() is allowed and returns a full copy; pos 0 returns an empty Name.
	if( pos < 0 || pos > rdns.size())
	    throw new ArrayIndexOutOfBoundsException();
	Name ret = new Name();

	for(int i = 0; i < pos ; i++){
	    RDN r = (RDN)rdns.elementAt(i);
	    ret.add((RDN) r.clone());
	}
	return ret;
    }


    /**
     * Return a DN that is that is a suffix of this distinguished name starting
     * from pos to end of RDN.
     *
     * @param pos the starting position of the DN always zero (0) from the top-level DN.
     * @return A DN that is that is a suffix of this distinguished name starting
     * from pos to end of RDN.
     * @exception ArrayIndexOutOfBoundsException
     */


    public Name getSuffix( int pos)
	throws ArrayIndexOutOfBoundsException {

	// pos == size() returns an empty Name.
	if( pos < 0 || pos > rdns.size())
	    throw new ArrayIndexOutOfBoundsException();
	Name ret = new Name();

	for(int i = pos; i < rdns.size() ; i++){
	    RDN r = (RDN)rdns.elementAt(i);
	    ret.add((RDN) r.clone());
	}
	return ret;

    }



    /**
     * Return true iff this DN is a null DN (only root)
     *
     * @return true iff this DN is a null DN (only root)
     */


    public boolean isNullDN() {
	return rdns.size() <= 0;
    }

    /**
     * Clear the DN. This will make the DN a null DN.
     */

    public void clear(){
	rdns.removeAllElements();
	invalidate();
    }



    /**
     * Return Enumeration of RDNs consisted in this DN.
     * @return Enumeration of RDNs consisted in this DN.
     */

    public Enumeration elements(){
	// Live view of the internal Vector; changes made through it skip invalidate().
	return rdns.elements();
    }

    /**
     * Return the number of RDNs consisted in this DN.
     * @return number of RDNs that consists the Name.
     */


    public int size(){

	return  rdns.size() ;
    }

    /**
     * Append a new RDN to this DN.
     * @param r RDN which is appended to this DN.
     */

    public void add(RDN r){
	// The RDN is kept, not copied, so later changes to it are not reflected in the caches.
	rdns.addElement(r);
	invalidate();

    }



    /**
     * Get the ASN1 binary coded data of the DN.
     * @return the ASN1 binary coded data of the DN.
     */


    public byte[] getEncoded(){
	byte[] ret;
	try{
	    DEREncoder enc = new DEREncoder();
	    encode(enc);
	    ret =  enc.toByteArray();
	}catch(ASN1Exception e){
	    // An encoding failure yields null rather than an exception.
	    ret = null;
	}
	return ret;
    }




    /**
     * Decode Distinguished Name in ASN a1 binary Data.
     * @param dec ASN1 decoder
     *
     * @exception ASN1Exception thrown when decoding is failed.
     *
     */



    public void decode(ASN1Decoder dec)
	throws ASN1Exception {
	// Existing RDNs are dropped first, so decode replaces the content rather than appending.
	rdns.removeAllElements();
	int id = dec.decodeSequenceOf();
	while(!dec.endOf(id)){
	    RDN rdn = new RDN();
	    rdn.decode( dec);
	    rdns. addElement(rdn);
	}
	invalidate();
    }



    /**
     * Encode Distinguished Name in ASN a1 binary Data.
     * @param enc ASN1 encoder
     * @exception ASN1Exception thrown when encoding is failed.
     *
     */


    public void encode(ASN1Encoder enc)
	throws ASN1Exception {

	int id = enc.encodeSequenceOf();

	Enumeration e = rdns.elements();
	while(e.hasMoreElements()){
	    RDN rdn = (RDN)e.nextElement();
	    rdn.encode( enc);
	}

	enc.endOf(id);
    }






    /**
     * Returns the string representation of this name, same as toString().
     * @return the string representation of this name.
     */


    public String getName(){
	return toString();
    }


    /**
     * return representation of Principal in conformity with RFC2253.
     * @return representation of Principal in conformity with RFC2253.
     */

    public String getRFC2253Name(){
	if (rfc2253Mod  || rfc2253dn == null)
	{
	    if(rdns.size() == 0)
	    {
		rfc2253dn = "";
		return rfc2253dn;
	    }
	    StringBuffer buf = new StringBuffer(80);
	    // The last stored RDN is written first, giving the leaf-first string order; e.g. stored
	    // [C=KR, O=X] gives "O=X,C=KR".
	    for(int i = rdns.size() - 1; i >= 0 ; i--){
		RDN rdn = (RDN) rdns.elementAt(i);
		buf.append(rdn.toRFC2253String());
		if( i > 0)
		    buf.append(',');


	    }
	    rfc2253dn = new String(buf);
	    rfc2253Mod = false;
	}
	return rfc2253dn;
    }
    /**
     * return open canonicalized representation of Principal in conformity with RFC2253.
     * @return open canonicalized of Principal in conformity with RFC2253.
     */

    public String getRFC2253CanonicalName(){
	// Built by the same steps as getRFC2253Name() but cached separately; hashCode() depends on it.
	if (cannMod  || cannon == null)
	{
	    if(rdns.size() == 0)
	    {
		cannon = "";
		return cannon;
	    }
	    StringBuffer buf = new StringBuffer(80);
	    for(int i = rdns.size() - 1; i >= 0 ; i--){
		RDN rdn = (RDN) rdns.elementAt(i);
		buf.append(rdn.toRFC2253String());
		if( i > 0)
		    buf.append(',');


	    }
	    cannon = new String(buf);
	    cannMod = false;
	}
	return cannon;
    }


    /**
     * Returns RFC1779 notation string  for DN this name.
     * @return RFC1779 notation string of this name.
     */

    public String getRFC1779Name(){
	if (rfc1779Mod  || rfc1779dn == null)
	{
	    if(rdns.size() == 0)
	    {
		rfc1779dn = "";
		return rfc1779dn;
	    }
	    StringBuffer buf = new StringBuffer(80);
	    for(int i = rdns.size() - 1; i >= 0 ; i--){
		RDN rdn = (RDN) rdns.elementAt(i);
		buf.append(rdn.toRFC1779String());
		if( i > 0)
		    buf.append(',');

	    }
	    rfc1779dn = new String(buf);
	    rfc1779Mod = false;
	}
	return rfc1779dn;
    }

    /**
     * Returns the String representation for this name. String value  is the RDNs of this Name
     * separated by `,'.
     */


    public String toString(){
	if (dnMod  || dn == null)
	{
	    if(rdns.size() == 0)
	    {
		dn = "";
		return dn;
	    }
	    StringBuffer buf = new StringBuffer(80);
	    for(int i = rdns.size() - 1; i >= 0 ; i--){
		RDN rdn = (RDN) rdns.elementAt(i);
		buf.append(rdn.toString());
		if( i > 0)
		    buf.append(',');

	    }
	    dn = new String(buf);
	    dnMod = false;
	}
	return dn;
    }


    /**
     * Compare this Distinguished Name with other object. The two names is equal if and only
     * if two Names are equal in the object identifiers of every attributes, and the sets of value
     * of the respective attributes.
     *
     * @return whethe two names are represent on same directory entry.
     */


    public boolean equals(Object another){

	if( another instanceof Name)
	    return equals((Name) another);
	else if( another instanceof String){
	    boolean ret = false;
	    try{
		// A string that fails to parse compares unequal rather than throwing.
		Name n = new Name((String) another);
		ret = equals(n);
	    }catch(Exception e){

	    }
	    return ret;
	}
	else if( another instanceof Principal){
	    boolean ret = false;
	    try{
		Name n = new Name(((Principal) another).toString());
		ret = equals(n);
	    }catch(Exception e){

	    }
	    return ret;

	}
	else if( another instanceof GeneralName){
	    GeneralName gn = (GeneralName) another;
	    // Only directory-name GeneralNames (type 4, matching getType()) can equal a Name.
	    if( gn.getType() != GeneralName.directoryName)
		return false;
	    return equals((Name) gn.getGeneralNameInterface());

	}
	return false;
    }


    /**
     *
     * Compare this Distinguished Name with other Name. The two names is equal if and only
     * if two Names are equal in the object identifiers of every attributes, and the sets of value
     * of the respective attributes.
     *
     * @return whethe two names are represent on same directory entry.
     */

    public synchronized boolean equals(Name name) {
	/* returns on all failure cases*/
	if( this == name) /* The same instance */
	    return true;
	if( name == null)
	    return false;

	// Empty names are equal only to empty names; the size check below would also cover this.
	if(rdns.size() == 0){
	    /* null DN */
	    return name.isNullDN();
	}

	if(rdns.size() != name.size())
	    return false;	/* not same. */
	for(int i =0; i < rdns.size(); i++){	/* size() is the same */
	    RDN rdn = (RDN)rdns.elementAt(i);
	    if(! rdn.equals(name.get(i)))
		return false;
	}
	return true;
    }

    /**
     * Sets the Distinguished Name value by parsing String DN. returns IllegalArugmentException
     * when parse error occurs.
     * @param name distinguished name in RFC2253 representation conformity to RFC2253.
     * @exception IllegalArgumentException
     */



    public void set( String name)
	throws IllegalArgumentException{

	boolean inQuote = false;
	Vector vec = new Vector(8);
	try{
	    int start = 0;
	    // A backslash skips the next character, so an escaped comma or quote does not split an
	    // RDN.
	    for(int i = 0; i < name.length(); i++){

		if(name.charAt(i) == '\\')
		    i++;
		else if(name.charAt(i) == '\"'){
		    if(inQuote)
			inQuote = false;
		    else
			inQuote= true;

		}
		else if((name.charAt(i) == ',' || name.charAt(i) == ';' )&&!inQuote){
		    String s = name.substring(start,i).trim();
		    if (s.length() == 0)
		    {
			// Empty RDNs such as "CN=a,,O=b" are rejected; every failure is rethrown below as
			// IllegalArgumentException.
			throw new IOException("There's empty RDN in \"" + name + "\"");
		    }
		    RDN rdn = new RDN(s);
		    vec.addElement(rdn);
		    start = i + 1;
		}
	    }

	    // A trailing separator leaves start == length, so nothing extra is added for "CN=a,".
	    if(start < name.length()){
		String s = name.substring(start).trim();
		if (s.length() == 0)
		{
		    throw new IOException("There's empty RDN in \"" + name + "\"");
		}
		RDN rdn = new RDN(s);
		vec.addElement(rdn);

	    }


	    // rdns is replaced only after the whole string has parsed, so a parse failure leaves the
	    // old value unchanged.
	    rdns = new Vector(vec.size() + 2);
	    for(int i = vec.size() - 1; i >= 0; i--){ // stored in reverse of the string order
		RDN rdn = (RDN) vec.elementAt(i);
		rdns.addElement(rdn);
	    }
	    invalidate();

	}catch(Exception  ex){
	    throw new IllegalArgumentException(ex.toString());
	}
    }
    /**
     * Returns the last element in the RDN.
     *
     * @return the last element in the RDN.
     */


    public RDN getLastRDN(){
	// Returns the leaf RDN; throws on an empty name.
	return (RDN)rdns.lastElement();
    }



    /**
     * Return rdn at pos.
     * @param pos
     * @return rdn at pos.
     */

    public RDN get(int pos){
	return (RDN) rdns.elementAt(pos);
    }


    /**
     * Return values associated to the type in the DN.
     * The associated values is DirectoryString
     * @param type type of AVA.
     * @return array of values associated to the type in the DN. If no attribute asociated to type, an empty array will be returned.
     */


    public String[] get( String type ){
	String id =type;
	Vector vec = new Vector(2);
	// Attribute names are mapped to OIDs; an unknown name returns null, not an empty array.
	if(!ASN1OID.isOID(id)){
	    id = OIDDictionary.getOIDbyName(id);
	}
	if(id != null){
	    Enumeration e = rdns. elements();
	    while(e.hasMoreElements()){
		RDN rdn = (RDN) e.nextElement();
		Enumeration e2 = rdn.elements();
		while(e2.hasMoreElements()){
		    AVA av = (AVA) e2.nextElement();
		    // Matches compare the OID string, and values are cast to String when the array is
		    // built.
		    if(id.equals(av.getType()))
			vec.addElement(av.getValue());
		}

	    }
	}
	else
	    return null;

	/* from vec to String array*/
	if(vec.size() == 0){
	    String[] s = new String[0];
	    return s;
	}
	String[] ret1 = new String[vec.size()];
	for(int i = vec.size() - 1; i >= 0; i--){
	    ret1[i] = (String) vec.elementAt(i);
	}

	return ret1;

    }
    /**
     * Returns Java hashCode.
     * @return Java hashCode.
     */



    public int hashCode(){
	// Consistent with equals(Name) only as far as equal RDNs render the same RFC2253 string.
	String c = getRFC2253CanonicalName();
	return c.hashCode();
    }

    /**
     * Returns the type of name.
     * @return 4 (directory name).
     */


    public int getType(){
	return GeneralName.directoryName;
    }

    /**
     * Returns constraints between gni and <code>this</code> name. Returns -1
     * if two names has no relevance. Otherwise:
     * <ol>
     * <li> if gni is in the narrower subtree of <code>this</code> then constrains() == 2
     * <li> if gni is in the wider subtree of <code>this</code> then constrains() == 1
     * <li> if gni is the same Name as <code>this</code> then constrains() == 0
     * <li> otherwise constrains() == 3
     * </ol>
     * For an RFC822 name, the first e-mail attribute of this name is compared with it.
     * @param gni name to compare
     * @return the constraint code
     */



    public int constrains(GeneralNameInterface gni) throws UnsupportedOperationException{
	int ret = -1;
	if( gni == null)
	    ret = -1;
	else if(gni.getType() != getType()){
	    // Type 1 is an RFC822 name: only the first email attribute of this DN is compared, and -1
	    // is returned if there is none or it does not parse.
	    if(gni.getType() == GeneralName.rfc822Name){
		String[] mails = get("1.2.840.113549.1.9.1");
		if(0 < mails.length){
		    RFC822Name rfc822name;
		    try{
			rfc822name = new RFC822Name(mails[0]);
		    }catch(IllegalArgumentException e){
			return ret;
		    }
		    ret =rfc822name.constrains((RFC822Name) gni);
		}

	    }

	}
	else if(((Name)gni).equals(this))
	    ret = 0;
	else if(( (Name)gni).isWithinSubtree(this) ){
	    ret = 2;
	}
	else if( isWithinSubtree((Name)gni))
	    ret = 1;
	else
	    ret = 3;


	return ret;
    }


    /**
     * Return true if this Name is on the subtree of the name that is compared.
     * This will be assumed two names has same name type.
     *
     * @param other The name to be compared.
     */


    private synchronized boolean isWithinSubtree( Name other) {
	/* returns on all trivial cases*/
	if( this == other) /* The same instance */
	    return true;
	if( other == null)
	    return false;
	// The null DN is the root, so every name lies within it.
	if( other.isNullDN())
	    return true;
	if(this.isNullDN())
	    return false;

	if(this.size() < other.size())
	    return false;	/* not within another DN. */

	// Compares from index 0, the top, so `other` must be a prefix of this name.
	for(int i =0; i < other.size(); i++){   /* size() of this is equal to or longer than other */

	    RDN or = other.get(i);
	    RDN mr = get(i);	/* corresponding RDN*/
	    if( !mr.equals(or))	/* not same. */
		return false;

	}
	return true;

    }


    /**
     * Returns depth of subtree rooted by this name, defined as the number of RDNs of this name.
     * @return the number of RDNs, 0 for a null DN.
     */

    public int subtreeDepth() throws UnsupportedOperationException{
	return (isNullDN() ? 0 : size());
    }

    /**
     * Returns the String representation for this name. This will be used for debugging only.
     * @param can if false causes the normal toString() to be called,
     * 		else the String representaion to canonical form
     */

    public String toString(boolean can){
	return toString(can,false);
    }
    /**
     * Return the String representation for this name with name type. This will be used for debugging only.
     * @param can if false causes the normal toString() to be called,
     * 		else the String representaion to canonical form
     * @param withType if true specifies string shall be qualified with its type.
     */


    public String toString(boolean can, boolean withType){
	String ret;
	if(can)
	    ret = getRFC2253CanonicalName();
	else
	    ret = toString();

	if(withType)
	    ret = "DirectoryName: " + ret;
	return ret;



    }

    /**
     * Returns find closest common ancestor.
     * @param n subtree
     * @return closest common ancestor
     */


    public Name commonAncestor(Name n){
	int i,j,k;
	Name ret = null;
	if( n == null || n.isNullDN()|| this.isNullDN() )
	    return ret;
	i = n.size(); j =  this.size();
	if( i == 0 || j == 0 )
	    return ret;
	// k is the smaller size, so get(i) stays in range for both names.
	k = j >= i ? i : j;
	for( i =0 ; i < k ; i++){
	    RDN mr = this.get(i);
	    RDN or = n.get(i);
	    if( ! mr.equals(or))
		break;
	}
	// Names that share no top RDN have no common ancestor, so null is returned.
	if( i == 0)
	    return ret;

	else{
	    try{
		ret = getPrefix(i);
	    }catch (Exception e){
		ret = null;
	    }

	}
	return ret;
    }




}
