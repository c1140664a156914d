package com.lordara.android.sfilter.plugin.sign.pkcs7_2;

import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.ASN1Type;

public interface PKCS7Type extends ASN1Type {

	/**
	 * 현재의 Type과 관련하여 내장된 content를 나타낸다.
	 */
	public PKCS7Type getContent() throws PKCS7Exception;
	
	/**
	 * Content의 Type을 나타낸다. 
	 * 
	 * @return Content Type
	 */
	public ASN1OID getContentType();
	
	/**
	 * 현재 Type을 나타낸다. 
	 */
	public ASN1OID getType();
	
	/**
	 * 주어진 type을 내부의 contentInfo에 설정한다.
	 */
	public void setContent(PKCS7Type content);
}
