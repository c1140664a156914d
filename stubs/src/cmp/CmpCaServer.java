/*
 * Stand-in for the certification authority that the CMP client of com.lordara.pkix.cmp.client
 * (PKICMP, PKICMP_YesSign) talks to, over the TCP transport (cmp://host:port, the framing of
 * com.lordara.pkix.cmp.transport) and over HTTP (POST application/pkixcmp), on 127.0.0.1.
 *
 * At start it makes an RSA CA key and two self-signed CA certificates (signing and encryption,
 * with subject key identifiers). It answers, from each request:
 *   genm (21)         -> genp (22): value 0 = CA signing certificate, value 1 = CA encryption
 *                        certificate; free text "km_key_gen=users"
 *   ir/cr/kur (0/2/7) -> ip/cp/kup (1/3/8): one certificate per CertReqMsg, for the template's
 *                        public key and subject (a subject is made from the serial when the
 *                        template has none), signed by the CA key; caPubs = CA signing certificate
 *   rr (11)           -> rp (12): status granted when the template's serial was issued here and
 *                        not revoked yet, else rejection (badCertId)
 *   pkiconf/certConf  -> pkiconf (19)
 * Header: same version and transactionID, recipNonce = the request's senderNonce, a fresh
 * senderNonce. A signed request is verified with the public key of the certificate issued here
 * whose serial is the sender KID; a request protected by a password based MAC (SHA-1 one-way
 * function, HMAC-SHA1) is verified with the shared secret of the data file. The reply has the
 * same kind of protection. Anything else gets an error body (23).
 *
 * Data file (properties): ca.dn, secret.<reference value> = authentication code, tcp.version
 * (optional: the only TCP transport version spoken, 0 or 10; other versions get errorMsgRep in it).
 * Run: java cmp.CmpCaServer DATA_FILE TCP_PORT HTTP_PORT [KEYSTORE ALIAS PASSWORD]
 * With the last three it also enrols one user out of band: a PKCS#12 key store (store and entry
 * password PASSWORD) whose entry ALIAS holds a new key, its certificate and the CA certificate.
 */
package cmp;

