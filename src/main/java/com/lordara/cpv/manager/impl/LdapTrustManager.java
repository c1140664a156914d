/*
 * Resolves the issuer certificate of an X.509 certificate or CRL by querying a list of LDAP server
 * URLs held in LdapTrustManagerParameters. Each lookup walks the URLs in order. For each URL it
 * calls a private helper that fetches the directory entry named by the issuer DN and parses every
 * certificate-valued attribute. The helper picks a candidate first by matching key identifiers,
 * then by matching subject DN. The first server yielding a candidate wins, and servers that throw
 * or yield nothing are passed over. Trusted certificates come straight from the same parameters
 * object.
 */
package com.lordara.cpv.manager.impl;

import com.lordara.cpv.manager.TrustManagerParameters;
import com.lordara.cpv.manager.TrustManagerSpi;
import com.lordara.cpv.util.Debug;
import com.lordara.pki.asn1.useful.Name;
import com.lordara.pki.x509.X509CertImpl;
import com.lordara.pki.x509.extensions.AuthorityKeyIdentifier;
import com.lordara.pki.x509.extensions.SubjectKeyIdentifier;

import java.security.InvalidAlgorithmParameterException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.InitialDirContext;
import javax.naming.ldap.LdapContext;

public class LdapTrustManager extends TrustManagerSpi 
{
	/**
	 * Set only by the constructor, so it is non-null in every other method; it supplies both the
	 * server URL iterator and the trusted certificate list.
	 */
	LdapTrustManagerParameters	params = null;
	
	public LdapTrustManager(TrustManagerParameters parameters) 
	throws InvalidAlgorithmParameterException
	{
		super(parameters);
		// Any other parameter type is rejected here, which is what lets the engine methods use
		// params without further checks.
		if (parameters instanceof LdapTrustManagerParameters) {
			this.params = (LdapTrustManagerParameters)parameters;
		} else {
			throw new
			InvalidAlgorithmParameterException(
					"Parameters must be LdapTrustManagerParameters.");
		}
	}
	
	protected List engineGetTurstedCertificate() {
		return params.getTrustCertList();
	}

	protected X509Certificate engineFindIssuerCert(X509Certificate cert) {
		Iterator itr = params.elements();
		X509Certificate issuerCert;
		
		while (itr.hasNext()) {
			String url = (String)itr.next();
			if ((issuerCert = getIssuerCert(url, cert)) != null)
				return issuerCert;
		}
		
		// When no server yields an issuer, the certificate itself is returned, whereas the CRL
		// variant below returns null.
		return cert;
	}
	
	protected X509Certificate engineFindIssuerCert(X509CRL crl) {
		Iterator itr = params.elements();
		X509Certificate issuerCert;
		
		while (itr.hasNext()) {
			String url = (String)itr.next();
			if ((issuerCert = getIssuerCert(url, crl)) != null) {
				return issuerCert;
			}
		}
		
		return null;
	}
	
