/*
 * Starts one CA server for the class, certifies a fresh RSA key there and installs the content
 * handler factory once per JVM. Each test builds a signed general message with genm() and sends
 * it, either through TcpCmpTransport or over HTTP. It then checks the reply's body type, its nonce
 * echo or its signature. The two HTTP tests also start a bare JDK HttpServer that sends chunked
 * replies, to show that the content handler reads to the end of the stream and passes the bytes to
 * the decoder.
 */
package com.lordara.net;

import static org.junit.Assert.*;

import cmp.CmpCaServer;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.pki.asn1.useful.GeneralName;
import com.lordara.pki.x509.X509CertImpl;
import com.lordara.pkix.cmp.GeneralMessage;
import com.lordara.pkix.cmp.PKIMessage;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The TCP framing and the application/pkixcmp content handler, against the stand-in CA. */
public class CmpTransportsTest {

	/**
	 * Shared by all tests: started in start() and stopped in stop(). Its caCert names the
	 * recipient of each genm and verifies replies.
	 */
	static CmpCaServer ca;
	/**
	 * The private half signs each genm; the public half is certified by the CA in start().
	 */
	static KeyPair kp;
	/**
	 * Its subject and serial number become the sender and senderKID of every genm header.
	 */
	static X509CertImpl cert;

	@BeforeClass
	public static void start() throws Exception {
		ca = new CmpCaServer(new Properties());
		// The tests never assume fixed ports; they read them back through getTcpPort() and
		// getHttpPort().
		ca.start(0, 0);
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		kp = kpg.generateKeyPair();
		cert = ca.issue("CN=Net Test,O=Example,C=KR", kp.getPublic());
		// URLConnection.setContentHandlerFactory may be set only once per JVM and throws an Error
		// on a second call, so a factory installed earlier is kept. getContent() below depends on
		// it for application/pkixcmp.
		try {
			URLConnection.setContentHandlerFactory(new PKIContentHandlerFactory());
		} catch (Error alreadySet) {
		}
	}

	@AfterClass
	public static void stop() throws Exception {
		ca.stop();
	}

	/** A genm signed with the key the stand-in certified. */
	private static PKIMessage genm() throws Exception {
		PKIMessage m = new PKIMessage();
		// Sender and senderKID point at the certificate this CA issued; a CA that did not issue it
		// answers with a different body, as the version test shows.
		m.getHeader().setSender(new GeneralName("DN:" + cert.getSubjectDN().getName()));
		m.getHeader().setRecipient(new GeneralName("DN:" + ca.caCert.getSubjectDN().getName()));
		m.getHeader().setSenderKID(cert.getSerialNumber().toByteArray());
		// An all-zero transaction ID and a fixed nonce make every call of genm() produce the same
		// header values. The draft-framing test relies on this to compare the request nonce with
		// the reply.
		m.getHeader().setTransacID(new byte[16]);
		m.getHeader().setSenderNonce(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16});
		// Body type 21 with an empty GeneralMessage makes this a genm.
		m.setContent(21, new GeneralMessage());
		// Signed last, after the header and body are set, so the protection covers both; the OID
		// names RSA with SHA-256.
		m.sign(kp.getPrivate(), new AlgorithmID("1.2.840.113549.1.1.11"));
		return m;
	}

	@Test
	public void tcpDraftFramingCarriesTheReply() throws Exception {
		// One transport per test, closed in finally so the socket is released even when an
		// assertion fails.
		TcpCmpTransport t = new TcpCmpTransport("127.0.0.1", ca.getTcpPort(), TcpCmpTransport.PKIX_DRAFT);
		try {
			assertEquals(CMPTransport.STATUS_OK, t.request(genm()));
			PKIMessage genp = t.getPKIMessage();
			// 22 is the genp body that answers a genm.
			assertEquals(22, genp.getContentType());
			// A fresh genm() carries the same fixed senderNonce, so it stands for the request
			// sent; the reply must echo it as recipNonce.
			assertArrayEquals(genm().getHeader().getSenderNonce(), genp.getHeader().getRecipNonce());
			assertTrue(genp.verify(ca.caCert.getPublicKey()));
		} finally {
			t.close();
		}
	}

	@Test
	public void tcpVersionIsNegotiatedWithAServerOfTheOtherVersion() throws Exception {
		// A second server with tcp.version set to 0, so the client asking with PKIX_DRAFT talks to
		// a server of the other version; the request must still end with STATUS_OK.
		Properties only2510 = new Properties();
		only2510.setProperty("tcp.version", "0");
		CmpCaServer old = new CmpCaServer(only2510);
		old.start(0, -1);
		TcpCmpTransport t = new TcpCmpTransport("127.0.0.1", old.getTcpPort(), TcpCmpTransport.PKIX_DRAFT);
		try {
			assertEquals(CMPTransport.STATUS_OK, t.request(genm()));
			// The exchange succeeds, but this server never certified kp, so its reply is not a
			// genp.
			assertEquals(23, t.getPKIMessage().getContentType()); // that CA never issued our key
		} finally {
			// Both the transport and the extra server are closed even when an assertion fails.
			t.close();
			old.stop();
		}
	}

	@Test
	public void pkixcmpContentIsDecodedAndAnUnknownLengthReachesTheDecoder() throws Exception {
		// First the shared CA's HTTP endpoint: the request body is the DER genm, and getContent()
		// goes through the installed factory to return a decoded PKIMessage.
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + ca.getHttpPort() + "/").openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-type", "application/pkixcmp");
		try (OutputStream os = conn.getOutputStream()) {
			os.write(genm().getEncoded());
		}
		Object content = conn.getContent();
		assertTrue(content instanceof PKIMessage);
		assertEquals(22, ((PKIMessage) content).getContentType());

		// no Content-Length (chunked): the handler reads to the end and the decoder refuses {30 00}
		HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		chunked.createContext("/", ex -> {
			ex.getResponseHeaders().set("Content-type", "application/pkixcmp");
			// A response length of 0 makes the JDK server use chunked encoding, so the client sees
			// no Content-Length.
			ex.sendResponseHeaders(200, 0);
			// An empty SEQUENCE: readable to the end, but not a PKIMessage.
			ex.getResponseBody().write(new byte[] {0x30, 0});
			ex.close();
		});
		chunked.start();
		try {
			new URL("http://127.0.0.1:" + chunked.getAddress().getPort() + "/").openConnection().getContent();
			// fail() catches the case where these bytes are accepted; the decoder's IOException
			// has to reach getContent().
			fail();
		} catch (IOException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Failed to decode CMP data"));
		} finally {
			chunked.stop(0);
		}
	}

	@Test
	public void pkixcmpContentWithoutContentLengthIsReadToTheEnd() throws Exception {
		// The server replies with a valid genm, so a decoded body type of 21 shows the whole
		// chunked body was read.
		final byte[] reply = genm().getEncoded();
		HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		chunked.createContext("/", ex -> {
			ex.getResponseHeaders().set("Content-type", "application/pkixcmp");
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		chunked.start();
		try {
			Object content = new URL("http://127.0.0.1:" + chunked.getAddress().getPort() + "/").openConnection().getContent();
			assertEquals(21, ((PKIMessage) content).getContentType());
		} finally {
			chunked.stop(0);
		}
	}
}
