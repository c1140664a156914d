/*
 * Encodes and decodes a status followed by three optional parts: one certificate, a set of CA
 * certificates and a history of CertifiedKeyPair entries, each wrapped in its own context tag. A
 * part is written only when it holds something, meaning cert is non-null or caCert or keyHist is
 * non-empty. decode clears or nulls each part that is absent, so a reused instance does not keep
 * old content.
 */
package com.lordara.pkix.cmp;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.ASN1Type;
import com.lordara.pki.x509.Certificates;
import com.lordara.pki.x509.X509CertImpl;

import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;

/**
 * KeyRecRepContent: a status, followed by an optional certificate [0],
 * optional CA certificates [1] and an optional key pair history [2],
 * each explicitly tagged.
 */

public class KeyRecRepContent implements ASN1Type {

	/**
	 * Null means the [0] part is absent.
	 */
	private X509Certificate cert;

	private PKIStatusInfo status = new PKIStatusInfo();

	private Certificates caCert = new Certificates();	

	private Vector keyHist = new Vector();


	public KeyRecRepContent() {
	}

	public void
	encode(ASN1Encoder enc)	throws ASN1Exception {
		int explicitID;
		int seqOfID;


		int seqID = enc.encodeSequence();

		status.encode(enc);

		if(cert != null) {
			explicitID = enc.encodeExplicit(ASN1Tag.makeContextTag(0));
			try {
				enc.encodeAny(cert.getEncoded());
			}
			catch (Exception e) {
				// Certificate encoding errors are rethrown as ASN1Exception so that encode keeps
				// its declared exception type.
				throw new ASN1Exception(e);
			}
			enc.endOf(explicitID);
		}

		if (caCert.size() > 0) {
			explicitID = enc.encodeExplicit(ASN1Tag.makeContextTag(1));
			caCert.encode(enc);
			enc.endOf(explicitID);
		}

		if(keyHist.size() > 0) {
			explicitID = enc.encodeExplicit(ASN1Tag.makeContextTag(2));
			// The [2] part is an explicit tag around a SEQUENCE OF, so both must be closed, the
			// inner one first.
			seqOfID = enc.encodeSequenceOf();
			for(int i = 0; i < keyHist.size(); i++) {
				CertifiedKeyPair ckp = (CertifiedKeyPair)keyHist.elementAt(i);
				ckp.encode(enc);
			}
			enc.endOf(seqOfID);
			enc.endOf(explicitID);
		}
		enc.endOf(seqID);
	}

	public void
	decode(ASN1Decoder dec) throws ASN1Exception {
		int explicitID;
		int seqOfID;

		int seqID = dec.decodeSequence();

		status.decode(dec);

		if(!dec.nextIsOptional(ASN1Tag.makeExplicitTag(0))) {
			explicitID = dec.decodeExplicit(ASN1Tag.makeContextTag(0));

			// A decoded certificate is always held as an X509CertImpl, whatever type a caller
			// passed to setCertificate earlier.
			X509CertImpl crt = new X509CertImpl();
			crt.decode(dec);

			dec.endOf(explicitID);
			cert = crt;
		}
		else {
			cert = null;
		}

		if (!dec.nextIsOptional(ASN1Tag.makeExplicitTag(1))) {
			explicitID = dec.decodeExplicit(ASN1Tag.makeContextTag(1));
			caCert.decode(dec);
			dec.endOf(explicitID);
		}
		else
			caCert.clear();

		// The history is emptied before the optional check, so afterwards it reflects only the
		// decoded message.
		keyHist.removeAllElements();
		if(!dec.nextIsOptional(ASN1Tag.makeExplicitTag(2))) {
			explicitID = dec.decodeExplicit(ASN1Tag.makeContextTag(2));
			seqOfID = dec.decodeSequenceOf();
			while(!dec.endOf(seqOfID)) {
				CertifiedKeyPair ckp = new CertifiedKeyPair();
				ckp.decode(dec);
				keyHist.addElement(ckp);
			}
			dec.endOf(explicitID);
		}
		dec.endOf(seqID);
	}


	public void
	setStatusInfo(PKIStatusInfo status) {
		// Stores the reference without copying it, so later changes to the argument show up in the
		// encoding.
		this.status = status;
	}

	public PKIStatusInfo
	getStatusInfo() {
		return status;
	}

	public X509Certificate
	getCertificate() {
		return cert;
	}

	public void
	setCertificate(X509Certificate cert) {
		this.cert = cert;
	}

	public X509Certificate[]
	getCACertificates() {
		return caCert.getCertificates();
	}

	public void
	addCACertificate(X509Certificate cert) {
		caCert.add(cert);
	}


	public void
	clearKeyHistorys() {
		keyHist.removeAllElements();
	}

	public int
	nOfkeyHistorys() {
		return keyHist.size();
	}

	public Enumeration
	keyHistorys() {
		return keyHist.elements();
	}

	public void
	addKeyHistory (CertifiedKeyPair ckp)	{
		keyHist.addElement(ckp);
	}

}
