/*
 * Keeps the inner content of an encrypted PKCS#7 structure in one of three forms: a decoded
 * PKCS7Type, its DER bytes, or the encrypted bytes held by encryptedContentInfo. status records
 * which form is current. getContent BER-decodes plain bytes into an object from PKCS7Factory,
 * getPlainContent DER-encodes that object back, and each caches its result. The setters clear the
 * other forms. Subclasses must assign encryptedContentInfo before getContentType,
 * setEncryptedContent or a non-null setContent run.
 */
package com.lordara.android.sfilter.plugin.sign.pkcs7_2;

import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.BERDecoder;
import com.lordara.pki.asn1.DEREncoder;

import java.io.ByteArrayInputStream;

public abstract class PKCS7EncryptedType implements PKCS7Type {

	/**
	 * Holds one STAT_ value, and only the form it names is current: after getContent decodes plain
	 * bytes it becomes STAT_PKCS7_TYPE, so the next getPlainContent encodes again.
	 */
	protected int status;
	public static final int STAT_NONE = 0;
	public static final int STAT_PKCS7_TYPE = 1;
	public static final int STAT_PLAIN_CONTENT = 2;
	public static final int STAT_ENCRYPTED_CONTENT = 3;
	
	protected PKCS7Type p7content;
	protected byte[] plainContent;
	protected EncryptedContentInfo encryptedContentInfo;

	private static final String[] strings;

	static {
		strings = new String[3];

		strings[0] = unscramble( "" );
		strings[1] = unscramble( "" );
		strings[2] = unscramble( "" );
	}
	
	/**
	 * From STAT_ENCRYPTED_CONTENT this call fails inside getPlainContent, which converts only from
	 * the decoded form.
	 */
	public PKCS7Type getContent() throws PKCS7Exception {
		if ( status == STAT_PKCS7_TYPE )
			return p7content;
		else if ( status == STAT_NONE) 
			throw new PKCS7Exception();
		
		byte[] pContent = getPlainContent();
		ASN1OID contentType = getContentType();

		BERDecoder berDecoder = new BERDecoder(new ByteArrayInputStream(pContent));
		p7content = PKCS7Factory.getInstance(contentType);
		try {
			p7content.decode(berDecoder);
		} catch (Exception e) {
			e.printStackTrace();
			throw new PKCS7Exception(e.toString());
		}
		status = STAT_PKCS7_TYPE;
		return p7content;
	}
	
	public ASN1OID getContentType() {
		return encryptedContentInfo.getContentType();
	}

	public byte[] getEncryptedContent() throws PKCS7Exception {
		if ( status != STAT_ENCRYPTED_CONTENT)
			throw new PKCS7Exception( strings[2] );

		return encryptedContentInfo.getEncryptedContent();
	}
	
	public byte[] getPlainContent() throws PKCS7Exception {
		if ( status == STAT_PLAIN_CONTENT )
			return plainContent;
		else if (status != STAT_PKCS7_TYPE )
			throw new PKCS7Exception( strings[0] );
		
		DEREncoder derEncoder = new DEREncoder();
		try {
			p7content.encode(derEncoder);
		} catch (Exception e) {
			e.printStackTrace();
			throw new PKCS7Exception(e.toString());
		}
		status = STAT_PLAIN_CONTENT;
		try {
			plainContent = derEncoder.toByteArray();
			return plainContent;
		} catch (Exception e) {
			throw new PKCS7Exception( strings[1] );
		}
	}	
	
	public void setContent(PKCS7Type content ) {
		// a null content only clears the current content
		if ( content != null )
			encryptedContentInfo.setContentType( content.getType() );
		p7content = content;
		// After setContent(null), status is still STAT_PKCS7_TYPE, so getContent then returns
		// null.
		status = STAT_PKCS7_TYPE;
	}
	
	public void setEncryptedContent(byte[] encrypted) {
		setPlainContent( null );
		encryptedContentInfo.setEncryptedContent(encrypted);
		status = STAT_ENCRYPTED_CONTENT;
	}
	
	public void setPlainContent(byte[] content) {
		setContent( null );
		plainContent = content;
		status = STAT_PLAIN_CONTENT;
	}

	/**
	 * XORs each character with one of five constants chosen by its index modulo 5 and interns the
	 * result.
	 */
	private static String unscramble(String arg0) {
		char chars[] = arg0.toCharArray();
		for (int i = 0; i < chars.length; ++i) {
			switch (i % 5) {
			case 0:
				chars[i] ^= 55;
				break;
			case 1:
				chars[i] ^= 24;
				break;
			case 2:
				chars[i] ^= 35;
				break;
			case 3:
				chars[i] ^= 44;
				break;
			case 4:
				chars[i] ^= 86;
				break;
			}
		}

		return new String(chars).intern();
	}
}
