package com.lordara.pkix.cmp.client;

import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.pki.asn1.useful.GeneralName;
import com.lordara.pki.asn1.useful.Name;
import com.lordara.pki.x509.X509CertImpl;
import com.lordara.pkix.cmp.CertRepMessage;
import com.lordara.pkix.cmp.CertResponse;
import com.lordara.pkix.cmp.ErrorMsgContent;
import com.lordara.pkix.cmp.PBMParameter;
import com.lordara.pkix.cmp.PKIBody;
import com.lordara.pkix.cmp.PKIHeader;
import com.lordara.pkix.cmp.PKIMessage;
import com.lordara.pkix.cmp.PKIStatusInfo;
import com.lordara.pkix.cmp.RevDetails;
import com.lordara.pkix.cmp.RevRepContent;
import com.lordara.pkix.cmp.RevReqContent;
import com.lordara.pkix.cmp.CertConfirmContent;
import com.lordara.pkix.cmp.client.transport.CMPTransport;
import com.lordara.pkix.cmp.client.transport.CMPTransportFactory;
import com.lordara.pkix.cmp.client.util.URI;
import com.lordara.pkix.cmp.crmf.CertReqMessages;
import com.lordara.pkix.cmp.crmf.CertReqMsg;
import com.lordara.pkix.cmp.crmf.CertTemplate;
import com.lordara.pkix.cmp.crmf.PKMACValue;
import com.lordara.pkix.cmp.crmf.ProofOfPossession;
import com.lordara.pkix.cmp.crmf.control.CertId;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

/**
 * Generic CMP client (RFC 2510 CMP1999 / RFC 4210 CMP2000).
 * <ul>
 * <li>IR: a new key pair is certified; the request is protected by a password based MAC over
 * the authentication code, the sender KID is the reference value.</li>
 * <li>CR: a new key pair is certified for an entity that already holds a certificate.</li>
 * <li>KUR: the key of an entry is replaced by a new certified key pair.</li>
 * <li>RR: the certificate of an entry is revoked and the entry removed.</li>
 * </ul>
 * CR, KUR and RR are signed with the entry's key. Every reply must be protected (MAC over the
 * authentication code, or the CA's signature) and carry our sender nonce as its recipient nonce.
 * Certificates are confirmed with pkiconf (CMP1999) or certConf (CMP2000). Keys and certificates
 * are kept in the key store: a key entry per user certificate, and the CA certificate as a
 * certificate entry (found again by the user certificate's issuer name).
 */
public class PKICMP {

	/**
	 * Written into every request header. The constructor accepts only these two values, and
	 * CMP2000 switches the certificate confirmation from pkiconf to certConf.
	 */
	public static final int CMP1999 = 1;
	public static final int CMP2000 = 2;

	/**
	 * Protection algorithm of the IR. In a reply, this OID makes checkMsg verify with the
	 * authentication code instead of the CA's public key.
	 */
	private static final String PBM_OID = "1.2.840.113533.7.66.13";
	// sha256WithRSAEncryption
	private static final String SIGN_ALG = "1.2.840.113549.1.1.11";
	// id-regCtrl-oldCertID
	private static final String OLD_CERT_ID = "1.3.6.1.5.5.7.5.1.5";

	/**
	 * One version, key store and server URI serve every request. Each request builds its own
	 * CMPContext, so no transaction state survives between calls.
	 */
	private int version;
	private KeyStore keyStore;
	private URI uri;

	public PKICMP(int version, KeyStore ks, URI uri) throws CMPException {
		if (version != CMP1999 && version != CMP2000) {
			throw new CMPException(CMPException.INVALIDPARAM_ERROR, "version not supported");
		}
		this.version = version;
		this.keyStore = ks;
		this.uri = uri;
	}

