/*
 * Runs openssl's OCSP responder as a child process for the whole class, over the test PKI's index,
 * intermediate CA and responder certificate, and talks to it through HttpOCSPRequest. ask() builds
 * a SHA-1 CertID request with a nonce and posts it. It checks status, response type, nonce echo,
 * signature and response count before returning the BasicResponse. Other tests build or
 * hand-encode responses locally and decode them again, once also through openssl. The last test
 * drives OCSPManager from a properties file to its error codes.
 */
package com.lordara.pki.ocsp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lordara.cpv.CrlHosts;
import com.lordara.cpv.TestPki;
import com.lordara.pki.asn1.ASN1BitString;
import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.pki.asn1.useful.Name;
import com.lordara.pki.ocsp.extensions.Nonce;
import com.lordara.pki.ocsp.net.HttpOCSPRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.FileOutputStream;
import java.net.URL;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * RFC 2560 OCSP against openssl's responder (started here on a free port, answering from the
 * test PKI's index.txt, signing with the "ocsp" certificate).
 */
public class OCSPTest {

	/**
	 * Started in startResponder and destroyed in stopResponder; port is the free port it was told
	 * to listen on.
	 */
	private static Process responder;
	private static int port;

	private static String path(String name) throws Exception {
		// Resources must be plain files, because openssl receives their paths.
		return new File(TestPki.class.getResource("/com/lordara/cpv/" + name).toURI()).getPath();
	}

	@BeforeClass
	public static void startResponder() throws Exception {
		port = CrlHosts.freePort();
		responder = new ProcessBuilder("openssl", "ocsp", "-port", Integer.toString(port),
				"-index", path("index.txt"), "-CA", path("inter.der"), "-rsigner", path("ocsp.der"),
				"-rkey", path("leaf.p8")).redirectErrorStream(true).start();
		// it reads one request per connection, so it is not probed: its log tells when it listens
		final BufferedReader log = new BufferedReader(new InputStreamReader(responder.getInputStream()));
		String line;
		// Blocks on the responder's output until its ready line; if the stream ends first, line is
		// null and the assertion fails.
		while ((line = log.readLine()) != null && !line.contains("waiting for OCSP client connections"))
			;
		assertTrue("openssl ocsp did not start", line != null);
		// Keeps reading the merged output for the rest of the run so the child never blocks on a
		// full pipe; as a daemon it does not keep the JVM alive.
		Thread drain = new Thread(() -> {
			try {
				while (log.readLine() != null)
					;
			} catch (Exception e) {
			}
		});
		drain.setDaemon(true);
		drain.start();
	}

	@AfterClass
	public static void stopResponder() {
		responder.destroy();
	}

	/** A request for the certificate, hashed with SHA-1 named by its OID. */
	private static OCSPRequest request(String certName, byte[] nonce) throws Exception {
		// The CertID names the intermediate as issuer: its subject name and public key are hashed
		// with the given algorithm, and the serial comes from the target certificate.
		X509Certificate ca = TestPki.cert("inter");
		Request r = new Request();
		r.getCertID().set(new AlgorithmID("1.3.14.3.2.26"), new Name(ca.getSubjectX500Principal().getEncoded()),
				ca.getPublicKey(), TestPki.cert(certName).getSerialNumber());
		OCSPRequest req = new OCSPRequest();
		req.add(r);
		Nonce n = new Nonce();
		n.setNonce(nonce);
		// The nonce travels as a request extension, and ask() expects the same bytes back.
		req.addExtension(n);
		return req;
	}

	private static BasicResponse ask(String certName, byte[] nonce) throws Exception {
		HttpOCSPRequest http = new HttpOCSPRequest(new URL("http://127.0.0.1:" + port + "/"));
		// HTTP 200 only means the exchange worked; the OCSP status inside is checked next.
		assertEquals(200, http.request(request(certName, nonce)));
		OCSPResponse resp = http.getOCSPResponse();
		assertEquals(OCSPResponse.SUCCESSFUL, resp.getStatus());
		// id-pkix-ocsp-basic, which is why the response can be cast to BasicResponse.
		assertEquals("1.3.6.1.5.5.7.48.1.1", resp.getResponseType());
		BasicResponse basic = (BasicResponse) resp.getResponse();
		// the responder echoes the nonce and signs with the ocsp certificate's key
		assertArrayEquals(nonce, new Nonce(basic.getExtensionValue(Nonce.OID)).getNonce());
		// verify throws on a mismatch rather than returning false; the other-key test relies on
		// that.
		basic.verify(TestPki.cert("ocsp").getPublicKey(), "SunRsaSign");
		// One request was sent, so exactly one SingleResponse is expected.
		assertEquals(1, basic.size());
		return basic;
	}

