/*
 * Drives the numeric keypad activity under Robolectric by clicking its buttons, then reads the
 * result intent. Before each test, serverKeys makes a fresh key pair. The public half goes to the
 * keypad as the pubkey extra. Both halves are written to temporary files that nf.properties names,
 * and NFilter is built from that file's path. The tests check that NFilter.decNum turns encdata
 * back into the plaintxt the keypad reports. The digit at each key place is not fixed, so the
 * tests compare those two strings instead of expecting particular digits.
 */
package com.melvivio.nfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.melvivio.NFilter;
import com.melvivio.NSaferJNI;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.lordara.android.sfilter.core.HttpRunner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/** The numeric keypad: what is typed comes back as plaintxt and, encrypted, as encdata that com.melvivio.NFilter reads. */
@RunWith(HttpRunner.class)
public class NFilterNumTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Base64 public key handed to each keypad; it is replaced whenever serverKeys runs again.
	 */
	private String pubKey;
	/**
	 * Path of nf.properties for the current pair, the argument every NFilter here is built from.
	 */
	private String props;

	/** The server's key pair, in the files com.melvivio.NFilter reads. */
	@Before
	public void serverKeys() throws IOException {
		NSaferJNI jni = new NSaferJNI();
		// pair[0] is used as the public key and pair[1] as the private key.
		byte[][] pair = jni.N_GenerateKeypair(3, 2);
		pubKey = jni.N_Base64Encode(pair[0]);
		File dir = tmp.newFolder();
		// The key files are written first so that their paths can go into nf.properties as
		// PrivateKeyFile and PublicKeyFile.
		props = write(dir, "nf.properties", "PrivateKeyFile=" + write(dir, "priv.key", jni.N_Base64Encode(pair[1]))
				+ "\nPublicKeyFile=" + write(dir, "pub.key", pubKey));
	}

	private static String write(File dir, String name, String text) throws IOException {
		File f = new File(dir, name);
		FileWriter w = new FileWriter(f);
		w.write(text + "\n");
		w.close();
		// Forward slashes keep the path free of backslashes, which key=value properties text
		// treats as escape characters.
		return f.getAbsolutePath().replace('\\', '/');
	}

	/** Buttons in screen order: ok, cancel, then the key places 1..9, replace, 0, back. */
	private static List<View> buttons(Activity a) {
		List<View> out = new ArrayList<View>();
		// The walk is depth-first from the decor view, so the list follows the view tree's child
		// order, and the button indexes the tests use depend on that order.
		collect(a.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<View> out) {
		if (v instanceof OnPressButton)
			out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	private Activity open(Intent intent) {
		// setup() takes the activity through create, start and resume, so the keypad is laid out
		// before any click.
		return Robolectric.buildActivity(NFilterNum.class, intent).setup().get();
	}

	private Intent keypad() {
		// len caps how many digits are taken; name comes back unchanged in the result intent.
		Intent i = new Intent().putExtra("name", "pin").putExtra("len", "6").putExtra("pubkey", pubKey);
		return i;
	}

	@Test
	public void typedDigitsComeBackEncryptedForTheServer() {
		Activity a = open(keypad());
		List<View> b = buttons(a);
		for (int k : new int[] { 2, 6, 12, 10, 3 }) // the keys in places 1, 5, 0, 9, 2
			b.get(k).performClick();
		b.get(0).performClick();

		ShadowActivity s = Shadows.shadowOf(a);
		assertEquals(Activity.RESULT_OK, s.getResultCode());
		Intent r = s.getResultIntent();
		String plain = r.getStringExtra("plaintxt");
		assertEquals("pin", r.getStringExtra("name"));
		// Only the shape is checked: five presses give five digits, whatever digit each place
		// held.
		assertTrue(plain, plain.matches("[0-9]{5}"));
		String enc = r.getStringExtra("encdata");
		// The typed digits must not appear verbatim inside encdata.
		assertEquals(-1, enc.indexOf(plain));
		assertEquals(plain, new NFilter(props).decNum(enc));
	}

	@Test
	public void backspaceAndLengthLimitKeepTheServerInStep() {
		Activity a = open(keypad());
		List<View> b = buttons(a);
		for (int k : new int[] { 2, 3, 4, 13, 5 }) // three keys, back, one more key
			b.get(k).performClick();
		for (int k : new int[] { 6, 7, 8, 9, 10 }) // five more: the length stops at 6
			b.get(k).performClick();
		b.get(0).performClick();

		Intent r = Shadows.shadowOf(a).getResultIntent();
		String plain = r.getStringExtra("plaintxt");
		assertEquals(6, plain.length());
		assertEquals(plain, new NFilter(props).decNum(r.getStringExtra("encdata")));
	}

	@Test
	public void okWithNothingTypedCancelsAndOtherKeysCannotRead() throws IOException {
		Activity a = open(keypad());
		// Pressing ok with no digits typed yields RESULT_CANCELED instead of an empty result.
		buttons(a).get(0).performClick();
		assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(a).getResultCode());

		Activity c = open(keypad());
		List<View> b = buttons(c);
		b.get(2).performClick();
		b.get(3).performClick();
		b.get(0).performClick();
		Intent r = Shadows.shadowOf(c).getResultIntent();
		String enc = r.getStringExtra("encdata");
		// This makes a new pair and points props at it, while the encdata was made with the
		// earlier public key.
		serverKeys(); // another server key pair cannot read it
		assertNotEquals(r.getStringExtra("plaintxt"), new NFilter(props).decNum(enc));
	}

	@Test
	public void oneReaderReadsTheDigitsOfEachKeypad() {
		// One NFilter instance serves both keypads, so decNum cannot rely on which keypad produced
		// the encdata.
		NFilter server = new NFilter(props);
		for (int n = 0; n < 2; n++) { // each keypad comes with its own key and so its own key places
			Activity a = open(keypad());
			List<View> b = buttons(a);
			for (int k : new int[] { 2, 3, 4, 5, 6, 7 })
				b.get(k).performClick();
			b.get(0).performClick();
			Intent r = Shadows.shadowOf(a).getResultIntent();
			assertEquals(r.getStringExtra("plaintxt"), server.decNum(r.getStringExtra("encdata")));
		}
	}
}
