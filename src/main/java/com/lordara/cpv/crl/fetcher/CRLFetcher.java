/*
 * Downloads the CRLs named in a certificate's CRL distribution points extension. getCRLMap parses
 * that extension and tries each point's full names in order through getCRL(String, boolean). That
 * call asks TransporterFactory for a transporter chosen by URL prefix. The first name that yields
 * a CRL wins, and failures are only logged.
 */
package com.lordara.cpv.crl.fetcher;

import com.lordara.cpv.exception.CRLException;
import com.lordara.cpv.util.Debug;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.useful.GeneralName;
import com.lordara.pki.asn1.useful.GeneralNames;
import com.lordara.pki.x509.extensions.CRLDistPoints;
import com.lordara.pki.x509.extensions.DistPoint;

import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * CRL Fetch 하는 utility
 */

public class CRLFetcher {
	
	public static Map getCRLMap(X509Certificate cert)
			throws TransportException, CRLException {

		// Keyed by DistPoint so each CRL can be paired with the point it came from. A point whose
		// names all fail gets no entry, so the map may be empty.
		HashMap crls = new HashMap();

		byte[] data = cert.getExtensionValue("2.5.29.31");
		CRLDistPoints cdp = null;

		try {
			cdp = new CRLDistPoints(data);
		} catch (ASN1Exception e) {
			Debug.handleException(e);
			throw new CRLException(e);
		}

		Enumeration cdps = cdp.elements();
		while (cdps.hasMoreElements()) {
			DistPoint dp = (DistPoint) cdps.nextElement();
			GeneralNames fullName = dp.getFullName();
			Enumeration nameEn = fullName.elements();

			// 배포지점의 이름 중 처음으로 CRL을 가져온 것을 사용한다.
			while (nameEn.hasMoreElements()) {
				GeneralName gn = (GeneralName) nameEn.nextElement();

				try {
					X509CRL crl = CRLFetcher.getCRL(gn.toString(), false);
					crls.put(dp, crl);
					break;
				} catch (Exception e) {
					Debug.handleException(e);
				}
			}
		}
		
		return crls;
	}

	public static X509CRL[] getCRL(X509Certificate cert) throws TransportException,
			CRLException {
		// HashMap iteration order is unspecified, so the array need not follow the extension's
		// order.
		return (X509CRL[])getCRLMap(cert).values().toArray(new X509CRL[0]);
	}

	public static X509CRL getCRLByDirectoryName(String name, String serverUrl, boolean isDeltaCrl)
			throws TransportException {

		CRLDataTransporter dt = TransporterFactory.getInstance(serverUrl + "/" + name);
		
		dt.setForDeltaCrl(isDeltaCrl);
		
		return dt.getCRL();
	}

	
	public static X509CRL getCRL(String cdpUrl, boolean isDeltaCrl) throws TransportException {

		CRLDataTransporter dt = TransporterFactory.getInstance(cdpUrl);
		
		dt.setForDeltaCrl(isDeltaCrl);
		
		return dt.getCRL();
	}
}
