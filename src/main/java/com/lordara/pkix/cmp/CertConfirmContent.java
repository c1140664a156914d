package com.lordara.pkix.cmp;

/**
 * Body of certConf (24): CertConfirmContent ::= SEQUENCE OF CertStatus
 * <br>Each element is kept as its DER encoding (CertStatus ::= SEQUENCE { certHash OCTET STRING, certReqId INTEGER, statusInfo PKIStatusInfo OPTIONAL }).
 */
public class CertConfirmContent extends DERSequenceOf {

	/**
	 * Starts empty; add each CertStatus as a complete DER encoding.
	 */
	public CertConfirmContent() {
	}
}
