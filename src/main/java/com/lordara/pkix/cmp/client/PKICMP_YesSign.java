package com.lordara.pkix.cmp.client;

import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.pki.asn1.useful.GeneralName;
import com.lordara.pki.util.Hex;
import com.lordara.pki.x509.X509CertImpl;
import com.lordara.pki.x509.extensions.SubjectKeyIdentifier;
import com.lordara.pkix.cmp.CertRepMessage;
import com.lordara.pkix.cmp.CertResponse;
import com.lordara.pkix.cmp.CertifiedKeyPair;
import com.lordara.pkix.cmp.ErrorMsgContent;
import com.lordara.pkix.cmp.GeneralMessage;
import com.lordara.pkix.cmp.PKIBody;
import com.lordara.pkix.cmp.PKIHeader;
import com.lordara.pkix.cmp.PKIMessage;
import com.lordara.pkix.cmp.PKIStatusInfo;
import com.lordara.pkix.cmp.client.transport.CMPTransport;
import com.lordara.pkix.cmp.client.transport.CMPTransportFactory;
import com.lordara.pkix.cmp.client.util.PKIMessageDump;
import com.lordara.pkix.cmp.client.util.URI;
import com.lordara.pkix.cmp.crmf.EncryptedValue;

import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class implements simple some of CMP1999 IR/KUR mechanism.
 * the supported CMP functions are
 * 1. IR(initialization request) -- automatically doing a pop by a
 * confirmation message
 * 2. KUR(key update request) -- automatically doing a pop by a
 * confirmation message
 * 3. GENM(general message) -- CA cert retrieval and KUR preparation
 */
public class PKICMP_YesSign {

	/**
	 * CMP2000 is declared, but the constructor refuses every version except CMP1999.
	 */
	public static final int  CMP1999 = 1;
	public static final int  CMP2000 = 2;

	/**
	 * Appended to the user key alias and to the CA certificate alias to name their encryption
	 * counterparts. For example, "ca" becomes "ca_enc".
	 */
	private static String ENC_CERT_SURFIX = "_enc";

	/**
	 * When any genp free text contains this string, two certificates (signing and encryption) may
	 * be requested.
	 */
	private static String ENC_CERT_AVAIL = "km_key_gen=users";

	// only for requestGetCACert
	public static final int GET_YESSIGN_CA_CERT		 = 1;
	// only for requestPreKUR
	public static final int REQUEST_KUR =2;

	// host to contact
	private String host;

	private int version;
	// cmp server uri
	private URI  uri;

	// user keystore
	private KeyStore keyStore;

	/**
	 * create from keystore
	 * @param ks keystore which has key pair to sign the request
	 * @param uri cmp server uri
	 * @exception CMPException see the errorcode for detail
	 */
	public PKICMP_YesSign(KeyStore ks, URI uri) throws CMPException {
		// Defaults to CMP1999, the only version accepted.
		this(CMP1999, ks, uri);
	}

	/**
	 * create from keystore
	 * @param version	 supporting version
	 * @param ks keystore which has key pair to sign the request
	 * @param uri cmp server uri
	 * @exception CMPException see the errorcode for detail
	 */
	public PKICMP_YesSign(int version, KeyStore ks, URI uri) throws CMPException {
		keyStore = ks;
		if(version != CMP1999) {
			// Code 4 marks an unsupported parameter here and in requestGENM.
			throw new CMPException(4, "version not supported");
		}
		this.version = version;
		this.uri = uri;
	}

