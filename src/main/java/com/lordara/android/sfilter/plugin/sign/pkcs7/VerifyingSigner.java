/*
 * Verifies one PKCS#7 SignerInfo against a digest of the content that the caller computed.
 * setCertificate must run first, because both verify paths end in publicDecrypt, which needs the
 * signer's certificate and throws without it. setContentType should also come first when the
 * SignerInfo carries a content-type attribute. verify recovers a DigestInfo with the signer's RSA
 * public key and compares the digest it carries. decryptAndVerify first removes a symmetric layer,
 * then compares the whole recovered block with SigningSigner's prefix followed by the digest. With
 * authenticated attributes, both paths check the attributes against the content and then compare
 * against a hash of the DER-encoded attributes.
 */
package com.lordara.android.sfilter.plugin.sign.pkcs7;

import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.pki.asn1.useful.IssuerAndSerialNumber;

import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Checks the signature of one SignerInfo: the counterpart of {@link SigningSigner}. The signer's
 * certificate is looked up by issuer and serial number, first in the key manager and then in the
 * certificates that came with the message.
 */
public class VerifyingSigner {
    private SignerInfo signerInfo;
    /**
     * Until setContentType replaces it, a content-type attribute in the SignerInfo is compared
     * with this freshly constructed OID.
     */
    private ASN1OID contentType = new ASN1OID();
    /**
     * Stays null until setCertificate finds a match, and publicDecrypt refuses to run while it is
     * null.
     */
    private X509Certificate certificate = null;

    public VerifyingSigner(SignerInfo signerInfo) {
        this.signerInfo = signerInfo;
    }

    /**
     * The key manager's answer wins, so the enumeration is read only when that answer is null.
     * Reading stops at the first certificate whose rebuilt issuer and serial number equal the
     * SignerInfo's, which leaves the enumeration partly consumed. A null enumeration is allowed,
     * but each element must be an X509Certificate or the cast fails. Each call replaces any
     * earlier certificate, possibly with null.
     */
    public void setCertificate(PKCS7KeyManager km, Enumeration certs) {
        IssuerAndSerialNumber ias = signerInfo.getIssuerAndSerialNumber();
        certificate = km.getCertificate(ias);
        while (certificate == null && certs != null && certs.hasMoreElements()) {
            X509Certificate cert = (X509Certificate) certs.nextElement();
            IssuerAndSerialNumber candidate = new IssuerAndSerialNumber();
            candidate.set(cert);
            if (candidate.equals(ias)) {
                certificate = cert;
            }
        }
    }

    /**
     * Null when neither the key manager nor the message's certificates held a match.
     */
    public X509Certificate getCertificate() {
        return certificate;
    }

    public void setContentType(ASN1OID oid) {
        this.contentType = oid;
    }

    /**
     * This is the same algorithm that verify and decryptAndVerify use to hash the authenticated
     * attributes.
     */
    public AlgorithmID getDigestAlgorithm() {
        return signerInfo.getDigestAlgorithm();
    }

    /**
     * Verifies the signature over the given digest of the content; with authenticated attributes,
     * the messageDigest attribute must match it and the signature covers the attributes.
     */
    public void verify(byte[] digest) throws PKCS7Exception {
        try {
            // Without authenticated attributes, the signature is over the content digest itself.
            byte[] signed = digest;
            if (signerInfo.hasAuthenticatedAttributes()) {
                checkAttributes(digest);
                // The attributes are hashed with the SignerInfo's own digest algorithm, so the
                // digest passed in must come from that algorithm too, or checkAttributes fails.
                MessageDigest md = MessageDigest.getInstance(signerInfo.getDigestAlgorithm().getAlgName());
                signed = md.digest(signerInfo.getDERAuthAttrs());
            }
            DigestInfo di = new DigestInfo();
            // The public-key decryption yields a DER DigestInfo, and the digest octets it carries
            // are what the next line compares.
            di.decode(new DERDecoder(publicDecrypt(signerInfo.getEncryptedDigest())));
            if (!MessageDigest.isEqual(signed, di.getDigest())) {
                throw new PKCS7Exception("signature does not match the content");
            }
        } catch (PKCS7Exception e) {
            throw e;
        } catch (Exception e) {
            throw new PKCS7Exception(e.toString());
        }
    }

