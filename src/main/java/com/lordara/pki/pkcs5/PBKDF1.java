/*
 * Derives a key with PBKDF1: it hashes the password then the salt, re-hashes that digest
 * iterationCount-1 more times, and returns the first dkLen bytes. The constructors set dkLen
 * before setMD because setMD reads it.
 */
package com.lordara.pki.pkcs5;

import com.lordara.cryptox.spec.PBEParameterSpec;
import com.lordara.provider.AutoJCE;

import java.security.InvalidParameterException;
import java.security.MessageDigest;

/**
 * PBKDF1 defined in PKCS#5 v1.5
 *
 */
public class PBKDF1
extends PBKDF
{
	protected MessageDigest messageDigest = null;

        public PBKDF1(PBEKey password,
			PBEParameterSpec prp, MessageDigest md)
        throws InvalidParameterException
        {
                setSalt(prp.getSalt());
                setIterationCount(prp.getIterationCount());
		// A length of 0 is turned into the full digest length by setMD, so with SHA-1 dkLen
		// becomes 20.
		setDerivedKeyLength(0);		// Will use all of the result of Hash() as DK
		setMD(md);
                setPassword(password);
        }

	public PBKDF1(PBEKey password,
			PBEParameterSpec prp, MessageDigest md, int dkLen)
	throws InvalidParameterException
	{
		setSalt(prp.getSalt());
		setIterationCount(prp.getIterationCount());
		setDerivedKeyLength(dkLen);
		setMD(md);
		setPassword(password);
	}

        public PBKDF1(PBEKey password,
			javax.crypto.spec.PBEParameterSpec prp, MessageDigest md, int dkLen)
	throws InvalidParameterException
	{
		this(password, (PBEParameterSpec)AutoJCE.toJCEX(prp), md, dkLen);
	}

        public PBKDF1(PBEKey password,
			javax.crypto.spec.PBEParameterSpec prp, MessageDigest md)
	throws InvalidParameterException
	{
		this(password, (PBEParameterSpec)AutoJCE.toJCEX(prp), md);
	}

	protected void setMD(MessageDigest md)
	throws InvalidParameterException
	{
		messageDigest = md;
		if (dkLen == 0)
		{
			dkLen = md.getDigestLength();
		}
		else if (dkLen > md.getDigestLength())
		{
			throw new InvalidParameterException(
				"Derived Key length must be shorter than message digest algorithm output");
		}
	}

	public byte[] process()
	{
		int i;

		messageDigest.update(password);
		messageDigest.update(salt);
		byte[] tbuf = messageDigest.digest();

		// With an iteration count of 1 the loop never runs, and DK comes from hash(password ||
		// salt).
		for (i=1; i<iterationCount; ++i)
		{
			tbuf = messageDigest.digest(tbuf);
		}

		byte[] dk = new byte[dkLen];
		System.arraycopy(tbuf, 0, dk, 0, dkLen);

		// wipe intermediate digest and password
		for (i=0; i<tbuf.length; ++i)
		{
			tbuf[i] = 0;
		}

		// The password array came from getEncoded, which clones it, so zeroing it leaves the
		// PBEKey intact. This object afterwards holds only zeros as its password.
		for (i=0; i<password.length; ++i)
		{
			password[i] = 0;
		}

		return dk;
	}
}
