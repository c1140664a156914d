/*
 * A console menu for the PKICMP_YesSign client that works on a JKS keystore named "ks_cmp", which
 * KeyStoreUtil.init opens with a fixed password. exec sets the CMPCLIENT_DUMP property and
 * registers four providers, then lists the menu entries and runs the chosen one. Each demo builds
 * a version-1 client whose URI comes from the cmp.uri property or a default, sends its request or
 * requests and then stores the keystore. The menu holds only the IR entry, so 0 is the only index
 * that selects something.
 */
package example;

import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.pki.asn1.useful.Name;
import com.lordara.pki.pkcs12.LordaraPKCS12Provider;
import com.lordara.pki.x509.X509CertImpl;
import com.lordara.pki.x509.extensions.AuthorityKeyIdentifier;
import com.lordara.pki.x509.extensions.SubjectKeyIdentifier;
import com.lordara.pkix.cmp.client.PKICMP_YesSign;
import com.lordara.pkix.cmp.client.util.KeyStoreUtil;
import com.lordara.pkix.cmp.client.util.URI;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.Provider;
import com.lordara.provider.pkix.LordaraPKIXProvider;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

public class CMPDemo_YesSign {

	private static BufferedReader stdin;
	static {
		stdin = new BufferedReader(new InputStreamReader(System.in));
	}

	public static String input(String msg) throws Exception {
		System.out.print(msg + ": ");
		return stdin.readLine();
	}

	public static void main(String[] args) throws Exception {

		CMPDemo_YesSign demo = new CMPDemo_YesSign();
		demo.exec();
	}

