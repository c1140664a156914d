/*
 * Defines a cipher class whose constructor gives NativeBlockCipher a block size of 16 and a name
 * built in the static block, so each instance runs through the same native code.
 */
package com.lordara.provider.crypto.cipher.jni;

public class NSeedecb extends NativeBlockCipher {
    private static final String algorithmName;

    public NSeedecb() {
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
            // The XOR value repeats every five characters. For example, index 5 gives 5 % 5 = 0,
            // which uses 53 again.
            switch (index % 5) {
                case 0:
                    magic = 53;
                    break;
                case 1:
                    magic = 65;
                    break;
                case 2:
                    magic = 119;
                    break;
                case 3:
                    magic = 56;
                    break;
                default:
                    magic = 50;
            }

            key[index] ^= magic;
        }

        // The decoded characters become the interned name that the constructor passes to the
        // superclass.
        algorithmName = (new String(key)).intern();
    }
}
