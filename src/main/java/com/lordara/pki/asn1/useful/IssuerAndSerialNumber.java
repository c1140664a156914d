package com.lordara.pki.asn1.useful;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Type;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.x509.X509CertImpl;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;

/**
 * Issuer And Serial Number.
 *
 * <p>
 * <pre>
 * IssuerAndSerialNumber ::= SEQUENCE
 *  {
 *    issuer Name,
 *    serialNumber CertificateSerialNumber
 *  }
 * </pre>
 */


public class IssuerAndSerialNumber implements ASN1Type{



    /**
     * Mutable, so reassigning it from outside leaves the cached hash stale; hashCode() is only
     * refreshed by set, decode and the constructor.
     */
    private Name name;
    private BigInteger certificateSerialNumber;
    /**
     * Cached so hashCode() need not re-encode; every mutator must call updateHashCode() after
     * changing name or serial.
     */
    private int hash;


    /**
     * Constructs an empty instance with an empty name and serial number 0.
     */


    public IssuerAndSerialNumber(){
	// Both fields are non-null from the start, so updateHashCode() can encode without a null
	// check.
	name = new Name();
	certificateSerialNumber =  new BigInteger("0");
	updateHashCode();
    }

    /**
     * Update hashcode from the first four bytes of the SHA1 digest of the DER encoding.
     *
     */

    private void updateHashCode(){
	// On any failure (encoding error, missing digest algorithm) the previous hash is kept and no
	// exception reaches the caller.
	try{

	    DEREncoder enc = new DEREncoder();
	    encode(enc);
	    MessageDigest md = MessageDigest.getInstance("SHA1");
	    byte[] digest = md.digest(enc.toByteArray());
	    // Big-endian pack of the first four digest bytes; masking undoes sign extension, e.g.
	    // digest[1] = (byte)0x80 would otherwise spread ones into the top byte.
	    hash = ((digest[0] << 24) & 0xFF000000)| ((digest[1] << 16) & 0x00FF0000) |
		((digest[2] << 8) & 0x0000FF00) | ((digest[3] << 0) & 0x000000FF);

	}catch(Exception e){
	    e.printStackTrace();
	}
    }




    /**
     * Sets IssuerAndSerialNumber. from distinguished name and serial number of certificate.
     *
     * @param name distinguished name of certificate
     * @param serialNumber serial number of certificate
     */


    public void set( String name, BigInteger  serialNumber){
	// Parses into the existing Name, so a Name previously obtained from getName() or passed to
	// set(Name, ...) changes as well.
	this.name.set(name);
	certificateSerialNumber = serialNumber;
	updateHashCode();
    }

    /**
     * Sets IssuerAndSerialNumber. from distinguished name and serial number of certificate.
     *
     * @param name distinguished name of certificate
     * @param serialNumber serial number of certificate
     */

    public void set( Name name, BigInteger  serialNumber){
	// Keeps the caller's instance; later changes to it alter equals() but not the cached hash.
	this.name = name;
	certificateSerialNumber = serialNumber;
	updateHashCode();
    }

    /**
     * Sets IssuerAndSerialNumber. from distinguished name and X509 certificate instance.
     *
     * @param name distinguished name of certificate
     * @param cert serial number of certificate as X509 certificate instance of Java.
     */

    public void set( String name, X509Certificate cert){
	this.name.set(name);
	this.certificateSerialNumber = cert.getSerialNumber();
	updateHashCode();
    }

    /**
     * Sets IssuerAndSerialNumber. from distinguished name and X509 certificate instance.
     *
     * @param name distinguished name of certificate
     * @param cert serial number of certificate as X509 certificate instance of Java.
     */

    public void set( Name name, X509Certificate cert){
	this.name = name;
	this.certificateSerialNumber = cert.getSerialNumber();
	updateHashCode();
    }


    /**
     * Sets IssuerAndSerialNumber. from X509 certificate instance.
     *
     * @param cert serial number of certificate as X509 certificate instance of Java.
     */


    public void set(X509Certificate cert){

	// Only the X509CertImpl branch casts the issuer principal to Name; any other certificate's
	// issuer is re-parsed from its string form.
	if( cert instanceof X509CertImpl){
	    set((Name) cert.getIssuerDN() , cert);
	}
	else
	    set(cert.getIssuerDN().toString(),cert);
    }


    /**
     * Gets serial number of certificate.
     *
     * @return serial number of certificate.
     */



    public BigInteger getSerialNumber(){
	return certificateSerialNumber;
    }


    /**
     * Gets distinguished name of certificate.
     *
     * @return distinguished name of certificate.
     */


    public Name getName(){
	return name;
    }

    /**
     * Compare two instance. Compares the names, and serial numbers in two instance
     *
     * @param o instance of IssuerAndSerialNumber
     * @return whether two instance are equal
     */


    public boolean equals(Object o){
	if( !(o instanceof IssuerAndSerialNumber))
	    return false;
	else{

	    IssuerAndSerialNumber iasn = (IssuerAndSerialNumber) o;
	    // Names are compared structurally while the hash comes from the DER bytes, so equal
	    // objects hash alike only if equal Names encode identically.
	    return   iasn.name.equals( name) && certificateSerialNumber.equals(iasn.certificateSerialNumber);
	}

    }

    /**
     * Return hashCode.
     * @return hashcode.
     */


    public int hashCode(){
	return hash;

    }


    /**
     *
     * Encode IssuerAndSerialNumber.
     *
     * @param enc encoder which will be used to encode IssuerAndSerialNumberObject.
     * @exception ASN1Exception thrown when encoding is failed.
     */



    public void encode(ASN1Encoder enc) throws ASN1Exception {

	// Field order, issuer then serial, must match decode().
	int id = enc.encodeSequence();

	name.encode(enc);
	enc.encodeInteger(certificateSerialNumber);



	enc.endOf(id);


    }



    /**
     *
     * Decode ASN1 binary data into IssuerAndSerialNumber.
     *
     * @param dec decoder which will be used to decode IssuerAndSerialNumber.
     * @exception ASN1Exception thrown when decoding is failed.
     */


    public void decode(ASN1Decoder dec) throws ASN1Exception {

	int id = dec.decodeSequence();
	name.decode(dec);
	certificateSerialNumber = dec.decodeInteger();
	dec.endOf(id);
	// The hash is recomputed after decoding so it reflects the decoded values.
	updateHashCode();
    }














}
