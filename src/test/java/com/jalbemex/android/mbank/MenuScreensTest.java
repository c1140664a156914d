/*
 * Drives the main screen's menu, web and settings screens against a BankServer that runs for the
 * whole class. Before each test the security module is installed, Device starts the app, and the
 * opening notice dialog is dismissed. Each click's started activity is then followed with
 * device.next, or read unlaunched through the shadow's started-intent queue. Results are checked
 * through intent extras, drawable names, view state and the "KEBMbank" shared preferences. The
 * static KEBMBank.proxyClient is shut down after every test so that it does not carry over into
 * the next one.
 */
package com.jalbemex.android.mbank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lordara.android.dragndrop.CellLayout;
import com.lordara.android.sfilter.core.HttpRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import bank.BankServer;

/** The menu and web screens reached from the main screen: sub menus, site map, web pages, settings, My menu. */
@RunWith(HttpRunner.class)
@Config(shadows = OldTargetContextShadow.class)
public class MenuScreensTest {
	/**
	 * device does all navigation within one test; bank is the main activity it started, kept so
	 * that settings tests can deliver results back to it.
	 */
	Device device;
	Activity bank;

	/**
	 * Started once per class rather than per test, so every test in the class talks to the same
	 * server instance until stopBank.
	 */
	@BeforeClass
	public static void startBank() throws Exception {
		BankServer.start();
	}

	@AfterClass
	public static void stopBank() {
		BankServer.stop();
	}

	@Before
	public void start() throws Exception {
		Device.installModule(Device.moduleBuildNumber());
		device = new Device();
		bank = device.startApp(null);
		// Every test assumes the main screen is ready for clicks once the notice is confirmed
		// here.
		Device.press(Device.dialog(), AlertDialog.BUTTON_POSITIVE); // the notice
	}

	@After
	public void reset() {
		// proxyClient is static, so it outlives the activities of one test; nulling it after
		// shutdown leaves the next test's app start to set up its own.
		if (KEBMBank.proxyClient != null) {
			KEBMBank.proxyClient.shutdown();
			KEBMBank.proxyClient = null;
		}
	}

	static void clickGroup(ExpandableListView list, int group) {
		// getPackedPositionForGroup packs the group index, and getFlatListPosition turns it into
		// the row index in the visible list, which shifts as groups above expand. performItemClick
		// with a null view and id 0 runs the list's click handling as a tap would, and idle runs
		// what the click posted.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0);
		Device.idle();
	}

	static void clickChild(ExpandableListView list, int group, int child) {
		// A child of a collapsed group has no visible row, so the group is expanded first to give
		// the child a flat position.
		list.expandGroup(group);
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
		Device.idle();
	}

	static String get(String url) throws Exception {
		// Fetches the URL outside the WebView to prove the address it loaded really answers;
		// getInputStream throws for an error status, which fails the test.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		in.close();
		// Decoded as EUC-KR so that the page's Korean text and paths compare as strings.
		return out.toString("EUC-KR");
	}

	@Test
	public void themePageOpensSubMenuAndItsWebPageThroughTheProxy() throws Exception {
		// Switches the main screen to its theme view; the first theme's image then opens a sub
		// menu for MID "010000" with five groups.
		bank.findViewById(R.id.img_MenuMode).performClick();
		Device.idle();
		bank.findViewById(R.id.ll_Theme1).findViewById(R.id.img_MainMenu).performClick();
		Activity sub = device.next(bank);
		assertEquals("010000", sub.getIntent().getStringExtra("com.jalbemex.android.mbank.MID"));
		ExpandableListView list = (ExpandableListView) sub.findViewById(R.id.elv_MenuList);
		assertEquals(5, list.getExpandableListAdapter().getGroupCount());
		assertEquals("depth1_inquiry", AppStartTest.drawable(sub, R.id.img_MainTitle));

		// a group with sub entries opens them; one of them opens its page
		clickChild(list, 3, 1);
		// getNextStartedActivity takes the intent off the shadow's queue without launching it, so
		// sub stays the current activity when group 0 is clicked next.
		Intent detail = shadowOf(sub).getNextStartedActivity();
		assertEquals("/SFT3002M.web", detail.getStringExtra("com.jalbemex.android.mbank.ServiceUrl"));

		clickGroup(list, 0);
		Activity web = device.next(sub);
		assertEquals("예금계좌조회", ((TextView) web.findViewById(R.id.txt_TopTitle)).getText().toString());
		// The WebView is the container's second child; its URL keeps the service path but points
		// at localhost, so the page comes from a local address rather than the bank's host.
		WebView view = (WebView) ((ViewGroup) web.findViewById(R.id.webpageview_main)).getChildAt(1);
		String loaded = shadowOf(view).getLastLoadedUrl();
		assertTrue(loaded, loaded.startsWith("http://localhost:") && loaded.endsWith("/SAI0100M.web"));
		String page = get(loaded);
		assertTrue(page, page.contains("/SAI0100M.web"));
	}

