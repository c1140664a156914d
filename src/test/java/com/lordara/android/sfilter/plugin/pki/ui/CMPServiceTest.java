package com.lordara.android.sfilter.plugin.pki.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import cmp.CmpCaServer;
import com.jalbemex.android.mbank.PKIViewActivity;
import com.lordara.android.sfilter.core.HttpRunner;

import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** The web bridge's CMP job as the app opens it: PKIViewActivity with SHTTPLSPService=CMP, against the stand-in CA. */
@RunWith(HttpRunner.class)
public class CMPServiceTest {

	/**
	 * One CA serves every test in the class.
	 */
	static CmpCaServer ca;

	@BeforeClass
	public static void startCA() throws Exception {
		Properties data = new Properties();
		// The reference and the auth code that open() passes as IssueRefID and IssuePassword.
		data.setProperty("secret.REF1", "AUTH1");
		ca = new CmpCaServer(data);
		// The port in use is read back through getTcpPort when the intent is built.
		ca.start(0, 0);
	}

	@AfterClass
	public static void stopCA() throws Exception {
		ca.stop();
		// startService registered the PKIX provider of this sandbox's class loader in the JVM-wide list
		java.security.Security.removeProvider("LordaraPKIX");
	}

	private static Activity open(String action) {
		return Robolectric.buildActivity(PKIViewActivity.class, new Intent().putExtra("SHTTPLSPService", "CMP")
				.putExtra("CMPAction", action).putExtra("CAName", "CN=Stand-in CA,O=Example,C=KR")
				.putExtra("CMPServerAddr", "127.0.0.1").putExtra("CMPServerPort", String.valueOf(ca.getTcpPort()))
				.putExtra("IssueRefID", "REF1").putExtra("IssuePassword", "AUTH1")
				.putExtra("CertSubjectDN", "CN=Hong Gildong,O=Example,C=KR").putExtra("CertIssuerDN", "CN=Stand-in CA")
				.putExtra("CertSerialNumber", "1f").putExtra("SuccessURL", "http://spb.bank.example/done"))
				.setup().get();
	}

	/** The password popup's fields (new password and confirmation, or the certificate's password). */
	private static CMPService.PasswordView popup() {
		// getLatestDialog is the newest dialog from any activity, so this must run before any
		// other dialog is shown.
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return (CMPService.PasswordView) Shadows.shadowOf(d).getView();
	}

	/** Clicks OK and waits for the alert that ends the step (the work runs on its own thread). */
	private static AlertDialog ok(AlertDialog dialog) throws Exception {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Up to 200 rounds of 50 ms, about 10 s. Idling the main looper each round runs what the
		// worker thread posted to it.
		for (int i = 0; i < 200; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			// The progress dialog shown while the work runs is not the alert that ends the step,
			// so it is skipped.
			if (d != dialog && d.isShowing() && !(d instanceof android.app.ProgressDialog))
				return d;
			Thread.sleep(50);
		}
		throw new AssertionError("no alert");
	}

	private static String message(AlertDialog d) {
		return Shadows.shadowOf(d).getMessage().toString();
	}

	@Test
	public void issueStopsAtTheHiddenMacProviderAndOffersARetry() throws Exception {
		Activity a = open("IssueCertificate");
		CMPService.PasswordView view = popup();
		AlertDialog start = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		view.password.setText("secret12");
		view.confirm.setText("secret12");
		AlertDialog alert = ok(start);
		// the IR's password based MAC: cryptox.Mac finds the PKIX provider, but its service prefix is a hidden string
		assertTrue(message(alert), message(alert).startsWith("인증서 발급에 실패했습니다.\n[INTERNAL_ERROR]fail to generate request"));
		assertTrue(message(alert), message(alert).contains("NoSuchAlgorithmException"));
		// the alert's button label is a hidden string (CMPService$4): Android hides a button without a label, so the
		// user cannot leave this alert; its listener (retry or end) is reached here through the hidden button
		assertEquals(View.GONE, alert.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertTrue(start.isShowing()); // retry: the popup again, emptied
		assertEquals("", view.password.getText().toString());
		assertFalse(a.isFinishing());
	}

	@Test
	public void wrongConfirmationAsksAgainAndCancelEndsTheService() throws Exception {
		Activity a = open("IssueCertificate");
		CMPService.PasswordView view = popup();
		AlertDialog start = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		view.password.setText("secret12");
		view.confirm.setText("secret13");
		AlertDialog alert = ok(start);
		assertEquals("새 암호와 암호 확인이 다릅니다.", message(alert));
		// The mismatch alert's OK brings back the same password popup.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertTrue(start.isShowing());

		// Cancel on the popup shows a confirmation, and its OK finishes the activity.
		start.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		AlertDialog cancelled = (AlertDialog) ShadowAlertDialog.getLatestDialog(); // title and message: hidden strings
		cancelled.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void updateLooksForTheStoredCertificate() throws Exception {
		open("UpdateCertificate");
		CMPService.PasswordView view = popup();
		view.password.setText("secret12");
		// the store's file names are hidden strings, so no stored certificate is found
		assertEquals("갱신할 인증서가 없습니다.", message(ok((AlertDialog) ShadowAlertDialog.getLatestDialog())));
	}
}
