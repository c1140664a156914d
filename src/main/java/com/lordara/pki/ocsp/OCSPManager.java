/*
 * Checks a certificate's revocation status over OCSP, driven by a Properties configuration.
 * request() first checks that the CA certificate's subject matches the user certificate's issuer,
 * then loads the properties once. It picks a responder from the user certificate's AIA extension,
 * from a single configured server, or from a numbered server whose configured CA certificate has
 * the same SHA-1 digest. serverConfig() then loads that server's keys and flags into fields. The
 * request is built, optionally nonce-extended and signed, and posted over HTTP. The reply's
 * status, nonce, signature and signer path are checked before its single responses are returned.
 */
package com.lordara.pki.ocsp;

import com.lordara.cpv.wrapper.CPVWrapper;
import com.lordara.pki.asn1.ASN1Exception;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.pki.asn1.useful.GeneralName;
import com.lordara.pki.ocsp.extensions.Nonce;
import com.lordara.pki.ocsp.net.HttpOCSPRequest;
import com.lordara.pki.ocsp.util.CertificateUtil;
import com.lordara.pki.ocsp.util.PKIUtil;
import com.lordara.pki.x509.X509CertImpl;
import com.lordara.pki.x509.extensions.AccessDescription;
import com.lordara.pki.x509.extensions.AuthorityInfoAccess;
import com.lordara.provider.crypto.LordaraProvider;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * OCSP 프로토콜을 이용한 유효성 검증을 관리하는 OCSP 프로토콜 jar의 main Class입니다. 
 * OCSP 프로토콜에 대한 request/response 구현과 properties 관리를 수행하는 OCSP Manager class입니다.
 * 
 * <p> caCert, userCert 정보를 이용하여 OCSP Client가 OCSP Server에 유효성을 검증요청하기 위한
 * request/response 요청 구현과 검증을 요청하는데 속성들을 관리하는 properties를 loading합니다.
 * 
 * @see com.lordara.pki.ocsp.net.HttpOCSPRequest
 */
public class OCSPManager {
	
	static {
        // Registers the provider once per class load, so the provider name "Lordara" used for
        // SecureRandom and request signing can be resolved.
        LordaraProvider.addAsProvider();
    }
	
	/**
	 * Property keys; for numbered servers the same key gets a ".n" suffix, e.g.
	 * OCSP_CLIENT_CERT.2.
	 */
	private static String REQ_SIGN_ALG = "OCSP_REQUEST_SIGN_ALGORITHM";
	private static String OCSP_SERVER_CERT_PATH = "OCSP_SERVER_CERT";			/* OCSP Server cert file path/address */
	private static String NEED_TO_SIGN = "OCSP_SERVER_REQUIRED_SIGN";			/* request signing yes or no */
	private static String OCSP_CLIENT_PRI_KEY = "OCSP_CLIENT_PRIVATEKEY";
	private static String OCSP_CLIENT_PRI_KEY_PW = "OCSP_CLIENT_PRIVATEKEY_PASSWORD";
	private static String OCSP_CLIENT_PRI_KEY_ALG = "OCSP_CLIENT_PRIVATEKEY_ALGORITHM";
	private static String OCSP_CLIENT_CERT = "OCSP_CLIENT_CERT";
	private static String NONCE_CHECK = "OCSP_SERVER_NONCE_CHECK";
	private Properties prop = null;
	/**
	 * Number of OCSP_SERVER_IP.n keys, set by countServers and used as the loop bound in
	 * checkOcspServer.
	 */
	private int count = 0;
	/**
	 * 1-based server number chosen by checkOcspServer; 0 means no configured CA matched.
	 */
	private int num = 0;
	private String propFilePath = null;
	
	private X509Certificate serverCert = null;
	private X509Certificate clientCert = null;
	private PrivateKey clientPriv = null;
	
	private AlgorithmID algorithmID = null;
	private String ip = null;
	private String port = null;

	/**
	 * Responder URL taken from the user certificate; when non-null it replaces the configured IP
	 * and port.
	 */
	private String responderURL = null;
	
