/*
 * Holds the fields of a certificate request template, any of which may be absent, and converts
 * them to and from a DER SEQUENCE. Each member of that SEQUENCE carries a context tag from 0 to 9
 * in a fixed order. The encoder skips every unset field, and the decoder reads the same order and
 * resets each absent field, so a reused object keeps no stale values. Setters mark the object
 * modified, while the byte-array constructor keeps a copy of its input and clears that flag. The
 * template can also be filled from an existing certificate, turned into a new certificate object,
 * and printed field by field.
 */
package com.lordara.pkix.cmp.crmf;

import com.lordara.pki.asn1.ASN1BitString;
import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.useful.ASN1Object;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.pki.asn1.useful.Extension;
import com.lordara.pki.asn1.useful.Extensions;
import com.lordara.pki.asn1.useful.Name;
import com.lordara.pki.asn1.useful.PublicKeyInfo;
import com.lordara.pki.util.Hex;
import com.lordara.pki.x509.X509CertImpl;
import com.lordara.pki.x509.X509ExtensionBuilder;
import com.lordara.pki.x509.X509SubjectName;
import com.lordara.pki.x509.extensions.SubjectAltName;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.util.Date;

public class CertTemplate extends ASN1Object implements X509SubjectName {

    /**
     * Stored zero-based, so 2 here means version 3; -1 means the field is absent and is not
     * encoded.
     */
    private int version;
    private BigInteger serial;
    private AlgorithmID signature;
    private Name issuer;
    private OptionalValidity validity;
    private Name subject;
    private PublicKeyInfo pubKeyInfo;
    private ASN1BitString issuerUID;
    private ASN1BitString subjectUID;
    private Extensions extensions;

    public CertTemplate() {
        this.version = -1;
        this.issuer = new Name();
        this.validity = new OptionalValidity();
        this.subject = new Name();
        this.extensions = new Extensions();
        modified = true;
    }

    /**
     * Decodes into the freshly emptied fields, then keeps a clone of the input as the cached
     * encoding, so later changes to the caller's array do not affect it.
     */
    public CertTemplate(byte[] b) throws ASN1Exception {
        this.version = -1;
        this.issuer = new Name();
        this.validity = new OptionalValidity();
        this.subject = new Name();
        this.extensions = new Extensions();
        DERDecoder dec = new DERDecoder(b);
        decode(dec);
        this.encoded = (byte[]) b.clone();
        modified = false;
    }

    @Override
    public void encode(ASN1Encoder enc) throws ASN1Exception {
        int id = enc.encodeSequence();
        if (this.version >= 0) {
            // A stored version of 0 (v1) is still written, since only -1 counts as absent.
            enc.nextIsImplicit(ASN1Tag.makeContextTag(0));
            enc.encodeInteger(this.version);
        }

        if (this.serial != null) {
            enc.nextIsImplicit(ASN1Tag.makeContextTag(1));
            enc.encodeInteger(this.serial);
        }

        if (this.signature != null) {
            enc.nextIsImplicit(ASN1Tag.makeContextTag(2));
            this.signature.encode(enc);
        }

        int exp;
        // Names are wrapped in an explicit tag rather than an implicit one, because a Name is an
        // ASN.1 CHOICE whose own tag must stay visible; an empty DN counts as absent.
        if (!this.issuer.isNullDN()) {
            exp = enc.encodeExplicit(ASN1Tag.makeContextTag(3));
            this.issuer.encode(enc);
            enc.endOf(exp);
        }

        // Validity is written when at least one date is set, so one of the two dates may be
        // missing inside it.
        if (this.validity.getNotBefore() != null || this.validity.getNotAfter() != null) {
            enc.nextIsImplicit(ASN1Tag.makeContextTag(4));
            this.validity.encode(enc);
        }

        if (!this.subject.isNullDN()) {
            exp = enc.encodeExplicit(ASN1Tag.makeContextTag(5));
            this.subject.encode(enc);
            enc.endOf(exp);
        }

        if (this.pubKeyInfo != null) {
            enc.nextIsImplicit(ASN1Tag.makeContextTag(6));
            this.pubKeyInfo.encode(enc);
        }

        if (this.issuerUID != null) {
            enc.nextIsImplicit(ASN1Tag.makeContextTag(7));
            enc.encodeBitString(this.issuerUID);
        }

        if (this.subjectUID != null) {
            enc.nextIsImplicit(ASN1Tag.makeContextTag(8));
            enc.encodeBitString(this.subjectUID);
        }

        // An empty extension list is left out entirely rather than written as an empty sequence.
        if (this.extensions.size() > 0) {
            enc.nextIsImplicit(ASN1Tag.makeContextTag(9));
            this.extensions.encode(enc);
        }

        enc.endOf(id);
    }

