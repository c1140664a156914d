package com.lordara.cpv.crl.fetcher;

import java.security.cert.X509CRL;

/**
 * Fetches one CRL from a distribution point.
 */
public interface CRLDataTransporter {

	/**
	 * Fetch and parse failures are reported as TransportException.
	 */
	X509CRL getCRL() throws TransportException;

	void setForDeltaCrl(boolean value);

	boolean isForDeltaCrl();
}
