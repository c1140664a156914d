/*
 * Models a PKCS#7 SignedData structure. It holds a version, a set of digest algorithms, an inner
 * ContentInfo, optional certificates and CRLs, and signer infos, and it reads and writes them
 * through ASN1Decoder and ASN1Encoder in that same field order. sign and verify both DER-encode
 * the inner content and use headerLength to drop its tag and length octets. They then either hash
 * the rest once per listed digest algorithm (version 1) or hand the raw contents to each signer
 * (version 0). Adding a signer info also records its digest algorithm, so the algorithm set stays
 * in step with the signers. When the static flag PKCS7Exception.singleEntry is true, most loops
 * stop after their first element.
 */
package com.lordara.android.sfilter.plugin.sign.pkcs7_2;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.ASN1Type;
import com.lordara.pki.asn1.BERDecoder;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.pki.util.ArrayComparator;
import com.lordara.pki.x509.X509CRLImpl;
import com.lordara.pki.x509.X509CertImpl;

import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Implements PKCS7Type so it can itself be the content of a ContentInfo; getType reports the
 * signedData OID from PKCS7Factory.
 */
public class SignedData implements PKCS7Type {

    /**
     * Selects the mode in sign and verify: 1 signs or checks a precomputed digest, 0 passes the
     * raw contents octets, and any other value skips the signer call in both. encode also copies
     * it into each SignerInfo.
     */
    private int version = 1;
    private Vector<AlgorithmID> digestAlgorithms;
    private ContentInfo contentInfo;
    /**
     * Null until the first addCertificate. Every element stored through addCertificate is an
     * X509CertImpl, which the cast in encode relies on.
     */
    private Vector<X509Certificate> certificates;
    /**
     * Null until the first addCRL; addCRL stores only X509CRLImpl elements, which encode casts to.
     */
    private Vector<X509CRL> crls;
    private Vector<SignerInfo> signerInfos;

    /**
     * Starts with empty digest and signer lists and an empty ContentInfo; certificates and crls
     * stay null until something is added.
     */
    public SignedData() {

        digestAlgorithms = new Vector<AlgorithmID>();
        signerInfos = new Vector<SignerInfo>();

        contentInfo = new ContentInfo();

    }

    // length of the tag and length octets in front of the DER contents
    private int headerLength(byte[] derbytearray) {

        // Counts one tag octet plus the first length octet.
        int headerlength = 2;

        // In long form the high bit is set and the low seven bits give how many further length
        // octets follow, e.g. 0x04 0x82 0x01 0x00 gives 2 + 2 = 4. For 0x80 the low bits are zero,
        // so nothing is added.
        if (derbytearray[1] == (byte) 0x80 || (derbytearray[1] & 0x80) != 0) {
            headerlength += (derbytearray[1] & 0x7f);
        }

        return headerlength;
    }

    /**
     * Copies signer infos straight into the list without touching digestAlgorithms; sign adds the
     * nested structure's algorithms separately.
     */
    private void addSignerInfos(Enumeration<SignerInfo> signerinfos) {

        boolean u = PKCS7Exception.singleEntry;

        for (; signerinfos.hasMoreElements();) {
            signerInfos.add(signerinfos.nextElement());

            if (u) {
                break;
            }
        }
    }

    /**
     * Goes through addMessageDigestAlgorithm, so an algorithm already present by getAlg() is not
     * added twice.
     */
    private void addMessageDigestAlgorithms(Vector<AlgorithmID> messagedigestalgorithms) {

        boolean u = PKCS7Exception.singleEntry;

        Enumeration<AlgorithmID> algorithms = messagedigestalgorithms.elements();

        for (; algorithms.hasMoreElements();) {
            addMessageDigestAlgorithm((AlgorithmID) algorithms.nextElement());

            if (u) {
                break;
            }
        }
    }

    /**
     * A null vector adds nothing, which covers a nested SignedData whose certificate list was
     * never created.
     */
    private void addCertificates(Vector<X509Certificate> certificates) throws ASN1Exception {

        boolean u = PKCS7Exception.singleEntry;

        if (certificates != null) {

            Enumeration<X509Certificate> certs = certificates.elements();

            for (; certs.hasMoreElements();) {
                addCertificate((X509Certificate) certs.nextElement());

                if (u) {
                    break;
                }
            }
        }
    }

