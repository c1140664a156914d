/*
 * Loads a single X.509 CRL from a local file whose path is the stored cdpUrl string, and parses it
 * with the CertificateFactory of the provider registered under the name given in getCRL. That
 * provider must be added to Security first, as main does; otherwise the lookup fails and surfaces
 * as TransportException.
 */
package com.lordara.cpv.crl.fetcher.impl;

import com.lordara.cpv.crl.fetcher.CRLDataTransporter;
import com.lordara.cpv.crl.fetcher.TransportException;
import com.lordara.cpv.util.Debug;
import com.lordara.provider.crypto.LordaraProvider;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URL;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;

public class FileTransporter extends AbstractCRLDataTransporter {

	/**
	 * The string is used directly as a file system path and is never parsed as a URL.
	 */
	public FileTransporter(String cdpUrl) {
		super(cdpUrl);
	}
	
	public FileTransporter(URL cdpUrl) { 
		throw new UnsupportedOperationException("Not supported");
	}
	
	/**
	 * Reads one CRL from the local file named by cdpUrl, using the "Lordara" provider. Every
	 * failure is logged and rethrown as TransportException.
	 */
	public X509CRL getCRL() throws TransportException { 
		// Declared outside the try so the finally block can close whatever stream was opened, even
		// when parsing fails.
		FileInputStream fis = null;
		X509CRL crl;
		String filePath = cdpUrl;
		try { 
			// Open an input file
			fis = new FileInputStream(filePath); 
			// Create an instance of CertificateFactory and get a CRL
			CertificateFactory cf = CertificateFactory.getInstance("X.509", "Lordara");

			// generateCRL reads the first CRL from the stream, and an X.509 factory returns an
			// X509CRL, so the cast holds.
			crl = (X509CRL) cf.generateCRL(fis);
		} catch (FileNotFoundException fnfe) { 
			Debug.handleException(fnfe);
        	throw new TransportException(fnfe);
		} catch (CertificateException ce) { 
			Debug.handleException(ce);
        	throw new TransportException(ce);
		} catch (NoSuchProviderException nspe) { 
			Debug.handleException(nspe);
        	throw new TransportException(nspe);
		} catch (CRLException crle) { 
			Debug.handleException(crle);
        	throw new TransportException(crle);
		} finally { 
			// The stream is null when the file could not be opened, so there is nothing to close;
			// a failing close is swallowed so it never hides the result or the exception already
			// being thrown.
			if (fis != null) {
				try { 
					fis.close();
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
			
			// A path in the first argument overrides the built-in default.
			CRLDataTransporter dt = new FileTransporter(args.length > 0 ? args[0] : "D:/eclipse/workspace/Carbon/crls/TestCA.crl");
			
			System.out.println(dt.getCRL().toString());
			
		} catch (Exception ex) { 
			ex.printStackTrace();
		}
	}
}
