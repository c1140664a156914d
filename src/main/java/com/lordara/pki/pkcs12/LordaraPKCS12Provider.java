/*
 * JCA provider that registers the PKCS12 KeyStore class; constructing it also loads PKCS#12
 * identifier names from a properties resource.
 */
package com.lordara.pki.pkcs12;

import com.lordara.pki.INISAFEPKI;
import com.lordara.pki.asn1.OIDDictionary;

import java.security.Provider;
import java.security.Security;

public final class LordaraPKCS12Provider extends Provider {
	public static final String NAME = "InitechPKCS12Provider";

	public static void addAsProvider() {
		// Inserts at position 1, giving it priority over every other installed provider.
		Security.insertProviderAt(new LordaraPKCS12Provider(), 1);
	}

	public LordaraPKCS12Provider() {
		super(NAME, 2.0, "initial version");

		try {
			// A failed dictionary load is ignored, so the provider is still constructed and
			// registered.
			OIDDictionary.loadDictionary(LordaraPKCS12Provider.class, "PKCS12OIDS.properties");
		} catch (Exception e) {
		};
		puts();
	}

	private void puts() {
		put("KeyStore.PKCS12", "com.lordara.pki.pkcs12.PKCS12KeyStore");
	}

	public static void main(String args[]) {
		if (INISAFEPKI.getInstance().isPrint) {
			System.out.println("LordaraPKCS12Provider in classpath");
		}
	}
}