	/**
	 * Initialization request.
	 * @param keyEntryAlias alias of the key entry to make
	 * @param caName DN of the CA (recipient)
	 * @param refVal reference value (sender KID)
	 * @param authCode authentication code (shared secret of the MAC)
	 * @param keyEntryPass password of the key entry
	 */
	public void requestIR(String keyEntryAlias, String caName, String refVal,
			String authCode, String keyEntryPass) throws CMPException {
		CMPContext ctx = new CMPContext(version);
		ctx.setURI(uri);
		// getBytes uses the platform default charset, so the CA must hold the same bytes of
		// reference value and authentication code for the MAC to verify.
		ctx.setSenderKID(refVal.getBytes());
		ctx.setAuthCode(authCode.getBytes());
		// An empty caName leaves the recipient unset.
		if (caName.length() > 0) {
			ctx.setRecipient(new GeneralName("DN:" + caName));
		}
		AlgorithmID pbm;
		try {
			// A fresh PBMParameter, encoded as the parameters of the MAC algorithm used by
			// protect().
			pbm = new AlgorithmID(PBM_OID, new PBMParameter().getEncoded());
		} catch (Exception e) {
			throw new CMPException(CMPException.INTERNAL_ERROR, e.toString());
		}
		ctx.setProtectionAlgID(pbm);
		// The CA name is also the alias under which issue() stores a CA certificate taken from
		// caPubs. When it is empty, the CA's subject DN is used as the alias.
		ctx.setCAAlias(caName);
		KeyPair kp = generateKeyPair();
		// An IR passes no old certificate, so it carries no oldCertID control; its certReqId is 0.
		PKIMessage ir = formatCertRequest(ctx, PKIBody.ir, kp, null, 0);
		issue(ctx, ir, PKIBody.ip, kp, keyEntryAlias, keyEntryPass);
	}

	/**
	 * Certification request of an entity that holds the key entry <code>keyEntryAlias</code>.
	 * The new key and certificate are kept under <code>keyEntryAlias + "_" + certReqId</code>.
	 */
	public void requestCR(String keyEntryAlias, String keyEntryPass, int certReqId)
			throws CMPException {
		// The context holds the entry's key and no authentication code, so the request is signed
		// and its sender KID is the certificate's serial number.
		CMPContext ctx = fromKeyStore(keyEntryAlias, keyEntryPass);
		KeyPair kp = generateKeyPair();
		PKIMessage cr = formatCertRequest(ctx, PKIBody.cr, kp, null, certReqId);
		// The new pair gets its own alias, so the entry that signed the request stays in place.
		// For example, alias "user" and certReqId 3 give "user_3".
		issue(ctx, cr, PKIBody.cp, kp, keyEntryAlias + "_" + certReqId, keyEntryPass);
	}

	/**
	 * Key update request: the entry gets a new key pair and certificate.
	 */
	public void requestKUR(String keyEntryAlias, String keyEntryPass) throws CMPException {
		CMPContext ctx = fromKeyStore(keyEntryAlias, keyEntryPass);
		KeyPair kp = generateKeyPair();
		// The old certificate is passed so the request names, in an oldCertID control, the
		// certificate being replaced.
		PKIMessage kur = formatCertRequest(ctx, PKIBody.kur, kp,
				(X509Certificate) ctx.getOldSignCertificate(), 0);
		// The same alias is used: the old key and certificate are overwritten, but only after the
		// new certificate has been confirmed.
		issue(ctx, kur, PKIBody.kup, kp, keyEntryAlias, keyEntryPass);
	}

