/*
 * Holds the client's state for a CMP exchange with a CA: protection algorithm, sender and
 * recipient names, key identifiers and nonces, transaction ID, CA and issuer certificates, current
 * and previous user signing and encryption certificates and keys, request IDs and several strings.
 * Almost every member is a plain getter or setter. Only genSenderNonce and genTransactionID
 * compute anything: each fills a 16-byte buffer from the one SecureRandom made in the constructor.
 * Getters hand back the stored references themselves, so a caller that edits a returned array or
 * GeneralName edits the context. Fields never set stay null or zero.
 */
package com.lordara.pkix.cmp.client;

import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.pki.asn1.useful.GeneralName;
import com.lordara.pki.x509.Certificates;
import com.lordara.pkix.cmp.PKIStatusInfo;
import com.lordara.pkix.cmp.client.util.URI;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.Random;

/**
 * This class keeps the status information  required for managing
 * transaction between CMP client and CA.
 */
public class CMPContext {
    /**
     * Byte length of the transaction ID made by genTransactionID.
     */
    private static final int TRID_LENGTH = 16;
    /**
     * Byte length of the sender nonce made by genSenderNonce.
     */
    private static final int SENDER_NONCE_LENGTH = 16;

    private AlgorithmID protectionAlgID;
    /**
     * Starts as an empty GeneralName so that setSender(int, String) and setSenderDN can fill it in
     * place without a prior setSender(GeneralName).
     */
    private GeneralName sender = new GeneralName();
    private byte[] senderKID;
    private byte[] senderNonce;
    /**
     * Starts empty for the same reason as sender, so setRecipient(int, String) and setRecipientDN
     * work on a fresh context.
     */
    private GeneralName recipient = new GeneralName();
    private byte[] recipientNonce;
    private byte[] recipientKID;
    /**
     * Stays null until genTransactionID first runs, so getTransactionID returns null before then.
     */
    private byte[] transacID = null;
    private int version;
    private Certificates caCerts;
    private Certificate issuerSignCert;
    private Certificate issuerEncCert;

    private Certificate userSignCert;
    private Certificate userEncCert;
    private Certificate oldUserSignCert;
    private Certificate oldUserEncCert;
    private PublicKey signPubKey;
    private PrivateKey signPrivKey;
    private PublicKey encPubKey;
    private PrivateKey encPrivKey;
    private PublicKey oldSignPubKey;
    private PrivateKey oldSignPrivKey;
    private PublicKey oldEncPubKey;
    private PrivateKey oldEncPrivKey;

    //  Transaction dependent
    private Random random;
    private int requestNum; // the number of user cert wanted to request.
    /**
     * Like encCertReqId, this reads 0 until its setter is called.
     */
    private int signCertReqId;
    private int encCertReqId;
    private byte[] authCode;

    private PKIStatusInfo statusInfo;
    private int genmType;
    private int errCode;
    private String errString;
    private URI uri;
    private String userAlias;
    private String caAlias;
    private String idn;

    /**
     * Creates a CMPContext with a version.
     *
     * @param version
     */
    public CMPContext(int version) {
        // One SecureRandom serves both genSenderNonce and genTransactionID for the life of the
        // context.
        random = new SecureRandom();
        this.version = version;
    }


    /**
     * Creates a CMPContext with version 2.
     */
    public CMPContext() {
        this(2);
    }

    /**
     * Returns version number in a CMPMessage.
     *
     * @return version number in a CMPMessage.
     */
    public int getVersion() {
        return version;
    }

    public void setURI(URI uri) {
        this.uri = uri;
    }

    public URI getURI() {
        return uri;
    }

    public void setRequestCertNum(int n) {
        requestNum = n;
    }

    public int getRequestCertNum() {
        return requestNum;
    }

    public void setSender(GeneralName s) {
        // Stores the caller's object itself, so later edits through either reference are shared.
        // If s is null, a later setSender(int, String) or setSenderDN throws NullPointerException
        // on the null field.
        sender = null;
        sender = s;
    }

    public void setSender(int type, String value) {
        // Edits the current sender object in place, which may be an object the caller passed to
        // setSender(GeneralName) or got from getSender.
        sender.set(type, value);
    }

    public void setSenderDN(String dn) {
        sender.set(GeneralName.directoryName, dn);
    }

    public GeneralName getSender() {
        return sender;
    }

    public void setSenderKID(byte[] kid) {
        senderKID = kid;
    }

    public byte[] getSenderKID() {
        return senderKID;
    }

    public byte[] getSenderNonce() {
        return senderNonce;
    }

    public byte[] genSenderNonce() {
        // The buffer is allocated only on the first call. Each later call overwrites the same
        // array and returns it, so a nonce returned earlier changes too. A caller that must keep
        // the old value has to copy it.
        if (senderNonce == null) {
            senderNonce = new byte[SENDER_NONCE_LENGTH];
        }
        random.nextBytes(senderNonce);

        return senderNonce;
    }

    public void setRecipient(GeneralName s) {
        // Same as setSender(GeneralName): the object is shared, not copied, and null here makes
        // setRecipient(int, String) and setRecipientDN throw NullPointerException.
        recipient = null;
        recipient = s;
    }

    public void setRecipient(int type, String value) {
        // Edits the current recipient object in place.
        recipient.set(type, value);
    }

    public void setRecipientDN(String dn) {
        recipient.set(GeneralName.directoryName, dn);
    }

    public GeneralName getRecipient() {
        return recipient;
    }

    public void setRecipientKID(byte[] kid) {
        recipientKID = kid;
    }

    public byte[] getRecipientKID() {
        return recipientKID;
    }

