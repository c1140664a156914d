/*
 * Represents a Diffie-Hellman public key as prime, base and public-value attributes on top of
 * PublicKey. An instance can start empty, be loaded from an object handle through getInstance, or
 * be copied from a JCE DH public key. Present attributes feed getCkAttributes for templates, and
 * getAsPublicKey rebuilds a JCE key once all three are set.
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
import java.security.spec.InvalidKeySpecException;
import java.util.Vector;

import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPublicKeySpec;

/**
 * A PKCS #11 D-H public key.
 */
public class DHPublicKey extends PublicKey
{
	protected ByteArrayAttribute P;
	protected ByteArrayAttribute G;
	protected ByteArrayAttribute Y;

	public DHPublicKey()
	{
		super();
		setKeyType(PKCS11Constants.CKK_DH);
		P = new ByteArrayAttribute(PKCS11Constants.CKA_PRIME);
		G = new ByteArrayAttribute (PKCS11Constants.CKA_BASE);
		Y = new ByteArrayAttribute (PKCS11Constants.CKA_VALUE);
	}

	protected DHPublicKey(PKCS11 module,
						  long sessionID,
						  long objectID)
		throws PKCS11Exception
	{
		super (module, sessionID, objectID);
		setKeyType(PKCS11Constants.CKK_DH);
		P = new ByteArrayAttribute (PKCS11Constants.CKA_PRIME);
		G = new ByteArrayAttribute (PKCS11Constants.CKA_BASE);
		Y = new ByteArrayAttribute(PKCS11Constants.CKA_VALUE);
		// The attributes are created first because getAttributeValue is handed each field
		// directly.
		getAttributeValue (module, sessionID, objectID, P);
		getAttributeValue (module, sessionID, objectID, G);
		getAttributeValue (module, sessionID, objectID, Y);
	}

	/**
	 * Delegates to the empty constructor before the type check. A non-DH key throws
	 * InvalidKeyException, and a null parameter from the JCE key marks that attribute as not
	 * present.
	 */
	public DHPublicKey(java.security.PublicKey pubKey)
		throws InvalidKeyException
	{
		this();
		if (!(pubKey instanceof javax.crypto.interfaces.DHPublicKey))
		{
			throw new InvalidKeyException("Not DH PublicKey");
		}

		javax.crypto.interfaces.DHPublicKey dhKey =
			(javax.crypto.interfaces.DHPublicKey)pubKey;
		DHParameterSpec params = dhKey.getParams();
		P.setBigInteger(params.getP());
		G.setBigInteger(params.getG());
		Y.setBigInteger(dhKey.getY());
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

	/** Return the public value as an attribute. */
	public ByteArrayAttribute getY()
	{
		return Y;
	}

	/**
	 * Set the prime modulus of this public key.
	 */
	public void setP(BigInteger p)
	{
		P.setBigInteger(p);
	}

	/**
	 * Set the base of this public key.
	 */
	public void setG(BigInteger g)
	{
		G.setBigInteger(g);
	}

	/**
	 * Set the public value of this public key.
	 */
	public void setY(BigInteger y)
	{
		Y.setBigInteger(y);
	}

	/**
	 * Return a vector of the CK_ATTRIBUTES of this object.
	 */
	public Vector getCkAttributes()
	{
		// The inherited entries come first, then the prime, base and public value, each only when
		// present.
		Vector ret = super.getCkAttributes();
		if (P.isPresent())
		{
			ret.addElement(P.getCkAttribute());
		}
		if (G.isPresent())
		{
			ret.addElement(G.getCkAttribute());
		}
		if (Y.isPresent())
		{
			ret.addElement(Y.getCkAttribute());
		}
		return ret;
	}

	public static PKCS11Object getInstance (PKCS11 mod, long sid, long obj)
		throws PKCS11Exception
	{
		return new DHPublicKey(mod, sid, obj);
	}

	public java.security.PublicKey getAsPublicKey()
		throws InvalidKeyException,
			   NoSuchAlgorithmException,
			   InvalidKeySpecException
	{
		if (!P.isPresent() || !G.isPresent() || !Y.isPresent())
		{
			throw new InvalidKeyException("Can't convert to java.security.PublicKey");
		}

		BigInteger p = P.getBigInteger();
		BigInteger g = G.getBigInteger();
		BigInteger y = Y.getBigInteger();
		// DHPublicKeySpec takes the public value first, then the prime and the base.
		DHPublicKeySpec spec = new DHPublicKeySpec(y, p, g);
		try
		{
			// The KeyFactory is requested from one named provider. If that provider is absent, the
			// NoSuchProviderException is rethrown as NoSuchAlgorithmException with the same
			// message, so callers see only the declared exceptions.
			KeyFactory kf = KeyFactory.getInstance("DH", "Lordara");
			return kf.generatePublic(spec);
		}
		catch (NoSuchProviderException ex)
		{
			throw new NoSuchAlgorithmException(ex.getMessage());
		}
	}
}
