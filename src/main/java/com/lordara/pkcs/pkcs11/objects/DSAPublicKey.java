/*
 * Represents a DSA public key as prime, sub-prime, base and public-value attributes on top of
 * PublicKey. An instance can start empty, be loaded from an object handle through getInstance, or
 * be copied from a JCE DSA public key. getCkAttributes emits whichever attributes are present as a
 * template. getAsPublicKey needs all four to rebuild a JCE key through a named provider.
 */
package com.lordara.pkcs.pkcs11.objects;

import com.lordara.pkcs.pkcs11.PKCS11;
import com.lordara.pkcs.pkcs11.PKCS11Constants;
import com.lordara.pkcs.pkcs11.PKCS11Exception;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.interfaces.DSAParams;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.util.Vector;

/**
 * A PKCS #11 DSA public key.
 */
public class DSAPublicKey extends PublicKey
{
	protected ByteArrayAttribute p;
	protected ByteArrayAttribute q;
	protected ByteArrayAttribute g;
	protected ByteArrayAttribute y;

	public DSAPublicKey()
	{
		super();
		setKeyType(PKCS11Constants.CKK_DSA);
		p = new ByteArrayAttribute(PKCS11Constants.CKA_PRIME);
		q = new ByteArrayAttribute(PKCS11Constants.CKA_SUBPRIME);
		g = new ByteArrayAttribute(PKCS11Constants.CKA_BASE);
		y = new ByteArrayAttribute(PKCS11Constants.CKA_VALUE);
	}

	protected DSAPublicKey(PKCS11 module,
						   long sessionID,
						   long objectID)
		throws PKCS11Exception
	{
		super (module, sessionID, objectID);
		setKeyType (PKCS11Constants.CKK_DSA);
		p = new ByteArrayAttribute (PKCS11Constants.CKA_PRIME);
		q = new ByteArrayAttribute(PKCS11Constants.CKA_SUBPRIME);
		g = new ByteArrayAttribute(PKCS11Constants.CKA_BASE);
		y = new ByteArrayAttribute(PKCS11Constants.CKA_VALUE);
		// Each attribute is created above before being passed to getAttributeValue, which takes
		// the field itself. The order of the reads follows the prime, sub-prime, base, value order
		// used everywhere in this class.
		getAttributeValue (module, sessionID, objectID, p);
		getAttributeValue (module, sessionID, objectID, q);
		getAttributeValue (module, sessionID, objectID, g);
		getAttributeValue (module, sessionID, objectID, y);
	}

	/**
	 * Delegates to the empty constructor first so that the key type and attributes exist. Anything
	 * that is not a JCE DSA public key throws InvalidKeyException before any value is copied.
	 */
	public DSAPublicKey(java.security.PublicKey pubKey)
		throws InvalidKeyException
	{
		this();
		if (!(pubKey instanceof java.security.interfaces.DSAPublicKey))
		{
			throw new InvalidKeyException("Not DSA PublicKey");
		}

		java.security.interfaces.DSAPublicKey dsaKey =
			(java.security.interfaces.DSAPublicKey)pubKey;
		DSAParams params = dsaKey.getParams();
		// setBigInteger stores unsigned bytes, so a prime with its top bit set keeps no leading
		// zero byte. A null value from the key marks that attribute as not present instead of
		// failing.
		p.setBigInteger(params.getP());
		q.setBigInteger(params.getQ());
		g.setBigInteger(params.getG());
		y.setBigInteger(dsaKey.getY());
	}

	/** Return the prime as an attribute. */
	public ByteArrayAttribute getPrime()
	{
		return p;
	}

	/** Return the sub-prime as an attribute. */
	public ByteArrayAttribute getSubPrime()
	{
		return q;
	}

	/** Return the base as an attribute. */
	public ByteArrayAttribute getBase()
	{
		return g;
	}

	/** Return the public key value as an attribute. */
	public ByteArrayAttribute getValue()
	{
		return y;
	}

	/** Set the prime. */
	public void setPrime(BigInteger v)
	{
		p.setBigInteger(v);
	}

	/** Set the sub-prime. */
	public void setSubPrime(BigInteger v)
	{
		q.setBigInteger(v);
	}

	/** Set the base. */
	public void setBase(BigInteger v)
	{
		g.setBigInteger(v);
	}

	/** Set the public key value. */
	public void setValue(BigInteger v)
	{
		y.setBigInteger(v);
	}

	/**
	 * Return a vector of the CK_ATTRIBUTES of this object.
	 */
	public Vector getCkAttributes()
	{
		// Entries follow the inherited ones in the order prime, sub-prime, base, value, and
		// missing attributes are skipped.
		Vector ret = super.getCkAttributes();
		if (p.isPresent())
		{
			ret.addElement(p.getCkAttribute());
		}
		if (q.isPresent())
		{
			ret.addElement(q.getCkAttribute());
		}
		if (g.isPresent())
		{
			ret.addElement(g.getCkAttribute());
		}
		if (y.isPresent())
		{
			ret.addElement(y.getCkAttribute());
		}
		return ret;
	}

	public static PKCS11Object getInstance(PKCS11 mod, long sid, long obj)
		throws PKCS11Exception
	{
		return new DSAPublicKey(mod, sid, obj);
	}

	public java.security.PublicKey getAsPublicKey()
		throws InvalidKeyException,
			   NoSuchAlgorithmException,
			   InvalidKeySpecException
	{
		// All four values are required. An object built by hand with any of them unset cannot be
		// converted.
		if (!p.isPresent() || !q.isPresent() ||
			!g.isPresent() || !y.isPresent())
		{
			throw new InvalidKeyException("Can't convert to java.security.PublicKey");
		}

		BigInteger p_ = p.getBigInteger();
		BigInteger q_ = q.getBigInteger();
		BigInteger g_ = g.getBigInteger();
		BigInteger y_ = y.getBigInteger();
		// DSAPublicKeySpec takes y, p, q, g in that order, which differs from the order of the
		// fields.
		DSAPublicKeySpec spec = new DSAPublicKeySpec(y_, p_, q_, g_);
		try
		{
			// A missing provider surfaces as NoSuchAlgorithmException carrying the provider
			// error's message, which keeps the declared exception list unchanged.
			KeyFactory kf = KeyFactory.getInstance("DSA", "Lordara");
			return kf.generatePublic(spec);
		}
		catch (NoSuchProviderException ex)
		{
			throw new NoSuchAlgorithmException(ex.getMessage());
		}
	}
}