    public void setRecipientNonce(byte[] nonce) {
        // Stored as given, with no length check and no copy.
        recipientNonce = nonce;
    }

    public byte[] getRecipientNonce() {
        return recipientNonce;
    }

    /**
     * Sets an authentication code.
     *
     * @param ac
     */
    public void setAuthCode(byte[] ac) {
        authCode = ac;
    }

    public byte[] getAuthCode() {
        return authCode;
    }

    public void setCACertificates(Certificates certs) {
        caCerts = certs;
    }

    public Certificates getCACertificates() {
        return caCerts;
    }

    public int nOfCACerts() {
        // Throws NullPointerException until setCACertificates has supplied a collection, since
        // caCerts starts null.
        return caCerts.size();
    }

    public Certificate getCACertAt(int nth) {
        // nth goes straight to Certificates.elementAt with no range check here. Like nOfCACerts,
        // it needs setCACertificates first.
        return caCerts.elementAt(nth);
    }

    public void setSignCertificate(Certificate _cert) {
        userSignCert = _cert;
    }

    public Certificate getSignCertificate() {
        return userSignCert;
    }

    public void setEncCertificate(Certificate _cert) {
        userEncCert = _cert;
    }

    public Certificate getEncCertificate() {
        return userEncCert;
    }

    public void setOldSignCertificate(Certificate _cert) {
        oldUserSignCert = _cert;
    }

    public Certificate getOldSignCertificate() {
        return oldUserSignCert;
    }

    public void setOldEncCertificate(Certificate _cert) {
        oldUserEncCert = _cert;
    }

    public Certificate getOldEncCertificate() {
        return oldUserEncCert;
    }

    public PublicKey getSignPubKey() {
        return signPubKey;
    }

    /**
     * Sets a signing Public key.
     *
     * @param pk
     */
    public void setSignPubKey(PublicKey pk) {
        signPubKey = pk;
    }

    public PrivateKey getSignPrivKey() {
        return signPrivKey;
    }

    /**
     * Sets a signing Private key.
     *
     * @param pk
     */
    public void setSignPrivKey(PrivateKey pk) {
        signPrivKey = pk;
    }

    public PublicKey getEncPubKey() {
        return encPubKey;
    }

    /**
     * Sets an encryption Public key.
     *
     * @param pk
     */
    public void setEncPubKey(PublicKey pk) {
        encPubKey = pk;
    }

    public PrivateKey getEncPrivKey() {
        return encPrivKey;
    }

    /**
     * Sets an encryption Private key.
     *
     * @param pk
     */
    public void setEncPrivKey(PrivateKey pk) {
        encPrivKey = pk;
    }

    public PublicKey getOldSignPubKey() {
        return oldSignPubKey;
    }

    /**
     * Sets the old sign public key.
     *
     * @param pk
     */
    public void setOldSignPubKey(PublicKey pk) {
        oldSignPubKey = pk;
    }

    public PrivateKey getOldSignPrivKey() {
        return oldSignPrivKey;
    }

    /**
     * Sets the old sign private key.
     *
     * @param pk
     */
    public void setOldSignPrivKey(PrivateKey pk) {
        oldSignPrivKey = pk;
    }

    public PublicKey getOldEncPubKey() {
        return oldEncPubKey;
    }

    /**
     * Sets the old enc public key.
     *
     * @param pk
     */
    public void setOldEncPubKey(PublicKey pk) {
        oldEncPubKey = pk;
    }

    public PrivateKey getOldEncPrivKey() {
        return oldEncPrivKey;
    }

    /**
     * Sets the old enc private key.
     *
     * @param pk
     */
    public void setOldEncPrivKey(PrivateKey pk) {
        oldEncPrivKey = pk;
    }

    /**
     * Generates a transaction ID and return it.
     *
     * @return A transaction ID
     */
    public byte[] genTransactionID() {
        // Same lazy pattern as genSenderNonce: one 16-byte array is made, then refilled on every
        // call. Starting a new transaction therefore overwrites any ID array handed out before.
        if (transacID == null) {
            transacID = new byte[TRID_LENGTH];
        }
        random.nextBytes(transacID);

        return transacID;
    }

    public byte[] getTransactionID() {
        // Returns the array last filled by genTransactionID, not a copy, or null if it was never
        // called.
        return transacID;
    }

    public int getSignCertReqID() {
        return signCertReqId;
    }

    public void setSignCertReqID(int id) {
        this.signCertReqId = id;
    }

    public int getEncCertReqID() {
        return encCertReqId;
    }

    public void setEncCertReqID(int id) {
        this.encCertReqId = id;
    }

    public void setProtectionAlgID(AlgorithmID alg) {
        protectionAlgID = alg;
    }

    public AlgorithmID getProtectionAlgID() {
        return protectionAlgID;
    }

    public Certificate getIssuerSignCert() {
        return issuerSignCert;
    }

    public void setIssuerSignCert(Certificate cert) {
        this.issuerSignCert = cert;
    }

    public Certificate getIssuerEncCert() {
        return issuerEncCert;
    }

    public void setIssuerEncCert(Certificate cert) {
        this.issuerEncCert = cert;
    }

    public int getGENMType() {
        return genmType;
    }

    public void setGENMType(int type) {
        this.genmType = type;
    }

    public String getUserAlias() {
        return userAlias;
    }

    public void setUserAlias(String a) {
        this.userAlias = a;
    }

    public String getCAAlias() {
        return caAlias;
    }

    public void setCAAlias(String a) {
        this.caAlias = a;
    }

    public String getIdn() {
        return idn;
    }

    public void setIdn(String idn) {
        this.idn = idn;
    }
}