	@Test(timeout = 60000)
	public void goodAndRevokedFromTheResponder() throws Exception {
		BasicResponse good = ask("good", "nonce-1234567890".getBytes());
		assertTrue(good.getResponseAt(0).isStatusGood());
		assertEquals(TestPki.cert("good").getSerialNumber(), good.getResponseAt(0).getCertID().getSerialNumber());

		SingleResponse revoked = ask("revoked", "nonce-0987654321".getBytes()).getResponseAt(0);
		assertTrue(revoked.isStatusRevoked());
		assertEquals(1, revoked.getRevocationReason()); // keyCompromise
	}

	@Test(timeout = 60000)
	public void aResponseSignedByAnotherKeyIsRefused() throws Exception {
		BasicResponse basic = ask("good", "nonce-1".getBytes());
		try {
			// The intermediate CA's key did not sign this response, so verify must throw
			// OCSPException.
			basic.verify(TestPki.cert("inter").getPublicKey(), "SunRsaSign");
			fail("verified");
		} catch (OCSPException expected) {
		}
	}

	@Test(timeout = 60000)
	public void buildsASignedResponseThatOpensslReads() throws Exception {
		X509Certificate ca = TestPki.cert("inter");
		// Built from the issuer and subject certificates directly, unlike the request path, which
		// passes name, key and serial.
		CertID id = new CertID(new AlgorithmID("1.3.14.3.2.26"), ca, TestPki.cert("revoked"));
		BasicResponse basic = new BasicResponse();
		ResponderID rid = new ResponderID();
		// The responder is named by the ocsp certificate's subject; addCert below attaches that
		// certificate so a reader can find the signer's key.
		rid.setByName(TestPki.cert("ocsp"));
		basic.setResponderID(rid);
		basic.setProducedAt(new Date());
		SingleResponse sr = new SingleResponse();
		sr.setCertID(id);
		// Revoked at the epoch with reason 1; thisUpdate is a mandatory SingleResponse field in
		// RFC 2560.
		sr.setStatusRevoked(new Date(0), 1);
		sr.setThisUpdate(new Date());
		basic.add(sr);
		basic.addCert(TestPki.cert("ocsp"));
		// The ocsp certificate's public key verifies a leafKey() signature, as the
		// fractional-seconds test also shows.
		basic.sign(TestPki.leafKey(), new AlgorithmID("1.2.840.113549.1.1.11"), "SunRsaSign");
		byte[] der = new OCSPResponse(OCSPResponse.SUCCESSFUL, basic).getEncoded();

		// decoded again by the data classes
		BasicResponse back = (BasicResponse) new OCSPResponse(der).getResponse();
		// The key comes from the attached certificate, so this only passes if addCert survived
		// encoding and decoding.
		back.verify(back.getCerts()[0].getPublicKey(), "SunRsaSign");
		assertTrue(back.getResponseAt(0).isStatusRevoked());

		// and by openssl, which checks the signature against the chain
		File rootPem = File.createTempFile("cpv-root", ".pem");
		rootPem.deleteOnExit();
		FileOutputStream pem = new FileOutputStream(rootPem);
		// openssl's -CAfile expects PEM, so root.der is base64-encoded between the certificate
		// armour lines; the MIME encoder breaks lines at 76 characters.
		pem.write(("-----BEGIN CERTIFICATE-----\n"
				+ Base64.getMimeEncoder().encodeToString(TestPki.bytes("root.der"))
				+ "\n-----END CERTIFICATE-----\n").getBytes());
		pem.close();
		File f = File.createTempFile("cpv-ocsp", ".der");
		f.deleteOnExit();
		FileOutputStream out = new FileOutputStream(f);
		out.write(der);
		out.close();
		// -verify_other gives openssl the intermediate, so it can chain the ocsp signer to the
		// root; -issuer and -cert let it print the revoked certificate's status.
		Process p = new ProcessBuilder("openssl", "ocsp", "-respin", f.getPath(), "-issuer", path("inter.der"),
				"-cert", path("revoked.der"), "-CAfile", rootPem.getPath(), "-verify_other", path("inter.der"))
				.redirectErrorStream(true).start();
		String text = new String(p.getInputStream().readAllBytes());
		// An exit status of 0 and "Response verify OK" together show that the signature and chain
		// were accepted.
		assertEquals(text, 0, p.waitFor());
		assertTrue(text, text.contains("Response verify OK"));
		assertTrue(text, text.contains("revoked"));
	}

	@Test(timeout = 60000)
	public void revocationReasonIsWrittenAndReadBack() throws Exception {
		// Same kind of response without producedAt or attached certificates, encoded and decoded
		// only in Java, to check that the reason code survives the round trip.
		SingleResponse sr = new SingleResponse();
		sr.setCertID(new CertID(new AlgorithmID("1.3.14.3.2.26"), TestPki.cert("inter"), TestPki.cert("revoked")));
		sr.setStatusRevoked(new Date(0), 1);
		sr.setThisUpdate(new Date());
		BasicResponse basic = new BasicResponse();
		ResponderID rid = new ResponderID();
		rid.setByName(TestPki.cert("ocsp"));
		basic.setResponderID(rid);
		basic.add(sr);
		basic.sign(TestPki.leafKey(), new AlgorithmID("1.2.840.113549.1.1.11"), "SunRsaSign");
		byte[] der = new OCSPResponse(OCSPResponse.SUCCESSFUL, basic).getEncoded();

		SingleResponse back = ((BasicResponse) new OCSPResponse(der).getResponse()).getResponseAt(0);
		assertTrue(back.isStatusRevoked());
		assertEquals(1, back.getRevocationReason()); // keyCompromise
	}