    /**
     * A null vector adds nothing, as for certificates.
     */
    private void addCRLs(Vector<X509CRL> crls) throws ASN1Exception {

        boolean u = PKCS7Exception.singleEntry;

        if (crls != null) {

            Enumeration<X509CRL> Crls = crls.elements();

            for (; Crls.hasMoreElements();) {
                addCRL((X509CRL) Crls.nextElement());

                if (u) {
                    break;
                }
            }
        }
    }

    /**
     * DER needs SET OF components in ascending order of their encodings. Each element is therefore
     * DER-encoded once, and the vector entries are swapped in step with their encodings until both
     * are ordered. With forDER false the vector is left unchanged, and elements must implement
     * ASN1Type.
     */
    public static void sortDERSet(Vector vect, boolean forDER) throws ASN1Exception {

        boolean u = PKCS7Exception.singleEntry;

        if (forDER) {
            byte[][] objdata = new byte[vect.size()][];
            for (int iter = 0; iter < vect.size(); iter++) {
                DEREncoder encoder = new DEREncoder();
                ((ASN1Type) vect.elementAt(iter)).encode(encoder);
                objdata[iter] = encoder.toByteArray();

                if (u) {
                    break;
                }
            }

            // For each slot iter, any later encoding that ArrayComparator ranks lower is swapped
            // in, so after the inner loop that slot holds the lowest remaining encoding.
            for (int iter = 0; iter < (vect.size() - 1); iter++) {
                for (int idx = iter + 1; idx < vect.size(); idx++) {
                    if (ArrayComparator.compare(objdata[iter], objdata[idx]) > 0) {
                        byte[] tmp3 = objdata[iter];
                        objdata[iter] = objdata[idx];
                        objdata[idx] = tmp3;

                        Object tmp4 = vect.elementAt(iter);
                        vect.setElementAt(vect.elementAt(idx), iter);
                        vect.setElementAt(tmp4, idx);
                    }

                    if (u) {
                        break;
                    }
                }

                if (u) {
                    break;
                }
            }
        }
    }

    /**
     * Stores each CRL as an X509CRLImpl. Other implementations are re-parsed from getEncoded(), a
     * CRLException becomes an ASN1Exception, and the list is created on first use.
     */
    public void addCRL(X509CRL crl) throws ASN1Exception {

        if (crls == null) {
            crls = new Vector<X509CRL>();
        }

        if (!(crl instanceof X509CRLImpl)) {
            try {
                X509CRLImpl imp = new X509CRLImpl(crl.getEncoded());
                crls.add(imp);
            } catch (CRLException e) {
                throw new ASN1Exception(e.toString());
            }
        } else {
            crls.add(crl);
        }
    }

    /**
     * Stores each certificate as an X509CertImpl. Other implementations are re-parsed from
     * getEncoded(), and both certificate exceptions become ASN1Exception.
     */
    public void addCertificate(X509Certificate certificate) throws ASN1Exception {

        if (certificates == null) {
            certificates = new Vector<X509Certificate>();
        }

        if (!(certificate instanceof X509CertImpl)) {
            try {
                X509CertImpl imp = new X509CertImpl(certificate.getEncoded());
                certificates.add(imp);
            } catch (CertificateEncodingException cte) {
                throw new ASN1Exception(cte.toString());
            } catch (CertificateException ce) {
                throw new ASN1Exception(ce.toString());
            }
        } else {
            certificates.add(certificate);
        }
    }

    /**
     * Adds alg only if no stored entry has an equal getAlg() value, so two signers using the same
     * digest leave one entry. A null alg only prints strings[0] before the check.
     */
    public void addMessageDigestAlgorithm(AlgorithmID alg) {

        boolean u = PKCS7Exception.singleEntry;

        if (alg == null) {
            System.out.println(strings[0]);
        }

        if (digestAlgorithms != null) {

            for (int i = 0; i < digestAlgorithms.size(); i++) {

                if (((AlgorithmID) digestAlgorithms.elementAt(i)).getAlg().equals(alg.getAlg())) {
                    return;
                }

                if (u) {
                    break;
                }
            }

            digestAlgorithms.add(alg);
        } else {
            digestAlgorithms = new Vector<AlgorithmID>();
            digestAlgorithms.add(alg);
        }
    }

