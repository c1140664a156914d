/*
 * Holds an X.509 certificate as separate parsed fields and converts it to and from DER. Decoding
 * keeps the raw TBSCertificate bytes and the whole encoding, so verification and getEncoded reuse
 * the exact bytes received. Setters only flag state: tbsModified forces the TBS part to be
 * re-encoded, and modified forces the outer structure to be rebuilt. To issue a certificate, set
 * the fields, call sign, then call getEncoded. Key usage, basic constraints and the public key are
 * derived on first request and then cached.
 */
package com.lordara.pki.x509;

import com.lordara.pki.asn1.ASN1BitString;
import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.ASN1Type;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.pki.asn1.useful.Extension;
import com.lordara.pki.asn1.useful.Extensions;
import com.lordara.pki.asn1.useful.Name;
import com.lordara.pki.asn1.useful.PublicKeyInfo;
import com.lordara.pki.asn1.useful.Time;
import com.lordara.pki.util.Hex;
import com.lordara.pki.x509.extensions.BasicConstraints;
import com.lordara.pki.x509.extensions.KeyUsage;
import com.lordara.pki.x509.extensions.SubjectAltName;
import com.lordara.provider.crypto.LordaraProvider;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.TimeZone;

import javax.security.auth.x500.X500Principal;

public class X509CertImpl extends X509Certificate implements ASN1Type, X509SubjectName {
	/**
	 * Cached full DER encoding; it is rebuilt by getEncoded whenever modified or tbsModified is
	 * set, or when it is still null.
	 */
	protected byte[] encoded;
	/**
	 * Set when the signature or algorithm changes, so the outer SEQUENCE is re-encoded even if the
	 * TBS bytes are still valid.
	 */
	protected boolean modified;

	/**
	 * Cached TBSCertificate bytes; after decode these are the exact input bytes, which verify
	 * signs over unchanged.
	 */
	protected byte[] encodedTBSCert = null;
	/**
	 * Starts true so a newly built certificate encodes its TBS part on first use.
	 */
	protected boolean tbsModified = true;

	/**
	 * -2 means not yet computed, -1 means no CA basic constraints, and any other value is the
	 * cached path length.
	 */
	protected int basicConstraints = -2;
	protected boolean[] keyusage = null;

	/**
	 * Stored one higher than the DER value, so 1, 2 and 3 mean v1, v2 and v3.
	 */
	protected int version = 1;
	protected BigInteger serial = null;
	/**
	 * Algorithm inside the TBSCertificate; signatureAlg holds the one in the outer structure, and
	 * verify requires their OIDs to match.
	 */
	protected AlgorithmID sigAlg = new AlgorithmID();
	protected Name issuer = new Name();
	protected Time notBefore = new Time();
	protected Time notAfter = new Time();
	protected Name subject = new Name();
	protected PublicKeyInfo keyInfo = new PublicKeyInfo();
	protected byte[] issuerUID = null;
	protected byte[] subjectUID = null;
	protected Extensions exts = new Extensions();
	protected AlgorithmID signatureAlg = new AlgorithmID();
	protected ASN1BitString signature = new ASN1BitString();
	/**
	 * Lazily converted from keyInfo by getPublicKey; setPublicKey sets it directly.
	 */
	protected PublicKey pubKey;

	public X509CertImpl() {
	}

	public X509CertImpl(InputStream is)
			throws java.security.cert.CertificateException, java.io.IOException {
		this();
		try {
			// An ASN1Exception that wraps an IOException is rethrown as that IOException, so
			// stream failures stay distinct from malformed data.
			decode((InputStream) is);
		} catch (com.lordara.pki.asn1.ASN1Exception ex) {
			Throwable e = ex.getCause();

			if (e instanceof java.io.IOException)
				throw (java.io.IOException) e;
			else
				throw new java.security.cert.CertificateException("X509Certificate."
						+ ex.toString());
		} catch (Exception e) {
			throw new java.security.cert.CertificateException("X509Certificate."
					+ e.toString());
		}
	}

	public X509CertImpl(byte[] b) throws CertificateException {
		this();
		try {
			decode(b);
		} catch (Exception e) {
			throw new CertificateException("X509Certificate." + e.toString());
		}
	}

	public void decode(byte[] b) throws ASN1Exception {
		DERDecoder dec = new DERDecoder(b);
		decode(dec);
		// Keeps a copy of the input as the encoded form, so getEncoded returns the original bytes
		// until a setter marks a change.
		encoded = (byte[]) b.clone();
		modified = false;
	}

