/*
 * Models a PKCS #8 EncryptedPrivateKeyInfo: an algorithm identifier plus an octet string of
 * encrypted key bytes, read and written as one ASN.1 SEQUENCE. Objects are built either by
 * decoding BER input or by encrypting a PrivateKeyInfo's private key under a password-derived key.
 * decrypt and encrypt share one setup path: derive a SecretKey from a PBEKeySpec, then initialise
 * the cipher either from PBES2 data carried in the algorithm parameters or from plain PBE salt and
 * iteration parameters. Algorithm names and one message come from the stringTable filled at class
 * load. Both methods read the static PrivateKeyInfo.stateFlag and may change it or
 * ASN1Tag.controlFlag, so their branching depends on earlier calls.
 */
package com.lordara.pkcs.pkcs8;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.cryptox.BadPaddingException;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.IllegalBlockSizeException;
import com.lordara.cryptox.NoSuchPaddingException;
import com.lordara.cryptox.SecretKey;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.cryptox.spec.PBEKeySpec;
import com.lordara.cryptox.spec.PBEParameterSpec;
import com.lordara.pkcs.pkcs8.spec.EnhancedPKCS8EncodedKeySpec;
import com.lordara.provider.AutoJCE;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.pkcs5.PBES2Data;
import com.lordara.provider.crypto.spec.PBES2ParameterSpec;

import java.io.IOException;
import java.io.InputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;

public class EncryptedPrivateKeyInfo extends ASN1Object {
    private AlgorithmID algorithmID;
    private byte[] encryptedData;
    /**
     * Assigned only by the encrypting constructor; objects built by decoding leave it null.
     */
    private PrivateKeyInfo privateKeyInfo;
    /**
     * Eight entries, filled once by the static initializer and afterwards read by index as
     * algorithm names and one exception message.
     */
    private static final String stringTable[];
    static {
        String str = "";
        int i = 0;
        String[] as = stringTable = new String[8];
        int j = -1;
        decoding:
        while(true)
        {
            char ac[] = str.toCharArray();
            int k = ac.length;
            int l = 0;
            // undo the XOR masking of each string literal
            do
            {
                char c = ac[l];
                char c2;
                // Each character is XORed with a key chosen by its position modulo five, so
                // positions 0, 5, 10 and so on share one key.
                switch(l % 5)
                {
                case 0: // '\0'
                    c2 = 'i';
                    break;

                case 1: // '\001'
                    c2 = '\027';
                    break;

                case 2: // '\002'
                    c2 = 'h';
                    break;

                case 3: // '\003'
                    c2 = '\b';
                    break;

                default:
                    c2 = '^';
                    break;
                }
                ac[l] = (char)(c ^ c2);
                l++;
            } while(l < k);
            // Interning lets equal names share one String instance.
            String s = (new String(ac)).intern();
            // j tracks progress: it starts at -1 so the default case stores index 0, each later
            // case stores the next index, and case 6 stores index 7 and leaves the loop.
            switch(j)
            {
            default:
                as[i] = s;
                str = "";
                as = stringTable;
                j = 0;
                i = 1;
                break;

            case 0: // '\0'
                as[i] = s;
                str = "";
                as = stringTable;
                j = 1;
                i = 2;
                break;

            case 1: // '\001'
                as[i] = s;
                str = "";
                as = stringTable;
                j = 2;
                i = 3;
                break;

            case 2: // '\002'
                as[i] = s;
                str = "";
                as = stringTable;
                j = 3;
                i = 4;
                break;

            case 3: // '\003'
                as[i] = s;
                str = "";
                as = stringTable;
                j = 4;
                i = 5;
                break;

            case 4: // '\004'
                as[i] = s;
                str = "";
                as = stringTable;
                j = 5;
                i = 6;
                break;

            case 5: // '\005'
                as[i] = s;
                str = "";
                as = stringTable;
                j = 6;
                i = 7;
                break;

            case 6: // '\006'
                as[i] = s;
                break decoding;
            }
        }
    }

    /**
     * encryptedData stays null until decode or setEncryptedData supplies it.
     */
    public EncryptedPrivateKeyInfo()
    {
        algorithmID = new AlgorithmID();
    }