	/** A responder that writes producedAt with milliseconds: the signature covers the bytes as received. */
	@Test(timeout = 60000)
	public void aResponseWithFractionalSecondsVerifies() throws Exception {
		ResponderID rid = new ResponderID();
		rid.setByName(TestPki.cert("ocsp"));
		SingleResponse sr = new SingleResponse();
		sr.setCertID(new CertID(new AlgorithmID("1.3.14.3.2.26"), TestPki.cert("inter"), TestPki.cert("good")));
		sr.setThisUpdate(new Date());
		// ResponseData is encoded by hand so that producedAt can carry fractional seconds:
		// responderID, then the time, then the sequence of responses.
		DEREncoder tbs = new DEREncoder();
		int seq = tbs.encodeSequence();
		tbs.encodeAny(rid.getEncoded());
		// GeneralizedTime tag 0x18 with length 19: fourteen digits, ".123" and "Z".
		tbs.encodeAny(new byte[] { 0x18, 19, '2', '0', '2', '3', '1', '1', '1', '4', '2', '2', '1', '3', '2', '0', '.', '1', '2', '3', 'Z' });
		int resps = tbs.encodeSequenceOf();
		tbs.encodeAny(sr.getEncoded());
		tbs.endOf(resps);
		tbs.endOf(seq);
		// If verify re-encoded the decoded time instead of hashing these bytes, the fraction could
		// be lost and the signature would not match.
		byte[] tbsBytes = tbs.toByteArray();
		Signature s = Signature.getInstance("SHA256withRSA");
		s.initSign(TestPki.leafKey());
		s.update(tbsBytes);
		DEREncoder enc = new DEREncoder();
		seq = enc.encodeSequence();
		enc.encodeAny(tbsBytes);
		new AlgorithmID("1.2.840.113549.1.1.11").encode(enc);
		// Zero unused bits, because an RSA signature is a whole number of bytes.
		enc.encodeBitString(new ASN1BitString(0, s.sign()));
		enc.endOf(seq);

		BasicResponse basic = new BasicResponse();
		// The response type OID and the encoded BasicOCSPResponse go in as they would arrive on
		// the wire.
		basic.set(new ASN1OID("1.3.6.1.5.5.7.48.1.1"), enc.toByteArray());
		basic.verify(TestPki.cert("ocsp").getPublicKey(), "SunRsaSign");
	}

	@Test(timeout = 60000)
	public void managerStopsAtTheHiddenProviderName() throws Exception {
		File props = File.createTempFile("cpv-ocsp", ".properties");
		props.deleteOnExit();
		Properties p = new Properties();
		// Points the manager at the running responder alone, with no request signing and with
		// nonce checking on.
		p.setProperty("ONLY_ONE_OCSP_SERVER", "YES");
		p.setProperty("OCSP_SERVER_IP", "127.0.0.1");
		p.setProperty("OCSP_SERVER_PORT", Integer.toString(port));
		p.setProperty("OCSP_REQUEST_SIGN_ALGORITHM", "1.2.840.113549.1.1.11");
		p.setProperty("OCSP_SERVER_CERT", path("ocsp.der"));
		p.setProperty("OCSP_SERVER_REQUIRED_SIGN", "NO");
		p.setProperty("OCSP_SERVER_NONCE_CHECK", "YES");
		p.setProperty("OCSP_SERVER_NONCE_MANUAL_VALUE", "");
		FileOutputStream out = new FileOutputStream(props);
		p.store(out, null);
		out.close();
		OCSPManager manager = new OCSPManager(props.getPath());

		// the CA must be the user certificate's issuer
		try {
			// root is not the issuer of good, and the manager refuses the pair with OCSP_9999.
			manager.request(TestPki.cert("good"), TestPki.cert("root"));
			fail("accepted");
		} catch (OCSPException e) {
			assertEquals("OCSP_9999", e.getErrorCode());
		}
		// the responder's certificate is read with CertificateFactory.getInstance("X.509", "Lordara")
		try {
			// With the right issuer, the call gets as far as loading the responder certificate,
			// and the missing provider surfaces as OCSP_0005.
			manager.request(TestPki.cert("good"), TestPki.cert("inter"));
			fail("answered");
		} catch (OCSPException e) {
			assertEquals("OCSP_0005", e.getErrorCode());
			assertTrue(e.getMessage(), e.getMessage().contains("no such provider: Lordara"));
		}
	}
}
