package com.lordara.pkcs.pkcs7;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.spec.IvParameterSpec;
import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.pki.asn1.useful.Attribute;
import com.lordara.pki.asn1.useful.IssuerAndSerialNumber;
import com.lordara.provider.crypto.spec.NonHashedSignatureSpec;

import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.crypto.SecretKey;

/**
 * Builds one SignerInfo and signs it with an RSA private key: sign stores the plain signature,
 * while encryptAndSign also encrypts that signature with a secret key before storing it as the
 * encrypted digest.
 */
public class SigningSigner {
    // DER prefix of a SHA-1 DigestInfo: the outer SEQUENCE, the algorithm
    // identifier (SHA-1 OID with NULL parameters) and the OCTET STRING header.
    // The 20-byte digest value follows it.
    static byte[] SHA1_ASN_DATA; 
    static {
        SHA1_ASN_DATA = new byte[15];
        SHA1_ASN_DATA[0] = 0x30;
        SHA1_ASN_DATA[1] = 0x21;
        SHA1_ASN_DATA[2] = 0x30;
        SHA1_ASN_DATA[3] = 0x09;
        SHA1_ASN_DATA[4] = 0x06;
        SHA1_ASN_DATA[5] = 0x05;
        SHA1_ASN_DATA[6] = 0x2b;
        SHA1_ASN_DATA[7] = 0x0e;
        SHA1_ASN_DATA[8] = 0x03;
        SHA1_ASN_DATA[9] = 0x02;
        SHA1_ASN_DATA[10] = 0x1a;
        SHA1_ASN_DATA[11] = 0x05;
        SHA1_ASN_DATA[12] = 0x00;
        SHA1_ASN_DATA[13] = 0x04;
        SHA1_ASN_DATA[14] = 0x14;
    }

    private final boolean debug = false;
    private SignerInfo signerInfo;
    private ASN1OID contentType;
    private PrivateKey privKey = null;

    private X509Certificate cert;

    public SigningSigner() {
        this.signerInfo = new SignerInfo();
        // This default-constructed OID becomes the content type attribute when authenticated
        // attributes are present, unless setContentType is called before signing.
        this.contentType = new ASN1OID();
    }

    /**
     * Later setters act on the new instance, so values set earlier through this signer stay on the
     * replaced one.
     */
    public void setSignerInfo(SignerInfo si) {
        this.signerInfo = si;
    }

    public SignerInfo getSignerInfo() {
        return this.signerInfo;
    }

    /** Sets the private key corresponding to the certificate which will do 
      * the digitally signing for this signer, also fills in embedded issuer and
      * serial number and sets the digest encryption algorithm to the key's
      * algorithm.
      */
    public void setSigningKey (PrivateKey privKey, X509Certificate cert) {
        this.privKey = privKey;
        this.signerInfo.getIssuerAndSerialNumber().set(cert);
        // A null key throws here, after the issuer and serial number were already taken from the
        // certificate.
        this.signerInfo.setDigestEncryptionAlgorithm(
                new AlgorithmID(privKey.getAlgorithm(), null));
        this.cert = cert;
    }

    protected X509Certificate getCertificate() { return this.cert; }
    protected PrivateKey getPrivateKey() { return this.privKey; }


    public void setContentType(ASN1OID oid) {
        this.contentType = oid;
    }

    // Sets the issuer and serial number in the signer info directly.
    public void setIssuerAndSerialNumber(IssuerAndSerialNumber iasn) {
        this.signerInfo.setIssuerAndSerialNumber(iasn);
    }

    protected IssuerAndSerialNumber getIssuerAndSerialNumber() { 
        return this.signerInfo.getIssuerAndSerialNumber();
    }

    public void setDigestAlgorithm(AlgorithmID id) {
        this.signerInfo.setDigestAlgorithm(id);
    }

    protected AlgorithmID getDigestAlgorithm() { 
        return this.signerInfo.getDigestAlgorithm();
    }

    public void setDigestEncryptionAlgorithm(AlgorithmID id) {
        this.signerInfo.setDigestEncryptionAlgorithm(id);
    }

    protected AlgorithmID getDigestEncryptionAlgorithm() {
        return this.signerInfo.getDigestEncryptionAlgorithm();
    }

    public void addAuthenticatedAttribute(Attribute attr) {
        this.signerInfo.addAuthenticatedAttribute(attr);
    }

    protected Attribute getAuthenticatedAttribute(String id) {
        return this.signerInfo.getAuthenticatedAttribute(id);
    }

    public void addUnauthenticatedAttribute(Attribute attr) {
        this.signerInfo.addUnauthenticatedAttribute(attr);
    }

    protected Attribute getUnauthenticatedAttribute(String id) {
        return this.signerInfo.getUnauthenticatedAttribute(id);
    }

    /** Sets the authenticated attributes to an explicitly empty set.
      */
    public void setEmptyAuthenticatedAttributes() {
        this.signerInfo.setEmptyAuthenticatedAttributes();
    }

    public void setSigningTime(Date d) throws PKCS7Exception {
        this.signerInfo.setSigningTime(d);
    }

    public void setSigningTime() throws PKCS7Exception {
        this.signerInfo.setSigningTime();
    }