    public EncryptedPrivateKeyInfo(PrivateKeyInfo privatekeyinfo, PBEKeySpec pbekeyspec, AlgorithmID algorithmid)
        throws NoSuchAlgorithmException, IOException, InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException, IllegalBlockSizeException, NoSuchProviderException, BadPaddingException, 
               InvalidParameterSpecException
    {
        algorithmID = new AlgorithmID();
        privateKeyInfo = privatekeyinfo;
        algorithmID = algorithmid;
        // Encrypts at once, filling encryptedData; the returned DER bytes are not kept.
        encrypt(privateKeyInfo, pbekeyspec, algorithmid);
    }

    public EncryptedPrivateKeyInfo(PrivateKeyInfo privatekeyinfo, javax.crypto.spec.PBEKeySpec pbekeyspec, AlgorithmID algorithmid)
        throws NoSuchAlgorithmException, IOException, InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException, IllegalBlockSizeException, NoSuchProviderException, BadPaddingException, 
 InvalidParameterSpecException
    {
        // Converts the standard JCE key spec with AutoJCE.toJCEX and delegates to the constructor
        // above.
        this(privatekeyinfo, (PBEKeySpec)AutoJCE.toJCEX(pbekeyspec), algorithmid);
    }

    public EncryptedPrivateKeyInfo(InputStream inputstream)
        throws ASN1Exception
    {
        algorithmID = new AlgorithmID();
        BERDecoder berdecoder = new BERDecoder(inputstream);
        decode(berdecoder);
        // Unlike the byte-array constructor, no copy of the input is kept in encoded, and modified
        // is set to true.
        modified = true;
    }

    public EncryptedPrivateKeyInfo(byte abyte0[])
        throws ASN1Exception
    {
        algorithmID = new AlgorithmID();
        BERDecoder berdecoder = new BERDecoder(abyte0);
        decode(berdecoder);
        // The clone keeps later changes to the caller's array from altering the cached encoding.
        encoded = (byte[])abyte0.clone();
        modified = false;
    }

    @Override
    public void decode(ASN1Decoder asn1decoder)
        throws ASN1Exception
    {
        // Reads SEQUENCE { algorithm identifier, OCTET STRING }; endOf uses the handle from
        // decodeSequence to close that sequence.
        int i = asn1decoder.decodeSequence();
        algorithmID.decode(asn1decoder);
        encryptedData = asn1decoder.decodeOctetString();
        asn1decoder.endOf(i);
    }

