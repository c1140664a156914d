/*
 * Issues an end-entity certificate signed by a CA key held on a PKCS#11 token, driven from the
 * console. run opens a session on the first slot returned and reads a CA certificate file, whose
 * path comes from the pkcs11.ca.cert property. It uses that certificate's subject key identifier
 * to find the CA signing key on the token, then generates a fresh RSA key pair in software. It
 * builds a self-signed PKCS#10 request from console answers and saves the private key and request.
 * The same extension objects are reused in a certificate whose TBS bytes the token signs with the
 * CA key, and the session is closed in the finally block.
 */
package com.lordara.pkcs.pkcs11.demo;

import com.lordara.pkcs.pkcs11.Device;
import com.lordara.pkcs.pkcs11.Mechanism;
import com.lordara.pkcs.pkcs11.PKCS11Exception;
import com.lordara.pkcs.pkcs11.Session;
import com.lordara.pkcs.pkcs11.Token;
import com.lordara.pkcs.pkcs11.objects.PKCS11Object;
import com.lordara.pkcs.pkcs11.objects.PrivateKey;
import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.pki.asn1.useful.Attribute;
import com.lordara.pki.asn1.useful.Extensions;
import com.lordara.pki.asn1.useful.GeneralName;
import com.lordara.pki.asn1.useful.Name;
import com.lordara.pki.pkcs10.CertificationRequest;
import com.lordara.pki.util.Hex;
import com.lordara.pki.x509.X509CertImpl;
import com.lordara.pki.x509.X509ExtensionBuilder;
import com.lordara.pki.x509.extensions.AccessDescription;
import com.lordara.pki.x509.extensions.AuthorityInfoAccess;
import com.lordara.pki.x509.extensions.AuthorityKeyIdentifier;
import com.lordara.pki.x509.extensions.ExtKeyUsage;
import com.lordara.pki.x509.extensions.KeyUsage;
import com.lordara.pki.x509.extensions.SubjectAltName;
import com.lordara.pki.x509.extensions.SubjectKeyIdentifier;
import com.lordara.provider.crypto.LordaraProvider;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.URL;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class pkcs11_ca {

	public pkcs11_ca(){}

	/**
	 * args[0] names the PKCS#11 library to load. Prompts go to standard error and answers are read
	 * from standard input in a fixed order: subject, alternative names ending with an empty line,
	 * key type, then three output file names.
	 */
	public void run(String[] args)
	{
		// Declared outside the try so the finally block can reach it.
		Session session = null;

		BufferedReader	in = new BufferedReader(new InputStreamReader(System.in));

		try{

			String lib = args[0];

			System.err.println("launching " + lib);

			Device device = Device.getInstance(lib);

			device.initialize(false);

			// Only the first slot in the returned list is used.
			Token token = device.getSlotList(true)[0].getToken();

			session = token.openSession(true, true);

			// 1. Select CA Private Key

			FileInputStream fis = new FileInputStream(System.getProperty("pkcs11.ca.cert", "vendor-examplecorp.cer"));

			byte[] buf = new byte[fis.available()];

			fis.read(buf);

			fis.close();

			X509CertImpl caCert = new X509CertImpl(buf);
			// subject key identifier of the CA certificate
			buf = caCert.getExtensionValue("2.5.29.14");
			// The key ID taken from the CA certificate's subject key identifier goes into the
			// search template together with the sign flag, so only signing keys with that ID
			// match.
			SubjectKeyIdentifier caKid = new SubjectKeyIdentifier(buf);
			PrivateKey privKey = new PrivateKey();
			privKey.setSign(true);
			privKey.setKeyID(caKid.getKID());
			session.findObjectsInit(privKey);
			// At most one object is requested, and that first match is taken as the CA signing
			// key.
			PKCS11Object[] foundObjs = session.findObjects(1L);

			System.err.println(foundObjs.length+" private key found!");
			PrivateKey caSignKey = (PrivateKey)foundObjs[0];

			// Ends the search begun by findObjectsInit before the session is used for other
			// operations.
			session.findObjectsFinal();

			// 2. Generate the subject's KeyPair
			SecureRandom sr = SecureRandom.getInstance("X9.17");

			// The subject key pair is made in software through the Lordara provider, not on the
			// token, which is why its private key can later be written to a file.
			KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "Lordara");

			kpg.initialize(2048, sr);

			KeyPair kp = kpg.genKeyPair();

			// 3. PKCS#10 Generate
			CertificationRequest cr = new CertificationRequest();

			System.err.print("Subject : ");

			String subj = in.readLine();

			SubjectAltName san = new SubjectAltName();

			// Each non-empty line adds one alternative name; the first empty line ends the list.
			while (true){
				System.err.print("Subject Alt Name : ");

				String n = in.readLine();

				if (n.length() == 0)
					break;

				san.add(n);
			}

			cr.setSubject(subj);

			cr.setPublicKey(kp.getPublic());

			cr.setSignatureAlgorithm(AlgorithmID.SHA1WithRSA);

			Attribute extReq = new Attribute("extensionRequest");

			Extensions exts = new Extensions();

			// The identifier is computed from the new public key, and this same object is added to
			// the certificate later, so the request and the certificate carry identical
			// identifiers.
			SubjectKeyIdentifier skid = new SubjectKeyIdentifier(kp.getPublic());

			exts.add(skid);

			// KeyUsage
			KeyUsage ku = new KeyUsage();
			ExtKeyUsage	eku = new ExtKeyUsage();
			// Tracks whether eku received any usage, since eku is added to the request and
			// certificate only when this is true.
			boolean	ext_present = false;

			System.err.print("Enter Key Type : ");
			String t = in.readLine();

			// The key type is matched ignoring case. Any other answer leaves ku with no bits set,
			// yet ku is still added at the next step.
			if (t.equalsIgnoreCase("EESIGN") ||
				t.equalsIgnoreCase("SERVERSIGN") ||
				t.equalsIgnoreCase("CODESIGN")){
				ku.setUsage(32768); // digitalSignature
				ku.setUsage(16384); // nonRepudiation
				if (t.equalsIgnoreCase("CODESIGN")){
					eku.addUsage("1.3.6.1.5.5.7.3.3");
					ext_present = true;
				}
			}
			else if (t.equalsIgnoreCase("SERVERSSL")){
				ku.setUsage(32768); // digitalSignature
				ku.setUsage(8192);  // keyEncipherment
				eku.addUsage("1.3.6.1.5.5.7.3.1");
				ext_present = true;
			}
			else if (t.equalsIgnoreCase("EEUTIL")){
				ku.setUsage(32768); // digitalSignature
				ku.setUsage(8192);  // keyEncipherment
				ku.setUsage(4096);  // dataEncipherment
				ku.setUsage(2048);  // keyAgreement
				eku.addUsage("1.3.6.1.5.5.7.3.2");
				eku.addUsage("1.3.6.1.5.5.7.3.4");
				ext_present = true;
			}

			exts.add(ku);
			if (ext_present)
				exts.add(eku);

			// SubjectAltname
			exts.add(san);

			extReq.add(exts);

			cr.add(extReq);
			// The request is signed with the subject's own new private key, separately from the CA
			// signature made later.
			cr.sign(kp.getPrivate(), AlgorithmID.SHA1WithRSA, "Lordara");

			System.err.print("Save PrivateKey to : ");

			String fn = in.readLine();

			FileOutputStream fos = new FileOutputStream(fn);

			// The key and request are written before the certificate is built, so a later failure
			// still leaves both files on disk.
			fos.write(kp.getPrivate().getEncoded());

			fos.close();

			System.err.print("Save PKCS#10 to : ");

			fn = in.readLine();

			fos = new FileOutputStream(fn);

			fos.write(cr.getEncoded());

			fos.close();

			// 4. X509Cert Create
			X509CertImpl	certImpl = new X509CertImpl();

			byte[]	sn = new byte[16];

			// The 16 random serial bytes come from the token. abs() keeps the serial positive: a
			// first byte such as 0x80 would make new BigInteger(sn) negative.
			session.generateRandom(sn);

			System.err.println("Serial : "+Hex.dumpHex(sn));

			certImpl.setSerialNumber(new BigInteger(sn).abs());

			// The issuer is the CA certificate's subject, which links the new certificate to its
			// issuer.
			certImpl.setIssuerDN((Name)caCert.getSubjectDN());

			GregorianCalendar date = (GregorianCalendar)Calendar.getInstance();

			certImpl.setNotBefore(date.getTime());

			// The validity runs six months from now. Adding months to the 31st lands on the last
			// day of a shorter target month.
			date.add(GregorianCalendar.MONTH, 6);

			certImpl.setNotAfter(date.getTime());

			// The subject and key are read back from the request rather than from kp, so the
			// certificate matches what the request encodes.
			certImpl.setSubjectDN(cr.getSubject());
			PublicKey pubKey = cr.getPublicKey();

			certImpl.setPublicKey(pubKey);

			// Certificate Extensions
			X509ExtensionBuilder builder = new X509ExtensionBuilder();

			AuthorityKeyIdentifier aki = new AuthorityKeyIdentifier();

			// Derived from the CA certificate, matching the identifier used earlier to find the
			// signing key.
			aki.setFromCertificate(caCert);

			certImpl.addExtension(aki);

			certImpl.addExtension(skid);
			// KeyUsage
			certImpl.addExtension(ku);

			if (ext_present)
				certImpl.addExtension(eku);

			// Certificate Policies copied from the CA certificate
			buf = caCert.getExtensionValue("2.5.29.32");
			// The CA certificate's policies extension value is copied as raw bytes into the new
			// certificate.
			certImpl.addExtension(builder.build("2.5.29.32", buf));

			// SubjectAltName
			certImpl.addExtension(san);

			// AuthorityInfoAccess
			AuthorityInfoAccess aia = new AuthorityInfoAccess();

			AccessDescription ad = new AccessDescription(AuthorityInfoAccess.ocsp, new URL("http://www.mailhost.example:8080"));

			aia.add(ad);

			ad = new AccessDescription(
				new ASN1OID("1.2.840.114021.4.1"),
				new GeneralName("URI:https://tc10.examplecorp.example"));
			aia.add(ad);

			certImpl.addExtension(aia);

			// SignatureGeneration
			certImpl.setSigAlg(AlgorithmID.SHA256WithRSA);

			// setSigAlg must come first because the algorithm identifier is part of the TBS bytes
			// being signed. The token mechanism, SHA-256 with RSA PKCS#1, matches that identifier.
			session.signInit(Mechanism.SHA256_RSA_PKCS, caSignKey);

			session.signUpdate(certImpl.getTBSCertificate());

			byte[]	sig = session.signFinal();

			// Attaching the token's signature lets getEncoded produce the complete certificate.
			certImpl.setSignature(sig);

			// Certificate Store
			System.err.print("Save Certificate to : ");

			fn = in.readLine();

			FileOutputStream fos2 = new FileOutputStream(fn);

			fos2.write(certImpl.getEncoded());

			fos2.close();

		}
		catch (PKCS11Exception ex){
			// PKCS#11 error codes are printed in hexadecimal.
			System.err.println("Error : "+Long.toString(ex.getErrorCode(), 16));
			ex.printStackTrace();
		}
		catch (Exception ex){
			ex.printStackTrace();
		}
		finally{
			try{
				session.close();
			}
			catch (Exception ex){
				ex.printStackTrace();
			}
		}
	}

	public static void main(String[] args)
	{
		LordaraProvider.addAsProvider();

		pkcs11_ca prog = new pkcs11_ca();

		prog.run(args);
	}
}
