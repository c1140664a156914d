/*
 * Holds a KCDSA private key as the pair x and y plus its domain parameters, and converts it to and
 * from a PKCS#8 PrivateKeyInfo. The byte constructor parses the outer structure, checks the
 * algorithm identifier, decodes the parameters through the provider's AlgorithmParameters, then
 * reads SEQUENCE { x, y } from the private key octets. getEncoded rebuilds that same structure
 * from the fields whenever dirty is set, and otherwise returns the cached PrivateKeyInfo encoding.
 * zeroize and finalize overwrite x and y and set dirty, so the next encoding is rebuilt from the
 * zeroed values.
 */
package com.lordara.provider.crypto.kcdsa;

import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.cryptox.Zeroizable;
import com.lordara.pki.pkcs8.PrivateKeyInfo;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.interfaces.KCDSAParams;
import com.lordara.provider.crypto.interfaces.KCDSAPrivateKey;
import com.lordara.provider.crypto.spec.KCDSAParameterSpec;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;

public final class KCDSAPrivateKeyImpl implements Zeroizable, KCDSAPrivateKey
{

    /**
     * @serial
     */
    private PrivateKeyInfo privateKeyInfo = null;

    /**
     * @serial
     */
    private BigInteger privateX = null;

    /**
     * @serial
     */
    private BigInteger privateY = null;

    /**
     * @serial
     */
    private KCDSAParameterSpec params = null;

    /**
     * @serial
     */
    private boolean dirty = false; // set when the cached encoding must be rebuilt.

    /**
     * Built once at class load. Index 0 is the algorithm identifier that is matched and written, 1
     * is an error message, 2 is the algorithm name for both AlgorithmParameters lookup and
     * getAlgorithm, and 3 is the format.
     */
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
        // Each character is XORed with a key chosen by its position modulo 5, so the keys repeat
        // every five characters; for example, index 7 gives 7 % 5 = 2 and key 39. The result is
        // interned.
        char[] theChars = encoded.toCharArray();
        for (int index = 0; index < theChars.length; index++)
        {
            int key;
            switch (index % 5)
            {
            case 0:
                key = 28;
                break;
            case 1:
                key = 20;
                break;
            case 2:
                key = 39;
                break;
            case 3:
                key = 50;
                break;
            default:
                key = 93;
                break;
            }
            theChars[index] = (char) (theChars[index] ^ key);
        }
        return new String(theChars).intern();
    }

    /**
     * Constructs an empty instance.
     */
    public KCDSAPrivateKeyImpl()
    {
        privateKeyInfo = new PrivateKeyInfo();

        // Set so that the first getEncoded call builds the encoding from the fields rather than
        // returning the empty PrivateKeyInfo.
        dirty = true;
    }

    /**
     * Constructs a private key from the supplied parameters.
     */
    public KCDSAPrivateKeyImpl(BigInteger x, BigInteger y,
                               BigInteger p, BigInteger q, BigInteger g) throws InvalidKeyException
    {
        privateKeyInfo = new PrivateKeyInfo();

        dirty = true;

        privateX = x;
        privateY = y;

        // Nothing is encoded here; with dirty set, getEncoded builds the PrivateKeyInfo from these
        // fields later.
        params = new KCDSAParameterSpec(p, q, g);
    }

    /**
     * Decodes a private key from an ASN.1 encoded buffer.
     */
    public KCDSAPrivateKeyImpl(byte[] asnBuf) throws InvalidKeyException
    {
        privateKeyInfo = new PrivateKeyInfo();

        dirty = true;

        try
        {
            // Replaces the placeholder from above; a parse failure lands in the catch and becomes
            // an InvalidKeyException.
            privateKeyInfo = new PrivateKeyInfo(asnBuf);

            // The algorithm is checked before any parameters are decoded, so a key of another
            // algorithm is rejected early.
            if (!privateKeyInfo.getAlgorithm().equals(lookupStrings[0]))
            {
                throw new InvalidKeyException(lookupStrings[1]);
            }


            // retrieve parameters.

            AlgorithmParameters aparams;
            aparams = AlgorithmParameters.getInstance(lookupStrings[2],
                                                      LordaraProvider.NAME);

            aparams.init(privateKeyInfo.getParameters());
            params = (KCDSAParameterSpec)aparams.getParameterSpec(KCDSAParameterSpec.class);



            // decode private key

            DERDecoder dec = new DERDecoder(privateKeyInfo.getPrivateKey());

            // The element order x then y must match the order written by getEncoded.
            int seq = dec.decodeSequence();
            privateX = dec.decodeInteger();
            privateY = dec.decodeInteger();
            dec.endOf(seq);

            // Left true so that getEncoded re-encodes from the decoded fields instead of reusing
            // the parsed structure.
            dirty = true;
        }
        catch (Exception e)
        {
            // Every failure, including a failed cast of the parameter spec, is reported as
            // InvalidKeyException carrying e.toString().
            throw new InvalidKeyException(e.toString());
        }
    }

    /**
     * Returns a ASN.1 encoded buffer representing the private key.
     */
    public byte[] getEncoded() {
        byte[] rv = null;

        try
        {
            // Fast path: the encoding from the last successful rebuild is still valid.
            if (!dirty)
            {
                rv = privateKeyInfo.getEncoded();
            }
            else
            {
                // encode parameters.
                AlgorithmParameters aparams;
                aparams = AlgorithmParameters.getInstance(lookupStrings[2],
                                                          LordaraProvider.NAME);

                // If params is null or unsuitable, the exception is caught below and null is
                // returned.
                aparams.init(params);

                privateKeyInfo.setPrivateKeyAlgorithm(new AlgorithmID(lookupStrings[0],
                            aparams.getEncoded()));



                DEREncoder enc = new DEREncoder();

                // encode private key.
                int seq = enc.encodeSequence();
                enc.encodeInteger(privateX);
                enc.encodeInteger(privateY);
                enc.endOf(seq);

                byte[] pkbuf = enc.toByteArray();
                privateKeyInfo.setPrivateKey(pkbuf);

                rv = privateKeyInfo.getEncoded();


                // Cleared only after the whole rebuild succeeds, so a failed attempt is retried on
                // the next call.
                dirty = false;
            }
        }
        catch (Exception e) {
            // The exception is printed and rv stays null, so callers receive null rather than an
            // exception.
            e.printStackTrace();
        }

        return rv;
    }

    /**
     * Returns the format for this key.
     */
    public String getFormat()
    {
        return lookupStrings[3];
    }

    /**
     * Returns the algorithm to be used with this key.
     */
    public String getAlgorithm()
    {
        return lookupStrings[2];
    }

    /**
     * Returns the parameters associated with this KCDSA key.
     */
    public KCDSAParams getParams()
    {
        return params;
    }

    /**
     * Returns the key value, Y.
     */
    public BigInteger getY()
    {
        return privateY;
    }

    /**
     * Returns the key value, X.
     */
    public BigInteger getX()
    {
        return privateX;
    }

    protected void finalize() throws Throwable
    {
        // Runs when the key is garbage-collected.
        zeroize();
    }

    public void zeroize()
    {
        // References are replaced with zero, and dirty forces the next getEncoded to encode these
        // zeros rather than the cached bytes.
        privateX = BigInteger.ZERO;
        privateY = BigInteger.ZERO;

        dirty = true;
    }
}