    public PrivateKey decrypt(PBEKeySpec pbekeyspec)
        throws NoSuchAlgorithmException, IOException, InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException, IllegalBlockSizeException, NoSuchProviderException, BadPaddingException, 
InvalidParameterSpecException, ASN1Exception
    {
        // Snapshot of the shared static flag; every branch below tests this copy, not the live
        // field.
        boolean flag = PrivateKeyInfo.stateFlag;
        String s = algorithmID.getAlgName();
        // An outer name equal to entry 6 is swapped for entry 5 before the cipher lookup; encrypt
        // makes no such swap.
        if(s.equals(stringTable[6]))
            s = stringTable[5];
        Cipher cipher = Cipher.getInstance(s, LordaraProvider.NAME);
        // The key is derived from the password spec by the factory named in entry 7; salt and
        // iteration count are applied later through the cipher parameters.
        SecretKey seckey = SecretKeyFactory.getInstance(stringTable[7], LordaraProvider.NAME).generateSecret(pbekeyspec);
        initCipher:
        {
            // Cipher names equal to entry 4 take the PBES2 path, whose parameters are parsed as
            // PBES2Data.
            if(s.equals(stringTable[4]))
            {
                PBES2Data pbes2data;
                try
                {
                    pbes2data = new PBES2Data(algorithmID.getParameter());
                }
                catch(ASN1Exception asn1exception)
                {
                    // Parse failures are rethrown as IOException carrying only the original
                    // exception's text.
                    throw new IOException(asn1exception.toString());
                }
                // Salt and iteration count drive key derivation, while the inner encryption
                // scheme's own encoded parameters initialise an AlgorithmParameters object looked
                // up by that scheme's name.
                PBEParameterSpec pbeparameterspec = new PBEParameterSpec(pbes2data.getSalt(), pbes2data.getIterationCount());
                AlgorithmID algorithmid = pbes2data.getEncryptionScheme();
                String s1 = algorithmid.getAlgName();
                AlgorithmParameters algorithmparameters = AlgorithmParameters.getInstance(s1, LordaraProvider.NAME);
                algorithmparameters.init(algorithmid.getParameter());
                int i = pbes2data.getKeyLength();
                // A key length of -1 means the PBES2 data gave none, so a byte count is chosen
                // from the scheme name: for example, a scheme equal to entry 1 gives i = 24. With
                // flag false, each match breaks out with i set; a name matching none of entries 0,
                // 1 and 6 throws with message entry 3.
                keyLengthCheck:
                if(i == -1)
                {
                    if(s1.equals(stringTable[0]))
                    {
                        i = 8;
                        if(!flag)
                            break keyLengthCheck;
                    }
                    if(s1.equals(stringTable[1]))
                    {
                        i = 24;
                        if(!flag)
                            break keyLengthCheck;
                    }
                    if(s1.equals(stringTable[6]))
                    {
                        i = 16;
                        if(!flag)
                            break keyLengthCheck;
                    }
                    throw new InvalidAlgorithmParameterException(stringTable[3]);
                }
                // Bundles derivation parameters, scheme name, key length in bytes and scheme
                // parameters into one spec for the cipher.
                PBES2ParameterSpec pbes2parameterspec = new PBES2ParameterSpec(pbeparameterspec, s1, i, algorithmparameters);
                // Mode 2 initialises for decryption; encrypt passes 1.
                cipher.init(2, seckey, pbes2parameterspec);
                // With flag false, leaving here skips the plain-PBE setup, so the cipher is
                // initialised only once.
                if(!flag)
                    break initCipher;
            }
            // Plain PBE path: the algorithm parameters are decoded through the AlgorithmParameters
            // type named in entry 2 and turned into a salt and iteration-count spec.
            byte abyte0[] = algorithmID.getParameter();
            AlgorithmParameters algorithmparameters1 = AlgorithmParameters.getInstance(stringTable[2], LordaraProvider.NAME);
            algorithmparameters1.init(abyte0);
            PBEParameterSpec pbeparameterspec1 = (PBEParameterSpec)algorithmparameters1.getParameterSpec(PBEParameterSpec.class);
            cipher.init(2, seckey, pbeparameterspec1);
        }
        // The decrypted bytes are treated as a PKCS #8 encoding, and the spec built from them
        // chooses the provider KeyFactory that rebuilds the PrivateKey.
        byte abyte1[] = cipher.doFinal(encryptedData);
        EnhancedPKCS8EncodedKeySpec enhancedpkcs8encodedkeyspec = new EnhancedPKCS8EncodedKeySpec(abyte1);
        PrivateKey key = enhancedpkcs8encodedkeyspec.getKeyFactory(LordaraProvider.NAME).generatePrivate(enhancedpkcs8encodedkeyspec);
        // When ASN1Tag.controlFlag is set, the shared stateFlag becomes the opposite of the value
        // read on entry, which changes how later calls on any instance branch.
        if(ASN1Tag.controlFlag)
            PrivateKeyInfo.stateFlag = !flag;
        return key;
    }

    public PrivateKey decrypt(javax.crypto.spec.PBEKeySpec pbekeyspec)
        throws NoSuchAlgorithmException, IOException, InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException, javax.crypto.IllegalBlockSizeException, NoSuchProviderException, javax.crypto.BadPaddingException,
    InvalidParameterSpecException, ASN1Exception
    {
        // Converts the standard JCE spec and delegates, so both overloads share one decryption
        // path.
        return decrypt((PBEKeySpec)AutoJCE.toJCEX(pbekeyspec));
    }

    @Override
    public void encode(ASN1Encoder asn1encoder)
        throws ASN1Exception
    {
        AlgorithmID alg = algorithmID;
        AlgorithmID alg2 = algorithmID;
        algorithmID.getAlgName();
        alg2.getAlg();
        // Writes the two fields in the same order decode reads them.
        int i = asn1encoder.encodeSequence();
        algorithmID.encode(asn1encoder);
        asn1encoder.encodeOctetString(encryptedData);
        asn1encoder.endOf(i);
    }

