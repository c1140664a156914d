package com.lordara.provider.crypto.kcdsa;

import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.PublicKeyInfo;
import com.lordara.cryptox.Zeroizable;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.interfaces.KCDSAParams;
import com.lordara.provider.crypto.interfaces.KCDSAPublicKey;
import com.lordara.provider.crypto.spec.KCDSAParameterSpec;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;

/**
 * Represents a KCDSA public key.  publicKeyInfo is a container for the
 * encoded public key and the KCDSA parameters used by it, and publicY is
 * the actual public key value.
 */
public final class KCDSAPublicKeyImpl implements Zeroizable, KCDSAPublicKey
{

    /**
     * @serial
     */
    private PublicKeyInfo publicKeyInfo = null;

    /**
     * @serial
     */
    private BigInteger publicY = null;

    /**
     * @serial
     */
    private KCDSAParameterSpec params = null;

    /**
     * @serial
     */
    private boolean dirty = false; // set when the cached encoding must be rebuilt.

    final static private String[] lookupStrings;
    static {
        String[] theStrings = new String[4];
        theStrings[0] = decode("");
        theStrings[1] = decode("");
        theStrings[2] = decode("");
        theStrings[3] = decode("");
        lookupStrings = theStrings;
    }

    /**
     * Reverses the XOR masking of the string constants.
     */
    private static String decode(String encoded)
    {
        char[] theChars = encoded.toCharArray();
        for (int index = 0; index < theChars.length; index++)
        {
            int key;
            switch (index % 5)
            {
            case 0:
                key = 70;
                break;
            case 1:
                key = 6;
                break;
            case 2:
                key = 76;
                break;
            case 3:
                key = 33;
                break;
            default:
                key = 45;
                break;
            }
            theChars[index] = (char) (theChars[index] ^ key);
        }
        return new String(theChars).intern();
    }

    /**
     * Constructs an empty public key.
     */
    public KCDSAPublicKeyImpl()
    {
        publicKeyInfo = new PublicKeyInfo();
    }

    /**
     * Constructs a public key from the supplied parameters.
     */
    public KCDSAPublicKeyImpl(BigInteger pubkey,
                              BigInteger p, BigInteger q, BigInteger g) throws InvalidKeyException
    {
        publicY = pubkey;

        params = new KCDSAParameterSpec(p, q, g);

        publicKeyInfo = new PublicKeyInfo();

        dirty = true;
    }

    /**
     * Decodes an existing public key.  Assumes it is an ASN.1 encoded value.
     */
    public KCDSAPublicKeyImpl(byte[] pubkey) throws InvalidKeyException
    {
        try
        {
            publicKeyInfo = new PublicKeyInfo(pubkey);

            if (!publicKeyInfo.getAlg().equals(lookupStrings[2]))
            {
                throw new InvalidKeyException(lookupStrings[3]);
            }


            // retrieve parameters.

            AlgorithmParameters aparams;
            aparams = AlgorithmParameters.getInstance(lookupStrings[1],
                                                      LordaraProvider.NAME);

            aparams.init(publicKeyInfo.getAlgParameter());
            params = (KCDSAParameterSpec)aparams.getParameterSpec(KCDSAParameterSpec.class);



            // decode public key.

            DERDecoder dec = new DERDecoder(publicKeyInfo.getPublicKeyAsByteArray());
            publicY = dec.decodeInteger();


            dirty = true;
        }
        catch (Exception e)
        {
            throw new InvalidKeyException(e.getMessage());
        }
    }

    /**
     * Returns an ANS.1 encoded buffer representing the public key.
     */
    public byte[] getEncoded()
    {
        byte[] rv = null;

        try
        {
            if (!dirty)
            {
                rv = publicKeyInfo.getEncoded();
            }
            else
            {
                // encode parameters.
                AlgorithmParameters aparams;
                aparams = AlgorithmParameters.getInstance(lookupStrings[1],
                          LordaraProvider.NAME);

                aparams.init(params);

                publicKeyInfo.setAlgName(lookupStrings[2]);
                publicKeyInfo.setAlgParameter(aparams.getEncoded());



                // encode public key.

                DEREncoder enc = new DEREncoder();
                enc.encodeInteger(publicY);
                byte[] pkbuf = enc.toByteArray();
                publicKeyInfo.setPublicKey(pkbuf);



                rv = publicKeyInfo.getEncoded();

                dirty = false;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return rv;
    }

    /**
     * Returns the key format.
     */
    public String getFormat()
    {
        return lookupStrings[0];
    }

    /**
     * Returns the algorithm to be used with this key.
     */
    public String getAlgorithm()
    {
        return lookupStrings[1];
    }

    /**
     * Returns the parameters for this key.
     */
    public KCDSAParams getParams()
    {
        return params;
    }

    /**
     * Returns the key value, y.
     */
    public BigInteger getY()
    {
        return publicY;
    }

    public void zeroize()
    {
        publicY = BigInteger.ZERO;

        dirty = true;
    }

    protected void finalize() throws Throwable
    {
        zeroize();
    }
}
