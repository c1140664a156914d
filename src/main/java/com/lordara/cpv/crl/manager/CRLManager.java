package com.lordara.cpv.crl.manager;

import com.lordara.cpv.crl.CRLDPEntry;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.useful.Name;
import com.lordara.pki.x509.extensions.CRLNumber;
import com.lordara.pki.x509.extensions.DeltaCRLIndicator;

import java.math.BigInteger;
import java.security.cert.X509CRL;
import java.util.Arrays;

/**
 * Gets CRLs for distribution points through the CRL store (fetch and cache) and checks that a
 * delta CRL belongs to a base CRL.
 */
public class CRLManager {

	/**
	 * The CRL of the distribution point, from the store's cache or fetched into it. The store is
	 * set up with its defaults (no configuration file).
	 */
	public static X509CRL getCRL(CRLDPEntry dpEntry) throws CRLManagerException {
		return CRLStoreManager.getInstance(null).loadCRL(dpEntry);
	}

	/**
	 * Whether delta can be used with base (RFC 3280 5.2.4 and 6.3.3 (j)): both have the same
	 * issuer and the same issuing distribution point, the delta carries a delta CRL indicator,
	 * and the base's CRL number is at least the indicated base CRL number. A missing delta does
	 * not match.
	 */
	public static boolean checkCRLMatch(X509CRL base, X509CRL delta) throws CRLManagerException {
		if (base == null || delta == null)
			return false;

		// The issuers are compared as parsed Names, not as raw DN strings.
		Name baseIssuer = new Name(base.getIssuerDN().getName());
		Name deltaIssuer = new Name(delta.getIssuerDN().getName());
		if (!baseIssuer.equals(deltaIssuer))
			return false;

		byte[] baseIdp = base.getExtensionValue("2.5.29.28");
		byte[] deltaIdp = delta.getExtensionValue("2.5.29.28");
		if (!Arrays.equals(baseIdp, deltaIdp))
			return false;

		byte[] indicator = delta.getExtensionValue(DeltaCRLIndicator.OID);
		if (indicator == null)
			return false;
		byte[] number = base.getExtensionValue(CRLNumber.OID);
		if (number == null)
			return false;

		try {
			BigInteger baseCRLNumber = new DeltaCRLIndicator(indicator).getCRLNumber();
			BigInteger crlNumber = new CRLNumber(number).getCRLNumber();
			// Example: base CRL number 12 with indicated base 10 matches. Base CRL number 9 does
			// not.
			return crlNumber.compareTo(baseCRLNumber) >= 0;
		} catch (ASN1Exception e) {
			throw new CRLManagerException(e);
		}
	}
}
