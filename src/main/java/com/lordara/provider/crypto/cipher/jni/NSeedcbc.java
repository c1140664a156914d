/*
 * Defines a cipher class that passes a decoded algorithm name and a block size of 16 to
 * NativeBlockCipher, which does all of the buffering and the native encryption or decryption.
 */
package com.lordara.provider.crypto.cipher.jni;

public class NSeedcbc extends NativeBlockCipher {
    private static final String algorithmName;

    public NSeedcbc() {
        // The name is set once by the static block below, before any constructor can run.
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
            // The mask cycles through five values by position. For example, index 7 gives 7 % 5 =
            // 2, so that character is XORed with 56.
            switch (index % 5) {
                case 0:
                    magic = 34;
                    break;
                case 1:
                    magic = 45;
                    break;
                case 2:
                    magic = 56;
                    break;
                case 3:
                    magic = 28;
                    break;
                default:
                    magic = 104;
            }

            key[index] ^= magic;
        }

        algorithmName = (new String(key)).intern();
    }
}
