/*
 * Shows the certificate screen chosen by the SHTTPLSPService extra. onCreate first resets the
 * properties to their defaults, then builds the manager list or the import form, or hands off to
 * CMPService; any other value cancels the activity and finishes it. The manager rescans the store
 * on each refresh into the entries array, and list positions index that array. Password changes
 * and wrong-password handling share one failure counter per activity instance, bounded by
 * LoadTokenLimit. Import downloads on a background thread and reports the result back on the UI
 * thread.
 */
package com.lordara.android.sfilter.plugin.pki;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lordara.android.sfilter.core.SHTTPSystemEnv;
import com.lordara.android.sfilter.plugin.pki.filestore.FileCertificateEntry;
import com.lordara.android.sfilter.plugin.pki.ui.CertCache;
import com.lordara.android.sfilter.plugin.pki.ui.CertUtil;
import com.lordara.android.sfilter.plugin.pki.ui.PasswordSetView;
import com.lordara.android.sfilter.util.IOUtils;
import com.lordara.pki.pkcs8.EncryptedPrivateKeyInfo;
import com.lordara.pki.x509.X509CertificateFactory;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * 인증서 관리 화면. Intent의 SHTTPLSPService 값에 따라
 * CertManager(저장된 인증서 목록, 상세 보기, 암호 변경, 삭제, 내보내기) 또는
 * CertManager-ImportCert(은행에서 인증서 가져오기)를 보여준다.
 * 화면 문자열은 setResourceClass로 지정한 클래스의 static int 필드(문자열 리소스 ID)에서 찾는다.
 */
public class PKIBasicActivity extends Activity {

	/**
	 * 토큰 로드(암호 입력) 실패 횟수가 한도를 넘었을 때 횟수를 초기화하고 계속할지("true") 화면을 닫을지("false")
	 */
	public static final String LOADTOKEN_LIMITOVER_RESETFLAG = "LoadTokenLimitOverResetFlag";
	/**
	 * 토큰 로드(암호 입력) 실패 허용 횟수
	 */
	public static final String LOADTOKEN_LIMIT = "LoadTokenLimit";
	/**
	 * 새 암호의 최소 길이
	 */
	public static final String PASSWORD_MINLENGTH = "PasswordMinLength";

	/**
	 * Values of the SERVICE extra that onCreate accepts; the CMP screen is chosen by
	 * CMPService.SERVICE_NAME instead.
	 */
	public static final String SERVICE = "SHTTPLSPService";
	public static final String CERT_MANAGER = "CertManager";
	public static final String IMPORT_CERT = "CertManager-ImportCert";

	/**
	 * Stays null until setResourceClass is called; text() then returns every name unchanged.
	 */
	private Class resourceClass = null;
	/**
	 * onCreate fills this with defaults, so values set before onCreate are overwritten; the
	 * numeric entries are later read with Integer.parseInt.
	 */
	private final Properties properties = new Properties();
	/**
	 * Counts wrong passwords across all entries on this screen; a successful change resets it, and
	 * so does reaching the limit when the reset flag is "true".
	 */
	private int loadTokenFailures = 0;

	private ListView listView;
	/**
	 * Holds the last scan; list row i is built from entries[i], so a click indexes this array
	 * directly.
	 */
	private CertificateEntry[] entries = new CertificateEntry[0];

	public void setResourceClass(Class resourceClass) {
		this.resourceClass = resourceClass;
	}

	public void setDefaultProperties() {
		properties.setProperty(LOADTOKEN_LIMITOVER_RESETFLAG, "false");
		properties.setProperty(LOADTOKEN_LIMIT, "5");
		properties.setProperty(PASSWORD_MINLENGTH, "8");
	}

	public void setProperty(String key, String value) {
		properties.setProperty(key, value);
	}

	public String getProperty(String key) {
		return properties.getProperty(key);
	}

