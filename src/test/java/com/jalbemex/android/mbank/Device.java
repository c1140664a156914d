package com.jalbemex.android.mbank;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The device's part for the app's launcher and tests, under Robolectric: the security module installed
 * as another app, and an activity manager that starts the app's own activities when the app asks for
 * them and hands results back to the caller, as Android does.
 */
final class Device {
	static final String MODULE = "com.android.ahnlabv3mobileplus";

	/** Intents for other apps (installer, browser, ...) that next() passed over. */
	final List<Intent> elsewhere = new ArrayList<Intent>();

	/** The build number the app's asset BuildNumber.ini names ("key=number\r\n"). */
	static int moduleBuildNumber() throws Exception {
		InputStream in = RuntimeEnvironment.getApplication().getAssets().open("BuildNumber.ini");
		String s = new String(in.readAllBytes(), "US-ASCII");
		in.close();
		// The number after the first '=' is used, for example "build=123\r\n" gives 123.
		return Integer.parseInt(s.substring(s.indexOf('=') + 1).trim());
	}

	/** Installs the security module (a user app, not a system one) at the given version code. */
	static void installModule(int versionCode) {
		PackageInfo p = new PackageInfo();
		p.packageName = MODULE;
		p.versionCode = versionCode;
		p.versionName = String.valueOf(versionCode);
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = MODULE;
		// Without FLAG_SYSTEM the module is a user app.
		p.applicationInfo.flags = 0;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
	}

