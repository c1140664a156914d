/*
 * Holds password bytes as a secret key usable through both the library's own SecretKey interface
 * and javax.crypto.SecretKey, with algorithm and format names taken from a small string table. The
 * bytes are copied on construction and again on each getEncoded call. Externalizable support
 * writes them as a one-byte length followed by the bytes.
 */
package com.lordara.provider.crypto.pkcs5;

import com.lordara.cryptox.SecretKey;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class PBEKey
    implements SecretKey, javax.crypto.SecretKey, Externalizable
{
    private static final String[] strings;
    private byte[] keyBytes;
    
    // Decodes the obfuscated string table.
    static
    {
        String[] table = new String[2];
        String encoded = "";
        String[] result = table;
        int stage = -1;
        int slot = 0;
        nextString:
        while (true)
        {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            int ready;
            if (length <= 1)
            {
                pos = 0;
                ready = 0;
            } else
            {
                pos = 0;
                ready = 1;
            }
            while (true)
            {
                if (ready == 0)
                {
                    char[] original = chars;
                    int index = pos;
                    while (true)
                    {
                        char c = chars[index];
                        int key;
                        switch (pos % 5)
                        {
                        case 0:
                            key = 45;
                            break;
                        case 1:
                            key = 79;
                            break;
                        case 2:
                            key = 35;
                            break;
                        case 3:
                            key = 55;
                            break;
                        default:
                            key = 91;
                            break;
                        }
                        chars[index] = (char) (c ^ key);
                        pos++;
                        if (length != 0)
                            break;
                        chars = original;
                        index = length;
                    }
                    chars = original;
                    ready = 1;
                    continue;
                }
                if (length <= pos)
                {
                    String value = new String(chars).intern();
                    switch (stage)
                    {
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
     * Externalizable needs this public no-argument constructor to recreate the object before
     * readExternal. Until readExternal runs, keyBytes is null, and getEncoded or writeExternal
     * would throw NullPointerException.
     */
    public PBEKey()
    {
    }
    
    public PBEKey(byte[] keyData)
    {
        // Cloning keeps later changes to the caller's array from altering the key.
        keyBytes = (byte[])keyData.clone();
    }
    
    public String getAlgorithm()
    {
        return strings[0];
    }
    
    public byte[] getEncoded()
    {
        // Returns a fresh copy on each call, so callers such as PBKDF.setPassword can zero their
        // copy without touching the key.
        return (byte[])keyBytes.clone();
    }
    
    public String getFormat()
    {
        return strings[1];
    }
    
    
    public void readExternal(ObjectInput sis)
        throws IOException
    {
        // The length is a single byte, 0 to 255. At end of stream read returns -1, and the array
        // allocation then throws NegativeArraySizeException.
        int length = sis.read();
        keyBytes = new byte[length];
        sis.readFully(keyBytes, 0, length);
    }
    
    public void writeExternal(ObjectOutput sos)
        throws IOException
    {
        // Only the low eight bits of the length are written, so a round trip through readExternal
        // holds for keys of up to 255 bytes.
        sos.write((byte)keyBytes.length);
        sos.write(keyBytes);
    }

    
}
