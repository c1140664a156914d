/*
 * Builds, signs, parses and verifies a PKCS#10 certification request. The request is an outer
 * SEQUENCE holding the to-be-signed info (version, subject Name, public key info and [0]-tagged
 * attributes), then the signature algorithm and the signature bit string. The to-be-signed part is
 * cached in tbsEncoded and guarded by tbsModified: setters for subject, key or attributes mark it
 * stale, while signature and algorithm changes set the inherited modified flag instead. sign and
 * verify both use the bytes from encodeTBSInfo, and decode keeps the received to-be-signed bytes
 * so verification covers exactly what was signed.
 */
package com.lordara.pki.pkcs10;

import com.lordara.pki.asn1.ASN1BitString;
import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.ASN1Object;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.pki.asn1.useful.Attribute;
import com.lordara.pki.asn1.useful.Attributes;
import com.lordara.pki.asn1.useful.Name;
import com.lordara.pki.asn1.useful.PublicKeyInfo;
import com.lordara.provider.crypto.LordaraProvider;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Enumeration;

public class CertificationRequest extends ASN1Object {

	private int version;
	private Name subject;
	private PublicKeyInfo pubKeyInfo;
	private Attributes attrs;
	/**
	 * True whenever tbsEncoded no longer reflects version, subject, key or attributes;
	 * encodeTBSInfo clears it after re-encoding.
	 */
	private boolean tbsModified;

	private byte[] tbsEncoded;
	private AlgorithmID algorithm;
	private ASN1BitString signature;

	public CertificationRequest() {
		version = 0;
		subject = new Name();

		pubKeyInfo = new PublicKeyInfo();
		attrs = new Attributes();
		tbsModified = true;

		algorithm = new AlgorithmID();
		signature = new ASN1BitString();
	}

	/**
	 * Parses a DER request and keeps a copy of the input as the cached encoding, so getEncoded
	 * returns those exact bytes until something is changed.
	 */
	public CertificationRequest(byte[] data) throws ASN1Exception {
		this();
		DERDecoder dec = new DERDecoder(data);
		decode(dec);
		this.encoded = (byte[]) data.clone();
		this.modified = false;
	}

	public byte[] getEncoded() throws ASN1Exception {
		// Re-encodes through the superclass when either the to-be-signed part or the outer fields
		// changed, or nothing has been encoded yet; otherwise the cached bytes are returned.
		if (tbsModified || modified || encoded == null) super.getEncoded();
		return encoded;
	}

	public byte[] getTBSInfo() {
		byte[] bs = null;
		try {
			bs = encodeTBSInfo();
		} catch (ASN1Exception e) {
		}
		return bs;
	}

	private byte[] encodeTBSInfo() throws ASN1Exception {
		// After decode this returns the received bytes unchanged, so verify uses the exact signed
		// content.
		if (!tbsModified && tbsEncoded != null) return tbsEncoded;

		DEREncoder enc = new DEREncoder();
		int id = enc.encodeSequence();

		enc.encodeInteger(version);
		subject.encode(enc);
		enc.encodeAny(pubKeyInfo.getEncoded());
		// The attributes are written under implicit context tag [0], the same tag decodeTBSInfo
		// expects.
		enc.nextIsImplicit(ASN1Tag.makeContextTag(0));
		attrs.encode(enc);

		enc.endOf(id);
		tbsEncoded = enc.toByteArray();
		enc.finish();
		tbsModified = false;

		return tbsEncoded;
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int id = enc.encodeSequence();
		// Inserts the to-be-signed bytes as an already-encoded element, so the cached bytes appear
		// unchanged inside the outer sequence.
		enc.encodeAny(encodeTBSInfo());

		algorithm.encode(enc);
		enc.encodeBitString(signature);

		enc.endOf(id);
	}