	@Test
	public void helpDeskAndSiteMapOpenTheirEntries() throws Exception {
		// The help-desk sub menu has eight groups, and pressing its own help-desk button must
		// leave it open (not finishing).
		bank.findViewById(R.id.img_BMenuHelpDesk).performClick();
		Activity help = device.next(bank);
		ExpandableListView list = (ExpandableListView) help.findViewById(R.id.elv_MenuList);
		assertEquals("depth1_helpdesk", AppStartTest.drawable(help, R.id.img_MainTitle));
		assertEquals(8, list.getExpandableListAdapter().getGroupCount());
		// the help-desk button of the sub menu itself reopens the help desk
		help.findViewById(R.id.img_BMenuHelpDesk).performClick();
		Device.idle();
		assertTrue(!help.isFinishing());

		// The site map lists ten groups; child 0 of group 1 starts WebPageView titled 즉시이체.
		bank.findViewById(R.id.img_BMenuSiteMap).performClick();
		Activity map = device.next(bank);
		ExpandableListView tree = (ExpandableListView) map.findViewById(R.id.elv_MenuList);
		assertEquals(10, tree.getExpandableListAdapter().getGroupCount());
		clickChild(tree, 1, 0);
		Intent page = shadowOf(map).getNextStartedActivity();
		assertEquals(WebPageView.class.getName(), page.getComponent().getClassName());
		assertEquals("즉시이체", page.getStringExtra("com.jalbemex.android.mbank.Title"));
	}

	@Test
	public void webPageScriptSetsStepsAndCloses() throws Exception {
		// WebPageView is started directly with the bank's base URL and a static page path, and the
		// script bridge is called from Java rather than from page JavaScript.
		Intent intent = new Intent(bank, WebPageView.class);
		intent.putExtra("com.jalbemex.android.mbank.HostUrl", KEBMBank.baseUrl);
		intent.putExtra("com.jalbemex.android.mbank.ServiceUrl", "/html/spb/AS00501.html");
		WebPageView web = (WebPageView) device.start(intent);
		JavascriptForMBankApp script = new JavascriptForMBankApp(web);

		// Three steps with step 2 current give three images: web_number_1, then web_number_2a for
		// the current step.
		script.SetCurrentStep("즉시이체", 3, 2);
		Device.idle();
		assertEquals("즉시이체", ((TextView) web.findViewById(R.id.txt_TopTitle)).getText().toString());
		LinearLayout steps = (LinearLayout) web.findViewById(R.id.li_mainStep);
		assertEquals(3, steps.getChildCount());
		assertEquals("web_number_1", Device.drawableName(((ImageView) steps.getChildAt(0)).getDrawable()));
		assertEquals("web_number_2a", Device.drawableName(((ImageView) steps.getChildAt(1)).getDrawable()));
		// more than seven steps shows none
		script.SetCurrentStep("즉시이체", 8, 1);
		Device.idle();
		assertEquals(0, steps.getChildCount());

		// CloseWebPage finishes the hosting activity.
		script.CloseWebPage();
		assertTrue(web.isFinishing());
	}

	@Test
	public void settingsChooseTheStartScreen() throws Exception {
		bank.findViewById(R.id.img_BMenuMyMenu).performClick();
		Activity config = device.next(bank);
		assertEquals("SampleBank Version : 1.0", ((TextView) config.findViewById(R.id.txt_list_3_1_1)).getText().toString());
		assertTrue(((TextView) config.findViewById(R.id.txt_list_3_1_3)).getText().toString().startsWith("Android OS Release : "));

		// its help-desk button goes home and opens the help desk by its menu id
		config.findViewById(R.id.img_BMenuHelpDesk).performClick();
		// Each getNextStartedActivity call removes one intent, so the first read holds the MID
		// 100000 and the second the KEBMBank component; swapping them would compare the wrong
		// intents.
		assertEquals("100000", shadowOf(config).getNextStartedActivity().getStringExtra("com.jalbemex.android.mbank.MID"));
		assertEquals(KEBMBank.class.getName(), shadowOf(config).getNextStartedActivity().getComponent().getClassName());

		// Selecting the theme option swaps its image to the _over variant; saving then stores
		// StartView 2 (the 0 default makes a missing value fail) and confirms with a dialog.
		config.findViewById(R.id.img_ThemeSelect).performClick();
		assertEquals("depth2_list_option_list1_2_over", AppStartTest.drawable(config, R.id.img_ThemeSelect));
		config.findViewById(R.id.img_MainViewSave).performClick();
		Device.idle();
		assertEquals(2, config.getSharedPreferences("KEBMbank", 0).getInt("StartView", 0));
		Device.press(Device.dialog(), AlertDialog.BUTTON_POSITIVE);

		// back on the main screen the theme page shows
		config.finish();
		// Once the settings result is delivered, StartView 2 shows as flipper child 1, the theme
		// page; a fresh Device start reads the same saved value.
		Device.deliver(bank, config);
		assertEquals(1, ((ViewFlipper) bank.findViewById(R.id.vf_Main)).getDisplayedChild());
		// and at the next start
		Activity again = new Device().startApp(null);
		assertEquals(1, ((ViewFlipper) again.findViewById(R.id.vf_Main)).getDisplayedChild());
	}

