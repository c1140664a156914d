/*
 * A key store provider that keeps its entries in a TBMKeyStore and adds password-based MAC
 * protection over that store. Nearly every lookup, add and remove call is passed straight to
 * keyStore. The encoded form is a SEQUENCE of the store, the MAC AlgorithmID and the MAC value as
 * a BIT STRING. mac derives a key from a password using the salt, iteration count, key length and
 * scheme held in the AlgorithmID parameter, MACs the store's encoding and saves the result. verify
 * repeats that computation and compares it with the saved value. So mac must run before encode for
 * a written store to verify, and verify is meaningful only after decode or mac.
 */
package com.lordara.keystore.lordaraKeyStore;

import com.lordara.pki.asn1.ASN1BitString;
import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Type;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.pki.asn1.useful.Extensions;
import com.lordara.pki.asn1.useful.IssuerAndSerialNumber;
import com.lordara.cryptox.Mac;
import com.lordara.cryptox.SecretKey;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.cryptox.spec.PBEKeySpec;
import com.lordara.cryptox.spec.PBEParameterSpec;
import com.lordara.keystore.EnhancedKeyStoreException;
import com.lordara.keystore.EnhancedKeyStoreSpi;
import com.lordara.pki.pkcs8.EncryptedPrivateKeyInfo;
import com.lordara.pki.pkcs5.PBMAC1Data;
import com.lordara.provider.crypto.spec.PBMAC1ParameterSpec;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.Date;