	private OCSPRequest req = null;
	private OCSPResponse resp = null;
	private ResponseDataInfos infos = null;
	private DEREncoder der = null;
	private Enumeration enu = null;

	/**
	 * doSign and doNonce are reset by serverConfig on every request; doVerify starts true and
	 * enables the signature and signer-path checks.
	 */
	private boolean doSign = false;
	private boolean doVerify = true;					
	private boolean doNonce = false;
	/**
	 * Kept after the request is built so the nonce echoed in the response can be compared against
	 * it.
	 */
	private byte[] nonce = null;
	
	/* public OCSPManager()을 생성하기 위해서 초기화한 변수들 */

	/**
	 * OCSPManager를 생성하는 생성자입니다.  
	 */
	public OCSPManager(String propFilePath) {
		// The properties file is not read here; loading is deferred to the first request().
		req = new OCSPRequest();
		resp = new OCSPResponse();
		der = new DEREncoder();
		this.propFilePath = propFilePath;
	}

	/**
	 * <p>OCSP 요청을 수행하는 메소드입니다. 
	 * <br> OCSP 서버의 속성 정보들을 이용하여 OCSP 요청을 수행합니다/
	 *  
	 * @param	caCert	CA의 Certificate
	 * @param	userCert	검증하려는 유저의 Certificate
	 * 
	 * @return Enumeration	<p>SingleResponse정보들을 담은 Enumeration
	 * 
	 * @exception	IOException		Properties 정보 사용 도중 발생할 수 있는 Exception
	 * @exception	OCSPException	인증서 유효성 검사에 관련한 Exception
	 */ 
	public Enumeration request(X509Certificate userCert, X509Certificate caCert)
			throws IOException, OCSPException {
		String url = "http://";
		String ocspSvrIP = null;
		String ocspSvrPORT = null;
		String ocspSvrAddEtc = null;

		// Spaces are removed and the comparison ignores case, so "CN=A, O=B" matches "cn=a,o=b".
		String caDN = removeSpace(caCert.getSubjectDN().getName());
		String issuerDN = removeSpace(userCert.getIssuerDN().getName());
		if (!caDN.equalsIgnoreCase(issuerDN)) {
			throw new OCSPException("OCSP_9999", "Invalid CA Certificate");
		}
		
		try {

			// Reads the file only while prop is null, so later edits to the file are not seen, and
			// nothing is read after loadProperties(Properties).
			loadProperties(propFilePath);
			
			// The ONLY_ONE_OCSP_SERVER key must exist; a missing key gives a NullPointerException,
			// which ends as OCSP_0005.
			if(!prop.getProperty("ONLY_ONE_OCSP_SERVER").equalsIgnoreCase("YES"))
			{
				responderURL = getResponderURL(userCert);
			}else {
				responderURL = null;
			}
			
			// There are three routes: an AIA URL uses serverConfig(-2), a single server uses -1
			// with unnumbered keys, and otherwise the CA picks a numbered server.
			if(responderURL == null)
			{
				if(prop.getProperty("ONLY_ONE_OCSP_SERVER").equalsIgnoreCase("YES"))
				{
					serverConfig(-1);
					ocspSvrIP = prop.getProperty("OCSP_SERVER_IP");
					ocspSvrPORT = prop.getProperty("OCSP_SERVER_PORT");
					if( prop.getProperty("OCSP_SERVER_ETC") != null)
						ocspSvrAddEtc = prop.getProperty("OCSP_SERVER_ETC");
				}else {
					// Example: if the CA matches OCSP_SERVER_CACERT.2, num is 2 and the
					// OCSP_SERVER_IP.2 and OCSP_SERVER_PORT.2 keys are read.
					num = checkOcspServer(caCert);
					if (num == 0) 
						throw new OCSPException("OCSP_9999", "Can't Find OCSP Server Certificate");
					
					serverConfig(num);
					ocspSvrIP = prop.getProperty("OCSP_SERVER_IP." + Integer.toString(num));
					ocspSvrPORT = prop.getProperty("OCSP_SERVER_PORT." + Integer.toString(num));
					if( prop.getProperty("OCSP_SERVER_ETC." + Integer.toString(num)) != null)
						ocspSvrAddEtc = prop.getProperty("OCSP_SERVER_ETC." + Integer.toString(num));
				}
			}else {
				serverConfig(-2);
			}
			// A fresh request per call keeps certificate IDs and extensions from an earlier call
			// from accumulating.
			req = new OCSPRequest();
			req.add(caCert, userCert);

			/* Nonce extension */
			if (doNonce) {
				SecureRandom rand;
				try {
					// Prefers the provider's X9.17 generator and falls back to the default
					// SecureRandom if it cannot be obtained.
					rand = SecureRandom.getInstance("X9.17", "Lordara");
				} catch (Exception e) {
					rand = new SecureRandom();
				}
				// The key must be present. A non-empty value is used as the nonce bytes in the
				// platform charset; an empty value yields 16 random bytes.
				if(!prop.getProperty("OCSP_SERVER_NONCE_MANUAL_VALUE").equals("")){
					nonce = prop.getProperty("OCSP_SERVER_NONCE_MANUAL_VALUE").getBytes();
				}else{
					nonce = new byte[16];
					rand.nextBytes(nonce);
				}
				
				Nonce nc = new Nonce();
				nc.setNonce(nonce);
				req.addExtension(nc);
			}
						
			/* signing part */
			if (doSign) {
				// Signing happens before req.encode, so the encoding is produced from the signed
				// request.
				req.sign(clientCert, clientPriv, algorithmID, "Lordara");
			}
			/* encoding part */
			req.encode(der);

			if (responderURL != null) {
				url = responderURL;
			} else {
				if (ocspSvrPORT.equals(""))
				{
					url += ocspSvrIP + "/";
					if (ocspSvrAddEtc != null) {
						url += ocspSvrAddEtc;
					}
				}else {
					url += ocspSvrIP + ":" + ocspSvrPORT + "/";
				
					if (ocspSvrAddEtc != null) {
						url += ocspSvrAddEtc;
					}
				}
			}
				/* Http connection part */
			ProtocolRequestFactory prf = new HttpOCSPRequest(new URL(url));
			// Returns the HTTP status code; the parsed reply is fetched afterwards only on 200.
			int code = prf.request(req);

			if (code == HttpURLConnection.HTTP_OK) {

				resp = prf.getOCSPResponse();
				int status = resp.getStatus();
				// Status values 1, 2, 3, 5 and 6 map to OCSP_0006 to OCSP_0010. Any other value,
				// including 0, goes on to parse the response body.
				switch (status) {
				case 1:
					throw new OCSPException("OCSP_0006",
							"OCSPManager:request:[MALFORMED_REQUEST])");
				case 2:
					throw new OCSPException("OCSP_0007",
							"OCSPManager:request:[INTERNAL_ERROR]");
				case 3:
					throw new OCSPException("OCSP_0008",
							"OCSPManager:request[TRY_LATER]");
				case 5:
					throw new OCSPException("OCSP_0009",
							"OCSPManager:request[SIG_REQUIRED]");
				case 6:
					throw new OCSPException("OCSP_0010",
							"OCSPManager:request:[UNAUTHORIZED]");
				default:
					
					String rtype = resp.getResponseType();
					OCSPResponseType resType;
					// The basic OCSP response type yields a BasicResponse; any other type is
					// handled as a RAWResponse, and both are used through OCSPResponseType.
					if(rtype.equals("1.3.6.1.5.5.7.48.1.1"))
						resType = (BasicResponse) resp.getResponse();
					else
						resType = (RAWResponse) resp.getResponse();
					/* part - nonce value check */
					if (doNonce) {
						// Without the echoed nonce extension, or with a different value, the
						// response is rejected as OCSP_0011, so a reply not produced for this
						// request is not accepted.
						byte[] extValue = ((BasicResponse) resType).getExtensionValue("1.3.6.1.5.5.7.48.1.2");
						if (extValue == null) {
							throw new OCSPException("OCSP_0011","OCSPManager:response:Invalid nonce value");
						}
						byte[] retNonce = new Nonce(extValue).getNonce();

						if (!Arrays.equals(nonce, retNonce)) {
							throw new OCSPException("OCSP_0011","OCSPManager:response:Invalid nonce value");
						}
					}
					if (doVerify) {
						X509Certificate temp_ocsp_svr_cert;
						X509Certificate[] certs = resType.getCerts();
						// If the response embeds no certificates, the server certificate loaded by
						// serverConfig is used. Otherwise the first embedded certificate is taken
						// as the signer.
						if (certs.length == 0) {
							resType.verify(serverCert.getPublicKey());
							temp_ocsp_svr_cert = serverCert;
						} else {
							resType.verify(certs[0].getPublicKey());
							temp_ocsp_svr_cert = certs[0];
						}
						// The signer's chain is also validated; a failure surfaces as OCSP_0012.
						checkPathValidation(temp_ocsp_svr_cert);
					}
					return resType.getResponses();
				}
			} else {
				if (code == HttpURLConnection.HTTP_FORBIDDEN)
					throw new OCSPException("OCSP_0001",
							"HttpStatusCode:Forbidden");
				if (code == HttpURLConnection.HTTP_INTERNAL_ERROR)
					throw new OCSPException("OCSP_0002",
							"HttpStatusCode:Internal Server Error");
				if (code == HttpURLConnection.HTTP_UNAUTHORIZED)
					throw new OCSPException("OCSP_0003",
							"HttpStatusCode:Unauthorized");
				throw new OCSPException("OCSP_0004", "HttpStatusCode:" + code);
			}
		} 
		catch (IOException e) {
			throw e;
		} catch (OCSPException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new OCSPException("OCSP_0005",
					"OCSPManager:request:Exception:[" + e.getMessage() + "]");
		}
	}
	
