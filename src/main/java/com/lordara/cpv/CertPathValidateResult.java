package com.lordara.cpv;

import java.security.PublicKey;
import java.security.cert.X509Certificate;

/**
 * What CertPathValidator.validate() returns: the valid policy tree (null when no policy is
 * valid), the working public key of the last certificate and the trust anchor's certificate.
 */
public class CertPathValidateResult {

	/**
	 * Every field is null until the validator sets it.
	 */
	private PolicyNode policyTree;
	private PublicKey publicKey;
	/**
	 * This is the anchor's certificate, while publicKey belongs to the last certificate of the
	 * path.
	 */
	private X509Certificate trustAnchorCert;

	public PolicyNode getPolicyTree() {
		return policyTree;
	}

	public void setPolicyTree(PolicyNode policyTree) {
		this.policyTree = policyTree;
	}

	public PublicKey getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(PublicKey publicKey) {
		this.publicKey = publicKey;
	}

	public X509Certificate getTrustAnchorCert() {
		return trustAnchorCert;
	}

	public void setTrustAnchorCert(X509Certificate trustAnchorCert) {
		this.trustAnchorCert = trustAnchorCert;
	}
}