public class LordaraKeyStore extends EnhancedKeyStoreSpi
    implements ASN1Type
{
   ////////////////////
   //// Over Ridden Interface Methods
   ///////////////////

    public Object getImplimentation()
        { return this; }



    /**
     * The type name is strings[5].
     */
    public String getType()
        { return strings[5]; }



    /**
     * The creation-date, size, certificate, chain and key lookups below all answer from the
     * wrapped TBMKeyStore without touching the MAC fields.
     */
    public Date getCreationDate(String alias)
        { return keyStore.getCreationDate(alias); }



    public Date getCertificateCreationDate(IssuerAndSerialNumber Iands)
        { return keyStore.getCertificateCreationDate(Iands); }



    public Date getCertificateCreationDate(byte[] skid)
        { return keyStore.getCertificateCreationDate(skid); }



    public Date getPrivateKeyCreationDate(IssuerAndSerialNumber Iands)
        { return keyStore.getPrivateKeyCreationDate(Iands); }



    public Date getPrivateKeyCreationDate(byte[] skid)
        { return keyStore.getPrivateKeyCreationDate(skid); }



    public Date getSecretKeyCreationDate(byte[] skid)
        { return keyStore.getSecretKeyCreationDate(skid); }



    public int getSize()
        { return keyStore.getSize(); }



    public int getCertificateSize()
        { return keyStore.getCertificateSize(); }



    public int getPrivateKeySize()
        { return keyStore.getPrivateKeySize(); }



    public int getSecretKeySize()
        { return keyStore.getSecretKeySize(); }



    public Certificate getCertificate(String alias)
        { return keyStore.getCertificate(alias); }



    public Certificate getCertificate(IssuerAndSerialNumber Iands)
        { return keyStore.getCertificate(Iands); }



    public Certificate getCertificate(byte[] skid)
        { return keyStore.getCertificate(skid); }



    public Certificate[] getCertChain(String alias)
        { return keyStore.getCertChain(alias); }



    public Certificate[] getCertChain(IssuerAndSerialNumber Iands)
        { return keyStore.getCertChain(Iands); }



    public Certificate[] getCertChain(byte[] skid)
        { return keyStore.getCertChain(skid); }



    /**
     * The password is handed on to keyStore, which uses it to produce the private key.
     */
    public PrivateKey getPrivateKey(String alias, char[] password)
        throws EnhancedKeyStoreException
        { return keyStore.getPrivateKey(alias, password); }



    public PrivateKey getPrivateKey(IssuerAndSerialNumber Iands, char[] password)
        throws EnhancedKeyStoreException
        { return keyStore.getPrivateKey(Iands, password); }



    public PrivateKey getPrivateKey(byte[] skid, char[] password)
        throws EnhancedKeyStoreException
        { return keyStore.getPrivateKey(skid, password); }



    public SecretKey getSecretKey(String alias, char[] password)
        throws EnhancedKeyStoreException
        { return keyStore.getSecretKey(alias, password); }



    public SecretKey getSecretKey(byte[] skid, char[] password)
        throws EnhancedKeyStoreException
        { return keyStore.getSecretKey(skid, password); }



    /**
     * Returns the field itself, so changes made through the returned object alter the parameters
     * mac and verify will use.
     */
    public AlgorithmID getMacAlgorithm()
        { return macAlgorithm; }



    public void setMacAlgorithm(AlgorithmID algorithm)
        {}



    public String getCertificateAlias(Certificate cert)
        { return keyStore.getCertificateAlias(cert); }



    public String[] getAliasList()
        { return keyStore.getAliasList(); }



    public String[] getAliasList(int type)
        { return keyStore.getAliasList(type); }



    public int getAliasType(String alias)
        { return keyStore.getAliasType(alias); }



    public boolean containsAlias(String alias)
        { return keyStore.containsAlias(alias); }



    ////////////////////
    //// Over Ridden Encryption Methods
    ///////////////////

    public boolean add(SecretKey secretKey,
                       byte[] secretKeyId, AlgorithmID enc_alg,
                       char[] keyPassword, String alias)
        throws EnhancedKeyStoreException
        { return keyStore.add(secretKey, secretKeyId, enc_alg,
                              keyPassword, alias, null); }



    public boolean add(SecretKey secretKey,
                       byte[] secretKeyId, AlgorithmID enc_alg,
                       char[] keyPassword, String alias,
                       Extensions extensions)
        throws EnhancedKeyStoreException
        { return keyStore.add(secretKey, secretKeyId, enc_alg,
                              keyPassword, alias, extensions); }



    public boolean add(PrivateKey privateKey,
                       Certificate[] chain, AlgorithmID enc_alg,
                       char[] keyPassword, String alias)
        throws EnhancedKeyStoreException
        { return keyStore.add(privateKey, chain, enc_alg,
                              keyPassword, alias, null); }



    public boolean add(PrivateKey privateKey,
                       Certificate[] chain, AlgorithmID enc_alg,
                       char[] keyPassword, String alias,
                       Extensions extensions)
        throws EnhancedKeyStoreException
        { return keyStore.add(privateKey, chain, enc_alg,
                              keyPassword, alias, extensions); }



    public boolean add(EncryptedPrivateKeyInfo epki,
                       Certificate[] chain, String alias)
        { return keyStore.add(epki, chain, alias, null); }



    public boolean add(EncryptedPrivateKeyInfo epki,
                       Certificate[] chain, String alias,
                       Extensions extensions)
        { return keyStore.add(epki, chain, alias, extensions); }



    public boolean add(Certificate cert, String alias)
        { return keyStore.add(cert, alias, null); }



    public boolean add(Certificate cert, String alias,
                       Extensions extensions)
        { return keyStore.add(cert, alias, extensions); }



    public boolean add(byte[] skid, byte[] key,
                       AlgorithmID enc_alg, String alias)
        { return keyStore.add(skid, key, enc_alg, alias, null); }



    public boolean add(byte[] skid, byte[] key,
                       AlgorithmID enc_alg, String alias,
                       Extensions extensions)
        { return keyStore.add(skid, key, enc_alg, alias, extensions); }



    /**
     * Removing entries changes what keyStore holds, so a MAC computed earlier may no longer match
     * if the store's encoding changes.
     */
    public boolean remove(String alias)
        { return keyStore.remove(alias);}



    public boolean removePrivateKey(IssuerAndSerialNumber Iands)
        { return keyStore.removePrivateKey(Iands); }



    public boolean removePrivateKey(byte[] skid)
        { return keyStore.removePrivateKey(skid); }



    public boolean removeCertificate(IssuerAndSerialNumber Iands)
        { return keyStore.removeCertificate(Iands); }



    public boolean removeCertificate(byte[] skid)
        { return keyStore.removeCertificate(skid); }



    public boolean removeSecretKey(byte[] skid)
        { return keyStore.removeSecretKey(skid); }



    public void mac(char[] storePassword)
        throws ASN1Exception, EnhancedKeyStoreException
    {
        // The MAC covers only the encoded TBMKeyStore, not the algorithm identifier or the MAC
        // itself.
        byte[] key_store = keyStore.getEncoded();
        byte[] parameter = macAlgorithm.getParameter();

        // Without a parameter there is no salt or iteration count to derive the key from, so no
        // MAC can be computed.
        if ( !macAlgorithm.hasParameter() )
           throw new ASN1Exception(strings[2]);

        // Salt, iteration count, key length and the inner authentication scheme all come from the
        // PBMAC1Data decoded from the algorithm parameter.
        PBMAC1Data pbmac1_data = new PBMAC1Data(parameter);
        PBEParameterSpec pbeParameterSpec
            = new PBEParameterSpec(pbmac1_data.getSalt(),
                                   pbmac1_data.getIterationCount());

        AlgorithmID messageAuthScheme
            = pbmac1_data.getmessageAuthScheme();

        byte[] result = null;

        try
          {
            int length = pbmac1_data.getKeyLength();
            PBMAC1ParameterSpec pbmac1_parameter
                = new PBMAC1ParameterSpec(pbeParameterSpec,
                                          messageAuthScheme.getAlgName(),
                                          length, null);
            PBEKeySpec pbeKeySpec
                = new PBEKeySpec(storePassword);

            // The password is turned into a key through the factory named by strings[0], and the
            // MAC engine named by strings[1] uses it with the PBMAC1 parameters.
            SecretKey pbe
                = SecretKeyFactory.getInstance(strings[0]).generateSecret(pbeKeySpec);

            Mac pbmac1 = Mac.getInstance(strings[1]);
            pbmac1.init(pbe, pbmac1_parameter);

            result = pbmac1.doFinal(key_store);

            // Storing the result in the mac bit string is what lets encode write it out and verify
            // compare against it later.
            this.mac.setByteArray(result);
          }
       catch (Exception e)
          {
            e.printStackTrace();
            throw new EnhancedKeyStoreException(e.toString());
          }
    }



    /**
     * Repeats mac's derivation step for step, so both must keep the same parameter handling for a
     * stored MAC to verify.
     */
    public boolean verify(char[] storePassword)
        throws ASN1Exception, EnhancedKeyStoreException
    {
        byte[] key_store = keyStore.getEncoded();
        byte[] parameter = macAlgorithm.getParameter();

        if ( !macAlgorithm.hasParameter() )
           throw new ASN1Exception(strings[2]);

        PBMAC1Data pbmac1_data = new PBMAC1Data(parameter);
        PBEParameterSpec pbeParameterSpec
            = new PBEParameterSpec(pbmac1_data.getSalt(),
                                   pbmac1_data.getIterationCount());

        AlgorithmID messageAuthScheme
            = pbmac1_data.getmessageAuthScheme();

        byte[] result = null;

        try
          {
            int length = pbmac1_data.getKeyLength();
            PBMAC1ParameterSpec pbmac1_parameter
                = new PBMAC1ParameterSpec(pbeParameterSpec,
                                          messageAuthScheme.getAlgName(),
                                          length, null);
            PBEKeySpec pbeKeySpec
                = new PBEKeySpec(storePassword);

            SecretKey pbe
                = SecretKeyFactory.getInstance(strings[0]).generateSecret(pbeKeySpec);

            Mac pbmac1 = Mac.getInstance(strings[1]);
            pbmac1.init(pbe, pbmac1_parameter);

            result = pbmac1.doFinal(key_store);
          }
       catch (Exception e)
          {
            e.printStackTrace();
            throw new EnhancedKeyStoreException(e.toString());
          }

       // MessageDigest.isEqual returns false when lengths differ, so a never-computed or
       // wrong-length MAC does not match.
       byte[] store_mac = mac.getAsByteArray();
       if ( MessageDigest.isEqual(result, store_mac) )
          return true;
       else
          return false;
    }



    ////////////////////
    //// Over Ridden ASN1Type Methods
    ///////////////////

    public void decode(ASN1Decoder in)
        throws ASN1Exception
    {
        // Reads into the existing keyStore and macAlgorithm objects in the same order encode
        // writes them, while mac gets a new bit string.
        int rulesA
            = in.decodeSequence();

        keyStore.decode(in);
        macAlgorithm.decode(in);
        mac = in.decodeBitString();

        in.endOf(rulesA);
    }



    /**
     * The mac field is written as it stands, so it holds whatever the last mac call or decode put
     * there.
     */
    public void encode(ASN1Encoder out)
        throws ASN1Exception
    {
        int rulesA
            = out.encodeSequence();

        keyStore.encode(out);
        macAlgorithm.encode(out);
        out.encodeBitString(this.mac);

        out.endOf(rulesA);
    }



    ////////////////////
    //// General LordaraKeyStore Methods
    ///////////////////

    public Extensions getTBMKeyStoreExts()
       { return keyStore.getExtensions(); }



    /**
     * Store-level extensions live in the TBMKeyStore, which is the part that the MAC covers.
     */
    public void setTBMKeyStoreExts(Extensions exts)
      { keyStore.setExtensions(exts); }



    public Extensions getCertificateExts(IssuerAndSerialNumber Iands)
      { return keyStore.getCertificateExts(Iands); }



    public Extensions getCertificateExts(byte[] skid)
      { return keyStore.getCertificateExts(skid); }



    public Extensions getPrivateKeyExts(IssuerAndSerialNumber Iands)
      { return keyStore.getPrivateKeyExts(Iands); }



    public Extensions getPrivateKeyExts(byte[] skid)
      { return keyStore.getPrivateKeyExts(skid); }



    public Extensions getSecretKeyExts(byte[] skid)
      { return keyStore.getSecretKeyExts(skid); }



    public Extensions getKeyStoreEntryExts(String alias)
      { return keyStore.getKeyStoreEntryExts(alias); }



    public String getOwner()
        { return keyStore.getOwner(); }



    public void setOwner(String owner)
        { keyStore.setOwner(owner); }



    public String getCreator()
        { return keyStore.getCreator(); }



    public void setCreator(String creator)
        { keyStore.setCreator(creator); }

    //////
    // Creates an empty key store with the default MAC algorithm and parameters.
    //////
    public LordaraKeyStore()
    {
       // Any exception here is printed and construction goes on, and mac is still set afterwards.
       try
        {
         // Mac alg
         macAlgorithm.setAlgorithm(strings[1]);

         // Params

         int iterationCount = 2048;    // The iteration count.
         // For example, with these defaults a key of 20 bytes is derived after 2048 iterations.
         int keyLength = 20;           // The MAC key length in bytes.

         AlgorithmID messageAuthScheme = new AlgorithmID();
         // The inner authentication scheme named by strings[3] is recorded in the PBMAC1
         // parameters that mac and verify read back.
         messageAuthScheme.setAlgorithm(strings[3]);

         // The salt length equals the byte count of strings[4] in the platform default charset,
         // and each new store gets fresh random salt bytes.
         byte[] salt = new byte[strings[4].getBytes().length];
         new SecureRandom().nextBytes(salt);

         PBMAC1Data data
              = new PBMAC1Data(salt,
                                    iterationCount,
                                    messageAuthScheme,
                                    keyLength);
         DEREncoder out = new DEREncoder();
         data.encode(out);
         // The parameters are stored DER-encoded in macAlgorithm, where mac and verify decode them
         // again with PBMAC1Data.
         macAlgorithm.setParameter(out.toByteArray());
        }
       catch (Exception e)
        { e.printStackTrace(); }

       // A store starts with an empty MAC value until mac is called or decode reads one.
       mac = new ASN1BitString();
   }

    ///////////////////
    /// Entry Types
    ///////////////////

    public final static int PUBLIC_KEY_ENTRY = 0;
    /**
     * These three values are the type codes that KeyStoreEntry switches on and that
     * getAliasList(int) filters by.
     */
    public final static int TRUSTED_CERT = 1;
    public final static int SECRET_KEY_ENTRY = 2;


    ///////////////////
    /// Private Variables
    ///////////////////

    private TBMKeyStore keyStore =
        new TBMKeyStore();

    /**
     * Built at field initialization, so the constructor can set its algorithm and parameter before
     * any other use.
     */
    private AlgorithmID macAlgorithm =
        new AlgorithmID();

    private ASN1BitString mac;


    /*********************************
     ***  Static  ***
     *********************************/
    static
    {
        // Runs once at class load and fills strings with the six processed values used by getType,
        // mac, verify and the constructor.
        String[] s = { "", "", "", "", "", "" };

        for (int o = 0; o < s.length; o++)
        {
            char[] b = s[o].toCharArray();

            // each character is XORed with a key that repeats every five characters
            int v = 0;
            // Without this guard a do-while would touch b[0] on a zero-length array before the
            // loop test.
            if (b.length > 0)
            do
            {
                int key;
                switch (v % 5)
                {
                    case 0:  key = 4;   break;
                    case 1:  key = 112; break;
                    case 2:  key = 48;  break;
                    case 3:  key = 31;  break;
                    default: key = 125; break;
                }
                b[v] = (char) (b[v] ^ key);
                v++;
            }
            while (v < b.length);

            s[o] = new String(b).intern();
        }

        strings = s;
    }
    private static final String[] strings;
}
