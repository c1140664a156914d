/*
 * Attribute certificate view read from a token object handle: after the Certificate constructor,
 * it reads CKA_OWNER and CKA_VALUE. No public constructor is shown, so instances come from
 * getInstance.
 */
package com.lordara.pkcs.pkcs11.objects;

import com.lordara.pkcs.pkcs11.PKCS11;
import com.lordara.pkcs.pkcs11.PKCS11Exception;

import java.util.Vector;

/**
 * An X.509 attribute certificate object (CKC_X_509_ATTR_CERT).
 */
public class X509AttributeCertificate extends Certificate
{
	protected ByteArrayAttribute owner;
	protected ByteArrayAttribute value;

	protected X509AttributeCertificate(PKCS11 module, long sid, long object)
		throws PKCS11Exception
	{
		super(module, sid, object);
		// Created only after super returns, so the superclass reads are already done.
		owner = new ByteArrayAttribute(CKA_OWNER);
		value = new ByteArrayAttribute(CKA_VALUE);
		PKCS11Object.getAttributeValue(module, sid, object, owner);
		PKCS11Object.getAttributeValue(module, sid, object, value);
	}

	public ByteArrayAttribute getOwner() { return owner; }
	public ByteArrayAttribute getValue() { return value; }

	@Override
	public Vector getCkAttributes()
	{
		Vector ret = super.getCkAttributes();
		// Sent only when present, after the certificate attributes.
		if (owner.isPresent()) ret.addElement(owner.getCkAttribute());
		if (value.isPresent()) ret.addElement(value.getCkAttribute());
		return ret;
	}

	public static PKCS11Object getInstance(PKCS11 mod, long sid, long obj)
		throws PKCS11Exception
	{
		return new X509AttributeCertificate(mod, sid, obj);
	}
}
