package com.lordara.pkcs.pkcs11.objects;

import com.lordara.pkcs.pkcs11.PKCS11;
import com.lordara.pkcs.pkcs11.PKCS11Constants;
import com.lordara.pkcs.pkcs11.PKCS11Exception;
import com.lordara.pkcs.pkcs11.data.CK_ATTRIBUTE;

import java.security.InvalidKeyException;
import java.security.cert.X509Certificate;
import java.util.Vector;

/**
 * Base of the PKCS#11 object model. An instance is either a template built by the caller (only
 * the attributes set are sent) or a view of a token object read through its handle.
 */
public class PKCS11Object implements PKCS11Constants
{
	/**
	 * Starts absent; only setObjectClass or a token read makes it present.
	 */
	protected LongAttribute objectClass;

	/**
	 * Handle of the token object, -1 for a template.
	 */
	protected long objectHandle = -1L;

	/**
	 * Attributes given through put().
	 */
	protected Vector extraAttributes = new Vector();

	public PKCS11Object()
	{
		objectClass = new LongAttribute(CKA_CLASS);
	}

	public PKCS11Object(long objectClass)
	{
		// this() must run first so objectClass exists before it is set.
		this();
		setObjectClass(objectClass);
	}

	protected PKCS11Object(PKCS11 module, long sid, long handle)
		throws PKCS11Exception
	{
		this();
		// A missing CKA_CLASS leaves objectClass absent rather than throwing.
		objectHandle = handle;
		getAttributeValue(module, sid, handle, objectClass);
	}

	public void setObjectClass(long cls)
	{
		objectClass.setLongValue(cls);
	}

	public LongAttribute getObjectClass()
	{
		return objectClass;
	}

	public long getObjectHandle()
	{
		return objectHandle;
	}

	/**
	 * Adds an attribute of any type to the template; a second put of the same type replaces it.
	 */
	public void put(long type, Object value)
	{
		// Linear search keeps one entry per type among the put attributes.
		for (int i = 0; i < extraAttributes.size(); i++) {
			CK_ATTRIBUTE a = (CK_ATTRIBUTE) extraAttributes.elementAt(i);
			if (a.type == type) {
				a.value = value;
				return;
			}
		}
		extraAttributes.addElement(new CK_ATTRIBUTE(type, value));
	}

	/**
	 * The present attributes, CKA_CLASS first; subclasses append their own.
	 */
	public Vector getCkAttributes()
	{
		Vector ret = new Vector();
		if (objectClass.isPresent())
			ret.addElement(objectClass.getCkAttribute());
		// put attributes follow CKA_CLASS but precede subclass attributes, which are appended
		// after this call returns.
		ret.addAll(extraAttributes);
		return ret;
	}

	public static CK_ATTRIBUTE[] getCkAttributes(PKCS11Object obj)
	{
		Vector v = obj.getCkAttributes();
		CK_ATTRIBUTE[] ret = new CK_ATTRIBUTE[v.size()];
		// The array is sized exactly to the vector, as copyInto requires.
		v.copyInto(ret);
		return ret;
	}

	/**
	 * Reads one attribute of a token object into attr: present with its value, absent when the
	 * object has no such attribute, present but sensitive when the token will not reveal it.
	 */
	public static void getAttributeValue(PKCS11 module, long sid, long handle, PKCS11Attribute attr)
		throws PKCS11Exception
	{
		long[] types = { attr.getType() };
		try {
			CK_ATTRIBUTE[] r = module.C_GetAttributeValue(sid, handle, types);
			// A null or empty reply counts as absent, not as an error.
			if (r == null || r.length == 0 || r[0] == null) {
				attr.setPresent(false);
				attr.setSensitive(false);
			}
			else {
				// attr now holds the module's CK_ATTRIBUTE object itself.
				attr.setCkAttribute(r[0]);
				attr.setPresent(true);
				attr.setSensitive(false);
			}
		}
		catch (PKCS11Exception ex) {
			long code = ex.getErrorCode();
			// Only these two codes are folded into flags; any other error reaches the caller.
			if (code == CKR_ATTRIBUTE_TYPE_INVALID) {
				attr.setPresent(false);
				attr.setSensitive(false);
			}
			else if (code == CKR_ATTRIBUTE_SENSITIVE) {
				attr.setPresent(true);
				attr.setSensitive(true);
			}
			else {
				throw ex;
			}
		}
	}

