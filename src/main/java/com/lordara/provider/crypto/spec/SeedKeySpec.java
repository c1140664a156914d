/*
 * Holds the first 16 bytes of a supplied key, rejects shorter input with an InvalidKeyException
 * and clears its copy through zeroize, which finalize also calls.
 */
package com.lordara.provider.crypto.spec;

import com.lordara.cryptox.Zeroizable;

import java.security.InvalidKeyException;
import java.security.spec.KeySpec;
import java.util.Arrays;

public class SeedKeySpec implements Zeroizable, KeySpec {
    public static final int SEED_KEY_LEN = 16;
    private static final String keyLengthError;

    static {
        // keyLengthError is built once, when the class loads, by XORing each character with a mask
        // picked by i % 5 from five fixed values and then interning the result.
        char[] target = "".toCharArray();
        int length = target.length;
        int i = 0;

        if (length <= 1 || length > i) {
            while (length > i) {
                char[] source = target;
                int pos = i;
                while (true) {
                    char current = target[pos];
                    int mask;
                    switch (i % 5) {
                        case 0:
                            mask = 117;
                            break;
                        case 1:
                            mask = 55;
                            break;
                        case 2:
                            mask = 109;
                            break;
                        case 3:
                            mask = 120;
                            break;
                        default:
                            mask = 44;
                    }

                    target[pos] = (char) (current ^ mask);
                    ++i;
                    if (length != 0) {
                        break;
                    }
                    target = source;
                    pos = length;
                }
                target = source;
            }
        }

        keyLengthError = new String(target).intern();
    }

    private byte[] key;

    /**
     * A null key fails with NullPointerException at key.length; a key of 16 or more bytes is
     * accepted and only its first 16 are copied, so a 20-byte array keeps bytes 0 to 15.
     */
    public SeedKeySpec(byte[] key) throws InvalidKeyException {
        if (key.length < 16)
            throw new InvalidKeyException(keyLengthError);
        else {
            this.key = new byte[16];
            System.arraycopy(key, 0, this.key, 0, 16);
        }
    }

    protected void finalize() throws Throwable {
        this.zeroize();
    }

    /**
     * Returns the held array itself, so zeroize also clears what callers already got.
     */
    public byte[] getKey() {
        return this.key;
    }

    public void zeroize() {
        Arrays.fill(this.key, (byte) 0);
    }
}
