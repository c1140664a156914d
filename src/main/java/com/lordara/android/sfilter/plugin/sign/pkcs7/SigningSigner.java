/*
 * Produces the signature bytes for one SignerInfo. When the SignerInfo has no authenticated
 * attributes it signs the data directly; otherwise it signs a hash of the DER attribute set. Its
 * setters pass algorithm, issuer and attribute choices on to the wrapped SignerInfo. setSigningKey
 * has to run before sign or encryptAndSign, because both use the private key it stores, and it
 * also fills in the issuer, serial number and digest-encryption algorithm. encryptAndSign then
 * encrypts the private-key result under a secret key. Both signing methods store their output
 * through SignerInfo.setEncryptedDigest.
 */
package com.lordara.android.sfilter.plugin.sign.pkcs7;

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

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class SigningSigner {
    /**
     * Bytes placed in front of the data or the attribute hash in encryptAndSign. The static
     * initializer sets it together with strings.
     */
    static byte[] prefix;
    /**
     * Entry 0 is given as the provider name to Cipher.getInstance and Signature.getInstance. Entry
     * 1 is used as a cipher transformation and entry 2 as a signature algorithm.
     */
    private static final String[] strings;
    private X509Certificate certificate;
    private final boolean detached = false;
    private SignerInfo signerInfo = new SignerInfo();
    /**
     * On the attribute paths this value goes into the content-type attribute.
     */
    private ASN1OID contentType = new ASN1OID();
    /**
     * Null until setSigningKey runs. Both signing methods initialize their engines with it.
     */
    private PrivateKey signingKey = null;

    // Builds the string table and the data prefix.
    static {
        // Uses the same decoding loop as the SignerInfo initializer, with its own five-step key
        // cycle. Slots 0, 1 and 2 fill in order, and the last state publishes both strings and
        // prefix.
        String[] target = new String[3];
        String encoded = "";
        String[] table = target;
        int state = -1;
        int index = 0;
        decodeAll: while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int position;
            int done;
            if (length == 1) {
                position = 0;
                done = 0;
            } else {
                position = 0;
                done = 1;
            }
            while (true) {
                if (done == 0) {
                    char[] original = chars;
                    int at = position;
                    while (true) {
                        char ch = chars[at];
                        int key;
                        // The key is chosen by position modulo five and XORed into each character.
                        // The same pass applied twice restores the input.
                        switch (position % 5) {
                            case 0:
                                key = 52;
                                break;
                            case 1:
                                key = 40;
                                break;
                            case 2:
                                key = 20;
                                break;
                            case 3:
                                key = 85;
                                break;
                            default:
                                key = 92;
                                break;
                        }
                        chars[at] = (char) (ch ^ key);
                        position++;
                        if (length != 0) {
                            break;
                        }
                        chars = original;
                        at = length;
                    }
                    chars = original;
                    done = 1;
                    continue;
                }
                if (length <= position) {
                    String value = new String(chars).intern();
                    // state -1 fills slot 0 and state 0 fills slot 1. State 1 fills slot 2 and is
                    // the only exit.
                    switch (state) {
                        case 0:
                            target[index] = value;
                            encoded = "";
                            index = 2;
                            target = table;
                            state = 1;
                            continue decodeAll;
                        case 1:
                            target[index] = value;
                            strings = table;
                            prefix = new byte[]{};
                            break decodeAll;
                        default:
                            target[index] = value;
                            encoded = "";
                            index = 1;
                            target = table;
                            state = 0;
                            continue decodeAll;
                    }
                }
                done = 0;
            }
        }
    }

    public void addAuthenticatedAttribute(Attribute attribute) {
        this.signerInfo.addAuthenticatedAttribute(attribute);
    }

    public void addUnauthenticatedAttribute(Attribute attribute) {
        this.signerInfo.addUnauthenticatedAttribute(attribute);
    }

    /**
     * A cipher under the private key processes the input first, and that output is then encrypted
     * with secretKey under algorithmID. The final ciphertext becomes the encrypted digest.
     */
    public void encryptAndSign(byte[] data, SecretKey secretKey, AlgorithmID algorithmID) throws PKCS7Exception {
        boolean singleCertificateOnly = PKCS7EncryptedType.singleCertificateOnly;
        try {
            // prefixed is prefix followed by data. For example, a 2-byte prefix and 20 data bytes
            // give 22 bytes, with the data starting at offset 2.
            byte[] prefixed = new byte[data.length + prefix.length];
            System.arraycopy(prefix, 0, prefixed, 0, prefix.length);
            System.arraycopy(data, 0, prefixed, prefix.length, data.length);
            // Without authenticated attributes the prefixed data itself goes through the
            // private-key cipher. With them, only prefix plus the hash of the DER attribute set
            // does.
            if (!this.signerInfo.hasAuthenticatedAttributes()) {
                Cipher cipher = Cipher.getInstance(strings[1], strings[0]);
                cipher.init(Cipher.ENCRYPT_MODE, this.signingKey);
                byte[] signed = cipher.doFinal(prefixed);
                cipher = Cipher.getInstance(algorithmID.getAlgName());
                // When a parameter is present it is DER-decoded as an OCTET STRING and used as the
                // IV.
                if (algorithmID.getParameter() != null) {
                    DERDecoder dERDecoder = new DERDecoder(algorithmID.getParameter());
                    byte[] iv = dERDecoder.decodeOctetString();
                    cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));
                    // With the PKCS7EncryptedType flag set, the cipher is initialized again
                    // without the IV, and doFinal uses that later init.
                    if (singleCertificateOnly) {
                        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
                    }
                } else {
                    cipher.init(Cipher.ENCRYPT_MODE, secretKey);
                }
                data = cipher.doFinal(signed);
            } else {
                // These attributes are added before getDERAuthAttrs runs, so the hash covers them.
                // The message-digest attribute receives data as passed in, not the prefixed copy.
                this.signerInfo.setAttrContentType(this.contentType);
                this.signerInfo.setAttrMessageDigest(data);
                Cipher cipher = Cipher.getInstance(strings[1], strings[0]);
                cipher.init(Cipher.ENCRYPT_MODE, this.signingKey);
                // Hashes with the SignerInfo digest algorithm, looked up through the default
                // provider search.
                byte[] attrDigest = MessageDigest.getInstance(this.signerInfo.getDigestAlgorithm().getAlgName()).digest(this.signerInfo.getDERAuthAttrs());
                byte[] prefixedDigest = new byte[prefix.length + attrDigest.length];
                System.arraycopy(prefix, 0, prefixedDigest, 0, prefix.length);
                System.arraycopy(attrDigest, 0, prefixedDigest, prefix.length, attrDigest.length);
                byte[] signed = cipher.doFinal(prefixedDigest);
                Cipher cipher2 = Cipher.getInstance(algorithmID.getAlgName());
                if (algorithmID.getParameter() != null) {
                    byte[] iv = new DERDecoder(algorithmID.getParameter()).decodeOctetString();
                    cipher2.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));
                    if (singleCertificateOnly) {
                        cipher2.init(Cipher.ENCRYPT_MODE, secretKey);
                    }
                } else {
                    cipher2.init(Cipher.ENCRYPT_MODE, secretKey);
                }
                data = cipher2.doFinal(signed);
            }
            // Both branches leave the final ciphertext in data.
            this.signerInfo.setEncryptedDigest(data);
        }
        catch (Exception exception) {
            // Every failure is printed and then rethrown as PKCS7Exception with the cause's text.
            exception.printStackTrace();
            throw new PKCS7Exception(exception.toString());
        }
    }

    protected X509Certificate getCertificate() {
        return this.certificate;
    }

    public ASN1OID getContentType() {
        return this.contentType;
    }

    protected AlgorithmID getDigestAlgorithm() {
        return this.signerInfo.getDigestAlgorithm();
    }

    public SignerInfo getSignerInfo() {
        return this.signerInfo;
    }

    public void setContentType(ASN1OID oid) {
        this.contentType = oid;
    }

    public void setDigestAlgorithm(AlgorithmID algorithmID) {
        this.signerInfo.setDigestAlgorithm(algorithmID);
    }

    public void setDigestEncryptionAlgorithm(AlgorithmID algorithmID) {
        this.signerInfo.setDigestEncryptionAlgorithm(algorithmID);
    }

    public void setEmptyAuthenticatedAttributes() {
        this.signerInfo.setEmptyAuthenticatedAttributes();
    }

    public void setIssuerAndSerialNumber(IssuerAndSerialNumber issuerAndSerialNumber) {
        this.signerInfo.setIssuerAndSerialNumber(issuerAndSerialNumber);
    }

    /**
     * Replaces the wrapped object. Anything set earlier through this class's delegating setters
     * stays on the old one, including the issuer filled in by setSigningKey.
     */
    public void setSignerInfo(SignerInfo signerInfo) {
        this.signerInfo = signerInfo;
    }

    /**
     * Stores the key and copies the issuer and serial from the certificate into the existing
     * IssuerAndSerialNumber. It also sets the digest-encryption algorithm to the key's algorithm
     * name with no parameters. The certificate is kept for getCertificate.
     */
    public void setSigningKey(PrivateKey privateKey, X509Certificate x509Certificate) {
        this.signingKey = privateKey;
        this.signerInfo.getIssuerAndSerialNumber().set(x509Certificate);
        this.signerInfo.setDigestEncryptionAlgorithm(new AlgorithmID(this.signingKey.getAlgorithm(), null));
        this.certificate = x509Certificate;
    }

    public void setSigningTime() throws PKCS7Exception {
        this.signerInfo.setSigningTime();
    }

    public void setSigningTime(Date date) throws PKCS7Exception {
        this.signerInfo.setSigningTime(date);
    }

    public void setVerioninfo(int version) {
        this.signerInfo.setVersion(version);
    }

    /**
     * Signs with table entry 2 under provider entry 0, passing a NonHashedSignatureSpec that names
     * the SignerInfo digest algorithm. On the attribute path, data is also stored as the
     * message-digest attribute.
     */
    public void sign(byte[] data) throws PKCS7Exception {
        try {
            // Without attributes the signature covers data exactly as passed in.
            if (!this.signerInfo.hasAuthenticatedAttributes()) {
                Signature signature = Signature.getInstance(strings[2], strings[0]);
                signature.setParameter(new NonHashedSignatureSpec(this.signerInfo.getDigestAlgorithm().getAlgName()));
                signature.initSign(this.signingKey);
                signature.update(data);
                data = signature.sign();
            } else {
                this.signerInfo.setAttrContentType(this.contentType);
                this.signerInfo.setAttrMessageDigest(data);
                // Adds a signing time only if none is present yet. The hash below then covers
                // content type, message digest, signing time and any attributes added earlier.
                this.setSigningTime();
                MessageDigest messageDigest = MessageDigest.getInstance(this.signerInfo.getDigestAlgorithm().getAlgName());
                // On this path the hash of the DER attribute set is signed, not data.
                messageDigest.update(this.signerInfo.getDERAuthAttrs());
                byte[] digest = messageDigest.digest();
                Signature signature = Signature.getInstance(strings[2], strings[0]);
                signature.setParameter(new NonHashedSignatureSpec(this.signerInfo.getDigestAlgorithm().getAlgName()));
                signature.initSign(this.signingKey);
                signature.update(digest);
                data = signature.sign();
            }
            // The signature bytes are stored as the encrypted digest, and encode writes them from
            // there.
            this.signerInfo.setEncryptedDigest(data);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            throw new PKCS7Exception(exception.toString());
        }
    }
}