	/**
	 * 리소스 클래스의 필드 name이 가리키는 문자열, 없으면 name
	 */
	protected String text(String name) {
		try {
			// Reflection reads the static int field called name and resolves it as a string ID. A
			// null class, a missing field or an unknown ID all land in the catch, so
			// text("string_delete") with no resource class yields "string_delete".
			return getString(resourceClass.getField(name).getInt(null));
		} catch (Exception e) {
			return name;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before any screen is built, so the limits exist when the dialogs parse them.
		setDefaultProperties();
		String service = getIntent().getStringExtra(SERVICE);
		if (IMPORT_CERT.equals(service)) {
			showImport();
		} else if (CERT_MANAGER.equals(service)) {
			showList();
		} else if (com.lordara.android.sfilter.plugin.pki.ui.CMPService.SERVICE_NAME.equals(service)) {
			new com.lordara.android.sfilter.plugin.pki.ui.CMPService(this).startService();
		} else {
			// An unknown or missing service reports cancellation to the caller and closes the
			// screen.
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * 저장소(CertUtil.getNPKIParentPath() 아래)에서 인증서를 읽을 수 있는 엔트리 목록
	 */
	public static CertificateList getStoredCertificates() {
		// Each getList() call walks the directories again, so the result reflects deletions and
		// imports made since the last call.
		return new CertificateList() {
			public CertificateEntry[] getList() {
				List<CertificateEntry> found = new ArrayList<CertificateEntry>();
				collect(new File(CertUtil.getNPKIParentPath()), 0, found);
				return found.toArray(new CertificateEntry[found.size()]);
			}
		};
	}

	private static void collect(File dir, int depth, List<CertificateEntry> found) {
		// listFiles returns null for a missing or unreadable path, which ends that branch.
		File[] files = dir.listFiles();
		// collect(dir, 4) still checks its subdirectories, but calls at depth 5 return at once, so
		// entries are found at most five levels below the root.
		if (files == null || depth > 4)
			return;
		for (int i = 0; i < files.length; i++) {
			// Only directories can become entries; plain files are skipped.
			if (files[i].isDirectory()) {
				FileCertificateEntry entry = new FileCertificateEntry(files[i].getPath());
				// A directory that yields a certificate is taken as one entry and not searched
				// further; any other directory is searched for deeper entries.
				if (entry.getCertificate() != null)
					found.add(entry);
				else
					collect(files[i], depth + 1, found);
			}
		}
	}

	/* ---------- CertManager ---------- */

	protected void showList() {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText(text("string_certlist_title"));
		title.setTextSize(20);
		layout.addView(title);
		listView = new ListView(this);
		TextView empty = new TextView(this);
		empty.setText(text("string_no_certificate"));
		layout.addView(empty);
		// The empty label is added to the layout so that setEmptyView can show it while the
		// adapter has no rows.
		listView.setEmptyView(empty);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showDetail(entries[position]);
			}
		});
		// A height of 0 with weight 1 lets the list take the space left below the title.
		layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 1));
		setContentView(layout);
		refreshList();
	}

	protected void refreshList() {
		entries = getStoredCertificates().getList();
		List<String> rows = new ArrayList<String>();
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		for (int i = 0; i < entries.length; i++) {
			X509Certificate cert = entries[i].getCertificate();
			// Each row holds the simple subject name, a newline, the issuer organization, then "
			// ~" and the expiry date as yyyy-MM-dd.
			rows.add(CertUtil.getSimpleSubjectDN(cert) + "\n" + CertUtil.getIssuerO(cert) + " ~" + day.format(cert.getNotAfter()));
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	protected void showDetail(final CertificateEntry entry) {
		X509Certificate cert = entry.getCertificate();
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String detail = text("string_subject") + ": " + cert.getSubjectDN() + "\n"
				+ text("string_issuer") + ": " + cert.getIssuerDN() + "\n"
				+ text("string_serial") + ": " + cert.getSerialNumber().toString(16) + "\n"
				+ text("string_valid") + ": " + day.format(cert.getNotBefore()) + " ~ " + day.format(cert.getNotAfter()) + "\n"
				+ text("string_policy") + ": " + CertUtil.getKRPolicyString(cert);

		LinearLayout buttons = new LinearLayout(this);
		buttons.setOrientation(LinearLayout.VERTICAL);
		TextView info = new TextView(this);
		info.setText(detail);
		buttons.addView(info);
		// The dialog is created before the buttons are added so their listeners can dismiss it;
		// the buttons sit in the view passed to setView, so adding them later still shows them.
		final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(text("string_detail_title"))
				.setView(buttons).setNegativeButton(android.R.string.cancel, null).create();
		buttons.addView(button(text("string_change_password"), new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				changePassword(entry);
			}
		}));
		buttons.addView(button(text("string_delete"), new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				delete(entry);
			}
		}));
		buttons.addView(button(text("string_export"), new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				export();
			}
		}));
		dialog.show();
	}

	private Button button(String label, View.OnClickListener listener) {
		Button b = new Button(this);
		b.setText(label);
		b.setOnClickListener(listener);
		return b;
	}

	protected void changePassword(final CertificateEntry entry) {
		// One-element holder, because the listener is built before the view it reads exists and an
		// anonymous class can only capture a final variable.
		final PasswordSetView[] view = new PasswordSetView[1];
		view[0] = new PasswordSetView(this, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				PasswordSetView v = view[0];
				int input = v.getInputResult();
				// Any result other than OK_INPUT and NOTMATCH_INPUT is reported as a password that
				// is too short.
				if (input != PasswordSetView.OK_INPUT) {
					message(text(input == PasswordSetView.NOTMATCH_INPUT ? "string_password_mismatch" : "string_password_short"));
				} else if (entry.changePassword(v.getOldPassword().toCharArray(), v.getNewPassword().toCharArray())) {
					loadTokenFailures = 0;
					message(text("string_password_changed"));
				} else {
					wrongPassword();
				}
			}
		}, Integer.parseInt(properties.getProperty(PASSWORD_MINLENGTH)), true);
		view[0].createDialog(text("string_change_password")).show();
	}

	/**
	 * 틀린 암호: 한도를 넘으면 LOADTOKEN_LIMITOVER_RESETFLAG에 따라 횟수를 초기화하거나 화면을 닫는다.
	 */
	protected void wrongPassword() {
		loadTokenFailures++;
		// With the default limit of 5, failures 1 to 4 show the wrong-password message and the
		// fifth reaches the limit.
		if (loadTokenFailures < Integer.parseInt(properties.getProperty(LOADTOKEN_LIMIT))) {
			message(text("string_wrong_password"));
		} else if ("true".equals(properties.getProperty(LOADTOKEN_LIMITOVER_RESETFLAG))) {
			// With the reset flag set, the count starts over and the user may keep trying.
			loadTokenFailures = 0;
			message(text("string_limit_over"));
		} else {
			// The dialog cannot be cancelled, so OK, which finishes the activity, is the only way
			// out.
			new AlertDialog.Builder(this).setMessage(text("string_limit_over"))
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).setCancelable(false).show();
		}
	}

	protected void delete(final CertificateEntry entry) {
		new AlertDialog.Builder(this).setMessage(text("string_delete_confirm"))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						entry.removeEntry();
						// The cache is cleared after removal and the list is rescanned from disk,
						// so nothing cached from the deleted entry is reused.
						CertCache.clearCache();
						refreshList();
						message(text("string_deleted"));
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	/**
	 * 내보내기: PC로 옮기는 방법을 안내하는 은행 페이지(ExportCertGuideURL)를 연다.
	 */
	protected void export() {
		String url = SHTTPSystemEnv.getProperty("ExportCertGuideURL");
		// With no ExportCertGuideURL set, the export button does nothing.
		if (url != null)
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	protected void message(String msg) {
		new AlertDialog.Builder(this).setMessage(msg).setPositiveButton(android.R.string.ok, null).show();
	}

	/* ---------- CertManager-ImportCert ---------- */

	/**
	 * 가져오기: 은행에서 받은 참조번호로 ImportCertURLs(인증서|개인키)를 받아 저장소에 저장한다.
	 */
	protected void showImport() {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText(text("string_import"));
		title.setTextSize(20);
		layout.addView(title);
		final EditText code = new EditText(this);
		code.setHint(text("string_import_code"));
		layout.addView(code);
		layout.addView(button(text("string_import"), new View.OnClickListener() {
			public void onClick(View v) {
				// The code is read on the UI thread before the worker starts.
				final String ref = code.getText().toString();
				// The downloads run off the UI thread; the result is posted back with
				// runOnUiThread because the dialog must be shown there.
				new Thread() {
					public void run() {
						final boolean ok = importCertificate(ref);
						runOnUiThread(new Runnable() {
							public void run() {
								message(text(ok ? "string_import_done" : "string_import_failed"));
							}
						});
					}
				}.start();
			}
		}));
		setContentView(layout);
	}

	/**
	 * ImportCertURLs의 첫 주소에서 인증서, 둘째 주소에서 암호화된 개인키를 받아 CertUtil로 저장한다.
	 */
	protected boolean importCertificate(String refNum) {
		try {
			// A missing ImportCertURLs raises a NullPointerException, and fewer than two parts
			// raise an index error; both end in the catch and return false.
			String[] urls = SHTTPSystemEnv.getProperty("ImportCertURLs").split("\\|");
			// For example, with ImportCertURLs set to "A|B" and the code "12 3", the requests go
			// to "A?RefNum=12+3" and "B?RefNum=12+3".
			String query = "?RefNum=" + URLEncoder.encode(refNum, "UTF-8");
			InputStream in = new URL(urls[0] + query).openStream();
			X509Certificate cert;
			try {
				cert = (X509Certificate) new X509CertificateFactory().engineGenerateCertificate(in);
			} finally {
				// Each stream is closed in finally, whether parsing succeeds or throws.
				IOUtils.closeQuietly(in);
			}
			in = new URL(urls[1] + query).openStream();
			EncryptedPrivateKeyInfo key;
			try {
				key = new EncryptedPrivateKeyInfo(in);
			} finally {
				IOUtils.closeQuietly(in);
			}
			// Storing happens only after both downloads have parsed, so a failed key download
			// leaves nothing stored.
			CertUtil.storeX509EntrySet(cert, key);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
