/*
 * Models an OCSP request as an ASN.1 object: a signed part holding an optional version, an
 * optional requestor name, a list of Request entries and optional extensions, followed by an
 * optional signature block with the algorithm, the signature bits and certificates. getTBSRequest
 * caches the DER of the signed part, and the tbsModified flag marks that cache stale whenever
 * requests, extensions or the signing algorithm change. encode embeds those cached bytes, and
 * getEncoded caches the whole encoding using the inherited modified flag. sign and verify both
 * work on getTBSRequest, so they see the same bytes.
 */
package com.lordara.pki.ocsp;

import com.lordara.pki.asn1.ASN1BitString;
import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.DERDecoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.ASN1Object;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.pki.asn1.useful.Extension;
import com.lordara.pki.asn1.useful.Extensions;
import com.lordara.pki.asn1.useful.GeneralName;
import com.lordara.pki.asn1.useful.GeneralNameInterface;
import com.lordara.pki.x509.Certificates;
import com.lordara.pki.x509.X509CertImpl;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;

public class OCSPRequest extends ASN1Object {
    /**
     * Context tags for the explicit [0] version, [1] requestor and [2] fields of the signed part;
     * REQUESTLIST tags the extensions, while the request list itself is an untagged sequence.
     */
    private static final int VERSION = ASN1Tag.makeContextTag(0);
    private static final int REQUESTOR = ASN1Tag.makeContextTag(1);
    private static final int REQUESTLIST = ASN1Tag.makeContextTag(2);

    /**
     * Kept one above the encoded value: 1 is the default and is left out of the encoding, and 2 is
     * written as INTEGER 1.
     */
    private int version = 1;
    /**
     * Set by every mutator of requests or extensions and by sign, so the next getTBSRequest
     * rebuilds encodedTBSReq instead of returning stale bytes.
     */
    private boolean tbsModified = false;
    private byte[] encodedTBSReq = null;

    /**
     * A null name is left out of the encoding, and decode sets it null when the field is absent.
     */
    private GeneralName requestor = new GeneralName();
    private Vector reqs = new Vector();
    private Extensions exts = new Extensions();
    /**
     * encode writes the signature block only when signAlg and signature are both non-null;
     * decoding an unsigned request sets both to null.
     */
    private AlgorithmID signAlg = null;
    private ASN1BitString signature = new ASN1BitString();
    /**
     * Certificates are written only inside the signature block, so they are dropped from the
     * encoding of an unsigned request.
     */
    private Certificates certs = new Certificates();

    public OCSPRequest() {
    }

    /**
     * Keeps a copy of the input as the cached encoding, so getEncoded returns the input bytes
     * unchanged until something is modified.
     */
    public OCSPRequest(byte[] data)
            throws ASN1Exception {
        this();
        DERDecoder dec = new DERDecoder(data);
        decode(dec);

        this.encoded = (byte[]) data.clone();
        this.modified = false;
    }

    /**
     * Builds an unsigned request with a single entry whose CertID is hashed with SHA1.
     */
    public OCSPRequest(X509Certificate ca,
                       X509Certificate cert)
            throws OCSPException {
        this();
        add(ca, cert);
    }

    public byte[] getTBSRequest()
            throws ASN1Exception {
        // decode never fills encodedTBSReq, so for a parsed request the signed part is re-encoded
        // from the decoded fields.
        if (this.tbsModified || this.encodedTBSReq == null) {
            DEREncoder enc = new DEREncoder();
            int tbsReq = enc.encodeSequence();
            int exp;

            // The default version 1 is omitted; for example version 2 writes [0] INTEGER 1.
            if (version > 1) {
                exp = enc.encodeExplicit(VERSION);
                enc.encodeInteger(version - 1);
                enc.endOf(exp);
            }
            if (!requestor.isNullName()) {
                exp = enc.encodeExplicit(REQUESTOR);
                requestor.encode(enc);
                enc.endOf(exp);
            }

            // The request sequence is always written, even when it holds no entries.
            exp = enc.encodeSequenceOf();
            for (int i = 0; i < this.reqs.size(); i++) {
                Request req = (Request) this.reqs.elementAt(i);
                req.encode(enc);
            }
            enc.endOf(exp);

            if (this.exts.size() > 0) {
                exp = enc.encodeExplicit(REQUESTLIST);
                this.exts.encode(enc);
                enc.endOf(exp);
            }

            enc.endOf(tbsReq);

            this.encodedTBSReq = enc.toByteArray();
            this.tbsModified = false;
            // A new signed part means the outer encoding is stale as well, so getEncoded must
            // rebuild it.
            this.modified = true;

            return this.encodedTBSReq;
        }
        else {
            return this.encodedTBSReq;
        }
    }

