/*
 * Names the six CRMF control OIDs under arc 1.3.6.1.5.5.7.5.1, from regToken to protocolEncrKey.
 * Every control class implementing this interface counts as AttributeTypeAndValue content.
 */
package com.lordara.pkix.cmp.crmf.control;

import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pkix.cmp.crmf.AttributeTypeAndValueContent;

/**
 * Control OIDs used in the CertReqMsg AttributeTypeAndValue.
 */
public interface PKIXControl
	extends AttributeTypeAndValueContent
{
        public final static ASN1OID regToken = new ASN1OID ("1.3.6.1.5.5.7.5.1.1");
        public final static ASN1OID authenticator = new ASN1OID ("1.3.6.1.5.5.7.5.1.2");
        public final static ASN1OID pkiPublicationInfo = new ASN1OID ("1.3.6.1.5.5.7.5.1.3");
        public final static ASN1OID pkiArchiveOptions = new ASN1OID ("1.3.6.1.5.5.7.5.1.4");
        public final static ASN1OID oldCertID = new ASN1OID ("1.3.6.1.5.5.7.5.1.5");
        public final static ASN1OID protocolEncrKey = new ASN1OID ("1.3.6.1.5.5.7.5.1.6");
}
