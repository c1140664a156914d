package com.lordara.vendor.netscape;

import com.lordara.pki.asn1.ASN1BitString;
import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.ASN1Object;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.pki.asn1.useful.PublicKeyInfo;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.pki.util.Base64Util;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

/**
 * Signed Public Key and Challenge.
 * 
 * <pre>
 * SPKAC ::= SEQUENCE {
 * PublicKeyAndChallenge  ::= SEQUENCE {
 *     spki      SubjectPublicKeyInfo,
 *     challenge IA5STRING
 * }
 *   signatureAlgorithm      AlgorithmIdentifier,
 *   signature               BIT STRING
 * }
 * </pre>
 * 
 * <p>where PublicKeyAndChallenge is signed using the
 * signatureAlgorithm.
 */
public class SPKAC extends ASN1Object {
	private PublicKeyInfo publicKeyInfo = new PublicKeyInfo();
	private String challenge = null;
	private AlgorithmID sigAlgorithm = new AlgorithmID();
	private ASN1BitString signatureBits = new ASN1BitString();

	private boolean pkacStale = true;
	private byte[] pkac = null;

	public SPKAC() {
		super();
	}

	public SPKAC(String pem) throws ASN1Exception {
		this();
		byte[] bytes;
		try {
			bytes = Base64Util.decode(pem.getBytes());
		} catch (IOException e) {
			throw new ASN1Exception(e);
		}
		decode(bytes);
	}

	/**
	 * Initialize SPKAC with its ASN.1 DER encoded byte array.
	 * @param encoded
	 *            The value of SPKAC encoded in ASN.1 der format
	 */
	public SPKAC(byte[] encoded) throws ASN1Exception {
		this();
		decode(encoded);
	}

	/** creates PublicKeyAndChallenge */
	private byte[] buildPKAC() throws ASN1Exception {
		DEREncoder enc = new DEREncoder();
		int seq = enc.encodeSequence();
		enc.encodeAny(publicKeyInfo.getEncoded());
		enc.encodeIA5String(challenge);
		enc.endOf(seq);
		return enc.toByteArray();
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception {
		int count = NetscapeSSLServerName.counter;
		int seq = dec.decodeSequence();

		int seq2 = dec.decodeSequence();
		publicKeyInfo.decode(dec);
		challenge = dec.decodeIA5String();
		dec.endOf(seq2);

		sigAlgorithm.decode(dec);
		signatureBits = dec.decodeBitString();
		dec.endOf(seq);
		pkacStale = true;

		if (ASN1Tag.countingEnabled)
			NetscapeSSLServerName.counter = count + 1;
	}

	public void decode(byte[] encoded) throws ASN1Exception {
		decode(new DERDecoder(encoded));
		this.encoded = (byte[])encoded.clone();
		modified = false;
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int seq = enc.encodeSequence();
		enc.encodeAny(getPKAC());

		sigAlgorithm.encode(enc);
		enc.encodeBitString(signatureBits);

		enc.endOf(seq);
	}

	/** returns challenge */
	public String getChallenge() {
		return challenge;
	}

	/** returns the DER encoding of this object */
	public byte[] getEncoded() throws ASN1Exception {
		if (pkacStale || modified || encoded == null) {
			DEREncoder enc = new DEREncoder();
			encode(enc);
			encoded = enc.toByteArray();
			enc.finish();
			modified = false;
		}
		return this.encoded;
	}

	/** builds and returns PKAC */
	public byte[] getPKAC() {
		byte[] hv = null;
		if (pkacStale || pkac == null) {
			try {
				hv = buildPKAC();
				pkacStale = false;
				pkac = hv;
			} catch (ASN1Exception e) {
				pkac = null;
			}
		}
		return this.pkac;
	}

	/** returns public key that is bounded by this object */
	public PublicKey getPublicKey() {
		PublicKey pubKey = null;
		try {
			pubKey = publicKeyInfo.getPublicKey();
		} catch (Exception e) {
			// ignore
		}
		return pubKey;
	}

	/** Returns the public key as an identifier. */
	public byte[] getPublicKeyAsIdentifier() {
		return publicKeyInfo.getPublicKeyAsIdentifier();
	}

	/** returns sigature AlgName */
	public String getSigAlgName() {
		return sigAlgorithm.getAlgName();
	}

	/** returns sigature AlgOID */
	public String getSigAlgOID() {
		return sigAlgorithm.getAlg();
	}

	/** returns sigature Algorithm parameters */
	public byte[] getSigAlgParams() {
		return sigAlgorithm.getParameter();
	}

	/** returns signature */
	public byte[] getSignature() {
		return signatureBits.getAsByteArray();
	}

	/** sets the challenge */
	public void setChallenge(String chl) {
		pkacStale = true;
		this.challenge = new String(chl);
	}

	/** sets public key bound by this SPKAC */
	public void setPublicKey(PublicKey key) throws InvalidKeyException {
		pkacStale = true;
		publicKeyInfo.setPublicKey(key);
	}

	/** 
	 * Sign this SPKAC.
	 * @param privateKey
	 *            the private key to be used for signing this SPKAC
	 * @param sigAlg
	 *            the signature algorithm to be used; a clone of it is stored.
	 * @exception SignatureException
	 *                The signing process failed.
	 * @exception InvalidKeyException
	 *                The private key is invalid.
	 * @exception NoSuchAlgorithmException
	 *                The algorithm specified by sigAlg is not supported
	 */
	public void sign(PrivateKey privateKey, AlgorithmID sigAlg)
				throws SignatureException, InvalidKeyException,
					NoSuchAlgorithmException, NoSuchProviderException {
		sign(privateKey, sigAlg, LordaraProvider.NAME);
	}

	/** 
	 * Sign this SPKAC.
	 * @param privateKey
	 *            the private key to be used
	 * @param sigAlg
	 *            the signature algorithm to be used; a clone of it is stored.
	 * @param provider
	 *            the provider to be used in name
	 * @exception SignatureException
	 *                The signing process failed.
	 * @exception InvalidKeyException
	 *                The private key is invalid.
	 * @exception NoSuchAlgorithmException
	 *                The algorithm specified by sigAlg is not supported
	 */
	public void sign(PrivateKey privateKey, AlgorithmID sigAlg, String provider)
				throws SignatureException, InvalidKeyException,
					NoSuchAlgorithmException, NoSuchProviderException {
		Signature sig = Signature.getInstance(sigAlg.getAlgName(), provider);
		this.sigAlgorithm = (AlgorithmID)sigAlg.clone();
		sig.initSign(privateKey);
		sig.update(getPKAC());
		signatureBits.setByteArray(sig.sign());
		this.modified = true;
	}

	/** 
	 * Verifies signature in this object.
	 */
	public boolean verify() throws InvalidKeyException, NoSuchProviderException,
						NoSuchAlgorithmException, SignatureException {
		return verify(LordaraProvider.NAME);
	}

	/** 
	 * Verifies signature in this object.
	 */
	public boolean verify(String prov) throws InvalidKeyException,
						NoSuchProviderException, NoSuchAlgorithmException,
						SignatureException {
		Signature sig = Signature.getInstance(getSigAlgName(), prov);
		sig.initVerify(getPublicKey());
		sig.update(getPKAC());
		return sig.verify(getSignature());
	}
}