    public void encode(ASN1Encoder enc)
            throws ASN1Exception {

        int id = enc.encodeSequence();
        // The cached signed bytes go in as an already encoded element, so the encoding holds
        // exactly the bytes that were signed.
        enc.encodeAny(getTBSRequest());

        if (this.signature != null && this.signAlg != null) {
            int exp = enc.encodeExplicit(ASN1Tag.makeContextTag(0));

            int sig = enc.encodeSequence();
            this.signAlg.encode(enc);
            enc.encodeBitString(this.signature);
            if (this.certs.size() > 0) {
                // Certificates sit in their own explicit [0] inside the signature sequence.
                int exp2 = enc.encodeExplicit(ASN1Tag.makeContextTag(0));
                this.certs.encode(enc);
                enc.endOf(exp2);
            }
            enc.endOf(sig);

            enc.endOf(exp);
        }

        enc.endOf(id);
    }

    public void decode(ASN1Decoder dec)
            throws ASN1Exception {
        int reqseq = dec.decodeSequence();
        int tbsreq = dec.decodeSequence();

        // An absent [0] field means the default version.
        if (dec.nextIsDefault(ASN1Tag.makeExplicitTag(0))) {
            this.version = 1;
        }
        else {
            // the version is kept one above its encoded value
            int exp = dec.decodeExplicit(ASN1Tag.makeContextTag(0));
            this.version = dec.decodeIntegerAsInt();
            this.version++;
            dec.endOf(exp);
        }
        // An absent requestor becomes a null name so that re-encoding leaves it out again.
        if (dec.nextIsOptional(ASN1Tag.makeExplicitTag(1))) {
            this.requestor.setNull();
        }
        else {
            int exp = dec.decodeExplicit(ASN1Tag.makeContextTag(1));
            this.requestor.decode(dec);
            dec.endOf(exp);
        }

        // Clearing first stops a reused object from keeping old entries; the loop reads Request
        // entries until the sequence ends.
        this.reqs.clear();
        int exp = dec.decodeSequenceOf();
        while (!dec.endOf(exp)) {
            Request req = new Request();
            req.decode(dec);
            this.reqs.addElement(req);
        }

        this.exts.clear();
        if (!dec.nextIsOptional(ASN1Tag.makeExplicitTag(2))) {
            exp = dec.decodeExplicit(ASN1Tag.makeContextTag(2));
            this.exts.decode(dec);
            dec.endOf(exp);
        }

        dec.endOf(tbsreq);
        // Cleared on both paths, so an unsigned request keeps no certificates from earlier use.
        this.certs.clear();
        if (dec.nextIsOptional(ASN1Tag.makeExplicitTag(0))) {
            this.signature = null;
            this.signAlg = null;
        }
        else {
            exp = dec.decodeExplicit(ASN1Tag.makeContextTag(0));
            int sigseq = dec.decodeSequence();

            // Reuses an existing AlgorithmID and creates one only after an earlier decode set it
            // to null.
            if (this.signAlg == null) {
                this.signAlg = new AlgorithmID();
            }
            this.signAlg.decode(dec);
            signature = dec.decodeBitString();
            if (!dec.nextIsOptional(ASN1Tag.makeExplicitTag(0))) {
                int exp2 = dec.decodeExplicit(ASN1Tag.makeContextTag(0));
                this.certs.decode(dec);
                dec.endOf(exp2);
            }
            dec.endOf(sigseq);

            dec.endOf(exp);
        }
        dec.endOf(reqseq);
    }

    public byte[] getEncoded()
            throws ASN1Exception {
        // tbsModified is checked too, because encode takes the signed part from getTBSRequest.
        if (this.tbsModified || this.modified || this.encoded == null) {
            DEREncoder enc = new DEREncoder();
            encode(enc);
            this.encoded = enc.toByteArray();
            enc.finish();
            this.modified = false;
        }
        return this.encoded;
    }

    public byte[] getSignature() {
        // These getters require a signed request; after decoding an unsigned one, signature and
        // signAlg are null.
        return this.signature.getAsByteArray();
    }

    public String getSigAlgName() {
        return this.signAlg.getAlgName();
    }

