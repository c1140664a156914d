/*
 * Public key object built on Key. It keeps the subject and the encrypt, verify, verify-recover and
 * wrap flags. A template gets CKO_PUBLIC_KEY, while a token view reads these five attributes after
 * Key's.
 */
package com.lordara.pkcs.pkcs11.objects;

import com.lordara.pkcs.pkcs11.PKCS11;
import com.lordara.pkcs.pkcs11.PKCS11Exception;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Vector;

/**
 * A public key object; the key-type subclasses add the key values.
 */
public class PublicKey extends Key
{
	protected ByteArrayAttribute subject;
	protected BooleanAttribute encrypt;
	protected BooleanAttribute verify;
	protected BooleanAttribute verifyRecover;
	protected BooleanAttribute wrap;

	public PublicKey()
	{
		super();
		setObjectClass(CKO_PUBLIC_KEY);
		init();
	}

	/**
	 * Runs only after Key has read its attributes for the same handle.
	 */
	protected PublicKey(PKCS11 module, long sid, long object)
		throws PKCS11Exception
	{
		super(module, sid, object);
		// Creates the attribute objects before the reads fill them.
		init();
		PKCS11Object.getAttributeValue(module, sid, object, subject);
		PKCS11Object.getAttributeValue(module, sid, object, encrypt);
		PKCS11Object.getAttributeValue(module, sid, object, verify);
		PKCS11Object.getAttributeValue(module, sid, object, verifyRecover);
		PKCS11Object.getAttributeValue(module, sid, object, wrap);
	}

	/**
	 * Private and separate from Key's init; both run, each for its own fields.
	 */
	private void init()
	{
		subject = new ByteArrayAttribute(CKA_SUBJECT);
		encrypt = new BooleanAttribute(CKA_ENCRYPT);
		verify = new BooleanAttribute(CKA_VERIFY);
		verifyRecover = new BooleanAttribute(CKA_VERIFY_RECOVER);
		wrap = new BooleanAttribute(CKA_WRAP);
	}

	public ByteArrayAttribute getSubject() { return subject; }

	public void setSubject(byte[] b) { subject.setBytes(b); }
	public void setEncrypt(boolean flag) { encrypt.setBooleanValue(flag); }
	public void setVerify(boolean flag) { verify.setBooleanValue(flag); }
	public void setVerifyRecover(boolean flag) { verifyRecover.setBooleanValue(flag); }
	public void setWrap(boolean flag) { wrap.setBooleanValue(flag); }

	/**
	 * Adds only present attributes, after the base and key attributes.
	 */
	@Override
	public Vector getCkAttributes()
	{
		Vector ret = super.getCkAttributes();
		if (subject.isPresent()) ret.addElement(subject.getCkAttribute());
		if (encrypt.isPresent()) ret.addElement(encrypt.getCkAttribute());
		if (verify.isPresent()) ret.addElement(verify.getCkAttribute());
		if (verifyRecover.isPresent()) ret.addElement(verifyRecover.getCkAttribute());
		if (wrap.isPresent()) ret.addElement(wrap.getCkAttribute());
		return ret;
	}

	/**
	 * A key type without a JCA form.
	 */
	public java.security.PublicKey getAsPublicKey()
		throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException
	{
		// Always throws here; the other checked exceptions in the signature are left for
		// overrides.
		throw new InvalidKeyException("Can't convert to java.security.PublicKey");
	}
}
