/*
 * Registers four providers, creates an empty in-memory PKCS12 keystore and uses PKICMP_YesSign
 * (version 1) to fetch the CA certificate and then request a user certificate. The keystore is
 * saved to the file "keystore" after each of these steps. The issued certificate and private key
 * are then read back from the keystore. The key is wrapped as a password-encrypted PKCS#8
 * structure, and both the certificate and the key are written to the directory named by
 * cmp.certdir. Any exception is printed and the remaining steps are skipped.
 */
package example;

import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.pki.pkcs12.LordaraPKCS12Provider;
import com.lordara.pki.pkcs8.EncryptedPrivateKeyInfo;
import com.lordara.pki.pkcs8.PrivateKeyInfo;
import com.lordara.pkix.cmp.client.PKICMP_YesSign;
import com.lordara.pkix.cmp.client.util.KeyStoreUtil;
import com.lordara.pkix.cmp.client.util.URI;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.Provider;
import com.lordara.provider.pkix.LordaraPKIXProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.security.AlgorithmParameters;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.X509Certificate;

import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class CMPTest {

	public static void main(String[] args) {
		
		Security.addProvider(new LordaraProvider());
		Security.addProvider(new Provider());
		Security.addProvider(new LordaraPKCS12Provider());
		Security.addProvider(new LordaraPKIXProvider());
		System.setProperty("CMPCLIENT_DUMP", "yes");
		try {

			KeyStore ks = KeyStore.getInstance("PKCS12", "InitechPKCS12Provider");
			// load(null, null) initialises an empty keystore, which KeyStore requires before any
			// other operation on it.
			ks.load(null, null);
			
			// version : CMPv1
			int version = 1;
			
			String uriPath = System.getProperty("cmp.uri", "cmp://203.0.113.20:4512");
			
			URI uri = new URI(uriPath);
			
			PKICMP_YesSign cmp = new PKICMP_YesSign(version, ks, uri);
			
			String keyEntryAlias 	= "User";
			String keyEntryPass 	= "KEY_ENTRY_PASSWORD";
			String ca 				= "yessignCA";
			String idn 				= "1234561234567";
			int certnum 			= 1;
			String refNum = "REFERENCE_NUMBER";
			String authenticatCode = "AUTHORIZATION_CODE";
			
			// The CA certificate is stored before the IR request, so it is already on disk if that
			// request throws.
			cmp.requestGetCACert(ca, refNum, authenticatCode);
			KeyStoreUtil.store(ks, "keystore", "".toCharArray());
			cmp.requestIR(keyEntryAlias, keyEntryPass, idn, ca, refNum, authenticatCode, certnum);
			KeyStoreUtil.store(ks, "keystore", "".toCharArray());
			
			// The certificate and key are read back under the alias the IR request was given.
			X509Certificate userCert = (X509Certificate)ks.getCertificate(keyEntryAlias);
			System.out.println("userCert: " + userCert);
			
			PrivateKey userKey = (PrivateKey)ks.getKey(keyEntryAlias, keyEntryPass.toCharArray());
			PrivateKeyInfo keyInfo = new PrivateKeyInfo(userKey);

			System.out.println("PrivateKey: " + userKey.getAlgorithm());
		
			
			PBEKeySpec spec = new PBEKeySpec("PRIVATE_KEY_PASSWORD".toCharArray());			
			// The algorithm is given by its OID. Its parameters are filled in from the PBE setup
			// below.
			AlgorithmID encAlg = new AlgorithmID("1.2.410.200004.1.15");
			AlgorithmParameters pbeParams = AlgorithmParameters.getInstance("PBE");

			SecureRandom random = SecureRandom.getInstance("X9.17", "Lordara");
			byte[] iv = new byte[8];
	        	// The 8 random bytes from the generator become the PBE salt, with an iteration
	        	// count of 2048. The encoded parameters are attached to the algorithm ID.
	        	random.nextBytes(iv);
			pbeParams.init(new PBEParameterSpec(iv, 2048));
			encAlg.setParameter(pbeParams.getEncoded());

			EncryptedPrivateKeyInfo encKeyInfo = null; 
			encKeyInfo = new EncryptedPrivateKeyInfo(keyInfo, spec, encAlg);
			
			// Removes the space after each comma, so "CN=a, O=b" becomes "CN=a,O=b".
			String userName = userCert.getSubjectDN().getName().replaceAll(", ", ",");

			String certFileFolder = System.getProperty("cmp.certdir", "d:\\cert");
			
			File file = new File(certFileFolder);
			// mkdir creates only the last directory level. If a parent is missing, the
			// FileOutputStream below throws and the catch prints the error.
			if(!file.exists())
			{
				file.mkdir();
			}
			
			// Writes the certificate in DER form and, next, the encoded encrypted key, replacing
			// any existing files with the same names.
			FileOutputStream fos = new FileOutputStream(certFileFolder + "/signCert.der");
			fos.write(userCert.getEncoded());
			
			fos.flush();
			fos.close();
			
			FileOutputStream keyFos = new FileOutputStream(certFileFolder + "/signPri.key");
			keyFos.write(encKeyInfo.getEncoded());
			
			keyFos.flush();
			keyFos.close();
			
			// Reached only after both files are written and closed.
			System.out.println("인증서 발급에 성공하였습니다.");
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
}
