/*
 * Builds, encodes, decodes and opens a PKCS #7 signed-and-enveloped message. signAndSeal digests
 * the content and has each signer sign it, encrypts the content with one symmetric key, and
 * encrypts that key for each recipient; it then sets status 3. encode writes the fields as one
 * SEQUENCE and, for a DER encoder, first sorts the digest, certificate, CRL and signer sets in
 * place; decode reads the same layout back and also sets status 3. openAndVerify requires status
 * 3. It recovers the content key through the first recipient whose private key is found, decrypts
 * the content and verifies each signer. The static singleCertificateOnly flag, shared with
 * PKCS7EncryptedType, makes every loop that tests it stop after its first element.
 */
package com.lordara.android.sfilter.plugin.sign.pkcs7;

import com.lordara.pki.asn1.ASN1Decoder;
import com.lordara.pki.asn1.ASN1Encoder;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.ASN1Type;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.OIDDictionary;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.pki.util.ArrayComparator;
import com.lordara.pki.x509.X509CRLImpl;
import com.lordara.pki.x509.X509CertImpl;

import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.SecretKeySpec;

/**
 * A <code>SignedAndEnvelopedData</code> type represents
 * a PKCS #7 Signed Data and Enveloped Data Content Type.
 * <pre><code>
 * <i>Syntactic definition</i>
 * SignedAndEnvelopedData ::= SEQUENCE {
 *   version Version,
 *   recipientInfos RecipientInfos,
 *   digestAlgorithms DigestAlgorithmIdentifiers,
 *   encryptedContentInfo EncryptedContentInfo,
 *   certificates
 *         [0] IMPLICIT ExtendedCertificatesAndCertificates
 *               OPTIONAL,
 *   crls
 *         [1] IMPLICIT CertificateRevocationLists OPTIONAL,
 *   signerInfos SignerInfos }
 *
 * DigestAlgorithmIdentifiers ::=
 *   SET OF DigestAlgorithmIdentifier
 *
 * SignerInfos ::=
 *   SET OF SignerInfo
 * </code></pre>
 */
