package com.lordara.pkcs.pkcs11.objects;

import com.lordara.pkcs.pkcs11.PKCS11;
import com.lordara.pkcs.pkcs11.PKCS11Exception;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.Vector;

/**
 * A class representing an RSA public key.
 */
public class RSAPublicKey extends PublicKey {
    protected ByteArrayAttribute modulus;
    protected LongAttribute bits;
    protected ByteArrayAttribute pubExp;

    public RSAPublicKey() {
        // The key type is set before the attributes exist, so the superclass template carries
        // CKK_RSA from the start.
        setKeyType(0L); // CKK_RSA
        modulus = new ByteArrayAttribute (288L); // CKA_MODULUS
        bits = new LongAttribute (289L); // CKA_MODULUS_BITS
        pubExp = new ByteArrayAttribute(290L); // CKA_PUBLIC_EXPONENT
    }

    protected RSAPublicKey (PKCS11 module, long sid, long object)
        throws PKCS11Exception
    {
        // this is the template of what attributes this Key will hold
        super(module, sid, object);
        setKeyType(0L); // CKK_RSA
        modulus = new ByteArrayAttribute (288L); // CKA_MODULUS
        bits = new LongAttribute (289L); // CKA_MODULUS_BITS
        pubExp = new ByteArrayAttribute(290L); // CKA_PUBLIC_EXPONENT

        // obtain the attributes from the token
        PKCS11Object.getAttributeValue(module, sid, object, modulus);
        PKCS11Object.getAttributeValue(module, sid, object, bits);
        // The three RSA attributes are read in turn after super() has read the common public key
        // attributes.
        PKCS11Object.getAttributeValue(module, sid, object, pubExp);
    }

    /**
     * Used to reproduce the RSA public key object from a generic Java
     * Cryptography Architecture (JCA) java.security.PublicKey object.
     *
     * @param pubKey the java.security.PublicKey to create an RSA
     * public key instance from
     *
     * @exception InvalidKeyException is thrown if the key isn't the
     * correct type.
     *
     */
    public RSAPublicKey(java.security.PublicKey pubKey) throws InvalidKeyException
    {
	this();
	// Only RSA keys expose the modulus and exponent needed for the template; any other key type is
	// refused before a field is touched.
	if (!(pubKey instanceof java.security.interfaces.RSAPublicKey))
	    throw new InvalidKeyException("Not RSA PublicKey");

	java.security.interfaces.RSAPublicKey rsaKey =
	    (java.security.interfaces.RSAPublicKey) pubKey;
	BigInteger m = rsaKey.getModulus();
	this.modulus.setBigInteger(m);
	// CKA_MODULUS_BITS is left out of the template because the modulus already fixes the size; a
	// 2048-bit modulus implies 2048 bits.
	this.bits.setPresent(false); // bits is not used
	this.pubExp.setBigInteger(rsaKey.getPublicExponent());
    }

    public ByteArrayAttribute getModulus() { return modulus; }
    public LongAttribute getModulusBits() { return bits; }
    public ByteArrayAttribute getPublicExponent() { return pubExp; }

    public void setModulus(BigInteger mod) {
        modulus.setBigInteger (mod);
    }

    public void setModulusBits(long b) {
        bits.setLongValue (b);
    }

    public void setPublicExponent(BigInteger exp) {
        pubExp.setBigInteger (exp);
    }

    @Override
    public Vector getCkAttributes()
    {
        // The superclass attributes come first, then modulus, bits and exponent, each only when
        // present.
        Vector ret = super.getCkAttributes();

        if (modulus.isPresent()) ret.addElement (modulus.getCkAttribute());
        if (bits.isPresent()) ret.addElement (bits.getCkAttribute());
        if (pubExp.isPresent()) ret.addElement (pubExp.getCkAttribute());
        return ret;
    }

    /**
     * Creates an RSA public key from an object on the token.
     */
    public static PKCS11Object getInstance (PKCS11 mod, long sid, long obj)
        throws PKCS11Exception
    {
        return new RSAPublicKey(mod, sid, obj);
    }

    @Override
    public java.security.PublicKey getAsPublicKey ()
	throws InvalidKeyException,
	       NoSuchAlgorithmException,
	       InvalidKeySpecException
    {
	// Both the modulus and the exponent are required; a token object missing either cannot form an
	// RSAPublicKeySpec.
	if (!modulus.isPresent() || !pubExp.isPresent())
	    throw new InvalidKeyException("Can't convert to java.security.PublicKey");

	// Extract the modulus and the public exponent.
	BigInteger mod   = modulus.getBigInteger();
	BigInteger exp   = pubExp.getBigInteger();
	RSAPublicKeySpec spec = new RSAPublicKeySpec(mod, exp);
	try {
	    // This uses the provider registered under the name "Lordara", which must be installed,
	    // rather than the default RSA provider.
	    KeyFactory kf = KeyFactory.getInstance("RSA", "Lordara");
	    return kf.generatePublic(spec);
	} catch( NoSuchProviderException ex ) {
	    // A missing provider is reported as NoSuchAlgorithmException, so callers see only the
	    // declared exceptions; the provider exception's message is carried over.
	    throw new NoSuchAlgorithmException(ex.getMessage());
	}
    }
}
