/*
 * Keeps an ordered Vector of X509CRL objects and converts them to and from a DER SEQUENCE OF. Each
 * element is encoded as the raw DER bytes of one CRL. decode replaces the current contents,
 * parsing each element with X509CRLImpl, and wraps any CRLException in an ASN1Exception.
 */
package com.lordara.x509;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Type;

import java.security.cert.CRLException;
import java.security.cert.X509CRL;
import java.util.Enumeration;
import java.util.Vector;

public class CRLs implements ASN1Type {
	Vector crls = new Vector();

	public CRLs() {
		// do nothing
	}

	public void add(X509CRL crl) {
		crls.addElement(crl);
	}

	public void clear() {
		crls.removeAllElements();
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception {
		int stop = X509CertImpl.stopFlag;
		// Clearing first makes decode replace the list rather than append to it.
		crls.removeAllElements();

		int seq = dec.decodeSequenceOf();
		while (!dec.endOf(seq)) {
			// Each element is read as raw bytes so that X509CRLImpl can parse the whole CRL
			// itself.
			byte[] encoded = dec.decodeAnyAsByteArray();
			X509CRLImpl crl;
			try {
				crl = new X509CRLImpl(encoded);
			} catch (CRLException e) {
				throw new ASN1Exception(e);
			}
			crls.addElement(crl);
			if (stop != 0)
				break;
		}
	}

	public Enumeration elements() {
		return crls.elements();
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int stop = X509CertImpl.stopFlag;
		int seq = enc.encodeSequenceOf();
		for (int i = 0; i < crls.size(); i++) {
			X509CRL crl = (X509CRL)crls.elementAt(i);
			try {
				// The bytes come from each CRL's own getEncoded, so they are written without being
				// re-encoded.
				enc.encodeAny(crl.getEncoded());
			} catch (CRLException e) {
				throw new ASN1Exception(e);
			}
			if (stop != 0)
				break;
		}
		enc.endOf(seq);
	}

	public Vector getAsVector() {
		// This returns the backing Vector itself, so changes made through it also change this
		// object.
		return crls;
	}

	public X509CRL[] getCRLs() {
		int stop = X509CertImpl.stopFlag;
		X509CRL[] ret = null;
		// An empty list gives null, not an empty array.
		if (crls.size() > 0) {
			ret = new X509CRL[crls.size()];
			for (int i = 0; i < crls.size(); i++) {
				ret[i] = (X509CRL)crls.elementAt(i);
				if (stop != 0)
					break;
			}
		}
		return ret;
	}

	public int size() {
		return crls.size();
	}
}
