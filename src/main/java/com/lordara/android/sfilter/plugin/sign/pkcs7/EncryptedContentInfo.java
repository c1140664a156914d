/*
 * Holds the encrypted part of a PKCS#7/CMS structure: a content type OID, a content-encryption
 * algorithm identifier and optional ciphertext, mapped to and from a SEQUENCE whose ciphertext
 * sits under implicit context tag 0. Encrypt methods build a Cipher from the algorithm
 * identifier's name and, if present, its parameters, then store the ciphertext. Decrypt methods
 * run the same identifier in reverse and return the plaintext re-encoded for the content type. The
 * algorithm identifier must be set, by setter or decode, before any key-based call, and decrypt
 * needs stored ciphertext.
 */
package com.lordara.android.sfilter.plugin.sign.pkcs7;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.ASN1Type;
import com.lordara.pki.asn1.BEREncoder;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.pki.util.Hex;

import java.io.ByteArrayOutputStream;
import java.security.AlgorithmParameters;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * EncryptedContentInfo type defined in RFC3852.
 *
 */
public class EncryptedContentInfo implements ASN1Type {

    //	EncryptedContentInfo ::= SEQUENCE {
//		contentType ContentType,
//		contentEncryptionAlgorithm AlgorithmID,
//		encryptedContent
//		[0] IMPLICIT EncryptedContent OPTIONAL }
//
//		EncryptedContent ::= OCTET STRING
    private ASN1OID contentType = new ASN1OID();
    /**
     * Created without an algorithm name, so key-based encrypt or decrypt needs decode or
     * setContentEncryptionAlgorithm first.
     */
    private AlgorithmID contentEncryptionAlgorithm = new AlgorithmID();
    /**
     * Null means no ciphertext; encode then leaves the tagged octet string out.
     */
    private byte[] encryptedContent = null;

    private static final String[] strings;

    static {
        // All twelve entries are used: eleven as prefixes for diagnostic output, and index 8 as a
        // provider name in decrypt(SecretKey).
        String[] as = new String[12];
        as[0] = unmask("");
        as[1] = unmask("");
        as[2] = unmask("");
        as[3] = unmask("");
        as[4] = unmask("");
        as[5] = unmask("");
        as[6] = unmask("");
        as[7] = unmask("");
        as[8] = unmask("");
        as[9] = unmask("");
        as[10] = unmask("");
        as[11] = unmask("");
        strings = as;
        debug = false;
    }

    /**
     * Reverses the XOR masking of a stored string.
     */
    private static String unmask(String s) {
        // Each char is XORed with a key that repeats every five positions; for example position 7
        // uses the key from case 2. XOR undoes itself, so the same routine both masks and unmasks.
        char ac[] = s.toCharArray();
        for (int j = 0; j < ac.length; j++) {
            char c1;
            switch (j % 5) {
                case 0:
                    c1 = '8';
                    break;

                case 1:
                    c1 = '?';
                    break;

                case 2:
                    c1 = 'Z';
                    break;

                case 3:
                    c1 = '\031';
                    break;

                default:
                    c1 = 'j';
                    break;
            }
            ac[j] = (char) (ac[j] ^ c1);
        }
        return (new String(ac)).intern();
    }

    /**
     * Enables printing of diagnostic information during encryption and decryption
     */
    public static boolean debug = false;


    /**
     * Decodes the EncryptedContentInfo type.
     *
     * @param dec Decoder to decode
     * @throws ASN1Exception Throws when an error occurs
     */
    @Override
    public void decode(ASN1Decoder dec) throws ASN1Exception {
        int tmpSeqPos = dec.decodeSequence();

        setContentType((ASN1OID) dec.decodeObjectIdentifier());
        contentEncryptionAlgorithm.decode(dec);
        // If the decoder reports the tagged element as optional, the ciphertext stays null unless
        // PKCS7EncryptedType.singleCertificateOnly is set; in that case the octet string is read
        // anyway.
        boolean optional = dec.nextIsOptional(ASN1Tag.makeContextTag(0));
        if (optional) {
            encryptedContent = null;
            if (PKCS7EncryptedType.singleCertificateOnly) {
                dec.nextIsImplicit(ASN1Tag.makeContextTag(0));
                encryptedContent = dec.decodeOctetString();
            }
        } else {
            // The implicit context tag 0 replaces the OCTET STRING tag, so the decoder must be
            // told before it reads the value.
            dec.nextIsImplicit(ASN1Tag.makeContextTag(0));
            encryptedContent = dec.decodeOctetString();
        }

        dec.endOf(tmpSeqPos);
    }

