package com.lordara.pkcs.pkcs7;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.ASN1Type;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.pki.asn1.useful.Attribute;
import com.lordara.pki.asn1.useful.Attributes;
import com.lordara.pki.asn1.useful.IssuerAndSerialNumber;
import com.lordara.pki.asn1.useful.Time;

import java.util.Date;

/**
 * <code>SignerInfo</code> class supports digital signature operations.
 */
public class SignerInfo implements ASN1Type {
	private int version = 1;
	/**
	 * Identifies the signer's certificate by issuer and serial number.
	 */
	private IssuerAndSerialNumber issuerAndSerialNumber = new IssuerAndSerialNumber();
	/**
	 * The default digest is SHA1 and the default signature algorithm is RSA, with null parameters.
	 */
	private AlgorithmID digestAlgorithm = new AlgorithmID("SHA1");
	/**
	 * Null means the [0] field is absent. An empty Attributes object, which
	 * setEmptyAuthenticatedAttributes can set, is still encoded.
	 */
	private Attributes authenticatedAttributes = null;
	private AlgorithmID digestEncryptionAlgorithm = new AlgorithmID("RSA", null);
	private byte[] encryptedDigest;
	private Attributes unauthenticatedAttributes = null;

	/**
	 * set an <i>issuer</i> and <i>serialNumber</i>  which identifies the certificate
	 * of the signer
	 * @param issuerAndSerial
	 *             an <i>issuer</i> and <i>serialNumber</i> pair
	 */
	public void setIssuerAndSerialNumber(IssuerAndSerialNumber issuerAndSerial) {
		issuerAndSerialNumber = issuerAndSerial;
	}

	/**
	 * return the IssuerAndSerialNumber
	 */
	public IssuerAndSerialNumber getIssuerAndSerialNumber() {
		return issuerAndSerialNumber;
	}

	/**
	 * set the digest type
	 */
	public void setDigestAlgorithm(AlgorithmID id) {
		this.digestAlgorithm = id;
	}

	/**
	 * return the digest type
	 */
	public AlgorithmID getDigestAlgorithm() {
		return digestAlgorithm;
	}

	/**
	 * set the digest encryption type
	 */
	public void setDigestEncryptionAlgorithm(AlgorithmID id) {
		digestEncryptionAlgorithm = id;
	}

	/**
	 * return the digest encryption type
	 */
	public AlgorithmID getDigestEncryptionAlgorithm() {
		return digestEncryptionAlgorithm;
	}

	/**
	 * add atrribute to the list of authenticatedAttributes
	 */
	public void addAuthenticatedAttribute(Attribute attr) {
		if (authenticatedAttributes == null) {
			authenticatedAttributes = new Attributes();
		}
		authenticatedAttributes.add(attr);
	}

	/**
	 * get a authenticated attribute
	 */
	public Attribute getAuthenticatedAttribute(String id) {
		// This throws NullPointerException when no authenticated attributes were ever added.
		return authenticatedAttributes.get(id);
	}

	/**
	 * return authenticatedAttributes found or not
	 * @return true if found
	 */
	public boolean hasAuthenticatedAttributes() {
		return authenticatedAttributes != null;
	}

	/**
	 * return the DER Encoding of authenticated Attributes
	 */
	protected byte[] getDERAuthAttrs() throws ASN1Exception {
		
		byte[] ret=null;
		
		DEREncoder enc=new DEREncoder();
		// This throws when authenticatedAttributes is null; check hasAuthenticatedAttributes
		// first.
		authenticatedAttributes.encode(enc);
		ret=enc.toByteArray();

		return ret;
	}

	/**
	 * add unauthenticated attribute
	 */
	public void addUnauthenticatedAttribute(Attribute attr) {
		if (unauthenticatedAttributes == null) {
			unauthenticatedAttributes = new Attributes();
		}
		unauthenticatedAttributes.add(attr);
	}

	/**
	 * get unauthenticated attribute
	 */
	public Attribute getUnauthenticatedAttribute(String id) {
		return unauthenticatedAttributes.get(id);
	}
	/**
	 * set empty authenticated Attribute
	 */
	public void setEmptyAuthenticatedAttributes(){
		if(authenticatedAttributes==null)
			authenticatedAttributes = new Attributes();
	}

	/**
	 * add <i>signingTime</i> to the list of authenticated attributes
	 */
	public void setSigningTime(Date date) throws PKCS7Exception {
		try{
			DEREncoder enc = new DEREncoder();
			Time time = new Time(date);
			time.encode(enc);
			Attribute attr = new Attribute();
			attr.setAttrName("signingTime");
			// The attribute value is the DER encoding of a Time, stored as raw bytes.
			attr.add(enc.toByteArray());
			addAuthenticatedAttribute(attr);
		}catch (Exception ex) {
			throw new PKCS7Exception(ex.toString());
		}
	}

	/**
	 * add <i>signingTime</i> to the list of authenticated attributes
	 */
	public void setSigningTime() throws PKCS7Exception {
		setSigningTime(new Date());
	}

