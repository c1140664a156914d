/*
 * Fetches an X.509 CRL through URLConnection for ftp or file URLs and parses it with the named
 * provider's CertificateFactory. getCRL() turns the stored string into a URL and delegates to
 * getCRL(URL), which checks the scheme, reads the stream and closes it. Checked failures are
 * logged and wrapped in TransportException. An unaccepted scheme instead raises the unchecked
 * UnsupportedOperationException, which passes through both methods unwrapped.
 */
package com.lordara.cpv.crl.fetcher.impl;

import com.lordara.cpv.crl.fetcher.CRLDataTransporter;
import com.lordara.cpv.crl.fetcher.TransportException;
import com.lordara.cpv.util.Debug;
import com.lordara.provider.crypto.LordaraProvider;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;

public class FtpTransporter extends AbstractCRLDataTransporter {

	public FtpTransporter(String cdpUrl) {
		super(cdpUrl);
	}
	
	public FtpTransporter(URL cdpUrl) { 
		super(cdpUrl);
	}
	
	public X509CRL getCRL() throws TransportException { 
		URL ftpUrl = null;
		try { 
			// A malformed string, for example one without a scheme, fails here before any
			// connection is tried.
			ftpUrl = new URL(cdpUrl);
		} catch (MalformedURLException ex) { 
			Debug.handleException(ex);
			throw new TransportException(ex);
		}
		
		try { 
			return getCRL(ftpUrl);
		} catch (TransportException ex) { 
			Debug.handleException(ex);
			// The same exception instance is rethrown, so callers still see the cause that
			// getCRL(URL) wrapped.
			throw ex;
		}
	}
	
	public X509CRL getCRL(URL cdpUrl) throws TransportException { 
		// check protocol
		String protocol = cdpUrl.getProtocol();
		
		if (!protocol.toLowerCase().equals("ftp") && !protocol.toLowerCase().equals("file")) { 
			throw new UnsupportedOperationException("Protocol " + protocol + " is not supported.");
		}
		
		X509CRL crl;
		InputStream is = null;
		try { 
            // Connection or read errors from the URL handler arrive as IOException and are wrapped
            // below.
            URLConnection urlConn = cdpUrl.openConnection(); 
            
            is = urlConn.getInputStream();

			// Requires the Lordara provider to be registered, otherwise NoSuchProviderException is
			// wrapped and thrown.
			CertificateFactory cf = CertificateFactory.getInstance("X.509", "Lordara");

			crl = (X509CRL) cf.generateCRL(is);

		} catch (CertificateException ce) { 
			Debug.handleException(ce);
			throw new TransportException(ce);
		} catch (CRLException crle) { 
			Debug.handleException(crle);
			throw new TransportException(crle);
		} catch (NoSuchProviderException nspe) { 
			Debug.handleException(nspe);
			throw new TransportException(nspe);
		} catch (IOException ioe) { 
			Debug.handleException(ioe);
			throw new TransportException(ioe);
		} finally { 
			// The stream is null when the connection failed, so only a stream that was actually
			// opened is closed.
			if (is != null) { 
				try { 
					is.close();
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
			
			CRLDataTransporter dt = new FtpTransporter(args.length > 0 ? args[0] : "ftp://ftp.example/pub/TestCA.crl");
			
			System.out.println(dt.getCRL().toString());
			
		} catch (Exception ex) { 
			ex.printStackTrace();
		}
	}

}
