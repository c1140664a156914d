/*
 * Runs a two-party Diffie-Hellman exchange as a KeyAgreementSpi. engineInit stores the local
 * private key and copies its prime and generator. engineDoPhase then accepts exactly one peer
 * public key, checks that it uses the same prime and generator and that its value lies strictly
 * between 1 and p-1, and sets phaseDone. Each engineGenerateSecret overload funnels into the
 * no-argument one, which raises the peer value to the private exponent modulo p, clears phaseDone
 * and returns a big-endian byte array as long as p. Exception messages come from the strings table
 * filled by the static block.
 */
package com.lordara.provider.crypto.dh;

import com.lordara.cryptox.KeyAgreementSpi;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.cryptox.ShortBufferException;
import com.lordara.cryptox.interfaces.DHPrivateKey;
import com.lordara.cryptox.interfaces.DHPublicKey;
import com.lordara.cryptox.spec.SecretKeySpec;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKey;

public class DHKeyAgreement extends KeyAgreementSpi {

    /**
     * Local key set by engineInit; its X is the exponent used when the secret is computed.
     */
    private DHPrivateKey privateKey;
    /**
     * Peer key accepted by engineDoPhase; set back to null whenever that key fails a check.
     */
    private DHPublicKey publicKey;
    /**
     * Prime and generator are copied from the private key's parameters, so engineInit must run
     * before engineDoPhase, which compares the peer's parameters against them.
     */
    private BigInteger prime;
    private BigInteger generator;
    private SecureRandom random;

    /**
     * True only between a successful engineDoPhase and the next secret computation, so each secret
     * needs its own phase.
     */
    private boolean phaseDone = false;

    @Override
    protected Key engineDoPhase(Key key, boolean lastPhase) throws InvalidKeyException, IllegalStateException {
        if ((key instanceof DHPublicKey) == false) {
            throw new InvalidKeyException(strings[2]);
        }
        // Only a single, final phase is accepted; with two parties there is no intermediate key to
        // hand back, which is why the method returns null.
        if (lastPhase == false) {
            throw new IllegalStateException(strings[1]);
        }

        publicKey = (DHPublicKey) key;

        // Both sides must use the same p and g, or the two computed secrets would not agree.
        if (prime.compareTo(publicKey.getParams().getP()) != 0
                || generator.compareTo(publicKey.getParams().getG()) != 0) {
            publicKey = null;
            throw new InvalidKeyException(strings[0]);
        }

        BigInteger y = publicKey.getY();
        // Accepts y only in the open range (1, p-1): a missing y, 0, 1, p-1 and anything outside
        // the group are refused.
        if (y == null
                || y.compareTo(BigInteger.ONE) <= 0
                || y.compareTo(prime.subtract(BigInteger.ONE)) >= 0) {
            publicKey = null;
            throw new InvalidKeyException("Public value out of range");
        }

        phaseDone = true;

        return null;
    }

    /**
     * Copies the secret into the caller's buffer at offset and returns the number of bytes
     * written. Example: a 128-byte secret written at offset 4 needs a buffer of at least 132
     * bytes.
     */
    @Override
    protected int engineGenerateSecret(byte[] sharedSecret, int offset) throws ShortBufferException, IllegalStateException {
        if (sharedSecret == null) {
            throw new ShortBufferException(strings[7]);
        }

        // The secret is computed, and phaseDone cleared, before the size check, so after a
        // ShortBufferException a new engineDoPhase is needed.
        byte[] secret = engineGenerateSecret();

        if (sharedSecret.length < (secret.length + offset)) {
            throw new ShortBufferException(strings[8] + secret.length +
                    strings[5] + sharedSecret.length +
                    strings[6] + offset);
        }
        System.arraycopy(secret, 0, sharedSecret, offset, secret.length);
        return secret.length;
    }

    /**
     * Wraps the raw secret in a SecretKeySpec for the named algorithm and lets that algorithm's
     * SecretKeyFactory build the key; a spec the factory rejects is reported as
     * InvalidKeyException.
     */
    @Override
    protected SecretKey engineGenerateSecret(String algorithm) throws IllegalStateException, NoSuchAlgorithmException, InvalidKeyException {
        byte[] secret = engineGenerateSecret();
        if (secret == null)
            throw new InvalidKeyException();
        try {
            SecretKeySpec sks = new SecretKeySpec(secret, algorithm);
            return SecretKeyFactory.getInstance(algorithm).generateSecret(sks);
        } catch (InvalidKeySpecException ex) {
            throw new InvalidKeyException();
        }
    }

