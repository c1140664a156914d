/*
 * Robolectric tests that start the app the way the launcher does, through Device, with the bank
 * server running for the whole class. They check the main menu and events, theme paging, the
 * update prompt, the security-module and rooted-device checks, and exit. Each test installs the
 * module before startApp because the start checks its version. System properties bank.data (a
 * folder with startup.properties) and a3030.sysroot (a fake filesystem root) steer the start, and
 * reset clears them and the static proxy client after each test.
 */
package com.jalbemex.android.mbank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lordara.android.sfilter.core.HttpRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import bank.BankServer;

/** The app's start (KEBMBank, AppIntro), its main screen and its exit, against the bank's stand-in. */
@RunWith(HttpRunner.class)
@Config(shadows = OldTargetContextShadow.class)
public class AppStartTest {

	@BeforeClass
	public static void startBank() throws Exception {
		BankServer.start();
	}

	@AfterClass
	public static void stopBank() {
		BankServer.stop();
	}

	@After
	public void reset() {
		// These settings and statics survive between tests in the same JVM. The proxy is shut down
		// and nulled so each test's null and non-null checks reflect only its own start.
		System.clearProperty("bank.data");
		System.clearProperty("a3030.sysroot");
		if (KEBMBank.proxyClient != null) {
			KEBMBank.proxyClient.shutdown();
			KEBMBank.proxyClient = null;
		}
	}

	static String drawable(Activity a, int id) {
		return Device.drawableName(((ImageView) a.findViewById(id)).getDrawable());
	}

	@Test
	public void startShowsMyMenuEventsAndNotice() throws Exception {
		// The module is installed at exactly the build number the app ships, so it counts as
		// present.
		Device.installModule(Device.moduleBuildNumber());
		Activity bank = new Device().startApp(null);

		assertFalse(bank.isFinishing());
		GridView grid = (GridView) bank.findViewById(R.id.grid_MainMenu);
		assertEquals(9, grid.getAdapter().getCount());
		assertEquals("icon_main_inquiry_click", Device.drawableName(((ImageView) grid.getAdapter().getView(0, null, grid)).getDrawable()));
		// two current events (the third has expired), each opening its page
		ViewFlipper events = (ViewFlipper) bank.findViewById(R.id.vf_EventList);
		assertEquals(2, events.getChildCount());
		assertEquals("고객상담전화 24시간 안내", ((TextView) events.getChildAt(0)).getText().toString());
		// The click only queues the page's intent, and the test reads it from the shadow without
		// running that activity.
		events.getChildAt(1).performClick();
		Intent page = shadowOf(bank).getNextStartedActivity();
		assertEquals("/html/spb/AS00601.html", page.getStringExtra("com.jalbemex.android.mbank.ServiceUrl"));
		// the notice the bank shows, and the proxy built for the host
		AlertDialog notice = Device.dialog();
		// The notice is the latest dialog still showing once startApp returns.
		assertTrue(shadowOf(notice).getMessage().toString().startsWith("시스템 점검 안내"));
		assertNotNull(KEBMBank.proxyClient);
	}