	public void decode(InputStream in) throws ASN1Exception {
		DERDecoder dec = new DERDecoder(in);
		// Unlike the byte-array form, this leaves encoded null, so the first getEncoded rebuilds
		// it from the parsed fields.
		decode(dec);
	}

	private void decodeTBSCert(byte[] b) throws ASN1Exception {
		DERDecoder dec = new DERDecoder(b);

		int tbsCert = dec.decodeSequence();
		// When the explicit [0] version is absent the certificate is v1. Otherwise the stored
		// integer is incremented, so an encoded 2 becomes version 3.
		if (dec.nextIsOptional(ASN1Tag.makeExplicitTag(0))) {
			version = 1;
		} else {
			int verExp = dec.decodeExplicit(ASN1Tag.makeContextTag(0));
			version = dec.decodeIntegerAsInt();
			dec.endOf(verExp);
			version++; /* V1 <= 0 */
		}

		serial = dec.decodeInteger();
		sigAlg.decode(dec);
		issuer.decode(dec);

		int valid = dec.decodeSequence();
		notBefore.decode(dec);
		notAfter.decode(dec);
		dec.endOf(valid);

		subject.decode(dec);
		keyInfo.decode(dec);

		if (dec.nextIsOptional(ASN1Tag.makeContextTag(1))) {
			issuerUID = null;
		} else {
			// The UIDs are read as raw octet bytes under implicit tags [1] and [2]. A missing tag
			// sets the field to null, so stale values from an earlier decode do not survive.
			dec.nextIsImplicit(ASN1Tag.makeContextTag(1));
			issuerUID = dec.decodeOctetString();
		}

		if (dec.nextIsOptional(ASN1Tag.makeContextTag(2))) {
			subjectUID = null;
		} else {
			dec.nextIsImplicit(ASN1Tag.makeContextTag(2));
			subjectUID = dec.decodeOctetString();
		}
		if (dec.nextIsOptional(ASN1Tag.makeExplicitTag(3))) {
			// Clearing on absence stops extensions from a previous decode into this object from
			// leaking into the new one.
			exts.clear();
		} else {
			int ext = dec.decodeExplicit(ASN1Tag.makeContextTag(3));
			exts.decode(dec);
			dec.endOf(ext);
		}
		dec.endOf(tbsCert);
	}

