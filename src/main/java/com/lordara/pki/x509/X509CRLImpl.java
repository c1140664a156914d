/*
 * Models an X.509 certificate revocation list that can be read from DER bytes or a stream, edited
 * through setters, signed, verified and written back out. Decoding first captures the raw
 * TBSCertList bytes and then parses them into version, algorithm, issuer, update times, entries
 * and extensions. Two flags track staleness: tbsModified covers the signed portion and modified
 * covers the outer structure, and getEncoded rebuilds whenever either is set. Signing and
 * verification both feed getTBSCertList into a java.security.Signature, so an edit changes the
 * signed bytes only because each setter sets tbsModified.
 */
package com.lordara.pki.x509;

import com.lordara.pki.asn1.ASN1BitString;
import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.ASN1Type;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.pki.asn1.useful.Extension;
import com.lordara.pki.asn1.useful.Extensions;
import com.lordara.pki.asn1.useful.Name;
import com.lordara.pki.asn1.useful.Time;
import com.lordara.pki.util.Hex;
import com.lordara.provider.crypto.LordaraProvider;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;

public class X509CRLImpl extends X509CRL
implements ASN1Type {

    /**
     * Cached full DER encoding, returned by getEncoded as long as neither staleness flag is set.
     */
    protected byte[] encoded;
    /**
     * Set when the signature or outer algorithm changes, forcing getEncoded to rebuild even though
     * the TBS bytes may still be cached.
     */
    protected boolean modified;

    /**
     * Holds the human version number, one more than the DER INTEGER: an absent INTEGER means 1, an
     * encoded 1 means 2.
     */
    protected int version;
    /**
     * Algorithm inside the TBSCertList; it names the algorithm for getSigAlgName and verify, and
     * encode also writes it as the outer algorithm.
     */
    protected AlgorithmID sigAlg;
    /**
     * Outer algorithm as read by decode; toString reports it.
     */
    protected AlgorithmID signatureAlg;
    protected Name issuer;
    protected Time thisUpdate;
    protected Time nextUpdate;
    /**
     * Untyped list of X509CRLEntry objects; decode fills it with X509CRLEntryImpl, while add
     * accepts any X509CRLEntry.
     */
    protected Vector entries;
    protected Extensions extensions;
    protected ASN1BitString signature;
    /**
     * Cached TBSCertList DER, the exact bytes that are signed and verified.
     */
    protected byte[] encodedTBSCertList = null;
    /**
     * Starts true so a CRL built through setters is encoded on first use rather than returning a
     * null cache.
     */
    protected boolean tbsModified = true;

    /**
     * Every component starts as an empty object; nextUpdate stays null because it is optional and
     * only created when decoded or set.
     */
    public X509CRLImpl() {
        sigAlg = new AlgorithmID();
        issuer = new Name();
        thisUpdate = new Time();
        nextUpdate = null;
        entries = new Vector();
        extensions = new Extensions();
        signatureAlg = new AlgorithmID();
    }

    public X509CRLImpl(InputStream is)
    throws CRLException, IOException {
        this();
        try {
            decode(is);
        } catch (ASN1Exception ex) {
            // An ASN1Exception wrapping an IOException is unwrapped so stream failures reach the
            // caller as IOException; other failures become CRLException.
            Throwable e = ex.getCause();
            if (e instanceof IOException) {
                throw (IOException)e;
            } else {
                throw new CRLException("X509CRL."+ex.toString());
            }
        } catch (Exception e) {
            throw new CRLException("X509CRL."+e.toString());
        }
    }

    public X509CRLImpl(byte[] encoding)
    throws CRLException {
        this();
        try {
            decode(encoding);
        } catch (Exception e) {
            throw new CRLException("X509CRL."+e.toString());
        }
    }

    public void decode(byte[] array)
    throws ASN1Exception {
        DERDecoder dec = new DERDecoder(array);
        decode(dec);
        // Keeping a copy of the input as the cached encoding makes getEncoded return the original
        // bytes unchanged; the stream variant sets no cache, so its first getEncoded re-encodes
        // from the fields.
        encoded = (byte[])array.clone();
        modified = false;
    }

    public void decode(InputStream in)
    throws ASN1Exception {
        DERDecoder dec = new DERDecoder(in);
        decode(dec);
    }

    private void decodeTBSCertList(byte[] b)
    throws ASN1Exception {
        DERDecoder dec = new DERDecoder(b);
        int tbsList = dec.decodeSequence();

        // tag 2: INTEGER (optional version)
        if (dec.nextIsOptional(ASN1Tag.INTEGER)) {
            // When the optional version INTEGER is absent the CRL is treated as version 1;
            // otherwise the stored value is incremented, so 1 becomes 2.
            version = 1;
        } else {
            version = dec.decodeIntegerAsInt();
            version ++;
        }

        sigAlg.decode(dec);

        issuer.decode(dec);

        thisUpdate.decode(dec);

        // tags 23/24: UTCTime / GeneralizedTime (optional nextUpdate)
        int nextTag = dec.peekNextTag();
        // Only a time tag marks an optional nextUpdate; the existing Time object is reused when
        // present.
        if ((nextTag == ASN1Tag.UTCTIME) ||
            (nextTag == ASN1Tag.GENERALIZEDTIME)) {
            if (nextUpdate == null) {
                nextUpdate = new Time();
            }
            nextUpdate.decode(dec);
        } else {
            // Reset so decoding a second CRL without nextUpdate does not keep the previous value.
            nextUpdate = null;
        }

        // Cleared so decoding into an already used object does not append to earlier entries.
        entries.removeAllElements();
        // tag 16: SEQUENCE (optional revoked certificates)
        if (!dec.nextIsOptional(ASN1Tag.SEQUENCE)) {
            int entId = dec.decodeSequenceOf();
            while (!dec.endOf(entId)) {
                X509CRLEntryImpl entry = new X509CRLEntryImpl();
                entry.decode(dec);
                entries.addElement(entry);
            }
        }

        // Extensions sit inside an explicit [0] wrapper that must be closed after the inner
        // Extensions value.
        if (!dec.nextIsOptional(ASN1Tag.makeExplicitTag(0))) {
            int extId = dec.decodeExplicit(ASN1Tag.makeExplicitTag(0));
            extensions.decode(dec);
            dec.endOf(extId);
        }

        dec.endOf(tbsList);
    }

    @Override
    public void decode(ASN1Decoder dec)
    throws ASN1Exception {
        // Indefinite lengths are turned off for this DER structure and the caller's setting is
        // restored after the outer sequence ends.
        boolean allow = dec.IndefiniteLengthAllowed();

        dec.allowIndefiniteLength(false);

        int id = dec.decodeSequence();

        // The TBSCertList is taken as raw bytes before parsing, so verification uses exactly the
        // received bytes rather than a re-encoding.
        encodedTBSCertList = dec.decodeAnyAsByteArray();
        tbsModified = false;
        decodeTBSCertList(encodedTBSCertList);

        signatureAlg.decode(dec);
        signature = dec.decodeBitString();

        dec.endOf(id);

        dec.allowIndefiniteLength(allow);
    }

    private byte[] encodeTBSCertList()
    throws ASN1Exception {
        // Reuses the decoded or previously built bytes unless a setter has marked them stale.
        if ((!tbsModified) && (encodedTBSCertList != null)) {
            return encodedTBSCertList;
        }
        DEREncoder enc = new DEREncoder();
        int tbsList = enc.encodeSequence();

        // Extensions force version 2; otherwise anything below 2 becomes 1. For example
        // setVersion(0) with no extensions gives 1 and writes no INTEGER, while version 2 writes
        // INTEGER 1.
        if (extensions.size() > 0) {
            version = 2;
        } else if (version < 2) {
            version = 1;
        }
        if (version > 1) {
            enc.encodeInteger(version-1);
        }

        sigAlg.encode(enc);

        issuer.encode(enc);

        thisUpdate.encode(enc);
        if (nextUpdate != null) {
            nextUpdate.encode(enc);
        }

        // An empty list is omitted entirely, matching the optional branch in decodeTBSCertList.
        if (entries.size() > 0) {
            int entId = enc.encodeSequenceOf();

            for (int i=0; i<entries.size(); i++) {
                X509CRLEntry entry = (X509CRLEntry)entries.elementAt(i);
                try {
                    // Each entry's own DER is inserted verbatim; an entry encoding failure is
                    // rethrown as ASN1Exception.
                    byte[] entEnc = entry.getEncoded();
                    enc.encodeAny(entEnc);
                } catch (CRLException ex) {
                    throw new ASN1Exception(ex.toString());
                }
            }

            enc.endOf(entId);
        }

        if (extensions.size() > 0) {
            int ext = enc.encodeExplicit(ASN1Tag.makeContextTag(0));
            enc.encodeAny(extensions.getEncoded());
            enc.endOf(ext);
        }

        enc.endOf(tbsList);
        // The bytes are read out before finish is called on the encoder.
        encodedTBSCertList = enc.toByteArray();
        enc.finish();
        tbsModified = false;
        return encodedTBSCertList;
    }

    @Override
    public void encode(ASN1Encoder enc)
    throws ASN1Exception {
        // Outer structure is a sequence of the TBS bytes, the algorithm and the signature bit
        // string.
        int id = enc.encodeSequence();

        byte[] tbs = encodeTBSCertList();
        enc.encodeAny(tbs);
        sigAlg.encode(enc);
        enc.encodeBitString(signature);

        enc.endOf(id);
    }

    @Override
    public boolean equals(Object other) {
        // Compares full DER encodings byte by byte against any X509CRL; an encoding failure on
        // either side yields false.
        boolean result = false;
        if (other instanceof X509CRL) {
            byte[] ours, theirs;

            try {
                ours = this.getEncoded();
                theirs = ((X509CRL)other).getEncoded();
            } catch (Exception e) {
                return false;
            }

            if (ours.length == theirs.length) {
                for (int i=0; i<ours.length; i++) {
                    if (ours[i] != theirs[i]) {
                        return false;
                    }
                }
                return true;
            }
        }
        return result;
    }

    @Override
    public int getVersion() { return version; }

    @Override
    public Principal getIssuerDN() { return (Principal)issuer; }

    @Override
    public X500Principal getIssuerX500Principal() {
        // Returns null when the issuer cannot be encoded or the bytes are rejected by
        // X500Principal.
        X500Principal p = null;
        try {
            p = new X500Principal(issuer.getEncoded());
        } catch (Exception e) {
        }
        return p;
    }

    @Override
    public java.util.Date getNextUpdate() {
        if (nextUpdate == null) {
            return null;
        }
        // A nextUpdate earlier than thisUpdate is treated as wrapped by a century: 100 years are
        // added in GMT before returning it.
        if (nextUpdate.getTime().before(thisUpdate.getTime())) {
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            cal.setTime(nextUpdate.getTime());
            cal.add(Calendar.YEAR, 100);
            return new java.util.Date(cal.getTime().getTime());
        }
        return nextUpdate.getTime();
    }

    @Override
    public java.util.Date getThisUpdate() {
        return thisUpdate.getTime();
    }

    @Override
    public byte[] getTBSCertList()
    throws CRLException {
        byte[] ret;
        try {
            ret = encodeTBSCertList();
        } catch (ASN1Exception ex) {
            throw new CRLException(ex.toString());
        }
        // Guards against an encoder that produced no bytes, reporting it as a CRLException instead
        // of returning null.
        if (ret == null) {
            throw new CRLException("Unable to encode TBSCertList");
        }
        return ret;
    }

    @Override
    public byte[] getSignature() { return signature.getAsByteArray(); }

    @Override
    public String getSigAlgName() {
        return sigAlg.getAlgName();
    }

    @Override
    public String getSigAlgOID() {
        return sigAlg.getAlg();
    }

    @Override
    public byte[] getSigAlgParams() { return sigAlg.getParameter(); }

    public void setSignature(byte[] sig) {
        // The bit string is created lazily; only modified is set because the signature lies
        // outside the signed TBS bytes.
        if (signature == null) {
            signature = new ASN1BitString();
        }
        signature.setByteArray(sig);
        modified = true;
    }

    public void setSigAlg(AlgorithmID sigAlgId) {
        // Both the inner and outer algorithm change, and since the inner one is part of the TBS,
        // both flags are set.
        sigAlg = (AlgorithmID)sigAlgId.clone();
        signatureAlg = (AlgorithmID)sigAlgId.clone();
        tbsModified = true;
        modified = true;
    }

    @Override
    public X509CRLEntry getRevokedCertificate(BigInteger serial) {
        // Linear search by serial number returning the first match, or null when no entry matches.
        for (int i=0; i<entries.size(); i++) {
            X509CRLEntry entry = (X509CRLEntry)entries.elementAt(i);
            if (serial.equals(entry.getSerialNumber())) {
                return entry;
            }
        }
        return null;
    }

    @Override
    public Set getRevokedCertificates() {
        // Returns a fresh set copy of the entries, or null rather than an empty set when there are
        // none.
        return (entries.size() > 0) ? new HashSet(entries) : null;
    }

    @Override
    public boolean isRevoked(Certificate cert) {
        X509CertImpl x509;

        // Certificates of other classes are re-parsed from their encoding; a parse failure is
        // reported as not revoked.
        if (cert instanceof X509CertImpl) {
            x509 = (X509CertImpl)cert;
        } else {
            try {
                x509 = new X509CertImpl(cert.getEncoded());
            } catch (Exception e) {
                return false;
            }
        }
        // A certificate from a different issuer is never reported as revoked, even if its serial
        // appears in the list.
        if (!issuer.equals(x509.getIssuerDN())) {
            return false;
        }
        if (getRevokedCertificate(x509.getSerialNumber()) != null) {
            return true;
        }
        return false;
    }

    @Override
    public void verify(PublicKey key)
    throws CRLException, NoSuchAlgorithmException, InvalidKeyException,
    NoSuchProviderException, SignatureException {
        // Delegates with the library's own provider name.
        verify(key, LordaraProvider.NAME);
    }

    @Override
    public void verify(PublicKey key, String sigProvider)
    throws CRLException, NoSuchAlgorithmException, InvalidKeyException,
    NoSuchProviderException, SignatureException {
        Signature sig;

        // A null provider lets the JCA pick any installed implementation of the inner algorithm.
        if (sigProvider == null) {
            sig = Signature.getInstance(getSigAlgName());
        } else {
            sig = Signature.getInstance(getSigAlgName(), sigProvider);
        }
        sig.initVerify(key);
        // Verifies over getTBSCertList, which returns the decoded bytes unless a setter has marked
        // them stale; a false result becomes a CRLException.
        sig.update(getTBSCertList());
        boolean verify = sig.verify(getSignature());
        if (!verify) {
            throw new CRLException("Bad Signature");
        }
    }

    public boolean hasExtensions() { return (extensions.size() > 0); }

    @Override
    public byte[] getEncoded()
    throws CRLException {
        try {
            // Rebuilds when the TBS or outer parts are stale or nothing is cached, and returns the
            // cached array itself rather than a copy.
            if ((tbsModified) || (modified) || (encoded == null)) {
                DEREncoder enc = new DEREncoder();
                encode(enc);
                encoded = enc.toByteArray();
                enc.finish();
                modified = false;
            }
        } catch (ASN1Exception ex) {
            throw new CRLException(ex.toString());
        }
        return encoded;
    }

    @Override
    public String toString() {
        // Builds a readable dump; X509CRLEntryImpl entries use their indented form and extensions
        // are rendered through X509ExtensionBuilder.
        StringBuffer buf = new StringBuffer(8192);

        buf.append("Version : ");
        buf.append(version);
        buf.append('\n');
        buf.append("Signature Algorithm : ");
        buf.append(sigAlg.getAlgName());
        buf.append('\n');

        buf.append("Issuer : ");
        buf.append(issuer.toString());
        buf.append('\n');

        buf.append("This Update : ");
        buf.append(thisUpdate.toString());
        buf.append('\n');
        if (nextUpdate != null) {
            buf.append("Next Update : ");
            buf.append(nextUpdate.toString());
            buf.append('\n');
        }

        buf.append("CRL Entries : ");
        buf.append(entries.size());
        buf.append(" entries\n");
        for (int i=0; i<entries.size(); i++) {
            Object entry = (Object)entries.elementAt(i);
            if (entry instanceof X509CRLEntryImpl) {
                ((X509CRLEntryImpl)entry).toString(buf, 1);
            } else {
                buf.append(entry.toString());
            }
        }
        if (extensions.size() > 0) {
            X509ExtensionBuilder builder = new X509ExtensionBuilder();
            buf.append("X509v3 Extensions :\n");
            for (int i=0; i<extensions.size(); i++) {
                Extension ext = (Extension)extensions.elementAt(i);
                builder.build(ext).toString(buf, 1);
            }
        }

        buf.append("SignatureAlgorithm : ");
        buf.append(signatureAlg.getAlgName());
        buf.append('\n');
        buf.append("Signature : ");
        buf.append(signature.getUnusedBits());
        buf.append(" unused bits\n");
        buf.append(Hex.prettyDump(signature.getAsByteArray(), 48, ' ', 1));
        buf.append('\n');

        return new String(buf);
    }

    @Override
    public Set getCriticalExtensionOIDs() {
        return extensions.getCriticalOIDs();
    }

    @Override
    public byte[] getExtensionValue(String oid) {
        return extensions.getExtensionValue(oid);
    }

    @Override
    public Set getNonCriticalExtensionOIDs() {
        return extensions.getNonCriticalOIDs();
    }

    @Override
    public boolean hasUnsupportedCriticalExtension() {
        // Any critical extension at all is reported as unsupported, since none is checked against
        // a known list.
        Set critical = extensions.getCriticalOIDs();
        return (critical != null) && !critical.isEmpty();
    }

    public void sign(PrivateKey key, AlgorithmID ai)
    throws CRLException, InvalidKeyException, NoSuchAlgorithmException {
        // Delegates with the library's own provider name.
        sign(key, ai, LordaraProvider.NAME);
    }

    public void sign(PrivateKey key, AlgorithmID ai, String provider)
    throws CRLException, InvalidKeyException, NoSuchAlgorithmException {
        Signature sig;
        try {
            if (provider == null) {
                sig = Signature.getInstance(ai.getAlgName());
            } else {
                sig = Signature.getInstance(ai.getAlgName(), provider);
            }
        } catch (NoSuchProviderException e) {
            // A missing provider is rethrown as CRLException, since this method does not declare
            // NoSuchProviderException.
            e.printStackTrace();
            throw new CRLException(e.toString());
        }
        // The algorithm is stored before encoding so the rebuilt TBS embeds it; tbsModified forces
        // that rebuild instead of reusing the cache.
        sigAlg = ai;
        tbsModified = true;
        try {
            sig.initSign(key);
            getTBSCertList();
            sig.update(getTBSCertList());
            byte[] crl_sig  = sig.sign();
            if (signature == null) {
                signature = new ASN1BitString();
            }
            signature.setByteArray(crl_sig);
            // The passed object itself becomes the outer algorithm, and modified makes getEncoded
            // rebuild the outer structure with the new signature.
            signatureAlg = ai;
            modified = true;
        } catch (SignatureException e) {
            throw new CRLException(e.toString());
        }
    }

    /**
     * Returns the live Extensions object; changes made through it do not set tbsModified, unlike
     * the methods below.
     */
    public Extensions getExtensions() { return extensions; }
    public Extension getExtension(String oid) {
        return extensions.getExtension(oid);
    }
    public void addExtension(Extension ext) {
        tbsModified = true;
        extensions.add(ext);
    }
    public void clearExtensions() {
        tbsModified = true;
        extensions.clear();
    }
    public void removeExtension(String oid) {
        tbsModified = true;
        extensions.remove(oid);
    }

    /**
     * encodeTBSCertList may still override this value, forcing 2 when extensions exist or raising
     * values below 2 to 1.
     */
    public void setVersion(int v) {
        tbsModified = true;
        version = v;
    }
    public void setThisUpdate(java.util.Date t) {
        tbsModified = true;
        thisUpdate.setTime(t);
    }
    public void setNextUpdate(java.util.Date t) {
        tbsModified = true;
        if (nextUpdate == null) {
            nextUpdate = new Time();
        }
        nextUpdate.setTime(t);
    }
    /**
     * Stores the given Name itself, whereas the String overload edits the existing Name in place.
     */
    public void setIssuerDN(Name d) {
        tbsModified = true;
        issuer = d;
    }
    public void setIssuerDN(String d) {
        tbsModified = true;
        issuer.set(d);
    }
    /**
     * Appends without checking for duplicate serial numbers; getRevokedCertificate then finds only
     * the first.
     */
    public void add(X509CRLEntry ent) {
        tbsModified = true;
        entries.addElement(ent);
    }
    public int getCRLEntrySize() {
        return entries.size();
    }
}