import com.lordara.pki.asn1.ASN1BitString;
import com.lordara.pki.asn1.ASN1Tag;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.pki.asn1.useful.GeneralName;
import com.lordara.pki.asn1.useful.Name;
import com.lordara.pki.x509.X509CertImpl;
import com.lordara.pkix.cmp.CertRepMessage;
import com.lordara.pkix.cmp.CertResponse;
import com.lordara.pkix.cmp.CertifiedKeyPair;
import com.lordara.pkix.cmp.ErrorMsgContent;
import com.lordara.pkix.cmp.GeneralMessage;
import com.lordara.pkix.cmp.PBMParameter;
import com.lordara.pkix.cmp.PKIHeader;
import com.lordara.pkix.cmp.PKIMessage;
import com.lordara.pkix.cmp.PKIStatusInfo;
import com.lordara.pkix.cmp.RevDetails;
import com.lordara.pkix.cmp.RevRepContent;
import com.lordara.pkix.cmp.RevReqContent;
import com.lordara.pkix.cmp.crmf.CertReqMessages;
import com.lordara.pkix.cmp.crmf.CertReqMsg;
import com.lordara.pkix.cmp.crmf.CertTemplate;
import com.lordara.pkix.cmp.transport.CMPMessage;
import com.lordara.pkix.cmp.transport.ErrMsgRep;
import com.lordara.pkix.cmp.transport.PkiRep;
import com.lordara.pkix.cmp.transport.PkiReq;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CmpCaServer {

	static final String SIGN_ALG = "1.2.840.113549.1.1.11"; // sha256WithRSAEncryption
	static final String PBM_OID = "1.2.840.113533.7.66.13";

	/** For the client's refusal tests: "nonce" or "protection" spoils that part of every reply. */
	public static volatile String fault;

	private final Properties data;
	private final KeyPair caKey;
	public final X509CertImpl caCert;
	public final X509CertImpl caEncCert;
	private final Map<BigInteger, X509CertImpl> issued = new HashMap<>();
	private final Set<BigInteger> revoked = new HashSet<>();
	private BigInteger nextSerial = BigInteger.valueOf(100);
	private final SecureRandom random = new SecureRandom();
	private ServerSocket tcp;
	private HttpServer http;

	public CmpCaServer(Properties data) throws Exception {
		this.data = data;
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		caKey = kpg.generateKeyPair();
		String dn = data.getProperty("ca.dn", "CN=Stand-in CA,O=Example,C=KR");
		caCert = makeCert(BigInteger.ONE, dn, caKey.getPublic(), true);
		caEncCert = makeCert(BigInteger.valueOf(2), dn, caKey.getPublic(), true);
	}

	public static void main(String[] args) throws Exception {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(args[0])) {
			p.load(in);
		}
		CmpCaServer ca = new CmpCaServer(p);
		ca.start(Integer.parseInt(args[1]), Integer.parseInt(args[2]));
		if (args.length > 5) {
			ca.enrol(new java.io.File(args[3]), args[4], args[5].toCharArray());
			System.out.println("key store " + args[3] + ": entry " + args[4]);
		}
		System.out.println("CMP CA stand-in: tcp " + ca.getTcpPort() + ", http " + ca.getHttpPort());
	}

	/** Listens on 127.0.0.1; a port of 0 takes a free one, a negative port leaves it off. */
	public void start(int tcpPort, int httpPort) throws Exception {
		InetAddress lo = InetAddress.getLoopbackAddress();
		if (tcpPort >= 0) {
			tcp = new ServerSocket(tcpPort, 50, lo);
			Thread t = new Thread(this::acceptLoop, "cmp-ca-tcp");
			t.setDaemon(true);
			t.start();
		}
		if (httpPort >= 0) {
			http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
			http.createContext("/", ex -> {
				byte[] body = ex.getRequestBody().readAllBytes();
				byte[] out;
				try {
					out = handle(new PKIMessage(body)).getEncoded();
				} catch (Exception e) {
					ex.sendResponseHeaders(400, -1);
					ex.close();
					return;
				}
				ex.getResponseHeaders().set("Content-type", "application/pkixcmp");
				ex.sendResponseHeaders(200, out.length);
				ex.getResponseBody().write(out);
				ex.close();
			});
			http.start();
		}
	}

	public int getTcpPort() { return tcp.getLocalPort(); }

	public int getHttpPort() { return http.getAddress().getPort(); }

	public void stop() throws Exception {
		if (tcp != null) tcp.close();
		if (http != null) http.stop(0);
	}

	private void acceptLoop() {
		while (true) {
			Socket s;
			try {
				s = tcp.accept();
			} catch (Exception e) {
				return;
			}
			Thread t = new Thread(() -> serve(s), "cmp-ca-conn");
			t.setDaemon(true);
			t.start();
		}
	}

	private void serve(Socket s) {
		try (Socket sock = s) {
			InputStream in = sock.getInputStream();
			OutputStream out = sock.getOutputStream();
			while (true) {
				CMPMessage m = CMPMessage.getInstance(in);
				PKIMessage req = (m instanceof PkiReq) ? ((PkiReq) m).getPKIMessage()
						: (m instanceof PkiRep) ? ((PkiRep) m).getPKIMessage() : null;
				CMPMessage rep;
				String only = data.getProperty("tcp.version");
				if (only != null && Byte.parseByte(only) != m.getVersion()) {
					rep = new ErrMsgRep(ErrMsgRep.UNSUPPORTED_VERSION, "TCP transport version " + only + " only");
					rep.setVersion(Byte.parseByte(only));
					rep.writeTo(out);
					continue;
				} else if (req == null) {
					rep = new ErrMsgRep(ErrMsgRep.BAD_MESSAGE, "pkiReq expected");
				} else {
					rep = new PkiRep(handle(req));
				}
				rep.setVersion(m.getVersion());
				rep.writeTo(out);
			}
		} catch (Exception e) {
			// connection closed
		}
	}

	// ------------------------------------------------------------------------

	synchronized PKIMessage handle(PKIMessage req) throws Exception {
		PKIHeader rh = req.getHeader();
		PKIMessage rep = new PKIMessage();
		PKIHeader h = rep.getHeader();
		h.setVersion(rh.getVersion());
		h.setSender(new GeneralName("DN:" + caCert.getSubjectDN().getName()));
		h.setRecipient(rh.getSender());
		h.setTransacID(rh.getTransacID());
		byte[] nonce = new byte[16];
		random.nextBytes(nonce);
		h.setSenderNonce(nonce);
		byte[] recip = rh.getSenderNonce().clone();
		if ("nonce".equals(fault)) recip[0] ^= 1;
		h.setRecipNonce(recip);

		byte[] secret = null;
		String error = null;
		AlgorithmID alg = rh.getProtectionAlg();
		if (alg == null || !req.hasProtection()) {
			error = "message is not protected";
		} else if (PBM_OID.equals(alg.getAlg())) {
			String s = (rh.getSenderKID() == null) ? null
					: data.getProperty("secret." + new String(rh.getSenderKID(), "UTF-8"));
			secret = (s == null) ? null : s.getBytes("UTF-8");
			try {
				if (secret == null || !MessageDigest.isEqual(pbm(secret, alg, req.getProtectedBody()), req.getProtection())) {
					error = "bad message protection";
				}
			} catch (Exception e) {
				error = e.getMessage();
				secret = null;
			}
		} else {
			X509CertImpl sender = (rh.getSenderKID() == null) ? null : issued.get(new BigInteger(rh.getSenderKID()));
			if (sender == null || !req.verify(sender.getPublicKey())) {
				error = "bad message protection";
			}
		}

		if (error == null) {
			try {
				reply(req, rep);
			} catch (Exception e) {
				error = e.getMessage();
			}
		}
		if (error != null) {
			ErrorMsgContent emc = new ErrorMsgContent();
			// Every error reply here carries badMessageCheck, even when the body type is not
			// supported; RFC 4210 has badRequest for a transaction that is not supported or
			// permitted.
			emc.getStatusInfo().setFailInfo(1); // badMessageCheck
			emc.addErrorDetail(error);
			rep.setContent(23, emc);
		}

		if (secret != null) {
			AlgorithmID pbmAlg = new AlgorithmID(PBM_OID, alg.getParameter());
			h.setProtectionAlg(pbmAlg);
			rep.setProtection(pbm(secret, pbmAlg, rep.getProtectedBody()));
		} else {
			rep.sign(caKey.getPrivate(), new AlgorithmID(SIGN_ALG));
		}
		if ("protection".equals(fault)) {
			byte[] p = rep.getProtection();
			p[0] ^= 1;
			rep.setProtection(p);
		}
		return rep;
	}

	private void reply(PKIMessage req, PKIMessage rep) throws Exception {
		switch (req.getContentType()) {
		case 0: case 2: case 7: {
			CertReqMessages reqs = (CertReqMessages) req.getContentBody();
			CertRepMessage crm = new CertRepMessage();
			crm.addCAPub(caCert);
			// The request's proof of possession is never checked before issuing, unlike a CA
			// following RFC 4210, which verifies it. Of the template only the subject and public
			// key are used: requested validity and extensions are ignored, and every certificate
			// runs one year.
			for (int i = 0; i < reqs.size(); i++) {
				CertReqMsg crq = reqs.elementAt(i);
				CertTemplate t = crq.getCertTemplate();
				BigInteger serial = nextSerial;
				nextSerial = nextSerial.add(BigInteger.ONE);
				String subject = (t.getSubject() != null) ? t.getSubject().toString()
						: "CN=User " + serial + ",O=Example,C=KR";
				X509CertImpl cert = makeCert(serial, subject, t.getPublicKey(), false);
				issued.put(serial, cert);
				CertifiedKeyPair ckp = new CertifiedKeyPair();
				ckp.setCertificate(cert);
				CertResponse rsp = new CertResponse(crq.getCertReqId(), new PKIStatusInfo(PKIStatusInfo.GRANTED));
				rsp.setCertifiedKeyPair(ckp);
				crm.addResponse(rsp);
			}
			rep.setContent(req.getContentType() + 1, crm);
			break;
		}
		case 11: {
			RevReqContent rrc = (RevReqContent) req.getContentBody();
			RevRepContent rrp = new RevRepContent();
			for (int i = 0; i < rrc.size(); i++) {
				BigInteger serial = rrc.getDetailsAt(i).getCertDetails().getSerialNumber();
				PKIStatusInfo st;
				if (issued.containsKey(serial) && revoked.add(serial)) {
					st = new PKIStatusInfo(PKIStatusInfo.GRANTED);
				} else {
					st = new PKIStatusInfo(PKIStatusInfo.REJECTION);
					st.setFailInfo(4); // badCertId
				}
				rrp.addStatus(st);
			}
			rep.setContent(12, rrp);
			break;
		}
		case 21: {
			GeneralMessage genp = new GeneralMessage();
			// The genm's requested info types are never read, so every genp carries both CA
			// certificates and the same free text, whatever was asked; under RFC 4210 the answer
			// follows the types asked for.
			genp.add("1.3.6.1.5.5.7.4.17", caCert.getEncoded()); // caCerts
			genp.add(GeneralMessage.CA_PROT_ENC_CERT, caEncCert.getEncoded());
			rep.getHeader().addFreeText("km_key_gen=users");
			rep.setContent(22, genp);
			break;
		}
		// certConf is answered with pkiconf without reading the hash or status it holds for each
		// certificate.
		case 19: case 24:
			rep.setContent(19, null);
			break;
		default:
			throw new Exception("body type " + req.getContentType() + " not supported");
		}
	}

	/** Password based MAC of RFC 2510: key = OWF^count(secret || salt), then HMAC-SHA1. */
	static byte[] pbm(byte[] secret, AlgorithmID alg, byte[] data) throws Exception {
		PBMParameter p = new PBMParameter(alg.getParameter());
		if (!"1.3.14.3.2.26".equals(p.getOWFAlg()) || !"1.3.6.1.5.5.8.1.2".equals(p.getMACAlg())) {
			throw new Exception("PBM " + p.getOWFAlg() + "/" + p.getMACAlg() + " not supported");
		}
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		md.update(secret);
		byte[] key = md.digest(p.getSalt());
		for (int i = 1; i < p.getCount(); i++) {
			key = md.digest(key);
		}
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key, "HmacSHA1"));
		return mac.doFinal(data);
	}

	/** X.509 v3 certificate signed by the CA key (SHA256withRSA). */
	X509CertImpl makeCert(BigInteger serial, String subject, PublicKey key, boolean ca) throws Exception {
		DEREncoder enc = new DEREncoder();
		int tbs = enc.encodeSequence();
		int v = enc.encodeExplicit(ASN1Tag.makeContextTag(0));
		enc.encodeInteger(2);
		enc.endOf(v);
		enc.encodeInteger(serial);
		enc.encodeAny(new AlgorithmID(SIGN_ALG, null).getEncoded());
		enc.encodeAny(new Name(data.getProperty("ca.dn", "CN=Stand-in CA,O=Example,C=KR")).getEncoded());
		int val = enc.encodeSequence();
		long now = System.currentTimeMillis();
		enc.encodeUTCTime(new Date(now - 60000L));
		enc.encodeUTCTime(new Date(now + 365L * 24 * 3600 * 1000));
		enc.endOf(val);
		enc.encodeAny(new Name(subject).getEncoded());
		enc.encodeAny(key.getEncoded());
		int ext = enc.encodeExplicit(ASN1Tag.makeContextTag(3));
		int exts = enc.encodeSequence();
		// subjectKeyIdentifier: SHA-1 of the key
		DEREncoder kid = new DEREncoder();
		kid.encodeOctetString(MessageDigest.getInstance("SHA-1").digest(key.getEncoded()));
		int e1 = enc.encodeSequence();
		enc.encodeObjectIdentifier("2.5.29.14");
		enc.encodeOctetString(kid.toByteArray());
		enc.endOf(e1);
		// basicConstraints
		DEREncoder bc = new DEREncoder();
		int b = bc.encodeSequence();
		if (ca) bc.encodeBoolean(true);
		bc.endOf(b);
		int e2 = enc.encodeSequence();
		enc.encodeObjectIdentifier("2.5.29.19");
		enc.encodeBoolean(true);
		enc.encodeOctetString(bc.toByteArray());
		enc.endOf(e2);
		enc.endOf(exts);
		enc.endOf(ext);
		enc.endOf(tbs);
		byte[] tbsBytes = enc.toByteArray();

		Signature sig = Signature.getInstance("SHA256withRSA");
		sig.initSign(caKey.getPrivate());
		sig.update(tbsBytes);
		DEREncoder c = new DEREncoder();
		int cs = c.encodeSequence();
		c.encodeAny(tbsBytes);
		c.encodeAny(new AlgorithmID(SIGN_ALG, null).getEncoded());
		c.encodeBitString(new ASN1BitString(0, sig.sign()));
		c.endOf(cs);
		return new X509CertImpl(c.toByteArray());
	}

	/** Issues a certificate for a key directly (the tests' way to seed a key store). */
	public synchronized X509CertImpl issue(String subject, PublicKey key) throws Exception {
		BigInteger serial = nextSerial;
		nextSerial = nextSerial.add(BigInteger.ONE);
		X509CertImpl cert = makeCert(serial, subject, key, false);
		issued.put(serial, cert);
		return cert;
	}

	/** Writes a PKCS#12 key store with one entry certified by this CA. */
	public void enrol(java.io.File file, String alias, char[] password) throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		KeyPair kp = kpg.generateKeyPair();
		X509CertImpl cert = issue("CN=" + alias + ",O=Example,C=KR", kp.getPublic());
		java.security.KeyStore ks = java.security.KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		ks.setKeyEntry(alias, kp.getPrivate(), password,
				new java.security.cert.Certificate[] {cert, caCert});
		try (java.io.FileOutputStream fos = new java.io.FileOutputStream(file)) {
			ks.store(fos, password);
		}
	}

	public synchronized boolean isRevoked(BigInteger serial) {
		return revoked.contains(serial);
	}
}
