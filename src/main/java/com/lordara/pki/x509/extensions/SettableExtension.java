package com.lordara.pki.x509.extensions;

import java.security.cert.X509Certificate;

/**
 * An extension that {@link com.lordara.pki.x509.ExtensionFactory} can set up
 * from one configuration value.
 */
public interface SettableExtension
{
	/**
	 * Sets this extension from a configured value.
	 *
	 * @param critical whether the extension is critical
	 * @param value the configured value, after any "critical" prefix
	 * @param contextCert the issuing CA's certificate, or null
	 * @return true if the extension is to be added
	 */
	public boolean loadExtension(boolean critical, String value, X509Certificate contextCert);
}