	/**
	 * Revocation request of the entry's certificate; the entry is removed once revoked.
	 */
	public void requestRR(String keyEntryAlias, String keyEntryPass) throws CMPException {
		CMPContext ctx = fromKeyStore(keyEntryAlias, keyEntryPass);
		// The revocation names the certificate only by serial number and issuer DN.
		X509Certificate cert = (X509Certificate) ctx.getOldSignCertificate();
		PKIMessage rr = new PKIMessage();
		setHeader(ctx, rr.getHeader());
		try {
			CertTemplate tmpl = new CertTemplate();
			tmpl.setSerialNumber(cert.getSerialNumber());
			tmpl.setIssuerDN(cert.getIssuerDN().getName());
			RevReqContent rrc = new RevReqContent();
			rrc.add(new RevDetails(tmpl));
			rr.setContent(PKIBody.rr, rrc);
		} catch (Exception e) {
			throw new CMPException(CMPException.INTERNAL_ERROR, "fail to generate rr[" + e + "]");
		}
		protect(ctx, rr);

		CMPTransport trans = CMPTransportFactory.getInstance().getCMPTransport(ctx);
		try {
			PKIMessage rp = trans.process(rr);
			checkMsg(ctx, rp, PKIBody.rp);
			RevRepContent rrp = (RevRepContent) rp.getContentBody();
			// Exactly one RevDetails was sent, so exactly one status must come back.
			if (rrp.nOfStatuses() != 1) {
				throw new CMPException(CMPException.INTERNAL_ERROR,
						"expected one status, received [" + rrp.nOfStatuses() + "]");
			}
			checkStatus(rrp.getStatusAt(0));
		} finally {
			// Closed on every path, including failed checks of the reply.
			trans.close();
		}
		// Reached only after a granted status. Any earlier failure leaves the entry in the key
		// store.
		try {
			keyStore.deleteEntry(keyEntryAlias);
		} catch (Exception e) {
			throw new CMPException(CMPException.KEYSTORE_ERROR, e.toString());
		}
	}

	// ------------------------------------------------------------------------

	private KeyPair generateKeyPair() throws CMPException {
		try {
			KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
			// 2048-bit RSA, matching the RSA signature algorithm SIGN_ALG used for the POP.
			kpg.initialize(2048);
			return kpg.generateKeyPair();
		} catch (Exception e) {
			throw new CMPException(CMPException.INTERNAL_ERROR,
					"keypair generate failed[" + e + "]");
		}
	}

	private void setHeader(CMPContext ctx, PKIHeader hdr) {
		hdr.setVersion(version);
		hdr.setSender(ctx.getSender());
		hdr.setRecipient(ctx.getRecipient());
		hdr.setSenderKID(ctx.getSenderKID());
		if (ctx.getRecipientKID() != null) {
			hdr.setRecipKID(ctx.getRecipientKID());
		}
		// Each message built here gets a new transaction ID. issue() reuses this ID for the
		// confirmation.
		hdr.setTransacID(ctx.genTransactionID());
		// checkMsg expects this nonce back as the reply's recipient nonce.
		hdr.setSenderNonce(ctx.genSenderNonce());
		hdr.setMessageTime();
	}

	/**
	 * ir (0), cr (2) or kur (7) of one certificate for the key pair.
	 */
	private PKIMessage formatCertRequest(CMPContext ctx, int bodyType, KeyPair kp,
			X509Certificate oldCert, int certReqId) throws CMPException {
		PKIMessage msg = new PKIMessage();
		setHeader(ctx, msg.getHeader());
		try {
			CertReqMsg req = new CertReqMsg();
			// The CA echoes this id, and issue() puts the echoed value into the certConf
			// CertStatus.
			req.setCertReqId(certReqId);
			CertTemplate tmpl = new CertTemplate();
			tmpl.setPublicKey(kp.getPublic());
			// A subject DN is set only when an old certificate exists (CR, KUR). An IR leaves the
			// subject to the CA.
			if (ctx.getOldSignCertificate() != null) {
				tmpl.setSubjectDN(((X509Certificate) ctx.getOldSignCertificate())
						.getSubjectDN().getName());
			}
			req.setCertTemplate(tmpl);
			if (oldCert != null) {
				CertId certid = new CertId();
				certid.setSerialNumber(oldCert.getSerialNumber());
				certid.setIssuer(new Name(oldCert.getIssuerDN().getName()));
				req.addControl(new ASN1OID(OLD_CERT_ID), certid);
			}
			ProofOfPossession pop = req.getProofOfPossession();
			// With an authentication code, the POP input is a PKMACValue over the new public key.
			// Otherwise it is the sender name.
			if (ctx.getAuthCode() != null) {
				pop.setSignature(new PKMACValue(ctx.getAuthCode(), kp.getPublic()), kp.getPublic());
			} else {
				pop.setSignature(ctx.getSender(), kp.getPublic());
			}
			AlgorithmID popAlg = new AlgorithmID(SIGN_ALG);
			// The provider that supplies the JCA Signature for the algorithm is handed over by
			// name.
			pop.signSignature(kp.getPrivate(), popAlg,
					Signature.getInstance(popAlg.getAlgName()).getProvider().getName());
			CertReqMessages reqs = new CertReqMessages();
			reqs.add(req);
			msg.setContent(bodyType, reqs);
		} catch (Exception e) {
			throw new CMPException(CMPException.INTERNAL_ERROR,
					"fail to generate request[" + e + "]");
		}
		// Protection comes last, after header and body are complete.
		protect(ctx, msg);
		return msg;
	}

