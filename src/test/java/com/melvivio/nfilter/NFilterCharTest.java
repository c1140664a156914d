/*
 * Runs the NFilterChar keypad activity under Robolectric with the HttpRunner runner while
 * BankServer is up for the class. The tests find the keypad's OnPressButton views by walking the
 * view tree, press them in a fixed index order, and read the result intent. The typed text must
 * come back as plaintxt, and posting encdata to the bank's keypad page must show the same text.
 * One test points the keypad at a key file with no key and expects an alert and a cancelled
 * result. Another opens the number pad and switches to the character pad.
 */
package com.melvivio.nfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import com.lordara.android.sfilter.core.HttpRunner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import bank.BankServer;

/**
 * The character keypad with the bank's key from npublickey.xml (the bank stand-in): what is typed comes back as
 * plaintxt, and the bank reads the same text out of encdata.
 */
@RunWith(HttpRunner.class)
public class NFilterCharTest {

	/**
	 * Both the xmlurl handed to the keypad and the page bankReads posts to are built on this base.
	 */
	private static final String BANK = "http://spb.bank.example";

	@BeforeClass
	public static void bank() throws Exception {
		BankServer.start();
	}

	@AfterClass
	public static void stop() {
		BankServer.stop();
	}

	/**
	 * The walk is depth-first in child order, and that order gives the button indices the tests
	 * press.
	 */
	private static void collect(View v, List<View> out) {
		if (v instanceof OnPressButton)
			out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** What the bank's keypad page reads out of a posted field. */
	private static String bankReads(String field, String value) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(BANK + "/nfilter/keypad.jsp").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		// The value is form-encoded in EUC-KR, the same charset the reply page is read in below.
		out.write((field + "=" + URLEncoder.encode(value, "EUC-KR")).getBytes("US-ASCII"));
		out.close();
		InputStream in = c.getInputStream();
		// The delimiter \A matches only at the start of input, so next() returns the whole page.
		String page = new Scanner(in, "EUC-KR").useDelimiter("\\A").next();
		in.close();
		int at = page.indexOf("id=\"dec-" + field + "\">");
		assertTrue(page, at >= 0);
		// Takes the text between the end of the element whose id is "dec-" plus the field name and
		// the next </td> after it.
		return page.substring(page.indexOf('>', at) + 1, page.indexOf("</td>", at));
	}

	@Test
	public void typedTextComesBackEncryptedWithTheBanksKey() throws Exception {
		// Besides the field name, the intent sets len to 12 and the URL of the XML file the keypad
		// loads the bank's key from.
		Intent intent = new Intent().putExtra("name", "pwd").putExtra("len", "12").putExtra("xmlurl", BANK + "/npublickey.xml");
		Activity a = Robolectric.buildActivity(NFilterChar.class, intent).setup().get();
		List<View> b = new ArrayList<View>();
		collect(a.getWindow().getDecorView(), b);
		// ok, cancel, 1..0, q..p, a..l, shift, z..m, back, replace, change, space
		for (int k : new int[] { 29, 14, 17, 2, 39, 3, 31, 12, 42 }) // k e y 1 back 2 shift Q space
			b.get(k).performClick();
		// Index 0 is ok, which ends the activity with RESULT_OK and the result intent.
		b.get(0).performClick();

		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());
		Intent r = Shadows.shadowOf(a).getResultIntent();
		assertEquals("key2Q ", r.getStringExtra("plaintxt"));
		// plaintxt and the decryption of encdata by the bank must both be "key2Q ", so the cipher
		// text really carries what was typed.
		assertEquals("key2Q ", bankReads("pwd", r.getStringExtra("encdata")));
	}

	@Test
	public void keypadWithoutTheBanksKeyTellsAndCancels() {
		Intent intent = new Intent().putExtra("name", "pwd").putExtra("xmlurl", BANK + "/nfilter/nokey.xml");
		Activity a = Robolectric.buildActivity(NFilterChar.class, intent).setup().get();
		android.app.AlertDialog alert = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		// The alert title is the text the keypad shows when it cannot get the bank's key.
		assertEquals("서버연결실패", Shadows.shadowOf(alert).getTitle().toString());
		alert.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// The click only posts work to the main looper; idling it lets the activity set its result
		// and finish before the checks.
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	@Test
	public void numberModeOpensTheNumberPadAndChangeLeadsToTheCharacters() throws Exception {
		Intent intent = new Intent().putExtra("name", "pwd").putExtra("len", "12").putExtra("xmlurl", BANK + "/npublickey.xml")
				.putExtra("keymode", NFilterChar.NUMBER);
		Activity a = Robolectric.buildActivity(NFilterChar.class, intent).setup().get();
		List<View> b = new ArrayList<View>();
		collect(a.getWindow().getDecorView(), b);
		// ok, cancel, the number pad (1..9, dot, 0, back), replace, change, space
		assertEquals(17, b.size());
		b.get(2).performClick(); // a digit
		// The indices refer to the list collected before the change, and after the switch index 16
		// is still space.
		b.get(15).performClick(); // change: the character pad takes the number pad's place
		b.get(16).performClick(); // space
		b.get(0).performClick();

		Intent r = Shadows.shadowOf(a).getResultIntent();
		String typed = r.getStringExtra("plaintxt");
		// Any single digit followed by a space is accepted, so the test does not depend on which
		// digit index 2 stands for.
		assertTrue(typed, typed.matches("[0-9] "));
		assertEquals(typed, bankReads("pwd", r.getStringExtra("encdata")));
	}
}
