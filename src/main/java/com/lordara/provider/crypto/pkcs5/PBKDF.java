/*
 * Abstract base for password-based key derivation that holds the salt, iteration count, derived
 * key length and password bytes for subclasses. Subclasses fill these through the protected
 * setters and then compute the key in process. The setters reject a non-positive iteration count
 * or a negative length with InvalidParameterException, using messages from a two-entry string
 * table built at class load.
 */
package com.lordara.provider.crypto.pkcs5;

import java.security.InvalidParameterException;

public abstract class PBKDF {
    public static boolean guardFlag;
    private static final String[] strings;

    // Decodes the obfuscated string table.
    static {
        String[] table = new String[2];
        String encoded = "";
        String[] result = table;
        int stage = -1;
        int slot = 0;
        nextString:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            int ready;
            if (length <= 1) {
                pos = 0;
                ready = 0;
            } else {
                pos = 0;
                ready = 1;
            }
            while (true) {
                if (ready == 0) {
                    char[] original = chars;
                    int index = pos;
                    while (true) {
                        char c = chars[index];
                        int key;
                        switch (pos % 5) {
                            case 0:
                                key = 17;
                                break;
                            case 1:
                                key = 114;
                                break;
                            case 2:
                                key = 90;
                                break;
                            case 3:
                                key = 55;
                                break;
                            default:
                                key = 127;
                                break;
                        }
                        chars[index] = (char) (c ^ key);
                        pos++;
                        if (length != 0) {
                            break;
                        }
                        chars = original;
                        index = length;
                    }
                    chars = original;
                    ready = 1;
                    continue;
                }
                if (length <= pos) {
                    String value = new String(chars).intern();
                    switch (stage) {
                        case 0:
                            table[slot] = value;
                            strings = result;
                            break nextString;
                        default:
                            table[slot] = value;
                            encoded = "";
                            slot = 1;
                            table = result;
                            stage = 0;
                            continue nextString;
                    }
                }
                ready = 0;
            }
        }
    }

    /**
     * Set by setIterationCount; process implementations read it as the total number of digest
     * applications.
     */
    protected int iterationCount;
    protected byte[] salt;
    /**
     * A copy of the key bytes taken from PBEKey.getEncoded; PBKDF1.process zeros it after use.
     */
    protected byte[] password;
    /**
     * 0 is accepted here; PBKDF1.setMD replaces it with the digest length.
     */
    protected int dkLen;

    public PBKDF() {
    }

    /**
     * The value is stored before the check, so after an exception the field holds the rejected
     * length. A length of 0 passes.
     */
    protected void setDerivedKeyLength(int dkLen)
            throws InvalidParameterException {
        this.dkLen = dkLen;
        if (dkLen < 0)
            throw new InvalidParameterException(strings[1]);
    }

    protected void setIterationCount(int newCount)
            throws InvalidParameterException {
        iterationCount = newCount;

        if (iterationCount <= 0)
            throw new InvalidParameterException(strings[0]);
    }

    /**
     * Taking a copy lets process implementations wipe this array without changing the PBEKey.
     */
    protected void setPassword(PBEKey password) {
        this.password = password.getEncoded();
    }

    /**
     * Stores the caller's array itself, so later changes to it affect the derivation.
     */
    protected void setSalt(byte[] salt) {
        this.salt = salt;
    }

    public abstract byte[] process();

}