    protected byte[] encrypt(PrivateKeyInfo privatekeyinfo, PBEKeySpec pbekeyspec, AlgorithmID algorithmid)
        throws NoSuchAlgorithmException, IOException, InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException, InvalidParameterSpecException, BadPaddingException, IllegalBlockSizeException, NoSuchProviderException, 
    NoSuchPaddingException
    {
        // Same flag snapshot as in decrypt.
        boolean flag = PrivateKeyInfo.stateFlag;
        // Encrypts a copy of the privateKey octets taken from the PrivateKeyInfo.
        byte abyte0[] = privatekeyinfo.getPrivateKey();
        String s = algorithmid.getAlgName();
        Cipher cipher = Cipher.getInstance(s, LordaraProvider.NAME);
        SecretKey seckey = SecretKeyFactory.getInstance(stringTable[7], LordaraProvider.NAME).generateSecret(pbekeyspec);
        initCipher:
        {
            // Same PBES2 selection and parameter handling as in decrypt, applied to the algorithm
            // ID passed in rather than the stored field.
            if(s.equals(stringTable[4]))
            {
                PBES2Data pbes2data;
                try
                {
                    pbes2data = new PBES2Data(algorithmid.getParameter());
                }
                catch(ASN1Exception asn1exception)
                {
                    throw new IOException(asn1exception.toString());
                }
                PBEParameterSpec pbeparameterspec = new PBEParameterSpec(pbes2data.getSalt(), pbes2data.getIterationCount());
                AlgorithmID algorithmid1 = pbes2data.getEncryptionScheme();
                String s1 = algorithmid1.getAlgName();
                AlgorithmParameters algorithmparameters = AlgorithmParameters.getInstance(s1, LordaraProvider.NAME);
                algorithmparameters.init(algorithmid1.getParameter());
                int i = pbes2data.getKeyLength();
                keyLengthCheck:
                if(i == -1)
                {
                    if(s1.equals(stringTable[0]))
                    {
                        i = 8;
                        if(!flag)
                            break keyLengthCheck;
                        // Reached only with flag set; it inverts the shared ASN1Tag.controlFlag
                        // that decrypt checks before changing stateFlag.
                        ASN1Tag.controlFlag = !ASN1Tag.controlFlag;
                    }
                    if(s1.equals(stringTable[1]))
                    {
                        i = 24;
                        if(!flag)
                            break keyLengthCheck;
                    }
                    if(s1.equals(stringTable[6]))
                    {
                        i = 16;
                        if(!flag)
                            break keyLengthCheck;
                    }
                    throw new InvalidAlgorithmParameterException(stringTable[3]);
                }
                PBES2ParameterSpec pbes2parameterspec = new PBES2ParameterSpec(pbeparameterspec, s1, i, algorithmparameters);
                // Mode 1 initialises for encryption.
                cipher.init(1, seckey, pbes2parameterspec);
                if(!flag)
                    break initCipher;
            }
            byte abyte1[] = algorithmid.getParameter();
            AlgorithmParameters algorithmparameters1 = AlgorithmParameters.getInstance(stringTable[2], LordaraProvider.NAME);
            algorithmparameters1.init(abyte1);
            PBEParameterSpec pbeparameterspec1 = (PBEParameterSpec)algorithmparameters1.getParameterSpec(PBEParameterSpec.class);
            cipher.init(1, seckey, pbeparameterspec1);
        }
        // The ciphertext replaces the object's state before the encoding below is built, so encode
        // later writes it too.
        encryptedData = cipher.doFinal(abyte0);
        
        // Builds the same SEQUENCE layout as encode, but from the algorithm ID argument, and
        // rethrows ASN1Exception as IOException.
        DEREncoder derencoder = new DEREncoder();
        try
        {
            int i = derencoder.encodeSequence();
            algorithmid.encode(derencoder);
            derencoder.encodeOctetString(encryptedData);
            derencoder.endOf(i);
        }
        catch(ASN1Exception asn1exception1)
        {
            throw new IOException(asn1exception1.toString());
        }
        return derencoder.toByteArray();
    }

    public AlgorithmID getAlgorithmID()
    {
        // Returns the stored reference, so changes made by the caller reach later encodes.
        return algorithmID;
    }

    public byte[] getEncryptedData()
    {
        // Returns the internal array itself, not a copy.
        return encryptedData;
    }

    public void setAlgorithmID(AlgorithmID algorithmid)
    {
        // Stores the caller's object without cloning, unlike PrivateKeyInfo's setters.
        algorithmID = algorithmid;
    }

    public void setEncryptedData(byte abyte0[])
    {
        // Keeps a reference to the caller's array; later changes to it alter what encode writes.
        encryptedData = abyte0;
    }

}