    public String getSigAlgOID() {
        return this.signAlg.getAlg();
    }

    public byte[] getSigAlgParams() {
        return this.signAlg.getParameter();
    }

    public boolean isSigned() {
        // Reports whether a signing algorithm is set.
        return this.signAlg != null && this.signAlg != null;
    }

    public void verify(PublicKey key)
            throws OCSPException {
        // Uses the library's own provider name.
        verify(key, "Lordara");
    }

    public void verify(PublicKey key, String sigProvider)
            throws OCSPException {
        boolean verify;
        try {
            Signature sig;

            // The algorithm comes from signAlg, and the bytes checked are getTBSRequest; any
            // lookup, key or encoding failure is wrapped in OCSPException, and a false result
            // raises "Bad Signature".
            sig = Signature.getInstance(getSigAlgName(), sigProvider);
            sig.initVerify(key);
            sig.update(getTBSRequest());

            verify = sig.verify(getSignature());
        } catch (Exception ex) {
            throw new OCSPException(ex);
        }
        if (!verify) {
            throw new OCSPException("Bad Signature");
        }
    }

    public void sign(PrivateKey key, AlgorithmID ai)
            throws OCSPException {
        sign(key, ai, "Lordara");
    }

    public void sign(PrivateKey key, AlgorithmID ai, String provider)
            throws OCSPException {
        try {
            Signature sig;

            // The provider lookup runs before any field changes, so an unknown algorithm or
            // provider leaves the request as it was.
            sig = Signature.getInstance(ai.getAlgName(), provider);
            this.signAlg = (AlgorithmID) ai.clone();
            // Marks the signed part stale so the bytes signed are freshly encoded from the current
            // fields.
            this.tbsModified = true;

            sig.initSign(key);
            sig.update(getTBSRequest());

            if (this.signature == null) {
                this.signature = new ASN1BitString();
            }
            signature.setByteArray(sig.sign());
            this.modified = true;
        } catch (Exception ex) {
            throw new OCSPException(ex);
        }
    }

    public void sign(X509Certificate cert,
                     PrivateKey key, AlgorithmID ai)
            throws OCSPException {
        sign(cert, key, ai, "Lordara");
    }

    public void sign(X509Certificate cert,
                     PrivateKey key, AlgorithmID ai, String provider)
            throws OCSPException {
        // The requestor is set before signing because it lies inside the signed bytes, and
        // sign(key, ai, provider) then marks the signed part stale so the new name is encoded.
        if (cert instanceof X509CertImpl) {
            this.requestor.set((GeneralNameInterface) ((X509CertImpl) cert).getSubjectDN());
        }
        else {
            this.requestor.set(GeneralName.directoryName,
                    cert.getSubjectDN().toString());
        }
        // Each call appends another certificate, so signing twice leaves both in the list.
        this.certs.add(cert);
        sign(key, ai, provider);
    }


    public byte[] getExtensionValue(String oid) {
        Extension extn;

        extn = this.exts.getExtension(oid);

        // Returns null when no extension has that OID.
        return extn != null ? extn.getExtValue() : null;
    }

    public void addExtension(Extension ext) {
        this.tbsModified = true;
        this.exts.add(ext);
    }

    public void clearExtensions() {
        this.tbsModified = true;
        this.exts.clear();
    }

    public void removeExtension(String oid) {
        this.tbsModified = true;
        this.exts.remove(oid);
    }

    /**
     * Entries are encoded in the order they were added.
     */
    public void add(Request req) {
        this.tbsModified = true;
        this.reqs.addElement(req);
    }

    public void add(X509Certificate ca, X509Certificate crt)
            throws OCSPException {
        add("SHA1", ca, crt);
    }

    public void add(String hash, X509Certificate ca, X509Certificate crt)
            throws OCSPException {
        // An unknown hash name throws from the Request constructor before the flag matters, and no
        // entry is added.
        this.tbsModified = true;
        this.reqs.addElement(new Request(hash, ca, crt));
    }

    public Enumeration getRequests() {
        return this.reqs.elements();
    }

    public Request getRequestAt(int i) {
        // Out-of-range indexes return null instead of throwing; for example with 2 entries, index
        // 2 gives null.
        return (i >= 0 && i <= this.reqs.size() - 1) ? (Request) this.reqs.elementAt(i)
                : null;
    }

    public int size() {
        return this.reqs.size();
    }
}
