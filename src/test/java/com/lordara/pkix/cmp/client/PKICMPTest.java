/*
 * Runs the CMP client PKICMP against an in-process CmpCaServer that is started once for the whole
 * class. Each test seeds a PKCS12 key store with a certificate that server issued, sends a key
 * update, certification or revocation request over the TCP or HTTP transport, and then checks both
 * the store PKICMP changes in place and the server's own records. The static fault switch on
 * CmpCaServer makes the server spoil its replies, and because every test shares it, it is cleared
 * after each one. The last test builds and signs a general message by hand and sends it through a
 * transport without going through PKICMP.
 */
package com.lordara.pkix.cmp.client;

import static org.junit.Assert.*;

import cmp.CmpCaServer;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.pki.asn1.useful.GeneralName;
import com.lordara.pki.x509.X509CertImpl;
import com.lordara.pkix.cmp.GeneralMessage;
import com.lordara.pkix.cmp.PKIHeader;
import com.lordara.pkix.cmp.PKIMessage;
import com.lordara.pkix.cmp.client.transport.CMPTransport;
import com.lordara.pkix.cmp.client.transport.CMPTransportFactory;
import com.lordara.pkix.cmp.client.util.URI;

import java.io.File;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Properties;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The generic CMP client against the stand-in CA (stubs/src/cmp). */
public class PKICMPTest {

	/**
	 * Shared by all tests: every certificate they issue and every revocation they check goes
	 * through this one server.
	 */
	static CmpCaServer ca;

	@BeforeClass
	public static void startCA() throws Exception {
		ca = new CmpCaServer(new Properties());
		// The tests never fix a port; they read the ones in use back through getTcpPort and
		// getHttpPort.
		ca.start(0, 0);
	}

	@AfterClass
	public static void stopCA() throws Exception {
		ca.stop();
		// HttpCmpTransport keeps every reply in a file named by the time, in the working directory
		for (File f : new File(".").listFiles()) {
			// A thirteen-digit name is the form a millisecond time stamp takes, so this also
			// deletes any other file in the working directory whose name is exactly thirteen
			// digits.
			if (f.getName().matches("\\d{13}")) f.delete();
		}
	}

	@After
	public void noFault() {
		// JUnit runs tests in no fixed order, so a fault left set by the refusal test would
		// otherwise spoil whichever test runs next.
		CmpCaServer.fault = null;
	}

	/** A key store holding "user" with a certificate of the stand-in CA. */
	private static KeyStore seeded() throws Exception {
		// Each call makes a fresh key pair, so every test gets its own certificate and serial
		// number, and one test's revocation cannot reach another's.
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		KeyPair kp = kpg.generateKeyPair();
		X509CertImpl cert = ca.issue("CN=Hong Gildong,O=Example,C=KR", kp.getPublic());
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		// PKICMP is later called with this alias "user" and password "pw"; the chain holds only
		// the issued certificate.
		ks.setKeyEntry("user", kp.getPrivate(), "pw".toCharArray(), new Certificate[] {cert});
		ks.setCertificateEntry("ca", ca.caCert);
		return ks;
	}

	/** The certificate as the Java runtime reads it (to check the CA's signature). */
	static Certificate jdk(Certificate c) throws Exception {
		// Re-encoding and parsing with the runtime's CertificateFactory means verify uses the
		// JDK's signature check instead of X509CertImpl's.
		return java.security.cert.CertificateFactory.getInstance("X.509")
				.generateCertificate(new java.io.ByteArrayInputStream(c.getEncoded()));
	}

	private URI tcp() throws Exception {
		return new URI("cmp://127.0.0.1:" + ca.getTcpPort());
	}

	@Test
	public void keyUpdateOverTcpReplacesTheKeyAndCertificate() throws Exception {
		KeyStore ks = seeded();
		X509Certificate old = (X509Certificate) ks.getCertificate("user");
		// requestKUR writes the new key and certificate back into ks under the same alias, which
		// is why the test reads "user" from ks again.
		new PKICMP(PKICMP.CMP1999, ks, tcp()).requestKUR("user", "pw");
		X509Certificate now = (X509Certificate) ks.getCertificate("user");
		assertNotEquals(old.getSerialNumber(), now.getSerialNumber());
		assertEquals(old.getSubjectDN().getName(), now.getSubjectDN().getName());
		jdk(now).verify(ca.caCert.getPublicKey());
	}

