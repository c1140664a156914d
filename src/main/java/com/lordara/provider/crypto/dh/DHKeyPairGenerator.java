/*
 * Creates Diffie-Hellman key pairs. Parameters either come from initialize with a DHParameterSpec
 * or are generated on demand, sized by keySize, through an AlgorithmParameterGenerator from
 * LordaraProvider. generateKeyPair picks a random private value of privateKeyLength bits and
 * computes the public value g^x mod p, wrapping both in key objects that carry p, g and that
 * length. The initialize methods only record settings; the parameter search waits for the next
 * generateKeyPair.
 */
package com.lordara.provider.crypto.dh;

import com.lordara.cryptox.spec.DHParameterSpec;
import com.lordara.provider.crypto.LordaraProvider;

import java.math.BigInteger;
import java.security.AlgorithmParameterGenerator;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

public class DHKeyPairGenerator extends KeyPairGenerator {
    private BigInteger publicValue;
    private BigInteger privateValue;
    private BigInteger prime;
    private BigInteger generator;
    private SecureRandom random = new SecureRandom();

    /**
     * Set by the size-only initialize methods to request new p and g. generateKeyPair does not
     * clear it, so after initialize(int) every call generates fresh parameters.
     */
    private boolean paramsPending = false;
    /**
     * Defaults used when no initialize method has run: 512-bit parameters and a 504-bit private
     * value.
     */
    private int keySize = 512;
    /**
     * Zero means the length is derived from keySize at generation time.
     */
    private int privateKeyLength = 504;

    public DHKeyPairGenerator() {
        super(strings[3]);
    }

    @Override
    public KeyPair generateKeyPair() {
        // Example: after initialize(2048) the private value gets 2047 bits.
        if (privateKeyLength == 0) {
            privateKeyLength = keySize - 1;
        }
        // With no prime, no generator or a pending request, parameters are generated for the
        // current keySize and random source.
        if (prime == null || generator == null || paramsPending == true) {
            try {
                AlgorithmParameterGenerator gen = AlgorithmParameterGenerator.getInstance(strings[3], LordaraProvider.NAME);
                gen.init(keySize, random);
                try {
                    DHParameterSpec param = (DHParameterSpec) gen.generateParameters().getParameterSpec(DHParameterSpec.class);
                    prime = param.getP();
                    generator = param.getG();
                } catch (InvalidParameterSpecException e) {
                    throw new RuntimeException(e.getMessage());
                }
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(strings[4]);
            } catch (NoSuchProviderException e) {
                throw new IllegalStateException(strings[2]);
            }
        }
        // new BigInteger(bits, random) is uniform over 0 to 2^bits - 1, so the value has at most
        // privateKeyLength bits and may have fewer.
        privateValue = new BigInteger(privateKeyLength, random);
        publicValue = generator.modPow(privateValue, prime);
        KeyPair kp = null;
        try {
            kp = new KeyPair(new DHPublicKeyImpl(publicValue, prime, generator, privateKeyLength), new DHPrivateKeyImpl(privateValue, prime, generator, privateKeyLength));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return kp;
    }

    /**
     * Uses a fresh SecureRandom; the overload below takes the caller's instance instead.
     */
    @Override
    public void initialize(int l) {
        this.keySize = l;
        this.privateKeyLength = 0;
        random = new SecureRandom();
        paramsPending = true;
    }

    @Override
    public void initialize(int l, SecureRandom random) {
        this.keySize = l;
        this.privateKeyLength = 0;
        this.random = random;
        paramsPending = true;
    }

    @Override
    public void initialize(AlgorithmParameterSpec spec, SecureRandom random)
            throws InvalidAlgorithmParameterException {
        // Only the cryptox DHParameterSpec is accepted, since its getL supplies the private value
        // length.
        if (spec instanceof DHParameterSpec == false) {
            throw new InvalidAlgorithmParameterException(strings[0]);
        }
        this.random = random;
        this.prime = ((DHParameterSpec) spec).getP();
        this.generator = ((DHParameterSpec) spec).getG();
        this.paramsPending = false;
        this.keySize = this.prime.bitLength();
        this.privateKeyLength = ((DHParameterSpec) spec).getL();
        // A length of zero is allowed and later becomes keySize - 1; any other length must be
        // below the prime's bit length. Example: with a 1024-bit prime, l = 160 passes and l =
        // 1024 is refused. The fields above are already updated when this throws.
        if (privateKeyLength != 0 && privateKeyLength >= keySize) {
            throw new InvalidAlgorithmParameterException(strings[1]);
        }
    }

    private static final String[] strings;

    // XOR-decodes the string table
    static {
        // The default branch fills slot 0, cases 0 to 2 fill slots 1 to 3, and case 3 fills slot 4
        // and leaves the loop.
        String[] tempStrings = new String[5];
        String init = "";
        int i = 0, ii = -1;
        String[] ss = tempStrings;

        decode:
        while (true) {
            char[] cs = init.toCharArray();
            int l = cs.length;

            int j = 0;
            while (j < l) {
                char c = cs[j];
                char x = 61;
                switch (j % 5) {
                    case 0:
                        x = 61;
                        break;
                    case 1:
                        x = 24;
                        break;
                    case 2:
                        x = 113;
                        break;
                    case 3:
                        x = 48;
                        break;
                    default:
                        x = 70;
                        break;
                }
                cs[j] = (char) (c ^ x);
                j++;
            }

            String s = new String(cs).intern();
            switch (ii) {
                case 0:
                    ss[i] = s;
                    ss = tempStrings;
                    init = "";
                    ii = 1;
                    i = 2;
                    break;

                case 1:
                    ss[i] = s;
                    ss = tempStrings;
                    init = "";
                    ii = 2;
                    i = 3;
                    break;

                case 2:
                    ss[i] = s;
                    ss = tempStrings;
                    init = "";
                    ii = 3;
                    i = 4;
                    break;

                case 3:
                    ss[i] = s;
                    break decode;

                default:
                    ss[i] = s;
                    ss = tempStrings;
                    init = "";
                    ii = 0;
                    i = 1;
                    break;
            }
        }

        strings = tempStrings;
    }
}
