package com.lordara.android.sfilter.plugin.pki.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordara.android.sfilter.bridge.DefaultSHTTPWebViewClient;
import com.lordara.android.sfilter.core.Logger;
import com.lordara.android.sfilter.core.X509Token;
import com.lordara.android.sfilter.plugin.pki.CertificateEntry;
import com.lordara.android.sfilter.plugin.pki.PKIBasicActivity;
import com.lordara.android.sfilter.plugin.pki.PasswordTextCreator;
import com.lordara.android.sfilter.plugin.pki.X509TokenLoadedListener;
import com.lordara.android.sfilter.plugin.pki.filestore.RAWPrivateKeySupportToken;
import com.lordara.cryptox.spec.PBEKeySpec;
import com.lordara.pki.asn1.DEREncoder;
import com.lordara.pki.asn1.useful.AlgorithmID;
import com.lordara.pki.pkcs8.EncryptedPrivateKeyInfo;
import com.lordara.pki.pkcs8.PrivateKeyInfo;
import com.lordara.pki.x509.X509CertImpl;
import com.lordara.pkix.cmp.client.PKICMP;
import com.lordara.pkix.cmp.client.util.URI;
import com.lordara.provider.pkix.LordaraPKIXProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Enumeration;

/**
 * 웹 페이지의 인증서 발급/갱신/삭제 요청(DefaultSHTTPWebViewClient의 IssueCertificate, UpdateCertificate,
 * DeleteCertificate)을 처리한다. 페이지가 PKIActivityClass를 SHTTPLSPService=CMP, CMPAction으로 열면
 * PKIBasicActivity가 이 서비스를 시작한다.
 * <ul>
 * <li>IssueCertificate: 새 인증서 암호를 받아 CA(CMPServerAddr:CMPServerPort)에 참조번호(IssueRefID)와
 * 인가코드(IssuePassword)로 IR을 보내고, 받은 인증서와 암호화한 개인키를 저장소(CertUtil)에 저장한다.</li>
 * <li>UpdateCertificate: CertIssuerDN, CertSubjectDN, CertSerialNumber에 맞는 저장된 인증서의 키로 KUR을 보내고
 * 새 인증서와 키로 바꾼다. KUR 응답은 CA 인증서로 검증하므로 발급 때 받은 CA 인증서를 CAName으로 보관한다.</li>
 * <li>DeleteCertificate: 일련번호(DeleteCertSerialNumber)가 맞는 저장된 인증서를 지운다.</li>
 * </ul>
 * 성공하면 페이지를 SuccessURL로 옮긴다(DefaultSHTTPWebViewClient.cmpSuccessEvent).
 * 발급/갱신 작업은 CMPService$0(발급), CMPService$2(갱신)가 진행 대화상자와 함께 스레드에서 실행하고,
 * 알림은 CMPService$4, 암호 입력 취소는 CMPService$1(발급), CMPService$3(갱신)이 처리한다.
 */
public class CMPService implements DialogInterface.OnClickListener {

	public static final String SERVICE_NAME = "CMP";
	public static final String ACTION = "CMPAction";
	public static final String ISSUE = "IssueCertificate";
	public static final String UPDATE = "UpdateCertificate";
	public static final String DELETE = "DeleteCertificate";

	static final String TITLE_ISSUE = "인증서 발급";
	static final String TITLE_UPDATE = "인증서 갱신";
	static final String TITLE_DELETE = "인증서 삭제";
	static final String MSG_WORKING = "처리 중입니다...";

	// 키 저장소에서 CMP 요청의 키 엔트리 이름
	private static final String ALIAS = "user";
	// pbeWithSHA1AndSEED-CBC: 저장소 개인키 암호화
	private static final String PBE_SEED_OID = "1.2.410.200004.1.15";

	/**
	 * All request values are read once from the intent here; a null stays null.
	 */
	private final PKIBasicActivity activity;
	private final String action;
	private final String caName, serverAddr, serverPort;
	private final String issueRefId, issuePassword;
	private final String subjectDN, issuerDN, serialNumber, deleteSerialNumber;

