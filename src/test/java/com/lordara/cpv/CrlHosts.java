/*
 * Starts local HTTP, LDAP and FTP servers bound to the loopback address, each serving the test
 * PKI's inter.crl read through TestPki, with the LDAP directory also holding the CA certificates.
 * Tests call freePort and pass its result to each starter, then keep the returned server to stop
 * it later. main does the same on fixed or given ports. lastContentType is the only shared state:
 * the HTTP handler thread writes it and tests read it after a request returns.
 */
package com.lordara.cpv;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.ftplet.UserManager;

/**
 * The hosts the CRL transporters and the LDAP trust manager talk to, on 127.0.0.1: the JDK's
 * HTTP server, UnboundID's in-memory LDAP server and Apache FtpServer, serving inter.crl and the
 * CA certificates of the test PKI. Used by the tests; main() starts all three for the README:
 * <pre>CrlHosts [httpPort [ldapPort [ftpPort]]]   (defaults 28088, 3389, 2121)</pre>
 */
public class CrlHosts {

	/** The Content-type header of the last HTTP request. */
	public static volatile String lastContentType;

	/**
	 * Binding port 0 lets the system pick an unused port. The socket is closed before returning so
	 * the caller's server can bind that same port.
	 */
	public static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	/** Serves inter.crl at /CRL/SampleCA.crl; any other path is 404. */
	public static HttpServer http(int port) throws Exception {
		// The CRL is read once, when the server is built, and the same array answers every
		// request. A missing resource fails here with TestPki's IOException rather than inside a
		// request.
		final byte[] crl = TestPki.bytes("inter.crl");
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		// One context at "/" receives every path, so unknown paths reach the else branch and get a
		// 404 instead of the server's default answer.
		server.createContext("/", (HttpExchange ex) -> {
			// Recorded before the path check, so a 404 request also overwrites it. A request
			// without that header sets it to null, since getFirst returns null for an absent
			// header.
			lastContentType = ex.getRequestHeaders().getFirst("Content-type");
			if (ex.getRequestURI().getPath().equals("/CRL/SampleCA.crl")) {
				ex.getResponseHeaders().set("Content-Type", "application/pkix-crl");
				// Passing the exact length sends a Content-Length header. Closing the body stream
				// completes the exchange.
				ex.sendResponseHeaders(200, crl.length);
				OutputStream out = ex.getResponseBody();
				out.write(crl);
				out.close();
			} else {
				// A length of -1 tells HttpServer there is no response body.
				ex.sendResponseHeaders(404, -1);
				ex.close();
			}
		});
		server.start();
		return server;
	}

	/**
	 * Directory "c=kr": the CRL at ou=dp2p12438,ou=LicensedCA,o=yessign,c=kr (the programs'
	 * default entry) and the CA certificates at the CAs' own DNs (under o=Lordara Test,c=KR).
	 */
	public static InMemoryDirectoryServer ldap(int port) throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("c=kr");
		// With no schema the server skips schema checks. That lets entries carry attributes such
		// as certificateRevocationList;binary, and lets o=yessign lack its own o attribute.
		config.setSchema(null);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
				InetAddress.getLoopbackAddress(), port, null));
		InMemoryDirectoryServer ds = new InMemoryDirectoryServer(config);
		// Parents are added before children because the directory refuses an entry whose parent is
		// absent. The order of these adds must be kept.
		ds.add(new Entry("c=kr", new Attribute("objectClass", "top", "country"), new Attribute("c", "kr")));
		ds.add(new Entry("o=yessign,c=kr", new Attribute("objectClass", "top", "organization")));
		ds.add(new Entry("ou=LicensedCA,o=yessign,c=kr", new Attribute("objectClass", "top", "organizationalUnit")));
		ds.add(new Entry("ou=dp2p12438,ou=LicensedCA,o=yessign,c=kr",
				new Attribute("objectClass", "top", "organizationalUnit", "certificationAuthority"),
				new Attribute("certificateRevocationList;binary", TestPki.bytes("inter.crl"))));
		ds.add(new Entry("o=Lordara Test,c=KR", new Attribute("objectClass", "top", "organization")));
		ds.add(new Entry("cn=Test Root CA,o=Lordara Test,c=KR",
				new Attribute("objectClass", "top", "certificationAuthority"),
				new Attribute("cACertificate;binary", TestPki.bytes("root.der"))));
		// The intermediate CA's entry carries both its certificate and its CRL. A one-level search
		// under o=Lordara Test for the CRL attribute therefore finds this entry.
		ds.add(new Entry("cn=Test Inter CA,o=Lordara Test,c=KR",
				new Attribute("objectClass", "top", "certificationAuthority"),
				new Attribute("cACertificate;binary", TestPki.bytes("inter.der")),
				new Attribute("certificateRevocationList;binary", TestPki.bytes("inter.crl"))));
		// Listening starts only after every entry is added, so clients never see a partly built
		// tree.
		ds.startListening();
		return ds;
	}

	/** Anonymous FTP with pub/TestCA.crl (inter.crl) in its home folder. */
	public static FtpServer ftp(int port) throws Exception {
		// deleteOnExit removes files in reverse order of registration: first the CRL, then pub,
		// then home. Each folder is therefore empty when its turn comes.
		File home = Files.createTempDirectory("cpv-ftp").toFile();
		home.deleteOnExit();
		File pub = new File(home, "pub");
		pub.mkdir();
		pub.deleteOnExit();
		File crl = new File(pub, "TestCA.crl");
		crl.deleteOnExit();
		FileOutputStream out = new FileOutputStream(crl);
		out.write(TestPki.bytes("inter.crl"));
		out.close();

		// Anonymous FTP logins map to the user named "anonymous". Its home folder becomes the FTP
		// root, so the file is reachable as /pub/TestCA.crl.
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		BaseUser anonymous = new BaseUser();
		anonymous.setName("anonymous");
		anonymous.setHomeDirectory(home.getAbsolutePath());
		users.save(anonymous);

		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(port);
		factory.addListener("default", listener.createListener());
		factory.setUserManager(users);
		FtpServer server = factory.createServer();
		server.start();
		return server;
	}

	/**
	 * Each missing argument falls back to its default: one argument "9000" gives HTTP 9000, LDAP
	 * 3389 and FTP 2121. A non-numeric argument throws NumberFormatException before any server
	 * starts.
	 */
	public static void main(String[] args) throws Exception {
		int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 28088;
		int ldapPort = args.length > 1 ? Integer.parseInt(args[1]) : 3389;
		int ftpPort = args.length > 2 ? Integer.parseInt(args[2]) : 2121;
		http(httpPort);
		ldap(ldapPort);
		ftp(ftpPort);
		// Each printed URL names exactly what the matching server serves: the HTTP path, the LDAP
		// entry holding the CRL, and the file under the FTP root.
		System.out.println("http://127.0.0.1:" + httpPort + "/CRL/SampleCA.crl");
		System.out.println("ldap://127.0.0.1:" + ldapPort + "/ou=dp2p12438,ou=LicensedCA,o=yessign,c=kr");
		System.out.println("ftp://127.0.0.1:" + ftpPort + "/pub/TestCA.crl");
	}
}
