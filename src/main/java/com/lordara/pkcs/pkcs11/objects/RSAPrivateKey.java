package com.lordara.pkcs.pkcs11.objects;

import com.lordara.pkcs.pkcs11.PKCS11;
import com.lordara.pkcs.pkcs11.PKCS11Exception;

/**
 * An RSA private key object (CKK_RSA); its values stay on the token.
 */
public class RSAPrivateKey extends PrivateKey
{
	public RSAPrivateKey()
	{
		super();
		setKeyType(CKK_RSA);
	}

	protected RSAPrivateKey(PKCS11 module, long sid, long object)
		throws PKCS11Exception
	{
		super(module, sid, object);
		// The type is set after the superclass has read the object, so this object always reports
		// CKK_RSA.
		setKeyType(CKK_RSA);
	}

	/**
	 * Factory for an existing token object, given its module, session and object handle.
	 */
	public static PKCS11Object getInstance(PKCS11 mod, long sid, long obj)
		throws PKCS11Exception
	{
		return new RSAPrivateKey(mod, sid, obj);
	}
}