    @Override
    public void decode(ASN1Decoder dec) throws ASN1Exception {
        // Fields are probed in the same tag order encode uses; each absent one is reset here, so
        // decoding into a used template does not keep earlier values.
        int id = dec.decodeSequence();
        if (dec.nextIsOptional(ASN1Tag.makeContextTag(0))) {
            this.version = -1;
        } else {
            dec.nextIsImplicit(ASN1Tag.makeContextTag(0));
            this.version = dec.decodeIntegerAsInt();
        }

        if (dec.nextIsOptional(ASN1Tag.makeContextTag(1))) {
            this.serial = null;
        } else {
            dec.nextIsImplicit(ASN1Tag.makeContextTag(1));
            this.serial = dec.decodeInteger();
        }

        if (dec.nextIsOptional(ASN1Tag.makeExplicitTag(2))) {
            this.signature = null;
        } else {
            dec.nextIsImplicit(ASN1Tag.makeContextTag(2));
            // Reuses the AlgorithmID object already held, if there is one.
            if (this.signature == null) {
                this.signature = new AlgorithmID();
            }

            this.signature.decode(dec);
        }

        int exp;
        if (dec.nextIsOptional(ASN1Tag.makeExplicitTag(3))) {
            this.issuer.clear();
        } else {
            exp = dec.decodeExplicit(ASN1Tag.makeContextTag(3));
            this.issuer.decode(dec);
            dec.endOf(exp);
        }

        if (dec.nextIsOptional(ASN1Tag.makeExplicitTag(4))) {
            this.validity.setNotBefore(null);
            this.validity.setNotAfter(null);
        } else {
            dec.nextIsImplicit(ASN1Tag.makeContextTag(4));
            this.validity.decode(dec);
        }

        if (dec.nextIsOptional(ASN1Tag.makeExplicitTag(5))) {
            this.subject.clear();
        } else {
            exp = dec.decodeExplicit(ASN1Tag.makeContextTag(5));
            this.subject.decode(dec);
            dec.endOf(exp);
        }

        if (dec.nextIsOptional(ASN1Tag.makeExplicitTag(6))) {
            this.pubKeyInfo = null;
        } else {
            dec.nextIsImplicit(ASN1Tag.makeContextTag(6));
            if (this.pubKeyInfo == null) {
                this.pubKeyInfo = new PublicKeyInfo();
            }

            this.pubKeyInfo.decode(dec);
        }

        if (dec.nextIsOptional(ASN1Tag.makeContextTag(7))) {
            this.issuerUID = null;
        } else {
            dec.nextIsImplicit(ASN1Tag.makeContextTag(7));
            this.issuerUID = dec.decodeBitString();
        }

        if (dec.nextIsOptional(ASN1Tag.makeContextTag(8))) {
            this.subjectUID = null;
        } else {
            dec.nextIsImplicit(ASN1Tag.makeContextTag(8));
            this.subjectUID = dec.decodeBitString();
        }

        if (dec.nextIsOptional(ASN1Tag.makeExplicitTag(9))) {
            this.extensions.clear();
        } else {
            dec.nextIsImplicit(ASN1Tag.makeContextTag(9));
            this.extensions.decode(dec);
        }

        dec.endOf(id);
    }

    /**
     * Converts the zero-based stored value to the usual numbering, e.g. stored 2 returns 3; an
     * absent version returns 0.
     */
    public int getVersion() {
        return this.version + 1;
    }

    /**
     * Only 1, 2 or 3 are accepted; any other value is ignored without error and leaves modified
     * unchanged.
     */
    public void setVersion(int ver) {
        if (ver > 0 && ver < 4) {
            this.version = ver - 1;
            modified = true;
        }

    }

    public BigInteger getSerialNumber() {
        return this.serial;
    }

    public void setSerialNumber(BigInteger serial) {
        modified = true;
        // Builds a separate BigInteger from the bytes of the argument, which must not be null.
        this.serial = new BigInteger(serial.toByteArray());
    }

    public void setSignatureAlg(AlgorithmID alg) {
        modified = true;
        // The algorithm is cloned on the way in, and the getter clones it on the way out, so
        // callers never share the stored object.
        this.signature = (AlgorithmID) alg.clone();
    }

