package com.lordara.pkcs.pkcs11.jce;

import com.lordara.pki.util.XmlMapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Reads the XML configuration of a PKCS11JCEImpl and hands it its token and session managers.
 * The document's root element is &lt;pkcs11&gt;:
 * <pre>
 * &lt;pkcs11&gt;
 *   &lt;token-manager&gt;
 *     &lt;token&gt;
 *       &lt;slot&gt;1&lt;/slot&gt;
 *       &lt;key-store provider="..." path="..." algorithm="..."/&gt;
 *       &lt;signature provider="..."/&gt; (also message-digest, key-pair-generator, cipher,
 *       key-generator, secure-random)
 *     &lt;/token&gt;
 *   &lt;/token-manager&gt;
 *   &lt;session-manager/&gt;
 * &lt;/pkcs11&gt;
 * </pre>
 */
public class PKCS11JCEImplHelper
{
	/**
	 * Every rule path starts under the pkcs11 root element.
	 */
	static final String PREFIX = "pkcs11/";

	private PKCS11JCEImpl impl;

	public PKCS11JCEImplHelper(PKCS11JCEImpl impl)
	{
		this.impl = impl;
	}

	public void parse(File file) throws Exception
	{
		XmlMapper xh = new XmlMapper();
		// Rules must be added before readXml; each manager is handed to impl through the named
		// setter.
		JCETokenManager.addRules(PREFIX, "setTokenManager", xh);
		JCESessionManager.addRules(PREFIX, "setSessionManager", xh);
		// The file is closed even if parsing throws.
		try (InputStream in = new FileInputStream(file))
		{
			xh.readXml(in, impl);
		}
	}
}
