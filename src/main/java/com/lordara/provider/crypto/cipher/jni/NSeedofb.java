/*
 * Defines a cipher class that decodes its algorithm name once at class load and hands it, with a
 * 16-byte block size, to NativeBlockCipher, which holds the key, the IV and the buffered input and
 * calls the native code.
 */
package com.lordara.provider.crypto.cipher.jni;

public class NSeedofb extends NativeBlockCipher {
    private static final String algorithmName;

    public NSeedofb() {
        super(algorithmName, 16);
    }

    static {
        char[] chars;
        int length;
        int index;
		chars = "".toCharArray();
        length = chars.length;
        index = 0;

        for(;index < length; ++index) {
            int magicKey;
            // A five-entry XOR mask is applied by position. Index 3 gives 3 % 5 = 3, so that
            // character is XORed with 102.
            switch (index % 5) {
                case 0:
                    magicKey = 64;
                    break;
                case 1:
                    magicKey = 15;
                    break;
                case 2:
                    magicKey = 26;
                    break;
                case 3:
                    magicKey = 102;
                    break;
                default:
                    magicKey = 120;
            }

            chars[index] ^= magicKey;
        }

        // The static final field is assigned here, so the constructor always sees the decoded
        // name.
        algorithmName = (new String(chars)).intern();
    }
}
