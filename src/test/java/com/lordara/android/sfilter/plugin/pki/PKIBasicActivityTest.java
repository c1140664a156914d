/*
 * Opens PKIViewActivity under Robolectric with an SHTTPLSPService extra and inspects the view tree
 * it builds. The find helpers walk the decor view depth-first in pre-order and return the nth view
 * of a given type. This is how the tests reach the title, the certificate list with its empty
 * view, and the import screen's field. An unknown service name must finish the activity as
 * cancelled.
 */
package com.lordara.android.sfilter.plugin.pki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbemex.android.mbank.PKIViewActivity;
import com.lordara.android.sfilter.core.HttpRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/** The certificate manager as the app opens it (PKIViewActivity with SHTTPLSPService), with the app's strings. */
@RunWith(HttpRunner.class)
public class PKIBasicActivityTest {

	/**
	 * setup() runs the activity's start lifecycle, so its views exist when the test inspects them.
	 */
	private static Activity open(String service) {
		return Robolectric.buildActivity(PKIViewActivity.class, new Intent().putExtra("SHTTPLSPService", service)).setup().get();
	}

	/**
	 * nth counts from 0; the value is wrapped in a one-element array so the countdown carries
	 * across the recursive calls.
	 */
	private static <T extends View> T find(View v, Class<T> type, int nth) {
		int[] n = { nth };
		return type.cast(find(v, type, n));
	}

	private static View find(View v, Class<?> type, int[] n) {
		// Post-decrement compares the old value: with nth 1, the first match turns 1 into 0 and is
		// skipped, and the second match is returned.
		if (type.isInstance(v) && n[0]-- == 0)
			return v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View f = find(((android.view.ViewGroup) v).getChildAt(i), type, n);
				if (f != null)
					return f;
			}
		return null;
	}

	@Test
	public void certManagerOpensTheListWithTheAppsStrings() {
		Activity a = open("CertManager");
		View root = a.getWindow().getDecorView();
		// The title is taken to be the first TextView in tree order.
		assertEquals("인증서 관리", find(root, TextView.class, 0).getText().toString());
		ListView list = find(root, ListView.class, 0);
		assertEquals(0, list.getCount()); // nothing stored on the device
		assertTrue(list.getEmptyView().getVisibility() == View.VISIBLE);
		// The empty view is cast to TextView, so the empty list's placeholder must be a TextView.
		assertEquals("저장된 인증서가 없습니다.", ((TextView) list.getEmptyView()).getText().toString());
	}

	@Test
	public void importScreenAndUnknownService() {
		Activity imp = open("CertManager-ImportCert");
		assertEquals("인증서 참조번호", find(imp.getWindow().getDecorView(), android.widget.EditText.class, 0).getHint().toString());

		Activity other = open("Unknown");
		// An unknown service ends at once with RESULT_CANCELED instead of showing a screen.
		assertTrue(other.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(other).getResultCode());
	}
}
