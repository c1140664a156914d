package com.lordara.pkcs.pkcs11.objects;

import com.lordara.pkcs.pkcs11.PKCS11;
import com.lordara.pkcs.pkcs11.PKCS11Exception;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Vector;

import javax.crypto.spec.SecretKeySpec;

/**
 * A class representing an RC2 key.
 */
public class RC2Key extends SecretKey {
    protected ByteArrayAttribute value;
    protected LongAttribute len;

    public RC2Key() {
        // The key type is set before the attributes exist, so the superclass template carries
        // CKK_RC2 from the start.
        setKeyType(17L); // CKK_RC2
        value = new ByteArrayAttribute (17L); // CKA_VALUE
        len = new LongAttribute (353L); // CKA_VALUE_LEN
    }

    protected RC2Key(PKCS11 module, long sid, long object)
        throws PKCS11Exception
    {
        // this is the template of what attributes this Key will hold
        super(module, sid, object);
        setKeyType(17L); // CKK_RC2
        value = new ByteArrayAttribute (17L); // CKA_VALUE
        len = new LongAttribute (353L); // CKA_VALUE_LEN

        // obtain the attributes from the token
        PKCS11Object.getAttributeValue(module, sid, object, value);
        // The token attributes are fetched only after super() has read the common attributes, so a
        // failure here is raised as a PKCS11Exception from the constructor.
        PKCS11Object.getAttributeValue(module, sid, object, len);
    }

    /**
     * Used to reproduce a RC2 key object from a generic Java
     * Cryptography Architecture (JCA) javax.crypto.SecretKey object.
     *
     * @param key the java.crypto.SecretKey to create an RC2 instance
     * from
     *
     * @exception InvalidKeyException is thrown if the key length is
     * invalid.
     *
     */
    public RC2Key(javax.crypto.SecretKey key) throws InvalidKeyException
    {
	this();
	this.setValue(key.getEncoded());
	// Only present attributes enter the template in getCkAttributes, so clearing this keeps
	// CKA_VALUE_LEN out and leaves the length to follow from CKA_VALUE.
	this.len.setPresent(false); // len is not used
    }

    public ByteArrayAttribute getValue () { return value;}
    public LongAttribute getLen() { return len; }

    public void setValue(byte[] b)
        throws InvalidKeyException
    {
        // Accepts 1 to 128 bytes; an empty array is rejected, and a null array fails on b.length
        // with a NullPointerException.
        if (b.length <= 0 || b.length > 128) throw new InvalidKeyException();
        value.setBytes (b);
    }
    public void setLen(long l) { len.setLongValue (l); }

    @Override
    public Vector getCkAttributes()
    {
        // The superclass attributes come first; each attribute here is added only when present, so
        // unset fields never reach the token.
        Vector ret = super.getCkAttributes();

        if (value.isPresent()) ret.addElement (value.getCkAttribute());
        if (len.isPresent()) ret.addElement (len.getCkAttribute());
        return ret;
    }

    /**
     * Creates an RC2 key from an object on the token.
     */
    public static PKCS11Object getInstance (PKCS11 mod, long sid, long obj)
        throws PKCS11Exception
    {
        return new RC2Key (mod, sid, obj);
    }

    /**
     * Retrieves this object in java.crypto.SecretKey form.
     *
     * @return a java.crypto.SecretKey representation of the key.
     */
    public javax.crypto.SecretKey getAsSecretKey ()
	throws InvalidKeyException,
	       NoSuchAlgorithmException,
	       InvalidKeySpecException
    {
	// Without CKA_VALUE, for example a non-extractable key read from the token, there is no key
	// material to wrap.
	if (!value.isPresent())
	    throw new InvalidKeyException("Can't convert to javax.crypto.SecretKey");
	else {
	    byte[] v = value.getBytes();
	    return new SecretKeySpec(v, "RC2");
	}
    }
}