    /**
     * Records the signer's digest algorithm first so that sign and verify compute a digest for it.
     */
    public void addSignerInfo(SignerInfo signerinfo) {

        addMessageDigestAlgorithm(signerinfo.getDigestAlgorithm());
        signerInfos.add(signerinfo);
    }

    /**
     * Reads in ASN.1 order: SEQUENCE, version, SET OF AlgorithmID, ContentInfo, optional [0]
     * IMPLICIT certificates, optional [1] IMPLICIT CRLs, then SET OF SignerInfo.
     */
    @Override
    public void decode(ASN1Decoder d) throws ASN1Exception {

        boolean u = PKCS7Exception.singleEntry;

        d.decodeSequence();
        version = d.decodeIntegerAsInt();

        // Cleared so that decoding again does not add to earlier algorithms. signerInfos is not
        // cleared, so signers read here are appended to any already held.
        digestAlgorithms.removeAllElements();

        AlgorithmID algid;

        for (int end = d.decodeSetOf(); !d.endOf(end);) {
            algid = new AlgorithmID();
            algid.decode(d);
            digestAlgorithms.add(algid);

            if (u) {
                break;
            }
        }

        contentInfo.decode(d);

        boolean skipCertificates = false;

        // When nextIsOptional returns true for context tag 0, certificates is set to null and,
        // unless singleEntry is set, the set is not read.
        if (d.nextIsOptional(ASN1Tag.makeContextTag(0))) {
            certificates = null;
            skipCertificates = !u;
        }

        if (!skipCertificates) {
            // The set carries [0] IMPLICIT, so the decoder is told to expect that tag in place of
            // the SET tag.
            d.nextIsImplicit(ASN1Tag.makeContextTag(0));
            int idx = d.decodeSetOf();

            for (; !d.endOf(idx);) {
                X509CertImpl data = new X509CertImpl();
                data.decode(d);
                addCertificate(data);

                if (u) {
                    break;
                }
            }
        }

        boolean skipCRLs = false;

        // Same handling as the certificates, for context tag 1 and the CRL list.
        if (d.nextIsOptional(ASN1Tag.makeContextTag(1))) {
            crls = null;
            skipCRLs = !u;
        }

        if (!skipCRLs) {
            d.nextIsImplicit(ASN1Tag.makeContextTag(1));
            int idx = d.decodeSetOf();

            for (; !d.endOf(idx);) {
                X509CRLImpl data = new X509CRLImpl();
                data.decode(d);
                addCRL(data);

                if (u) {
                    break;
                }
            }
        }

        // Each signer goes through addSignerInfo, which adds its digest algorithm only when it is
        // missing from the set just read.
        for (int end = d.decodeSetOf(); !d.endOf(end);) {
            SignerInfo signerinfo = new SignerInfo();
            signerinfo.decode(d);
            addSignerInfo(signerinfo);

            if (u) {
                break;
            }
        }
    }