	private static long readLong(PKCS11 module, long sid, long handle, long type)
		throws PKCS11Exception
	{
		LongAttribute a = new LongAttribute(type);
		getAttributeValue(module, sid, handle, a);
		// -1 when absent or sensitive, so callers get a plain value instead of an error.
		return (a.isPresent() && !a.isSensitive()) ? a.getLongValue() : -1L;
	}

	/**
	 * Builds the object class that matches the token object's CKA_CLASS (and key or certificate
	 * type).
	 */
	public static PKCS11Object getInstance(PKCS11 module, long sid, long handle)
		throws PKCS11Exception
	{
		long cls = readLong(module, sid, handle, CKA_CLASS);
		PKCS11Object obj = null;

		if (cls == CKO_CERTIFICATE) {
			// A null result falls back to the plain Certificate view.
			obj = Certificate.getInstance(module, sid, handle);
			if (obj == null)
				obj = new Certificate(module, sid, handle);
		}
		else if (cls == CKO_PUBLIC_KEY) {
			// The key type is read only once the class is known; other key types get the generic
			// view.
			long kt = readLong(module, sid, handle, CKA_KEY_TYPE);
			if (kt == CKK_RSA)
				obj = RSAPublicKey.getInstance(module, sid, handle);
			else if (kt == CKK_DSA)
				obj = DSAPublicKey.getInstance(module, sid, handle);
			else if (kt == CKK_DH)
				obj = DHPublicKey.getInstance(module, sid, handle);
			else
				obj = new PublicKey(module, sid, handle);
		}
		else if (cls == CKO_PRIVATE_KEY) {
			// There is no DSA branch here, so a DSA private key gets the generic PrivateKey view.
			long kt = readLong(module, sid, handle, CKA_KEY_TYPE);
			if (kt == CKK_RSA)
				obj = RSAPrivateKey.getInstance(module, sid, handle);
			else if (kt == CKK_DH)
				obj = DHPrivateKey.getInstance(module, sid, handle);
			else
				obj = new PrivateKey(module, sid, handle);
		}
		else if (cls == CKO_SECRET_KEY) {
			long kt = readLong(module, sid, handle, CKA_KEY_TYPE);
			if (kt == CKK_RC2)
				obj = RC2Key.getInstance(module, sid, handle);
			else if (kt == CKK_RC4)
				obj = RC4Key.getInstance(module, sid, handle);
			else if (kt == CKK_RC5)
				obj = RC5Key.getInstance(module, sid, handle);
			else
				obj = new SecretKey(module, sid, handle);
		}
		else if (cls == CKO_DATA) {
			// Data objects get the Storage view.
			obj = new Storage(module, sid, handle);
		}
		else {
			// Any other class still gets a view holding its handle and CKA_CLASS.
			obj = new PKCS11Object(module, sid, handle);
		}
		return obj;
	}

	/**
	 * A template for a JCA certificate (X.509 only).
	 */
	public static PKCS11Object getInstance(java.security.cert.Certificate cert)
		throws PKCS11Exception
	{
		if (cert instanceof X509Certificate)
			return X509PublicKeyCertificate.getInstance((X509Certificate) cert);
		throw new PKCS11Exception("Unsupported certificate type: " + cert.getType());
	}

	/**
	 * A template for a JCA key: RSA, DSA and DH public keys carry their values, a DH private key
	 * too; an RSA private key gives a key object with its type only (its value stays where it is
	 * kept).
	 */
	public static PKCS11Object getInstance(java.security.Key key)
		throws PKCS11Exception
	{
		// Tested in this order; a key implementing several interfaces gets the first match.
		try {
			if (key instanceof java.security.interfaces.RSAPublicKey)
				return new RSAPublicKey((java.security.PublicKey) key);
			if (key instanceof java.security.interfaces.DSAPublicKey)
				return new DSAPublicKey((java.security.PublicKey) key);
			if (key instanceof javax.crypto.interfaces.DHPublicKey)
				return new DHPublicKey((java.security.PublicKey) key);
			if (key instanceof javax.crypto.interfaces.DHPrivateKey)
				return new DHPrivateKey((java.security.PrivateKey) key);
			// This template carries only its class; none of the key's values are copied into it.
			if (key instanceof java.security.interfaces.RSAPrivateKey)
				return new RSAPrivateKey();
		}
		catch (InvalidKeyException ex) {
			// Rewrapped with its text only; the original exception is not kept as a cause.
			throw new PKCS11Exception(ex.toString());
		}
		// Any other key, secret keys included, ends here.
		throw new PKCS11Exception("Unsupported key type: " + key.getAlgorithm());
	}
}