	/**
	 * Returns null both when nothing matches and when any step throws, so the caller simply moves
	 * on to the next URL.
	 */
	private X509Certificate getIssuerCert(String serverUrl, X509Certificate cert) {
		InitialDirContext ctx = null;
		LdapContext ldapCtx = null;
		Name issuerDN = new Name(cert.getIssuerDN().getName());
		
		try{
			ctx = new InitialDirContext();
			ldapCtx = (LdapContext)ctx.lookup(serverUrl+"/"+
					                          issuerDN.toString(true));
			// The empty name reads the attributes of the looked-up entry itself.
			Attributes attrs = ldapCtx.getAttributes("");
		    ArrayList   mayIssuerCerts = new ArrayList();
			for (NamingEnumeration ae = attrs.getAll(); ae.hasMoreElements(); ){
				Attribute attr = (Attribute)ae.next();
				if (attr.getID().equals("cACertificate") ||
					attr.getID().equals("cACertificate;binary") ||
					attr.getID().equals("userCertificate") ||
					attr.getID().equals("userCertificate;binary")) {
					for (int i = 0; i < attr.size(); i++) {
						// Each value is cast to byte[], so a value delivered as a String throws
						// and, through the outer catch, abandons this whole server.
						X509Certificate issuerCert = 
							new X509CertImpl((byte[])attr.get(i));
						byte[]	subjectKIDByte = issuerCert.getExtensionValue("2.5.29.14");
						byte[]	authKIDByte = cert.getExtensionValue("2.5.29.35");
						if (authKIDByte != null && subjectKIDByte != null) {
							try {
								SubjectKeyIdentifier ski = new
								SubjectKeyIdentifier(subjectKIDByte);
								AuthorityKeyIdentifier aki = new
								AuthorityKeyIdentifier(authKIDByte);
								boolean eq = Arrays.equals(ski.getKID(), aki.getKID());	
								if (eq) {
									return issuerCert;
								}
							} catch (Exception e) {
								// unparsable key identifiers: skip this certificate
								continue;
							}
							// When both identifiers exist but differ, the candidate is dropped
							// outright and never reaches the DN fallback.
							continue;
						}
						// Only candidates lacking either identifier are kept for the subject DN
						// comparison below.
						if (issuerCert != null)
							mayIssuerCerts.add(issuerCert);
					}
				}
			}
			if (mayIssuerCerts.size() > 0) {
				for (Iterator itr = mayIssuerCerts.listIterator(); itr.hasNext();) {
					X509Certificate issuerCert = (X509Certificate)itr.next();
					Name subjectDN = 
						new Name(issuerCert.getSubjectDN().getName());
					// The first kept candidate whose subject DN equals the issuer DN wins; list
					// order follows attribute and value order from the directory.
					if (subjectDN.equals(issuerDN)) {
						return issuerCert;
					}
				}
			} 
			return null;
		} catch (Exception ex) {
			Debug.handleException(ex);
			return null;
		} finally {
			// Each close swallows its own exception so a failing close cannot skip the other or
			// replace the return value.
			if (null!=ctx) {
				try { ctx.close();} catch (Exception e) {}
			}
			if (null!=ldapCtx) {
				try { ldapCtx.close();} catch (Exception e) {}
			}
		}
	}
	
	/**
	 * Same lookup and selection as the certificate variant, keyed on the CRL's issuer DN and the
	 * CRL's authority key identifier.
	 */
	private X509Certificate getIssuerCert(String serverUrl, X509CRL crl) {
		InitialDirContext ctx = null;
		LdapContext ldapCtx = null;
		Name issuerDN = new Name(crl.getIssuerDN().getName());
		
		try{
			ctx = new InitialDirContext();
			ldapCtx = (LdapContext)ctx.lookup(serverUrl+"/"+
					                          issuerDN.toString(true));
			Attributes attrs = ldapCtx.getAttributes("");
		    ArrayList   mayIssuerCerts = new ArrayList();
			for (NamingEnumeration ae = attrs.getAll(); ae.hasMoreElements(); ){
				Attribute attr = (Attribute)ae.next();
				if (attr.getID().equals("cACertificate") ||
					attr.getID().equals("cACertificate;binary") ||
					attr.getID().equals("userCertificate") ||
					attr.getID().equals("userCertificate;binary")) {
					for (int i = 0; i < attr.size(); i++) {
						X509Certificate issuerCert = 
							new X509CertImpl((byte[])attr.get(i));
						byte[]	subjectKIDByte = issuerCert.getExtensionValue("2.5.29.14");
						byte[]	authKIDByte = crl.getExtensionValue("2.5.29.35");
						if (authKIDByte != null && subjectKIDByte != null) {
							try {
								SubjectKeyIdentifier ski = new
								SubjectKeyIdentifier(subjectKIDByte);
								AuthorityKeyIdentifier aki = new
								AuthorityKeyIdentifier(authKIDByte);
								boolean eq = Arrays.equals(ski.getKID(), aki.getKID());	
								if (eq) {
									return issuerCert;
								}
							} catch (Exception e) {
								// unparsable key identifiers: skip this certificate
								continue;
							}
							continue;
						}
						if (issuerCert != null)
							mayIssuerCerts.add(issuerCert);
					}
				}
			}
			if (mayIssuerCerts.size() > 0) {
				for (Iterator itr = mayIssuerCerts.listIterator(); itr.hasNext();) {
					X509Certificate issuerCert = (X509Certificate)itr.next();
					Name subjectDN = 
						new Name(issuerCert.getSubjectDN().getName());
					if (subjectDN.equals(issuerDN)) {
						return issuerCert;
					}
				}
			} 
			return null;
		} catch (Exception ex) {
			Debug.handleException(ex);
			return null;
		} finally {
			if (null!=ctx) {
				try { ctx.close();} catch (Exception e) {}
			}
			if (null!=ldapCtx) {
				try { ldapCtx.close();} catch (Exception e) {}
			}
		}
	}

}
