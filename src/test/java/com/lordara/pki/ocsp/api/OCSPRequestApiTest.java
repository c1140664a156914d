/*
 * Starts one OCSP TCP service for the whole class, answering from the test PKI's index.txt, and
 * drives OCSPRequestApi against it. Each exchange calls initialize, then requestRAW, then reads
 * the response code and the per-certificate messages, then close. The statuses asserted here are
 * "00" for good, "01" for revoked and "02" for a certificate the index lacks.
 */
package com.lordara.pki.ocsp.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lordara.cpv.TestPki;

import java.io.File;

import ocsp.OcspApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * OCSPRequestApi against the stand-in of its TCP service (stubs/src/ocsp), which answers from
 * the test PKI's index.txt.
 */
public class OCSPRequestApiTest {

	private static OcspApiServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 is passed in, and the tests connect to whatever server.getPort() reports, so no
		// fixed port is needed.
		server = new OcspApiServer(0, new File(TestPki.class.getResource("/com/lordara/cpv/index.txt").toURI()).getPath());
		server.start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	@Test(timeout = 30000)
	public void statusOfGoodAndRevoked() throws Exception {
		OCSPRequestApi api = new OCSPRequestApi("127.0.0.1", server.getPort());
		api.initialize();
		api.requestRAW(TestPki.cert("good"));
		assertEquals("000", api.getResponseCode());
		OCSPResMsg[] msgs = api.getOCSPResMsg();
		assertEquals(1, msgs.length);
		assertEquals("00", msgs[0].getStatus());
		assertEquals("", msgs[0].getRevokeReason());
		api.close();

		api = new OCSPRequestApi("127.0.0.1", server.getPort());
		api.initialize();
		api.requestRAW(TestPki.cert("revoked"));
		msgs = api.getOCSPResMsg();
		assertEquals("01", msgs[0].getStatus());
		// A revoked entry carries a 14-character revocation date and a named reason, while the
		// good one above has an empty reason.
		assertEquals(14, msgs[0].getRevokeDate().length());
		assertEquals("keyCompromise", msgs[0].getRevokeReason());
		api.close();
	}

	@Test(timeout = 30000)
	public void everyCertificateGivenIsSentAgainWithTheNext() throws Exception {
		OCSPRequestApi api = new OCSPRequestApi("127.0.0.1", server.getPort());
		api.initialize();
		// Certificates set here are sent along with the one given to requestRAW, and the results
		// keep that order: the preset revoked one first, then the good one.
		api.setX509Certificates(new java.security.cert.X509Certificate[] { TestPki.cert("revoked") });
		api.requestRAW(TestPki.cert("good"));
		assertEquals(2, api.getRecordNumber());
		OCSPResMsg[] msgs = api.getOCSPResMsg();
		assertEquals("01", msgs[0].getStatus());
		assertEquals("00", msgs[1].getStatus());
		// a certificate the index does not know
		api.requestRAW(TestPki.cert("root"));
		// The api object keeps the two certificates already sent, so this request yields three
		// results with the new one last.
		assertEquals(3, api.getOCSPResMsg().length);
		assertEquals("02", api.getOCSPResMsg()[2].getStatus());
		api.close();
	}

	@Test
	public void noServerNoConnection() throws Exception {
		OCSPRequestApi api = new OCSPRequestApi("127.0.0.1", com.lordara.cpv.CrlHosts.freePort());
		try {
			// With nothing answering on the port, initialize must throw
			// OCSPRequestApiConnectException; reaching fail means a connection was made.
			api.initialize();
			fail("connected");
		} catch (OCSPRequestApiConnectException expected) {
		}
	}
}
