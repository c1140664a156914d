/*
 * Downloads an X.509 CRL over plain http through URLConnection and parses it with the named
 * provider's CertificateFactory. getCRL() builds a URL from the stored string and delegates to
 * getCRL(URL), which checks the scheme, optionally sets a request header from crlformat, then
 * reads and closes the stream. Checked failures are logged and wrapped in TransportException.
 * https and every other scheme end in UnsupportedOperationException, which is unchecked and
 * escapes both methods unwrapped.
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

public class HttpTransporter extends AbstractCRLDataTransporter {

	public HttpTransporter(String cdpUrl) {
		super(cdpUrl);
	}
	
	public HttpTransporter(URL cdpUrl) { 
		super(cdpUrl);
	}
	
	/**
	 * For every fetch, the format string becomes the Content-type request header.
	 */
	public HttpTransporter(String cdpUrl, String crlformat) {
		super(cdpUrl, crlformat);
	}
	
	public HttpTransporter(URL cdpUrl, String crlformat) { 
		super(cdpUrl, crlformat);
	}
	
	public X509CRL getCRL() throws TransportException { 
		URL httpUrl = null;
		try { 
			httpUrl = new URL(cdpUrl);
		} catch (MalformedURLException ex) { 
			Debug.handleException(ex);
			throw new TransportException(ex);
		}
		
		try { 
			return getCRL(httpUrl);
		} catch (TransportException ex) { 
			// The same instance is rethrown after logging, so the original cause stays attached.
			Debug.handleException(ex);
			throw ex;
		}
	}
	
	public X509CRL getCRL(URL cdpUrl) throws TransportException { 
		// check protocol
		String protocol = cdpUrl.getProtocol();
		if (protocol.toLowerCase().equals("http")) { 
			X509CRL crl;
			InputStream is = null;
			try { 
	            // For an http URL this yields an HttpURLConnection, and an error status such as
	            // 404 makes getInputStream throw an IOException, which is wrapped below.
	            URLConnection urlConn = cdpUrl.openConnection(); 
	            
	            if (crlformat != null) { 
		            // This has to happen before getInputStream, because request headers cannot be
		            // changed once the request has been sent.
		            urlConn.setRequestProperty("Content-type", crlformat);
	            }
	            
	            is = urlConn.getInputStream();

				// The Lordara provider must be registered with Security before this call, as main
				// does.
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
				if (is != null) { 
					try { 
						is.close();
					} catch (Exception ex) { 
						// ignored
					}
				}
			}
	        return crl;
		} else if (cdpUrl.getProtocol().toLowerCase().equals("https")){ 
			// https is tested separately only to give a different message; this branch and the
			// final else both throw the unchecked exception.
			throw new UnsupportedOperationException("Protocol " + protocol + " is not supported yet.");
		} else { 
			throw new UnsupportedOperationException("Protocol " + protocol + " is not supported.");
		}
	}

	public static void main(String[] args) { 
		
		try { 
			// Insert the Lordara provider.
			Security.addProvider(new LordaraProvider());
			
			// The second argument supplies crlformat, so the default run also goes through the
			// header path.
			CRLDataTransporter dt = new HttpTransporter(args.length > 0 ? args[0] : "http://203.0.113.15:28088/CRL/SampleCA.crl", "x-www-form-urlencoded");
			
			System.out.println(dt.getCRL().toString());
			
		} catch (Exception ex) { 
			ex.printStackTrace();
		}
	}
}
