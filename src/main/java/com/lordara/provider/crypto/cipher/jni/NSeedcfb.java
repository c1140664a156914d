/*
 * Defines a cipher class that hands NativeBlockCipher a block size of 16 and an algorithm name
 * decoded once at class load, then relies on the superclass for all cipher work.
 */
package com.lordara.provider.crypto.cipher.jni;

public class NSeedcfb extends NativeBlockCipher {
    private static final String algorithmName;

    public NSeedcfb() {
        super(algorithmName, 16);
    }

    static {
        char[] key;
        int length;
        int index;
		key = "".toCharArray();
        length = key.length;
        index = 0;

        for(;index < length; ++index) {
            int magic;
            // Each character is XORed with one of five values chosen by its position modulo 5.
            // Index 9 gives 9 % 5 = 4, so it falls to the default value 71.
            switch (index % 5) {
                case 0:
                    magic = 124;
                    break;
                case 1:
                    magic = 126;
                    break;
                case 2:
                    magic = 111;
                    break;
                case 3:
                    magic = 2;
                    break;
                default:
                    magic = 71;
            }

            key[index] ^= magic;
        }

        // The name is interned after decoding and stays fixed for every instance.
        algorithmName = (new String(key)).intern();
    }
}
