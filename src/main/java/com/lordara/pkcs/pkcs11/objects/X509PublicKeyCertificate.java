/*
 * Models an X.509 certificate object with five byte-array attributes: subject, ID, issuer, serial
 * number and the full encoding. An instance is built in one of three ways: as an empty template,
 * by reading an existing token object by handle, or by deriving every attribute from a parsed
 * certificate. getCkAttributes passes the present attributes up after the superclass entries.
 * getAsX509Certificate turns the stored encoding back into a standard certificate through a
 * CertificateFactory.
 */
package com.lordara.pkcs.pkcs11.objects;

import com.lordara.pkcs.pkcs11.PKCS11;
import com.lordara.pkcs.pkcs11.PKCS11Exception;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.Name;
import com.lordara.pki.x509.X509CertImpl;
import com.lordara.pki.x509.extensions.SubjectKeyIdentifier;

import java.io.ByteArrayInputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Vector;

/**
 * The X509PublicKeyCertificate class represent a X.509 Certificate
 * object found in the PKCS#11 token
 *
 * @see com.lordara.pkcs.pkcs11.objects.Certificate
 */
public class X509PublicKeyCertificate extends Certificate {

    protected ByteArrayAttribute subject;
    /**
     * When built from a certificate, this holds the subject key identifier bytes under CKA_ID.
     */
    protected ByteArrayAttribute kid;
    protected ByteArrayAttribute issuer;
    protected ByteArrayAttribute serial;
    protected ByteArrayAttribute value;

    public X509PublicKeyCertificate() {
        setCertificateType (0L); // CKC_X_509
        subject = new ByteArrayAttribute (257L); // CKA_SUBJECT
        kid = new ByteArrayAttribute (258L); // CKA_ID
        issuer = new ByteArrayAttribute (129L); // CKA_ISSUER
        serial = new ByteArrayAttribute (130L); // CKA_SERIAL_NUMBER
        value = new ByteArrayAttribute (17L); // CKA_VALUE
    }

    protected X509PublicKeyCertificate(PKCS11 module, long sid, long object)
        throws PKCS11Exception
    {
        super(module, sid, object);

        setCertificateType (0L); // CKC_X_509
        subject = new ByteArrayAttribute (257L); // CKA_SUBJECT
        kid = new ByteArrayAttribute (258L); // CKA_ID
        issuer = new ByteArrayAttribute (129L); // CKA_ISSUER
        serial = new ByteArrayAttribute (130L); // CKA_SERIAL_NUMBER
        value = new ByteArrayAttribute (17L); // CKA_VALUE

        PKCS11Object.getAttributeValue(module, sid, object, subject);
        PKCS11Object.getAttributeValue(module, sid, object, kid);
        PKCS11Object.getAttributeValue(module, sid, object, issuer);
        PKCS11Object.getAttributeValue(module, sid, object, serial);
        PKCS11Object.getAttributeValue(module, sid, object, value);
    }

    /**
     * Used classes from the Lordara X.509 package.
     *
     * @see com.lordara.pki.x509.X509CertImpl
     */
    public X509PublicKeyCertificate(X509CertImpl cert)
	throws CertificateException
    {
	// Runs first so the attribute objects and the certificate type exist before the set calls
	// below.
	this();
	Name name = (Name) cert.getSubjectDN();
	// The subject is stored as the encoded bytes of the Name, not as a readable string.
	this.subject.setBytes( name.getEncoded() );
	// subject key identifier extension
	byte[] bkid = cert.getExtensionValue("2.5.29.14");
	SubjectKeyIdentifier skid;
	try {
	    // Without the extension, the identifier is computed from the public key. If the extension
	    // is present but fails to parse with an ASN1Exception, the code falls back to the same
	    // computation.
	    if (bkid == null) {
		skid = new SubjectKeyIdentifier(cert.getPublicKey());
	    } else {
		try {
		    skid = new SubjectKeyIdentifier(bkid);
		} catch (ASN1Exception ae) {
                    skid = new SubjectKeyIdentifier(cert.getPublicKey());
		}
	    }
	} catch(InvalidKeyException iae) {
	    // An InvalidKeyException from either computation becomes a CertificateException, the only
	    // checked exception this constructor declares.
	    throw new CertificateException("Certificate contains invalid public key");
	}
	this.kid.setBytes(skid.getKID());
	Name issuerName = (Name) cert.getIssuerDN();
	this.issuer.setBytes(issuerName.getEncoded());
	// The serial number is stored DER-encoded as an INTEGER, not as raw magnitude bytes; for
	// example, serial 5 gives the bytes 02 01 05.
	try {
	    DEREncoder enc = new DEREncoder();
	    enc.encodeInteger( cert.getSerialNumber() );
	    this.serial.setBytes( enc.toByteArray() );
	} catch(ASN1Exception ae) {
	    throw new CertificateException("Failed to encode serial number");
	}
	// Holds the complete certificate encoding, which getAsX509Certificate later parses back.
	this.value.setBytes ( cert.getEncoded() );
    }

