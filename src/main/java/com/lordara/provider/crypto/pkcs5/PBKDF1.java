/*
 * Derives a key by hashing the password followed by the salt, rehashing the digest, and keeping
 * the first dkLen bytes. Constructors set the salt, iteration count, length, digest and password
 * in that order. setMD must follow setDerivedKeyLength because it reads dkLen. The javax.crypto
 * constructors convert their spec with AutoJCE.toJCEX and delegate. process zeros the intermediate
 * digest and the stored password copy after use, so a later call on the same instance no longer
 * sees the original password bytes.
 */
package com.lordara.provider.crypto.pkcs5;

import com.lordara.cryptox.spec.PBEParameterSpec;
import com.lordara.provider.AutoJCE;

import java.security.InvalidParameterException;
import java.security.MessageDigest;

public class PBKDF1
    extends PBKDF
{
    private static final String strings;
    
    // Decodes the obfuscated message string.
    static
    {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int pos = 0;
        if (length <= 1 || length > pos) {
            do {
                char[] original = chars;
                int index = pos;
                while (true) {
                    char c = chars[index];
                    int key;
                    switch (pos % 5) {
                        case 0:
                            key = 93;
                            break;
                        case 1:
                            key = 7;
                            break;
                        case 2:
                            key = 32;
                            break;
                        case 3:
                            key = 11;
                            break;
                        default:
                            key = 24;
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
            } while (length > pos);
        }
        strings = new String(chars).intern();
    }
    
    protected MessageDigest messageDigest = null;
    
    /**
     * Passing 0 as the length makes setMD substitute the digest length.
     */
    public PBKDF1(PBEKey passwd, PBEParameterSpec alga,
            MessageDigest sha)
            throws InvalidParameterException {
        setSalt(alga.getSalt());
        setIterationCount(alga.getIterationCount());
        setDerivedKeyLength(0);
        setMD(sha);
        setPassword(passwd);
    }
    
    public PBKDF1(PBEKey passwd, PBEParameterSpec alga,
            MessageDigest sha, int dkLen)
            throws InvalidParameterException {
        setSalt(alga.getSalt());
        setIterationCount(alga.getIterationCount());
        setDerivedKeyLength(dkLen);
        setMD(sha);
        setPassword(passwd);
    }
    
    public PBKDF1(PBEKey passwd, javax.crypto.spec.PBEParameterSpec alga,
                  MessageDigest sha)
            throws InvalidParameterException {
        this(passwd, (PBEParameterSpec) AutoJCE.toJCEX(alga), sha);
    }
    
    public PBKDF1(PBEKey passwd, javax.crypto.spec.PBEParameterSpec alga,
                  MessageDigest sha, int dkLen)
            throws InvalidParameterException {
        this(passwd, (PBEParameterSpec) AutoJCE.toJCEX(alga), sha, dkLen);
    }
    
    @Override
    public byte[] process() {
        boolean flag = guardFlag;
        // The digest input is the password, then the salt. An iterationCount of 1 uses this single
        // digest, while 1000 applies the digest 1000 times in all.
        messageDigest.update(password);
        messageDigest.update(salt);
        byte[] bs = messageDigest.digest();

        for (int i = 1; i < iterationCount; i++) {
            bs = messageDigest.digest(bs);
            if (flag)
                break;
        }

        byte derivedKey[] = new byte[dkLen];
        // setMD has already rejected lengths above the digest size, so this copy stays within bs.
        System.arraycopy(bs, 0, derivedKey, 0, dkLen);

        for (int j = 0; j < bs.length; j++) {
            bs[j] = 0;

            if (flag)
                break;
        }

        for (int k = 0; k < password.length; k++) {
            password[k] = 0;

            if (flag)
                break;
        }
        return derivedKey;
    }
    
    protected void setMD(MessageDigest messageDigest)
            throws InvalidParameterException {
        this.messageDigest = messageDigest;
        // A length of 0 means the full digest: with a 20-byte digest, dkLen becomes 20. A
        // requested length above the digest size, such as 24 for a 20-byte digest, throws
        // InvalidParameterException.
        if (dkLen == 0) {
            dkLen = messageDigest.getDigestLength();
            if (!guardFlag) {
                return;
            }
        }
        if (dkLen > messageDigest.getDigestLength()) {
            throw new InvalidParameterException(strings);
        }
    }
}