	private byte[] encodeTBSCert() throws ASN1Exception {
		// Reuses the cached bytes unless a setter has set tbsModified, which keeps decoded
		// certificates byte-identical.
		if (tbsModified == false && encodedTBSCert != null)
			return encodedTBSCert;

		DEREncoder enc = new DEREncoder();
		int tbsCert = enc.encodeSequence();

		// The version is derived from content, not from the stored field. Any extension gives v3,
		// a UID without extensions gives v2, and otherwise v1, so a decoded v3 certificate with no
		// extensions re-encodes as v1.
		if (exts.size() > 0)
			version = 3;
		else if (issuerUID != null || subjectUID != null)
			version = 2;
		else
			version = 1;

		// v1 omits the version field; otherwise the DER value is one less, so v3 writes 2.
		if (version > 1) {
			int verExp = enc.encodeExplicit(ASN1Tag.makeContextTag(0));
			enc.encodeInteger(version - 1);
			enc.endOf(verExp);
		}
		enc.encodeInteger(serial);
		sigAlg.encode(enc);
		issuer.encode(enc);

		int valid = enc.encodeSequence();
		notBefore.encode(enc);
		notAfter.encode(enc);
		enc.endOf(valid);
		subject.encode(enc);
		// The key info and the extensions are inserted as ready-made encodings through encodeAny.
		enc.encodeAny(keyInfo.getEncoded());
		if (issuerUID != null) {
			enc.nextIsImplicit(ASN1Tag.makeContextTag(1));
			enc.encodeOctetString(issuerUID, 0, issuerUID.length);
		}
		if (subjectUID != null) {
			enc.nextIsImplicit(ASN1Tag.makeContextTag(2));
			enc.encodeOctetString(subjectUID, 0, subjectUID.length);
		}
		if (exts.size() > 0) {
			int ext = enc.encodeExplicit(ASN1Tag.makeContextTag(3));
			enc.encodeAny(exts.getEncoded());
			enc.endOf(ext);
		}
		enc.endOf(tbsCert);

		// The bytes are taken before finish() and cached before the flag is cleared, so later
		// calls return this array.
		encodedTBSCert = enc.toByteArray();
		enc.finish();
		tbsModified = false;
		return encodedTBSCert;
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int id = enc.encodeSequence();
		enc.encodeAny(encodeTBSCert());
		// The outer AlgorithmIdentifier is written from sigAlg, so after encoding both algorithm
		// fields carry the same value.
		sigAlg.encode(enc);
		enc.encodeBitString(signature);
		enc.endOf(id);
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception {
		// Indefinite lengths are turned off while parsing, since DER requires definite lengths.
		// The caller's setting is put back only after a successful decode.
		boolean allow = dec.IndefiniteLengthAllowed();
		dec.allowIndefiniteLength(false);
		int id = dec.decodeSequence();
		// The TBSCertificate is captured as raw bytes before it is parsed. Clearing tbsModified
		// then makes getTBSCertificate return exactly these bytes.
		encodedTBSCert = dec.decodeAnyAsByteArray();
		tbsModified = false;
		decodeTBSCert(encodedTBSCert);
		signatureAlg.decode(dec);
		signature = dec.decodeBitString();
		dec.endOf(id);
		dec.allowIndefiniteLength(allow);
	}

	/**
	 * Gets the encoded form of this certificate.
	 */
	public byte[] getEncoded() throws CertificateEncodingException {
		try {
			// Re-encodes whenever either part changed or no encoding exists yet. encodeTBSCert
			// clears tbsModified itself.
			if (tbsModified || modified || encoded == null) {
				DEREncoder enc = new DEREncoder();

				this.encode(enc);

				encoded = enc.toByteArray();

				enc.finish();
				modified = false;
			}
		} catch (ASN1Exception ex) {
			throw new CertificateEncodingException(ex.toString());
		}
		return encoded;

	}

	/**
	 * Verify the validity of this certificate
	 */
	public void checkValidity() throws CertificateExpiredException,
			CertificateNotYetValidException {
		Calendar date = Calendar.getInstance();
		// Checks against the current system time.
		checkValidity(date.getTime());
	}

	/**
	 * Verify the validity of this certificate for the given date
	 * 
	 * @param date
	 *            date to check against
	 */
	public void checkValidity(Date date) throws CertificateExpiredException,
			CertificateNotYetValidException {

		// Both bounds are inclusive: a date equal to notBefore or notAfter passes.
		if (notBefore.getTime().after(date))
			throw new CertificateNotYetValidException();
		if (notAfter.getTime().before(date))
			throw new CertificateExpiredException();
	}

	/** Get certificate version */
	public int getVersion() {
		return version;
	}

	/** Get certificate serial number */
	public BigInteger getSerialNumber() {
		return serial;
	}

	/** Get issuer name as a Principal */
	public Principal getIssuerDN() {
		return issuer;
	}

	/** Get issuer name as a X500Principal */
	public X500Principal getIssuerX500Principal() {
		X500Principal p = null;
		try {
			// Returns null instead of throwing if the name cannot be encoded or parsed as an
			// X500Principal.
			p = new X500Principal(issuer.getEncoded());
		} catch (Exception e) {
		}
		return p;
	}

	/** Get subject name as a Principal */
	public Principal getSubjectDN() {
		return subject;
	}

	/** Get subject name as a X500Principal */
	public X500Principal getSubjectX500Principal() {
		X500Principal p = null;
		try {
			p = new X500Principal(subject.getEncoded());
		} catch (Exception e) {
		}
		return p;
	}

	/** Get notBefore date of the certificate */
	public Date getNotBefore() {
		return new Date(notBefore.getTime().getTime());
	}

	/**
	 * Get notAfter date of the certificate
	 * <p>
	 * Notice: This routine takes care of invalid range certificates. If the
	 * certificate is invalid, we can't just simply return the invalid(earlier)
	 * date.
	 */
	public Date getNotAfter() {
		Date ret;

		// If notAfter lies before notBefore, 100 years are added in GMT. For example, a notAfter
		// one year before notBefore is returned as 99 years after notBefore.
		if (notAfter.getTime().before(notBefore.getTime())) {
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			cal.setTime(notAfter.getTime());
			cal.add(Calendar.YEAR, 100);
			ret = new Date(cal.getTime().getTime());
		} else {
			ret = new Date(notAfter.getTime().getTime());
		}

		return ret;
	}

	/**
	 * Get the "to be signed" part of the certificate.
	 * 
	 * @throws CertificateEncodingException
	 *             Unable to encode the TBSCertificate for signing
	 */
	public byte[] getTBSCertificate() throws CertificateEncodingException {
		byte[] ret;
		try {
			// Returns the cached TBS bytes when unchanged, otherwise encodes them fresh.
			ret = encodeTBSCert();
		} catch (ASN1Exception ex) {
			throw new CertificateEncodingException(ex.toString());
		}
		if (ret == null) {
			throw new CertificateEncodingException(
					"Unable to encode TBSCertificate");
		}
		return ret;
	}

	/** Get signature bits, not including algorithm identifier. */
	public byte[] getSignature() {
		return signature.getAsByteArray();
	}

	/** Get algorithm name in readable form */
	public String getSigAlgName() {
		return sigAlg.getAlgName();
	}

	/** Get signature algorithm OID */
	public String getSigAlgOID() {
		return sigAlg.getAlg();
	}

	/** Get signature algorithm parameters */
	public byte[] getSigAlgParams() {
		return sigAlg.getParameter();
	}

	public void setSignature(byte[] b) {
		signature.setByteArray(b);
		modified = true;
	}

	public void setSigAlg(AlgorithmID sigAlgId) {
		// Both the TBS and the outer algorithm identifiers get separate clones, so later changes
		// to the argument do not affect this certificate.
		sigAlg = (AlgorithmID) sigAlgId.clone();
		signatureAlg = (AlgorithmID) sigAlgId.clone();

		tbsModified = true;
		modified = true;
	}

	public boolean[] getIssuerUniqueID() {
		return null;
	}

	public boolean[] getSubjectUniqueID() {
		return null;
	}

	public boolean[] getKeyUsage() {
		// Only a non-null result is cached. With no key usage extension the lookup is repeated on
		// each call, and a parse failure is printed and yields null.
		if (keyusage == null) {
			try {
				byte[] v = getExtensionValue("2.5.29.15");
				if (v == null) {
					keyusage = null;
				} else {
					KeyUsage ku = new KeyUsage(v);
					keyusage = ku.getBooleanArray();
				}
			} catch (Exception ignore) {
				ignore.printStackTrace();
				keyusage = null;
			}
		}

		return keyusage;

	}

	public int getBasicConstraints() {
		// Computed once. A missing extension, a non-CA certificate or a parse error all give -1;
		// otherwise the result is getPathLen from the extension.
		if (basicConstraints == -2) {
			try {
				byte[] v = getExtensionValue("2.5.29.19");
				if (v == null) {
					basicConstraints = -1;
				} else {
					BasicConstraints bc = new BasicConstraints(v);

					if (bc.isCA()) {
						basicConstraints = bc.getPathLen();
					} else
						basicConstraints = -1;
				}
			} catch (Exception e) {
				basicConstraints = -1;
			}
		}
		return basicConstraints;
	}

	public void verify(PublicKey key) throws java.security.cert.CertificateException,
			NoSuchAlgorithmException, InvalidKeyException,
			NoSuchProviderException, SignatureException {
		// Uses the Lordara provider by default; the two-argument form with a null provider uses
		// the standard provider lookup instead.
		this.verify(key, LordaraProvider.NAME);
	}

	public void verify(PublicKey key, String sigProvider)
			throws java.security.cert.CertificateException,
			NoSuchAlgorithmException, InvalidKeyException,
			NoSuchProviderException, SignatureException {
		Signature sig;

		if (sigProvider == null) {
			// The algorithm comes from the TBS copy, and the check below rejects a certificate
			// whose outer algorithm OID differs.
			sig = Signature.getInstance(getSigAlgName());
		} else {
			sig = Signature.getInstance(getSigAlgName(), sigProvider);
		}

		if (sigAlg.getAlg().equals(signatureAlg.getAlg()) == false)
			throw new java.security.cert.CertificateException("Unmatched signature algorithm");

		sig.initVerify(key);
		// Signs over the cached TBS bytes, which are the received bytes for an unmodified decoded
		// certificate.
		sig.update(this.getTBSCertificate());

		boolean verify = sig.verify(this.getSignature());
		if (verify == false)
			throw new java.security.cert.CertificateException("Bad Signature");
	}

	public PublicKey getPublicKey() {
		// Converted once and cached; if conversion fails, the error is printed, null is returned,
		// and the next call tries again.
		if (pubKey == null) {
			try {
				pubKey = keyInfo.getPublicKey();
			} catch (Exception e) {
				e.printStackTrace();
				pubKey = null;
			}
		}
		return pubKey;
	}

	public void setPublicKey(PublicKey pkey) throws InvalidKeyException {
		tbsModified = true;

		// The key info is updated before the cached key, so a rejected key throws
		// InvalidKeyException before pubKey is replaced.
		keyInfo.setPublicKey(pkey);
		pubKey = pkey;
	}

	public void setPublicKeyAlg(AlgorithmID alg) {
		tbsModified = true;
		keyInfo.setAlgorithm(alg);
	}

	public Set getCriticalExtensionOIDs() {

		return exts.getCriticalOIDs();
	}

	public byte[] getExtensionValue(ASN1OID oid) {
		return exts.getExtensionValue(oid);
	}

	public byte[] getExtensionValue(String oid) {

		return exts.getExtensionValue(oid);
	}

	public Set getNonCriticalExtensionOIDs() {

		return exts.getNonCriticalOIDs();
	}

	/**
	 * Critical extensions that com.lordara.cpv reads from certificates (CertChainEntry,
	 * DefaultTrustManager, CRLCertStatusManager) or that are parsed by pki.x509.extensions.ExtKeyUsage.
	 */
	private static final Set SUPPORTED_CRITICAL = new java.util.HashSet(java.util.Arrays.asList(new String[] {
			"2.5.29.14", "2.5.29.15", "2.5.29.17", "2.5.29.19", "2.5.29.30", "2.5.29.31",
			"2.5.29.32", "2.5.29.33", "2.5.29.35", "2.5.29.36", "2.5.29.37", "2.5.29.54" }));

	public boolean hasUnsupportedCriticalExtension() {
		Set crit = getCriticalExtensionOIDs();
		// No critical extension set means nothing unsupported.
		if (crit == null)
			return false;
		for (Iterator it = crit.iterator(); it.hasNext();) {
			String oid = it.next().toString();
			// OIDs are compared as strings against SUPPORTED_CRITICAL, and the first one not
			// listed returns true.
			if (!SUPPORTED_CRITICAL.contains(oid))
				return true;
		}
		return false;
	}

	public int hashCode() {
		// Hash is built from serial and issuer, matching equals, which compares the same two
		// values.
		return (serial != null && issuer != null) ? (serial.hashCode() ^ issuer
				.hashCode()) : 0;
	}

	public boolean equals(Object o) {
		boolean ret = false;
		if (this == o) {
			ret = true;
		} else if (o instanceof X509Certificate) {
			X509Certificate x509 = (X509Certificate) o;
			// Any X509Certificate implementation can be equal if its serial number and issuer DN
			// match this one's.
			ret = serial.equals(x509.getSerialNumber());
			if (ret) {
				ret = issuer.equals(x509.getIssuerDN());
			}
		}
		return ret;
	}

	public void sign(PrivateKey key, AlgorithmID ai)
			throws NoSuchAlgorithmException, java.security.cert.CertificateException,
			InvalidKeyException {
		// Uses the Lordara provider by default; pass a null provider to the three-argument form to
		// use the standard lookup.
		this.sign(key, ai, LordaraProvider.NAME);
	}

	public void sign(PrivateKey key, AlgorithmID ai, String provider)
			throws NoSuchAlgorithmException, java.security.cert.CertificateException,
			InvalidKeyException {
		Signature sig;

		try {
			// The Signature is looked up before any field changes, so an unknown algorithm or
			// provider leaves the certificate as it was.
			if (provider == null) {
				sig = Signature.getInstance(ai.getAlgName());
			} else {
				sig = Signature.getInstance(ai.getAlgName(), provider);
			}
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
			throw new java.security.cert.CertificateException(e.toString());
		}

		sigAlg = (AlgorithmID) ai.clone();
		signatureAlg = (AlgorithmID) ai.clone();
		// Both algorithm fields are replaced and tbsModified is set before signing, so the signed
		// TBS bytes already contain the new algorithm.
		tbsModified = true;

		try {
			sig.initSign(key);
			sig.update(this.getTBSCertificate());
			signature.setByteArray(sig.sign());
		} catch (SignatureException e) {
			throw new java.security.cert.CertificateException(e.toString());
		}

		// Forces getEncoded to rebuild the outer structure with the new signature.
		modified = true;

	}

	public Extension getExtension(String oid) {
		return exts.getExtension(oid);
	}

	public Extensions getExtensions() {
		return exts;
	}

	public void addExtension(Extension ext) {

		tbsModified = true;
		// Adding, clearing or removing extensions changes the TBS part. The cached keyusage and
		// basicConstraints values are not recomputed.
		exts.add(ext);
	}

	public void clearExtensions() {
		tbsModified = true;
		exts.clear();
	}

	public void removeExtension(String oid) {
		tbsModified = true;
		exts.remove(oid);
	}

	public boolean isSelfSigned() {
		// Self-signed here means only that the subject and issuer names are equal; no signature is
		// checked. A missing or null DN gives false.
		if (subject == null || issuer == null)
			return false;
		if (subject.isNullDN() || issuer.isNullDN())
			return false;

		return subject.equals(issuer);
	}

	public void setSerialNumber(BigInteger sn) {
		tbsModified = true;
		serial = sn;
	}

	public void setNotBefore(Date t) {
		tbsModified = true;
		notBefore.setTime(t);
	}

	public void setNotAfter(Date t) {
		tbsModified = true;
		notAfter.setTime(t);
	}

	public void setForceGeneralizedTime() {
		tbsModified = true;
		// Applies to both validity times, so both are encoded as GeneralizedTime on the next TBS
		// encoding.
		notBefore.setForceGeneralizedTime(true);
		notAfter.setForceGeneralizedTime(true);
	}

	public void setIssuerDN(Name d) {
		tbsModified = true;
		issuer = d;
	}

	public void setIssuerDN(String d) {
		tbsModified = true;
		issuer = new Name(d);
	}

	public void setSubjectDN(Name d) {
		tbsModified = true;
		subject = d;
	}

	public void setSubjectDN(String d) {
		tbsModified = true;
		subject = new Name(d);
	}

	public Name getSubjectName() throws CertificateException {
		return subject;
	}

	public SubjectAltName getSubjectAltName() throws CertificateException {
		SubjectAltName san;
		try {
			byte[] b = getExtensionValue("2.5.29.17");
			// Any exception while reading or parsing the extension is rethrown as a
			// CertificateException carrying only the original message.
			san = new SubjectAltName(b);
		} catch (Exception ex) {
			throw new CertificateException(ex.getMessage());
		}
		return san;
	}

	// Human-readable dump of the certificate fields.
	public String toString() {
		StringBuffer buf = new StringBuffer(1024);

		buf.append("Version : ").append(version).append('\n');
		// The serial number is printed in hexadecimal with a 0x prefix.
		buf.append("Serial Number : 0x").append(serial.toString(16)).append(
				'\n');
		buf.append("Signature Algorithm : ").append(sigAlg.getAlgName()).append(
				'\n');
		buf.append("Issuer : ").append(issuer.toString()).append('\n');
		buf.append("Not Before : ").append(notBefore.toString()).append('\n');
		buf.append("Not After : ").append(notAfter.toString()).append('\n');
		buf.append("Subject : ").append(subject.toString()).append('\n');
		buf.append("Public Key : ").append(keyInfo.getAlgName()).append('\n');
		buf.append(Hex.prettyDump(keyInfo.getPublicKeyAsByteArray(), 48, ' ', 0x01))
				.append('\n');

		if (issuerUID != null)
			buf.append("Issuer User Identifier : ").append(Hex.dumpHex(issuerUID)).append('\n');
		if (subjectUID != null)
			buf.append("Subject User Identifier : ").append(
					Hex.dumpHex(subjectUID)).append('\n');

		if (exts.size() > 0) {
			// Each extension is formatted by X509ExtensionBuilder and written at indent level 1
			// under the heading.
			X509ExtensionBuilder builder = new X509ExtensionBuilder();
			buf.append("X509v3 Extensions :").append('\n');

			for (int i = 0; i < exts.size(); i++) {
				Extension ext = (Extension) exts.elementAt(i);
				builder.build(ext).toString(buf, 1);
			}
		}
		// The outer signatureAlg is printed here, while the header line shows the TBS sigAlg.
		buf.append("SignatureAlgorithm : ").append(signatureAlg.getAlgName()).append('\n');
		buf.append("Signature : ").append(signature.getUnusedBits()).append(
				" unused bits\n");
		buf.append(Hex.prettyDump(signature.getAsByteArray(), 48, ' ',0x01)).append('\n');

		return new String(buf);
	}
}
