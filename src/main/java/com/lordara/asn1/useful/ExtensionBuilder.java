/*
 * Creates Extension objects from an OID, optional critical flag and value, or from an existing
 * Extension.
 */
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1OID;

public interface ExtensionBuilder {
	Extension build(ASN1OID oid, boolean critical, byte[] value);

	Extension build(ASN1OID oid, byte[] value);

	Extension build(Extension extension);

	Extension build(String oid, boolean critical, byte[] value);

	Extension build(String oid, byte[] value);
}
