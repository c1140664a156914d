package com.lordara.pkix.cmp.crmf.reginfo;

import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pkix.cmp.crmf.AttributeTypeAndValueContent;

/**
 * Defines OIDs of registration information types defined in PKIX.
 *
 */
public interface PKIXRegInfo extends AttributeTypeAndValueContent {
	/**
	 * These interface fields are implicitly public static final, so every implementing class
	 * shares one instance of each OID.
	 */
	ASN1OID utf8Pairs = new ASN1OID("1.3.6.1.5.5.7.5.2.1");
	ASN1OID certReq   = new ASN1OID("1.3.6.1.5.5.7.5.2.2");
}
