/*
 * Stand-in for the OCSP TCP service that com.lordara.pki.ocsp.api.OCSPRequestApi talks to (the
 * library's own request protocol, not RFC 2560). It answers each request from a certificate
 * index in openssl's "index.txt" format (the file openssl's CA and OCSP responder keep), looked
 * up by the serial number of every certificate sent.
 *
 * Request:  int length, int n, then n times (int length, DER certificate).
 * Answer:   int length of the rest, 3 ASCII bytes code ("000" = done, "900" = a certificate
 *           could not be read; then no records), int record count, then per certificate
 *           int length + ASCII record: status (2 chars: "00" good, "01" revoked, "02" unknown),
 *           revocation date (14 chars, yyyyMMddHHmmss, UTC; "00000000000000" when not
 *           revoked), revocation reason (the rest; empty when none).
 * One connection may carry several requests.
 *
 * Run: java ocsp.OcspApiServer PORT INDEX_FILE
 */
package ocsp;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

public class OcspApiServer implements Runnable {

	private final ServerSocket server;
	private final String indexFile;

	public OcspApiServer(int port, String indexFile) throws IOException {
		this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.indexFile = indexFile;
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void start() {
		Thread t = new Thread(this, "ocsp-api-server");
		t.setDaemon(true);
		t.start();
	}

	public void stop() throws IOException {
		server.close();
	}

	public void run() {
		while (!server.isClosed()) {
			try {
				final Socket s = server.accept();
				Thread t = new Thread(() -> serve(s));
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket s) {
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			while (true) {
				int total;
				try {
					total = in.readInt();
				} catch (EOFException e) {
					break;
				}
				byte[] body = new byte[total];
				in.readFully(body);
				out.write(answer(body));
				out.flush();
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	/** The answer (with its length) to one request body (after the length). */
	byte[] answer(byte[] body) throws IOException {
		List<String> records = new ArrayList<>();
		String code = "000";
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
			int n = in.readInt();
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			List<String[]> index = readIndex();
			for (int i = 0; i < n; i++) {
				byte[] der = new byte[in.readInt()];
				in.readFully(der);
				X509Certificate cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(der));
				records.add(record(index, cert.getSerialNumber()));
			}
		} catch (Exception e) {
			code = "900";
			records.clear();
		}

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream rest = new DataOutputStream(bos);
		rest.write(code.getBytes("US-ASCII"));
		rest.writeInt(records.size());
		for (String r : records) {
			byte[] b = r.getBytes("US-ASCII");
			rest.writeInt(b.length);
			rest.write(b);
		}
		rest.flush();
		ByteArrayOutputStream msg = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(msg);
		d.writeInt(bos.size());
		d.write(bos.toByteArray());
		d.flush();
		return msg.toByteArray();
	}

	/** Lines of the index: status, expiry, revocation "date[,reason]", serial (hex), file, subject. */
	private List<String[]> readIndex() throws IOException {
		List<String[]> lines = new ArrayList<>();
		BufferedReader r = new BufferedReader(new FileReader(indexFile));
		try {
			String line;
			while ((line = r.readLine()) != null) {
				String[] f = line.split("\t", -1);
				if (f.length >= 4)
					lines.add(f);
			}
		} finally {
			r.close();
		}
		return lines;
	}

	private static String record(List<String[]> index, BigInteger serial) {
		for (String[] f : index) {
			if (!new BigInteger(f[3], 16).equals(serial))
				continue;
			if (f[0].equals("R")) {
				String[] rev = f[2].split(",", 2);
				return "01" + toGeneralized(rev[0]) + (rev.length > 1 ? rev[1] : "");
			}
			if (f[0].equals("V"))
				return "00" + "00000000000000";
		}
		return "02" + "00000000000000";
	}

	/** openssl's UTCTime "YYMMDDhhmmssZ" (or GeneralizedTime "YYYYMMDDhhmmssZ") to yyyyMMddHHmmss. */
	private static String toGeneralized(String t) {
		String s = t.endsWith("Z") ? t.substring(0, t.length() - 1) : t;
		if (s.length() == 12)
			s = (Integer.parseInt(s.substring(0, 2)) < 50 ? "20" : "19") + s;
		return s;
	}

	public static void main(String[] args) throws Exception {
		OcspApiServer server = new OcspApiServer(Integer.parseInt(args[0]), args[1]);
		System.out.println("OCSP request API stand-in on 127.0.0.1:" + server.getPort());
		server.run();
	}
}
