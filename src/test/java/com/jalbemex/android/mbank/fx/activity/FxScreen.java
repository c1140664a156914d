package com.jalbemex.android.mbank.fx.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import bank.BankServer;

/** Opens an fx screen as the menu does (extra "host" = the bank's base URL + "/") and waits for its loads. */
final class FxScreen {
	/**
	 * The value ends with '/', as the menu passes the base URL plus '/'.
	 */
	static final String HOST = "http://spb.bank.example/";

	private FxScreen() {
	}

	static <T extends Activity> T open(Class<T> screen, Intent extras) throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("com.jalbemex.android.mbank.host", HOST);
		if (extras != null)
			intent.putExtras(extras);
		// setup runs through resume, so loads that start in onResume are already under way when
		// this returns.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (the load tasks post their results to it). */
	static void await(BooleanSupplier done) throws InterruptedException {
		// The wait gives up after 20 seconds without failing, and the caller's assertion then
		// reports what is missing.
		long until = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < until) {
			idle();
			// The load tasks run off the main thread. The sleep gives them time before the looper
			// runs again.
			Thread.sleep(20);
		}
		// One more idle delivers anything posted as the condition became true.
		idle();
	}

	/** The message dialog shown last, if it still shows (not the load tasks' progress dialog). */
	static AlertDialog alert() {
		Dialog d = ShadowDialog.getLatestDialog();
		// ProgressDialog is an AlertDialog, so it is excluded here. Otherwise the loading dialog
		// would count as a message.
		return d instanceof AlertDialog && !(d instanceof android.app.ProgressDialog) && d.isShowing() ? (AlertDialog) d : null;
	}

	/** Waits for an error dialog and returns its message. */
	static String awaitAlert() throws InterruptedException {
		await(() -> alert() != null);
		AlertDialog a = alert();
		// null when no message dialog showed in time.
		return a == null ? null : shadowOf(a).getMessage().toString();
	}

	static Dialog shownDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The row view the list's adapter makes for a position. */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static Properties data() throws Exception {
		return bank.FxServices.data();
	}
}
