/*
 * Models a certificate object as a set of attributes that adds a certificate-type attribute on top
 * of Storage. The public constructor starts empty for building templates. The protected
 * constructor loads the type from an existing object by handle. getInstance reads the type first
 * and hands construction to the X.509 public-key or X.509 attribute certificate class.
 */
package com.lordara.pkcs.pkcs11.objects;

import com.lordara.pkcs.pkcs11.PKCS11;
import com.lordara.pkcs.pkcs11.PKCS11Constants;
import com.lordara.pkcs.pkcs11.PKCS11Exception;
import com.lordara.pkcs.pkcs11.data.CK_ATTRIBUTE;

import java.util.Vector;

/**
 * A PKCS #11 certificate.
 */
public class Certificate extends Storage
{
	protected LongAttribute certificateType;

	public Certificate()
	{
		super();
		setObjectClass(PKCS11Constants.CKO_CERTIFICATE);
		certificateType = new LongAttribute(PKCS11Constants.CKA_CERTIFICATE_TYPE);
	}

	protected Certificate(PKCS11 module,
						  long sessionID,
						  long objectID)
		throws PKCS11Exception
	{
		super(module, sessionID, objectID);
		setObjectClass(PKCS11Constants.CKO_CERTIFICATE);
		certificateType = new LongAttribute(PKCS11Constants.CKA_CERTIFICATE_TYPE);
        // Runs after the superclass constructor has done its own loading. The field is created on
        // the line above because it is the very object handed to getAttributeValue.
        PKCS11Object.getAttributeValue (module,
                sessionID,
                objectID,
                certificateType);
	}

 	public LongAttribute getCertificateType()
	{
		return certificateType;
	}

	public void setCertificateType(long type)
	{
		certificateType.setLongValue(type);
	}

	/**
	 * The type entry comes after all inherited entries, and it is left out while it is not
	 * present.
	 */
	public Vector getCkAttributes()
	{
		Vector ret = super.getCkAttributes();

		if (certificateType.isPresent())
		{
			ret.addElement(certificateType.getCkAttribute());
		}
		return ret;
	}

	public static PKCS11Object getInstance(PKCS11 mod, long sid, long hObj)
		throws PKCS11Exception
	{
		long[] types = new long[1];
		types[0] = PKCS11Constants.CKA_CERTIFICATE_TYPE;
		CK_ATTRIBUTE[] tmpl = mod.C_GetAttributeValue(sid, hObj, types);
		long certType = tmpl[0].getLong();
		PKCS11Object obj = null;
		// Dispatches on the type read from the object. Any type other than the two X.509 kinds
		// returns null rather than throwing.
		if (certType == PKCS11Constants.CKC_X_509)
		{
			obj = X509PublicKeyCertificate.getInstance(mod, sid, hObj);
		}
		else if (certType == PKCS11Constants.CKC_X_509_ATTR_CERT)
		{
			obj = X509AttributeCertificate.getInstance(mod, sid, hObj);
		}
		return obj;
	}
}
