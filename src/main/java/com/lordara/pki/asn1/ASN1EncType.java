package com.lordara.pki.asn1;

/**
 * ASN1EncType is top interface for ASN.1 structures.<br>
 * It make easy encoding ASN.1 structures with this interface.
 * 
 */
public interface ASN1EncType
{

	public void encode(ASN1Encoder enc)
			throws ASN1Exception;

}
