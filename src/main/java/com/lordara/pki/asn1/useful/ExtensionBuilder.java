/*
 * Creates Extension objects from an OID, an optional critical flag and value bytes, or from a
 * decoded generic Extension, which Extensions.decode passes in.
 */
package com.lordara.pki.asn1.useful;

import com.lordara.pki.asn1.ASN1OID;

public interface ExtensionBuilder
{
	Extension build (ASN1OID extnOID, boolean critical, byte[] extnValue);
	
	Extension build (ASN1OID extnOID, byte[] extnValue);
	
	Extension build (String extnOID, boolean critical, byte[] extnValue);
	
	Extension build (String extnOID, byte[] extnValue);
	
	Extension build (Extension unknownExtn);
}
