/*
 * Maps a MIME type string to a new content handler: CMP messages, OCSP responses, certificates
 * under several X.509 type names, and CRLs.
 */
package com.lordara.net;

import com.lordara.net.application.ocsp_response;
import com.lordara.net.application.pkix_cert;
import com.lordara.net.application.pkix_crl;
import com.lordara.net.application.pkixcmp;

import java.net.ContentHandler;
import java.net.ContentHandlerFactory;

/**
 * Creates content handlers for the PKI MIME types, or null for unknown types.
 * @see com.lordara.net.application.ocsp_response
 * @see com.lordara.net.application.pkix_cert
 * @see com.lordara.net.application.pkix_crl
 * @see com.lordara.net.application.pkixcmp
 *
 * @see java.net.ContentHandlerFactory
 */
public class PKIContentHandlerFactory implements ContentHandlerFactory
{
	public ContentHandler createContentHandler(String mime)
	{
		System.err.println("CONTENT HANDLER FACTORY CALLED : " + mime);

		// Matching is exact and case-sensitive, with no stripping of parameters; a null mime
		// throws NullPointerException from equals. Example: "application/x-x509-user-cert" yields
		// a pkix_cert, while "application/pkix-cert; x=y" yields null.
		return (mime.equals("application/pkixcmp")) ?
				new pkixcmp():
				(mime.equals("application/ocsp-response")) ?
				new ocsp_response():
				(mime.equals("application/pkix-cert") ||
					mime.equals("application/x-x509-ca-cert") ||
					mime.equals("application/x-x509-ca-ra-cert") ||
					mime.equals("application/x-x509-user-cert") ||
					mime.equals("application/x-x509-server-cert") ||
					mime.equals("application/x-x509-email-cert")) ?
				new pkix_cert():
				(mime.equals("application/pkix-crl")) ?
				new pkix_crl():
				null;
	}
}
