package com.lordara.pki.x509;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Type;

import java.security.cert.CRLException;
import java.security.cert.X509CRL;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class represents a setof X509CRLs.
 */
public class CRLs implements ASN1Type {
	/**
	 * Holds X509CRL objects only; getCRLs and encode cast each element back to X509CRL.
	 */
	Vector						crls = new Vector();

	/**
	 * Add the CRL into the list.
	 *
	 * @param  crl		the CRL to be added to the list
	 */
	public void add(X509CRL crl) {
		crls.addElement(crl);
	}

	/**
	 * return the number of CRLs in the list
	 *
	 * @return      the number of CRLs in the list
	 */
	public int size() {
		return crls.size();
	}

	/**
	 * Enumerate the CRLs in the list
	 *
	 * @return      the enumeration of X509CRLs
	 */
	public Enumeration elements() {
		return crls.elements();
	}

	/**
	 *  Clear the list of CRLs
	 */
	public void clear() {
		crls.removeAllElements();
	}

	/**
	 * get the CRLs as a vector object
	 *
	 * @return      the Vector of X509CRLs
	 */
	public Vector getAsVector() {
		// Returns the live Vector, not a copy, so changes made through it change this list.
		return crls;
	}

	/**
	 * get the CRLs as X509CRL[] object
	 *
	 * @return      the array of X509CRLs
	 */
	public X509CRL[] getCRLs() {
		// Stays null when the list is empty, so callers get null rather than a zero-length array.
		X509CRL		ret[] = null;

		if (crls.size() > 0) {
			ret = new X509CRL[crls.size()];
			for (int i = 0; i < crls.size(); i++) {
				ret[i] = (X509CRL)crls.elementAt(i);
			}
		}

		return ret;
	}

	/**
	 *  Build the CRLs from the ANS1 encoding
	 *
	 *  @param dec	the ASN1Decoder which holds a CRLs object
	 *
	 *  @throws ASN1Exception ASN1 syntax error
	 */
	public void decode(ASN1Decoder dec) throws ASN1Exception {
		X509CRL		crl;
		int			id;
		byte		dat[];

		// Decoding replaces the contents rather than appending to them.
		crls.removeAllElements();

		id = dec.decodeSequenceOf();
		while (!dec.endOf(id)) {
			// Each element is taken as raw bytes and parsed by X509CRLImpl, so every CRL keeps its
			// own exact encoding.
			dat = dec.decodeAnyAsByteArray();
			try {
				crl = new X509CRLImpl(dat);
			} catch (CRLException ex) {
				// A CRL that fails to parse aborts the whole decode, and the list keeps only the
				// CRLs read before it.
				throw new ASN1Exception(ex);
			}
			crls.addElement(crl);
		}
	}

	/**
	 * Encode the CRLs into its byte array form.
	 *
	 * @param enc	The ASN1Encoder
	 *
	 * @throws ASN1Exception ASN1 syntax error
	 */
	public void encode(ASN1Encoder enc) throws ASN1Exception {
		X509CRL		crl;
		int			id;

		id = enc.encodeSequenceOf();
		for (int i = 0; i < crls.size(); i++) {
			crl = (X509CRL)crls.elementAt(i);
			try {
				// Writes each CRL's own encoding unchanged, so the output mirrors what decode
				// read.
				enc.encodeAny(crl.getEncoded());
			} catch (CRLException ex) {
				throw new ASN1Exception(ex);
			}
		}
		enc.endOf(id);
	}
}