	/**
	 * 암호 입력 뷰와 그 대화상자 (발급/갱신 시작)
	 */
	PasswordView passwordView;
	AlertDialog startPopup;

	public CMPService(PKIBasicActivity activity) {
		this.activity = activity;
		Intent intent = activity.getIntent();
		action = intent.getStringExtra(ACTION);
		caName = intent.getStringExtra("CAName");
		serverAddr = intent.getStringExtra("CMPServerAddr");
		serverPort = intent.getStringExtra("CMPServerPort");
		issueRefId = intent.getStringExtra("IssueRefID");
		issuePassword = intent.getStringExtra("IssuePassword");
		subjectDN = intent.getStringExtra("CertSubjectDN");
		issuerDN = intent.getStringExtra("CertIssuerDN");
		serialNumber = intent.getStringExtra("CertSerialNumber");
		deleteSerialNumber = intent.getStringExtra("DeleteCertSerialNumber");
	}

	public Activity getActivity() {
		return activity;
	}

	/**
	 * CMPAction에 따라 암호 입력(발급/갱신)을 띄우거나 삭제한다. 모르는 동작이면 끝낸다.
	 */
	public void startService() {
		// Registers the provider before any key store or CMP call below.
		LordaraPKIXProvider.addAsProvider();
		if (ISSUE.equals(action) || UPDATE.equals(action)) {
			boolean issue = ISSUE.equals(action);
			passwordView = new PasswordView(activity, this, issue);
			startPopup = new AlertDialog.Builder(activity).setTitle(issue ? TITLE_ISSUE : TITLE_UPDATE)
					.setView(passwordView).setPositiveButton(android.R.string.ok, this)
					.setNegativeButton(android.R.string.cancel, issue ? new CMPService$1(this) : new CMPService$3(this))
					.setCancelable(false).create();
			startPopup.show();
		} else if (DELETE.equals(action)) {
			doDelete();
		} else {
			exitService();
		}
	}

	/**
	 * 암호 입력 확인: 입력이 맞지 않으면 다시 묻고, 맞으면 발급(CMPService$0) 또는 갱신(CMPService$2) 작업을 시작한다.
	 */
	public void onClick(DialogInterface dialog, int which) {
		boolean issue = ISSUE.equals(action);
		// For an update the minimum length is ignored; check() then only requires a non-empty
		// password.
		String error = passwordView.check(Integer.parseInt(activity.getProperty(PKIBasicActivity.PASSWORD_MINLENGTH)));
		if (error != null) {
			// true: after the alert the password dialog opens again instead of ending the service.
			showAlert(issue ? TITLE_ISSUE : TITLE_UPDATE, error, true);
		} else if (issue) {
			new CMPService$0(this, passwordView.getPassword()).start();
		} else {
			new CMPService$2(this, passwordView.getPassword()).start();
		}
	}

	/**
	 * 알림을 띄운다. retrySetPwd면 확인 후 암호 입력을 다시 띄우고, 아니면 서비스를 끝낸다.
	 */
	void showAlert(String title, String msg, boolean retrySetPwd) {
		// Called from worker threads, so the dialog is posted to the UI thread.
		activity.runOnUiThread(new CMPService$4(this, title, msg, retrySetPwd));
	}

	void exitService() {
		activity.finish();
	}

	/**
	 * 작업 결과: 성공하면 페이지를 SuccessURL로 옮기고 알린 뒤 끝내고, 실패하면 알린 뒤 암호 입력을 다시 띄운다.
	 */
	void taskEnded(String title, String error, String done) {
		if (error == null) {
			// Posted before the alert, so the page moves to SuccessURL before the message is
			// shown.
			activity.runOnUiThread(new SuccessEvent());
			showAlert(title, done, false);
		} else {
			showAlert(title, error, true);
		}
	}