	public void exec() throws Exception {

		// Set before any client object is constructed.
		System.setProperty("CMPCLIENT_DUMP", "yes");

		// Security.addProvider appends to the end of the provider preference list, and does
		// nothing if a provider with the same name is already installed.
		Security.addProvider(new LordaraProvider());
		Security.addProvider(new Provider());
		Security.addProvider(new LordaraPKIXProvider());
		Security.addProvider(new LordaraPKCS12Provider());

		Vector demoList = new Vector();

		demoList.add(new IRDemo());

		for (int i = 0; i < demoList.size(); i++)
			System.out.println("[" + i + "]."
					+ ((MenuIF) demoList.elementAt(i)).getLable());

		// With one entry the prompt reads "select[0-1]", and only 0 is a valid index.
		int selected = Integer.parseInt(input("select[0-" + demoList.size()
				+ "]"));
		MenuIF demo = ((MenuIF) demoList.elementAt(selected));

		try {
			demo.doIt();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private class GENMDemo implements MenuIF {

		public GENMDemo() {
			super();
		}

		public String getLable() {
			return "GENM";
		}

		/**
		 * Creates a self-signed RSA key entry under "_dummy_" unless a key entry already exists
		 * there, so calling it again does nothing.
		 */
		public void makeDummyKeyEntry(KeyStore ks) throws Exception {

			if (ks.isKeyEntry("_dummy_"))
				return;

			GregorianCalendar date = (GregorianCalendar) Calendar.getInstance();

			KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
			kpg.initialize(512);

			KeyPair kp = kpg.genKeyPair();
			PublicKey pubKey = kp.getPublic();
			PrivateKey privKey = kp.getPrivate();

			Name subject = new Name("CN=dummy");
			X509CertImpl certImpl = new X509CertImpl();

			byte[] sn = new byte[16];
			for (int i = 0; i < sn.length; i++)
				sn[i] = (byte) i;

			certImpl.setSerialNumber(new BigInteger(1, sn));

			certImpl.setNotBefore(date.getTime());

			// Adds 2100 years and then 12 more months, so notAfter falls 2101 years after
			// notBefore.
			date.add(Calendar.YEAR, 2100);
			date.add(Calendar.MONTH, +12);
			certImpl.setNotAfter(date.getTime());
			// Issuer and subject are the same name, and the same public key feeds both key
			// identifiers, which makes the certificate self-issued.
			certImpl.setIssuerDN(subject);
			certImpl.setSubjectDN(subject);
			certImpl.setPublicKey(pubKey);

			certImpl.addExtension(new SubjectKeyIdentifier(pubKey));
			certImpl.addExtension(new AuthorityKeyIdentifier(pubKey));

			// Signing comes after every field and extension is set, because the signature covers
			// them all.
			certImpl.sign(privKey, AlgorithmID.SHA1WithRSA);

			Certificate[] chain = { certImpl };

			// The entry is protected with the password "dummy" and carries a one-certificate
			// chain.
			ks.setKeyEntry("_dummy_", privKey, "dummy".toCharArray(), chain);
		}

		public void doIt() throws Exception {

			KeyStore ks = KeyStore.getInstance("JKS", "SUN");
			KeyStoreUtil.init(ks, "ks_cmp", "KEYSTORE_PASSWORD".toCharArray());

			int version = 1;
			URI uri = new URI(System.getProperty("cmp.uri", "cmp://203.0.113.20:4512"));
			PKICMP_YesSign cmp = new PKICMP_YesSign(version, ks, uri);

			Vector capolicy = new Vector();

			// Type 1 requests the CA certificate using a reference value and auth code read from
			// the console. Type 2 sends a pre-KUR request with a fixed alias and password. Any
			// other value sends nothing, leaves certnum at 0 and still stores the keystore.
			int type = Integer.parseInt(input("type(1-get ca cert, 2-request kur)"));

			int certnum = 0;
			if (type == 1) {

				// Java evaluates arguments left to right, so the "reference value" prompt appears
				// before "auth code".
				certnum = cmp.requestGetCACert("yessign_test",
						input("reference value"), input("auth code"));

			} else if (type == 2) {
				certnum = cmp.requestPreKUR("demo_user", "KEY_ENTRY_PASSWORD");
			}

			System.out.println("available number of certrequest is " + certnum);

			KeyStoreUtil.store(ks);

		}
	}

	private class IRDemo implements MenuIF {

		public IRDemo() {
			super();
		}

		public String getLable() {
			return "IR";
		}

		public void doIt() throws Exception {

			KeyStore ks = KeyStore.getInstance("JKS", "SUN");
			KeyStoreUtil.init(ks, "ks_cmp", "KEYSTORE_PASSWORD".toCharArray());

			int version = 1;
			URI uri = new URI(System.getProperty("cmp.uri", "cmp://203.0.113.20:4512"));
			PKICMP_YesSign cmp = new PKICMP_YesSign(version, ks, uri);

			String keyEntryAlias = "test";
			String keyEntryPass = "KEY_ENTRY_PASSWORD";

			String caName = "yessign";
			String refVal = "REFERENCE_NUMBER";
			String authCode = "AUTHORIZATION_CODE";
			String idn = "IDENTIFICATION_NUMBER";
			int certnum = 1;

			// The argument order here is alias, password, identification number, CA name,
			// reference value, auth code and count. This is not the order that PKICMP.requestIR
			// takes in CMPDemo.
			cmp.requestIR(keyEntryAlias,
						keyEntryPass, idn, caName, refVal, authCode,
						certnum);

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

			int certnum;
			KeyStore ks = KeyStore.getInstance("JKS", "SUN");
			KeyStoreUtil.init(ks, "ks_cmp", "KEYSTORE_PASSWORD".toCharArray());

			PrivateKey key = null;

			// The key read here is never used after this. The call still throws if the "lordara"
			// entry cannot be recovered with this password.
			key =(PrivateKey)ks.getKey("lordara", "KEY_ENTRY_PASSWORD".toCharArray());

			int version = 1;
			URI uri = new URI(System.getProperty("cmp.uri", "cmp://203.0.113.20:4512"));
			PKICMP_YesSign cmp = new PKICMP_YesSign(version, ks, uri);

			String keyEntryAlias = "lordara";
			String keyEntryPass = "KEY_ENTRY_PASSWORD";
			String idn = "1234561234567";
			certnum = 1;

			// Sends the key update request for the same alias and password that the getKey call
			// above checked.
			cmp.requestKUR(keyEntryAlias, keyEntryPass, idn, certnum);

			KeyStoreUtil.store(ks);
		}
	}

}
