/*
 * Converts PKCS#12 safe bag values between Java objects and DER bytes, choosing the structure by
 * comparing the bag identifier against five constants. Key bags and shrouded key bags delegate to
 * PrivateKeyInfo and EncryptedPrivateKeyInfo, and safe contents bags delegate to SafeContents.
 * Certificate and CRL bags are wrapped by hand as a SEQUENCE of a type identifier and an explicit
 * [0] OCTET STRING holding the certificate or CRL encoding. Both directions return null for an
 * identifier that matches no constant. Any failure, including a bagValue of the wrong class, is
 * wrapped in PKCS12Exception.
 */
package com.lordara.pki.pkcs12;

import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.pkcs8.EncryptedPrivateKeyInfo;
import com.lordara.pki.pkcs8.PrivateKeyInfo;
import com.lordara.pki.x509.X509CRLImpl;
import com.lordara.pki.x509.X509CertImpl;

import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;

public class BagFactory {
	/**
	 * Identifiers are built from names rather than dotted numbers, and equals against these
	 * constants drives both dispatch chains.
	 */
	public static final ASN1OID keyBag = new ASN1OID("keyBag");
	public static final ASN1OID pkcs8ShroudedKeyBag = new ASN1OID("pkcs8ShroudedKeyBag");
	public static final ASN1OID certBag = new ASN1OID("certBag");
	public static final ASN1OID crlBag = new ASN1OID("crlBag");
	public static final ASN1OID safeContentBag = new ASN1OID("safeContentsBag");

	public static byte[] encodeBag(ASN1OID bagId, Object bagValue) throws PKCS12Exception {
		byte[] bs = null;
		try {
			if (bagId.equals(keyBag)) {
				DEREncoder enc = new DEREncoder();
				PrivateKeyInfo pki = (PrivateKeyInfo) bagValue;
				pki.encode(enc);
				bs = enc.toByteArray();
			} else if (bagId.equals(pkcs8ShroudedKeyBag)) {
				DEREncoder enc = new DEREncoder();
				EncryptedPrivateKeyInfo epki = (EncryptedPrivateKeyInfo) bagValue;
				epki.encode(enc);
				bs = enc.toByteArray();
			} else if (bagId.equals(certBag)) {
				Certificate cert = (Certificate) bagValue;
				DEREncoder enc = new DEREncoder();
				int id = enc.encodeSequence();
				// Only X.509 certificates get a payload; any other Certificate yields an empty
				// SEQUENCE.
				if (cert instanceof X509Certificate) {
					enc.encodeObjectIdentifier("x509Certificate");
					int exp = enc.encodeExplicit(ASN1Tag.makeExplicitTag(0));
					enc.encodeOctetString(cert.getEncoded());
					enc.endOf(exp);
				}
				enc.endOf(id);
				bs = enc.toByteArray();
			} else if (bagId.equals(crlBag)) {
				CRL crl = (CRL) bagValue;
				DEREncoder enc = new DEREncoder();
				int id = enc.encodeSequence();
				// Likewise, a CRL that is not an X509CRL is encoded as an empty SEQUENCE.
				if (crl instanceof X509CRL) {
					// CRLs are tagged with the same identifier name as certificates; decodeBag
					// accepts that name as well as the CRL identifier name.
					enc.encodeObjectIdentifier("x509Certificate");
					int exp = enc.encodeExplicit(ASN1Tag.makeExplicitTag(0));
					enc.encodeOctetString(((X509CRL) crl).getEncoded());
					enc.endOf(exp);
				}
				enc.endOf(id);
				bs = enc.toByteArray();
			} else if (bagId.equals(safeContentBag)) {
				SafeContents safe = (SafeContents) bagValue;
				DEREncoder enc = new DEREncoder();
				safe.encode(enc);
				bs = enc.toByteArray();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// printStackTrace runs before wrapping, so every failure is also printed to standard
			// error.
			throw new PKCS12Exception(e.toString());
		}

		return bs;
	}

	/**
	 * Certificate bags are parsed only for "x509Certificate" and CRL bags for "x509CRL" or the
	 * "x509Certificate" that encodeBag writes; any other identifier returns null, though the
	 * structure is still read.
	 */
	public static Object decodeBag(ASN1OID bagId, byte[] bagValue) throws PKCS12Exception {

		Object o = null;
		try {
			if (bagId.equals(keyBag)) {
				DERDecoder dec = new DERDecoder(bagValue);
				PrivateKeyInfo pki = new PrivateKeyInfo();
				pki.decode(dec);
				o = pki;

			} else if (bagId.equals(pkcs8ShroudedKeyBag)) {

				DERDecoder dec = new DERDecoder(bagValue);
				EncryptedPrivateKeyInfo epki = new EncryptedPrivateKeyInfo();
				epki.decode(dec);
				o = epki;
			} else if (bagId.equals(certBag)) {

				DERDecoder dec = new DERDecoder(bagValue);
				int id = dec.decodeSequence();
				ASN1OID oid = dec.decodeObjectIdentifier();
				int expId = dec.decodeExplicit(ASN1Tag.makeExplicitTag(0));
				byte[] certBytes = dec.decodeOctetString();
				// The inner decoder is created from the octet string contents, and the certificate
				// is parsed only after the outer explicit tag has been closed.
				DERDecoder dec2 = new DERDecoder(certBytes);
				dec.endOf(expId);
				Certificate cert = null;
				if (oid.getName().equals("x509Certificate")) {
					X509CertImpl xcert = new X509CertImpl();
					xcert.decode(dec2);
					cert = xcert;
				} 

				// For an unrecognised type identifier cert stays null, so the caller receives null
				// even for a well-formed bag.
				dec.endOf(id);
				o = cert;
			} else if (bagId.equals(crlBag)) {

				DERDecoder dec = new DERDecoder(bagValue);
				int id = dec.decodeSequence();
				ASN1OID oid = dec.decodeObjectIdentifier();
				int expId = dec.decodeExplicit(ASN1Tag.makeExplicitTag(0));
				DERDecoder dec2 = new DERDecoder(dec.decodeOctetString());
				dec.endOf(expId);
				CRL crl = null;
				if (oid.getName().equals("x509CRL") || oid.getName().equals("x509Certificate")) {
					// Either accepted identifier leads to the same X509CRLImpl parse of the octet
					// string contents.
					crl = new X509CRLImpl();
					((X509CRLImpl) crl).decode(dec2);
				} 

				dec.endOf(id);
				o = crl;
			} else if (bagId.equals(safeContentBag)) {

				DERDecoder dec = new DERDecoder(bagValue);
				SafeContents sc = new SafeContents();
				sc.decode(dec);
				o = sc;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new PKCS12Exception(e.toString());
		}

		return o;
	}
}