    /**
     * Verifies an encrypted digest made by {@link SigningSigner#encryptAndSign}: it is decrypted
     * with the content encryption key, then with the signer's public key.
     */
    public void decryptAndVerify(byte[] digest, SecretKey key, AlgorithmID alg) throws PKCS7Exception {
        try {
            // The content-encryption algorithm's name picks the JCE cipher that removes the outer
            // layer.
            Cipher cipher = Cipher.getInstance(alg.getAlgName());
            byte[] expected;
            if (!signerInfo.hasAuthenticatedAttributes()) {
                // A present parameter is decoded as a DER OCTET STRING and used as the IV; without
                // one, the cipher is initialised from the key alone.
                if (alg.getParameter() != null) {
                    byte[] iv = new DERDecoder(alg.getParameter()).decodeOctetString();
                    cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
                } else {
                    cipher.init(Cipher.DECRYPT_MODE, key);
                }
                // The expected block is SigningSigner's prefix followed by the content digest.
                // With a prefix of p bytes and a 20-byte SHA-1 digest, it is p + 20 bytes long and
                // must match the recovered block in full.
                expected = new byte[SigningSigner.prefix.length + digest.length];
                System.arraycopy(SigningSigner.prefix, 0, expected, 0, SigningSigner.prefix.length);
                System.arraycopy(digest, 0, expected, SigningSigner.prefix.length, digest.length);
            } else {
                if (alg.getParameter() != null) {
                    byte[] iv = new DERDecoder(alg.getParameter()).decodeOctetString();
                    cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
                } else {
                    cipher.init(Cipher.DECRYPT_MODE, key);
                }
                // As in verify, the attributes must agree with the content before their hash
                // replaces the content digest in the expected block.
                checkAttributes(digest);
                MessageDigest md = MessageDigest.getInstance(signerInfo.getDigestAlgorithm().getAlgName());
                byte[] attrDigest = md.digest(signerInfo.getDERAuthAttrs());
                expected = new byte[SigningSigner.prefix.length + attrDigest.length];
                System.arraycopy(SigningSigner.prefix, 0, expected, 0, SigningSigner.prefix.length);
                System.arraycopy(attrDigest, 0, expected, SigningSigner.prefix.length, attrDigest.length);
            }
            // The symmetric layer comes off first, and its output is what the signer's public key
            // then decrypts.
            byte[] signature = cipher.doFinal(signerInfo.getEncryptedDigest());
            if (!MessageDigest.isEqual(expected, publicDecrypt(signature))) {
                throw new PKCS7Exception("signature does not match the content");
            }
        } catch (PKCS7Exception e) {
            throw e;
        } catch (Exception e) {
            throw new PKCS7Exception(e.toString());
        }
    }

    /**
     * The messageDigest attribute must equal the given digest byte for byte. The content-type
     * attribute is checked only when present, against the value from setContentType.
     */
    private void checkAttributes(byte[] digest) throws PKCS7Exception {
        if (!MessageDigest.isEqual(digest, signerInfo.getAttrMessageDigest())) {
            throw new PKCS7Exception("message digest attribute does not match the content");
        }
        ASN1OID attrType = signerInfo.getAttrContentType();
        if (attrType != null && !attrType.equals(contentType)) {
            throw new PKCS7Exception("content type attribute does not match the content");
        }
    }

    // recovers the block the signer's private key encrypted (PKCS#1 v1.5)
    private byte[] publicDecrypt(byte[] signature) throws Exception {
        // Thrown as a PKCS7Exception so that both callers' catch blocks pass it on with this
        // message instead of wrapping it.
        if (certificate == null) {
            throw new PKCS7Exception("signer certificate not found");
        }
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // Decrypt mode with the public key reverses the signer's private-key operation. A block
        // whose padding does not check out makes doFinal throw, and the callers turn that into a
        // PKCS7Exception.
        rsa.init(Cipher.DECRYPT_MODE, certificate.getPublicKey());
        return rsa.doFinal(signature);
    }
}
