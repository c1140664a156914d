package com.lordara.pki.pkcs5;

import java.security.InvalidParameterException;

/**
 * <PRE>
 * Password Based Key Derivation Funtion as defined in PKCS#5 v2.0
 *
 * -----------------------------------------------------------------------
 * PBKDF1 algorithm.
 *   Options:             Hash, the underlying hash function
 *   Input:               P, a password
 *                          P should consist of only ASCII characters to maximize
 *                          interoperability. (Except PBES2, which uses UTF-8
 *                          encoding to convert P)
 *                        S, an octet string of length eight, the salt
 *                        c, an iteration count
 *   Output:              DK, a derived key of length not greater than the
 *                          hash length.
 *   Error conditions:    "derived key too long"
 *
 *   Step 1. If dk_len > 16, output "derived key too long" and stop.
 *   Step 2. Generate the desired derived key DK by applying the underlying
 *           hash function Hash c times to the concatenation of the password
 *           P and the salt S, then extracting the first dk_len octets to
 *           produce a derived key DK.
 *           T_1 = Hash (P || S) ,
 *           T_2 = Hash (T_1) ,
 *           ... 
 *           T_c = Hash (T_{c-1}) ,
 *           DK = Tc;_...dk_len.
 *   Step 3. Output the derived key DK.
 *
 * -----------------------------------------------------------------------
 * PBKDF2 algorithm.
 *	Options:             PRF, underlying pseudorandom function (h_len denotes
 *				  the length in octets of the pseudorandom function output)
 *	Input:               P, password, an octet string
 *			     S, salt, an octet string
 *	                     c, iteration count, a positive integer
 *	                     dk_len, intended length in octets of the derived
 *	                       key, a positive integer, at most (2^32 - 1) * h_len
 *	Output:              DK, derived key, a dk_len-octet string
 *
 *	Step 1. If dk_len > (2^32 - 1) * h_len, output "derived key too long"
 *		and stop.
 *	Step 2. Let l be the number of h_len-octet blocks in the derived key,
 *		rounding up, and let r be the number of octets in the last
 *		block:
 *		l = CEIL (dk_len / h_len) , r = dk_len - (l - 1) * h_len .
 *	Step 3. For each block of the derived key apply the function F defined
 *		below to the password P, the salt S, and the iteration count c,
 *		to the iteration count and concatenate the blocks and extract
 *		the first dk_len octets to produce a derived key DK:
 *		DK = T_1 || T_2 ||  ...  || T_l<0..r-1>
 *	Step 4. Output the derived key DK.
 *
 *	Function F is defined as the exclusive-ore sum of the first c iterates
 *	of the underlying pseudorandom function PRF applied to the password P
 *	and the concatenation of the salt S and the block index i:
 *		F (P, S, c, i) = U_1 \xor U_2 \xor ... \xor U_c
 *	where U_1 = PRF(P, S || INT (i)), U_2 = PRF(P, U_1), ..., U_c = PRF(P, U_{c-1})
 *	Here "INT(i)" is a four-octet encoding of the integer i, most significant
 *	octet first.
 *
 * </PRE>
 */
public abstract class PBKDF 
{
	protected byte[] salt;
	protected int iterationCount;
	protected int dkLen;
	
	protected byte[] password;

	/**
	 * Base for PKCS#5 key derivation; subclasses set salt, count, length and password, then
	 * process() returns the derived key.
	 */
	protected void setSalt(byte[] salt)
	{
		this.salt = salt;
	}

	protected void setIterationCount(int n)
	throws InvalidParameterException
	{
		// The field is stored before the check, so a rejected value stays set after the exception.
		iterationCount = n;
		if (n <= 0)
		{
			throw new InvalidParameterException("Iteration count must be positive");
		}
	}

	protected void setDerivedKeyLength(int len)
	throws InvalidParameterException
	{
		dkLen = len;
		// Zero is accepted here; PBKDF1 treats 0 as "use the full digest length". Like the count,
		// the value is stored before the check.
		if (len < 0)
		{
			throw new InvalidParameterException(
							"Derived Key length must be positive");
		}
	}

	protected void setPassword(PBEKey key)
	{
		// getEncoded() returns a copy, so subclasses that wipe this array leave the PBEKey
		// unchanged.
		password = key.getEncoded();
	}

	public abstract byte[] process();
}
