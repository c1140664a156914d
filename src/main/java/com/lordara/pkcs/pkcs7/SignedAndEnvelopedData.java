/*
 * Builds, reads and writes a PKCS#7 signed-and-enveloped message, kept as a version, recipient
 * infos, a set of digest algorithms, the encrypted content, optional certificates and CRLs, and
 * signer infos, which encode and decode handle as one ASN.1 sequence in that order. signAndSeal
 * digests the content, generates a fresh content key, has each signer sign with that key, encrypts
 * the content and has each sealer wrap the raw key into a recipient info. openAndVerify reverses
 * this: it unwraps the key with the caller's private key, decrypts, recomputes the digests and
 * checks each signer and its certificate. The inherited status field links the two paths: decode
 * and signAndSeal set it to 3 (sealed), openAndVerify requires 3 and sets 2 once the content is
 * decrypted.
 */
package com.lordara.pkcs.pkcs7;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.ASN1Type;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.pki.util.ArrayComparator;
import com.lordara.pki.x509.X509CRLImpl;
import com.lordara.pki.x509.X509CertImpl;

import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class SignedAndEnvelopedData extends PKCS7EncryptedType {
	
	private int version;
	/**
	 * Null means the optional [0] certificate set is absent; encode then skips it and decode sets
	 * it back to null when the tag is missing.
	 */
	private Vector certificates;
	/**
	 * Same null convention as certificates, for the optional [1] CRL set.
	 */
	private Vector crls;
	/**
	 * Only signAndSeal assigns this; openAndVerify keeps its unwrapped key local.
	 */
	private SecretKey secretKey;
	/**
	 * Each signer's digest algorithm must be listed here, because signAndSeal and openAndVerify
	 * only compute digests for these entries and look them up by name.
	 */
	private Vector mds;
	private Vector recipientInfos;
	private Vector signerInfos;
	
	public SignedAndEnvelopedData () {
		super();
		
		version = 1;
		secretKey = null;
		mds = new Vector();
		recipientInfos = new Vector();
		signerInfos = new Vector();
		encryptedContentInfo = new EncryptedContentInfo();
	}
	
	public ASN1OID getType() {
		return PKCS7Factory.signedAndEnvelopedData;
	}
	
	/**
	 * Reorders v in place by ascending comparison of each element's DER bytes, the order DER needs
	 * for a SET OF; with any other encoder it does nothing. The byte arrays and vector elements
	 * are swapped together so index i always refers to the same element in both.
	 */
	public static void sortDERSet (Vector v, boolean isDER) throws ASN1Exception{
		if (isDER) {
			byte [][] array = new byte [v.size()][];
			for (int i=0; i<v.size(); i++) {
				DEREncoder enc = new DEREncoder();
				ASN1Type at = (ASN1Type)v.elementAt(i);
				
				try {
					at.encode(enc);
					array[i] = enc.toByteArray();
				}
				catch (Exception ex) {
					throw new ASN1Exception(ex.toString());
				}
			}

			for (int i=0; i<v.size()-1; i++) {
		        for (int j=i+1; j<v.size(); j++) {
		            if (ArrayComparator.compare(array[i], array[j]) > 0) {
		                byte [] temp = array[i];
		                array[i] = array[j];
		                array[j] = temp;
		                
		                Object tempObj = v.elementAt(i);
		                v.setElementAt(v.elementAt(j), i);
		                v.setElementAt(tempObj, j);
		            }
		        }
			}
		}		
	}
	
	/**
	 * Sorting happens on the stored vectors, so after a DER encode the getters return elements in
	 * sorted order. Recipient infos are written in insertion order.
	 */
	public void encode(ASN1Encoder enc) throws ASN1Exception{
		SignerInfo si;
		X509CertImpl certImpl;
		X509CRLImpl crlImpl;
		AlgorithmID algId;
		
		boolean isDER = enc instanceof DEREncoder;
		
		int seqId = enc.encodeSequence(true); {
			enc.encodeInteger(version);

			int setId = enc.encodeSetOf(true); {
				for (int i=0; i<recipientInfos.size(); i++) {
					RecipientInfo ri = (RecipientInfo) recipientInfos.elementAt(i);
					ri.encode(enc);
				}
			} enc.endOf(setId);
			
			sortDERSet(mds, isDER);
			setId = enc.encodeSetOf(); {
				for (int i=0; i<mds.size(); i++) {
					algId = (AlgorithmID)mds.elementAt(i);
					algId.encode(enc);
				}
			} enc.endOf(setId);

			encryptedContentInfo.encode(enc);

			if (certificates != null) {
				sortDERSet(certificates, isDER);
				
				// The implicit [0] tag replaces the SET tag so a decoder can tell certificates
				// from the [1] CRLs and the untagged signer set.
				enc.nextIsImplicit(ASN1Tag.makeContextTag(0));

				setId = enc.encodeSetOf();	{
					for (int i=0; i<certificates.size(); i++) {
						certImpl = (X509CertImpl)certificates.elementAt(i);
						certImpl.encode(enc);
					}
				} enc.endOf(setId);
			}

			if (crls != null) {
				sortDERSet(crls, isDER);
				
				enc.nextIsImplicit(ASN1Tag.makeContextTag(1));

				setId = enc.encodeSetOf(); {
					for (int i=0; i<crls.size(); i++) {
						crlImpl = (X509CRLImpl)crls.elementAt(i);
						crlImpl.encode(enc);
					}
				} enc.endOf(setId);
			}

			sortDERSet(signerInfos, isDER);
			
			setId = enc.encodeSetOf(); {
				for (int i=0; i<signerInfos.size(); i++) {
					si = (SignerInfo) signerInfos.elementAt(i);
					si.encode(enc);
				}
			}
			enc.endOf(setId);
		}
		enc.endOf(seqId);
	}
	
	/**
	 * Only mds is emptied first; recipients, certificates, CRLs and signer infos are appended to
	 * whatever the object already holds.
	 */
	public void decode (ASN1Decoder dec) throws ASN1Exception {
		int seqId = dec.decodeSequence(); {
			version = dec.decodeIntegerAsInt();
			
			int setId = dec.decodeSetOf(); {
				while (!dec.endOf(setId)) {
					RecipientInfo ri = new RecipientInfo();
					ri.decode(dec);
					recipientInfos.add(ri);
				}
			}
			mds.removeAllElements();
			setId = dec.decodeSetOf(); {
				while (!dec.endOf(setId)) {
					AlgorithmID aid = new AlgorithmID();
					aid.decode(dec);
					mds.add(aid);
				}
			}
			encryptedContentInfo.decode(dec);
			
			// A true result leads to the absent-field branch, so it marks the [0] element as
			// missing.
			if (dec.nextIsOptional(ASN1Tag.makeContextTag(0))) {
				certificates = null;
			}
			else {
				dec.nextIsImplicit(ASN1Tag.makeContextTag(0));
				setId = dec.decodeSetOf(); {
					while (!dec.endOf(setId)) {
						X509CertImpl certImpl = new X509CertImpl();
						certImpl.decode(dec);
						addCertificate(certImpl);
					}
				}
			}
			
			if (dec.nextIsOptional(ASN1Tag.makeContextTag(1))) {
				crls = null;
			}
			else {
				dec.nextIsImplicit(ASN1Tag.makeContextTag(1));
				setId = dec.decodeSetOf(); {
					while (!dec.endOf(setId)) {
						X509CRLImpl crlImpl = new X509CRLImpl();
						crlImpl.decode(dec);
						addCRL(crlImpl);
					}
				}
			}
			
			// The signer info set is last and has no optional check, so it must be present.
			setId = dec.decodeSetOf();
			
			while (!dec.endOf(setId)) {
				SignerInfo si = new SignerInfo();
				si.decode(dec);
				addSignerInfo(si);
			}
			
			dec.endOf(seqId);
		}
		
		// enveloped (still sealed)
		status = 3;
	}

	/**
	 * An algorithm equal to one already listed is ignored, so each appears once.
	 */
	public void addMessageDigestAlgorithm(AlgorithmID algId) {
		if (mds != null) { 
			for (int i = 0; i < mds.size(); i++) {
				AlgorithmID aid = (AlgorithmID) mds.elementAt(i);
				if (aid.equals(algId))
					return;
			}
			mds.add(algId);
		}
		else {
			mds = new Vector();
			mds.add(algId);
		}
	}
	
	public Enumeration getMessageDigestAlgorithm() {
		return mds.elements();
	}
	
	protected Vector getMessageDigestAlgorithmAsVector() {
		return mds;		
	}
	
	/**
	 * Unlike addMessageDigestAlgorithm, there is no duplicate check here.
	 */
	public void addSignerInfo(SignerInfo signerInfo) {
		signerInfos.add(signerInfo);		
	}
	
	public Enumeration getSignerInfos() {
		return signerInfos.elements();
	}
	
	/**
	 * Certificates of other classes are re-parsed from getEncoded into X509CertImpl, so encode can
	 * cast every element; encoding or parse errors become ASN1Exception.
	 */
	public void addCertificate(X509Certificate cert) throws ASN1Exception {
		if (certificates == null) {
			certificates = new Vector();
		}
		
		if (!(cert instanceof X509CertImpl)) {
			try {
				X509CertImpl certImpl = new X509CertImpl(cert.getEncoded());
				certificates.add(certImpl);
			} catch (CertificateEncodingException ex) {
				throw new ASN1Exception(ex.toString());
			} catch (CertificateException ex) {
				throw new ASN1Exception(ex.toString());
			}
		}
		else {
			certificates.add(cert);
		}
	}
	
	public Enumeration getCertificates() {
		return certificates.elements();
	}
	
	protected Vector getCertificatesAsVector() {
		return certificates;
	}
		
	/**
	 * Same conversion as addCertificate, into X509CRLImpl, so encode can cast each CRL.
	 */
	public void addCRL(X509CRL crl) throws ASN1Exception {
		if (crls == null) {
			crls = new Vector();
		}

		if (!(crl instanceof X509CRLImpl)) {
			try {
				X509CRLImpl crlImpl = new X509CRLImpl(crl.getEncoded());
				crls.add(crlImpl);
			} catch (CRLException ex) {
				throw new ASN1Exception(ex.toString());
			}
		}
		else {
			crls.add(crl);
		}
	}
	
	public Enumeration getCRLs() {
		return crls.elements();
	}
	public Vector getCRLsAsVector() {
		return crls;
	}
	
	// offset of the contents octets after the tag and length octets
	private int extractValue (byte [] rawContent) {
		// Assumes a one-byte tag. Example: 30 05 gives 2; long form 30 82 01 00 adds the two
		// length bytes named by 0x82 and gives 4; indefinite 30 80 stays at 2.
		int idx = 2;

		if (rawContent[1] == (byte)0x80) {
			// indefinite
		}
		else {
			if ((rawContent[1] & (byte)0x80) != 0) {
				idx += (rawContent[1] & (byte)0x7f);
			}
		}
		
		return idx;
	}
		
	/**
	 * Passes null modeAndPadding, so each sealer chooses its own default.
	 */
	public void signAndSeal (SigningSigner [] signingSigner, AlgorithmID contentEncAlg, Sealer [] sealer) throws PKCS7Exception {
		signAndSeal(signingSigner, contentEncAlg, sealer, null);
	}
	
	public void signAndSeal (SigningSigner [] signingSigner, AlgorithmID contentEncAlg, Sealer [] sealer, String modeAndPadding) throws PKCS7Exception {
		try {
			DEREncoder enc = new DEREncoder();
			getContent().encode(enc);
			byte [] rawContent = enc.toByteArray();
			
			// Digests cover only the contents octets of the content's DER encoding, skipping its
			// tag and length.
			int offset = extractValue (rawContent);
			
			Hashtable ht = new Hashtable();
			for (int i=0; i<mds.size(); i++) {
				AlgorithmID algId = (AlgorithmID) mds.elementAt(i);
				MessageDigest md = MessageDigest.getInstance(algId.getAlgName(), "Lordara");
				md.update(rawContent, offset, rawContent.length-offset);
				byte [] digest = md.digest();
				// Digests are keyed by algorithm name, so two IDs with the same name share one
				// entry and the last one computed wins.
				ht.put(algId.getAlgName(), digest);
			}
			
			KeyGenerator kg = KeyGenerator.getInstance(contentEncAlg.getAlgName(), "Lordara");
			SecretKey skey = kg.generateKey();
			secretKey = skey;
			
			// Replaces any signer infos added or decoded earlier, while signer certificates are
			// appended to the existing set.
			signerInfos = new Vector();
			for (int i=0; i<signingSigner.length; i++) {
				signingSigner[i].setContentType(encryptedContentInfo.getContentType());
				// A signer whose digest algorithm is not in mds receives null from the table.
				signingSigner[i].encryptAndSign((byte [])ht.get(signingSigner[i].getDigestAlgorithm().getAlgName()), skey, contentEncAlg);
				addCertificate(signingSigner[i].getCertificate());
				signerInfos.add(signingSigner[i].getSignerInfo());
			}

			encryptedContentInfo.setContentEncryptionAlgorithm(contentEncAlg);
			byte [] plainContent = getPlainContent();
			offset = extractValue (plainContent);
			encryptedContentInfo.encrypt(skey, getPlainContent(), offset, plainContent.length-offset);
			
			// enveloped (sealed)
			status = 3;
			
			// Every sealer wraps the same raw content key, giving one recipient info each.
			byte [] rawKey = skey.getEncoded();
			for (int i=0; i<sealer.length; i++) {
				sealer[i].encryptKey(rawKey, modeAndPadding);
				recipientInfos.add(sealer[i].getRecipientInfo());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new PKCS7Exception(ex.toString());
		}
	}
	
	public VerifyingSigner [] openAndVerify (PKCS7TrustManager tm, PKCS7KeyManager mykey, PKCS7KeyManager otherkey) throws PKCS7Exception {
		return openAndVerify (tm, mykey, otherkey, null);
	}
	
	public VerifyingSigner [] openAndVerify (PKCS7TrustManager tm, PKCS7KeyManager mykey, PKCS7KeyManager otherkey, String modeAndPadding) throws PKCS7Exception {
		// Only a sealed envelope can be opened, so a second call after success fails.
		if (3 != status) 
			throw new PKCS7Exception("The envelope is opened");
		
		try {
			byte [] rawKey = null;
			// Uses the first recipient for which mykey has a private key; the exception fires only
			// when the last recipient also has none.
			for (int i=0; i<recipientInfos.size(); i++) {
				RecipientInfo ri = (RecipientInfo) recipientInfos.elementAt(i);
				PrivateKey privKey = mykey.getPrivateKey(ri.getIssuerAndSerialNumber());
				
				if (privKey == null)
					if (recipientInfos.size()-1 == i) {
						throw new PKCS7Exception("KeyManager have no PrivateKey for any recipient");
					}
					else 
						continue;
				
				String algName = ri.getKeyEncryptionAlgorithm().getAlgName();
				// The suffix is appended verbatim, so the caller supplies separators, e.g. "RSA"
				// plus "/ECB/PKCS1Padding" gives "RSA/ECB/PKCS1Padding".
				algName += (modeAndPadding != null) ? (modeAndPadding):"";
				Cipher cip = Cipher.getInstance(algName, "Lordara");
				// decrypt mode
				cip.init(2, privKey);
				rawKey = cip.doFinal(ri.getEncryptedKey());
				break;
			}
			// The unwrapped bytes are rebuilt as a key for the content encryption algorithm
			// recorded in the message.
			SecretKeySpec kspec = new SecretKeySpec(rawKey, encryptedContentInfo.getContentEncryptionAlgorithm().getAlgName());
			SecretKeyFactory skf = SecretKeyFactory.getInstance(encryptedContentInfo.getContentEncryptionAlgorithm().getAlgName(), "Lordara");
			SecretKey sk = skf.generateSecret(kspec);
			plainContent = encryptedContentInfo.decrypt(sk);
			// opened
			status = 2;
			
			// Recomputes digests exactly as signAndSeal does, now over the decrypted content;
			// status is already 2, so a failed verification leaves the envelope opened.
			DEREncoder enc = new DEREncoder();
			getContent().encode(enc);
			byte [] rawContent = enc.toByteArray();
												 
			int offset = extractValue (rawContent);
			Hashtable ht = new Hashtable();
			for (int i=0; i<mds.size(); i++) {
				AlgorithmID algId = (AlgorithmID) mds.elementAt(i);
				MessageDigest md = MessageDigest.getInstance(algId.getAlgName(), "Lordara");
				md.update(rawContent, offset, rawContent.length-offset);
				byte [] digest = md.digest();
				ht.put(algId.getAlgName(), digest);
			}
			
			VerifyingSigner [] vsigner = new VerifyingSigner[signerInfos.size()];
			for (int i=0; i<signerInfos.size(); i++) {
				vsigner[i] = new VerifyingSigner((SignerInfo) signerInfos.elementAt(i));
				// Signer certificates are looked up through otherkey and the embedded
				// certificates, with an empty enumeration when the message carries none.
				vsigner[i].setCertificate(otherkey, (certificates != null) ? getCertificates() : new Vector().elements());
				vsigner[i].setContentType(encryptedContentInfo.getContentType());
				vsigner[i].decryptAndVerify((byte []) ht.get(vsigner[i].getDigestAlgorithm().getAlgName()), sk, encryptedContentInfo.getContentEncryptionAlgorithm());
				// The first untrusted signer aborts the whole call, and no signers are returned.
				if (!tm.checkCertificate(vsigner[i].getCertificate()))
					throw new PKCS7Exception("signer certificate not trusted");
			}
			
			return vsigner;	
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new PKCS7Exception(ex.toString());
		}
	}	
	
	/**
	 * Returns the key from the last signAndSeal, or null if it was never called on this object.
	 */
	public SecretKey getSecretKey() {
		return secretKey;		
	}
}