	private void protect(CMPContext ctx, PKIMessage msg) throws CMPException {
		try {
			// An authentication code exists only for an IR, which is therefore MAC-protected. CR,
			// KUR, RR and their confirmations are signed with the entry's old key.
			if (ctx.getAuthCode() != null) {
				msg.mac(ctx.getAuthCode(), ctx.getProtectionAlgID());
			} else {
				msg.sign(ctx.getOldSignPrivKey(), ctx.getProtectionAlgID());
			}
		} catch (Exception e) {
			throw new CMPException(CMPException.INTERNAL_ERROR,
					"fail to generate PKIProtection[" + e + "]");
		}
	}

	/**
	 * Sends the request, takes the certificate of the reply, confirms it and keeps it.
	 */
	private void issue(CMPContext ctx, PKIMessage req, int repType, KeyPair kp,
			String alias, String pass) throws CMPException {
		CMPTransport trans = CMPTransportFactory.getInstance().getCMPTransport(ctx);
		X509Certificate cert;
		X509Certificate caCert = null;
		try {
			PKIMessage rep = trans.process(req);
			checkMsg(ctx, rep, repType);
			CertRepMessage crm = (CertRepMessage) rep.getContentBody();
			if (crm.nOfResponses() != 1) {
				throw new CMPException(CMPException.INTERNAL_ERROR,
						"expected one response, received [" + crm.nOfResponses() + "]");
			}
			CertResponse crp = crm.responseAt(0);
			checkStatus(crp.getStatusInfo());
			cert = (X509Certificate) crp.getIssuedCert();
			// A certificate for any key other than the one just generated is refused before
			// anything is confirmed or stored.
			if (cert == null || !cert.getPublicKey().equals(kp.getPublic())) {
				throw new CMPException(CMPException.INTERNAL_ERROR,
						"issued certificate does not hold the requested key");
			}
			X509Certificate[] caPubs = crm.getCAPubs();
			// caPubs is used only when no CA certificate is known yet, which happens only for an
			// IR, since fromKeyStore always sets one. The first entry is taken.
			if (ctx.getIssuerSignCert() == null && caPubs.length > 0) {
				caCert = caPubs[0];
				ctx.setIssuerSignCert(caCert);
			}

			// confirmation
			PKIMessage conf = new PKIMessage();
			PKIHeader hdr = conf.getHeader();
			hdr.setVersion(version);
			hdr.setSender(ctx.getSender());
			hdr.setRecipient(ctx.getRecipient());
			hdr.setSenderKID(ctx.getSenderKID());
			// The confirmation continues the transaction of the request instead of starting a new
			// one.
			hdr.setTransacID(ctx.getTransactionID());
			// A fresh sender nonce, which the pkiconf must echo. The CA's last sender nonce goes
			// back as recipient nonce.
			hdr.setSenderNonce(ctx.genSenderNonce());
			hdr.setRecipNonce(ctx.getRecipientNonce());
			if (version == CMP2000) {
				// CertStatus ::= SEQUENCE { certHash OCTET STRING, certReqId INTEGER }
				DEREncoder enc = new DEREncoder();
				int seq = enc.encodeSequence();
				// A certificate signed with SHA256withRSA is hashed with SHA-256.
				enc.encodeOctetString(certHashDigest(cert).digest(cert.getEncoded()));
				enc.encodeInteger(crp.getCertReqId());
				enc.endOf(seq);
				CertConfirmContent ccc = new CertConfirmContent();
				ccc.add(enc.toByteArray());
				conf.setContent(PKIBody.certConf, ccc);
			} else {
				conf.setContent(PKIBody.pkiconf, null);
			}
			protect(ctx, conf);
			PKIMessage ack = trans.process(conf);
			// The CA acknowledges both certConf and the CMP1999 pkiconf with pkiconf.
			checkMsg(ctx, ack, PKIBody.pkiconf);
		} catch (CMPException ce) {
			// CMPException passes through unchanged; any other exception is wrapped as
			// INTERNAL_ERROR.
			throw ce;
		} catch (Exception e) {
			throw new CMPException(CMPException.INTERNAL_ERROR, "on processing request[" + e + "]");
		} finally {
			trans.close();
		}

		try {
			// Written only after the confirmation was acknowledged. The chain holds the user
			// certificate alone.
			keyStore.setKeyEntry(alias, kp.getPrivate(), pass.toCharArray(), new Certificate[] {cert});
			if (caCert != null) {
				// For example, caName "CN=CA" gives alias "CN=CA". An IR with empty caName gives
				// the CA certificate's subject DN.
				String caAlias = (ctx.getCAAlias() != null && ctx.getCAAlias().length() > 0)
						? ctx.getCAAlias() : caCert.getSubjectDN().getName();
				keyStore.setCertificateEntry(caAlias, caCert);
			}
		} catch (Exception e) {
			throw new CMPException(CMPException.KEYSTORE_ERROR,
					"on saving private key and cert into keystore[" + e + "]");
		}
	}

