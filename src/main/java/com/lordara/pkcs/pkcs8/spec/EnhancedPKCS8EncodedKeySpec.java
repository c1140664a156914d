package com.lordara.pkcs.pkcs8.spec;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.provider.crypto.LordaraProvider;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.PKCS8EncodedKeySpec;

public class EnhancedPKCS8EncodedKeySpec extends PKCS8EncodedKeySpec
{
    /**
     * When set, each constructed instance toggles the shared ASN1Tag flag.
     */
    public static boolean flipTagFlag = false;
    
    private AlgorithmID algorithmID = new AlgorithmID();
    private String keyAlg;
    private String keyAlgName;
    public EnhancedPKCS8EncodedKeySpec(
            byte[] encodedKey)
            throws InvalidKeyException
    {
        super (encodedKey);
        try 
        {
            DERDecoder d = new DERDecoder(encodedKey);
            int seq = d.decodeSequence();
            d.skipNextTag();    // skip VERSION
            algorithmID.decode(d);
            d.skipNextTag();    // skip private key
            d.endOf(seq);
        }
        catch (ASN1Exception e)
        {
            e.printStackTrace();
            throw new InvalidKeyException(decodedStrings[1]);
        }
        keyAlg     = algorithmID.getAlg();
        keyAlgName = algorithmID.getAlgName();
        if (flipTagFlag)
		{
			ASN1Tag.flipFlag ^= true;
		}
    }

    /**
     * Return AlgorithmID 
     *
     * @return the AlgorithmID
     */
    public AlgorithmID getAlgorithmID()
    {
        return (AlgorithmID) algorithmID.clone();
    }

    /**
     * Return OID of Asymmetric key algorithm 
     *
     * @return the OID of Asymmetric key algorithm
     */
    public String getKeyAlg()
    {
        return keyAlg;
    }

    /**
     * Return Name of Asymmetric key algorithm 
     *
     * @return the Name of key algorithm
     */
    public String getKeyAlgName()
    {
        return keyAlgName;
    }

    /**
     * Return KeyFactory of Lordara JCE Provider
     *
     * @return the KeyFactory
     */
    public KeyFactory getKeyFactory() throws NoSuchAlgorithmException, NoSuchProviderException
    {
        if (keyAlgName == null)
        {
            throw new NoSuchAlgorithmException(decodedStrings[0]);
        }
        return KeyFactory.getInstance(keyAlgName,LordaraProvider.NAME);
    }
    public KeyFactory getKeyFactory(String provider) throws NoSuchAlgorithmException, NoSuchProviderException
    {
        if (keyAlgName == null)
        {
            throw new NoSuchAlgorithmException(decodedStrings[0]);
        }
        return KeyFactory.getInstance(keyAlgName, provider);
    }
	
	private static final String[] decodedStrings;
	// Decodes the obfuscated message strings with a repeating five-character XOR key
	static {
		String[] enc = { "", "" };
		String[] dec = new String[enc.length];
		for (int i = 0; i < enc.length; i++) {
			char[] ca = enc[i].toCharArray();
			for (int ip = 0; ip < ca.length; ip++) {
				char key = (char)(ip % 5 == 0 ? '\u003c' :
						ip % 5 == 1 ? '\u001f' :
						ip % 5 == 2 ? '\u0071' :
						ip % 5 == 3 ? '\u007f' :
						'\u007d');
				ca[ip] = (char)(ca[ip] ^ key);
			}
			dec[i] = new String(ca).intern();
		}
		decodedStrings = dec;
	}

}
