/*
 * Supplies an OFB-mode cipher by handing OFBWrapper an instance from Cipher.getInstance. The
 * transformation name it asks for is rebuilt by decode once, when the class loads. Because the
 * static field is set before any constructor runs, every instance requests the same
 * transformation. A failed lookup reaches callers as the constructor's checked exceptions.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.Cipher;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

/**
 * This class is OFB mode wrapper of Aria.
 * 
 */
public class Ariaofb extends OFBWrapper {
    private static final String transformation = decode("");

    public Ariaofb() throws NoSuchAlgorithmException, NoSuchPaddingException {
        super(Cipher.getInstance(transformation));
    }

    /**
     * Reveals a string hidden with a repeating five-value XOR mask.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 66;
                    break;
                case 1:
                    mask = 74;
                    break;
                case 2:
                    mask = 19;
                    break;
                case 3:
                    mask = 72;
                    break;
                default:
                    mask = 4;
                    break;
            }
            // XOR is its own inverse, so applying the same index-keyed mask a second time gives
            // back the input.
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