	/**
	 * set messageDigest to the list of authenticated attributes
	 */
	protected void setAttrMessageDigest(byte[] digestedContent)
        throws PKCS7Exception {
		try{
			DEREncoder enc = new DEREncoder();
			// A null digest is stored as an empty OCTET STRING, not as an absent value.
			enc.encodeOctetString((digestedContent==null?new byte[0]:digestedContent));
			Attribute attr = new Attribute();
			attr.setAttrName("messageDigest");
			attr.add(enc.toByteArray());
			// Every call appends another attribute, so calling this twice gives two messageDigest
			// attributes.
			addAuthenticatedAttribute(attr);
		}catch (Exception ex) {
			throw new PKCS7Exception(ex.toString());
		}
	}

	/**
	 * get message digest from the list of authenticated attributes
	 */
	protected byte[] getAttrMessageDigest()
        throws PKCS7Exception {
		try{
			Attribute attr = getAuthenticatedAttribute("messageDigest");
			// Only the first value is read. A missing attribute or a missing value becomes a
			// PKCS7Exception.
			DERDecoder dec = new DERDecoder(attr.attributeAt(0));
			return dec.decodeOctetString();
		}catch(Exception ex){
			throw new PKCS7Exception(ex.toString());
		}
	}

	/**
	 * set <i>contentType</i> to the list of authenticated attributes
	 */
	protected void setAttrContentType(ASN1OID oid)
        throws PKCS7Exception {
		try{
			DEREncoder enc = new DEREncoder();
			enc.encodeObjectIdentifier(oid);
			Attribute attr = new Attribute();
			attr.setAttrName("contentType");
			attr.add(enc.toByteArray());
			addAuthenticatedAttribute(attr);
		}catch (Exception ex) {
			throw new PKCS7Exception(ex.toString());
		}
	}

	/**
	 * get <i>contentType</i> from the list of authenticated attributes
	 */
	protected ASN1OID getAttrContentType()
        throws PKCS7Exception {
		try{
			Attribute attr = getAuthenticatedAttribute("contentType");
			
			// Unlike getAttrMessageDigest, an absent attribute returns null instead of throwing.
			if(attr == null)
				return null;
			
			DERDecoder dec = new DERDecoder(attr.attributeAt(0));
			return dec.decodeObjectIdentifier();
		}catch(Exception ex){
			throw new PKCS7Exception(ex.toString());
		}
	}

	protected Date getSigningTime()
			throws PKCS7Exception{
		try{
			Attribute attr = getAuthenticatedAttribute("signingTime");
			
			if(attr == null)
				return null;
			
			DERDecoder dec = new DERDecoder(attr.attributeAt(0));
			Time time = new Time(); time.decode(dec);
			return time.getTime();
		}catch(Exception ex){
			// The cause is dropped; every failure is reported with the same message.
			throw new PKCS7Exception("ASN Decode fail");
		}
	}

	/**
	 * set the encrypted digest
	 */
	public void setEncryptedDigest(byte[] encryptedDigest) {
		this.encryptedDigest = encryptedDigest;
	}

	/**
	 * return the encrypted digest
	 */
	public byte[] getEncryptedDigest() {
		return encryptedDigest;
	}

	/**
	 * encode method
	 */
	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int seqId = enc.encodeSequence();
		{
			// A literal 1 is written whatever version was decoded.
			enc.encodeInteger(1);	//version

			issuerAndSerialNumber.encode(enc);

			//digest algorithm
			digestAlgorithm.encode(enc);

			//Authenticated Attributes
			if(authenticatedAttributes != null){
				//[0] IMPLICIT
				enc.nextIsImplicit(ASN1Tag.makeContextTag(0));
				authenticatedAttributes.encode(enc);
			}
			//encryption algorithm
			digestEncryptionAlgorithm.encode(enc);

			//encrypted digest data
			enc.encodeOctetString(encryptedDigest);

			//Unauthenticated Attributes
			if(unauthenticatedAttributes != null){
				//[1] IMPLICIT
				enc.nextIsImplicit(ASN1Tag.makeContextTag(1));
				unauthenticatedAttributes.encode(enc);
			}
		}
		enc.endOf(seqId);
	}

	/**
	 * decode method
	 */
	public void decode(ASN1Decoder dec) throws ASN1Exception {
		// Fields must be read in the same order as encode writes them, with [0] and [1] detected
		// by their context tags.
		int seqId = dec.decodeSequence();
		{
			//version
			version = dec.decodeIntegerAsInt();

			//issuer and serial number
			issuerAndSerialNumber.decode(dec);

			//digest algorithm
			digestAlgorithm.decode(dec);

			//Authenticated Attributes (OPTIONAL)
			if(dec.nextIsOptional(ASN1Tag.makeContextTag(0))){
				// Clearing this field keeps a reused instance from encoding stale attributes.
				authenticatedAttributes=null;
			}else{
				dec.nextIsImplicit(ASN1Tag.makeContextTag(0));

				authenticatedAttributes = new Attributes();
				authenticatedAttributes.decode(dec);
			}
			//encryption algorithm
			digestEncryptionAlgorithm.decode(dec);

			//encrypted digest
			encryptedDigest = dec.decodeOctetString();

			//Unauthenticated Attributes (OPTIONAL)
			if(dec.nextIsOptional(ASN1Tag.makeContextTag(1))){
				unauthenticatedAttributes=null;
			}else{
				dec.nextIsImplicit(ASN1Tag.makeContextTag(1));

				unauthenticatedAttributes = new Attributes();
				unauthenticatedAttributes.decode(dec);
			}
		}
		dec.endOf(seqId);
	}
}
