/*
 * Represents a Diffie-Hellman private key as prime, base, private value and value-bits attributes
 * on top of PrivateKey. An instance can start empty, be loaded from an object handle through
 * getInstance, or be copied from a JCE DH private key. getCkAttributes turns whichever attributes
 * are present into a template. getAsPrivateKey turns a key with prime, base and private value back
 * into a JCE key.
 */
package com.lordara.pkcs.pkcs11.objects;

import com.lordara.pkcs.pkcs11.PKCS11;
import com.lordara.pkcs.pkcs11.PKCS11Constants;
import com.lordara.pkcs.pkcs11.PKCS11Exception;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Vector;

import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPrivateKeySpec;

/**
 * A PKCS #11 D-H private key.
 */
public class DHPrivateKey extends PrivateKey
{
	protected ByteArrayAttribute P;
	protected ByteArrayAttribute G;
	protected ByteArrayAttribute X;
	protected LongAttribute bits;

	public DHPrivateKey()
	{
		super();
		setKeyType(PKCS11Constants.CKK_DH);
		P = new ByteArrayAttribute(PKCS11Constants.CKA_PRIME);
		G = new ByteArrayAttribute(PKCS11Constants.CKA_BASE);
		X = new ByteArrayAttribute(PKCS11Constants.CKA_VALUE);
		bits = new LongAttribute(PKCS11Constants.CKA_VALUE_BITS);
	}

	protected DHPrivateKey(PKCS11 module,
						   long sessionID,
						   long objectID)
		throws PKCS11Exception
	{
		super(module, sessionID, objectID);
		setKeyType (PKCS11Constants.CKK_DH);
		P = new ByteArrayAttribute (PKCS11Constants.CKA_PRIME);
		G = new ByteArrayAttribute (PKCS11Constants.CKA_BASE);
		X = new ByteArrayAttribute (PKCS11Constants.CKA_VALUE);
		bits = new LongAttribute (PKCS11Constants.CKA_VALUE_BITS);
		// All four attributes must exist before these calls, since each call is given the field
		// itself. CKA_VALUE_BITS is read together with the three numbers.
		getAttributeValue(module, sessionID, objectID, P);
		getAttributeValue(module, sessionID, objectID, G);
		getAttributeValue(module, sessionID, objectID, X);
		getAttributeValue(module, sessionID, objectID, bits);
	}

	/**
	 * Delegates to the empty constructor so that the key type and all attributes exist before the
	 * type check. Anything that is not a JCE DH private key throws InvalidKeyException.
	 */
	public DHPrivateKey(java.security.PrivateKey privKey)
		throws InvalidKeyException
	{
		this();
		if (!(privKey instanceof javax.crypto.interfaces.DHPrivateKey))
		{
			throw new InvalidKeyException("Not DH PrivateKey");
		}

		javax.crypto.interfaces.DHPrivateKey dhKey =
			(javax.crypto.interfaces.DHPrivateKey)privKey;
		DHParameterSpec params = dhKey.getParams();
		// setBigInteger stores unsigned bytes and drops the sign byte. So a value of 128, which
		// toByteArray gives as 0x00 0x80, is stored as the single byte 0x80.
		P.setBigInteger(params.getP());
		G.setBigInteger(params.getG());
		X.setBigInteger(dhKey.getX());
		// The bit count is not taken from the JCE key, so it stays out of any template built from
		// this object.
		bits.setPresent(false);
	}

	/** Return the prime modulus as an attribute. */
	public ByteArrayAttribute getP()
	{
		return P;
	}

	/** Return the base as an attribute. */
	public ByteArrayAttribute getG()
	{
		return G;
	}

	/** Return the private value as an attribute. */
	public ByteArrayAttribute getX()
	{
		return X;
	}

	public LongAttribute getPrivateValueBits()
	{
		return bits;
	}

	/** Set the prime modulus of this private key. */
	public void setP(BigInteger p)
	{
		P.setBigInteger(p);
	}

	/** Set the base of this private key. */
	public void setG(BigInteger g)
	{
		G.setBigInteger(g);
	}

	/** Set the private value of this private key. */
	public void setX(BigInteger x)
	{
		X.setBigInteger(x);
	}

	public void setPrivateValueBits(long b)
	{
		bits.setLongValue(b);
	}

	/** Return a vector of the CK_ATTRIBUTES of this object. */
	public Vector getCkAttributes()
	{
		Vector ret = super.getCkAttributes();
		if (P.isPresent())
		{
			ret.addElement(P.getCkAttribute());
		}
		if (G.isPresent())
		{
			ret.addElement(G.getCkAttribute());
		}
		if (X.isPresent())
		{
			ret.addElement(X.getCkAttribute());
		}
		if (bits.isPresent())
		{
			ret.addElement(bits.getCkAttribute());
		}
		return ret;
	}

	public static PKCS11Object getInstance(PKCS11 mod, long sid, long obj)
		throws PKCS11Exception
	{
		return new DHPrivateKey(mod, sid, obj);
	}

	public java.security.PrivateKey getAsPrivateKey()
		throws InvalidKeyException,
			   NoSuchAlgorithmException,
			   InvalidKeySpecException
	{
		// Value bits play no part in the conversion, so only the three numbers the spec needs are
		// checked.
		if (!P.isPresent() || !G.isPresent() || !X.isPresent())
		{
			throw new InvalidKeyException("Can't convert to java.security.PrivateKey");
		}

		BigInteger p = P.getBigInteger();
		BigInteger g = G.getBigInteger();
		BigInteger x = X.getBigInteger();
		// DHPrivateKeySpec takes the private value first, then the prime and the base.
		// getBigInteger reads each stored array as non-negative.
		DHPrivateKeySpec spec = new DHPrivateKeySpec(x, p, g);
		// No provider is named here, so the first installed DH KeyFactory is used, unlike the
		// public-key classes.
		KeyFactory kf = KeyFactory.getInstance("DH");
		return kf.generatePrivate(spec);
	}
}
