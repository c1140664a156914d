/*
 * Produces and checks RSA signatures over an encoded DigestInfo. Bytes passed to the update
 * methods go into a MessageDigest from the LordaraProvider. Signing finishes that digest, encodes
 * it together with digestOid and runs the result through an RSA Cipher under the private key.
 * Verification runs the signature through the same transformation under the public key and
 * compares the output byte for byte with a freshly built encoding. An init method stores the key
 * that the later calls use and resets the digest.
 */
package com.lordara.provider.crypto.rsa;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.Signature;
import com.lordara.provider.crypto.LordaraProvider;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

public class RSASignature extends Signature {
    /**
     * Entries are read by index: 0 is the Cipher transformation, 1 is the parameter-lookup
     * message, 2 is appended to the digest name to form this signature's name, and 3 is appended
     * in digest lookup failures.
     */
    private static final String[] strings = { 
        decode(""),
        decode(""),
        decode(""),
        decode("")
    };

    // Reverses the XOR masking of a string table entry.
    private static String decode(String s) {
        // The keys cycle through 65, 63, 94, 36 and 37 by index mod 5; for example, index 4 gives
        // key 37. The method works on the copy made by toCharArray.
        char[] cs = s.toCharArray();
        int i = 0;
        while (i < cs.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 65;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 36;
                    break;
                default:
                    key = 37;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
            i++;
        }
        return new String(cs).intern();
    }

    /**
     * This field is set by _engineInitSign and read by both _engineSign overloads.
     */
    RSAPrivateKey signingKey;                 // for signing
    /**
     * This field is set by _engineInitVerify and read by _engineVerify.
     */
    RSAPublicKey verifyingKey;

    //////////////////////////////////////
    // instance member fields
    //////////////////////////////////////
    String digestAlgorithm;              // digest algorithm name
    /**
     * This OID is paired with the output of digestAlgorithm in each DigestInfo without any check
     * that the two match.
     */
    String digestOid;                    // corresponding OID for digest algorithm
    /**
     * The digest collects every updated byte between init and sign or verify.
     */
    MessageDigest digest;                // message digest object


    //////////////////////////////////////////
    // methods
    //////////////////////////////////////////

    // constructor
    public RSASignature(String digestAlgorithm, String digestOid) {
        super(digestAlgorithm+strings[2]);
        try {
            // this library will only use Lordara Crypto provider
            digest = MessageDigest.getInstance(digestAlgorithm, LordaraProvider.NAME);
        }
        catch (Exception e) {
            // Any lookup failure becomes an unchecked RuntimeException without the original cause
            // attached.
            throw new RuntimeException(digestAlgorithm+
                strings[3]);
        }  
        this.digestAlgorithm = digestAlgorithm;
        this.digestOid = digestOid;
    }

    private byte[] encodeDigestInfo() {
        // digest() finishes the hash and resets the MessageDigest, so each call consumes the input
        // collected since the last reset.
        byte[] tmp = digest.digest();
        return new DigestInfo(digestOid, tmp).getEncoded();
    }


    /**********************************************
     *    The abstract methods in Signature
     **********************************************/

    /*******************************************************************************
     *     All security parameters of signature algorithm in this library 
     *  are indicated by class constructor parameters. (or implied parameters)
     *     Therefore, this method is not implemented correctly, in the view of
     *  Java signature standard interface.
     ********************************************************************************/
    protected Object _engineGetParameter(String param)
        throws InvalidParameterException
    {
        throw new InvalidParameterException(
            strings[1]);
    }
    
    protected void _engineInitSign(PrivateKey key)
        throws InvalidKeyException
    {
        // Only an RSAPrivateKey is accepted, and only while RSAPKCS1v15Signature.controlFlag is
        // false; otherwise InvalidKeyException is thrown, although for an RSA key signingKey has
        // already been replaced.
        if (key instanceof RSAPrivateKey) {
            signingKey = (RSAPrivateKey)key;
            if (!RSAPKCS1v15Signature.controlFlag) {
                if (digest == null) {
                    try {
                        // this library will only use Lordara Crypto provider
                        digest = MessageDigest.getInstance(digestAlgorithm, LordaraProvider.NAME);
                    } catch (Exception e) {
                        throw new RuntimeException(digestAlgorithm+
                            strings[3]);
                    }
                }
                // The reset discards input from any earlier, unfinished use, so the signature
                // covers only data fed after this init.
                digest.reset();
                return;
            }
        }
        throw new InvalidKeyException();
    }
    