	/**
	 * Reads the entry's key and certificate chain into a context for a signed request.
	 */
	private CMPContext fromKeyStore(String alias, String pass) throws CMPException {
		CMPContext ctx = new CMPContext(version);
		ctx.setURI(uri);
		try {
			// A certificate entry under this alias is refused as well.
			if (!keyStore.isKeyEntry(alias)) {
				throw new CMPException(CMPException.KEYSTORE_ERROR, "no such key entry[" + alias + "]");
			}
			X509Certificate cert = (X509Certificate) keyStore.getCertificate(alias);
			ctx.setOldSignCertificate(cert);
			ctx.setOldSignPrivKey((PrivateKey) keyStore.getKey(alias, pass.toCharArray()));
			ctx.setOldSignPubKey(cert.getPublicKey());
			// the CA certificate: a certificate entry named as the user certificate's issuer
			Enumeration<String> e = keyStore.aliases();
			while (e.hasMoreElements()) {
				String a = e.nextElement();
				if (keyStore.isCertificateEntry(a)) {
					X509Certificate c = (X509Certificate) keyStore.getCertificate(a);
					// The first certificate entry whose subject equals the user certificate's
					// issuer wins, and its alias becomes the CA alias.
					if (c.getSubjectX500Principal().equals(cert.getIssuerX500Principal())) {
						ctx.setIssuerSignCert(c);
						ctx.setCAAlias(a);
						break;
					}
				}
			}
			ctx.setSender(new GeneralName("DN:" + cert.getSubjectDN().getName()));
			ctx.setRecipient(new GeneralName("DN:" + cert.getIssuerDN().getName()));
			// The serial number as BigInteger.toByteArray gives it, in two's complement. For
			// example, 255 becomes the two bytes 0x00 0xFF.
			ctx.setSenderKID(cert.getSerialNumber().toByteArray());
		} catch (CMPException ce) {
			throw ce;
		} catch (Exception e) {
			throw new CMPException(CMPException.KEYSTORE_ERROR,
					"fail to retrieve key pair from keystore[" + e + "]");
		}
		// Without a CA certificate, a reply signed by the CA could not be verified.
		if (ctx.getIssuerSignCert() == null) {
			throw new CMPException(CMPException.KEYSTORE_ERROR, "no CA certificate for " + alias);
		}
		// No authentication code is set here, so protect() signs with SIGN_ALG.
		ctx.setProtectionAlgID(new AlgorithmID(SIGN_ALG));
		return ctx;
	}