    /** 
      * Signs the given digested content with the private key, encrypts the
      * result with the given secret key and algorithm, and sets it as the
      * encrypted digest in the signer info for this signing signer; also sets
      * the content type and message digest attributes if authenticated
      * attributes are present.
      *
      * @param digestedContent       REQUIRED, the SHA-1 digest of the content.
      */
    public void encryptAndSign(byte[] digestedContent, SecretKey skey, AlgorithmID alg)
        throws PKCS7Exception { 

        try {
            byte[] signV;

            // DigestInfo bytes are the 15-byte prefix then the digest, so a 20-byte SHA-1 digest
            // gives 35 bytes.
            byte[] aideddata = new byte[digestedContent.length + SigningSigner.SHA1_ASN_DATA.length];
            System.arraycopy(SigningSigner.SHA1_ASN_DATA, 0, aideddata, 0, SigningSigner.SHA1_ASN_DATA.length);
            System.arraycopy(digestedContent, 0, aideddata, SigningSigner.SHA1_ASN_DATA.length, digestedContent.length);

            // Cipher mode 1 is encrypt mode.
            Cipher cip; 
            // Without authenticated attributes the content digest itself is signed; with them, the
            // digest of the DER-encoded attributes is signed instead.
            if (!this.signerInfo.hasAuthenticatedAttributes()) {
            	Cipher rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "Lordara");
              	// Encrypting with the private key under PKCS#1 padding yields the RSA signature
              	// over the DigestInfo bytes.
              	rsaCipher.init(1, privKey);
              	byte[] signD = rsaCipher.doFinal(aideddata);
                
                cip = Cipher.getInstance(alg.getAlgName(), "Lordara");
                // When the algorithm has parameters they are read as a DER OCTET STRING holding
                // the IV; with none, the cipher is initialised from the key alone.
                if (alg.getParameter() != null) {
                    DERDecoder ivDecoder = new DERDecoder(alg.getParameter());
                    byte[] ivValue = ivDecoder.decodeOctetString();
                    cip.init(1, skey, new IvParameterSpec(ivValue));
                } else {
                    cip.init(1, skey);
                }
                // The stored encrypted digest is the RSA signature encrypted again with the secret
                // key.
                signV = cip.doFinal(signD); 
            } else {
                // The content type and message digest attributes must be set before
                // getDERAuthAttrs is called, because the encoding being hashed includes them; if
                // signing then fails, they stay set.
                this.signerInfo.setAttrContentType(this.contentType);
                this.signerInfo.setAttrMessageDigest(digestedContent);
                Cipher rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "Lordara");
                rsaCipher.init(1, privKey);
                MessageDigest md = 
                    MessageDigest.getInstance(this.signerInfo.getDigestAlgorithm().getAlgName(), "Lordara");
                // The attribute digest uses the signer info's digest algorithm, so it must be set
                // before signing.
                byte[] attrDigest = md.digest(this.signerInfo.getDERAuthAttrs());
                byte[] attrData = new byte[attrDigest.length + SigningSigner.SHA1_ASN_DATA.length];
                System.arraycopy(SigningSigner.SHA1_ASN_DATA, 0, attrData, 0, SigningSigner.SHA1_ASN_DATA.length);
                System.arraycopy(attrDigest, 0, attrData, SigningSigner.SHA1_ASN_DATA.length, attrDigest.length);
                byte[] signD = rsaCipher.doFinal(attrData);

                cip = Cipher.getInstance(alg.getAlgName(), "Lordara");
                if (alg.getParameter() != null) {
                    DERDecoder ivDecoder = new DERDecoder(alg.getParameter());
                    byte[] ivValue = ivDecoder.decodeOctetString();
                    cip.init(1, skey, new IvParameterSpec(ivValue));
                } else {
                    cip.init(1, skey);
                }
                signV = cip.doFinal(signD); 
            } 
            this.signerInfo.setEncryptedDigest(signV);
           
        }catch(Exception ex) {
        	  ex.printStackTrace();
            // Every failure, including provider lookup and IV decoding, surfaces as a
            // PKCS7Exception carrying only the message text; the encrypted digest is not replaced.
            throw new PKCS7Exception(ex.toString());   
        }
    }


    /** 
      * Actually does the signing on the given digested content and sets the 
      * resulting digital signature in the signer info for this signing signer,
      * also sets the content type and message digest attributes if
      * authenticated attributes are present.
      *
      * @param digestedContent       REQUIRED, the digest of the content.
      */
    public void sign(byte[] digestedContent) throws PKCS7Exception { 
        // The content is already digested, so a non-hashing signature spec
        // is used.
           
        try {
            byte[] signV;
            if (!this.signerInfo.hasAuthenticatedAttributes()) {
                Signature sig = Signature.getInstance("RSA", "Lordara");
                // The spec carries the signer info's digest algorithm name, which has to match the
                // algorithm that produced digestedContent.
                sig.setParameter(new NonHashedSignatureSpec(this.signerInfo.getDigestAlgorithm().getAlgName()));
                sig.initSign (this.privKey);
                sig.update (digestedContent);
                signV = sig.sign();
            } else {
                // These attributes must be set before the DER encoding is hashed below, or the
                // signature would not cover them.
                this.signerInfo.setAttrContentType(this.contentType);
                this.signerInfo.setAttrMessageDigest(digestedContent);
                // Do the hash of the signed attributes and sign the hashed result.
                MessageDigest md = 
                    MessageDigest.getInstance(this.signerInfo.getDigestAlgorithm().getAlgName(), "Lordara");
                md.update(this.signerInfo.getDERAuthAttrs());
                byte[] digest = md.digest();
                Signature sig = Signature.getInstance("RSA", "Lordara");
                sig.setParameter(new NonHashedSignatureSpec(this.signerInfo.getDigestAlgorithm().getAlgName()));
                sig.initSign (this.privKey);
                sig.update(digest);
                signV = sig.sign();
            } 
            
            // Only reached on success, so a failed signing leaves any earlier encrypted digest in
            // place.
            this.signerInfo.setEncryptedDigest(signV);
           
        }catch(Exception ex) {
        	  ex.printStackTrace();
            throw new PKCS7Exception(ex.toString());   
        }
    }
}
