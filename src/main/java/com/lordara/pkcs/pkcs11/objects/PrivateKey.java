/*
 * Private key object built on Key. The template constructor sets CKO_PRIVATE_KEY, and the handle
 * constructor reads the private-key attributes after Key has read its own. The setters mark
 * attributes present, and getCkAttributes sends only those, after the key attributes.
 */
package com.lordara.pkcs.pkcs11.objects;

import com.lordara.pkcs.pkcs11.PKCS11;
import com.lordara.pkcs.pkcs11.PKCS11Exception;

import java.util.Vector;

/**
 * A private key object.
 */
public class PrivateKey extends Key
{
	protected ByteArrayAttribute subject;
	/**
	 * Holds the CKA_SENSITIVE value itself, unlike the sensitive flag each PKCS11Attribute keeps
	 * for values the token would not reveal.
	 */
	protected BooleanAttribute sensitive;
	protected BooleanAttribute secondaryAuth;
	protected LongAttribute authPINFlags;
	protected BooleanAttribute decrypt;
	protected BooleanAttribute sign;
	protected BooleanAttribute signRecover;
	protected BooleanAttribute unwrap;
	protected BooleanAttribute extractable;
	protected BooleanAttribute alwaysSensitive;
	protected BooleanAttribute neverExtractable;

	/**
	 * The object class is set through the PKCS11Object attribute, which exists before this class's
	 * init runs.
	 */
	public PrivateKey()
	{
		super();
		setObjectClass(CKO_PRIVATE_KEY);
		init();
	}

	/**
	 * CKA_SECONDARY_AUTH and CKA_AUTH_PIN_FLAGS are not read here, so on a token view they stay
	 * absent and getCkAttributes leaves them out.
	 */
	protected PrivateKey(PKCS11 module, long sid, long object)
		throws PKCS11Exception
	{
		super(module, sid, object);
		// Must precede the reads, which fill in the attribute objects made here.
		init();
		PKCS11Object.getAttributeValue(module, sid, object, subject);
		PKCS11Object.getAttributeValue(module, sid, object, sensitive);
		PKCS11Object.getAttributeValue(module, sid, object, decrypt);
		PKCS11Object.getAttributeValue(module, sid, object, sign);
		PKCS11Object.getAttributeValue(module, sid, object, signRecover);
		PKCS11Object.getAttributeValue(module, sid, object, unwrap);
		PKCS11Object.getAttributeValue(module, sid, object, extractable);
		PKCS11Object.getAttributeValue(module, sid, object, alwaysSensitive);
		PKCS11Object.getAttributeValue(module, sid, object, neverExtractable);
	}

	/**
	 * Builds fresh attributes that are not present; only a setter or a token read makes one
	 * present.
	 */
	private void init()
	{
		subject = new ByteArrayAttribute(CKA_SUBJECT);
		sensitive = new BooleanAttribute(CKA_SENSITIVE);
		secondaryAuth = new BooleanAttribute(CKA_SECONDARY_AUTH);
		authPINFlags = new LongAttribute(CKA_AUTH_PIN_FLAGS);
		decrypt = new BooleanAttribute(CKA_DECRYPT);
		sign = new BooleanAttribute(CKA_SIGN);
		signRecover = new BooleanAttribute(CKA_SIGN_RECOVER);
		unwrap = new BooleanAttribute(CKA_UNWRAP);
		extractable = new BooleanAttribute(CKA_EXTRACTABLE);
		alwaysSensitive = new BooleanAttribute(CKA_ALWAYS_SENSITIVE);
		neverExtractable = new BooleanAttribute(CKA_NEVER_EXTRACTABLE);
	}

	public ByteArrayAttribute getSubject() { return subject; }

	public void setSubject(byte[] b) { subject.setBytes(b); }
	/**
	 * Sets the CKA_SENSITIVE value, not the PKCS11Attribute flag of the same name.
	 */
	public void setSensitive(boolean flag) { sensitive.setBooleanValue(flag); }
	public void setSecondaryAuth(boolean flag) { secondaryAuth.setBooleanValue(flag); }
	public void setAuthPINFlags(long flags) { authPINFlags.setLongValue(flags); }
	public void setDecrypt(boolean flag) { decrypt.setBooleanValue(flag); }
	public void setSign(boolean flag) { sign.setBooleanValue(flag); }
	public void setSignRecover(boolean flag) { signRecover.setBooleanValue(flag); }
	public void setUnwrap(boolean flag) { unwrap.setBooleanValue(flag); }
	public void setExtractable(boolean flag) { extractable.setBooleanValue(flag); }
	public void setAlwaysSensitive(boolean flag) { alwaysSensitive.setBooleanValue(flag); }
	public void setNeverExtractable(boolean flag) { neverExtractable.setBooleanValue(flag); }

	/**
	 * Order is the base and key attributes, then these in the order listed; an attribute never set
	 * or read stays out.
	 */
	@Override
	public Vector getCkAttributes()
	{
		Vector ret = super.getCkAttributes();
		if (subject.isPresent()) ret.addElement(subject.getCkAttribute());
		if (sensitive.isPresent()) ret.addElement(sensitive.getCkAttribute());
		if (secondaryAuth.isPresent()) ret.addElement(secondaryAuth.getCkAttribute());
		if (authPINFlags.isPresent()) ret.addElement(authPINFlags.getCkAttribute());
		if (decrypt.isPresent()) ret.addElement(decrypt.getCkAttribute());
		if (sign.isPresent()) ret.addElement(sign.getCkAttribute());
		if (signRecover.isPresent()) ret.addElement(signRecover.getCkAttribute());
		if (unwrap.isPresent()) ret.addElement(unwrap.getCkAttribute());
		if (extractable.isPresent()) ret.addElement(extractable.getCkAttribute());
		if (alwaysSensitive.isPresent()) ret.addElement(alwaysSensitive.getCkAttribute());
		if (neverExtractable.isPresent()) ret.addElement(neverExtractable.getCkAttribute());
		return ret;
	}
}