    public AlgorithmID getSignatureAlg() {
        return this.signature == null ? null : (AlgorithmID) this.signature.clone();
    }

    /**
     * Returns the live Name, so changes made through it alter this template without setting
     * modified.
     */
    public Name getIssuer() {
        return this.issuer;
    }

    public Name getSubject() {
        return this.subject;
    }

    public Date getNotAfter() {
        return this.validity.getNotAfter();
    }

    public Date getNotBefore() {
        return this.validity.getNotBefore();
    }

    /**
     * Only usable after decoding has supplied an issuer unique ID; otherwise issuerUID is null and
     * the call throws.
     */
    public byte[] getIssuerUniqueID() {
        return this.issuerUID.getAsByteArray();
    }

    public byte[] getSubjectUniqueID() {
        return this.subjectUID.getAsByteArray();
    }

    /**
     * Stores the caller's Name itself, whereas the String overload rewrites the Name already held,
     * which an earlier caller of getIssuer may still reference.
     */
    public void setIssuerDN(Name name) {
        modified = true;
        this.issuer = name;
    }

    public void setIssuerDN(String name) {
        modified = true;
        this.issuer.set(name);
    }

    public void setSubjectDN(Name name) {
        modified = true;
        this.subject = name;
    }

    public void setSubjectDN(String name) {
        modified = true;
        this.subject.set(name);
    }

    /**
     * Requires a key to be present; pubKeyInfo is null until setPublicKey or decoding supplies
     * one.
     */
    public byte[] getPublicKeyAsIdentifier() {
        return this.pubKeyInfo.getPublicKeyAsIdentifier();
    }

    /**
     * Any exception while rebuilding the key, including a null pubKeyInfo, yields null instead of
     * propagating.
     */
    public PublicKey getPublicKey() {
        PublicKey key = null;

        try {
            key = this.pubKeyInfo.getPublicKey();
        } catch (Exception e) {
            // no usable key: return null
        }

        return key;
    }

    public void setPublicKey(PublicKey pkey) throws InvalidKeyException {
        modified = true;
        // Creates the key info on first use; an InvalidKeyException from setPublicKey propagates
        // after modified has already been set.
        if (this.pubKeyInfo == null) {
            this.pubKeyInfo = new PublicKeyInfo();
        }

        this.pubKeyInfo.setPublicKey(pkey);
    }

    public void addExtension(Extension e) {
        modified = true;
        this.extensions.add(e);
    }

    /**
     * Returns the live list, so extensions added through it are encoded without changing modified.
     */
    public Extensions getExtensions() {
        return this.extensions;
    }

    public void setExtensions(Extensions exts) {
        this.extensions = exts;
    }

    public Extension getExtension(String oid) {
        return this.extensions.getExtension(oid);
    }

    /**
     * Returns the raw value bytes of the extension with the given OID, or null when none matches.
     */
    public byte[] getExtensionValue(String oid) {
        Extension extn = this.extensions.getExtension(oid);
        return extn != null ? extn.getExtValue() : null;
    }

    public void setNotBefore(Date date) {
        modified = true;
        this.validity.setNotBefore(date);
    }

    public void setNotAfter(Date date) {
        modified = true;
        this.validity.setNotAfter(date);
    }

    /**
     * Only selects the time encoding used for the validity dates; it does not mark the template
     * modified.
     */
    public void setForceGeneralizedTime(boolean force) {
        this.validity.setForceGeneralizedTime(force);
    }

    boolean isModified() {
        return modified;
    }

    public void setFromCertificate(X509CertImpl cert) {
        this.setFromCertificate(cert, false);
    }

    /**
     * Copies version, serial, names and validity from the certificate, leaving the signature
     * algorithm, public key and unique IDs as they were. Existing extensions are dropped, and the
     * certificate's own extensions are appended in order only when includeExtensions is true.
     */
    public void setFromCertificate(X509CertImpl cert, boolean includeExtensions) {
        this.version = cert.getVersion() - 1;
        this.serial = cert.getSerialNumber();
        // The casts require the certificate to return its DNs as Name objects; the template then
        // shares those objects with the certificate.
        this.subject = (Name) cert.getSubjectDN();
        this.issuer = (Name) cert.getIssuerDN();
        this.validity.setNotBefore(cert.getNotBefore());
        this.validity.setNotAfter(cert.getNotAfter());
        this.extensions.clear();
        if (includeExtensions) {
            Extensions exs = cert.getExtensions();

            for (int i = 0; i < exs.size(); ++i) {
                this.extensions.add(exs.elementAt(i));
            }
        }

        modified = true;
    }