    @Override
    protected byte[] engineGenerateSecret() throws IllegalStateException {
        if (phaseDone == false) {
            throw new IllegalStateException(strings[4]);
        }
        BigInteger x = privateKey.getX();
        // Shared value y^x mod p; the peer computes the same number from its own exponent and our
        // public value.
        BigInteger result = publicKey.getY().modPow(x, prime);

        // Clearing the flag here makes each computation use up the phase.
        phaseDone = false;

        // toByteArray gives signed two's complement, so a value whose top bit is set gets an extra
        // leading zero byte, which is dropped here. Example: with a 1024-bit prime, a result whose
        // highest bit is set comes back as 129 bytes and is cut to 128.
        byte[] ret = result.toByteArray();
        if (ret[0] == 0x00) {
            byte[] temp = new byte[ret.length - 1];
            System.arraycopy(ret, 1, temp, 0, temp.length);
            ret = temp;
        }
        // the secret has the length of the prime: leading zero octets stay
        int length = (prime.bitLength() + 7) / 8;
        // Left-pads a short result with zeros. Example: a 1024-bit p gives length (1024+7)/8 =
        // 128, so a 126-byte result is copied to index 2, leaving two zero bytes in front.
        if (ret.length < length) {
            byte[] temp = new byte[length];
            System.arraycopy(ret, 0, temp, length - ret.length, ret.length);
            ret = temp;
        }

        return ret;
    }

    /**
     * Any key that is not a DHPrivateKey is refused. phaseDone is reset so that a phase accepted
     * under an earlier key is not reused.
     */
    @Override
    protected void engineInit(Key key, SecureRandom random) throws InvalidKeyException {
        if (key instanceof DHPrivateKey == false) {
            throw new InvalidKeyException(strings[3]);
        }

        this.random = random;
        this.privateKey = (DHPrivateKey) key;
        this.prime = privateKey.getParams().getP();
        this.generator = privateKey.getParams().getG();
        phaseDone = false;
    }

    /**
     * The parameter spec is ignored; the group always comes from the private key.
     */
    @Override
    protected void engineInit(Key key, AlgorithmParameterSpec param, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
        engineInit(key, random);
    }

    /**
     * Exception messages, picked by index at the throw sites above; filled once by the static
     * block below.
     */
    private static final String[] strings;

    // XOR-decodes the string table
    static {
        String[] tempStrings = new String[9];
        String init = "";
        int i = -1, ii = 0;
        String[] ss = tempStrings;

        // Each pass XORs the characters in init with a key that repeats every five positions,
        // interns the result and stores it in slot ii; state i then picks the next slot. Starting
        // from i = -1, the default branch fills slot 0, cases 0 to 6 fill slots 1 to 7, and case 7
        // fills slot 8 and leaves the loop, so all nine slots are set in order.
        decode:
        while (true) {
            char[] cs = init.toCharArray();
            int l = cs.length;

            int j = 0;
            while (j < l) {
                char c = cs[j];
                char x = 13;
                switch (j % 5) {
                    case 0:
                        x = 13;
                        break;
                    case 1:
                        x = 113;
                        break;
                    case 2:
                        x = 110;
                        break;
                    case 3:
                        x = 23;
                        break;
                    default:
                        x = 3;
                        break;
                }
                cs[j] = (char) (c ^ x);
                j++;
            }

            String s = new String(cs).intern();
            switch (i) {
                case 0:
                    ss[ii] = s;
                    ss = tempStrings;
                    init = "";
                    i = 1;
                    ii = 2;
                    break;

                case 1:
                    ss[ii] = s;
                    ss = tempStrings;
                    init = "";
                    i = 2;
                    ii = 3;
                    break;

                case 2:
                    ss[ii] = s;
                    ss = tempStrings;
                    init = "";
                    i = 3;
                    ii = 4;
                    break;

                case 3:
                    ss[ii] = s;
                    ss = tempStrings;
                    init = "";
                    i = 4;
                    ii = 5;
                    break;

                case 4:
                    ss[ii] = s;
                    ss = tempStrings;
                    init = "";
                    i = 5;
                    ii = 6;
                    break;

                case 5:
                    ss[ii] = s;
                    ss = tempStrings;
                    init = "";
                    i = 6;
                    ii = 7;
                    break;

                case 6:
                    ss[ii] = s;
                    ss = tempStrings;
                    init = "";
                    i = 7;
                    ii = 8;
                    break;

                case 7:
                    ss[ii] = s;
                    break decode;

                default:
                    ss[ii] = s;
                    ss = tempStrings;
                    init = "";
                    i = 0;
                    ii = 1;
                    break;
            }
        }

        strings = tempStrings;
    }
}