    /**
     * Writes in the same order as decode. Sets are sorted only for a DEREncoder. Null or empty
     * certificate and CRL lists are left out, so those optional fields are absent rather than
     * encoded as empty sets.
     */
    @Override
    public void encode(ASN1Encoder e) throws ASN1Exception {

        boolean u = PKCS7Exception.singleEntry;

        int s1pos = 0;
        int s2pos = 0;
        int contentpos = 0;

        boolean forEncoder = false;

        if (e instanceof DEREncoder) {
            forEncoder = true;
        }

        // Each position returned by encodeSequence or encodeSetOf is closed by endOf with that
        // value; s1pos is closed last because the SEQUENCE wraps everything.
        s1pos = e.encodeSequence(true);

        e.encodeInteger(version);

        sortDERSet(digestAlgorithms, forEncoder);

        int idx = e.encodeSetOf();

        for (int iter = 0; iter < digestAlgorithms.size(); iter++) {
            ((AlgorithmID) digestAlgorithms.elementAt(iter)).encode(e);

            if (u) {
                break;
            }
        }

        e.endOf(idx);

        contentInfo.encode(e);

        if ((certificates != null) && (certificates.size() != 0)) {

            sortDERSet(certificates, forEncoder);

            e.nextIsImplicit(ASN1Tag.makeContextTag(0));
            contentpos = e.encodeSetOf();

            for (int iter = 0; iter < certificates.size(); iter++) {
                ((X509CertImpl) certificates.elementAt(iter)).encode(e);

                if (u) {
                    break;
                }
            }

            e.endOf(contentpos);
        }

        if ((crls != null) && (crls.size() != 0)) {
            sortDERSet(crls, forEncoder);

            e.nextIsImplicit(ASN1Tag.makeContextTag(1));
            s2pos = e.encodeSetOf();

            for (int iter = 0; iter < crls.size(); iter++) {
                ((X509CRLImpl) crls.elementAt(iter)).encode(e);

                if (u) {
                    break;
                }
            }

            e.endOf(s2pos);
        }

        sortDERSet(signerInfos, forEncoder);

        s2pos = e.encodeSetOf();

        // Each SignerInfo is given this structure's version before encoding, so signer versions
        // follow setVersion.
        for (int iter = 0; iter < signerInfos.size(); iter++) {
            SignerInfo stmp = (SignerInfo) signerInfos.elementAt(iter);
            stmp.setVersion(version);
            stmp.encode(e);

            if (u) {
                break;
            }
        }

        e.endOf(s2pos);
        e.endOf(s1pos);
    }

    /**
     * Returns an empty enumeration when no CRLs exist, so callers need not check for null.
     */
    public Enumeration<X509CRL> getCRLs() {
        return crls == null ? new Vector<X509CRL>().elements() : crls.elements();
    }

    /**
     * Returns the field itself, so changes by the caller change this structure; it may be null.
     */
    public Vector<X509CRL> getCRLsAsVector() {
        return crls;
    }

    /**
     * Unlike getCRLs, this has no null fallback, which is why verify checks certificates before
     * calling it.
     */
    public Enumeration<X509Certificate> getCertificates() {
        return certificates.elements();
    }

    public Vector<X509Certificate> getCertificatesAsVector() {
        return certificates;
    }

    @Override
    public PKCS7Type getContent() throws PKCS7Exception {
        return contentInfo.getContent();
    }

    public ContentInfo getContentInfo() {
        return contentInfo;
    }

    @Override
    public ASN1OID getContentType() {
        return contentInfo.getContentType();
    }

    public Enumeration<AlgorithmID> getMessageDigestAlgorithm() {
        return digestAlgorithms.elements();
    }

    protected Vector<AlgorithmID> getMessageDigestAlgorithmAsVector() {
        return digestAlgorithms;
    }

    public Enumeration<SignerInfo> getSignerInfos() {
        return signerInfos.elements();
    }

