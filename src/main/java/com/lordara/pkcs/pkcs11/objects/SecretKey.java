package com.lordara.pkcs.pkcs11.objects;

import com.lordara.pkcs.pkcs11.PKCS11;
import com.lordara.pkcs.pkcs11.PKCS11Exception;

/**
 * A secret key object; the key-type subclasses add the key value.
 */
public class SecretKey extends Key
{
	public SecretKey()
	{
		super();
		setObjectClass(CKO_SECRET_KEY);
	}

	protected SecretKey(PKCS11 module, long sid, long object)
		throws PKCS11Exception
	{
		// No object class is set here, unlike the template constructor.
		super(module, sid, object);
	}
}
