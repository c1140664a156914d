/*
 * Holds an encrypted value as a DER SEQUENCE of five optional tagged fields followed by the
 * encrypted bytes, and can both produce and recover the plaintext. setData, reached through
 * setPrivateKey or setCertificate, encrypts under a fresh session key, stores the IV in symmAlg
 * and wraps that key with a public key into encSymmKey. The getData overloads reverse this in one
 * of two ways: by unwrapping encSymmKey with a private key, or by deriving the key through key
 * agreement with a certificate's key. getPrivateKey and getCertificate then parse the plaintext.
 * encode and decode must visit the fields in the same order, tags [0] to [4] and then encValue.
 */
package com.lordara.pkix.cmp.crmf;

import com.lordara.pki.asn1.ASN1BitString;
import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.useful.ASN1Object;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.pki.pkcs8.spec.EnhancedPKCS8EncodedKeySpec;
import com.lordara.pki.x509.X509CertImpl;

import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptedValue extends ASN1Object {
	private AlgorithmID intendedAlg;	    //Optional
	private AlgorithmID symmAlg;	  //Optional
	private ASN1BitString encSymmKey;	     //optional
	private AlgorithmID keyAlg;	 //Optional
	private byte[] valueHint;	      //optional
	/**
	 * encValue is the one mandatory field and is written last without a tag; it stays null until
	 * setData or decode fills it.
	 */
	private ASN1BitString encValue;	

	public EncryptedValue(){
		intendedAlg = null;
		symmAlg     = null;
		encSymmKey  = null;
		keyAlg      = null;
		valueHint   = null;
		encValue    = null;
	}

	/**
	 * The bytes are decoded first, so a malformed input throws before a copy is kept as the stored
	 * encoding and modified is cleared.
	 */
	public EncryptedValue(byte[] data) throws ASN1Exception{
		DERDecoder decoder = new DERDecoder(data);
		decode(decoder);
		encoded = (byte[])data.clone();
		modified = false;
	}

	/**
	 * The first non-null value wins: later calls are ignored while keyAlg is set, and setData also
	 * leaves an existing keyAlg alone. The argument object itself is stored.
	 */
	public void setKeyAlg(AlgorithmID algid){
		if(keyAlg == null) keyAlg = algid;
	}

	/**
	 * Same first-wins rule, but setData later writes the symmetric OID and IV parameter into this
	 * stored object, so an AlgorithmID passed here is changed by setData.
	 */
	public void setSymmAlg(AlgorithmID algid){
		if(symmAlg == null) symmAlg = algid;
	}

	public AlgorithmID getKeyAlg(){
		return keyAlg;
	}

	public AlgorithmID getSymmAlg(){
		return symmAlg;
	}

	public byte[] getEncryptedSymmKey(){
		return encSymmKey.getAsByteArray();
	}

	public byte[] getEncryptedValue(){
		return (encValue != null) ? encValue.getAsByteArray() : null;
	}

	public byte[] getValueHint(){
		// A copy is returned so callers cannot alter the stored hint.
		return (valueHint != null) ? (byte[])valueHint.clone() : null;
	}

	public void setValueHint(byte[] hint){
		modified = true;
		valueHint = (byte[])hint.clone();
	}

	/**
	 * The key's getEncoded bytes become the plaintext, and getPrivateKey reads them back through a
	 * PKCS#8 key spec, so the key must encode in that form.
	 */
	public void setPrivateKey(ASN1OID symmoid,PublicKey pushpub, PrivateKey prikey)
	throws Exception{
		setData(symmoid,pushpub,prikey.getEncoded());
	}

	/**
	 * The certificate is encrypted for the holder of its own public key: that key wraps the
	 * session key and the certificate's encoding is the plaintext.
	 */
	public void setCertificate(ASN1OID symmoid ,X509Certificate cert) throws Exception{
		setData(symmoid,cert.getPublicKey(),cert.getEncoded());
	}

	public void setData(ASN1OID symmoid,PublicKey pushpub,byte[] data) throws Exception{

		modified = true;
		String symm = symmoid.getName();
		// symmoid's name selects both the KeyGenerator and the Cipher, so it must name an
		// algorithm that both services accept, including any mode and padding the cipher needs.
		KeyGenerator keygen = KeyGenerator.getInstance(symm);
		SecretKey seskey = keygen.generateKey();
		SecureRandom random = new SecureRandom();
		Cipher blockcipher = Cipher.getInstance(symm);
		int bs = blockcipher.getBlockSize();
		// two-byte OCTET STRING header (tag 0x04, length of one block) followed by the block-sized IV
		byte[] s = new byte[2 + bs];
		// Bytes 0 and 1 are overwritten next, so only the remaining random bytes form the IV.
		random.nextBytes(s);
		s[0] = 0x04;
		// (byte)bs writes a single-byte DER length, which holds for block sizes up to 127; for a
		// 16-byte block, s starts 0x04 0x10 and is followed by 16 random bytes.
		s[1] = (byte)bs;
		// The IV view starts at offset 2, so the two header bytes are not part of the IV.
		IvParameterSpec ivspec = new IvParameterSpec(s,2,bs);
		blockcipher.init(Cipher.ENCRYPT_MODE,seskey,ivspec);
		// Existing encValue and encSymmKey objects are reused and overwritten, so a second setData
		// replaces the earlier ciphertext and wrapped key.
		if(encValue == null)
			encValue = new ASN1BitString();
		encValue.setByteArray(blockcipher.doFinal(data));

		if(symmAlg == null)
			symmAlg = new AlgorithmID();
		symmAlg.setAlgorithm(symmoid);
		// The whole array is stored, so the parameter is already a DER OCTET STRING that
		// AlgorithmParameters.init can parse on decryption.
		symmAlg.setParameter(s);

		// The session key is wrapped with the public key's own algorithm name and PKCS#1 padding;
		// keyAlg is filled with rsaEncryption only if nothing set it before.
		Cipher bc  = Cipher.getInstance(pushpub.getAlgorithm()+"//PKCS1Padding");
		bc.init(Cipher.ENCRYPT_MODE,pushpub);
		if(encSymmKey == null)
			encSymmKey = new ASN1BitString();
		encSymmKey.setByteArray(bc.doFinal(seskey.getEncoded()));
		if(keyAlg==null)
			keyAlg = AlgorithmID.rsaEncryption;

	}

	/**
	 * Checks keyUsage bits by their X.509 position. Bit 4, keyAgreement, must be set. For
	 * encryption, bit 7 (encipherOnly) is checked, and for decryption bit 8 (decipherOnly), each
	 * only when the array is long enough. With no keyUsage the key is returned unchecked. Example:
	 * a 5-entry array with bit 4 true passes in both modes, because the length tests for bits 7
	 * and 8 fail. Any opmode other than ENCRYPT_MODE takes the decryption branch.
	 */
	private PublicKey getPublicKey(X509Certificate cert, int opmode) throws InvalidKeyException{
		PublicKey keyagreepub = cert.getPublicKey();
		boolean[] check = cert.getKeyUsage();
		if (check != null) {
			if(check.length < 5 || !check[4])
				throw new InvalidKeyException("Key can't be used in KeyAgreement process");
			else {
				if (opmode == Cipher.ENCRYPT_MODE) {
					if(check.length > 8 && !check[7]) {
						throw new InvalidKeyException("Key can't be used in encryption");
					}
				} else {
					if (check.length > 9 && !check[8]) {
						throw new InvalidKeyException("Key can't be used in decryption");
					}
				}
			}
		}
		return keyagreepub;
	}

	/**
	 * The session key comes from key agreement between pk and the certificate's key, not from
	 * encSymmKey. The provider lookup tries "Lordara" first, then "LORDARA".
	 */
	public byte[] getData(PrivateKey pk, X509Certificate cert) throws Exception{
		PublicKey pub = getPublicKey(cert, Cipher.DECRYPT_MODE);

		KeyAgreement pk_agreement = null;
		try {
			pk_agreement = KeyAgreement.getInstance(pk.getAlgorithm(),"Lordara");
		} catch(NoSuchProviderException e) {
			pk_agreement=KeyAgreement.getInstance(pk.getAlgorithm(),"LORDARA");
		}
		// The agreement runs in one phase: init with the local private key, then the certificate's
		// key as the last phase.
		pk_agreement.init(pk);
		pk_agreement.doPhase(pub,true);
		String alg = symmAlg.getAlgName();
		// The agreed secret becomes a key for symmAlg's algorithm name, and the same name selects
		// the AlgorithmParameters and the Cipher below.
		SecretKey skey = pk_agreement.generateSecret(alg);
		byte[] param = symmAlg.getParameter();
		AlgorithmParameters algparam = null;
		// With no stored parameter, null is passed to Cipher.init unchanged.
		if(param == null){
			algparam = null;
		}else{
			algparam = AlgorithmParameters.getInstance(alg);
			algparam.init(param);
		}
		byte[] value = encValue.getAsByteArray();
		Cipher decrypt = Cipher.getInstance(alg);
		decrypt.init(Cipher.DECRYPT_MODE,skey,algparam);
		byte[] result = decrypt.doFinal(value);
		return result;
	}

	/**
	 * Decrypts encValue with a raw session key. symmAlg's name picks the key factory, the
	 * parameters and the cipher, with PKCS5 padding appended for the cipher.
	 */
	public byte[] getData(byte[] deckey) throws Exception{
		String oid = symmAlg.getAlgName();
		// The key spec gets plain "SEED" for any SEED algorithm name, without the mode.
		SecretKeySpec keyspec = new SecretKeySpec(deckey, (oid.startsWith("SEED") ? "SEED" : oid) );
		SecretKeyFactory keyfact = SecretKeyFactory.getInstance(oid);
		SecretKey seskey = keyfact.generateSecret(keyspec);
		// The parameter is the DER OCTET STRING that setData stored, so init parses the IV out of
		// it.
		byte[] param = symmAlg.getParameter();
		AlgorithmParameters algparam = null;
		if(param == null){
			algparam = null;
		}else{
			algparam = AlgorithmParameters.getInstance(oid);
			algparam.init(param);
		}
		byte[] value = encValue.getAsByteArray();
		Cipher bc = Cipher.getInstance(oid+"//PKCS5Padding");
		bc.init(Cipher.DECRYPT_MODE,seskey,algparam);
		byte[] result = bc.doFinal(value);
		return result;
	}

	/**
	 * Unwraps encSymmKey with the private key under PKCS#1 padding, mirroring setData's wrapping,
	 * then hands the recovered key bytes to getData(byte[]).
	 */
	public byte[] getData(PrivateKey prikey)throws Exception{
		byte[] decekey = encSymmKey.getAsByteArray();
		Cipher rsa = Cipher.getInstance(prikey.getAlgorithm()+"//PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE,prikey);
		byte[] result = rsa.doFinal(decekey);
		return(getData(result));
	}

	private PrivateKey generatePrivateKey(byte[] data) throws Exception {
		// The KeyFactory comes from the PKCS#8 spec built over the plaintext, so no algorithm has
		// to be supplied here.
		EnhancedPKCS8EncodedKeySpec keyspec = new EnhancedPKCS8EncodedKeySpec(data);
		KeyFactory keyfact = keyspec.getKeyFactory();
		return keyfact.generatePrivate(keyspec);
	}

	public PrivateKey getPrivateKey(PrivateKey pk,X509Certificate cert)throws Exception{
		byte[] value = getData(pk,cert);
		return generatePrivateKey(value);
	}

	public PrivateKey getPrivateKey(PrivateKey prikey)throws Exception{
		byte[] value = getData(prikey);
		return generatePrivateKey(value);
	}

	public X509CertImpl getCertificate(PrivateKey prikey)throws Exception{
		byte[] result = getData(prikey);
		X509CertImpl retcert = new X509CertImpl(result);
		return retcert;
	}

	public X509CertImpl getCertificate(PrivateKey pk,X509Certificate cert)throws Exception{
		byte[] result    = getData(pk,cert);
		X509CertImpl retcert = new X509CertImpl(result);
		return retcert;
	}

	/**
	 * Each optional field is written only when non-null, under its implicit context tag [0] to
	 * [4]; encValue follows with no tag.
	 */
	public void encode(ASN1Encoder x) throws ASN1Exception {
		int seq = x.encodeSequence();
		if(intendedAlg != null){
			x.nextIsImplicit(ASN1Tag.makeContextTag(0));
			intendedAlg.encode(x);
		}
		if(symmAlg != null){
			x.nextIsImplicit(ASN1Tag.makeContextTag(1));
			symmAlg.encode(x);
		}
		if(encSymmKey != null){
			x.nextIsImplicit(ASN1Tag.makeContextTag(2));
			x.encodeBitString(encSymmKey);
		}
		if(keyAlg != null){
			x.nextIsImplicit(ASN1Tag.makeContextTag(3));
			keyAlg.encode(x);
		}
		if(valueHint != null){
			x.nextIsImplicit(ASN1Tag.makeContextTag(4));
			x.encodeOctetString(valueHint);
		}
		x.encodeBitString(encValue);
		x.endOf(seq);

	}

	/**
	 * An absent optional field is set to null, while present AlgorithmID fields are decoded into
	 * the existing object when one is already allocated.
	 */
	public void decode(ASN1Decoder x) throws ASN1Exception {
		int seq = x.decodeSequence();
		if(x.nextIsOptional(ASN1Tag.makeExplicitTag(0))){
			intendedAlg = null;
		}else{
			x.nextIsImplicit(ASN1Tag.makeContextTag(0));
			if(intendedAlg == null){
				intendedAlg = new AlgorithmID();
			}
			intendedAlg.decode(x);
		}
		if(x.nextIsOptional(ASN1Tag.makeExplicitTag(1))){
			symmAlg = null;
		}else{
			x.nextIsImplicit(ASN1Tag.makeContextTag(1));
			if(symmAlg == null){
				symmAlg = new AlgorithmID();
			}
			symmAlg.decode(x);
		}
		if(x.nextIsOptional(ASN1Tag.makeContextTag(2))){
			encSymmKey = null;
		}else{
			x.nextIsImplicit(ASN1Tag.makeContextTag(2));
			encSymmKey = x.decodeBitString();
		}
		if(x.nextIsOptional(ASN1Tag.makeExplicitTag(3))){
			keyAlg = null;
		}else{
			x.nextIsImplicit(ASN1Tag.makeContextTag(3));
			if(keyAlg == null){
				keyAlg = new AlgorithmID();
			}
			keyAlg.decode(x);
		}
		if(x.nextIsOptional(ASN1Tag.makeContextTag(4))){
			valueHint = null;
		}else{
			x.nextIsImplicit(ASN1Tag.makeContextTag(4));
			valueHint = x.decodeOctetString();
		}
		// encValue is read unconditionally, so input that lacks the final BIT STRING fails here.
		encValue = x.decodeBitString();
		x.endOf(seq);
	}

}
