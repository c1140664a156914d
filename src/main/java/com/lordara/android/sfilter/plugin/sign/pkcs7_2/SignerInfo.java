package com.lordara.android.sfilter.plugin.sign.pkcs7_2;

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
 * SignerInfo ::= SEQUENCE {
 * 	version				INTEGER,
 * 	issuerAndSerialNumber
 * 		IssuerAndSerialNumber,
 * 	digestAlgorithm 	AlgorithmIdentifier,
 * 	authenticatedAttributes 
 * 		[0] IMPLICIT Attributes OPTIONAL,
 * 	digestEncryptionAlgorithm 
 * 						AlgorithmIdentifier,
 * 	encryptedDigest		OCTET STRING,
 * 	unauthenticatedAttributes
 * 		[1] IMPLICIT	Attributes 
 * 		OPTIONAL
 * } 
 */
public class SignerInfo implements ASN1Type {

	private final static String[] strings = decodeStrings(new String[] {
		"","","",
		"","",""
	});

	private AlgorithmID			digestAlgorithm;
	private AlgorithmID			digestEncryptionAlgorithm;
	private Attributes			authenticatedAttributes;
	private byte[]				encryptedDigest;
	private IssuerAndSerialNumber 
								issuerAndSerialNumber;
	private SignedData			signedData = null;
	private Attributes 			unauthenticatedAttributes;
	private int 				version;