    protected void _engineInitVerify(PublicKey key)
        throws InvalidKeyException
    {
        // The same rules as _engineInitSign apply to public keys: only an RSAPublicKey, only while
        // controlFlag is false, and the digest is recreated if null and then reset.
        if (key instanceof RSAPublicKey) {
            verifyingKey = (RSAPublicKey)key;
            if (!RSAPKCS1v15Signature.controlFlag) {
                if (digest == null) {
                    try {
                        // this library will only use Lordara Crypto provider
                        digest = MessageDigest.getInstance(digestAlgorithm, LordaraProvider.NAME);
                    } catch (Exception e) {
                        throw new RuntimeException(digestAlgorithm+
                            strings[3]);
                    }
                }
                digest.reset();
                return;
            }
        }
        throw new InvalidKeyException();
    }

    /*******************************************************************************
     *     All security parameters of signature algorithm in this library 
     *  are indicated by class constructor parameters. (or implied parameters)
     *     Therefore, this method is not implemented correctly, in the view of
     *  Java signature standard interface.
     ********************************************************************************/
    protected void _engineSetParameter(String param, Object value)
        throws InvalidParameterException
    {
        // ignore
    }
    
    protected int _engineSign(byte[] outbuf, int offset, int outlen)
        throws SignatureException
    {
        // The digest is consumed before the Cipher is created, so a failure below still loses the
        // hashed input.
        byte[] digestInfo = encodeDigestInfo();
        try {
            Cipher RSAEngine = Cipher.getInstance(
                strings[0], LordaraProvider.NAME);

            // Mode 1 is paired with the private key here, while _engineVerify passes mode 2 with
            // the public key.
            RSAEngine.init(1, signingKey, appRandom);
            // signature generation
            
            int ret = RSAEngine.doFinal(digestInfo, 0, digestInfo.length,
                                        outbuf, offset);
            // The return value is the number of bytes doFinal wrote starting at outbuf[offset].
            return ret;
        }
        catch (Exception e) {
            throw new SignatureException();
        }
    };
    
    protected byte[] _engineSign()
        throws SignatureException
    {
        byte[] digestInfo = encodeDigestInfo();
        try {
            Cipher RSAEngine = Cipher.getInstance(
                strings[0], LordaraProvider.NAME);

            RSAEngine.init(1, signingKey, appRandom);
            // signature generation
            
            byte[] outbuf = RSAEngine.doFinal(digestInfo);

            return outbuf;
        }
        catch (Exception e) {
            // The trace is printed, then a SignatureException is thrown without a message or
            // cause.
            e.printStackTrace();
            throw new SignatureException();
        }
    };
    
    protected void _engineUpdate(byte in)
        throws SignatureException
    {
        // The constructor either sets digest or throws, so no null check is needed here.
        digest.update(in);
    };

    protected void _engineUpdate(byte[] in, int offset, int len)
        throws SignatureException
    {
        digest.update(in, offset, len);
    };
    
    protected boolean _engineVerify(byte[] signature)
        throws SignatureException
    {
        try {
            Cipher RSAEngine = Cipher.getInstance(
                strings[0], LordaraProvider.NAME);

            // The DigestInfo is built only after doFinal succeeds, so a signature the Cipher
            // rejects leaves the digest unconsumed. Any error becomes a SignatureException.
            RSAEngine.init(2, verifyingKey, appRandom);
            // signature verification
            byte[] output = RSAEngine.doFinal(signature);

            // compare DigestInfo encoding with RSA decryption result.
            byte[] encodedDigestInfo = encodeDigestInfo();
            // One leading zero byte in the recovered block is skipped; for example, a 36-byte
            // output starting with 0x00 is compared from index 1 against a 35-byte encoding. An
            // empty output makes output[0] throw, which ends as a SignatureException.
            int offset = 0;
            if (output[0] == 0x00)   offset = 1;

            int i = 0;

            // A length mismatch returns false without comparing any bytes; otherwise the first
            // differing byte returns false.
            if (output.length - offset == encodedDigestInfo.length) {
                for (; i < encodedDigestInfo.length; i++) {
                    if (output[i + offset] != encodedDigestInfo[i])
                        return false;
                }
                return true;
            }
            else
                return false;
        }
        catch (Exception e) {
            throw new SignatureException();
        }
    };

    public Object clone() throws CloneNotSupportedException {
        // Cloning is refused, so a signature in progress cannot be copied together with its digest
        // state.
        throw new CloneNotSupportedException();
    }
}
