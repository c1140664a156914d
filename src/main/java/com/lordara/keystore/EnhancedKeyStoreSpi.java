package com.lordara.keystore;

import com.lordara.cryptox.SecretKey;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.pki.asn1.useful.Extensions;
import com.lordara.pki.asn1.useful.IssuerAndSerialNumber;
import com.lordara.pki.pkcs8.EncryptedPrivateKeyInfo;

import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Date;

/**
 * The methods a key store of this library offers: entries are found by alias, by issuer and
 * serial number or by subject key identifier, and the whole store is protected by a MAC.
 */
public abstract class EnhancedKeyStoreSpi
{
    public abstract Object getImplimentation();

    public abstract String getType();

    public abstract Date getCreationDate(String alias);

    public abstract Date getCertificateCreationDate(IssuerAndSerialNumber Iands);

    public abstract Date getCertificateCreationDate(byte[] skid);

    public abstract Date getPrivateKeyCreationDate(IssuerAndSerialNumber Iands);

    public abstract Date getPrivateKeyCreationDate(byte[] skid);

    public abstract Date getSecretKeyCreationDate(byte[] skid);

    public abstract int getSize();

    public abstract int getCertificateSize();

    public abstract int getPrivateKeySize();

    public abstract int getSecretKeySize();

    public abstract Certificate getCertificate(String alias);

    public abstract Certificate getCertificate(IssuerAndSerialNumber Iands);

    public abstract Certificate getCertificate(byte[] skid);

    public abstract Certificate[] getCertChain(String alias);

    public abstract Certificate[] getCertChain(IssuerAndSerialNumber Iands);

    public abstract Certificate[] getCertChain(byte[] skid);

    public abstract PrivateKey getPrivateKey(String alias, char[] password)
        throws EnhancedKeyStoreException;

    public abstract PrivateKey getPrivateKey(IssuerAndSerialNumber Iands, char[] password)
        throws EnhancedKeyStoreException;

    public abstract PrivateKey getPrivateKey(byte[] skid, char[] password)
        throws EnhancedKeyStoreException;

    public abstract SecretKey getSecretKey(String alias, char[] password)
        throws EnhancedKeyStoreException;

    public abstract SecretKey getSecretKey(byte[] skid, char[] password)
        throws EnhancedKeyStoreException;

    public abstract AlgorithmID getMacAlgorithm();

    public abstract void setMacAlgorithm(AlgorithmID algorithm);

    public abstract String getCertificateAlias(Certificate cert);

    public abstract String[] getAliasList();

    public abstract String[] getAliasList(int type);

    public abstract int getAliasType(String alias);

    public abstract boolean containsAlias(String alias);

    public abstract boolean add(SecretKey secretKey, byte[] secretKeyId, AlgorithmID enc_alg,
                                char[] keyPassword, String alias)
        throws EnhancedKeyStoreException;

    public abstract boolean add(SecretKey secretKey, byte[] secretKeyId, AlgorithmID enc_alg,
                                char[] keyPassword, String alias, Extensions extensions)
        throws EnhancedKeyStoreException;

    public abstract boolean add(PrivateKey privateKey, Certificate[] chain, AlgorithmID enc_alg,
                                char[] keyPassword, String alias)
        throws EnhancedKeyStoreException;

    public abstract boolean add(PrivateKey privateKey, Certificate[] chain, AlgorithmID enc_alg,
                                char[] keyPassword, String alias, Extensions extensions)
        throws EnhancedKeyStoreException;

    public abstract boolean add(EncryptedPrivateKeyInfo epki, Certificate[] chain, String alias);

    public abstract boolean add(EncryptedPrivateKeyInfo epki, Certificate[] chain, String alias,
                                Extensions extensions);

    public abstract boolean add(Certificate cert, String alias);

    public abstract boolean add(Certificate cert, String alias, Extensions extensions);

    public abstract boolean add(byte[] skid, byte[] key, AlgorithmID enc_alg, String alias);

    public abstract boolean add(byte[] skid, byte[] key, AlgorithmID enc_alg, String alias,
                                Extensions extensions);

    public abstract boolean remove(String alias);

    public abstract boolean removePrivateKey(IssuerAndSerialNumber Iands);

    public abstract boolean removePrivateKey(byte[] skid);

    public abstract boolean removeCertificate(IssuerAndSerialNumber Iands);

    public abstract boolean removeCertificate(byte[] skid);

    public abstract boolean removeSecretKey(byte[] skid);

    public abstract void mac(char[] storePassword)
        throws ASN1Exception, EnhancedKeyStoreException;

    public abstract boolean verify(char[] storePassword)
        throws ASN1Exception, EnhancedKeyStoreException;
}