    /**
     * Builds a new certificate object carrying only the fields present here; absent fields keep
     * whatever defaults X509CertImpl starts with.
     */
    public X509CertImpl getX509CertImpl() {
        X509CertImpl cert = new X509CertImpl();
        if (this.serial != null) {
            cert.setSerialNumber(this.serial);
        }

        if (this.signature != null) {
            cert.setSigAlg(this.signature);
        }

        if (!this.issuer.isNullDN()) {
            cert.setIssuerDN(this.issuer);
        }

        if (this.validity.getNotBefore() != null) {
            cert.setNotBefore(this.validity.getNotBefore());
        }

        if (this.validity.getNotAfter() != null) {
            cert.setNotAfter(this.validity.getNotAfter());
        }

        // Carries the validity's time-encoding choice over, so the certificate writes the same
        // time format as the template.
        if (this.validity.useGeneralizedTime()) {
            cert.setForceGeneralizedTime();
        }

        if (!this.subject.isNullDN()) {
            cert.setSubjectDN(this.subject);
        }

        if (this.pubKeyInfo != null) {
            try {
                cert.setPublicKey(this.pubKeyInfo.getPublicKey());
            } catch (InvalidKeyException e) {
                // key cannot be decoded: certificate is left without one
            }
        }

        // Extensions are copied in list order.
        for (int i = 0; i < this.extensions.size(); ++i) {
            cert.addExtension(this.extensions.elementAt(i));
        }

        return cert;
    }

    @Override
    public Name getSubjectName() throws CertificateException {
        return this.subject;
    }

    @Override
    public SubjectAltName getSubjectAltName() throws CertificateException {
        try {
            byte[] b = this.getExtensionValue("2.5.29.17");
            SubjectAltName san = new SubjectAltName(b);
            return san;
        } catch (Exception ex) {
            throw new CertificateException(ex.getMessage());
        }
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer(1024);
        // Emits one line per present field, with the same absence tests encode uses; the version
        // shown is the stored zero-based value, e.g. 2 for a v3 template.
        if (this.version >= 0) {
            buf.append("Version : ");
            buf.append(this.version);
            buf.append('\n');
        }

        if (this.serial != null) {
            buf.append("Serial Number : 0x");
            buf.append(this.serial.toString(16));
            buf.append('\n');
        }

        if (this.signature != null) {
            buf.append("Signature Algorithm : ");
            buf.append(this.signature.getAlgName());
            buf.append('\n');
        }

        if (!this.issuer.isNullDN()) {
            buf.append("Issuer : ");
            buf.append(this.issuer.toString());
            buf.append('\n');
        }

        if (this.validity.getNotBefore() != null) {
            buf.append("Not Before : ");
            buf.append(this.validity.getNotBefore().toString());
            buf.append('\n');
        }

        if (this.validity.getNotAfter() != null) {
            buf.append("Not After : ");
            buf.append(this.validity.getNotAfter().toString());
            buf.append('\n');
        }

        if (!this.subject.isNullDN()) {
            buf.append("Subject : ");
            buf.append(this.subject.toString());
            buf.append('\n');
        }

        if (this.pubKeyInfo != null) {
            buf.append("Public Key : ");
            buf.append(this.pubKeyInfo.getAlgName());
            buf.append('\n');
            buf.append(Hex.prettyDump(this.pubKeyInfo.getPublicKeyAsByteArray(), 48, ' ', 1));
            buf.append('\n');
        }

        if (this.issuerUID != null) {
            buf.append("Issuer User Identifier : ");
            buf.append(Hex.dumpHex(this.issuerUID.getAsByteArray()));
            buf.append('\n');
        }

        if (this.subjectUID != null) {
            buf.append("Subject User Identifier : ");
            buf.append(Hex.dumpHex(this.subjectUID.getAsByteArray()));
            buf.append('\n');
        }

        if (this.extensions.size() > 0) {
            X509ExtensionBuilder builder = new X509ExtensionBuilder();
            buf.append("X509v3 Extensions :");
            buf.append('\n');

            for (int i = 0; i < this.extensions.size(); ++i) {
                Extension ext = this.extensions.elementAt(i);
                // The builder turns each generic extension into a typed object, which appends its
                // own text directly to buf.
                builder.build(ext).toString(buf, 1);
            }
        }

        return new String(buf);
    }
}