	/**
	 * Checks body type, protection and nonce of a reply.
	 */
	private void checkMsg(CMPContext ctx, PKIMessage msg, int bodyType) throws CMPException {
		if (msg.getContentType() != bodyType) {
			// An error body is reported with its code and details instead of as a type mismatch.
			if (msg.getContentType() == PKIBody.error) {
				ErrorMsgContent emc = (ErrorMsgContent) msg.getContentBody();
				String[] details = emc.getErrorDetail();
				throw new CMPException(CMPException.INTERNAL_ERROR, "get error msg from server errorCode["
						+ emc.getErrorCode() + "] errordetails["
						+ (details == null ? "" : String.join(",", details)) + "]");
			}
			throw new CMPException(CMPException.INTERNAL_ERROR, "unexpected message body is received. we wanted ["
					+ bodyType + "] but received [" + msg.getContentType() + "]");
		}
		PKIHeader hdr = msg.getHeader();
		if (hdr.getProtectionAlg() == null) {
			throw new CMPException(CMPException.INTERNAL_ERROR, "message is not protected");
		}
		boolean ok;
		try {
			// A MAC reply passes only if an authentication code is held; a signed reply passes
			// only if a CA certificate is known. Otherwise ok stays false.
			if (PBM_OID.equals(hdr.getProtectionAlg().getAlg())) {
				ok = ctx.getAuthCode() != null && msg.verify(ctx.getAuthCode());
			} else {
				ok = ctx.getIssuerSignCert() != null
						&& msg.verify(ctx.getIssuerSignCert().getPublicKey());
			}
		} catch (Exception e) {
			throw new CMPException(CMPException.INTERNAL_ERROR, "message verification failed[" + e + "]");
		}
		if (!ok) {
			throw new CMPException(CMPException.INTERNAL_ERROR, "message verification failed");
		}
		// The reply must echo the latest sender nonce. MessageDigest.isEqual compares the two
		// arrays in full.
		if (hdr.getRecipNonce() == null
				|| !MessageDigest.isEqual(ctx.getSenderNonce(), hdr.getRecipNonce())) {
			throw new CMPException(CMPException.INTERNAL_ERROR, "nonce check failed");
		}
		// Kept so that the confirmation can return it as recipient nonce.
		ctx.setRecipientNonce(hdr.getSenderNonce());
	}

	/** certHash uses the hash of the certificate's signature (RFC 4210); SHA-1 where none can be named. */
	private static MessageDigest certHashDigest(X509Certificate cert) throws NoSuchAlgorithmException {
		// "SHA256withRSA" becomes "SHA256WITHRSA", then "SHA256", then "SHA-256". A name without
		// "WITH" is tried whole. Unknown names fall back to SHA-1.
		String name = cert.getSigAlgName().toUpperCase();
		int i = name.indexOf("WITH");
		String hash = i > 0 ? name.substring(0, i) : name;
		try {
			return MessageDigest.getInstance(hash.matches("SHA\\d+") ? "SHA-" + hash.substring(3) : hash);
		} catch (NoSuchAlgorithmException e) {
			return MessageDigest.getInstance("SHA-1");
		}
	}

	private void checkStatus(PKIStatusInfo psi) throws CMPException {
		// GRANTED_WITH_MODS is accepted too. Every other status, including waiting, fails.
		if (psi.getStatus() != PKIStatusInfo.GRANTED && psi.getStatus() != PKIStatusInfo.GRANTED_WITH_MODS) {
			throw new CMPException(CMPException.INTERNAL_ERROR, "server rejected the request, status["
					+ psi.getStatus() + "]");
		}
	}
}