	/** Starts the app as the home screen does: the package's MAIN/LAUNCHER activity. */
	Activity launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(intent);
	}

	/** The launcher activity and its intro, once started by startApp. */
	Activity bank;
	Activity intro;

	/**
	 * Starts the app from the home screen and runs its start: the intro it starts for a result and
	 * what that one starts, until the intro finishes (its result goes back) or asks something.
	 * Prints each screen to out when out is not null. Returns the launcher activity.
	 */
	Activity startApp(java.io.PrintStream out) throws InterruptedException {
		bank = launch();
		print(out, bank);
		intro = next(bank);
		// No intro means the launcher ended its start before asking for one.
		if (intro == null)
			return bank;
		print(out, intro);
		Activity started;
		// Every activity the intro started is run, in order.
		while ((started = next(intro)) != null)
			print(out, started);
		awaitFinish(intro);
		print(out, intro);
		// An intro still waiting on a dialog keeps its result; the test delivers it once the
		// dialog is answered.
		if (intro.isFinishing()) {
			deliver(bank, intro);
			print(out, bank);
		}
		return bank;
	}

	private static void print(java.io.PrintStream out, Activity a) {
		if (out != null)
			out.print(screen(a));
	}

	/** Creates, starts and resumes the activity the intent names. */
	@SuppressWarnings("unchecked")
	Activity start(Intent intent) {
		try {
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// setup() runs create, start, post-create, resume and makes the activity visible.
			ActivityController<? extends Activity> ctl = Robolectric.buildActivity(c, intent).setup();
			// Runs the work the activity posted while starting.
			idle();
			return ctl.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper until nothing more is queued now. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the activity finishes or shows a dialog, running the main looper meanwhile. */
	static void awaitFinish(Activity a) throws InterruptedException {
		// Gives up after 20 s without failing; the caller checks the state itself.
		long until = System.currentTimeMillis() + 20000;
		// Only a dialog owned by this activity ends the wait.
		while (!a.isFinishing() && (dialog() == null || dialog().getOwnerActivity() != a) && System.currentTimeMillis() < until) {
			idle();
			// The pause lets background threads, such as server calls, make progress.
			Thread.sleep(20);
		}
		idle();
	}

	/**
	 * Starts the next activity of this app that the given one asked for (null if none). An activity
	 * started for a result gets it back when the new one finishes.
	 */
	Activity next(Activity from) throws InterruptedException {
		ShadowActivity s = shadowOf(from);
		ShadowActivity.IntentForResult forResult = s.getNextStartedActivityForResult();
		if (forResult == null)
			return null;
		Intent intent = forResult.intent;
		ComponentName cn = intent.getComponent();
		if (cn == null || !cn.getPackageName().equals(from.getPackageName())) {
			elsewhere.add(intent);
			// Intents for other apps are skipped, one recursion level per skipped intent.
			return next(from);
		}
		Activity a = start(intent);
		// A plain startActivity is recorded with request code -1 and gets no result back.
		if (forResult.requestCode >= 0 && a.isFinishing())
			deliver(from, a);
		return a;
	}

	/** Hands the finished activity's result back to the one that asked for it. */
	static void deliver(Activity to, Activity finished) {
		ShadowActivity r = shadowOf(finished);
		// The shadow finds the request by the intent it recorded; getIntent() returns that same
		// intent, because start passed it to buildActivity.
		shadowOf(to).receiveResult(finished.getIntent(), r.getResultCode(), r.getResultIntent());
		idle();
	}

	/** The dialog shown last, if it is still showing. */
	static AlertDialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// A dialog that was dismissed counts as none.
		return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
	}

	/** Presses a dialog button (AlertDialog.BUTTON_POSITIVE / NEGATIVE). */
	static void press(AlertDialog d, int which) {
		Button b = d.getButton(which);
		b.performClick();
		idle();
	}

	/** Text of what the activity's screen shows, and of the dialog over it. */
	static String screen(Activity a) {
		StringBuilder b = new StringBuilder();
		b.append("== ").append(a.getClass().getSimpleName()).append(a.isFinishing() ? " (finished)" : "").append('\n');
		// peekDecorView avoids creating a decor view for an activity that never had one.
		if (a.getWindow() != null && a.getWindow().peekDecorView() != null)
			dump(a.getWindow().getDecorView(), b, 1);
		AlertDialog d = dialog();
		if (d != null) {
			b.append("  [dialog] ").append(shadowOf(d).getTitle());
			CharSequence m = shadowOf(d).getMessage();
			if (m != null)
				b.append(": ").append(m);
			for (int w : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE })
				if (d.getButton(w) != null && d.getButton(w).getVisibility() == View.VISIBLE)
					b.append(" [").append(d.getButton(w).getText()).append(']');
			b.append('\n');
		}
		return b.toString();
	}

	private static void dump(View v, StringBuilder b, int depth) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		String item = describe(v);
		if (item != null) {
			for (int i = 0; i < depth; i++)
				b.append("  ");
			b.append(item).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			if (g instanceof ViewFlipper) {
				// Only the child the flipper shows is listed.
				View shown = ((ViewFlipper) g).getCurrentView();
				if (shown != null)
					dump(shown, b, depth + 1);
				return;
			}
			for (int i = 0; i < g.getChildCount(); i++)
				dump(g.getChildAt(i), b, depth + 1);
		}
	}

	private static String describe(View v) {
		// Button is a TextView, so buttons are excluded here and shown in brackets below; empty
		// text is skipped.
		if (v instanceof TextView && !(v instanceof Button) && ((TextView) v).getText().length() > 0)
			return "\"" + ((TextView) v).getText() + "\"";
		if (v instanceof Button)
			return "[" + ((Button) v).getText() + "]";
		if (v instanceof ImageView) {
			String name = drawableName(((ImageView) v).getDrawable());
			CharSequence cd = v.getContentDescription();
			if (name == null && cd == null)
				return null;
			// A description "Menu" with drawable "icon" gives "<Menu: icon>"; either part alone
			// appears without the colon.
			return "<" + (cd != null ? cd + (name != null ? ": " : "") : "") + (name != null ? name : "") + ">";
		}
		if (v instanceof AdapterView)
			return "(" + v.getClass().getSimpleName() + ", " + ((AdapterView<?>) v).getCount() + " items)";
		if (v instanceof android.webkit.WebView)
			return "(web page " + shadowOf((android.webkit.WebView) v).getLastLoadedUrl() + ")";
		return null;
	}

	/** The resource name of a drawable made from a resource, else null. */
	static String drawableName(Drawable d) {
		if (d == null)
			return null;
		int id = shadowOf(d).getCreatedFromResId();
		// A drawable not created from a resource has no id above 0.
		if (id <= 0)
			return null;
		return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
	}
}
