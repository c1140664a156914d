package com.lordara.pki.x509.extensions;

import java.security.cert.X509Certificate;
import java.util.Properties;

/**
 * An extension that {@link com.lordara.pki.x509.ExtensionFactory} sets up
 * from a value and further properties under a key prefix.
 */
public interface MultiValueExtension
{
	/**
	 * Sets this extension from a configured value and the properties whose
	 * names start with <code>prefix</code>.
	 *
	 * @return true if the extension is to be added
	 */
	public boolean loadExtension(boolean critical, String value, X509Certificate contextCert, String prefix, Properties props);
}