public class SignedAndEnvelopedData
extends PKCS7EncryptedType {

    /**
     * Three message strings filled by the static block: entries 0 and 1 are exception messages in
     * openAndVerify, and entry 2 is the provider name passed to Cipher.getInstance.
     */
    private static final String[] strings;

    static {
        // Each entry goes through xorToChars and then xorToString, so the first character of a
        // one-character input is masked twice.
        String[] decoded = new String[3];
        decoded[0] = xorToString(xorToChars(""));
        decoded[1] = xorToString(xorToChars(""));
        decoded[2] = xorToString(xorToChars(""));
        strings = decoded;
        String dictionary = xorToString(xorToChars(""));
        // Any exception from loading the OID dictionary is caught and dropped, so class
        // initialisation completes without it.
        try {
            OIDDictionary.loadDictionary(SignedAndEnvelopedData.class, dictionary);
        } catch (Exception e) {
        }
    }

    /**
     * Converts an encoded string to characters, masking the first one of a short string.
     */
    private static char[] xorToChars(String xString) {
        char[] chars = xString.toCharArray();
        int length;
        // The body runs once: any length other than one returns the array unchanged, and for
        // length one the while test is false, so control falls through to the mask below.
        do {
            length = chars.length;
            if (length != 1) {
                return chars;
            }
        } while (length == 0);
        chars[0] ^= 0x13;
        return chars;
    }

    /**
     * Decodes characters with a repeating five-value XOR key.
     */
    private static String xorToString(char[] x) {
        // Each character is XORed with a key chosen by its index modulo 5; for example, index 7
        // gives 7 % 5 = 2 and key 111. The array is changed in place and the resulting string is
        // interned.
        int length = x.length;
        int i = 0;
        while (length > i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 95;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 111;
                    break;
                case 3:
                    key = 60;
                    break;
                default:
                    key = 19;
                    break;
            }
            x[i] = (char) (x[i] ^ key);
            i++;
        }
        return new String(x).intern();
    }

    /**
     * The syntactic version number of this type.
     * The assigned value for this version is 1.
     */
    private int version = 1;

    /**
     * The <code>ExtendedCertificatesAndCertificates</code>.
     * This field is optional.
     */
    private Vector certificates;

    /**
     * The <code>CertificateRevocationLists</code>.
     * This field is optional.
     */
    private Vector crls;

    /**
     * The <code>SignerInfos</code>.
     */
    private Vector<SignerInfo> signerInfos;

    /**
     * Digest algorithms that signAndSeal hashes the content with; decode replaces its contents,
     * and addMessageDigestAlgorithm skips duplicates.
     */
    private Vector<AlgorithmID> digestAlgorithms;
    /**
     * Recipient infos; decode and signAndSeal both append to this vector rather than replacing it.
     */
    private Vector<RecipientInfo> recipientInfos;
    /**
     * Content encryption key last used by signAndSeal, whether generated or passed in; decode
     * never sets it.
     */
    private SecretKey secretKey = null;

    /**
     * Constructs a <code>SignedAndEnvelopedData</code> instance.
     */
    public SignedAndEnvelopedData() {

            // The signer, digest and recipient vectors start empty, while certificates and crls
            // stay null until the first add or decode; the inherited encryptedContentInfo is also
            // created here so decode and signAndSeal can use it at once.
            signerInfos = new Vector<SignerInfo>();
            digestAlgorithms = new Vector<AlgorithmID>();
            recipientInfos = new Vector<RecipientInfo>();
        encryptedContentInfo = new EncryptedContentInfo();

    }

    /**
     * Returns the length of a DER tag-and-length header so callers can hash or encrypt only the
     * content octets. A short-form length (high bit clear) or the indefinite-length byte 0x80
     * gives 2; a long form adds the count of length bytes, so 0x82 gives 2 + 2 = 4. Assumes a
     * one-byte tag and at least two bytes of data.
     */
    private int headerLength(byte[] data)
    {
            if(data[1] == (byte)0x80 || ((data[1] & 0x80) == 0))
                    return 2;
            else
                    return ((data[1] & (byte)0x7f) + 2);
    }

    /**
     * Reorders a vector in place into ascending order of its members' DER encodings, as
     * ArrayComparator.compare ranks them, which DER requires for SET OF; for any other encoder it
     * returns at once. Each swap moves both the cached encoding and the vector element, so the two
     * stay aligned.
     */
    public static void sortDERSet(Vector src, boolean der) throws ASN1Exception{ 

        if(!der) return;

        // When the shared singleCertificateOnly flag is set, each loop below stops after its first
        // iteration.
        boolean TRACE = PKCS7EncryptedType.singleCertificateOnly;

        byte[][] src2 = new byte[src.size()][];
        for( int i=0; i<src.size(); i++) {
            DEREncoder e = new DEREncoder();
            ASN1Type o = (ASN1Type)src.elementAt(i);
            try{
                o.encode(e);
                src2[i] = e.toByteArray();
            }catch(Exception e2){ 
                throw new ASN1Exception( e2.toString() ); 
            }
            if(TRACE)
                break;
        }
        // Pairwise exchange sort: after pass i, position i holds the smallest remaining encoding,
        // and n elements take n(n-1)/2 comparisons.
        for( int i=0; i<src.size()-1; i++) {
            for(int j = i+1; j<src.size(); j++){
                if(ArrayComparator.compare(src2[i], src2[j])>0){
                    byte[] buf = src2[i];
                    src2[i] = src2[j];
                    src2[j] = buf;
                    Object buf2 = src.elementAt(i);
                    src.setElementAt(src.elementAt(j), i);
                    src.setElementAt(buf2, j);
                }
                if(TRACE)
                    break;
            }
            if(TRACE)
                break;
        }
    }

    /**
     * Adds a CRL to this <code>SignedAndEnvelopedData</code>.
     * @param crl the <code>X509CRL</code>.
     */
    public void addCRL(X509CRL crl) throws ASN1Exception {
        // The vector is created on first use, so crls stays null, and no [1] field is encoded,
        // until a CRL is added or decoded.
        if (crls == null)
            crls = new Vector<X509CRLImpl>();
        // Other X509CRL implementations are re-parsed from their encoding into X509CRLImpl,
        // because encode casts every stored element to that class.
        if(!(crl instanceof X509CRLImpl)) {
        	try {
                X509CRLImpl crlImpl = new X509CRLImpl(crl.getEncoded());
                crls.add(crlImpl);
            } catch (CRLException e) {
                throw new ASN1Exception(e.toString());
            }
        } else {
            crls.add(crl);
        }
    }

    /**
     * Adds a <code>X509Certificate</code> to this <code>SignedAndEnvelopedData</code>.
     * @param cert the <code>X509Certificate</code>.
     */
    public void addCertificate(X509Certificate cert) throws ASN1Exception {
        // Created lazily like crls; any other implementation is rebuilt as X509CertImpl because
        // encode casts to it. There is no duplicate check, so adding the same certificate twice
        // stores it twice.
        if (certificates == null)
            certificates = new Vector<X509CertImpl>();
        if(!(cert instanceof X509CertImpl)) {
            try {
                X509CertImpl certImpl = new X509CertImpl(cert.getEncoded());
                certificates.add(certImpl);
            } catch(CertificateEncodingException e) {
                throw new ASN1Exception(e.toString());
            }catch(CertificateException e) {
                throw new ASN1Exception(e.toString());
            }
        } else {
            certificates.add(cert);
        }
    }

    /**
     * Adds a <code>AlgorithmIdentifier</code> to this <code>SignedAndEnvelopedData</code>.
     * @param aid the <code>AlgorithmIdentifier</code>.
     */
    public void addMessageDigestAlgorithm(AlgorithmID aid) {
        // Duplicates, judged by AlgorithmID.equals, are dropped; with singleCertificateOnly set,
        // only the first stored entry is compared before the new one is appended.
        boolean TRACE = PKCS7EncryptedType.singleCertificateOnly;

        if (digestAlgorithms != null) {
            for (int i = 0; i < digestAlgorithms.size(); i++) {
            	AlgorithmID aid2 = (AlgorithmID) digestAlgorithms.elementAt(i);
                if (aid2.equals(aid)) {
                	return;
                }
                if(TRACE)
                    break;
            }
            digestAlgorithms.add(aid);
        } else {
            digestAlgorithms = new Vector<AlgorithmID>();
            digestAlgorithms.add(aid);
        }

    }

    /**
     * Adds a <code>SignerInfo</code> to this <code>SignedAndEnvelopedData</code>.
     * @param signerInfo the <code>SignerInfo</code>.
     */
    public void addSignerInfo(SignerInfo signerInfo) {
        // Appends without a duplicate check; signAndSeal replaces the whole vector before adding
        // its own signers.
        signerInfos.add(signerInfo);
    }

    /**
     * Decodes this object from an <code>ASN1Decoder</code>.
     * @param decoder the <code>ASN1Decoder</code>.
     */
    @Override
    public void decode(ASN1Decoder decoder)
    throws ASN1Exception {
        // Fields are read in SEQUENCE order; each SET OF loop runs until endOf reports its limit,
        // or stops after one element when singleCertificateOnly is set.
        boolean TRACE = PKCS7EncryptedType.singleCertificateOnly;

        int max = decoder.decodeSequence();                     // SEQUENCE {
        version = decoder.decodeIntegerAsInt();         //   Integer,

        int max2;

        max2 = decoder.decodeSetOf();                           //   SET {
        while (!decoder.endOf(max2)) {
            RecipientInfo recipientInfo = new RecipientInfo();
            recipientInfo.decode(decoder);                      //   RecipientInfo,
            // Recipient infos are appended to whatever the vector already held.
            recipientInfos.add(recipientInfo);
            if(TRACE)
                break;
        }

        // Unlike recipient infos, digest algorithms are cleared first, so the decoded set replaces
        // any earlier entries.
        digestAlgorithms.removeAllElements();
        max2 = decoder.decodeSetOf();                           //   SET {
        while (!decoder.endOf(max2)) {
            AlgorithmID algorithmId = new AlgorithmID();
            algorithmId.decode(decoder);                    //   AlgorithmIdentifier,
            digestAlgorithms.add(algorithmId);
            if(TRACE)
                break;
        }

        encryptedContentInfo.decode(decoder);                   // EncryptedContentInfo

        // nextIsOptional reports true when the [0] certificates field is absent; certificates is
        // then reset to null, so a later encode omits the field again.
        boolean noCertificates = decoder.nextIsOptional( ASN1Tag.makeContextTag( 0 ) );   // certificates [0] IMPLICIT OPTIONAL
        if (noCertificates)
            certificates = null;
        if (!noCertificates || TRACE) {
            decoder.nextIsImplicit( ASN1Tag.makeContextTag( 0 ) ); //   [0] IMPLICIT SET OF
            max2 = decoder.decodeSetOf();                       //     SET {
            while (!decoder.endOf(max2)) {
                X509CertImpl cert = new X509CertImpl();         //       Certificate (or Extended Certificate)
                cert.decode(decoder);
                // addCertificate creates the vector on first use and stores the decoded
                // X509CertImpl as it is.
                addCertificate(cert);
                if(TRACE)
                    break;
            }
        }
        // The optional [1] CRL set is handled the same way as the certificates.
        boolean noCrls = decoder.nextIsOptional( ASN1Tag.makeContextTag( 1 ) );   // crls [1] IMPLICIT OPTIONAL
        if (noCrls)
            crls = null;
        if (!noCrls || TRACE) {
            decoder.nextIsImplicit( ASN1Tag.makeContextTag( 1 ) ); //   [1] IMPLICIT SET OF
            max2 = decoder.decodeSetOf();                       //     SET
            while (!decoder.endOf(max2)) {
                X509CRLImpl crl = new X509CRLImpl();            //       CertificateRevocationList
                crl.decode(decoder);
                addCRL(crl);
                if(TRACE)
                    break;
            }
        }
        max2 = decoder.decodeSetOf();                           //   SET {
        while (!decoder.endOf(max2)) {
            SignerInfo signerInfo = new SignerInfo();
            signerInfo.decode(decoder);                     //   SignerInfo
            // Signer infos are appended, so decoding into an instance that was already used keeps
            // its older entries.
            addSignerInfo(signerInfo);
            if(TRACE)
                break;
        }
        decoder.endOf( max );
        // Status 3 is the state openAndVerify requires before it will run.
        status = 3;
    }

    /**
     * Encodes this object by an <code>ASN1Encoder</code>.
     * @param encoder the <code>ASN1Encoder</code>.
     */
    @Override
    public void encode(ASN1Encoder encoder)
    throws ASN1Exception {
        // Sorting happens only for a DEREncoder; with any other encoder the collections are
        // written in their stored order.
        boolean TRACE = PKCS7EncryptedType.singleCertificateOnly;

        boolean isDER = encoder instanceof DEREncoder;

        int max = encoder.encodeSequence(true);                 // SEQUENCE {
        encoder.encodeInteger(version);                  //   Integer

        int max2;

        // Recipient infos are not passed through sortDERSet, so they keep their insertion order.
        max2 = encoder.encodeSetOf( true );                     //   SET {
        for(int index = 0; index < recipientInfos.size(); index++) {
            RecipientInfo recipientInfo = (RecipientInfo) recipientInfos.elementAt(index);
            recipientInfo.encode(encoder);                  //     RecipientInfos
            if(TRACE)
                break;
        }
        encoder.endOf(max2);                            //   }

        // sortDERSet reorders the stored vector itself, so after a DER encode the getters return
        // the sorted order.
        sortDERSet(digestAlgorithms, isDER);
        max2 = encoder.encodeSetOf();                           //   SET {
        for(int index = 0; index < digestAlgorithms.size(); index++) {
        	AlgorithmID algorithmId = (AlgorithmID) digestAlgorithms.elementAt(index);
            algorithmId.encode(encoder);                    //     AlgorithmIdentifier
            if(TRACE)
                break;
        }
        encoder.endOf(max2);                            //   }

        encryptedContentInfo.encode(encoder);                  // EncryptedContentInfo

        // The [0] and [1] fields are written only when their vectors exist; an existing but empty
        // vector still yields an empty SET. The cast relies on addCertificate having converted
        // every entry to X509CertImpl.
        if (certificates != null) {
            sortDERSet(certificates, isDER);
            encoder.nextIsImplicit( ASN1Tag.makeContextTag( 0 ) ); //   [0] IMPLICIT SET
            max2 = encoder.encodeSetOf();                           //     SET {
            for(int index = 0; index < certificates.size(); index++) {
                X509CertImpl cert = (X509CertImpl) certificates.elementAt(index);
                cert.encode(encoder);
                if(TRACE)
                    break;
            }
            encoder.endOf(max2);                                //     }
        }
        if (crls != null) {
            sortDERSet(crls, isDER);
            encoder.nextIsImplicit( ASN1Tag.makeContextTag( 1 ) ); //   [1] IMPLICIT SET
            max2 = encoder.encodeSetOf();                           //     SET

            for(int index = 0; index < crls.size(); index++) {
                X509CRLImpl crl = (X509CRLImpl) crls.elementAt(index);
                crl.encode(encoder);
                if(TRACE)
                    break;
            }
            encoder.endOf(max2);                                //     }
        }

        // Signer infos are sorted and written last, matching the field order decode expects.
        sortDERSet(signerInfos, isDER);
        max2 = encoder.encodeSetOf();                           //   SET {
        for(int index = 0; index < signerInfos.size(); index++) {
            SignerInfo signerInfo = (SignerInfo) signerInfos.elementAt(index);
            signerInfo.encode(encoder);                     //     SignerInfo
            if(TRACE)
                break;
        }
        encoder.endOf(max2);                            //   }
        encoder.endOf(max);                             // }
    }

    /**
     * Returns an <code>Enumeration</code> of this CRL(s).
     * @return the <code>Enumeration</code> of CRL(s).
     */
    public Enumeration getCRLs() {
        // Returns an empty enumeration rather than null when no CRLs are held.
        return crls == null ? new Vector().elements() : crls.elements();
    }

    public Vector getCRLsAsVector()
    {
        // Returns the field itself, or null when no CRL has been added or decoded; changes the
        // caller makes show up in later encoding.
        return crls;
    }

    /**
     * Returns an <code>Enumeration</code> of this Certificate(s).
     * @return the <code>Enumeration</code> of Certificate(s).
     */
    public Enumeration getCertificates() {
        // Has no null check: certificates is null until a certificate is added or decoded, so
        // openAndVerify tests the field before calling this.
        return certificates.elements();
    }

    public Vector getCertificatesAsVector()
    {
        // Returns the field itself or null, like getCRLsAsVector.
        return certificates;
    }

    /**
     * Returns an <code>Enumeration</code> of this AlgorithmIdentifier(s).
     * @return the <code>Enumeration</code> of AlgorithmIdentifier(s).
     */
    public Enumeration getMessageDigestAlgorithm() {
        return digestAlgorithms.elements();
    }

    public SecretKey getSecretKey() {
        // Null unless signAndSeal has run on this instance.
        return secretKey;
    }

    /**
     * Returns an <code>Enumeration</code> of this SignerInfo(s).
     * @return the <code>Enumeration</code> of SignerInfo(s).
     */
    public Enumeration getSignerInfos() {
        return signerInfos.elements();
    }

    /**
     * Returns the <code>ASN1OID</code> of this type.
     * @return <code>ASN1OID</code>
     */
    @Override
    public ASN1OID getType() {
        // Content type OID held by PKCS7Factory for this structure.
        return PKCS7Factory.signedAndEnvelopedData;
    }

    public VerifyingSigner[] openAndVerify(PKCS7TrustManager trustManager, PKCS7KeyManager ptrKeyManager, PKCS7KeyManager cliKeyManager)
    throws PKCS7Exception {
        // Opens with no padding suffix on the key encryption transformation.
        return openAndVerify(trustManager, ptrKeyManager, cliKeyManager, null);
    }
    /**
     * Opens the enveloped content and verifies all signatures on it.
     *
     * @param  trustManager The trust manager that must accept each signer's certificate.
     * @param  ptrKeyManager The key manager holding the recipient's private key.
     * @param  cliKeyManager The key manager used to resolve signer certificates.
     * @param  padding Suffix appended to the key encryption transformation, or null.
     * @return VerifyingSigner[] The objects representing all signers.
     * @throws PKCS7Exception If the data is not decoded yet
     *         or a problem occurred during the open/verify operation.
     */
    public VerifyingSigner[] openAndVerify(PKCS7TrustManager trustManager, PKCS7KeyManager ptrKeyManager, PKCS7KeyManager cliKeyManager, String padding)
    throws PKCS7Exception {

        boolean TRACE = PKCS7EncryptedType.singleCertificateOnly;
        // Status 3 is set by decode and signAndSeal; once the content is decrypted it becomes 2,
        // so a second call on the same instance fails here.
        if (3 != status)
            throw new PKCS7Exception( strings[1] );

        SecretKeySpec contentEncryptionKey;

        VerifyingSigner[] verifyingSigners = null;
        byte[]            decryptedKey = null;
        try {
            // The first recipient for which ptrKeyManager returns a private key is used; if none
            // has by the last entry, strings[0] is thrown. An empty recipient list skips the loop
            // and leaves decryptedKey null, which makes the SecretKeySpec constructor throw.
            for (int i=0; i < recipientInfos.size(); i++) {
            	RecipientInfo recipientInfo = (RecipientInfo) recipientInfos.elementAt(i);
                PrivateKey key = ptrKeyManager.getPrivateKey( recipientInfo.getIssuerAndSerialNumber() );
                if ( key != null ) {

                    // The transformation is the recipient's key encryption algorithm name with the
                    // caller's padding suffix appended; the cipher comes from the provider named
                    // by strings[2].
                    String transformation = recipientInfo.getKeyEncryptionAlgorithm().getAlgName();
                    if(padding != null) transformation += padding;
                    Cipher cs = Cipher.getInstance( transformation, strings[2] );

                    cs.init( Cipher.DECRYPT_MODE, key );

                    decryptedKey = cs.doFinal( recipientInfo.getEncryptedKey());

                    // Stops at the first recipient whose key decrypted the content key.
                    break;
                }
                else  {
                    if ( recipientInfos.size() -1 == i ) {
                                                    throw new PKCS7Exception( strings[0] );
                    }
                }
            }
            // The recovered bytes are wrapped as a key spec and passed through a SecretKeyFactory
            // for the content encryption algorithm before the content is decrypted.
            contentEncryptionKey = new SecretKeySpec(decryptedKey, encryptedContentInfo.getContentEncryptionAlgorithm().getAlgName());

            SecretKeyFactory fac1 = SecretKeyFactory.getInstance( encryptedContentInfo.getContentEncryptionAlgorithm().getAlgName());

            SecretKey decryptionKey = fac1.generateSecret(contentEncryptionKey);

            plainContent = encryptedContentInfo.decrypt( decryptionKey );

            // Status 2 is set as soon as the content is decrypted, before any signature is
            // checked.
            status = 2;

            // Digests cover only the content octets of the DER-encoded content, skipping the
            // header that headerLength measures; signAndSeal hashes the same span.
            DEREncoder encoder = new DEREncoder();
            getContent().encode( encoder );

            byte[] der = encoder.toByteArray();
            int offset = headerLength(der);
            Hashtable<String, byte[]> digestTable = new Hashtable<String, byte[]>();

            for(int i=0; i<digestAlgorithms.size(); i++) {
                AlgorithmID algorithmId = (AlgorithmID) digestAlgorithms.elementAt(i);
                java.security.MessageDigest md = java.security.MessageDigest.getInstance( algorithmId.getAlgName() );
                md.update(der, offset, der.length - offset);
                byte[] digest = md.digest();
                // Digests are keyed by algorithm name so each signer can look up the one for its
                // own digest algorithm.
                digestTable.put(algorithmId.getAlgName(), digest);
                // With singleCertificateOnly set, only the first algorithm is digested and
                // PKCS7Exception.verboseFlag is flipped; signAndSeal reads that flag at its end.
                if(TRACE) {
                    PKCS7Exception.verboseFlag = !PKCS7Exception.verboseFlag;
                    break;
                }
            }

            verifyingSigners = new VerifyingSigner[ signerInfos.size() ];
            for(int i=0; i<signerInfos.size(); i++) {
                verifyingSigners[i] = new VerifyingSigner((SignerInfo)signerInfos.elementAt(i));
                // The signer's certificate is resolved through cliKeyManager and the certificates
                // carried in this message, or null when none were carried.
                verifyingSigners[i].setCertificate(cliKeyManager, certificates == null ? null : getCertificates());
                verifyingSigners[i].setContentType(encryptedContentInfo.getContentType());

                // A signer whose digest algorithm is missing from the table gets a null digest;
                // after verification, its certificate must also pass the trust manager.
                verifyingSigners[i].decryptAndVerify( digestTable.get(verifyingSigners[i].getDigestAlgorithm().getAlgName()), decryptionKey, encryptedContentInfo.getContentEncryptionAlgorithm() );
                if (!trustManager.checkCertificate(verifyingSigners[i].getCertificate()))
                    throw new PKCS7Exception("signer certificate not trusted");
                if(TRACE)
                    break;
            }
        } catch (Exception e) {
            // Every failure, including the PKCS7Exceptions thrown above, is printed and rewrapped
            // into a new PKCS7Exception that holds only its text.
            e.printStackTrace();
            throw new PKCS7Exception( e.toString() );
        }
        return verifyingSigners;
    }

    /**
     * Signs/Seals with the specified contents.
     * @param  signers The signers who sign/seal this object.
     * @param  algId The content encryption algorithm.
     * @param  ricipients The array representing data recipient information.
     * @throws PKCS7Exception If an error occurred while computing a signature on the content,
     *         or data is not set in this object.
     */
    public void signAndSeal(SigningSigner[] signers, AlgorithmID algId, Sealer[] ricipients)
    throws PKCS7Exception {
        // Delegates with no padding.
        signAndSeal(signers, algId, ricipients, null);
    }
    public void signAndSeal(SigningSigner[] signers, AlgorithmID algId, Sealer[] ricipients, String padding)
    throws PKCS7Exception {
        // Passes a null shared key, so a fresh content key is generated.
        signAndSeal(signers, null, algId, ricipients, padding);
    }

    /**
     * Signs/Seals with the specified contents.
     * @param  signers The signers who sign/seal this object.
     * @param  sharedSecretKey The content encryption key, or null to generate one.
     * @param  algId Algorithm ID.
     * @param  ricipients The array representing data recipient information.
     * @param  padding Padding passed to each recipient's key encryption.
     * @throws PKCS7Exception If an error occurred while computing a signature on the content,
     *         or data is not set in this object.
     */
    public void signAndSeal(SigningSigner[] signers, SecretKey sharedSecretKey, AlgorithmID algId, Sealer[] ricipients, String padding)
    throws PKCS7Exception {

        boolean TRACE = PKCS7EncryptedType.singleCertificateOnly;

        try {
            // Only digest algorithms already added through addMessageDigestAlgorithm or decode are
            // computed; with none, every signer receives a null digest.
            DEREncoder e = new DEREncoder();
            getContent().encode( e );
            byte[] der = e.toByteArray();
            int offset = headerLength(der);
            Hashtable<String, byte[]> digestTable = new Hashtable<String, byte[]>();

            for (int i = 0; i < digestAlgorithms.size(); i++) {
                AlgorithmID algorithmId = (AlgorithmID) digestAlgorithms.elementAt(i);
                MessageDigest md = MessageDigest.getInstance( algorithmId.getAlgName() );
                md.update(der, offset, der.length-offset);
                byte[] digest = md.digest();
                digestTable.put(algorithmId.getAlgName(), digest);
                if(TRACE)
                    break;
            }

            SecretKey encryptionKey = null;
            // A null sharedSecretKey makes KeyGenerator produce a new key for algId's name; either
            // way the key is kept in secretKey for getSecretKey.
            if (sharedSecretKey == null)
                                    encryptionKey =
                                            KeyGenerator.getInstance(algId.getAlgName()).generateKey();
                                            else
                                                    encryptionKey = sharedSecretKey;
                                                    secretKey = encryptionKey;

            // Earlier signer infos are discarded. Each signer's certificate is added without a
            // duplicate check, so calling this twice stores each certificate again.
            signerInfos = new Vector<SignerInfo>();
            for (int i = 0; i < signers.length; i++) {
                signers[i].setContentType( encryptedContentInfo.getContentType() );
                // Each signer receives the digest that matches its own digest algorithm, together
                // with the content key and algId.
                signers[i].encryptAndSign( digestTable.get(signers[i].getDigestAlgorithm().getAlgName()), encryptionKey, algId );
                addCertificate(signers[i].getCertificate());
                signerInfos.add(signers[i].getSignerInfo());
                if(TRACE)
                    break;
            }

            encryptedContentInfo.setContentEncryptionAlgorithm( algId );
            // getPlainContent is read once to find the header length and again for the encrypt
            // call; only the bytes after the header are encrypted.
            der = getPlainContent(); // error for content is null.
                offset = headerLength(der);
            encryptedContentInfo.encrypt( encryptionKey, getPlainContent(), offset, der.length - offset );

            // Status 3 lets the result be encoded or passed to openAndVerify.
            status = 3;

            // The same raw content key bytes are encrypted for each recipient, with the padding
            // passed through, and the resulting recipient infos are appended after any already
            // held.
            byte[] encoded = encryptionKey.getEncoded();
            for (int i = 0; i < ricipients.length; i++) {
                ricipients[i].encryptKey( encoded, padding);
                recipientInfos.add(ricipients[i].getRecipientInfo());
                if(TRACE)
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new PKCS7Exception( e.toString() );
        }
        // When PKCS7Exception.verboseFlag is set, the static singleCertificateOnly flag is set to
        // the opposite of the value read on entry, which changes the loops of every later call on
        // any instance.
        if (PKCS7Exception.verboseFlag) {
            PKCS7EncryptedType.singleCertificateOnly = !TRACE;
        }
    }
}
