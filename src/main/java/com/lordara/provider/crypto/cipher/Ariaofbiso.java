/*
 * Supplies an ISO-variant OFB cipher by passing OFBISOWrapper an instance from Cipher.getInstance.
 * The transformation name comes from decode, which runs once when the class loads, so every
 * instance shares it. A lookup failure reaches callers as the constructor's
 * NoSuchAlgorithmException or NoSuchPaddingException.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.Cipher;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

/**
 * This class is OFB(ISO) mode wrapper of Aria.
 * 
 */
public class Ariaofbiso extends OFBISOWrapper {
    private static final String transformation = decode("");

    public Ariaofbiso() throws NoSuchAlgorithmException, NoSuchPaddingException {
        super(Cipher.getInstance(transformation));
    }

    /**
     * Reveals a string hidden with a repeating five-value XOR mask.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            // The mask cycles with period five, so characters 0, 5 and 10 share one value; these
            // values differ from those in the plain OFB wrapper.
            switch (i % 5) {
                case 0:
                    mask = 119;
                    break;
                case 1:
                    mask = 63;
                    break;
                case 2:
                    mask = 125;
                    break;
                case 3:
                    mask = 53;
                    break;
                default:
                    mask = 55;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
