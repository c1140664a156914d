/*
 * Runs a sign-then-verify round trip for PKCS#1 v1.5 and PSS RSA signatures, each with two fixed
 * key pairs built once in the static initializer. The string table is filled first, because the
 * initializer reads moduli and private exponents from it, and the tests take their constructor
 * argument and failure messages from it too. selfTest runs the four tests in a fixed order. Each
 * test signs testMessage with a private key and checks the result with a separate verifier holding
 * the matching public key, throwing KSXRuntimeException on a failed check or on any other error.
 */
package com.lordara.provider.crypto.rsa;

import com.lordara.cryptox.KSXRuntimeException;
import com.lordara.cryptox.SelfTestCase;
import com.lordara.provider.crypto.spec.RSAPSSParameterSpec;

import java.math.BigInteger;

/**
 * <code>RSASignSelfTestCase</code> is a self test case for PKCS#1 signature algorithms.
 */
public class RSASignSelfTestCase
    implements SelfTestCase
{
    /**
     * Entries are read by index: 9 to 12 hold key material in hex, 2 is the argument passed to
     * every RSAPKCS1v15Signature constructor, and the rest are failure messages, two per test.
     */
    private static final String[] strings = {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };

    /**
     * The primary pair is used by testPkcs1v15Signature and testPssSignature and is set only in
     * the static block.
     */
    static BigInteger primaryModulus, primaryPublicExponent, primaryPrivateExponent;
    /**
     * The secondary pair is used by the two tests whose names end in Secondary.
     */
    static BigInteger secondaryModulus, secondaryPublicExponent, secondaryPrivateExponent;

    /**
     * These bytes are signed and verified in every test; getBytes uses the platform default
     * charset.
     */
    static byte[] testMessage;    

    static {
        // Moduli and private exponents are parsed as base 16, while the public exponents use the
        // one-argument constructor and so are parsed as decimal; a malformed string throws
        // NumberFormatException and class initialization fails.
        primaryModulus = new BigInteger(
            strings[11], 16);
        primaryPublicExponent = new BigInteger(
            "");
        primaryPrivateExponent = new BigInteger(
            strings[10], 16);
        secondaryModulus = new BigInteger(
            strings[12], 16);
        secondaryPublicExponent = new BigInteger(
            "");
        secondaryPrivateExponent = new BigInteger(
            strings[9], 16);

        testMessage = decode(toChars("")).getBytes();
    }

    // Reverses the XOR masking of a string table entry.
    private static String decode(char[] cs) {
        // Each character is XORed with a key chosen by its index mod 5, so the keys repeat every
        // five characters; for example, index 7 gives 7 % 5 = 2 and key 111. The array is changed
        // in place and the result is interned.
        int i = 0;
        while (i < cs.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 47;
                    break;
                case 1:
                    key = 91;
                    break;
                case 2:
                    key = 111;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 91;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
            i++;
        }
        return new String(cs).intern();
    }

    // Single-character entries carry an extra mask on their only character.
    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        int length;
        // Every path leaves on the first pass: lengths 0 and 2 or more return the array unchanged,
        // and length 1 falls out because the loop condition needs length 0.
        do {
            length = cs.length;
            if (length >= 2 || length == 0) {
                return cs;
            }
        } while (length == 0);
        // Only a one-character array gets here, and decode later applies key 47 at index 0, so
        // that character is XORed with 0x5b ^ 47 = 0x74 in total.
        cs[0] ^= 0x5b;
        return cs;
    }

    void testPkcs1v15Signature()
        throws KSXRuntimeException
    {
        // Signer and verifier are separate objects, so each digest sees the message exactly once.
        try {
			RSAPublicKeyImpl publicKey = new RSAPublicKeyImpl(primaryModulus, primaryPublicExponent);
			RSAPrivateKeyImpl privateKey = new RSAPrivateKeyImpl(primaryModulus, primaryPrivateExponent);
            
            RSAPKCS1v15Signature signer = new RSAPKCS1v15Signature(strings[2]);
            signer._engineInitSign(privateKey);
            signer._engineUpdate(testMessage, 0, testMessage.length);
            
            byte[] signature = signer._engineSign();
            
            RSAPKCS1v15Signature verifier = new RSAPKCS1v15Signature(strings[2]);
            verifier._engineInitVerify(publicKey);
            verifier._engineUpdate(testMessage, 0, testMessage.length);

            if (verifier._engineVerify(signature) == false) {
                throw new KSXRuntimeException(
                    strings[1]);
            }
        } catch (KSXRuntimeException e) {
            // The exception is rethrown as it is, so the generic catch below does not wrap the
            // check failure a second time.
            throw e;
        } catch (Exception e) {
            // Any other error, such as a rejected key or a failed signing step, is wrapped with
            // strings[0] and kept as the cause.
            throw new KSXRuntimeException(
                strings[0], e);
        }
    }

    /**
     * This is the same round trip with the secondary pair; strings[7] reports a failed check and
     * strings[8] reports other errors.
     */
    void testPkcs1v15SignatureSecondary()
        throws KSXRuntimeException
    {
        try {
			RSAPublicKeyImpl publicKey = new RSAPublicKeyImpl(secondaryModulus, secondaryPublicExponent);
			RSAPrivateKeyImpl privateKey = new RSAPrivateKeyImpl(secondaryModulus, secondaryPrivateExponent);

            RSAPKCS1v15Signature signer = new RSAPKCS1v15Signature(strings[2]);
            signer._engineInitSign(privateKey);
            signer._engineUpdate(testMessage, 0, testMessage.length);
            byte[] signature = signer._engineSign();

            RSAPKCS1v15Signature verifier = new RSAPKCS1v15Signature(strings[2]);
            verifier._engineInitVerify(publicKey);
            verifier._engineUpdate(testMessage, 0, testMessage.length);
            
            if (verifier._engineVerify(signature) == false) {
                throw new KSXRuntimeException(
                    strings[7]);
            }
        } catch (KSXRuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new KSXRuntimeException(
                strings[8], e);
        }
    }
    
    void testPssSignature()
        throws KSXRuntimeException
    {
        try {
			RSAPublicKeyImpl publicKey = new RSAPublicKeyImpl(primaryModulus, primaryPublicExponent);
			RSAPrivateKeyImpl privateKey = new RSAPrivateKeyImpl(primaryModulus, primaryPrivateExponent);

            RSAPSSSignature signer = new RSAPSSSignature();
            // Both sides get equal specs built from a new 20-byte array, set before init, so the
            // verifier checks with the parameters used for signing.
            signer._engineSetParameter(new RSAPSSParameterSpec(new byte[20]));
            signer._engineInitSign(privateKey);
            signer._engineUpdate(testMessage, 0, testMessage.length);
            byte[] signature = signer._engineSign();

            RSAPSSSignature verifier = new RSAPSSSignature();
            verifier._engineSetParameter(new RSAPSSParameterSpec(new byte[20]));
            verifier._engineInitVerify(publicKey);
            verifier._engineUpdate(testMessage, 0, testMessage.length);

            if (verifier._engineVerify(signature) == false) {
                throw new KSXRuntimeException(
                    strings[5]);
            }
        } catch (KSXRuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new KSXRuntimeException(
                strings[6], e);
        }
    }
    
    /**
     * This is the PSS round trip with the secondary pair; failures use strings[3] and strings[4].
     */
    void testPssSignatureSecondary()
        throws KSXRuntimeException
    {
        try {
			RSAPublicKeyImpl publicKey = new RSAPublicKeyImpl(secondaryModulus, secondaryPublicExponent);
			RSAPrivateKeyImpl privateKey = new RSAPrivateKeyImpl(secondaryModulus, secondaryPrivateExponent);

            RSAPSSSignature signer = new RSAPSSSignature();
            signer._engineSetParameter(new RSAPSSParameterSpec(new byte[20]));
            signer._engineInitSign(privateKey);
            signer._engineUpdate(testMessage, 0, testMessage.length);
            byte[] signature = signer._engineSign();

            RSAPSSSignature verifier = new RSAPSSSignature();
            verifier._engineSetParameter(new RSAPSSParameterSpec(new byte[20]));
            verifier._engineInitVerify(publicKey);
            verifier._engineUpdate(testMessage, 0, testMessage.length);

            if (verifier._engineVerify(signature) == false) {
                throw new KSXRuntimeException(
                    strings[3]);
            }
        } catch (KSXRuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new KSXRuntimeException(
                strings[4], e);
        }
    }

    /**
     * The first exception propagates and skips the later tests, so a normal return means all four
     * passed.
     */
    public void selfTest()
    {
        testPkcs1v15Signature();
        testPkcs1v15SignatureSecondary();
        testPssSignature();
        testPssSignatureSecondary();
    }
}