	@Test
	public void themePagesFlipAndModeToggles() throws Exception {
		Device.installModule(Device.moduleBuildNumber());
		Activity bank = new Device().startApp(null);
		ViewFlipper main = (ViewFlipper) bank.findViewById(R.id.vf_Main);
		// Child 0 is the plain menu. The mode button toggles to theme child 1, NextMenu moves to
		// child 2 and sets currentThemePage to 1, and PreMenu moves back.
		assertEquals(0, main.getDisplayedChild());

		bank.findViewById(R.id.img_MenuMode).performClick();
		Device.idle();
		assertEquals(1, main.getDisplayedChild());
		assertEquals("click_theme", drawable(bank, R.id.img_MenuMode));
		View page1 = bank.findViewById(R.id.ll_Theme1);
		assertEquals("th_btn_inquiry", Device.drawableName(((ImageView) page1.findViewById(R.id.img_MainMenu)).getDrawable()));
		assertEquals("th_btn_remittance", Device.drawableName(((ImageView) page1.findViewById(R.id.img_PreMenu)).getDrawable()));

		page1.findViewById(R.id.img_NextMenu).performClick();
		Device.idle();
		assertEquals(2, main.getDisplayedChild());
		View page2 = bank.findViewById(R.id.ll_Theme2);
		assertEquals("th_btn_transfer", Device.drawableName(((ImageView) page2.findViewById(R.id.img_MainMenu)).getDrawable()));
		assertEquals(1, KEBMBank.currentThemePage);

		page2.findViewById(R.id.img_PreMenu).performClick();
		Device.idle();
		assertEquals(0, KEBMBank.currentThemePage);
		assertEquals(1, main.getDisplayedChild());

		// a swipe to the left turns to the next page too
		long t = android.os.SystemClock.uptimeMillis();
		// Down at x 250 and up at x 30 on the same row, 100 ms apart, is a 220-pixel move to the
		// left.
		page1.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 250, 100, 0));
		page1.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 30, 100, 0));
		Device.idle();
		assertEquals(1, KEBMBank.currentThemePage);
		assertEquals(2, main.getDisplayedChild());

		bank.findViewById(R.id.img_MenuMode).performClick();
		Device.idle();
		// Pressing the mode button again returns to child 0 from whichever theme page is shown.
		assertEquals(0, main.getDisplayedChild());
	}

	@Test
	public void newerVersionAsksForUpdateAndEnds() throws Exception {
		// startup.properties gives app.version 1.5 and a download path; the test expects the start
		// to ask for an update because of it.
		File data = Files.createTempDirectory("bankdata").toFile();
		FileOutputStream o = new FileOutputStream(new File(data, "startup.properties"));
		o.write("app.version=1.5\napp.download=/mbank/update.html\n".getBytes("UTF-8"));
		o.close();
		System.setProperty("bank.data", data.getPath());
		Device.installModule(Device.moduleBuildNumber());
		Device device = new Device();
		Activity bank = device.startApp(null);

		AlertDialog update = Device.dialog();
		assertTrue(shadowOf(update).getMessage().toString().contains("업데이트"));
		// The intro is still open because awaitFinish stopped at its dialog, not at a finish.
		assertFalse(device.intro.isFinishing());
		Device.press(update, AlertDialog.BUTTON_POSITIVE);
		Intent browser = shadowOf(device.intro).getNextStartedActivity();
		// The positive button opens the browser at the download path joined to the host and
		// finishes the intro. Its result is then delivered by hand, because startApp delivers only
		// when the intro had already finished.
		assertEquals("http://spb.bank.example/mbank/update.html", browser.getDataString());
		assertTrue(device.intro.isFinishing());
		Device.deliver(bank, device.intro);
		assertTrue(bank.isFinishing());
	}

	@Test
	public void missingOrOlderSecurityModuleEndsTheApp() throws Exception {
		// older than the build the app ships with counts as missing
		Device.installModule(Device.moduleBuildNumber() - 1);
		Device device = new Device();
		Activity bank = device.startApp(null);

		// The installer intent is not for one of this app's activities, so next() set it aside in
		// elsewhere; it is the first one there.
		Intent installer = device.elsewhere.get(0);
		assertEquals("application/vnd.android.package-archive", installer.getType());
		AlertDialog warning = Device.dialog();
		assertEquals(bank.getString(R.string.mudule_install_check_message), shadowOf(warning).getMessage().toString());
		Device.press(warning, AlertDialog.BUTTON_POSITIVE);
		assertTrue(bank.isFinishing());
	}

	@Test
	public void rootedDeviceEndsBeforeTheIntro() throws Exception {
		// The fake root holds system/xbin/su, and a3030.sysroot points the device check at it.
		File root = Files.createTempDirectory("device").toFile();
		new File(root, "system/xbin").mkdirs();
		new File(root, "system/xbin/su").createNewFile();
		System.setProperty("a3030.sysroot", root.getPath());
		Device.installModule(Device.moduleBuildNumber());
		Device device = new Device();
		Activity bank = device.startApp(null);

		// No intro was started; the warning comes from the launcher activity.
		assertNull(device.intro);
		AlertDialog warning = Device.dialog();
		assertTrue(shadowOf(warning).getMessage().toString().startsWith("루팅된 단말입니다"));
		Device.press(warning, AlertDialog.BUTTON_POSITIVE);
		assertTrue(bank.isFinishing());
	}

	@Test
	public void exitShutsTheProxyAndEnds() throws Exception {
		Device.installModule(Device.moduleBuildNumber());
		Activity bank = new Device().startApp(null);
		// The notice is dismissed first so the next Device.dialog() returns the exit dialog.
		Device.press(Device.dialog(), AlertDialog.BUTTON_POSITIVE); // the notice
		assertNotNull(KEBMBank.proxyClient);

		bank.findViewById(R.id.img_BMenuAppExit).performClick();
		Device.idle();
		AlertDialog exit = Device.dialog();
		// The negative button cancels the exit. A back press then shows the dialog again, and its
		// positive button shuts the proxy and finishes.
		Device.press(exit, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(bank.isFinishing());

		bank.onBackPressed();
		Device.idle();
		Device.press(Device.dialog(), AlertDialog.BUTTON_POSITIVE);
		assertNull(KEBMBank.proxyClient);
		assertTrue(bank.isFinishing());
	}
}
