/*
 * Turns a properties configuration into certificate and CRL extensions and attaches them to
 * certificates, CRLs or extension lists. A static initializer reads two bundled resource files
 * mapping extension OIDs to classes and keeps the loaded classes in two static caches shared by
 * every instance. Each constructor then walks those caches, reads the matching keys from its own
 * properties and builds two instance lists, certExt and crlExt. The setExtensions overloads copy
 * those lists onto their targets, so they only see what the constructor loaded.
 */
package com.lordara.pki.x509;

import com.lordara.pki.asn1.OIDDictionary;
import com.lordara.pki.asn1.useful.Extension;
import com.lordara.pki.asn1.useful.Extensions;
import com.lordara.pki.x509.extensions.MultiValueExtension;
import com.lordara.pki.x509.extensions.SettableExtension;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class ExtensionFactory {
	/**
	 * Keys are prefix plus extension name, e.g. "crl.extension." followed by the dictionary name
	 * of the OID, or the OID itself when no name is known.
	 */
	private static final String	crlExtPrefix = "crl.extension.";
	private static final String	crtExtPrefix = "certificate.extension.";
	private static final String defaultClassBase = "com.lordara.pki.x509.extensions";
	private static final String propertyBase = "/com/lordara/pki/x509/";

	private static Hashtable	CertExtClassCache = new Hashtable();
	private static Hashtable	CrlExtClassCache = new Hashtable();

	private Extensions			certExt = new Extensions();
	private Extensions			crlExt = new Extensions();
	private Properties			props;
	private X509Certificate		cacert;

	static {
		// Any failure while loading either resource leaves the caches as far as they got, possibly
		// empty, so later lookups just find fewer extensions.
		try {
			loadExtensionClass("exts.cert.supported", CertExtClassCache);
			loadExtensionClass("exts.crl.supported", CrlExtClassCache);
		}
		catch (Exception e) {}
	}

	public ExtensionFactory(String propFile, X509Certificate cacert) throws IOException {
		props = new Properties();
		FileInputStream fis = new FileInputStream(propFile);
		props.load(fis);
		fis.close();

		this.cacert = cacert;

		loadExtensions(crtExtPrefix, CertExtClassCache, certExt);
		loadExtensions(crlExtPrefix, CrlExtClassCache, crlExt);
	}

	public ExtensionFactory(Properties props, X509Certificate cacert) {
		this.props = props;
		this.cacert = cacert;

		loadExtensions(crtExtPrefix, CertExtClassCache, certExt);
		loadExtensions(crlExtPrefix, CrlExtClassCache, crlExt);
	}

	private static void loadExtensionClass(
		String pFile,
		Hashtable cache
	)
		throws IOException
	{
		InputStream is;
		Properties p;
		Enumeration e;
		String oid;
		String cname, base;
		Class realClass;

		is = ExtensionFactory.class.getResourceAsStream(propertyBase + pFile);
		p = new Properties();
		p.load(is);
		is.close();

		// Class names are relative to classBase, e.g. "Foo" becomes
		// "com.lordara.pki.x509.extensions.Foo" when classBase is absent.
		base = p.getProperty("classBase", defaultClassBase);

		// Every key other than classBase is taken as an OID; a class that cannot be loaded is left
		// out of the cache rather than failing the whole load.
		e = p.propertyNames();
		while (e.hasMoreElements()) {
			oid = (String)e.nextElement();
			if (oid.equals("classBase"))
				continue;

			cname = p.getProperty(oid);
			if (cname != null) {
				cname = base + "." + cname;
				realClass = null;
				try {realClass = Class.forName(cname);}
				catch (ClassNotFoundException ex) {}
				if (realClass == null)
					try {realClass = Class.forName(cname);}
					catch (Exception ex) {}
				if (realClass != null)
					cache.put(oid, realClass);
			}
		}
	}

	/**
	 * An extension is added to target only if its class can be instantiated, implements
	 * MultiValueExtension or SettableExtension, and its loadExtension returns true.
	 */
	private void loadExtensions(
		String prefix,
		Hashtable cache,
		Extensions target
	) {
		boolean	critical;
		String name, oid;
		String value;
		Class extClass;
		Extension ext;
		Enumeration e;

		e = cache.keys();
		while (e.hasMoreElements()) {
			oid = (String)e.nextElement();
			name = OIDDictionary.getNamebyOID(oid);
			critical = false;

			if (name == null)
				name = oid;

			value = props.getProperty(prefix + name);
			if (value != null && value.length() > 0) {
				extClass = (Class)cache.get(oid);
				try {ext = (Extension)extClass.newInstance();}
				catch (Exception ex) {continue;}

				// Trimming first lets leading spaces precede the critical marker; "critical: foo"
				// gives critical true and value "foo".
				value = value.trim();
				if (value.startsWith("critical:")) {
					critical = true;
					value = value.substring(9).trim();
				}
				else if (value.startsWith("critical")) {
					critical = true;
					try {value = value.substring(8);}
					catch (Exception ex) {value = null;}
				}

				if (ext instanceof MultiValueExtension) {
					// Multi-value extensions read further keys under this prefix, e.g.
					// "certificate.extension.<name>." followed by their own sub-keys.
					String extPrefix = prefix + name + ".";
					if (
						((MultiValueExtension)ext).loadExtension(
							critical,
							value,
							cacert,
							extPrefix,
							props
						)
					)
						target.add(ext);
				}
				else if (ext instanceof SettableExtension) {
					if (
						((SettableExtension)ext).loadExtension(
							critical,
							value,
							cacert
						)
					)
						target.add(ext);
				}
			}
		}
	}

	/**
	 * Appends the loaded certificate extensions to exts; CRL extensions are not included.
	 */
	public void setExtensions(Extensions exts) {
		Extension ext;
		Enumeration e;

		e = certExt.elements();
		while (e.hasMoreElements()) {
			ext = (Extension)e.nextElement();
			exts.add(ext);
		}
	}

	public void setExtensions(X509Certificate cert) {
		X509CertImpl c;
		Extension ext;
		Enumeration e;

		// Certificates of any other class are left unchanged without an error.
		if (cert instanceof X509CertImpl) {
			c = (X509CertImpl)cert;

			e = certExt.elements();
			while (e.hasMoreElements()) {
				ext = (Extension)e.nextElement();
				c.addExtension(ext);
			}
		}
	}

	public void setExtensions(X509CRL crl) {
		X509CRLImpl c;
		Extension ext;
		Enumeration e;

		// Only X509CRLImpl instances receive the CRL extensions; other CRLs are left as they are.
		if (crl instanceof X509CRLImpl) {
			c = (X509CRLImpl)crl;

			e = crlExt.elements();
			while (e.hasMoreElements()) {
				ext = (Extension)e.nextElement();
				c.addExtension(ext);
			}
		}
	}
}