	/**
	 * OCSP 요청시 사용할 Hash 알고리즘을 지정하는 메소드입니다.
	 * <br> 서버가 요구하지 않는 다른 Hash 알고리즘을 이용한다면 SERVER_REQUEST_ERROR가 발생할 수 있습니다. 
	 * 
	 * @param	id	Hash 알고리즘  
	 **/
	public void setMDAlgorithmID(String id) {
		algorithmID.setAlgorithm(id); 	
	}

	
	private void loadProperties(String path) throws IOException {
		// Guard that makes loading happen at most once per instance.
		if (prop == null) {
			prop = new Properties();
			prop.load(new FileInputStream(path));
			// count must be refreshed whenever prop changes, because checkOcspServer relies on it.
			countServers();
		}
	}

	/** Sets count to the number of numbered OCSP_SERVER_IP.n entries in prop. */
	private void countServers() {
		Enumeration<?> enu = prop.propertyNames();
		String check = null;
		int count = 0;
		try {
			// Only suffixed keys count, since the prefix includes the dot. OCSP_SERVER_IP.1 and
			// OCSP_SERVER_IP.2 give 2, while a plain OCSP_SERVER_IP does not count.
			// checkOcspServer assumes numbering from 1 to count without gaps.
			while (enu.hasMoreElements()) {
				check = (String) enu.nextElement();
				if (check.startsWith("OCSP_SERVER_IP.")) {
					count++;
				}
			}
			this.count = count;
		} catch (Exception e) {
			System.err
					.println("Please check the properties file(valid String, formatting, etc)");
		}
	}