	/**
	 * request IR
	 * @param keyEntryAlias entry alias which will be saved into the KeyStore
	 * @param keyEntryPass password to protect the key entry
	 * @param idn IDN value
	 * @param caCertAlias alias of ca cert. if null, ca cert is located using the key entry's cert.
	 * @param refVal this will be used as reference number (sender KID)
	 * @param authCode shared secret to protect the request message
	 * @param requestCertNum request cert num. 1 - only sign. 2 - sign and enc
	 */
	public void requestIR(String keyEntryAlias, String keyEntryPass,
	String idn, String caCertAlias, String refVal, String authCode, int requestCertNum)
	throws CMPException {

		// 1. make IR request message
		// -------------------------
		CMPContext ctx = new CMPContext(version);
		// 1.1 set sender, recipient and keys from the keystore to ctx
		setFromKeyStore(ctx, keyStore, keyEntryAlias, keyEntryPass, caCertAlias);
		// Set after setFromKeyStore, so the reference value replaces any subject key identifier
		// KID taken from an existing entry.
		ctx.setSenderKID(refVal.getBytes());
		ctx.setAuthCode(authCode.getBytes());

		ctx.setURI(uri);
		// Set after setFromKeyStore, so that method's reduction of 2 to 1, when no "_enc" key
		// entry exists, does not apply to the IR.
		ctx.setRequestCertNum(requestCertNum);
		ctx.setIdn(idn);
		try {
			// 0: ir
			PKIMessage ir = PKIMessageFormatter_YesSign.format(ctx, 0);

			// 2. make transport and send it
			// ------------------------------
			CMPTransportFactory transf = CMPTransportFactory.getInstance();
			CMPTransport trans = transf.getCMPTransport(ctx);
			PKIMessage ip = trans.process(ir);
			PKIMessageDump.dumpFile(ip, "ip_signKorea.dump");

			// 3. check IR response
			// --------------------
			// 3.1 signature check & sender_nonce, recipient_nonce check (1: ip)
			checkMsg(ctx,ip, PKIBody.ip);
			// 4. recv cert
			CertRepMessage crm = (CertRepMessage)ip.getContentBody();
			// The number of responses must equal the number of certificates requested, 1 or 2.
			if(crm.nOfResponses() != ctx.getRequestCertNum()) {
				throw new CMPException(1,
				"expected number of response is only one, but this time["+crm.nOfResponses()+"]");
			}

			// 4.1 checking sign cert
			CertResponse crp = crm.responseAt(0);
			// Response 0 is always the signing certificate, and response 1 the encryption
			// certificate.
			PKIStatusInfo psi = crp.getStatusInfo();
			checkPKIStatusInfo(psi);
			ctx.setSignCertificate(crp.getIssuedCert());

			if(ctx.getRequestCertNum() == 2) {
				// 4.2 checking encrypt cert
				crp = crm.responseAt(1);
				psi = crp.getStatusInfo();
				checkPKIStatusInfo(psi);
				CertifiedKeyPair ckp = crp.getCertifiedKeyPair();
				// The encryption certificate arrives as an EncryptedValue and is opened with the
				// encryption private key held in ctx.
				EncryptedValue encCert = ckp.getEncryptedCert();
				DEREncoder enc = new DEREncoder();
				enc.encodeOctetString("0123456789012345".getBytes());
				byte[] ivparam = enc.toByteArray();
				AlgorithmID symmAlg = new AlgorithmID("SEEDcbc", ivparam);
				encCert.setSymmAlg(symmAlg);
				byte[] rawCert = encCert.getData(ctx.getEncPrivKey());
				X509CertImpl issuedEncCert = new X509CertImpl(rawCert);
				ctx.setEncCertificate(issuedEncCert);
			}

			// 19: certConf
			PKIMessage conf = PKIMessageFormatter_YesSign.format(ctx, 19);
			trans.process(conf);

			trans.close();
		}
		catch(CMPException ce) { throw ce; }
		catch(Exception e) {
			e.printStackTrace();
			throw new CMPException(1, "on processing IR["+e.toString()+"]");
		}

		// 7. saving private key and cert
		// ------------------------------
		try {
			// The signing pair is stored under the given alias. The encryption pair goes under
			// alias plus "_enc" with the same password, for example "user" and "user_enc".
			Certificate[] certs = {ctx.getSignCertificate()};
			Key privKey = ctx.getSignPrivKey();
			keyStore.setKeyEntry(keyEntryAlias, privKey, keyEntryPass.toCharArray(), certs);
			if(ctx.getRequestCertNum() == 2) {
				certs = new Certificate[] {ctx.getEncCertificate()};
				privKey = ctx.getEncPrivKey();
				keyStore.setKeyEntry(keyEntryAlias+ENC_CERT_SURFIX, privKey,
				keyEntryPass.toCharArray(), certs);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			throw new CMPException(3,
			"on saving private key and cert into keystore["+e.toString()+"]");
		}
	}


	/**
	 * request KUR. this keyEntryAlias must be in this key store and the cert must not be expired.
	 * @param keyEntryAlias entry alias
	 * @param keyEntryPass password to protect the key entry
	 * @param idn IDN value
	 * @param requestCertNum request cert num. 1 - only sign. 2 - sign and enc
	 */
	public void requestKUR(String keyEntryAlias, String keyEntryPass,
	String idn, int requestCertNum)
	throws CMPException {

		// 1. get old cert and KUR
		// -----------------------
		CMPContext ctx = new CMPContext(version);
		ctx.setURI(uri);
		ctx.setRequestCertNum(requestCertNum);
		ctx.setIdn(idn);
		// Called after setRequestCertNum, so a request for 2 drops to 1 when the entry has no
		// "_enc" key entry.
		setFromKeyStore(ctx, keyStore, keyEntryAlias, keyEntryPass, null);

		try {
			// 7: kur
			PKIMessage kur = PKIMessageFormatter_YesSign.format(ctx, 7);

			// 2. make transport and send it
			// ------------------------------
			CMPTransportFactory transf = CMPTransportFactory.getInstance();
			CMPTransport trans = transf.getCMPTransport(ctx);
			PKIMessage kup = trans.process(kur);
			PKIMessageDump.dumpFile(kup, "kup_signKorea.dump");

			// 3. check KUR response
			// --------------------
			// 3.1 signature check & sender_nonce, recipient_nonce check (8: kup)
			checkMsg(ctx,kup, PKIBody.kup);

			// 4. recv cert
			CertRepMessage crm = (CertRepMessage)kup.getContentBody();
			// Each requested certificate must get its own response.
			if(crm.nOfResponses() != ctx.getRequestCertNum()) {
				throw new CMPException(1,
				"expected number of response is "+ctx.getRequestCertNum()+", but this time["+crm.nOfResponses()+"]");
			}
			// 4.1 checking sign cert
			CertResponse crp = crm.responseAt(0);
			PKIStatusInfo psi = crp.getStatusInfo();
			checkPKIStatusInfo(psi);
			ctx.setSignCertificate(crp.getIssuedCert());

			if(ctx.getRequestCertNum() == 2) {
				// 4.2 checking encrypt cert
				crp = crm.responseAt(1);
				psi = crp.getStatusInfo();
				checkPKIStatusInfo(psi);
				CertifiedKeyPair ckp = crp.getCertifiedKeyPair();
				EncryptedValue encCert = ckp.getEncryptedCert();
				DEREncoder enc = new DEREncoder();
				enc.encodeOctetString("0123456789012345".getBytes());
				byte[] ivparam = enc.toByteArray();
				AlgorithmID symmAlg = new AlgorithmID("SEEDcbc", ivparam);
				encCert.setSymmAlg(symmAlg);
				byte[] rawCert = encCert.getData(ctx.getEncPrivKey());
				X509CertImpl issuedEncCert = new X509CertImpl(rawCert);
				ctx.setEncCertificate(issuedEncCert);
			}

			// 19: certConf
			PKIMessage conf = PKIMessageFormatter_YesSign.format(ctx, 19);
			trans.process(conf);

			trans.close();
		}
		catch(CMPException ce) { throw ce; }
		catch(Exception e) {
			e.printStackTrace();
			throw new CMPException(1, "on processing KUR["+e.toString()+"]");
		}

		// 8. saving private key and cert
		// ------------------------------
		try {
			// The existing entries are overwritten only after the certConf has been sent.
			Certificate[] certs = {ctx.getSignCertificate()};
			Key privKey = ctx.getSignPrivKey();
			keyStore.setKeyEntry(keyEntryAlias, privKey, keyEntryPass.toCharArray(), certs);
			if(ctx.getRequestCertNum() == 2) {
				certs = new Certificate[] {ctx.getEncCertificate()};
				privKey = ctx.getEncPrivKey();
				keyStore.setKeyEntry(keyEntryAlias+ENC_CERT_SURFIX, privKey,
				keyEntryPass.toCharArray(), certs);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			throw new CMPException(3,
			"on saving private key and cert into keystore["+e.toString()+"]");
		}
	}

	/**
	 * request GenMsg GetCACert
	 * @param caCertAlias the alias to be stored in keystore
	 * @return request cert num which is available.
	 * @exception CMPException for error
	 */
	public int requestGetCACert(String caCertAlias, String refVal,
	String authCode) throws CMPException {
		// Arguments are read by position in requestGENM: alias, reference value, authentication
		// code.
		Vector args = new Vector();
		args.add(caCertAlias);
		args.add(refVal);
		args.add(authCode);
		// The first element of the result is the number of certificates that may be requested.
		return ((Integer) requestGENM(GET_YESSIGN_CA_CERT, args).elementAt(0)).intValue();
	}

	/**
	 * request GenMsg for KUR preparation
	 * @return request cert num which is available.
	 * @exception CMPException for error
	 */
	public int requestPreKUR(String keyEntryAlias, String keyEntryPass) throws CMPException {
		// Read by position in requestGENM: key entry alias, then password.
		Vector args = new Vector();
		args.add(keyEntryAlias);
		args.add(keyEntryPass);
		return ((Integer) requestGENM(REQUEST_KUR, args).elementAt(0)).intValue();
	}

	/**
	 * sends a GENM of the given type, stores the received CA certs and
	 * returns a vector whose first element is the available cert number.
	 */
	private Vector requestGENM(int type, Vector args) throws CMPException {

		Vector ret = null;

		// 1. make GENM request message
		// -------------------------
		CMPContext ctx = new CMPContext(version);
		ctx.setURI(uri);

		// GENM argment
		switch(type) {
		case GET_YESSIGN_CA_CERT: {
			String caCertAlias = (String)args.elementAt(0);
			byte [] refVal  = ((String) args.elementAt(1)).getBytes();
			byte [] authCode = ((String) args.elementAt(2)).getBytes();

			GeneralName sender = new GeneralName();
			// Before an IR no certificate exists, so the sender is a fixed rfc822Name. The
			// reference value serves as KID, and the authentication code protects the message.
			sender.set(GeneralName.rfc822Name, "INI_NEW");
			ctx.setSender(sender);
			ctx.setSenderKID(refVal);
			ctx.setAuthCode(authCode);
			ctx.setCAAlias(caCertAlias);
			break;
		}
		case REQUEST_KUR: {
			String keyEntryAlias = (String)args.elementAt(0);
			String keyEntryPass = (String)args.elementAt(1);
			// Fails unless the key store holds a CA certificate for the entry's issuer and its
			// "_enc" counterpart.
			setFromKeyStore(ctx, keyStore, keyEntryAlias, keyEntryPass, null);
			X509Certificate userCert = (X509Certificate)ctx.getOldSignCertificate();
			// The sender KID is the decimal text of the serial's int value, which keeps only the
			// low 32 bits. For example, serial 4660 gives "4660".
			int serial = userCert.getSerialNumber().intValue();
			String serialString = Integer.toString(serial);
			ctx.setSenderKID(serialString.getBytes());
			break;
		}
		default:
			throw new CMPException(4, "not supported type");
		}
		ctx.setGENMType(type);

		// msgs from GENM-GENP
		PKIMessage genp;
		try {
			// 21: genm
			PKIMessage genm = PKIMessageFormatter_YesSign.format(ctx, 21);

			// 2. make transport and send it
			// ------------------------------
			CMPTransportFactory transf = CMPTransportFactory.getInstance();
			CMPTransport trans = transf.getCMPTransport(ctx);
			genp = trans.process(genm);
			PKIMessageDump.dumpFile(genp, "genp_signKorea.dump");

			// 3. check GENM response
			// --------------------
			// 3.1 signature check & sender_nonce, recipient_nonce check (22: genp)
			checkMsg(ctx,genp, PKIBody.genp);
		}
		catch(CMPException ce) { throw ce; }
		catch(Exception e) {
			e.printStackTrace();
			throw new CMPException(1, "on processing IR["+e.toString()+"]");
		}

		// 4. checking GenP
		// ----------------
		GeneralMessage msgs = (GeneralMessage)genp.getContentBody();
		System.out.println("msgs.size(): "+msgs.size());
		switch(type) {
		case GET_YESSIGN_CA_CERT:
		case REQUEST_KUR: {
			try {
				// 4.1 get availble cert number
				String[] texts = genp.getHeader().getFreeText().getAllTexts();
				ret = new Vector();
				// Stays 1 unless some free text contains ENC_CERT_AVAIL.
				int availableNum = 1;
				for(int i=0; i<texts.length; i++) {
					if(texts[i].indexOf(ENC_CERT_AVAIL) != -1) {
						availableNum = 2;
						break;
					}
				}
				ret.add(new Integer(availableNum));

				// 4.2 getCACert
				byte[] value = msgs.getValueAt(0);
				Certificate signCert = new X509CertImpl(value);
				value = msgs.getValueAt(1);
				Certificate encCert = new X509CertImpl(value);
				System.out.println("SignCert: "+signCert);
				System.out.println("encCert: "+encCert);

				if(signCert == null || encCert == null) {
					throw new CMPException(1,
					"not all ca cert are received");
				}
				// saving ca certs
				try {
					// Existing entries under these aliases are replaced. The "_enc" alias is where
					// setFromKeyStore later looks for the encryption CA certificate.
					keyStore.setCertificateEntry(ctx.getCAAlias(), signCert);
					keyStore.setCertificateEntry(ctx.getCAAlias()+"_enc", encCert);
				}
				catch(Exception e) {
					e.printStackTrace();
					throw new CMPException(3,
					"on saving ca certs["+e.toString()+"]");
				}
				break;
			}
			catch(CMPException e) {
				throw e;
			}
			catch (Exception e) {
				e.printStackTrace();
				throw new CMPException(1, "error on processing GENM["+e.toString()+"]");
			}
		}
		// requestGENM refuses every other type before sending, so none arrives here.
		default:
		}
		return ret;
	}

	//////////////////////////////////////////////////////////////////////////////
	//                    private helper for IR/KUR functions                   //
	//////////////////////////////////////////////////////////////////////////////

	/**
	 * checks body type, message protection and nonce of a response message
	 */
	private void checkMsg(CMPContext ctx, PKIMessage msg, int body_type)
	throws CMPException {

		PKIHeader hdr = msg.getHeader();
		// 1. type check
		if(msg.getContentType() != body_type) {
			if(msg.getContentType() == PKIBody.error) {
				throwError((ErrorMsgContent)msg.getContentBody());
			}
			throw  new CMPException(1, "unexpected message " +
			"body is received. we wanted [" + body_type + "] but received ["+msg.getContentType()
			+ "]");
		}

		// 2. protection check
		if(hdr.getProtectionAlg() == null) {
			throw new CMPException(1, "message is not protected");
		}
		if(hdr.getProtectionAlg() != null) {
			Object o;
			// The authentication code verifies a MAC-protected reply. Any other protection is
			// verified with the CA signing certificate in ctx.
			if (hdr.getProtectionAlg().getAlg().equals("1.2.840.113533.7.66.13")) {
				o = ctx.getAuthCode();
			} else {
				o = ctx.getIssuerSignCert().getPublicKey();
			}
			try {
				System.out.println("verifyAlg: " +hdr.getProtectionAlg().getAlg());
				if(!msg.verify(o)) {
					throw new CMPException(1,
					"message verification failed");
				}
			}
			catch(CMPException ce) { throw ce; }
			catch(Exception e) {
				e.printStackTrace();
				throw new CMPException(1,
				"message verification failed["+e.toString()+"]");
			}

			// 3. nonce check
			if(!byteCompare(ctx.getSenderNonce(), hdr.getRecipNonce())) {
				throw new CMPException(1, "nonce check failed");
			}
			// Kept so that the following certConf can return it.
			ctx.setRecipientNonce(hdr.getSenderNonce());
		}
	}

	/**
	 * Both arrays must be non-null. The result is true only for equal length and equal content.
	 */
	protected static boolean byteCompare(byte[] first, byte[] second) {
		if(first.length != second.length) {
						return false;
		}
		for(int i=0; i<first.length; i++) {
			if(first[i] != second[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Always throws, carrying the server's error code and its details joined with commas.
	 */
	private void throwError(ErrorMsgContent emc) throws CMPException {
		String[] errorDetails = emc.getErrorDetail();
		StringBuffer sb = new StringBuffer();
		if(errorDetails != null) {
			for(int i=0; i<errorDetails.length; i++) {
				sb.append(errorDetails[i]);
				if(i != errorDetails.length-1) {
					sb.append(",");
				}
			}
		}
		throw new CMPException(1, "get error msg from server errorCode["+
		emc.getErrorCode()+"] errordetailes["+sb.toString()+"]");
	}

	private void checkPKIStatusInfo(PKIStatusInfo psi) throws CMPException {

		// Checked in order: waiting, rejection, then any other status that is not GRANTED,
		// GRANTED_WITH_MODS included.
		if(psi.getStatus() == PKIStatusInfo.WAITING) {
			throw new CMPException(1, "polling is not supported!");
		}
		if(psi.getStatus() == PKIStatusInfo.REJECTION) {
			// find rejection reason
			int reason = -1;
			if(psi.hasFailInfo()) {
				// Only the lowest set failure bit is reported.
				for(int i=0; i<27; i++) {
					if(psi.isAReason(i)) {
						reason = i;
						break;
					}
				}
			}
			throw new CMPException(1, "server reject requeset message "
			+ (reason == -1 ? "" : "reason["+reason+"]"));
		}
		if(psi.getStatus() != PKIStatusInfo.GRANTED) {
			throw new CMPException(1, "this client doesn't support PKIStatus ["+
			psi.getStatus()+"]");
		}
	}

	/**
	 * A CA alias naming a certificate entry loads only the CA certificates. Otherwise the user key
	 * entry is read, and the CA is found from its issuer.
	 */
	private void setFromKeyStore(CMPContext ctx, KeyStore ks, String entryAlias, String entryPass,
	String caEntryAlias) throws CMPException {
		try {
			// 1. CA
			// ----- if caEntryAlias is null or not a cert entry, we need to locate from the entryAlias
			if(caEntryAlias == null || !keyStore.isCertificateEntry(caEntryAlias)) {
				// get user cert
				if(keyStore.isKeyEntry(entryAlias) && entryPass != null) {
					X509CertImpl cert = (X509CertImpl)keyStore.getCertificate(entryAlias);
					ctx.setUserAlias(entryAlias);
					ctx.setOldSignCertificate(cert);
					PublicKey pubKey = cert.getPublicKey();
					PrivateKey privKey = (PrivateKey) keyStore.getKey(entryAlias,
					entryPass.toCharArray());
					// 2. sender, sender KID
					// ---------------------
					String subject = cert.getSubjectDN().getName();
					// The subject key identifier extension of the user certificate becomes the
					// sender KID. requestIR overrides it afterwards.
					ctx.setSenderKID(new SubjectKeyIdentifier(cert.getExtensionValue("2.5.29.14")).getKID());
					GeneralName sender = new GeneralName("DN:"+subject);
					ctx.setSender(sender);
					ctx.setOldSignPubKey(pubKey);
					ctx.setOldSignPrivKey(privKey);

					// 3. find issuer cert
					// -------------------
					X509CertImpl issuerCert = null;
					Enumeration<String> e = keyStore.aliases();
					while(e.hasMoreElements()) {
						String alias = e.nextElement();
						if(!keyStore.isCertificateEntry(alias)) {
													continue;
						}
						issuerCert = (X509CertImpl)keyStore.getCertificate(alias);
						// The first certificate entry whose subject DN equals the user
						// certificate's issuer DN is used.
						if(!issuerCert.getSubjectDN().equals(cert.getIssuerDN())) {
																continue;
						}
						ctx.setIssuerSignCert(issuerCert);
						ctx.setRecipientDN(issuerCert.getSubjectDN().toString());
						ctx.setRecipientKID(new SubjectKeyIdentifier(issuerCert.getExtensionValue("2.5.29.14")).getKID());

						// 4. get encryption ca cert
						// -------------------------
						Certificate issuerEncCert = keyStore.getCertificate(alias+ENC_CERT_SURFIX);
						// A matching signing CA certificate without its "_enc" counterpart fails
						// at once; no later entry is tried.
						if(issuerEncCert == null) {
							throw new CMPException(3,
							"sign cert exist, but no encryption CA cert!");
						}
						ctx.setIssuerEncCert(issuerEncCert);
						ctx.setCAAlias(alias);
						break;
					}
					// 5. if cant't find, fail
					if(issuerCert == null) {
						throw new CMPException(3,
						"no issuer certs  exist");
					}
					// 6. get user encryption key & cert
					// ---------------------------------
					if(keyStore.isKeyEntry(entryAlias+ENC_CERT_SURFIX)) {
						X509Certificate userEncCert = (X509Certificate)keyStore.getCertificate(entryAlias+ENC_CERT_SURFIX);
						ctx.setOldEncCertificate(userEncCert);
						PublicKey userEncPubKey = userEncCert.getPublicKey();
						// The encryption key is read with the same password as the signing key.
						PrivateKey userEncPrivKey = (PrivateKey) keyStore.getKey(entryAlias+ENC_CERT_SURFIX,
						entryPass.toCharArray());
						ctx.setOldEncPubKey(userEncPubKey);
						ctx.setOldEncPrivKey(userEncPrivKey);
					}
					else {
						// Reduced to the one certificate this entry can renew.
						if(ctx.getRequestCertNum() == 2) {
							System.err.println("Waring! request certificate number is 2, but only " +
							"one available!!");
							ctx.setRequestCertNum(1);
						}
					}
				}
				else {
					// A null password counts as a missing entry.
					throw new CMPException(3,
					"no such key or cerfiticate entry");
				}
			}

			// 7. ok, alias is ca cert entry
			// -----------------------------
			else {
				// A key entry under the CA alias is refused.
				if(keyStore.isKeyEntry(caEntryAlias)) {
					throw new CMPException(3,
					"this is key entry");
				}
				X509CertImpl signCert = (X509CertImpl)keyStore.getCertificate(caEntryAlias);
				ctx.setIssuerSignCert(signCert);
				ctx.setRecipientDN(signCert.getSubjectDN().toString());
				ctx.setRecipientKID(new SubjectKeyIdentifier(signCert.getExtensionValue("2.5.29.14")).getKID());
				Certificate encCert = keyStore.getCertificate(caEntryAlias+ENC_CERT_SURFIX);
				if(encCert == null) {
					throw new CMPException(3,
					"no encryption CA cert!");
				}
				ctx.setIssuerEncCert(encCert);
				ctx.setCAAlias(caEntryAlias);
			}
		}
		catch(CMPException ce) {
			throw ce;
		}
		catch(Exception e) {
			e.printStackTrace();
			throw new CMPException(3, "fail to retrive key pair " +
			"from keystore["+e.toString()+"]");
		}
	}
}