    /**
     * Decrypts the encrypted content with an initialized cipher.
     *
     * @param cipher cipher initialized for decryption
     * @return the decrypted content, re-encoded for its content type
     * @throws PKCS7Exception
     */
    public byte[] decrypt(Cipher cipher) throws PKCS7Exception {
        try {
            // The whole stored ciphertext is decrypted in one doFinal. Any failure here or below
            // is printed and rethrown as a PKCS7Exception that carries only the cause's toString
            // text.
            byte decryptedContent[] = cipher.doFinal(encryptedContent);

            if (debug) {
                System.out.println(strings[2] + encryptedContent.length);
                System.out.println(strings[4] + decryptedContent.length);
                System.out.println(strings[3] + contentType);
                System.out.println(strings[0] + new String(cipher.getIV()));
                System.out.println(strings[5] + new String(decryptedContent));
                System.out.println(strings[1] + Hex.dumpHex(encryptedContent));
            }

            // For the data type the plaintext becomes a BER OCTET STRING through Data.encode.
            if (contentType.equals(PKCS7Factory.data)) {
                ByteArrayOutputStream bos1 = new ByteArrayOutputStream();
                BEREncoder ben1 = new BEREncoder(bos1);
                Data data = new Data(decryptedContent);
                data.encode(ben1);
                ben1.finish();
                return bos1.toByteArray();
            } else {
                // Other content types are wrapped in an indefinite-length SEQUENCE.
                byte ret[] = new byte[decryptedContent.length + 4];
                ret[0] = 0x30; // Sequence of
                ret[1] = (byte) 0x80; // 0x80(Indefinite length)
                System.arraycopy(decryptedContent, 0, ret, 2, decryptedContent.length);
                ret[ret.length - 2] = 0x00; // Indefinite length of 00
                ret[ret.length - 1] = 0x00;
                return ret;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new PKCS7Exception(e.toString());
        }
    }

    public byte[] decrypt(SecretKey sk) throws PKCS7Exception {
        Cipher c = null;
        try {
            // The stored parameter bytes of the algorithm identifier are loaded into
            // AlgorithmParameters so the cipher starts from the same parameters used to encrypt.
            if (contentEncryptionAlgorithm.hasParameter()) {
                if (debug) {
                    System.out.println(strings[11]);
                    System.out.println(strings[10] + contentEncryptionAlgorithm.getAlgName());
                    System.out.println(strings[9] + Hex.dumpHex(contentEncryptionAlgorithm.getParameter()));
                }
                System.out.println(strings[11]);
                System.out.println(strings[10] + contentEncryptionAlgorithm.getAlgName());
                System.out.println(strings[9] + Hex.dumpHex(contentEncryptionAlgorithm.getParameter()));
                // This lookup names a provider, strings[8]; the matching lookup in the encrypt
                // path uses the default provider.
                AlgorithmParameters ap = AlgorithmParameters.getInstance(contentEncryptionAlgorithm.getAlgName(), strings[8]);
                ap.init(contentEncryptionAlgorithm.getParameter());
                c = Cipher.getInstance(contentEncryptionAlgorithm.getAlgName());
                c.init(Cipher.DECRYPT_MODE, sk, ap);
            } else {
                c = Cipher.getInstance(contentEncryptionAlgorithm.getAlgName());
                c.init(Cipher.DECRYPT_MODE, sk);
            }
            return decrypt(c);

        } catch (Exception e) {
            e.printStackTrace();
            throw new PKCS7Exception(e.toString());
        }
    }

    /**
     * The given IV is used and any parameters stored in the algorithm identifier are ignored.
     */
    public byte[] decrypt(SecretKey sk, IvParameterSpec iv) throws PKCS7Exception {
        try {
            Cipher c = Cipher.getInstance(contentEncryptionAlgorithm.getAlgName());
            c.init(Cipher.DECRYPT_MODE, sk, iv);

            return decrypt(c);
        } catch (Exception e) {
            throw new PKCS7Exception(e.toString());
        }


    }

    /**
     * Writes only the ciphertext already stored, so an encrypt or setEncryptedContent call must
     * come first for the content to appear.
     */
    @Override
    public void encode(ASN1Encoder enc) throws ASN1Exception {
        int tmpSeqPos = enc.encodeSequence(true);
        enc.encodeObjectIdentifier(getContentType());
        contentEncryptionAlgorithm.encode(enc);
        if (encryptedContent != null) {
            enc.nextIsImplicit(ASN1Tag.makeContextTag(0));
            enc.encodeOctetString(encryptedContent);
        }

        enc.endOf(tmpSeqPos);
    }

    public void encrypt(Cipher c, byte toEncrypt[]) throws PKCS7Exception {
        // A null array throws NullPointerException here, outside the PKCS7Exception wrapping.
        encrypt(c, toEncrypt, 0, toEncrypt.length);
    }

    /**
     * Encrypts a part of the given data with an initialized cipher.
     *
     * @param c cipher initialized for encryption
     * @param toEncrypt data to encrypt
     * @throws PKCS7Exception
     */
    public void encrypt(Cipher c, byte toEncrypt[], int offset, int length) throws PKCS7Exception {
        try {
			// Only bytes offset through offset+length-1 are encrypted, and the result replaces any
			// earlier ciphertext.
			encryptedContent = c.doFinal(toEncrypt, offset, length);

            if (debug) {
                System.out.println(strings[7] + new String(toEncrypt));
                System.out.println(strings[6] + Hex.dumpHex(encryptedContent));
            }
        } catch (Exception e) {
            throw new PKCS7Exception(e.toString());
        }
    }

    /**
     * Like the decrypt variant, the caller's IV takes the place of any stored parameters.
     */
    public void encrypt(SecretKey sk, IvParameterSpec iv, byte toEncrypt[]) throws PKCS7Exception {
        try {
            Cipher c = Cipher.getInstance(contentEncryptionAlgorithm.getAlgName());
            c.init(Cipher.ENCRYPT_MODE, sk, iv);
            encrypt(c, toEncrypt, 0, toEncrypt.length);
        } catch (Exception e) {
            throw new PKCS7Exception(e.toString());
        }
    }

    /**
     * Encrypts the whole array with a cipher built from the stored algorithm identifier.
     */
    public void encrypt(SecretKey sk, byte toEncrypt[]) throws PKCS7Exception {
        encrypt(sk, toEncrypt, 0, toEncrypt.length);
    }

    public void encrypt(SecretKey sk, byte toEncrypt[], int offset, int length) throws PKCS7Exception {
        try {
            Cipher c = null;
            // Mirrors decrypt(SecretKey): stored parameters are decoded and passed to init,
            // otherwise the cipher is initialised from the key alone.
            if (contentEncryptionAlgorithm.hasParameter()) {
                AlgorithmParameters ap = AlgorithmParameters.getInstance(contentEncryptionAlgorithm.getAlgName());
                ap.init(contentEncryptionAlgorithm.getParameter());
                c = Cipher.getInstance(contentEncryptionAlgorithm.getAlgName());
                c.init(Cipher.ENCRYPT_MODE, sk, ap);
            } else {
                c = Cipher.getInstance(contentEncryptionAlgorithm.getAlgName());
                c.init(Cipher.ENCRYPT_MODE, sk);
            }
            encrypt(c, toEncrypt, offset, length);
        } catch (Exception e) {
            throw new PKCS7Exception(e.toString());
        }
    }

    /**
     * @return the contentEncryptionAlgorithm
     */
    public AlgorithmID getContentEncryptionAlgorithm() {
        // The stored object itself is returned, so changes to it affect later encrypt, decrypt and
        // encode calls.
        return contentEncryptionAlgorithm;
    }

    /**
     * @return the contentType
     */
    public ASN1OID getContentType() {
        return contentType;
    }

    /**
     * @return the encryptedContent
     */
    public byte[] getEncryptedContent() {
        return encryptedContent;
    }

    /**
     * @param contentEncryptionAlgorithm the contentEncryptionAlgorithm to set
     */
    public void setContentEncryptionAlgorithm(AlgorithmID contentEncryptionAlgorithm) {
        // Replaces the identifier that supplies the cipher name and parameters for every later
        // encrypt and decrypt call.
        this.contentEncryptionAlgorithm = contentEncryptionAlgorithm;
    }

    /**
     * @param contentType the contentType to set
     */
    public void setContentType(ASN1OID contentType) {
        this.contentType = contentType;
    }

    /**
     * @param encryptedContent the encryptedContent to set
     */
    public void setEncryptedContent(byte[] encryptedContent) {
        // Setting null drops the tagged ciphertext from the next encode.
        this.encryptedContent = encryptedContent;
    }
}
