/*
 * Retrieves a CRL stored as a binary attribute in an LDAP directory through JNDI and parses it
 * with the named provider's CertificateFactory. getCRL splits the stored ldap URL into host, port,
 * base DN, scope, filter and attribute name and fills defaults for the missing parts. It then
 * connects through a context built from host and port, searches, and decodes the matching
 * attribute's first value. The inherited forDeltaCrl flag picks the default attribute, so to fetch
 * a delta CRL, setForDeltaCrl(true) must be called before getCRL. Checked failures are logged and
 * wrapped in TransportException.
 */
package com.lordara.cpv.crl.fetcher.impl;

import com.lordara.cpv.crl.fetcher.CRLDataTransporter;
import com.lordara.cpv.crl.fetcher.TransportException;
import com.lordara.cpv.util.Debug;
import com.lordara.cpv.util.LdapURL;
import com.lordara.provider.crypto.LordaraProvider;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;

public class LdapTransporter extends AbstractCRLDataTransporter {

	public LdapTransporter(String cdpUrl) {
		super(cdpUrl);
	}
	
	public LdapTransporter(URL cdpUrl) { 
		throw new UnsupportedOperationException("Not supported");
	}

	public X509CRL getCRL() throws TransportException { 
		X509CRL crl;
		DirContext dirCtx = null;
		LdapContext ldapCtx = null;
		ByteArrayInputStream bais = null;
		try {
			LdapURL ldapUrl = new LdapURL(cdpUrl);
			String host = ldapUrl.getHost();
			int port = ldapUrl.getPort();
			String baseDN = ldapUrl.getDN();
			String scope = ldapUrl.getScope();
			String filter = ldapUrl.getFilter();
			ldapUrl.getExtensions();
			String attrName = ldapUrl.getAttributes();
			
			// When the URL names no host, the loopback address is used.
			if (host == null) host = "127.0.0.1";
			
			dirCtx = new InitialDirContext();
			
			// The lookup URL carries only host and port with no DN, so the search below passes
			// baseDN as the name. The cast requires the returned object to be an LdapContext.
			ldapCtx = (LdapContext)dirCtx.lookup(LdapURL.toUrlString(host, port, null));

			SearchControls cons = new SearchControls();
			// The URL scope maps as follows: a missing scope or "base" searches only the entry
			// itself, "one" searches its direct children, and any other value, such as "sub",
			// searches the whole subtree.
			if (scope == null) { 
				cons.setSearchScope(SearchControls.OBJECT_SCOPE);
			} else if (scope.equalsIgnoreCase("base")) { 
				cons.setSearchScope(SearchControls.OBJECT_SCOPE);
			} else if (scope.equalsIgnoreCase("one")) { 
				cons.setSearchScope(SearchControls.ONELEVEL_SCOPE);
			} else { 
				cons.setSearchScope(SearchControls.SUBTREE_SCOPE);
			}
			
			// The default filter accepts entries whose object class is either top or
			// certificateRevocationList.
			if (filter == null) 
				filter = "(|(objectclass=top)(objectclass=certificateRevocationList))";

			// An attribute named in the URL wins over the flag; the flag only decides the name
			// when the URL gives none.
			if (attrName == null) { 
				if (isForDeltaCrl()) { 
					attrName = "deltaRevocationList";
				} else { 
					attrName = "certificateRevocationList";
				}
			}
			
			NamingEnumeration ne = ldapCtx.search(baseDN, filter, cons);

			Attribute attr = null;
			// Every result and every attribute is scanned without stopping, so when several
			// attributes match, the last one seen is used.
			while(ne != null && ne.hasMore()) { 
				SearchResult sc = (SearchResult) ne.next();
				Attributes attrs = sc.getAttributes();
				if (attrs == null) {
					System.out.println("No attributes");
					continue;
				}
				NamingEnumeration ae = attrs.getAll();
				while (ae.hasMoreElements()) {
					Attribute attrInfo = (Attribute)ae.next();
					String attrId = attrInfo.getID();
					// The plain name matches ignoring case, but the ;binary form must match
					// exactly. With attrName certificateRevocationList, the IDs
					// CertificateRevocationList and certificateRevocationList;binary match, but
					// CERTIFICATEREVOCATIONLIST;BINARY does not.
					if (attrId.equalsIgnoreCase(attrName) || 
							attrId.equals(attrName + ";binary")) { 
						// found!
						attr = attrInfo;
					}
				}
			}

			// If no result carried the attribute, including when the search found nothing, the
			// fetch fails here.
			if (attr == null) { 
				throw new TransportException("certificateRevocationList attribute cannot be found.");
			}
			
			Object o = attr.get();

			// Only the first value of the attribute is decoded, and the cast requires it to arrive
			// as a byte array.
			byte [] crlByteArr = (byte[])o;
			
            bais = new ByteArrayInputStream(crlByteArr);

			CertificateFactory cf = CertificateFactory.getInstance("X.509", "Lordara");
			crl = (X509CRL) cf.generateCRL(bais);
		} catch (NamingException ne) { 
			Debug.handleException(ne);
			throw new TransportException(ne);
		} catch (CertificateException ce) { 
			Debug.handleException(ce);
			throw new TransportException(ce);
		} catch (CRLException crle) { 
			Debug.handleException(crle);
			throw new TransportException(crle);
		} catch (NoSuchProviderException nspe) { 
			Debug.handleException(nspe);
			throw new TransportException(nspe);
		} finally { 
			// Resources are released in reverse order of creation, and each close has its own
			// guard, so one failing close does not skip the others.
			if (bais != null) { 
				try { 
					bais.close();
				} catch (Exception ex) { 
					// ignored
				}
			}
			if (ldapCtx != null) { 
				try { 
					ldapCtx.close();
				} catch (Exception ex) { 
					// ignored
				}
			}
			if (dirCtx != null) { 
				try { 
					dirCtx.close();
				} catch (Exception ex) { 
					// ignored
				}
			}
		}
		return crl;
	}

	public static void main(String[] args) { 
		
		try { 
			// Insert the Lordara provider.
			Security.addProvider(new LordaraProvider());
			
			CRLDataTransporter dt = new LdapTransporter(args.length > 0 ? args[0] : "ldap://203.0.113.35:389/ou=dp2p12438,ou=LicensedCA,o=yessign,c=kr");
			
			System.out.println(dt.getCRL().toString());
			
		} catch (Exception ex) { 
			ex.printStackTrace();
		}
	}
}
