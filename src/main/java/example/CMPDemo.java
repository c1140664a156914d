/*
 * A console menu that registers three security providers, lists four certificate-management
 * requests (IR, CR, KUR, RR), reads an index from stdin and runs the chosen one. Each demo loads a
 * PKCS12 keystore through KeyStoreUtil.init, builds a PKICMP client from a protocol version and a
 * server URI, sends one request and then saves the keystore with KeyStoreUtil.store. The providers
 * are added before any demo runs, and every prompt reads from the single shared stdin reader.
 */
package example;

import com.lordara.pki.pkcs12.LordaraPKCS12Provider;
import com.lordara.pkix.cmp.client.PKICMP;
import com.lordara.pkix.cmp.client.util.KeyStoreUtil;
import com.lordara.pkix.cmp.client.util.URI;
import com.lordara.provider.crypto.Provider;
import com.lordara.provider.pkix.LordaraPKIXProvider;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.security.KeyStore;
import java.util.Vector;

public class CMPDemo {

	/**
	 * One buffered reader over System.in is shared by every prompt, so input buffered by one read
	 * is not lost to the next.
	 */
	private static BufferedReader stdin;
	static {
		stdin = new BufferedReader(new InputStreamReader(System.in));
	}

	/**
	 * Prints the message followed by ": " and returns the typed line. At end of input it returns
	 * null, which makes the Integer.parseInt calls throw.
	 */
	public static String input(String msg) throws Exception {
		System.out.print(msg + ": ");
		return stdin.readLine();
	}

	public static void main(String[] args) throws Exception {

		CMPDemo demo = new CMPDemo();
		demo.exec();
	}

	public void exec() throws Exception {

		Provider.addAsProvider();
		LordaraPKIXProvider.addAsProvider();
		LordaraPKCS12Provider.addAsProvider();

		Vector demoList = new Vector();
		demoList.add(new IRDemo());
		demoList.add(new CRDemo());
		demoList.add(new KURDemo());
		demoList.add(new RRDemo());

		for (int i = 0; i < demoList.size(); i++) {
			System.out.println("[" + i + "]."
					+ ((MenuIF) demoList.elementAt(i)).getLable());
		}

		// With four entries the prompt reads "select[0-4]", but only 0 to 3 index the list. A
		// non-number or an out-of-range index throws out of exec, because only doIt is inside the
		// try.
		int selected = Integer.parseInt(input("select[0-" + demoList.size()
				+ "]"));
		MenuIF demo = ((MenuIF) demoList.elementAt(selected));
		try {
			// Any exception from a demo is printed here and exec returns normally.
			demo.doIt();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Uses a fixed protocol version and passes an empty string for every request argument, with no
	 * console input.
	 */
	private class IRDemo implements MenuIF {

		public IRDemo() {
			super();
		}

		public String getLable() {
			return "IR";
		}

		public void doIt() throws Exception {

			KeyStore ks = KeyStore.getInstance("PKCS12");
			KeyStoreUtil.init(ks);

			// protocol version = 2: CMPv2
			// protocol version = 1: CMPv1
			int version = 2;
			// The -Dcmp.uri system property overrides the built-in default server address.
			URI uri = new URI(System.getProperty("cmp.uri", "http://203.0.113.10:8200/INITECHCA"));

			PKICMP cmp = new PKICMP(version, ks, uri);

			String keyEntryAlias = "";
			String caName = "";
			String refVal = "";
			String authCode = "";
			String keyEntryPass = "";

			cmp.requestIR(keyEntryAlias, caName, refVal,
					authCode, keyEntryPass);

			// Runs only if the request returned without throwing, so a failed request leaves the
			// stored keystore as it was.
			KeyStoreUtil.store(ks);
		}
	}

	private class CRDemo implements MenuIF {

		public CRDemo() {
			super();
		}

		public String getLable() {
			return "CR";
		}

		public void doIt() throws Exception {

			KeyStore ks = KeyStore.getInstance("PKCS12");
			KeyStoreUtil.init(ks);

			// The version is typed in, 1 or 2 as the prompt lists, and goes straight to the PKICMP
			// constructor.
			int version = Integer.parseInt(input("verion(1-CMP1999,2-CMP2000)"));
			URI uri = new URI(input("uri"));

			int target = Integer.parseInt(input("target(1-normal,2-yessign)"));

			PKICMP cmp = new PKICMP(version, ks, uri);

			String keyEntryAlias = input("key entry alias");
			String keyEntryPass = input("key entry passwd");

			// Passes the alias and password read above plus a literal 0 as the third argument.
			cmp.requestCR(keyEntryAlias, keyEntryPass, 0);

			KeyStoreUtil.store(ks);
		}
	}

	private class KURDemo implements MenuIF {

		public KURDemo() {
			super();
		}

		public String getLable() {
			return "KUR";
		}

		public void doIt() throws Exception {

			KeyStore ks = KeyStore.getInstance("PKCS12");
			KeyStoreUtil.init(ks);

			int version = Integer.parseInt(input("verion(1-CMP1999,2-CMP2000)"));
			URI uri = new URI(input("uri"));

			int target = Integer.parseInt(input("target(1-normal,2-yessign)"));

			PKICMP cmp = new PKICMP(version, ks, uri);

			String keyEntryAlias = input("key entry alias");
			String keyEntryPass = input("key entry passwd");

			// Same steps as CRDemo, but it sends a key update request with only the alias and
			// password.
			cmp.requestKUR(keyEntryAlias, keyEntryPass);

			KeyStoreUtil.store(ks);
		}
	}

	private class RRDemo implements MenuIF {

		public RRDemo() {
			super();
		}

		public String getLable() {
			return "RR";
		}

		public void doIt() throws Exception {

			KeyStore ks = KeyStore.getInstance("PKCS12");
			KeyStoreUtil.init(ks);

			int version = Integer.parseInt(input("verion(1-CMP1999,2-CMP2000)"));
			URI uri = new URI(input("uri"));

			int target = Integer.parseInt(input("target(1-normal,2-yessign)"));

			PKICMP cmp = new PKICMP(version, ks, uri);

			String keyEntryAlias = input("key entry alias");
			String keyEntryPass = input("key entry passwd");

			// Same steps again, sending a revocation request for the given key entry.
			cmp.requestRR(keyEntryAlias, keyEntryPass);

			KeyStoreUtil.store(ks);
		}
	}
}