	@Test
	public void certificationRequestOverHttpAddsAnEntryThatCanBeRevokedAtOnce() throws Exception {
		KeyStore ks = seeded();
		ks.setCertificateEntry("ca", jdk(ca.caCert)); // as a store loaded from a file holds it
		URI uri = new URI("http://127.0.0.1:" + ca.getHttpPort() + "/INITECHCA");
		// With index 0 the new certificate lands beside "user" as the key entry "user_0".
		new PKICMP(PKICMP.CMP2000, ks, uri).requestCR("user", "pw", 0);
		assertTrue(ks.isKeyEntry("user_0"));
		X509Certificate issued = (X509Certificate) ks.getCertificate("user_0");
		jdk(issued).verify(ca.caCert.getPublicKey());
		new PKICMP(PKICMP.CMP1999, ks, tcp()).requestRR("user_0", "pw"); // the same store, not reloaded
		assertFalse(ks.containsAlias("user_0"));
		assertTrue(ca.isRevoked(issued.getSerialNumber()));
	}

	@Test
	public void revocationRemovesTheEntryAndASecondIsRejected() throws Exception {
		KeyStore ks = seeded();
		X509Certificate cert = (X509Certificate) ks.getCertificate("user");
		// Revocation deletes the entry from ks, so the key and chain are copied first; the copy is
		// what sends the second, duplicate request.
		KeyStore copy = KeyStore.getInstance("PKCS12");
		copy.load(null, null);
		copy.setKeyEntry("user", ks.getKey("user", "pw".toCharArray()), "pw".toCharArray(),
				ks.getCertificateChain("user"));
		copy.setCertificateEntry("ca", ca.caCert);
		new PKICMP(PKICMP.CMP1999, ks, tcp()).requestRR("user", "pw");
		assertFalse(ks.containsAlias("user"));
		assertTrue(ca.isRevoked(cert.getSerialNumber()));
		try {
			new PKICMP(PKICMP.CMP1999, copy, tcp()).requestRR("user", "pw");
			fail("revoked twice");
		} catch (CMPException e) {
			// PKIStatus 2 is rejection in CMP, and the exception text carries the status the
			// server answered with.
			assertTrue(e.toString(), e.toString().contains("status[2]"));
		}
	}

	@Test
	public void replyWithWrongNonceOrProtectionIsRefused() throws Exception {
		for (String fault : new String[] {"nonce", "protection"}) {
			// A fresh store each round, so the second fault is not tested against a store the
			// first round could have touched.
			KeyStore ks = seeded();
			X509Certificate old = (X509Certificate) ks.getCertificate("user");
			CmpCaServer.fault = fault;
			try {
				new PKICMP(PKICMP.CMP1999, ks, tcp()).requestKUR("user", "pw");
				fail(fault);
			} catch (CMPException e) {
				assertTrue(e.toString(), e.toString().contains(
						fault.equals("nonce") ? "nonce check failed" : "message verification failed"));
			}
			// A refused reply must leave the stored certificate exactly as it was.
			assertEquals(old, ks.getCertificate("user"));
		}
	}

	@Test
	public void generalMessageAskingForTheCAEncryptionCertificateIsAnswered() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		KeyPair kp = kpg.generateKeyPair();
		X509CertImpl cert = ca.issue("CN=Hong Gildong,O=Example,C=KR", kp.getPublic());
		PKIMessage genm = new PKIMessage();
		PKIHeader h = genm.getHeader();
		h.setVersion(PKICMP.CMP1999);
		// The sender and recipient are given as directory names built from the subjects of the new
		// certificate and the CA certificate; senderKID is the serial number of the new
		// certificate.
		h.setSender(new GeneralName("DN:" + cert.getSubjectDN().getName()));
		h.setRecipient(new GeneralName("DN:" + ca.caCert.getSubjectDN().getName()));
		h.setSenderKID(cert.getSerialNumber().toByteArray());
		h.setTransacID(new byte[16]);
		h.setSenderNonce(new byte[16]);
		GeneralMessage gm = new GeneralMessage();
		gm.add(GeneralMessage.CA_PROT_ENC_CERT); // a request's InfoTypeAndValue has no infoValue
		// 21 is the genm choice of the CMP message body; the reply checked below must be genp, 22.
		genm.setContent(21, gm);
		genm.sign(kp.getPrivate(), new AlgorithmID("1.2.840.113549.1.1.11"));
		CMPContext ctx = new CMPContext(PKICMP.CMP1999);
		ctx.setURI(new URI("http://127.0.0.1:" + ca.getHttpPort() + "/INITECHCA"));
		// The factory picks the transport from the URI set in the context, here the HTTP one.
		CMPTransport trans = CMPTransportFactory.getInstance().getCMPTransport(ctx);
		try {
			PKIMessage genp = trans.process(genm);
			assertEquals(22, genp.getContentType());
			assertArrayEquals(ca.caEncCert.getEncoded(), ((GeneralMessage) genp.getContentBody())
					.getInfoValue(GeneralMessage.CA_PROT_ENC_CERT.get()));
		} finally {
			// The transport is closed even when an assertion fails.
			trans.close();
		}
	}
}
