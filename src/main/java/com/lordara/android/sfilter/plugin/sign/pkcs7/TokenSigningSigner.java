/*
 * Builds the signer part of a PKCS#7 structure, with the private-key operation carried out by an
 * X509Token. The configuration calls (digest algorithm, attributes, issuer and serial number,
 * signing key, content type) all write into one shared SignerInfo, so they must come before sign
 * or encryptAndSign. Those two methods read that SignerInfo and store their result through
 * setEncryptedDigest. sign either has the token sign the content directly or, when authenticated
 * attributes exist, digests their DER form and has the token sign that digest. encryptAndSign
 * passes data through the token's encrypt and then encrypts the token output with a symmetric
 * cipher, and both methods rethrow failures as PKCS7Exception.
 */
package com.lordara.android.sfilter.plugin.sign.pkcs7;

import com.lordara.android.sfilter.core.Logger;
import com.lordara.android.sfilter.core.X509Token;
import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.pki.asn1.useful.Attribute;
import com.lordara.pki.asn1.useful.IssuerAndSerialNumber;
import com.lordara.provider.crypto.spec.NonHashedSignatureSpec;

import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * <p>
 * Signer that signs and encrypts with an {@link X509Token} instead of the
 * default provider. The signer certificate is given through
 * {@link #setSigningKey(String, X509Certificate)}.
 * 
 */
@SuppressWarnings("javadoc")
public class TokenSigningSigner extends SigningSigner {
	final private boolean isDebug = false;
	/**
	 * Bytes placed in front of the data handed to token.encrypt in encryptAndSign; being static,
	 * every instance shares it.
	 */
	static byte[] tmp = {};
	/**
	 * The single SignerInfo that every setter and both signing paths read and write; setSignerInfo
	 * replaces it as a whole.
	 */
	private SignerInfo signerInfo2;
	/**
	 * Content type written as an authenticated attribute; sign skips it when its value is null,
	 * while encryptAndSign writes it without checking.
	 */
	private ASN1OID contentType2;
	private PrivateKey privateKey;
	private X509Certificate signingCertificate;
	X509Token token = null;
	/**
	 * Names and log text filled once by the static block below: index 0 feeds token.encrypt,
	 * indexes 1 and 3 feed token.sign, and indexes 2, 4 and 5 go to Logger.debug.
	 */
	private static final String[] strings;
	static {
		// each string is XOR-decoded with a repeating five-character key
		String[] values = new String[6];
		char[] cArr;
		char c;
		int i, index;
		String s = "";
		cArr = s.toCharArray();
		index = 0;
		for (i = cArr.length; i > 0; i--) {
			switch (index % 5) {
			case 0:
				c = 'D';
				break;
			case 1:
				c = 'Z';
				break;
			case 2:
				c = ';';
				break;
			case 3:
				c = 'l';
				break;
			default:
				c = '\\';
			}
			cArr[index] ^= c;
			index++;
		}
		// Interning stores the canonical JVM instance; the same loop then repeats for slots 1 to
		// 5.
		String decoded = new String(cArr).intern();
		values[0] = decoded;

		s = "";
		cArr = s.toCharArray();
		index = 0;
		for (i = cArr.length; i > 0; i--) {
			switch (index % 5) {
			case 0:
				c = 'D';
				break;
			case 1:
				c = 'Z';
				break;
			case 2:
				c = ';';
				break;
			case 3:
				c = 'l';
				break;
			default:
				c = '\\';
			}
			cArr[index] ^= c;
			index++;
		}
		decoded = new String(cArr).intern();
		values[1] = decoded;

		s = "";
		cArr = s.toCharArray();
		index = 0;
		for (i = cArr.length; i > 0; i--) {
			switch (index % 5) {
			case 0:
				c = 'D';
				break;
			case 1:
				c = 'Z';
				break;
			case 2:
				c = ';';
				break;
			case 3:
				c = 'l';
				break;
			default:
				c = '\\';
			}
			cArr[index] ^= c;
			index++;
		}
		decoded = new String(cArr).intern();
		values[2] = decoded;

		s = "";
		cArr = s.toCharArray();
		index = 0;
		for (i = cArr.length; i > 0; i--) {
			switch (index % 5) {
			case 0:
				c = 'D';
				break;
			case 1:
				c = 'Z';
				break;
			case 2:
				c = ';';
				break;
			case 3:
				c = 'l';
				break;
			default:
				c = '\\';
			}
			cArr[index] ^= c;
			index++;
		}
		decoded = new String(cArr).intern();
		values[3] = decoded;

		s = "";
		cArr = s.toCharArray();
		index = 0;
		for (i = cArr.length; i > 0; i--) {
			switch (index % 5) {
			case 0:
				c = 'D';
				break;
			case 1:
				c = 'Z';
				break;
			case 2:
				c = ';';
				break;
			case 3:
				c = 'l';
				break;
			default:
				c = '\\';
			}
			cArr[index] ^= c;
			index++;
		}
		decoded = new String(cArr).intern();
		values[4] = decoded;

		s = "";
		cArr = s.toCharArray();
		index = 0;
		for (i = cArr.length; i > 0; i--) {
			switch (index % 5) {
			case 0:
				c = 'D';
				break;
			case 1:
				c = 'Z';
				break;
			case 2:
				c = ';';
				break;
			case 3:
				c = 'l';
				break;
			default:
				c = '\\';
			}
			cArr[index] ^= c;
			index++;
		}
		decoded = new String(cArr).intern();
		values[5] = decoded;

		strings = values;

	}

	/**
	 * Constructor
	 * 
	 * @param token
	 */
	public TokenSigningSigner(X509Token token) {
		// Every instance starts with its own new SignerInfo and a default ASN1OID, so setters on
		// one signer never touch another.
		this.token = token;
		this.signerInfo2 = new SignerInfo();
		this.contentType2 = new ASN1OID();
		privateKey = null;

	}

	@Override
	public void addAuthenticatedAttribute(Attribute att) {
		signerInfo2.addAuthenticatedAttribute(att);
	}

	@Override
	public void addUnauthenticatedAttribute(Attribute att) {
		signerInfo2.addUnauthenticatedAttribute(att);

	}

	@Override
	public void encryptAndSign(byte[] encData, SecretKey key, AlgorithmID cea) throws PKCS7Exception {
		// Read once, so both branches below see the same value of the static flag.
		boolean singleCertificateOnly = PKCS7EncryptedType.singleCertificateOnly;
		try {
			byte[] signBytes = new byte[0];
			// The merged array holds tmp first and encData after it, so its length is their sum;
			// for example, a 3-byte tmp and 20-byte encData give 23 bytes.
			byte[] mergedEncData = new byte[tmp.length + encData.length];
			System.arraycopy(tmp, 0, mergedEncData, 0, tmp.length);
			System.arraycopy(encData, 0, mergedEncData, tmp.length, encData.length);

			// Without authenticated attributes the data itself goes to the token; otherwise the
			// digest of the DER-encoded attributes does.
			if (signerInfo2.hasAuthenticatedAttributes() == false) {

				byte[] encryptedContent = token.encrypt(strings[0], mergedEncData);

				// The token output is encrypted again with the caller's secret key, using cea's
				// algorithm name as the Cipher transformation.
				Cipher enc = Cipher.getInstance(cea.getAlgName());

				if (cea.getParameter() != null) {
					// A non-null parameter is decoded as a DER OCTET STRING and used as the IV.
					byte[] iv = (new DERDecoder(cea.getParameter())).decodeOctetString();
					enc.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));

					// When the flag is set, this second init replaces the IV-based one, so the
					// cipher runs with the key alone.
					if (singleCertificateOnly) {
						enc.init(Cipher.ENCRYPT_MODE, key);
					}
				} else {
					enc.init(Cipher.ENCRYPT_MODE, key);
				}

				signBytes = enc.doFinal(encryptedContent);
			} else {
				// Content type and message digest are set before getDERAuthAttrs, so the attribute
				// digest covers both.
				signerInfo2.setAttrContentType(contentType2);
				signerInfo2.setAttrMessageDigest(encData);

				byte[] attrDigest = MessageDigest.getInstance(signerInfo2.getDigestAlgorithm().getAlgName()).digest(signerInfo2.getDERAuthAttrs());
				byte[] mergedDigest = new byte[tmp.length + attrDigest.length];
				System.arraycopy(tmp, 0, mergedDigest, 0, tmp.length);
				System.arraycopy(attrDigest, 0, mergedDigest, tmp.length, attrDigest.length);
				byte[] encryptedContent = token.encrypt(strings[0], mergedDigest);

				Cipher enc = Cipher.getInstance(cea.getAlgName());
				if (cea.getParameter() != null) {
					byte[] iv = (new DERDecoder(cea.getParameter())).decodeOctetString();
					enc.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));

					if (singleCertificateOnly) {
						enc.init(Cipher.ENCRYPT_MODE, key);
					}
				} else {
					enc.init(Cipher.ENCRYPT_MODE, key);
				}
				signBytes = enc.doFinal(encryptedContent);
			}

			// Both branches end here, storing their output as the SignerInfo's encrypted digest.
			signerInfo2.setEncryptedDigest(signBytes);
		} catch (Exception e) {
			// Only the exception's toString text is kept in the PKCS7Exception; the stack trace is
			// printed here.
			e.printStackTrace();
			throw new PKCS7Exception(e.toString());
		}
	}

	@Override
	protected X509Certificate getCertificate() {
		return signingCertificate;
	}

	@Override
	public ASN1OID getContentType() {
		return contentType2;
	}

	@Override
	protected AlgorithmID getDigestAlgorithm() {
		return signerInfo2.getDigestAlgorithm();
	}

	@Override
	public SignerInfo getSignerInfo() {
		return signerInfo2;
	}

	@Override
	public void setContentType(ASN1OID oid) {
		this.contentType2 = oid;
	}

	@Override
	public void setDigestAlgorithm(AlgorithmID alg) {
		signerInfo2.setDigestAlgorithm(alg);
	}

	@Override
	public void setDigestEncryptionAlgorithm(AlgorithmID alg) {
		signerInfo2.setDigestEncryptionAlgorithm(alg);

	}

	@Override
	public void setEmptyAuthenticatedAttributes() {
		signerInfo2.setEmptyAuthenticatedAttributes();
	}

	@Override
	public void setIssuerAndSerialNumber(IssuerAndSerialNumber is) {
		signerInfo2.setIssuerAndSerialNumber(is);

	}

	@Override
	public void setSignerInfo(SignerInfo si) {
		// Later setters and sign calls act on this object, and attributes added to the previous
		// SignerInfo are not carried over.
		this.signerInfo2 = si;

	}

	public void setSigningKey(String algO, X509Certificate cert) {
		// A null certificate leaves the issuer and serial number untouched, but signingCertificate
		// is still set to null below.
		if (cert != null) {
			signerInfo2.getIssuerAndSerialNumber().set((X509Certificate) cert);
		}

		// The algorithm name is wrapped with null parameters.
		signerInfo2.setDigestEncryptionAlgorithm(new AlgorithmID(algO, null));
		signingCertificate = cert;
	}

	@Override
	public void setSigningTime() throws PKCS7Exception {
		signerInfo2.setSigningTime();
	}

	@Override
	public void setSigningTime(Date d) throws PKCS7Exception {
		signerInfo2.setSigningTime(d);
	}

	@Override
	public void setVerioninfo(int version) {
		signerInfo2.setVersion(version);
	}

	@Override
	public void sign(byte[] contentBytes) throws PKCS7Exception {
		try {

			byte[] encryptedContent;
			// Without authenticated attributes, the token signs the raw content under the digest
			// algorithm name joined with strings[1].
			if (!signerInfo2.hasAuthenticatedAttributes()) {
				Logger.debug(strings[5], strings[2],
						signerInfo2.getDigestAlgorithm().getAlgName() + strings[1] + strings[4]
								+ signerInfo2.getDigestAlgorithm().getAlgName());
				encryptedContent = token.sign(signerInfo2.getDigestAlgorithm().getAlgName() + strings[1], null, contentBytes);

			} else {

				// The content type attribute is added only when the OID holds a value.
				if (contentType2.get() != null) {
					signerInfo2.setAttrContentType(contentType2); // content type
				}
				signerInfo2.setAttrMessageDigest(contentBytes); // message digest
				// Called before the attributes are encoded, so the signing time attribute falls
				// inside the digest the token signs.
				setSigningTime(); // signing time
				// the token signs the precomputed digest of the authenticated attributes
				MessageDigest md = MessageDigest.getInstance(signerInfo2.getDigestAlgorithm().getAlgName());
				md.update(signerInfo2.getDERAuthAttrs());
				byte[] msgDigest = md.digest();

				// The token receives the finished attribute digest, with the digest algorithm name
				// passed in the spec and the operation named by strings[3].
				encryptedContent = token.sign(strings[3],
						new NonHashedSignatureSpec(signerInfo2.getDigestAlgorithm().getAlgName()), msgDigest);
			}

			// The token output from either path becomes the encrypted digest.
			signerInfo2.setEncryptedDigest(encryptedContent);
		} catch (Exception e) {
			e.printStackTrace();
			throw new PKCS7Exception(e.toString());
		}
	}
}
