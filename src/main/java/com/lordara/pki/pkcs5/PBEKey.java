package com.lordara.pki.pkcs5;

import com.lordara.cryptox.SecretKey;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * <PRE>
 * This class represents a PBE(Password-Based Encryption) key as defined in 
 * PKCS#5.
 * </PRE>
 */
public class PBEKey implements SecretKey, javax.crypto.SecretKey,
				Externalizable
{
    private byte [] key;

    public PBEKey()
    {
    }

    public PBEKey(byte []rawKey)
    {
	// Copies the input so later changes by the caller do not alter the key.
	key = (byte [])rawKey.clone();
    }

    /**
     * Get the algorithm name of this key.
     * @return "PBE"
     */
    public String getAlgorithm()
    {
	return "PBE";
    }

    /**
     * Get the format of this key.
     * @return "RAW"
     */
    public String getFormat()
    {
	return "RAW";
    }

    /**
     * The raw key.
     */
    public byte[] getEncoded()
    {
	// Returns a copy, so callers that wipe the result leave this key intact.
	return (byte[])key.clone();
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
	// The length is written as one byte, so only keys up to 255 bytes round-trip; readExternal
	// reads the same single byte.
	out.write( (byte)key.length );
	out.write( key );
    }

    public void readExternal(ObjectInput in) throws IOException
    {
	int len = in.read();
	key = new byte[len];
	in.readFully(key, 0, len);
    }
}
