/*
 * Creates a self-signed certificate and a PKCS#10 request for a new RSA key pair generated on a
 * PKCS#11 token, then stores the certificate back on the token. run opens a session on the first
 * slot returned, generates the pair as token objects, and reads a label and subject name from the
 * console. The token private key signs both the certificate's TBS bytes and the request's info
 * bytes, with a verify check on the certificate in between. Output paths come from the
 * pkcs11.cert.out and pkcs11.req.out properties. Finally the certificate becomes a token object,
 * and the label, key ID and subject are set on both keys so all three objects share them.
 */
package com.lordara.pkcs.pkcs11.demo;

import com.lordara.pkcs.pkcs11.Device;
import com.lordara.pkcs.pkcs11.Mechanism;
import com.lordara.pkcs.pkcs11.PKCS11Exception;
import com.lordara.pkcs.pkcs11.Session;
import com.lordara.pkcs.pkcs11.Token;
import com.lordara.pkcs.pkcs11.objects.PKCS11KeyPair;
import com.lordara.pkcs.pkcs11.objects.PKCS11Object;
import com.lordara.pkcs.pkcs11.objects.RSAPrivateKey;
import com.lordara.pkcs.pkcs11.objects.RSAPublicKey;
import com.lordara.pkcs.pkcs11.objects.X509PublicKeyCertificate;
import com.lordara.pki.asn1.ASN1OID;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.pki.asn1.useful.Attribute;
import com.lordara.pki.asn1.useful.Extensions;
import com.lordara.pki.asn1.useful.Name;
import com.lordara.pki.pkcs10.CertificationRequest;
import com.lordara.pki.util.Hex;
import com.lordara.pki.x509.X509CertImpl;
import com.lordara.pki.x509.extensions.AccessDescription;
import com.lordara.pki.x509.extensions.AuthorityInfoAccess;
import com.lordara.pki.x509.extensions.BasicConstraints;
import com.lordara.pki.x509.extensions.CertificatePolicies;
import com.lordara.pki.x509.extensions.KeyUsage;
import com.lordara.pki.x509.extensions.PolicyInfo;
import com.lordara.pki.x509.extensions.PolicyQualifier;
import com.lordara.pki.x509.extensions.SubjectKeyIdentifier;
import com.lordara.provider.crypto.LordaraProvider;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.URL;
import java.security.PublicKey;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class pkcs11_cert {

	public pkcs11_cert(){}

	public void run(String[] args)
	{
		Session session = null;
		BufferedReader	in = new BufferedReader(new InputStreamReader(System.in));

		try{

			String lib = args[0];

			System.err.println("launching " + lib);

			Device device = Device.getInstance(lib);

			device.initialize(false);

			Token token = device.getSlotList(true)[0].getToken();

			session = token.openSession(true, true);

            // The sign flag set here is what lets the later signInit calls use this key for both
            // the certificate and the request.
            RSAPrivateKey priv = new RSAPrivateKey();

            priv.setSensitive(true);
            priv.setTokenObject(true);
            priv.setPrivateObject(true);
            priv.setDecrypt(true);
            priv.setCanDerive(true);

            priv.setUnwrap(true);

            priv.setSign(true);

            RSAPublicKey pub = new RSAPublicKey();

            pub.setTokenObject(true);
            pub.setPrivateObject(true);

            // The pair has a 2048-bit modulus and public exponent 65537.
            pub.setModulusBits(2048L);
            pub.setPublicExponent(new BigInteger("65537"));

            pub.setEncrypt(true);
            pub.setWrap(true);

            pub.setVerify(true);
            pub.setCanDerive(true);

			PKCS11KeyPair keyPair = session.generateKeyPair(
                                    Mechanism.RSA_PKCS_KEY_PAIR_GEN, pub, priv);

			System.err.println("*** RSA key generation completed ***");

			// Extract the generated public key
			PublicKey pubKey = ((RSAPublicKey)keyPair.getPublicKey()).getAsPublicKey();

			System.err.print("Label Name : ");

			String label = in.readLine();

			System.err.print("Subject Name : ");

			String subject = in.readLine();

			Name	x500name
				= new Name(subject);

			X509CertImpl	certImpl = new X509CertImpl();

			byte[]	sn = new byte[16];

			session.generateRandom(sn);

			System.err.println("Serial : "+Hex.dumpHex(sn));

			// abs() keeps the serial positive when the first random byte has its top bit set.
			certImpl.setSerialNumber(new BigInteger(sn).abs());

			GregorianCalendar date = (GregorianCalendar)Calendar
									.getInstance();

			certImpl.setNotBefore(date.getTime());

			// The validity runs ten years from now.
			date.add(GregorianCalendar.YEAR, 10);

			certImpl.setNotAfter(date.getTime());

			// Issuer and subject are the same name, so the certificate is self-issued and later
			// signed by its own key.
			certImpl.setIssuerDN((Name)x500name);

			certImpl.setSubjectDN(x500name);

			certImpl.setPublicKey(pubKey);

//			Extensions
			SubjectKeyIdentifier	skid= new SubjectKeyIdentifier(pubKey);

			certImpl.addExtension(skid);

			KeyUsage	ku = new KeyUsage(true, 65024);

			certImpl.addExtension(ku);

			BasicConstraints	bc = new BasicConstraints(true, true, -1);

			certImpl.addExtension(bc);

			CertificatePolicies policies = new CertificatePolicies();

			PolicyQualifier pq = new PolicyQualifier();

			pq.setUserNotice("This Certificate is for the sole use of Examplecorp, its Participants and their customers. Examplecorp accepts no liability for any claim except as expressly provided in its Operating Rules IL-OPRUL", null, null);

			PolicyInfo policy = new PolicyInfo("1.2.840.113021.1.6.1", pq);

			policies.add(policy);

			certImpl.addExtension(policies);

			// AuthorityInfoAccess
			AuthorityInfoAccess aia = new AuthorityInfoAccess();

			AccessDescription ad = new AccessDescription(
										new ASN1OID("1.3.6.1.5.5.7.48.1"),
										new URL("http://www.mailhost.example/ocsp")
									);

			aia.add(ad);

			certImpl.addExtension(aia);

			// SignatureGeneration
			certImpl.setSigAlg(AlgorithmID.SHA256WithRSA);

			// The certificate is signed with the private key just generated, so the certified key
			// and the signing key form one pair.
			session.signInit(Mechanism.SHA256_RSA_PKCS, keyPair.getPrivateKey());

			session.signUpdate(certImpl.getTBSCertificate());

			byte[]	sig = session.signFinal();

			System.err.println("Signature : "+Hex.dumpHex(sig));

			certImpl.setSignature(sig);

			FileOutputStream fos = new FileOutputStream(System.getProperty("pkcs11.cert.out", "data.cer"));

			fos.write(certImpl.getEncoded());

			fos.close();

			// The token public key checks the signature just made. A failure only prints a
			// message, and the certificate file has already been written.
			session.verifyInit(Mechanism.SHA256_RSA_PKCS, keyPair.getPublicKey());

			if (session.verify(certImpl.getTBSCertificate(), certImpl.getSignature()))
				System.err.println("Verify Success");
			else
				System.err.println("Verify Failed");

			// CertificationRequest Create
			CertificationRequest cr = new CertificationRequest();

			cr.setSubject(x500name);

			cr.setPublicKey(pubKey);

			cr.setSignatureAlgorithm(AlgorithmID.SHA1WithRSA);

			Attribute extReq = new Attribute("extensionRequest");

			Extensions exts = new Extensions();

			// The same extension objects used in the certificate go into the request's
			// extensionRequest attribute.
			exts.add(bc);
			exts.add(skid);
			exts.add(ku);

			extReq.add(exts);

			cr.add(extReq);

			// The request declares SHA-1 with RSA, so the matching SHA1_RSA_PKCS mechanism is
			// used, here with a single sign call instead of update and final.
			session.signInit(Mechanism.SHA1_RSA_PKCS, keyPair.getPrivateKey());

			sig = session.sign(cr.getTBSInfo());

			System.err.println("Signature : "+Hex.dumpHex(sig));

			cr.setSignature(sig);

			FileOutputStream fos1 = new FileOutputStream(System.getProperty("pkcs11.req.out", "cacert.req"));

			fos1.write(cr.getEncoded());

			fos1.close();

			// CertificationRequest Create finished.

			// PKCS11 Object Store
			X509PublicKeyCertificate xpkc = new X509PublicKeyCertificate(certImpl);

			// The certificate is stored on the token under the label entered earlier.
			xpkc.setLabel(label);
			xpkc.setTokenObject(true);

			session.createObject(xpkc);

			// One template is applied to both keys, so their ID equals the certificate's subject
			// key identifier and their label and subject match the certificate.
			PKCS11Object tmpl = new PKCS11Object();

			tmpl.put(3L, label);              // CKA_LABEL
			tmpl.put(258L, skid.getKID());    // CKA_ID
			tmpl.put(257L, x500name.getEncoded()); // CKA_SUBJECT

			session.setAttributeValue(keyPair.getPrivateKey(), tmpl);
			session.setAttributeValue(keyPair.getPublicKey(), tmpl);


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

		pkcs11_cert prog = new pkcs11_cert();

		prog.run(args);
	}

}