	/**
	 * IR: 새 키와 인증서를 발급받아 저장소에 저장한다. 성공하면 null, 실패하면 알릴 메시지.
	 */
	String doIssue(String password) {
		try {
			KeyStore ks = newKeyStore();
			// The new key entry is kept under ALIAS, protected by password, which store() uses to
			// read it back.
			new PKICMP(PKICMP.CMP1999, ks, serverURI()).requestIR(ALIAS, caName, issueRefId, issuePassword, password);
			store(ks, password);
			// KUR 응답을 검증할 CA 인증서
			Enumeration<String> aliases = ks.aliases();
			while (aliases.hasMoreElements()) {
				String alias = aliases.nextElement();
				// Only certificate entries without a key are written to the CA file; the issued
				// certificate sits with the key under ALIAS.
				if (ks.isCertificateEntry(alias)) {
					FileOutputStream out = new FileOutputStream(caCertFile());
					try {
						out.write(ks.getCertificate(alias).getEncoded());
					} finally {
						out.close();
					}
				}
			}
			return null;
		} catch (Exception e) {
			Logger.error("CMPService", "doIssue", "issue failed", e);
			return "인증서 발급에 실패했습니다.\n" + e;
		}
	}

	/**
	 * KUR: 저장된 인증서의 키로 새 키와 인증서를 발급받아 저장소의 인증서를 바꾼다. 성공하면 null, 실패하면 알릴 메시지.
	 */
	String doUpdateIssue(String password) {
		try {
			CertificateEntry[] found = PKIBasicActivity.getStoredCertificates().getList(
					new IssuerSubjectSerialFilter(null, issuerDN, subjectDN, serialNumber));
			// Issuer, subject and serial must all match; only the first match is updated.
			if (found.length == 0)
				return "갱신할 인증서가 없습니다.";
			TokenListener loaded = new TokenListener();
			// Set before loading so the loaded token is captured; if nothing is loaded, token
			// stays null.
			found[0].setTokenLoadedListener(loaded);
			found[0].tryLoadToken();
			PrivateKey key = loaded.token instanceof RAWPrivateKeySupportToken
					? ((RAWPrivateKeySupportToken) loaded.token).getPrivateKey() : null;
			// Also reached when the token cannot give a raw private key.
			if (key == null)
				return "인증서 암호가 틀렸습니다.";
			KeyStore ks = newKeyStore();
			// The old key is protected with the password just entered, which store() uses to read
			// the new key.
			ks.setKeyEntry(ALIAS, key, password.toCharArray(), new Certificate[] { found[0].getCertificate() });
			File ca = caCertFile();
			// Present only if an earlier issue saved it. Without it the KUR is sent without a CA
			// certificate.
			if (ca.exists()) {
				FileInputStream in = new FileInputStream(ca);
				try {
					// Stored under caName, the name that also fixed the file's name.
					ks.setCertificateEntry(caName, CertificateFactory.getInstance("X.509").generateCertificate(in));
				} finally {
					in.close();
				}
			}
			new PKICMP(PKICMP.CMP1999, ks, serverURI()).requestKUR(ALIAS, password);
			store(ks, password);
			return null;
		} catch (Exception e) {
			Logger.error("CMPService", "doUpdateIssue", "update failed", e);
			return "인증서 갱신에 실패했습니다.\n" + e;
		}
	}

	/**
	 * 일련번호(16진수)가 맞는 저장된 인증서를 지운다.
	 */
	void doDelete() {
		CertificateEntry[] found = PKIBasicActivity.getStoredCertificates().getList(
				new IssuerSubjectSerialFilter(null, null, null, deleteSerialNumber));
		// Every match is removed, not just the first.
		for (int i = 0; i < found.length; i++)
			found[i].removeEntry();
		CertCache.clearCache();
		// With nothing removed, only an alert is shown and SuccessURL is not loaded.
		if (found.length == 0) {
			showAlert(TITLE_DELETE, "삭제할 인증서가 없습니다.", false);
		} else {
			taskEnded(TITLE_DELETE, null, "인증서를 삭제했습니다.");
		}
	}

	private URI serverURI() throws Exception {
		return new URI("cmp://" + serverAddr + ":" + serverPort);
	}