    public ByteArrayAttribute getSubject() { return subject; }
    public ByteArrayAttribute getKeyID() { return kid; }
    public ByteArrayAttribute getIssuer() { return issuer; }
    public ByteArrayAttribute getSerial() { return serial; }
    public ByteArrayAttribute getValue() { return value; }

    public void setSubject (byte[] b) { subject.setBytes (b); }
    public void setKeyID (byte[] b) { kid.setBytes (b); }
    public void setIssuer (byte[] b) { issuer.setBytes (b); }
    public void setSerial (byte[] b) { serial.setBytes (b); }
    public void setValue (byte[] b) { value.setBytes (b); }

    @Override
    public Vector getCkAttributes()
    {
        Vector ret = super.getCkAttributes();

        // Present attributes are appended in the order subject, ID, issuer, serial, value, after
        // the superclass entries.
        if (subject.isPresent()) ret.addElement (subject.getCkAttribute());
        if (kid.isPresent()) ret.addElement (kid.getCkAttribute());
        if (issuer.isPresent()) ret.addElement (issuer.getCkAttribute());
        if (serial.isPresent()) ret.addElement (serial.getCkAttribute());
        if (value.isPresent()) ret.addElement (value.getCkAttribute());

        return ret;
    }

    /**
     * Creates an X.509 certificate from an object on the token.
     */
    public static PKCS11Object getInstance (PKCS11 mod, long sid, long hObj)
        throws PKCS11Exception
    {
        return new X509PublicKeyCertificate (mod, sid, hObj);
    }

    /**
     * Returns an X.509 Public Key certificate instance based on an
     * object that implements the java.security.cert.X509Certificate
     * interface. The X509 attributes are parsed and stored away.
     */
    public static PKCS11Object getInstance (X509Certificate obj)
        throws PKCS11Exception
    {
        try {
            X509PublicKeyCertificate certificate;

            // A certificate that is already an X509CertImpl is used directly. Any other
            // implementation is first re-parsed from its encoding into an X509CertImpl.
            if ( obj instanceof X509CertImpl ) {
                certificate = new X509PublicKeyCertificate((X509CertImpl) obj);
            } else {
                byte[] rawCert = obj.getEncoded();
                X509CertImpl cert = new X509CertImpl(rawCert);
                certificate = new X509PublicKeyCertificate(cert);
            }
            return certificate;
        } catch (Exception e) {
            // Any failure in the block, such as a bad encoding, an invalid key or a cast, surfaces
            // only as this generic PKCS11Exception.
            throw new com.lordara.pkcs.pkcs11.PKCS11Exception ("X509 decoding fail!!");
        }
    }

    /**
     * Retrieves this object in java.security.cert.X509Certificate
     * form.
     *
     * @return a java.security.cert.X509Certificate representation of the
     * object.
     */
    public X509Certificate getAsX509Certificate()
	throws CertificateException
    {
	// Needs the stored encoding; without CKA_VALUE there is nothing to parse, so this throws.
	if (!value.isPresent()) {
	    throw new CertificateException("Unable to convert to java.security.X509Certificate");
	} else {
	    CertificateFactory cf = CertificateFactory.getInstance ("X.509");
	    ByteArrayInputStream bais = new ByteArrayInputStream(value.getBytes());
	    X509Certificate cert = (X509Certificate) cf.generateCertificate (bais);
	    // Closing a ByteArrayInputStream has no effect, so any exception from it is ignored.
	    try {
		bais.close();
	    } catch (Exception e) {}
	    return cert;
	}
    }

    /**
     * Same conversion as above, but the CertificateFactory comes from the named provider, so an
     * unknown provider surfaces as NoSuchProviderException.
     */
    public X509Certificate getAsX509Certificate(String provider)
	throws CertificateException, NoSuchProviderException
    {
	if (!value.isPresent())
	    throw new CertificateException("Unable to convert to java.security.X509Certificate");
	else {
	    CertificateFactory cf = CertificateFactory.getInstance ("X.509", provider);
	    ByteArrayInputStream bais = new ByteArrayInputStream(value.getBytes());

	    X509Certificate cert = (X509Certificate) cf.generateCertificate (bais);
	    try {
		bais.close();
	    } catch (Exception e) {}
	    return cert;
	}
    }
}