	/** A touch event at (x, y) of the view's window, sent to the view's root. */
	static void touch(View root, int action, float x, float y, long down) {
		// Every event of one gesture shares the same down time, so the views treat DOWN, MOVE and
		// UP as a single drag; recycle returns the event to its pool.
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		root.dispatchTouchEvent(e);
		e.recycle();
	}

	static float[] centre(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// Window coordinates match what the decor view receives; a view at (30, 100) sized 60×40
		// gives (60, 120).
		return new float[] { at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f };
	}

	@Test
	public void myMenuEditIsSavedAndShownOnTheMainGrid() throws Exception {
		bank.findViewById(R.id.img_BMenuMyMenu).performClick();
		Activity config = device.next(bank);
		config.findViewById(R.id.img_MyMenuSetting).performClick();
		Activity edit = device.next(config);
		Device.press(Device.dialog(), AlertDialog.BUTTON_POSITIVE); // the help text
		// The grid is the parent of the icon tagged 010000; nine children fill the 3×3 grid, so
		// clicking a candidate adds nothing.
		CellLayout cells = (CellLayout) edit.findViewById(R.id.workspace).findViewWithTag("010000").getParent();
		assertEquals(9, cells.getChildCount());

		// a full grid refuses another item
		LinearLayout candidates = (LinearLayout) edit.findViewById(R.id.li_MyMenuLists);
		candidates.getChildAt(1).performClick();
		assertEquals(9, cells.getChildCount());

		// drag the first icon (010000) to the trash
		View root = edit.getWindow().getDecorView();
		View icon = cells.findViewWithTag("010000");
		float[] from = centre(icon);
		long down = SystemClock.uptimeMillis();
		// Holding DOWN for one idle second passes the long-press delay, which starts the drag and
		// shows delete_zone; MOVE and UP at its centre then drop the icon there.
		touch(root, MotionEvent.ACTION_DOWN, from[0], from[1], down);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, edit.findViewById(R.id.delete_zone).getVisibility());
		float[] trash = centre(edit.findViewById(R.id.delete_zone));
		touch(root, MotionEvent.ACTION_MOVE, trash[0], trash[1], down);
		touch(root, MotionEvent.ACTION_UP, trash[0], trash[1], down);
		Device.idle();
		assertEquals(8, cells.getChildCount());
		assertEquals(null, cells.findViewWithTag("010000"));

		// the free cell takes the second candidate (010001, 예금계좌조회)
		candidates.getChildAt(1).performClick();
		Device.idle();
		assertNotNull(cells.findViewWithTag("010001"));
		CellLayout.LayoutParams lp = (CellLayout.LayoutParams) cells.findViewWithTag("010001").getLayoutParams();
		// cellX + cellY × 3 equals 0 only for the top-left cell, the one the deleted 010000 left
		// free.
		assertEquals(0, lp.cellX + lp.cellY * 3);

		edit.findViewById(R.id.img_BMenuSave).performClick();
		Device.idle();
		// The saved FavoriteMID list is comma-separated with the new 010001 first, followed by
		// 020000.
		assertTrue(config.getSharedPreferences("KEBMbank", 0).getString("FavoriteMID", "").startsWith("010001,020000,"));
		Device.press(Device.dialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(edit.isFinishing());

		config.finish();
		Device.deliver(bank, config);
		GridView grid = (GridView) bank.findViewById(R.id.grid_MainMenu);
		// The main grid's first cell now draws the icon for 010001.
		assertEquals("icon_main_inquiry2_click", Device.drawableName(((ImageView) grid.getAdapter().getView(0, null, grid)).getDrawable()));
	}
}