	private void decodeTBSInfo(byte[] b) throws ASN1Exception {
		DERDecoder dec = new DERDecoder(b);

		int seq = dec.decodeSequence();

		version = dec.decodeIntegerAsInt();
		subject.decode(dec);
		pubKeyInfo.decode(dec);
		attrs.clear();
		dec.nextIsImplicit(ASN1Tag.makeContextTag(0));
		attrs.decode(dec);

		dec.endOf(seq);
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception {
		int id = dec.decodeSequence();

		// The raw to-be-signed element is captured first and parsed separately, and tbsModified is
		// cleared so the captured bytes become the cache.
		tbsEncoded = dec.decodeAnyAsByteArray();
		tbsModified = false;
		decodeTBSInfo(tbsEncoded);

		algorithm.decode(dec);
		signature = dec.decodeBitString();

		dec.endOf(id);
	}

	public void setSignatureAlgorithm(AlgorithmID ai) {
		modified = true;
		algorithm = (AlgorithmID) ai.clone();
	}

	public void setSignature(byte[] sig) {
		modified = true;
		signature.setByteArray(sig);
	}

	public AlgorithmID getSignatureAlgorithm() {
		return algorithm;
	}

	public byte[] getSignature() {
		return signature.getAsByteArray();
	}

	public void setPublicKey(PublicKey pkey) throws InvalidKeyException {
		tbsModified = true;
		pubKeyInfo.setPublicKey(pkey);
	}

	public PublicKey getPublicKey() {
		PublicKey publicKey;
		try {
			publicKey = pubKeyInfo.getPublicKey();
		} catch (Exception e) {
			e.printStackTrace();
			publicKey = null;
		}
		return publicKey;
	}

	public byte[] getPublicKeyAsIdentifier() {
		return pubKeyInfo.getPublicKeyAsIdentifier();
	}

	public Name getSubject() {
		return subject;
	}

	/**
	 * Stores the caller's Name object itself, unlike setSubject(String), which updates the
	 * existing Name in place.
	 */
	public void setSubject(Name name) {
		tbsModified = true;
		subject = name;
	}

	public void setSubject(String name) {
		tbsModified = true;
		subject.set(name);
	}

	/**
	 * The shorter sign and verify overloads default the provider to LordaraProvider.NAME, and the
	 * algorithm-name form is wrapped into an AlgorithmID.
	 */
	public void sign(PrivateKey key, String algorithmName) throws SignatureException, InvalidKeyException, NoSuchAlgorithmException {
		sign(key, algorithmName, LordaraProvider.NAME);
	}

	public void sign(PrivateKey key, String algorithmName, String providerName) throws SignatureException, InvalidKeyException, NoSuchAlgorithmException {
		sign(key, new AlgorithmID(algorithmName), providerName);
	}

	public void sign(PrivateKey key, AlgorithmID ai) throws SignatureException, InvalidKeyException, NoSuchAlgorithmException {
		sign(key, ai, LordaraProvider.NAME);
	}

	public void sign(PrivateKey key, AlgorithmID ai, String provider) throws SignatureException, InvalidKeyException, NoSuchAlgorithmException {
		Signature sig;
		try {
			// A missing provider is reported as SignatureException, since this method does not
			// declare NoSuchProviderException.
			sig = Signature.getInstance(ai.getAlgName(), provider);
		} catch (NoSuchProviderException ex) {
			throw new SignatureException(ex.toString());
		}
		sig.initSign(key);

		try {
			sig.update(encodeTBSInfo());
		} catch (ASN1Exception ex) {
			throw new SignatureException(ex.toString());
		}

		// The signature bytes are set first; setSignatureAlgorithm then records the algorithm and
		// sets modified so getEncoded re-encodes the outer structure.
		signature.setByteArray(sig.sign());
		setSignatureAlgorithm(ai);
	}

	public boolean verify() throws SignatureException, InvalidKeyException {
		return verify(LordaraProvider.NAME);
	}

	public boolean verify(String provider) throws SignatureException, InvalidKeyException {
		PublicKey pkey = getPublicKey();
		// getPublicKey yields null when the key info cannot be turned into a key, and that case is
		// reported here as InvalidKeyException.
		if (pkey == null) throw new InvalidKeyException();

		try {

			Signature sig = Signature.getInstance(algorithm.getAlgName(), provider);
			sig.initVerify(pkey);
			sig.update(encodeTBSInfo());
			return sig.verify(signature.getAsByteArray());
		} catch (Exception ex) {
			throw new SignatureException(ex.toString());
		}

	}

	public void clearAttributes() {
		tbsModified = true;
		attrs.clear();
	}

	public void add(Attribute attr) {
		tbsModified = true;
		attrs.add(attr);
	}

	public Attribute getAttribute(String id) {
		return attrs.get(id);
	}

	public Enumeration getAttributes() {
		return attrs.elements();
	}
}
