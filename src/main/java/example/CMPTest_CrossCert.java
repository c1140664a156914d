package example;

import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.pki.pkcs12.LordaraPKCS12Provider;
import com.lordara.pki.pkcs8.EncryptedPrivateKeyInfo;
import com.lordara.pki.pkcs8.PrivateKeyInfo;
import com.lordara.pkix.cmp.client.PKICMP_YesSign;
import com.lordara.pkix.cmp.client.util.KeyStoreUtil;
import com.lordara.pkix.cmp.client.util.URI;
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

/**
 * Cross인증서 발급 하는 예제 Class 파일
 */
public class CMPTest_CrossCert {

	/**
	 * Providers must be registered before any getInstance call below, because the keystore and
	 * random generator are looked up by provider name and fail if it is absent.
	 */
	public static void main(String[] args) {
		Security.addProvider(new com.lordara.provider.crypto.LordaraProvider());
		Security.addProvider(new com.lordara.provider.crypto.Provider());
		Security.addProvider(new LordaraPKCS12Provider());
		Security.addProvider(new LordaraPKIXProvider());
		
		System.setProperty("CMPCLIENT_DUMP", "yes");
		
		try {
			/// MemKeyStore를 생성한다.
			KeyStore ks = KeyStore.getInstance("PKCS12", "InitechPKCS12Provider");
			// Loading with a null stream gives an empty in-memory keystore; the CMP client fills
			// it during the requests.
			ks.load(null, null);
			
			/// 접속할 CA의 버젼명을 지정한다.
			int version = 1;
			
			/// 접속할 CA 정보.
			String uriPath = System.getProperty("cmp.uri", "cmp://203.0.113.10:4512");
			
			/// 접속경로를 지정한다. 
			URI uri = new URI(uriPath);
			
			/// PKI CMP 컴포넌트를 초기화한다.
			PKICMP_YesSign cmp = new PKICMP_YesSign(version, ks, uri);
			
			/// KeyStore에 보관할 인증서의 ID값 지정
			String keyEntryAlias = "User";
			/// KeyStore에 보관할 인증서를 새로 발급받기 위한 비밀번호 지정
			String keyEntryPass = "user0909";
			
			/// 해당 접속 CA 인증서의 영문명칭
			String ca = "CrossCertCA";

			/// 주민번호  
			String idn = "1234561234567";
			
			// 인증서개수
			int certnum = 1;
			
			// 증명서 발급에 필요한 참조번호
			String refNum = "REFERENCE_NUMBER";
			// 증명서 발급에 필요한 인증코드
			String authenticatCode = "AUTHORIZATION_CODE";
			
			/// 접속할 CA 인증서를 가져온다.
			cmp.requestGetCACert(ca, refNum, authenticatCode);
			
			/// 전달받은 인증서를 기록한다.
			KeyStoreUtil.store(ks, "keystore", "".toCharArray());
			
			/// 사용자의 인증서 쌍을 발급받는다.
			///     성공적으로 인증서를 발급하면 ks안에 1쌍의 인증서가 1개의 키스토어 항목으로 생성된다.
			cmp.requestIR(keyEntryAlias, keyEntryPass, idn, ca, refNum, authenticatCode, certnum);
			
			/// 전달받은 인증서를 기록한다.
			KeyStoreUtil.store(ks, "keystore", "".toCharArray());
			
			/// 키스토어에서 해당 항목의 인증서를 조회해 본다.
			X509Certificate userCert = (X509Certificate) ks.getCertificate(keyEntryAlias);	
			System.out.println("userCert: "+userCert);
			
			/// 키스토어에서 해당 항목의 개인키를 조회해 본다.
			PrivateKey userKey = (PrivateKey) ks.getKey(keyEntryAlias, keyEntryPass.toCharArray());
			// A null userKey here means the alias or password did not match an entry.
			PrivateKeyInfo keyInfo = new PrivateKeyInfo(userKey);
			/// 개인키 내용은 출력하지 않고 알고리즘만 표시한다.
			System.out.println("PrivateKey: "+(userKey != null ? userKey.getAlgorithm() : null));
			
			/// 개인키를 PKCS#8로 보관할 때 사용할 비밀번호 설정
			PBEKeySpec spec = new PBEKeySpec("qqqqqqqq".toCharArray());
			/// 개인키를 PKCS#8로 보관할 때 사용할 파라미터 설정
			AlgorithmID encAlg = new AlgorithmID("1.2.410.200004.1.15");
			// The PBE parameters carry the random salt and iteration count that are encoded into
			// the algorithm identifier, so the same values are needed to decrypt the key file.
			AlgorithmParameters pbeParams =
					AlgorithmParameters.getInstance("PBE");
			
			/// 매개변수를 위한 난수발생
			SecureRandom random = 
				SecureRandom.getInstance("X9.17", "Lordara");
			// The salt is 8 bytes, freshly drawn on every run, so each written key file has a
			// different encoding even with the same password.
			byte[] iv = new byte[8];
			random.nextBytes(iv);
			/// 매개변수 초기화 - 암호화 반복횟수는 2048번으로 고정함
			pbeParams.init(new PBEParameterSpec(iv, 2048));
			// The parameters must be set on the identifier before the EncryptedPrivateKeyInfo is
			// built, since that constructor encrypts using them.
			encAlg.setParameter(pbeParams.getEncoded());
			
			/// 개인키 암호화
			EncryptedPrivateKeyInfo encKeyInfo = new EncryptedPrivateKeyInfo(keyInfo, spec, encAlg);
			
			/// 파일로 저장
			String certFileFolder = System.getProperty("cmp.certdir", "d:\\cert"); 
			// mkdir creates only the last folder level and its result is ignored; if creation
			// fails, the file writes below throw.
			File file = new File(certFileFolder);
			if(file.exists() == false) {
				/// 폴더가 없으면 생성함
				file.mkdir();
			}
			/// 서명용 인증서 및 개인키 저장
			FileOutputStream fos = new FileOutputStream(certFileFolder+"/signCert.der");
			// userCert is null if issuance stored no entry under the alias, which makes this line
			// throw.
			fos.write(userCert.getEncoded());
			// The streams are closed only on success; an exception in write leaves them open until
			// exit.
			fos.flush(); fos.close();
			FileOutputStream fos1 = new FileOutputStream(certFileFolder+"/signPri.key");
			fos1.write(encKeyInfo.getEncoded());
			fos1.flush(); fos1.close();
			
			System.out.println("인증서 발급에 성공하였습니다.");
		} catch (Exception e) {
			// Every failure, from network to file output, ends here, so the success message prints
			// only when all steps complete.
			e.printStackTrace();
		}
		
	}

}
