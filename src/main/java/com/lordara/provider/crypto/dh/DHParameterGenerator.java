/*
 * Produces Diffie-Hellman group parameters. It asks another AlgorithmParameterGenerator from
 * LordaraProvider for parameters of primeSize bits, keeps only p and g from the DSAParameterSpec
 * that comes back, and pairs them with exponentSize. The result is returned as an
 * AlgorithmParameters object initialized with a cryptox DHParameterSpec. Both init methods only
 * record sizes and the random source; the work happens in engineGenerateParameters.
 */
package com.lordara.provider.crypto.dh;

import com.lordara.cryptox.spec.DHGenParameterSpec;
import com.lordara.cryptox.spec.DHParameterSpec;
import com.lordara.provider.crypto.LordaraProvider;

import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;

public class DHParameterGenerator extends AlgorithmParameterGeneratorSpi {

    /**
     * Defaults: a 1024-bit prime and a 512-bit exponent when init sets nothing else.
     */
    private int primeSize = 1024;
    private int exponentSize = 512;
    private SecureRandom random;


    @Override
    protected AlgorithmParameters engineGenerateParameters() {
        AlgorithmParameters ret = null;
        try {
            AlgorithmParameterGenerator gen = AlgorithmParameterGenerator.getInstance(strings[0], LordaraProvider.NAME);
            gen.init(primeSize, random);
            // The generated spec's q is dropped; only p and g carry over.
            DSAParameterSpec spec = (DSAParameterSpec) gen.generateParameters().getParameterSpec(DSAParameterSpec.class);
            // The exponent size does not come from the generator above; it comes from this
            // object's own settings.
            DHParameterSpec jceSpec = new DHParameterSpec(spec.getP(), spec.getG(), exponentSize);
            ret = AlgorithmParameters.getInstance(strings[1], LordaraProvider.NAME);
            ret.init(jceSpec);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Changes only the prime size; exponentSize keeps its current value, 512 unless a spec has set
     * it.
     */
    @Override
    protected void engineInit(int primeSize, SecureRandom random) {
        this.primeSize = primeSize;
        this.random = random;
    }

    @Override
    protected void engineInit(AlgorithmParameterSpec genParamSpec, SecureRandom random) throws InvalidAlgorithmParameterException {
        // Only a DHGenParameterSpec supplies both sizes; any other spec is refused.
        if (genParamSpec instanceof DHGenParameterSpec == false) {
            throw new InvalidAlgorithmParameterException(strings[2]);
        }
        this.random = random;
        exponentSize = ((DHGenParameterSpec) genParamSpec).getExponentSize();
        primeSize = ((DHGenParameterSpec) genParamSpec).getPrimeSize();
    }

    private static final String[] strings;

    // XOR-decodes the string table
    static {
        // The default branch fills slot 0, case 0 fills slot 1, and case 1 fills slot 2 and leaves
        // the loop.
        String[] tempStrings = new String[3];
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
                char x = 25;
                switch (j % 5) {
                    case 0:
                        x = 25;
                        break;
                    case 1:
                        x = 37;
                        break;
                    case 2:
                        x = 31;
                        break;
                    case 3:
                        x = 103;
                        break;
                    default:
                        x = 66;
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