	/**
	 * Decodes the stored strings; each char is XORed with a repeating five-value key.
	 */
	private static String[] decodeStrings(String[] encoded) {
		final int[] key = {5, 79, 7, 108, 47};
		String[] decoded = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			char[] chars = encoded[i].toCharArray();
			for (int j = 0; j < chars.length; j++)
				chars[j] = (char) (chars[j] ^ key[j % 5]);
			decoded[i] = new String(chars).intern();
		}
		return decoded;
	}

	public SignerInfo() {
		version = 1;
		issuerAndSerialNumber = new IssuerAndSerialNumber();
		digestAlgorithm = new AlgorithmID(strings[4]);
		authenticatedAttributes = null;
		digestEncryptionAlgorithm = new AlgorithmID(strings[5], null);
		unauthenticatedAttributes = null;
	}

	
	public void addAuthenticatedAttribute(Attribute attr) {
		if (authenticatedAttributes == null)
			authenticatedAttributes = new Attributes();
		authenticatedAttributes.add(attr);
	}

	/**
	 * Adds an Attribute to the unauthenticatedAttributes.
	 * @param attr Attribute
	 */
	public void addUnauthenticatedAttribute(Attribute attr) {
		if (unauthenticatedAttributes == null)
			unauthenticatedAttributes = new Attributes();
		unauthenticatedAttributes.add(attr);
	}

	/*
	 * Peel off the SignerInfo SEQUENCE
	 */
	@Override
	public void decode(ASN1Decoder dec) throws ASN1Exception {
		boolean flowFlag = PKCS7Exception.flowFlag;

		int mark = dec.decodeSequence();

		version = dec.decodeIntegerAsInt();
		issuerAndSerialNumber.decode(dec);
		digestAlgorithm.decode(dec);


		//[0]	authenticatedAttributes
		if (dec.nextIsOptional(ASN1Tag.makeContextTag(0)) && !flowFlag)
			authenticatedAttributes = null;
		else {
			dec.nextIsImplicit(ASN1Tag.makeContextTag(0));
			authenticatedAttributes = new Attributes();
			authenticatedAttributes.decode(dec);
		}

		digestEncryptionAlgorithm.decode(dec);

		/*
		 * Peel off the encryptedDigest octet string
		 */
		encryptedDigest = dec.decodeOctetString();
		if (dec.nextIsOptional(ASN1Tag.makeContextTag(1)) && !flowFlag)
			unauthenticatedAttributes = null;
		else {
			dec.nextIsImplicit(ASN1Tag.makeContextTag(1));
			unauthenticatedAttributes = new Attributes();
			unauthenticatedAttributes.decode(dec);
		}

		dec.endOf(mark);
	}

	/**
	 * Encodes this SignerInfo. It is 
	 * assumed the caller has used the setXXX methods to
	 * properly set the signer info.
	 *
	 * @exception ASN1Exception		if encoding fails
	 */
	@Override
	public void encode(ASN1Encoder enc) throws ASN1Exception {

		int mark = enc.encodeSequence();

		enc.encodeInteger(version);

		issuerAndSerialNumber.encode(enc);

		digestAlgorithm.encode(enc);;

		if (authenticatedAttributes != null) {
    			enc.nextIsImplicit(ASN1Tag.makeContextTag(0));
			authenticatedAttributes.encode(enc);
		}

		digestEncryptionAlgorithm.encode(enc);;
		enc.encodeOctetString(encryptedDigest);

		if (unauthenticatedAttributes != null)  {
			enc.nextIsImplicit(ASN1Tag.makeContextTag(1));
			unauthenticatedAttributes.encode(enc);
		}

		enc.endOf(mark);
	}

	protected ASN1OID getAttrContentType()throws PKCS7Exception {
		Attribute attr = null;
		ASN1OID contentType = null;
		DERDecoder dec = null;
		try{
			attr = getAuthenticatedAttribute(strings[3]);
			if(attr == null){
				contentType = null;
			}else{
				dec = new DERDecoder(attr.attributeAt(0));
				contentType = dec.decodeObjectIdentifier();
			}
		}catch(Exception e){
			throw new PKCS7Exception(e.toString());
		}
		return contentType;
	}

	/**
	 * Returns the message digest stored in the authenticated attributes.
	 * @throws PKCS7Exception if the attribute is missing or cannot be decoded
	 */
	protected byte[] getAttrMessageDigest() throws PKCS7Exception{
		Attribute attr = null;
		byte[] digest = null;
		DERDecoder dec = null;
		try{
			attr = getAuthenticatedAttribute(strings[1]);
			dec = new DERDecoder(attr.attributeAt(0));
			digest = dec.decodeOctetString();
		}catch(Exception e){
			throw new PKCS7Exception(e.toString());
		}
		return digest;
	}

	/**
	 * Returns the authenticated attribute with the given name.
	 * @param name indicates a attribute name
	 * @return Attribute
	 */
	public Attribute getAuthenticatedAttribute(String name) {
	 	return authenticatedAttributes.get(name);
	}

	/**
	 * This method returns bytes for authenticatedAttributes
	 * encoded by using the DER.
	 * @return		byte[]	encoded value
	 * @exception	ASN1Exception  if encoding is failed
	 */
	protected byte[] getDERAuthAttrs() throws ASN1Exception{
		DEREncoder  enc = new DEREncoder();
		authenticatedAttributes.encode(enc);
		return enc.toByteArray();
	}

	/**
	 * Returns the digest algorithm
	 * @return	AlgorithmID
	 */
	public AlgorithmID getDigestAlgorithm() {
		return digestAlgorithm;
	}

	/**
	 * Returns the digest encrytion algorithm module
	 * @return	AlgorithmID
	 */
	public AlgorithmID getDigestEncryptionAlgorithm() {
		return digestEncryptionAlgorithm;
	}

	/**
	 * Returns the encryptedDigest
	 * @return byte[] 
	 */
	public byte[] getEncryptedDigest() {
		return encryptedDigest;
	}

	/**
	 * Returns the issuer and serial number of the signer
	 * @return IssuerAndSerialNumber 
	 */
	public IssuerAndSerialNumber getIssuerAndSerialNumber() {
		return issuerAndSerialNumber;
	}

	public Date getSigningTime() throws PKCS7Exception{
		Attribute att = null;
		DERDecoder dec = null;
		Time time = null;
		Date signtime = null;
		try{
			att = getAuthenticatedAttribute(strings[0]);
			if(att == null){
				time = null;
				signtime = null;
			}else{
				dec = new DERDecoder(att.attributeAt(0));
				time = new Time();
				time.decode(dec);
				signtime = time.getTime();
			}
		}catch(Exception e){
			throw new PKCS7Exception(strings[2]);
		}
		return signtime;

	}
	
	/**
	 * Returns the unauthenticated attribute with the given name.
	 * @param name indicates a attribute name
	 * @return Attribute
	 */
	public Attribute getUnauthenticatedAttribute(String name) {
	 	return unauthenticatedAttributes.get(name);
	}

	public boolean hasAuthenticatedAttributes(){
		if(authenticatedAttributes == null){
			return false;
		}else{
			return true;
		}
	}


	protected void setAttrContentType(ASN1OID contentType) throws PKCS7Exception {
		Attribute attr = null;
		DEREncoder enc = null;
		try{
			enc = new DEREncoder();
			enc.encodeObjectIdentifier(contentType);
			attr = new Attribute();
			attr.setAttrName(strings[3]);
			attr.add(enc.toByteArray());
			addAuthenticatedAttribute(attr);
		}catch(Exception e){
			throw new PKCS7Exception(e.toString());
		}
	}

	/**
	 * Adds the message digest as an authenticated attribute;
	 * a null digest is stored as an empty octet string.
	 * @throws PKCS7Exception if encoding fails
	 */
	protected void setAttrMessageDigest(byte[] digest) throws PKCS7Exception {
		Attribute attr = null;
		DEREncoder enc = null;
		byte[] attrMessageDigest = null;
		try{
			enc = new DEREncoder();
			if(digest == null){
				attrMessageDigest = new byte[0];
			}else{
				attrMessageDigest = digest;
			}
			enc.encodeOctetString(attrMessageDigest);
			attr = new Attribute();
			attr.setAttrName(strings[1]);
			attr.add(enc.toByteArray());
			addAuthenticatedAttribute(attr);
		}catch(Exception e){
			throw new PKCS7Exception(e.toString());
		}
	}

	/**
	 * Sets the digest algorithm module for computing this
	 * digest
	 * @param   moduleID AlgorithmID 
	 */
	public void setDigestAlgorithm(AlgorithmID moduleID) {
		digestAlgorithm = moduleID;
	}

	/**
	 * Sets the digest encryption algorithm module
	 * @param   moduleID AlgorithmID 
	 */
	public void setDigestEncryptionAlgorithm(AlgorithmID moduleID) {
		digestEncryptionAlgorithm = moduleID;
	}

	public void setEmptyAuthenticatedAttributes(){
		if(authenticatedAttributes == null){
			authenticatedAttributes = new Attributes();
		}
	} 

	/**
	 * Sets the encrypted digest
	 * @param   encryptedDigest byte[] 
	 */
	public void setEncryptedDigest(byte[] encryptedDigest) {
		this.encryptedDigest = encryptedDigest;
	}

	/**
	 * Sets the issuer and serial number of the signer
	 * @param   issuerAndSerialNumber IssuerAndSerialNumber 
	 */
	public void setIssuerAndSerialNumber(
		IssuerAndSerialNumber issuerAndSerialNumber)
	{
		this.issuerAndSerialNumber = issuerAndSerialNumber;
	}
	
	/**
	 * current time will be on the signing time
	 * @throws PKCS7Exception if encoding fails
	 */
	public void setSigningTime()throws PKCS7Exception{
		setSigningTime(new Date());
	}

	/**
	 * Adds date as the signing time authenticated attribute.
	 *   @param date java.util.Date
	 *  @throws PKCS7Exception if encoding fails
	 */
	public void setSigningTime(Date date)throws PKCS7Exception{
		Attribute attr = null;
		DEREncoder enc = null;
		try{
			enc = new DEREncoder();
			Time time = new Time(date);
			time.encode(enc);
			attr = new Attribute();
			attr.setAttrName(strings[0]);
			attr.add(enc.toByteArray());
			addAuthenticatedAttribute(attr);
		}catch(Exception e){
			throw new PKCS7Exception(e.toString());
		}
	}


	/**
	 * Sets the version number
	 * @param   version  int 
	 */
	public void setVersion(int version) {
		this.version = version;
	}
}
