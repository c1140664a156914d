package com.lordara.pkcs.pkcs11.objects;

import com.lordara.pkcs.pkcs11.PKCS11;
import com.lordara.pkcs.pkcs11.PKCS11Exception;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Vector;

import javax.crypto.spec.SecretKeySpec;

/**
 * A class representing an RC4 key.
 */
public class RC4Key extends SecretKey {
    protected ByteArrayAttribute value;
    protected LongAttribute len;

    public RC4Key() {
        // The key type is set before the attributes exist, so the superclass template carries
        // CKK_RC4 from the start.
        setKeyType(18L); // CKK_RC4
        value = new ByteArrayAttribute (17L); // CKA_VALUE
        len = new LongAttribute (353L); // CKA_VALUE_LEN
    }

    protected RC4Key (PKCS11 module, long sid, long object)
        throws PKCS11Exception
    {
        // this is the template of what attributes this Key will hold
        super(module, sid, object);
        setKeyType(18L); // CKK_RC4
        value = new ByteArrayAttribute (17L); // CKA_VALUE
        len = new LongAttribute (353L); // CKA_VALUE_LEN

        // obtain the attributes from the token
        PKCS11Object.getAttributeValue(module, sid, object, value);
        // The token attributes are fetched only after super() has read the common attributes; any
        // failure surfaces as a PKCS11Exception from the constructor.
        PKCS11Object.getAttributeValue(module, sid, object, len);
    }

    /**
     * Used to reproduce a RC4 key object from a generic Java
     * Cryptography Architecture (JCA) javax.crypto.SecretKey object.
     *
     * @param key the java.crypto.SecretKey to create an RC4 instance
     * from
     *
     * @exception InvalidKeyException is thrown if the key length is
     * invalid.
     *
     */
    public RC4Key(javax.crypto.SecretKey key) throws InvalidKeyException
    {
	this();
	this.setValue(key.getEncoded());
	// Only present attributes enter the template, so clearing this keeps CKA_VALUE_LEN out and the
	// length follows from CKA_VALUE.
	this.len.setPresent(false); // len is not used
    }

    public ByteArrayAttribute getValue() { return value; }
    public LongAttribute getLen() { return len; }

    public void setValue(byte[] b)
        throws InvalidKeyException
    {
        // Accepts 1 to 256 bytes; an empty array is rejected, and a null array fails on b.length
        // with a NullPointerException.
        if(b.length <= 0 || b.length > 256) {
            throw new InvalidKeyException();
        }
        value.setBytes (b);
    }
    public void setLen(long l) {
        len.setLongValue (l);
    }

    @Override
    public Vector getCkAttributes()
    {
        // The superclass attributes come first, then CKA_VALUE and CKA_VALUE_LEN, each only when
        // present.
        Vector ret = super.getCkAttributes();

        if (value.isPresent()) ret.addElement (value.getCkAttribute());
        if (len.isPresent()) ret.addElement (len.getCkAttribute());
        return ret;
    }

    /**
     * Creates an RC4 key from an object on the token.
     */
    public static PKCS11Object getInstance (PKCS11 mod, long sid, long obj)
        throws PKCS11Exception
    {
        return new RC4Key(mod, sid, obj);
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
	// Without CKA_VALUE, for example a key the token will not reveal, there is no material to
	// build a SecretKeySpec from.
	if (!value.isPresent())
	    throw new InvalidKeyException("Can't convert to javax.crypto.SecretKey");
	else {
	    byte[] v = value.getBytes();
	    return new SecretKeySpec(v, "RC4");
	}
    }
}