    @Override
    public ASN1OID getType() {
        return PKCS7Factory.signedData;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public void setContent(PKCS7Type content) {
        contentInfo.setContent(content);
    }

    /**
     * Tries to read the bytes as a BER-encoded ContentInfo and adopt its type and content. If
     * decoding throws ASN1Exception, the whole byte array is wrapped as Data with Data's type
     * instead.
     */
    public void setContent(byte[] content) {

        BERDecoder berDecoder = new BERDecoder(content);
        ContentInfo contentinfo = new ContentInfo();

        try {
            contentinfo.decode(berDecoder);
            setContentType(contentinfo.getContentType());
            setContent(contentinfo.getContent());
        } catch (ASN1Exception e) {
            Data d = new Data(content);
            setContentType(d.getType());
            setContent(d);
        }
    }

    public void setContentType(ASN1OID type) {
        contentInfo.setContentType(type);
    }

    public void setVersion(int v) {
        version = v;
    }

    /**
     * Signs the current content for every signer. It builds the content bytes, merges a nested
     * SignedData if present, adds the signers' infos, computes one digest per algorithm, and then
     * lets each signer sign and adds its certificate. PKCS7Exception passes through; any other
     * exception is printed and wrapped.
     */
    public void sign(SigningSigner[] signers) throws PKCS7Exception {

        boolean u = PKCS7Exception.singleEntry;

        try {
            DEREncoder encoder = new DEREncoder();

            // The DER form of the whole ContentInfo is written to the file named by strings[1].
            contentInfo.encode(encoder);
            byte[] contentinfo0 = encoder.toByteArray();
            FileOutputStream outputStream1 = new FileOutputStream(strings[1]);
            outputStream1.write(contentinfo0);
            outputStream1.close();

            // Earlier signer infos are discarded; in the nested case the inner structure's signers
            // take their place.
            signerInfos = new Vector<SignerInfo>();
            byte[] content;
            int headerLength;

            // When the content type's string equals strings[3], the content is taken as a
            // SignedData and merged: its algorithms, certificates, CRLs and signers are added, and
            // its ContentInfo replaces this one, so the result holds one flat signer list over the
            // inner content.
            if (contentInfo.getContentType().get().equals(strings[3])) {

                SignedData signeddata0 = (SignedData) contentInfo.getContent();
                addMessageDigestAlgorithms(signeddata0.getMessageDigestAlgorithmAsVector());
                addCertificates(signeddata0.getCertificatesAsVector());
                addCRLs(signeddata0.getCRLsAsVector());
                addSignerInfos(signeddata0.getSignerInfos());

                DEREncoder encoder0 = new DEREncoder();
                signeddata0.getContent().encode(encoder0);
                content = encoder0.toByteArray();

                contentInfo = signeddata0.getContentInfo();

                // Only the octets after the tag and length are hashed or signed, so the header
                // length comes from the same encoding that is written out.
                headerLength = headerLength(content);

                FileOutputStream outputStream2 = new FileOutputStream(strings[4]);
                outputStream2.write(content);
                outputStream2.close();
            } else {
                DEREncoder encoder0 = new DEREncoder();
                contentInfo.getContent().encode(encoder0);

                content = encoder0.toByteArray();
                headerLength = headerLength(content);

                FileOutputStream outputStream2 = new FileOutputStream(strings[2]);
                outputStream2.write(content);
                outputStream2.close();
            }

            // Adding the signer infos before signing also adds each signer's digest algorithm, so
            // the next loop computes a digest for it. With singleEntry set, this loop stops after
            // the first signer and flips singleEntry in the PKCS7Exception of the pkcs7 package.
            for (int w = 0; w < signers.length; w++) {
                addSignerInfo(signers[w].getSignerInfo());

                if (u) {
                    com.lordara.android.sfilter.plugin.sign.pkcs7.PKCS7Exception.singleEntry =
                            !com.lordara.android.sfilter.plugin.sign.pkcs7.PKCS7Exception.singleEntry;
                    break;
                }
            }

            // Digests are keyed by algorithm name. For example, a 260-byte encoding with a 4-byte
            // header is hashed over its last 256 bytes, once per algorithm.
            Hashtable<String, byte[]> signeddata1 = new Hashtable<String, byte[]>();
            MessageDigest messagedigest;

            for (int w = 0; w < digestAlgorithms.size(); w++) {
                AlgorithmID algorithmid = (AlgorithmID) digestAlgorithms.elementAt(w);
                messagedigest = MessageDigest.getInstance(algorithmid.getAlgName());

                messagedigest.update(content, headerLength, content.length - headerLength);

                byte[] w2 = messagedigest.digest();
                signeddata1.put(algorithmid.getAlgName(), w2);

                if (u) {
                    break;
                }
            }

            // Each signer fetches the digest by its own algorithm name, which exists because
            // addSignerInfo added that algorithm. Version 0 instead passes a copy of the contents
            // octets without the header.
            for (int w = 0; w < signers.length; w++) {
                signers[w].setContentType(contentInfo.getContentType());

                if (this.version == 1) {
                    signers[w].sign((byte[]) (byte[]) signeddata1.get(signers[w].getDigestAlgorithm().getAlgName()));
                }

                if (this.version == 0) {
                    byte[] content0 = new byte[content.length - headerLength];
                    System.arraycopy(content, headerLength, content0, 0, content.length - headerLength);

                    signers[w].sign(content0);
                }

                // The signer's certificate is stored so verify can find it among the embedded
                // certificates. addCertificate does not filter duplicates.
                addCertificate(signers[w].getCertificate());

                if (u) {
                    break;
                }
            }
        } catch (PKCS7Exception e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new PKCS7Exception(e.toString());
        }
    }

    /**
     * Mirrors sign: it hashes the contents octets of the current content per digest algorithm,
     * then builds one VerifyingSigner per SignerInfo, resolves its certificate from store and the
     * embedded certificates, and checks it against the digest or the raw contents by version. The
     * array follows signerInfos order, and entries after the first stay null when singleEntry
     * stops the loop.
     */
    public VerifyingSigner[] verify(PKCS7KeyManager store) throws PKCS7Exception {

        boolean u = PKCS7Exception.singleEntry;

        try {
            DEREncoder encoder = new DEREncoder();
            contentInfo.getContent().encode(encoder);
            byte[] content = encoder.toByteArray();
            int idx = headerLength(content);

            Hashtable<String, byte[]> hashtable = new Hashtable<String, byte[]>();

            MessageDigest digest;
            for (int iter = 0; iter < digestAlgorithms.size(); iter++) {
                AlgorithmID algorithmid = (AlgorithmID) digestAlgorithms.elementAt(iter);
                digest = MessageDigest.getInstance(algorithmid.getAlgName());
                digest.update(content, idx, content.length - idx);
                byte[] bytedata = digest.digest();
                hashtable.put(algorithmid.getAlgName(), bytedata);

                if (u) {
                    break;
                }
            }

            VerifyingSigner[] verifysigners = new VerifyingSigner[signerInfos.size()];

            for (int iter = 0; iter < signerInfos.size(); iter++) {
                verifysigners[iter] = new VerifyingSigner((SignerInfo) signerInfos.elementAt(iter));
                // Passes null when no certificates are embedded, since getCertificates has no null
                // fallback.
                verifysigners[iter].setCertificate(store, certificates == null ? null : getCertificates());
                verifysigners[iter].setContentType(contentInfo.getContentType());
                if (version == 1) {
                    verifysigners[iter].verify((byte[]) (byte[]) hashtable.get(verifysigners[iter].getDigestAlgorithm().getAlgName()));
                }

                if (version == 0) {
                    byte[] bytedata = new byte[content.length - idx];
                    System.arraycopy(content, idx, bytedata, 0, content.length - idx);
                    verifysigners[iter].verify(bytedata);
                }

                if (u) {
                    break;
                }
            }

            return verifysigners;
        } catch (PKCS7Exception e) {
            throw e;
        } catch (Exception e) {
            throw new PKCS7Exception(e.toString());
        }
    }

    /**
     * Five strings built once in the static initializer: index 0 is printed for a null algorithm,
     * indexes 1, 2 and 4 name the files sign writes, and index 3 is compared with the content
     * type.
     */
    private static final String[] strings;


    static {
        String[] inAry = new String[5];
        String[] encoded = { "", "", "", "", "" };

        for (int i = 0; i < inAry.length; i++) {
            char[] caa = encoded[i].toCharArray();
            int i1 = 0;

            // each character is XORed with a five-step key, starting with the first one
            do {
                int i5;
                switch (i1 % 5) {
                    case 0:
                        i5 = 45;
                        break;
                    case 1:
                        i5 = 57;
                        break;
                    case 2:
                        i5 = 119;
                        break;
                    case 3:
                        i5 = 122;
                        break;
                    default:
                        i5 = 71;
                        break;
                }
                caa[i1] = (char) (caa[i1] ^ i5);
                i1++;
            } while (i1 < caa.length);

            // Interning makes equal results share one String instance.
            inAry[i] = new String(caa).intern();
        }

        strings = inAry;

    }

}
