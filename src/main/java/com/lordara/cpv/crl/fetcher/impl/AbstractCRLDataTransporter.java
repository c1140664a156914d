/*
 * Base for CRL transporters that keeps the distribution point location as a string, with the URL
 * constructors converting it through toString, and leaves fetching and parsing to each subclass's
 * getCRL.
 */
package com.lordara.cpv.crl.fetcher.impl;

import com.lordara.cpv.crl.fetcher.CRLDataTransporter;
import com.lordara.cpv.crl.fetcher.TransportException;

import java.net.URL;
import java.security.cert.X509CRL;

public abstract class AbstractCRLDataTransporter implements CRLDataTransporter {
	
	protected String cdpUrl;
	/**
	 * HttpTransporter sends this as a Content-type request header when it is non-null; it stays
	 * null unless a two-argument constructor sets it.
	 */
	protected String crlformat;
	/**
	 * LdapTransporter reads this to choose the delta attribute over the full CRL attribute.
	 */
	protected boolean forDeltaCrl;

	protected AbstractCRLDataTransporter() { 
	}
	
	public AbstractCRLDataTransporter(String cdpUrl) { 
		this.cdpUrl = cdpUrl;
	}
	
	public AbstractCRLDataTransporter(java.net.URL cdpUrl) { 
		this.cdpUrl = cdpUrl.toString();
	}
	
	public AbstractCRLDataTransporter(String cdpUrl, String crlformat) { 
		this.cdpUrl = cdpUrl;
		this.crlformat = crlformat;
	}
	
	public AbstractCRLDataTransporter(java.net.URL cdpUrl, String crlformat) { 
		this.cdpUrl = cdpUrl.toString();
		this.crlformat = crlformat;
	}
	
	public abstract X509CRL getCRL() throws TransportException; 
	
	public boolean isForDeltaCrl() { 
		return forDeltaCrl;
	}
	
	public void setForDeltaCrl(boolean value) { 
		this.forDeltaCrl = value;
	}
}
