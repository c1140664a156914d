package com.lordara.pki.x509;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Type;

import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Vector;

/**
 * This class represents a set of X509Certificates, the certificate
 * counterpart of {@link CRLs}.
 */
public class Certificates implements ASN1Type {
	/**
	 * Holds X509Certificate objects only.
	 */
	Vector						certs = new Vector();

	/**
	 * Add the certificate into the list.
	 */
	public void add(X509Certificate cert) {
		certs.addElement(cert);
	}

	/**
	 * return the number of certificates in the list
	 */
	public int size() {
		return certs.size();
	}

	/**
	 *  Clear the list of certificates
	 */
	public void clear() {
		certs.removeAllElements();
	}

	/**
	 * @return the nth certificate of the list
	 */
	public X509Certificate elementAt(int nth) {
		return (X509Certificate)certs.elementAt(nth);
	}

	/**
	 * get the certificates as a vector object
	 *
	 * @return      the Vector of X509Certificates
	 */
	public Vector getAsVector() {
		// This is the list itself, not a copy, so changes made through it change this set.
		return certs;
	}

	/**
	 * get the certificates as X509Certificate[] object
	 *
	 * @return      the array of X509Certificates
	 */
	public X509Certificate[] getCertificates() {
		// A fresh array each call; changing it leaves the list unchanged.
		X509Certificate		ret[] = new X509Certificate[certs.size()];
		certs.copyInto(ret);
		return ret;
	}

	/**
	 *  Build the certificates from the ANS1 encoding (SEQUENCE OF Certificate)
	 *
	 *  @param dec	the ASN1Decoder which holds a Certificates object
	 *
	 *  @throws ASN1Exception ASN1 syntax error
	 */
	public void decode(ASN1Decoder dec) throws ASN1Exception {
		int			id;

		// Earlier content is dropped. If decoding fails, the list keeps the certificates decoded
		// before the failure.
		certs.removeAllElements();

		id = dec.decodeSequenceOf();
		while (!dec.endOf(id)) {
			// Each element is taken as its raw encoding and parsed by X509CertImpl; a parse
			// failure becomes an ASN1Exception.
			byte[] dat = dec.decodeAnyAsByteArray();
			try {
				certs.addElement(new X509CertImpl(dat));
			} catch (CertificateException ex) {
				throw new ASN1Exception(ex);
			}
		}
	}

	/**
	 * Encode the certificates into its byte array form.
	 *
	 * @param enc	The ASN1Encoder
	 *
	 * @throws ASN1Exception ASN1 syntax error
	 */
	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int			id;

		id = enc.encodeSequenceOf();
		for (int i = 0; i < certs.size(); i++) {
			try {
				// Each certificate's own encoding is written as it is, in list order.
				enc.encodeAny(((X509Certificate)certs.elementAt(i)).getEncoded());
			} catch (CertificateEncodingException ex) {
				throw new ASN1Exception(ex);
			}
		}
		enc.endOf(id);
	}
}
