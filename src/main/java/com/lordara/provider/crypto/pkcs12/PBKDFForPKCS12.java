/*
 * Derives key, IV or MAC key bytes from a password and salt by repeated hashing. The six-argument
 * process stores its inputs through the PBKDF setters. It then lays out a buffer of 64 type bytes,
 * followed by the salt and the password, each repeated to a multiple of 64 bytes, and hashes that
 * buffer round after round. Between rounds the round's digest is folded into every 64-byte block
 * of the salt and password area, so each round hashes different input. The javax.crypto overload
 * only converts its parameter spec and delegates.
 */
package com.lordara.provider.crypto.pkcs12;

import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.cryptox.spec.PBEParameterSpec;
import com.lordara.provider.AutoJCE;
import com.lordara.provider.crypto.pkcs5.PBEKey;
import com.lordara.provider.crypto.pkcs5.PBKDF;

import java.math.BigInteger;
import java.security.InvalidParameterException;
import java.security.MessageDigest;

public class PBKDFForPKCS12
        extends PBKDF
{
    /**
     * Type bytes passed as the last argument of process. The chosen value fills the first 64 bytes
     * of the hashed buffer, so key material, IV and MAC key derived from the same password and
     * salt come out different.
     */
    public static final byte KEY_MATERIAL = 1;
    public static final byte INITIAL_VECTOR = 2;
    public static final byte MAC_KEY_MATERIAL = 3;
    public static int callCount;
    private static final String strings[];

    // Decodes the obfuscated string table.
    static
    {
        String[] table = new String[3];
        String encoded = "";
        String[] result = table;
        int stage = -1;
        int slot = 0;
        nextString:
        while(true)
        {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            int ready;
            if(length <= 1)
            {
                pos = 0;
                ready = 0;
            } else
            {
                pos = 0;
                ready = 1;
            }
            while(true)
            {
                if(ready == 0)
                {
                    char[] original = chars;
                    int index = pos;
                    while(true)
                    {
                        char c = chars[index];
                        int key;
                        switch(pos % 5)
                        {
                        case 0:
                            key = 74;
                            break;
                        case 1:
                            key = 46;
                            break;
                        case 2:
                            key = 114;
                            break;
                        case 3:
                            key = 123;
                            break;
                        default:
                            key = 5;
                            break;
                        }
                        chars[index] = (char)(c ^ key);
                        pos++;
                        if(length != 0)
                            break;
                        chars = original;
                        index = length;
                    }
                    chars = original;
                    ready = 1;
                    continue;
                }
                if(length <= pos)
                {
                    String value = new String(chars).intern();
                    switch(stage)
                    {
                    case 0:
                        table[slot] = value;
                        encoded = "";
                        slot = 2;
                        table = result;
                        stage = 1;
                        continue nextString;
                    case 1:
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

    public PBKDFForPKCS12()
    {
    }

    /**
     * Rounds the quotient up: ceilDiv(20, 64) is 1, ceilDiv(64, 64) is 1, ceilDiv(65, 64) is 2 and
     * ceilDiv(0, 64) is 0. It sizes the salt and password areas, the block count and the number of
     * hash rounds.
     */
    private int ceilDiv(int a, int b)
    {
        int c = a / b;
        if(a % b != 0)
            c++;
        return c;
    }

    /**
     * Fills blocksize bytes of block, starting at blockPos, with i repeated from its start and
     * wrapping to index 0 at its end; a 3-byte source copied into 8 bytes gives i0 i1 i2 i0 i1 i2
     * i0 i1. The end test runs before any read, so a blocksize of 0 copies nothing even when i is
     * empty.
     */
    public void genI(byte i[], byte block[], int blockPos, int blocksize)
    {
        int k;
        int j;
        j = callCount;
        k = 0;
        int i2 = blockPos;
        do
        {
            if(i2 >= blockPos + blocksize)
                break;
            block[i2] = i[k];
            k++;
            if(k >= i.length)
                k = 0;
            i2++;
        } while(j == 0);
    }

    /**
     * The parameterless form required by PBKDF returns null; derivation here needs the arguments
     * of the overloads below.
     */
    public byte[] process()
    {
        return null;
    }

    public byte[] process(PBEKey password, PBEParameterSpec alga, MessageDigest sha, int dkLen, byte type)
        throws InvalidParameterException
    {
        int j3 = callCount;
        // The setters must run before j and h are read, because they fill the salt and password
        // fields. setPassword stores a copy of the key bytes, and an iteration count below 1 or a
        // negative length throws InvalidParameterException here.
        setSalt(alga.getSalt());
        setIterationCount(alga.getIterationCount());
        setDerivedKeyLength(dkLen);
        setPassword(password);
        int j = salt.length;
        int h = this.password.length;
        int v;
        byte buffer[];
        int s;
        int l;
        byte hash[];
        BigInteger bi2;
        int blocksize;
        selectLength:
        {
            // v is the number of output bytes counted per round when working out the round count
            // c. It is 20 for the second table entry and for unmatched algorithm names, and 16 for
            // the first or third entry.
            if(sha.getAlgorithm().equals(strings[1]))
            {
                v = 20;
                if(j3 == 0)
                    break selectLength;
                ASN1Tag.guardFlag = !ASN1Tag.guardFlag;
            }
            if(sha.getAlgorithm().equals(strings[0]) || sha.getAlgorithm().equals(strings[2]))
            {
                v = 16;
                if(j3 != 0)
                    v = 20;
            } else
            {
                v = 20;
            }
        }
        // Salt and password areas are rounded up to whole 64-byte blocks. An 8-byte salt and a
        // 10-byte password give s = 64 and l = 64, so buffer holds 64 + 64 + 64 = 192 bytes; an
        // empty salt gives s = 0 and no salt area.
        s = 64 * ceilDiv(j, 64);
        l = 64 * ceilDiv(h, 64);
        buffer = new byte[64 + s + l];
        for(int i = 0; i < 64; i++)
        {
            buffer[i] = type;
            if(j3 != 0)
                break;
        }

        // The salt and password areas follow the 64 type bytes. Later rounds rewrite these areas
        // in place, while the type bytes stay fixed.
        genI(salt, buffer, 64, s);
        genI(this.password, buffer, 64 + s, l);
        blocksize = 64;
        // c is the number of hash rounds: dkLen 24 with v 20 gives c = 2. k counts the 64-byte
        // blocks from offset 64 to the end of buffer, which is (s + l) / 64.
        int c = ceilDiv(dkLen, v);
        int k = ceilDiv(j, blocksize) + ceilDiv(h, blocksize);
        byte ij[] = new byte[blocksize];
        byte b[] = new byte[blocksize];
        bi2 = new BigInteger("");
        hash = new byte[dkLen];
        int olen = 0;
        int i2 = 0;
        do
        {
            if(i2 >= c)
                break;
            // Each round hashes the whole buffer and then rehashes the result, so the digest is
            // applied iterationCount times in all; an iteration count of 1 skips the inner loop.
            byte hash2[] = sha.digest(buffer);
            for(int i3 = 1; i3 < iterationCount; i3++)
            {
                hash2 = sha.digest(hash2);
                if(j3 != 0)
                    break;
            }

            // Only the bytes still missing are copied on the final round. With dkLen 24 and a
            // 20-byte digest, the first round copies 20 bytes and the second copies 4.
            if(hash2.length > dkLen - olen)
            {
                System.arraycopy(hash2, 0, hash, olen, dkLen - olen);
                olen += dkLen - olen;
                if(j3 != 0)
                {
                    System.arraycopy(hash2, 0, hash, olen, hash2.length);
                    olen += hash2.length;
                }
            } else
            {
                System.arraycopy(hash2, 0, hash, olen, hash2.length);
                olen += hash2.length;
            }
            // Returning as soon as hash is full avoids rewriting the buffer after the last round.
            if(dkLen - olen == 0)
                return hash;
            // The round's digest is repeated to 64 bytes and bi2 is added to it. Each block of the
            // salt and password area is then replaced by its unsigned value plus that sum, which
            // changes the input of the next round.
            genI(hash2, b, 0, blocksize);
            BigInteger bi1 = (new BigInteger(1, b)).add(bi2);
            for(int j2 = 0; j2 < k; j2++)
            {
                System.arraycopy(buffer, 64 + j2 * blocksize, ij, 0, blocksize);
                BigInteger bi = (new BigInteger(1, ij)).add(bi1);
                // toByteArray returns the minimal two's-complement form. The sum can therefore be
                // 65 bytes (a carry or a leading zero sign byte), exactly 64, or shorter when high
                // bytes are zero, and the cases below bring it back to 64 bytes.
                byte bs[] = bi.toByteArray();
                storeBlock:
                {
                    // Dropping the first of 65 bytes keeps the sum modulo 2^512, so a carry out of
                    // the block is lost.
                    if(bs.length > blocksize)
                    {
                        System.arraycopy(bs, 1, buffer, 64 + j2 * blocksize, blocksize);
                        if(j3 == 0)
                            break storeBlock;
                    }
                    // A short result is right-aligned and the leading bytes are zeroed, so a
                    // 63-byte sum lands at block offsets 1 to 63 with offset 0 cleared.
                    if(bs.length < blocksize)
                    {
                        System.arraycopy(bs, 0, buffer, 64 + j2 * blocksize + blocksize - bs.length, bs.length);
                        int k2 = bs.length;
                        for(int i1 = 0; i1 < blocksize - k2; i1++)
                        {
                            buffer[64 + j2 * blocksize + i1] = 0;
                            if(j3 != 0)
                                break;
                        }

                        if(j3 != 0)
                            System.arraycopy(bs, 0, buffer, 64 + j2 * blocksize, blocksize);
                    } else
                    {
                        System.arraycopy(bs, 0, buffer, 64 + j2 * blocksize, blocksize);
                    }
                }
                if(j3 != 0)
                    break;
            }

            i2++;
            if(j3 != 0)
                break;
        } while(true);
        return hash;
    }

    /**
     * Converts the javax.crypto parameter spec with AutoJCE.toJCEX and runs the same derivation.
     */
    public byte[] process(PBEKey password, javax.crypto.spec.PBEParameterSpec alga, MessageDigest sha, int dkLen, byte type)
        throws InvalidParameterException
    {
        int k = callCount;
        byte[] result = process(password, (PBEParameterSpec)AutoJCE.toJCEX(alga), sha, dkLen, type);
        if(ASN1Tag.guardFlag)
            callCount = k + 1;
        return result;
    }
}
