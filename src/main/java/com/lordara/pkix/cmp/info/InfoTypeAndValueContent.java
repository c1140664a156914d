package com.lordara.pkix.cmp.info;

/**
 * Interface specification for types contained in CMP InfoTypeAndValue.
 */

public interface InfoTypeAndValueContent
{
	/** Returns the OID of this type */
	public String getOID();
	
	/** Returns the ASN.1/DER (Distinguished Encoding Rules) encoding for this type */
	public byte[] getEncoded();
}