	/**
	 * num selects the key set: -2 means the AIA responder (no server certificate loaded), -1 means
	 * unnumbered keys, and n greater than 0 means ".n" keys. algorithmID is rebuilt from
	 * REQ_SIGN_ALG on every call.
	 */
	private void serverConfig(int num) throws Exception {
		/* OCSP Server config create */
		algorithmID = new AlgorithmID(prop.getProperty(REQ_SIGN_ALG));
		FileInputStream fis = null;
		
		/* OCSP Server cert Loading */
		if (num != -2) {
			try {
				if(num == -1)
					fis = new FileInputStream(prop.getProperty(OCSP_SERVER_CERT_PATH));
				else if(num > -1)
					fis = new FileInputStream(prop.getProperty(OCSP_SERVER_CERT_PATH + "." + Integer.toString(num)));
				byte[] cert = new byte[fis.available()];
				fis.read(cert);
				fis.close();
				// Load failures are only printed to stderr, so serverCert keeps whatever it held
				// before.
				serverCert = CertificateUtil.loadCertificate(cert);
			} catch (FileNotFoundException e) {
				System.err.println("Not Found OCSP Server Certificate");
				e.printStackTrace();
			} catch (IOException e) {
				System.err.println("Error OCSP Server Certificate Loading");
				e.printStackTrace();
			}
		}
		/* OCSP client Signing Option */
		if (prop.getProperty(NEED_TO_SIGN).equalsIgnoreCase("YES")) {
			doSign = true;
			
			String priKeyPath;
			char[] passWD;
			String priKeyAlg;
			
			if (num == -1 || num == -2) {
				priKeyPath = prop.getProperty(OCSP_CLIENT_PRI_KEY);
				passWD = prop.getProperty(OCSP_CLIENT_PRI_KEY_PW).toCharArray();
				priKeyAlg = prop.getProperty(OCSP_CLIENT_PRI_KEY_ALG);
			} else {
				priKeyPath = prop.getProperty(OCSP_CLIENT_PRI_KEY + "."
						+ Integer.toString(num));
				passWD = prop.getProperty(OCSP_CLIENT_PRI_KEY_PW + "."
						+ Integer.toString(num)).toCharArray();
				priKeyAlg = prop.getProperty(OCSP_CLIENT_PRI_KEY_ALG + "."
						+ Integer.toString(num));
			}
			
			/* about Private Key Loading */
			try {
				// A failed key load is only printed, so clientPriv keeps its previous value.
				clientPriv = PKIUtil.loadPrivateKey(priKeyPath, passWD,
						priKeyAlg);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			
			/* client certificate Loading */
			try {
				if (num == -1 || num == -2)
					fis = new FileInputStream(prop.getProperty(OCSP_CLIENT_CERT)); 
				else
					fis = new FileInputStream(prop.getProperty(OCSP_CLIENT_CERT + "."+ Integer.toString(num)));
				
				byte[] cert = new byte[fis.available()];
				fis.read(cert);
				fis.close();
				clientCert = CertificateUtil.loadCertificate(cert);
			} catch (FileNotFoundException e) {
				System.err.println("Not Found OCSP Client Certificate)");
				e.printStackTrace();
			} catch (IOException e) {
				System.err.println("Error OCSP Client Certificate Loading)");
				e.printStackTrace();
			}
		} else
			doSign = false;

		/* OCSP Nonce check option */
		if (prop.getProperty(NONCE_CHECK).equalsIgnoreCase("YES"))
			doNonce = true;
		else
			doNonce = false;
	}
	
	/**
	 * 프로퍼티 객체를 이용하여 OCSP Manager의 속성 설정을 수행하는 메소드입니다.
	 
	 * @param	prop	OCSP Request의 속성을 설정하는 Properties객체 
	 */ 
	public void loadProperties(Properties prop){
		// Clearing the path marks in-memory configuration. Because prop is now set, the file-based
		// loader will not replace it.
		this.prop = prop;
		this.propFilePath = null;
		countServers();
	}
	
	/**
	 * 설정 파일의 Path를 반환하는 메소드입니다.
	 * @return String 설정 파일의 file path
	 */
	public String getPropertiesFile(){
		// A null path means the configuration came from loadProperties(Properties).
		if(propFilePath == null)
			System.err.println("Maybe You must be use a loadProperties(Properties prop) for setting a property , You must use a loadProperties(String path)");
		
		return propFilePath;
	}
	
	
	/**
	 * Compares the SHA-1 digest of caCert with each OCSP_SERVER_CACERT.(i+1) file. digest() resets
	 * md, so it can be reused in the loop. Example with count 3: a match at i=1 returns 2, and no
	 * match leaves i=3 and returns 0.
	 */
	private int checkOcspServer(X509Certificate caCert) {
		int i = 0;
		try {
			MessageDigest md = MessageDigest.getInstance("SHA1");
			md.update(caCert.getEncoded());
			byte[] cab = md.digest();

			/*
			 * OCSP_SERVER_CACERT.[1-n] : xxxxxxx.cer에 대한 property
			 */
			for (i = 0; i < count; i++) {
				/* Cert Path trans for CA's digest */
				String certP = prop.getProperty("OCSP_SERVER_CACERT."
						+ Integer.toString(i + 1));

				X509Certificate certCA = CertificateUtil
						.loadCertFromFile(certP);

				md.update(certCA.getEncoded());
				byte[] serverb = md.digest();
				if (Arrays.equals(cab, serverb)) {
					break;
				}
			}
		} catch (Exception e) {
			System.out
					.println("OCSPManager:checkOcspServer:Exception:" + e.getMessage());
		}

		/* matched index i maps to server number i + 1; 0 means not found */
		if (i == count)
			return 0;
		return 1 + i;
	}

	/**
	 * <p>space문자를 제거하는 메소드입니다.
	 * @param	text 처리할 문자열
	 * @return String 공백이 처리된 문자열
	 */
	private String removeSpace(String text) 
	{ 
		// Splits only on the space character, so tabs stay. Example: "CN=A, O=B" becomes
		// "CN=A,O=B".
		String input = text;
		StringTokenizer st = new StringTokenizer (input, " ");
		
		String result="";
		while (st.hasMoreTokens())
		{
		  result += st.nextToken();
		}
		return result;
	}
	
	/**
	 * Re-parses the certificate to read its AIA extension and returns the first OCSP access
	 * location's name. It returns null when there is no AIA extension or no OCSP entry.
	 */
	private String getResponderURL(X509Certificate cert) throws OCSPException 
	{
		String respURL = null;

		String aiaOID = "1.3.6.1.5.5.7.1.1";
		String ocspOID = "1.3.6.1.5.5.7.48.1";
		
		X509CertImpl tempCert;
		try {
			tempCert = new X509CertImpl(cert.getEncoded());
		} catch (CertificateEncodingException e1) {
			e1.printStackTrace();
			throw new OCSPException("Invalid Encoding User Cert");
		} catch (CertificateException e1) {
			e1.printStackTrace();
			throw new OCSPException("Certificate Exception");
		}
		
		if (tempCert.getExtension(aiaOID) != null) {
			
			Enumeration ae;
			try {
				AuthorityInfoAccess aia;
				aia = new AuthorityInfoAccess(tempCert.getExtension(aiaOID).getExtValue());
				ae = aia.elements();
			} catch (ASN1Exception e) {
				e.printStackTrace();
				throw new OCSPException("AuthorityInfoAccess parsing Exception");
			}
			
			while (ae.hasMoreElements()) {
				AccessDescription ad = (AccessDescription) ae.nextElement();
				if (ad.getMethod().equals(ocspOID)) {
					GeneralName gn = ad.getName();
					// The GeneralName's string form is later passed directly to new URL.
					respURL = gn.toString();
					return respURL;
				}
			}
		}
		return respURL;
	}
	
	/**
	 * Path validation settings come from the PATH_VALIDATION_PROPERTY_FILE and
	 * PATH_VALIDATION_CATEGORY keys. Any exception from CPVWrapper becomes OCSP_0012; otherwise
	 * the method returns true.
	 */
	private boolean checkPathValidation(X509Certificate ocspSvrCert) throws OCSPException {
		String propsFilePath = prop.getProperty("PATH_VALIDATION_PROPERTY_FILE");
		String category = prop.getProperty("PATH_VALIDATION_CATEGORY");
		
		try {
			CPVWrapper.getInstance(propsFilePath, category).validate(ocspSvrCert);
		} catch (Exception e1) {
			e1.printStackTrace();
			throw new OCSPException("OCSP_0012", "OCSPManager:OCSP Server Cert's PathValidation is faild");
		}
		
		return true;
	}

}
