package com.lordara.pkix.cmp.crmf;

import com.lordara.pki.asn1.ASN1Exception;

/**
 * Classes implementing this interface can be used as the content
 * of the AttributeTypeAndValue.
 * <p>
 * @see AttributeTypeAndValue
 */
public interface AttributeTypeAndValueContent
{
	/**
	 * Returns the ASN.1 encoded byte array of this content.
	 * <p>
	 * @return the ASN1 encoded content in byte array
	 * @throws ASN1Exception if it fails to return the ASN1 encoded byte array
	 */
	public byte[] getEncoded()
		throws ASN1Exception;
}
