package com.lordara.provider.crypto.kcdsa;

import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.cryptox.AlgorithmParametersSpi;
import com.lordara.provider.crypto.spec.KCDSAParameterSpec;

import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * This class is used to provide KCDSA parameters.  The parameters have a
 * structure as follows:  SEQUENCE { p, q, g INTEGER }, optionally followed
 * by j INTEGER, seed OCTET STRING and count INTEGER.
 */
public class KCDSAParameters extends AlgorithmParametersSpi
{

    static final private String[] lookupStrings;
    /**
     * KCDSA parameter P,
     */
    protected BigInteger P;

    /**
     * KCDSA parameter Q,
     */
    protected BigInteger Q;

    /**
     * KCDSA parameter G,
     */
    protected BigInteger G;

    /**
     * J
     */
    protected BigInteger J;

    /**
     * Seed
     */
    protected byte[]     seed;

    /**
     * Count
     */
    protected int        count;

    static {
        String[] theStrings = new String[7];
        theStrings[0] = decode("");
        theStrings[1] = decode("");
        theStrings[2] = decode("");
        theStrings[3] = decode("");
        theStrings[4] = decode("");
        theStrings[5] = decode("");
        theStrings[6] = decode("");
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
                key = 51;
                break;
            case 1:
                key = 69;
                break;
            case 2:
                key = 8;
                break;
            case 3:
                key = 57;
                break;
            default:
                key = 40;
                break;
            }
            theChars[index] = (char) (theChars[index] ^ key);
        }
        return new String(theChars).intern();
    }

    /**
     * Empty constructor.
     */
    public KCDSAParameters()
    {
    }

    /**
     * Writes the parameters to an ASN.1 encoded buffer.
     */
    protected byte[] _engineGetEncoded() throws IOException
    {
        try
        {
            DEREncoder enc = new DEREncoder();

            int seq = enc.encodeSequence();
            // SEQUENCE {p, q, g} INTEGER

            enc.encodeInteger(P);
            enc.encodeInteger(Q);
            enc.encodeInteger(G);

            if (J != null && seed != null)
            {
                enc.encodeInteger(J);
                enc.encodeOctetString(seed);
                enc.encodeInteger(count);
            }

            enc.endOf(seq);

            return enc.toByteArray();
        }
        catch (ASN1Exception ae)
        {
            throw new IOException(ae.getMessage());
        }
    }

    /**
     * Writes the parameters to an ASN.1 encoded buffer, specifying the format.
     */
    protected byte[] _engineGetEncoded(String fmt) throws IOException
    {
        return _engineGetEncoded();
    }

    /**
     * Returns the requested parameter specification.
     */
    protected AlgorithmParameterSpec _engineGetParameterSpec(Class specClass)
        throws InvalidParameterSpecException
    {
        try {
            Class cls = Class.forName(lookupStrings[6]);

            if (cls.isAssignableFrom(specClass))
            {
                return new KCDSAParameterSpec(P, Q, G, J, seed, count);
            }
            else
            {
                throw new InvalidParameterSpecException(lookupStrings[5]);
            }
        }
        catch (ClassNotFoundException e)
        {
            throw new InvalidParameterSpecException(lookupStrings[4] + e.getMessage());
        }
    }

    /**
     * Initializes the parameters from the parameter specification.  An exception
     * is thrown if paramSpec is not an instance of  KCDSAParameterSpec.
     */
    protected void _engineInit(AlgorithmParameterSpec paramSpec) throws InvalidParameterSpecException
    {
        if (paramSpec instanceof KCDSAParameterSpec)
        {
            P = ((KCDSAParameterSpec)paramSpec).getP();
            Q = ((KCDSAParameterSpec)paramSpec).getQ();
            G = ((KCDSAParameterSpec)paramSpec).getG();
            J = ((KCDSAParameterSpec) paramSpec).getJ();
            seed = ((KCDSAParameterSpec) paramSpec).getSeed();
            count = ((KCDSAParameterSpec) paramSpec).getCount();
        }
        else
        {
            throw new InvalidParameterSpecException(lookupStrings[0]);
        }
    }

    /**
     * Initializes the parameters from the ASN.1 encoded buffer.
     */
    protected void _engineInit(byte[] encoded) throws IOException
    {
        try
        {
            DERDecoder dec = new DERDecoder(encoded);

            int seq = dec.decodeSequence();
            // SEQUENCE {p, q, g} INTEGER

            P = dec.decodeInteger();
            Q = dec.decodeInteger();
            G = dec.decodeInteger();

            if (!dec.endOf(seq))
            {
                J = dec.decodeInteger();
                seed = dec.decodeOctetString();
                count = dec.decodeIntegerAsInt();
                dec.endOf(seq);
            }
        }
        catch (ASN1Exception ae)
        {
            throw new IOException(ae.getMessage());
        }
    }

    /**
     * Initializes the parameters from the ASN.1 encoded buffer, specifying the format.
     */
    protected void _engineInit(byte[] encoded, String format) throws IOException
    {
        _engineInit(encoded);
    }

    /**
     * Returns a human-readable string describing the parameters.
     */
    protected String _engineToString()
    {
        return lookupStrings[1] + P.toString() + lookupStrings[2] + Q.toString() + lookupStrings[3] + G.toString() + "\n";
    }
}
