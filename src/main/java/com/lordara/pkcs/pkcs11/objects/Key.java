/*
 * Attributes shared by all key objects, layered on Storage. A template is built with the
 * no-argument constructor and the setters; a token view is built from a handle, which reads each
 * key attribute from the token. getCkAttributes adds the present key attributes after the ones the
 * superclasses add.
 */
package com.lordara.pkcs.pkcs11.objects;

import com.lordara.pkcs.pkcs11.PKCS11;
import com.lordara.pkcs.pkcs11.PKCS11Exception;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * The attributes common to PKCS#11 keys.
 */
public class Key extends Storage
{
	protected LongAttribute keyType;
	protected ByteArrayAttribute keyID;
	protected ByteArrayAttribute startDate;
	protected ByteArrayAttribute endDate;
	protected BooleanAttribute derive;
	protected BooleanAttribute local;

	public Key()
	{
		super();
		init();
	}

	/**
	 * Runs after the superclass has read its own attributes for the same handle.
	 */
	protected Key(PKCS11 module, long sid, long object)
		throws PKCS11Exception
	{
		super(module, sid, object);
		// init must come before the reads below, because they fill in the attribute objects it
		// creates.
		init();
		// Each read leaves the attribute present, absent, or present but sensitive, as
		// getAttributeValue decides.
		PKCS11Object.getAttributeValue(module, sid, object, keyType);
		PKCS11Object.getAttributeValue(module, sid, object, keyID);
		PKCS11Object.getAttributeValue(module, sid, object, startDate);
		PKCS11Object.getAttributeValue(module, sid, object, endDate);
		PKCS11Object.getAttributeValue(module, sid, object, derive);
		PKCS11Object.getAttributeValue(module, sid, object, local);
	}

	/**
	 * Private, so it does not clash with the init methods of PublicKey or PrivateKey; each class
	 * builds only its own attributes.
	 */
	private void init()
	{
		keyType = new LongAttribute(CKA_KEY_TYPE);
		keyID = new ByteArrayAttribute(CKA_ID);
		startDate = new ByteArrayAttribute(CKA_START_DATE);
		endDate = new ByteArrayAttribute(CKA_END_DATE);
		derive = new BooleanAttribute(CKA_DERIVE);
		local = new BooleanAttribute(CKA_LOCAL);
	}

	/**
	 * CK_DATE: the eight characters YYYYMMDD.
	 */
	private static byte[] toCkDate(Date d)
	{
		// Formats in the JVM's default time zone as a four-digit year followed by a two-digit
		// month and a two-digit day, always eight ASCII bytes; a null date gives null.
		return d == null ? null : new SimpleDateFormat("yyyyMMdd").format(d).getBytes(StandardCharsets.US_ASCII);
	}

	public ByteArrayAttribute getKeyID() { return keyID; }

	public void setKeyType(long type) { keyType.setLongValue(type); }
	public void setKeyID(byte[] id) { keyID.setBytes(id); }
	public void setStartDate(Date d) { startDate.setBytes(toCkDate(d)); }
	public void setEndDate(Date d) { endDate.setBytes(toCkDate(d)); }
	public void setCanDerive(boolean flag) { derive.setBooleanValue(flag); }
	public void setLocal(boolean flag) { local.setBooleanValue(flag); }

	/**
	 * Only present attributes are added, so an untouched template sends none of the key
	 * attributes.
	 */
	@Override
	public Vector getCkAttributes()
	{
		Vector ret = super.getCkAttributes();
		if (keyType.isPresent()) ret.addElement(keyType.getCkAttribute());
		if (keyID.isPresent()) ret.addElement(keyID.getCkAttribute());
		if (startDate.isPresent()) ret.addElement(startDate.getCkAttribute());
		if (endDate.isPresent()) ret.addElement(endDate.getCkAttribute());
		if (derive.isPresent()) ret.addElement(derive.getCkAttribute());
		if (local.isPresent()) ret.addElement(local.getCkAttribute());
		return ret;
	}
}
