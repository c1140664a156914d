/*
 * Stores certificates and their private keys in three parallel lists that share one index, so
 * entry i of issuerSerials identifies certificates[i] and, if present, privateKeys[i]. Entries
 * come either from a certificate file plus an optional password-encrypted PKCS#8 key file, or from
 * arrays passed in. Lookups find an IssuerAndSerialNumber with List.indexOf, which depends on its
 * equals, and return null when it is not stored.
 */
package com.lordara.android.sfilter.plugin.sign.pkcs7_2;

import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.useful.IssuerAndSerialNumber;
import com.lordara.pki.pkcs8.EncryptedPrivateKeyInfo;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.PBEKeySpec;

public class PKCS7RSAKey implements PKCS7KeyManager {

   
    /**
     * privateKeys can be shorter than the other two lists when keys were not supplied, and
     * getPrivateKey checks for that.
     */
    private List issuerSerials = null;
    private List privateKeys = null;
    private List certificates = null;

    public PKCS7RSAKey() {
        issuerSerials = new ArrayList();
        privateKeys = new ArrayList();
        certificates = new ArrayList();
    }
    
    /**
     * Reads the certificate file into a buffer sized by available(). It loads the key only when
     * aKeyLoc is non-null, and aPasswd must then be non-null. The stream closed in finally is the
     * certificate stream.
     */
    public PKCS7RSAKey(String aKeyLoc, String aPasswd, String aCertLoc) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, 
																		InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, 
																		InvalidParameterSpecException, ASN1Exception, IOException, CertificateException, NoSuchProviderException
    {
        issuerSerials = new ArrayList();
        privateKeys = new ArrayList();
        certificates = new ArrayList();
        
        FileInputStream keyis = null;
        try {
            keyis = new FileInputStream(aCertLoc);
            byte[] cert = new byte[keyis.available()];
            keyis.read(cert);
            X509Certificate newCert = loadCertificate(cert);
            IssuerAndSerialNumber is = new IssuerAndSerialNumber();
            is.set(newCert);
            issuerSerials.add(is);
            certificates.add(newCert);
            if (aKeyLoc != null) {
                PrivateKey key = loadPrivateKey(aKeyLoc, aPasswd);
                privateKeys.add(key);
            }
        } finally {
            if (keyis != null)
                keyis.close();
        }
    }

    /**
     * keys and certs are read with the same index, so a non-null keys must have at least
     * certs.length entries. When singleEntry is set, only certs[0] is stored.
     */
    public PKCS7RSAKey(PrivateKey[] keys, X509Certificate[] certs) {
        super();
        boolean singleEntry = PKCS7Exception.singleEntry;
        issuerSerials = new ArrayList();
        privateKeys = new ArrayList();
        certificates = new ArrayList();
        for (int i = 0; i < certs.length; i++) {
            IssuerAndSerialNumber is = new IssuerAndSerialNumber();
            is.set(certs[i]);
            issuerSerials.add(is);
            certificates.add(certs[i]);
            if (keys != null)
                privateKeys.add(keys[i]);
			if(singleEntry) break;
        };

    }

    public X509Certificate getCertificate(IssuerAndSerialNumber cn) {
        if (cn == null)
            throw new IllegalArgumentException(strings[3]);
        // An empty store raises IllegalStateException rather than returning null, so it differs
        // from a certificate that is not found.
        if (issuerSerials.size() < 1)
            throw new IllegalStateException(strings[2]);
        int index = issuerSerials.indexOf(cn);
        return (index > -1) ? (X509Certificate) certificates.get(index) : null;
    }

    public PrivateKey getPrivateKey(IssuerAndSerialNumber cn) {
        if (cn == null)
            throw new IllegalArgumentException(strings[3]);
        if (issuerSerials.size() < 1)
            throw new IllegalStateException(strings[2]);
        int index = issuerSerials.indexOf(cn);
        // The size check returns null for an entry that was stored without a private key.
        return (index > -1 && index < privateKeys.size()) ? (PrivateKey) privateKeys.get(index) : null;
    }

    protected X509Certificate loadCertificate(byte[] cert) throws CertificateException, NoSuchProviderException {
        ByteArrayInputStream bais = new ByteArrayInputStream(cert);
        // strings[1] is the certificate type and strings[0] the provider; an unknown provider
        // raises NoSuchProviderException.
        CertificateFactory cf = CertificateFactory.getInstance(strings[1], strings[0]);
        
        return (X509Certificate) cf.generateCertificate(bais);
    }

    protected PrivateKey loadPrivateKey(String aKeyLoc, String aPasswd) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, NoSuchProviderException, BadPaddingException, InvalidParameterSpecException, ASN1Exception, IOException {
        FileInputStream keyis = null;
        try {
            File keyFile = new File(aKeyLoc);
            if(!keyFile.exists()){
        		throw new FileNotFoundException(aKeyLoc);
            }
            // The existence check runs first, so a missing file gives FileNotFoundException even
            // when the password is null.
            char[] pass = aPasswd.toCharArray();

            keyis = new FileInputStream(aKeyLoc);
            DataInputStream keydis = new DataInputStream(keyis);
            byte[] encKey = new byte[keydis.available()];
            keydis.readFully(encKey);
            // Parses the whole file as a PKCS#8 EncryptedPrivateKeyInfo and decrypts it with a
            // password-based key spec built from pass.
            EncryptedPrivateKeyInfo ePKI = new EncryptedPrivateKeyInfo(encKey);
            return ePKI.decrypt(new PBEKeySpec(pass));
        } finally {
            if (keyis != null)
                keyis.close();
        }
    }

    /**
     * XORs each character with a constant chosen by its index modulo 5. Indexes 4, 9, 14 and so on
     * match none of cases 0 to 3 and take the default branch.
     */
    private static String unscramble(String arg0) {
        char cArray[] = arg0.toCharArray();
        for (int i = 0; i < cArray.length; i++) {
            switch (i % 5) {
                case 0:
                    cArray[i] ^= '{';
                    break;
                default:
                    cArray[i] ^= '\f';
                    break;
                case 1:
                    cArray[i] ^= 't';
                    break;
                case 2:
                    cArray[i] ^= '\036';
                    break;
                case 3:
                    cArray[i] ^= '4';
                    break;
            }
        }

        return new String(cArray).intern();
    }

    /**
     * [0] and [1] are the provider and type for CertificateFactory, [2] is the empty-store message
     * and [3] the null-argument message.
     */
    private static final String strings[] = { unscramble(""), unscramble(""), unscramble(""), unscramble("") };

}
