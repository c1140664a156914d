/*
 * Loads one X.509 certificate from a file path or from bytes holding either raw DER or PEM text
 * that starts with the BEGIN marker. The path overload reads the whole file and hands the bytes to
 * the byte overload. That overload strips the PEM armour, base64-decodes the body and parses it
 * through the named provider.
 */
package com.lordara.cpv.util;

import com.lordara.pki.util.Base64Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class CertUtil {

	public static final String certBeginString  = "-----BEGIN CERTIFICATE-----";
	public static final String certEndString  = "-----END CERTIFICATE-----";

	/**
	 * I/O errors propagate to the caller, but any parse failure is printed and turned into null.
	 */
	public static X509Certificate loadCertificate(String cacerts) throws IOException, FileNotFoundException {

		X509Certificate certificate = null;
		File    tmp     = new File(cacerts);
		FileInputStream in = new FileInputStream (tmp);

		int size = in.available();
		byte[] certB = new byte[size];
		in.read(certB);
		in.close();

		try {


			certificate =  loadCertificate(certB);

		} catch(Exception e) {

			System.err.println(e);
			e.printStackTrace();

			certificate = null;
		}

		return certificate;

	}

	/**
	 * Accepts DER or PEM bytes; the "Lordara" provider must be registered or every call fails.
	 */
	public static X509Certificate loadCertificate(byte[] rawCertDER) throws Exception
	{

		X509Certificate		cf = null;
		CertificateFactory	certFactory = null;
		byte    []			rawCert    = null;

		try {

			byte[] temprawCert = rawCertDER;

			// if pem type...

			byte[] pemType = certBeginString.getBytes();

			byte[] comp = new byte[pemType.length];

			// Copies as many leading bytes as the marker has; shorter input throws here and is
			// rethrown below as a plain Exception.
			for(int i=0;i<pemType.length;i++) {
				comp[i] = temprawCert[i];
			}

			if(certBeginString.equals(new String(comp))) {
				String pemCert = new String(rawCertDER);
				// Skips one character after BEGIN and one before END, the line breaks around the
				// base64 body.
				String temp = pemCert.substring(certBeginString.length()+1,pemCert.indexOf(certEndString)-1);

				rawCert = Base64Util.decode(temp.getBytes());

			} else {
				rawCert = rawCertDER;
			}

			ByteArrayInputStream bais		= new ByteArrayInputStream(rawCert);

			certFactory = CertificateFactory.getInstance("X.509", "Lordara");
			cf = (X509Certificate)certFactory.generateCertificate(bais);

		} catch(Exception e) {

			System.out.println("CertificateUtil:loadCertificate:Exception:["+e.getMessage()+"]");
			// Rewrapped with only the original exception's toString text as message.
			throw new Exception(e.toString());

		}

		return cf;

	}

}