	private static KeyStore newKeyStore() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		// A KeyStore must be loaded before use; null input makes it empty.
		ks.load(null, null);
		return ks;
	}

	private File caCertFile() throws Exception {
		// The CA name is URL-encoded so it fits in a file name: "CN=A B" gives "CN%3DA+B.der" in
		// the app-private "cmp" directory.
		return new File(activity.getDir("cmp", Activity.MODE_PRIVATE), URLEncoder.encode(caName, "UTF-8") + ".der");
	}

	/**
	 * 키 저장소의 인증서와 개인키(암호로 암호화)를 저장소에 저장한다.
	 */
	private static void store(KeyStore ks, String password) throws Exception {
		// Read back with the same password used when the entry was set.
		PrivateKey key = (PrivateKey) ks.getKey(ALIAS, password.toCharArray());
		X509CertImpl cert = new X509CertImpl(ks.getCertificate(ALIAS).getEncoded());

		PrivateKeyInfo pki = new PrivateKeyInfo(key);
		pki.setPrivateKeyAlgorithm(new AlgorithmID(key.getAlgorithm()));
		// PBEParameter ::= SEQUENCE { salt OCTET STRING, iterationCount INTEGER }
		byte[] salt = new byte[8];
		new SecureRandom().nextBytes(salt);
		DEREncoder enc = new DEREncoder();
		int seq = enc.encodeSequence();
		enc.encodeOctetString(salt);
		// 2048 iterations of the password-based key derivation.
		enc.encodeInteger(2048);
		enc.endOf(seq);
		// The key is encrypted with the password entered here, so the stored key opens with that
		// password.
		EncryptedPrivateKeyInfo epki = new EncryptedPrivateKeyInfo(pki, new PBEKeySpec(password.toCharArray()),
				new AlgorithmID(PBE_SEED_OID, enc.toByteArray()));
		CertUtil.storeX509EntrySet(cert, epki);
	}

	/**
	 * 페이지를 SuccessURL로 옮긴다 (UI 스레드).
	 */
	static class SuccessEvent implements Runnable {
		public void run() {
			DefaultSHTTPWebViewClient.cmpSuccessEvent();
		}
	}

	/**
	 * 저장된 인증서의 토큰을 받는다.
	 */
	static class TokenListener implements X509TokenLoadedListener {
		/**
		 * Set by loadedToken; null while no token has been loaded.
		 */
		X509Token token;

		public void loadedToken(X509Token token) {
			this.token = token;
		}
	}

	/**
	 * 인증서 암호 입력 뷰: 발급이면 새 암호와 암호 확인, 갱신이면 인증서 암호.
	 */
	static class PasswordView extends PasswordConfirmView {
		final EditText password;
		final EditText confirm;

		PasswordView(Activity context, DialogInterface.OnClickListener onClick, boolean newPassword) {
			super(context, onClick);
			setOrientation(LinearLayout.VERTICAL);
			password = field(newPassword ? "새 인증서 암호" : "인증서 암호");
			confirm = newPassword ? field("암호 확인") : null;
		}

		private EditText field(String label) {
			TextView title = new TextView(getContext());
			title.setText(label);
			addView(title);
			// Text password, not numeric, cut at 30 characters.
			EditText field = PasswordTextCreator.createPasswordField(getContext(), false, label, 30);
			addView(field);
			return field;
		}

		String getPassword() {
			return password.getText().toString();
		}

		/**
		 * 입력이 맞으면 null, 아니면 알릴 메시지. 새 암호는 minLength 이상이고 암호 확인과 같아야 한다.
		 */
		String check(int minLength) {
			String pw = getPassword();
			// Mismatch is checked before length, so a short mismatched pair reports the mismatch.
			if (confirm != null && !pw.equals(confirm.getText().toString()))
				return "새 암호와 암호 확인이 다릅니다.";
			// Issue needs minLength characters (7 fail with the default 8); update needs at least
			// one.
			if (pw.length() < (confirm != null ? minLength : 1))
				return confirm != null ? "새 암호가 너무 짧습니다." : "인증서 암호를 입력하십시오.";
			return null;
		}
	}
}
