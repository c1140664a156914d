/*
 * Drives the exchange-rate screens under Robolectric against a local BankServer, which the class
 * starts once before all tests and stops after them. Each screen's rows and dialogs are checked
 * against the rates FxServices computes from the same data properties. Most tests open a screen
 * and wait until its rateData field is set before reading list rows; the search helper covers
 * screens whose first load can end in an alert. One test stops the server to see the error path
 * and starts it again in finally, so later tests still have a server.
 */
package com.jalbemex.android.mbank.fx.activity;

import static com.jalbemex.android.mbank.fx.activity.FxScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ViewFlipper;

import com.jalbemex.android.mbank.R;
import com.jalbemex.android.mbank.common.DataFormatter;
import com.lordara.android.sfilter.core.HttpRunner;
import com.soldario.aiCharts.ChartView;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import bank.BankServer;
import bank.FxServices;

/** The rate screens opened from their menu entries, against the bank stand-in's rate services. */
@RunWith(HttpRunner.class)
public class RateScreensTest {

	@BeforeClass
	public static void startBank() throws Exception {
		BankServer.start();
	}

	@AfterClass
	public static void stopBank() {
		BankServer.stop();
	}

	/**
	 * The first load that these screens start in onResume races the spinner's first selection, which
	 * sets the period it asks for: it may fail with the code's error message. The user then presses
	 * the search button, as here.
	 */
	static void search(android.app.Activity screen, int button, java.util.function.BooleanSupplier loaded) throws Exception {
		// Either outcome of the racing first load ends this wait: loaded data, or the error alert.
		await(() -> loaded.getAsBoolean() || alert() != null);
		// alert() is called again rather than kept, so it reflects what is showing now; when the
		// first load already succeeded there is no alert and the search simply loads again.
		if (alert() != null)
			alert().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		// Pressing search asks again with the period the spinner has by now selected, so this
		// second wait has no alert escape and needs the data.
		screen.findViewById(button).performClick();
		await(loaded);
	}

	/**
	 * Expected text of a rate cell: FxServices' rate for that code and day, as a plain decimal
	 * string without exponent, passed through the same formatAmount the rows are compared with.
	 */
	static String shown(Properties data, String code, LocalDate day) {
		return DataFormatter.formatAmount(FxServices.rate(data, code, day).toPlainString());
	}

	@Test
	public void todaysRatesListTheServedRatesAndTheDialogStepsThroughThem() throws Exception {
		TodayCurrencyActivity today = open(TodayCurrencyActivity.class, null);
		ListView list = (ListView) today.findViewById(android.R.id.list);
		// The row count is part of the wait, so rows are read only once the adapter holds five of
		// them.
		await(() -> TodayCurrencyActivity.rateData != null && list.getAdapter().getCount() == 5);
		Properties data = data();
		LocalDate now = LocalDate.now();
		// The currencies property lists codes in order; each code's own property is split on '|'
		// with the display name first, and the row must show that name, a space, then the code.
		String[] codes = data.getProperty("currencies").split(",");
		for (int i = 0; i < 5; i++) { // without a choice of currencies, the first five rows
			View row = row(list, i);
			assertEquals(data.getProperty(codes[i]).split("\\|")[0] + " " + codes[i], text(row, R.id.text_currency));
			assertEquals(shown(data, codes[i], now), text(row, R.id.text_basicrate));
		}
		// The base date header is checked by containment, so other text around the date does not
		// matter; the expected part is today as yyyyMMdd passed through formatDateOrTime.
		assertTrue(text(today.getWindow().getDecorView(), R.id.baseDate).contains(DataFormatter.formatDateOrTime(now.format(FxServices_YMD))));

		// Clicking position 1 opens the detail dialog for the second currency of the list, which
		// the JPY assertions below expect.
		list.performItemClick(row(list, 1), 1, 1);
		idle();
		Dialog d = shownDialog();
		assertEquals(" 일본 JPY", text(d.getWindow().getDecorView(), R.id.txtCountry));
		// The dialog shows the raw rate from toPlainString, unlike the list cells, which go
		// through formatAmount.
		assertEquals(FxServices.rate(data, "JPY", now).toPlainString(), text(d.getWindow().getDecorView(), R.id.item07));
		// Next steps the same dialog on to the following row's currency.
		d.findViewById(R.id.btnNext).performClick();
		idle();
		today.onPrepareDialog(0, d); // Android prepares the dialog on every showDialog; Robolectric's shadow only on the first
		assertEquals(" 유럽연합 EUR", text(shownDialog().getWindow().getDecorView(), R.id.txtCountry));
		assertEquals(FxServices.rate(data, "EUR", now).toPlainString(), text(d.getWindow().getDecorView(), R.id.item07));
	}

	/**
	 * Builds the yyyyMMdd text that formatDateOrTime receives for the expected base date.
	 */
	static final java.time.format.DateTimeFormatter FxServices_YMD = java.time.format.DateTimeFormatter.ofPattern("yyyyMMdd");

	@Test
	public void myCurrencyChoiceIsSavedAndAppliedToTheTodayList() throws Exception {
		TodayCurrencyActivity today = open(TodayCurrencyActivity.class, null);
		await(() -> TodayCurrencyActivity.rateData != null);
		// The edit button starts MyCurrencyActivity; the test takes that intent from the shadow's
		// queue and builds the screen with it by hand.
		today.findViewById(R.id.exchange_btn_mycalledit_imageview).performClick();
		Intent next = shadowOf(today).getNextStartedActivity();
		assertEquals(MyCurrencyActivity.class.getName(), next.getComponent().getClassName());

		MyCurrencyActivity mine = org.robolectric.Robolectric.buildActivity(MyCurrencyActivity.class, next).setup().get();
		ListView choices = (ListView) mine.findViewById(android.R.id.list);
		// Nine currencies are offered; positions 6 and 8 are checked, and saving is expected to
		// finish the screen.
		assertEquals(9, choices.getCount());
		choices.setItemChecked(6, true); // 호주 AUD
		choices.setItemChecked(8, true); // 홍콩 HKD
		mine.findViewById(R.id.exchange_btn_save_imageview).performClick();
		assertTrue(mine.isFinishing());

		// A new TodayCurrencyActivity must now list only the two chosen currencies, AUD before
		// HKD.
		TodayCurrencyActivity again = open(TodayCurrencyActivity.class, null);
		ListView list = (ListView) again.findViewById(android.R.id.list);
		await(() -> TodayCurrencyActivity.rateData != null && list.getAdapter().getCount() == 2);
		Properties data = data();
		assertEquals("호주 AUD", text(row(list, 0), R.id.text_currency));
		assertEquals(shown(data, "AUD", LocalDate.now()), text(row(list, 0), R.id.text_basicrate));
		assertEquals("홍콩 HKD", text(row(list, 1), R.id.text_currency));
	}

	@Test
	public void averageRatesOfMyCurrenciesAreTheStandInsMeansAndOpenTheirFluctuation() throws Exception {
		// Writes the choice straight into preferences, keyed as MyCurrencyActivity keys it, so the
		// average list is expected to show CAD then CHF.
		RuntimeEnvironment.getApplication().getSharedPreferences("CurrcncyActivityNaTionflag", 0).edit()
				.putString("5", "cad").putString("7", "chf").putString("main", "Y").commit(); // as MyCurrencyActivity saves them
		AverageActivity avg = open(AverageActivity.class, null);
		ListView list = (ListView) avg.findViewById(R.id.average_list);
		search(avg, R.id.average_search_btn, () -> avg.rateData != null);
		Properties data = data();
		LocalDate now = LocalDate.now();
		// The expected average runs from the first of this month through today; on the 15th that
		// is days 1 to 15.
		BigDecimal cad = FxServices.average(data, "CAD", now.withDayOfMonth(1), now);
		assertEquals("캐나다 CAD", text(row(list, 0), R.id.text_currency));
		assertEquals(DataFormatter.formatAmount(cad.toPlainString()), text(row(list, 0), R.id.text_basicrate));
		assertEquals("스위스 CHF", text(row(list, 1), R.id.text_currency));

		list.performItemClick(row(list, 0), 0, 0);
		idle();
		// The dialog button starts FlucuateActivity for the clicked currency, CAD, taken from the
		// average screen's started-activity queue.
		shownDialog().findViewById(R.id.average_btngo).performClick(); // 환율변동
		FlucuateActivity fl = org.robolectric.Robolectric.buildActivity(FlucuateActivity.class,
				shadowOf(avg).getNextStartedActivity()).setup().get();
		await(() -> fl.rateData != null);
		ListView days = (ListView) fl.findViewById(R.id.fluctuate_list);
		// Rows run one per day from the 1st, so today's row is at index dayOfMonth - 1; on the 1st
		// that is row 0.
		assertEquals(shown(data, "CAD", now), text(row(days, now.getDayOfMonth() - 1), R.id.fluct_basicrate_text));
	}

	@Test
	public void fluctuationListsTheMonthsDailyRatesAndTheChartStaysBehindItsLicence() throws Exception {
		FlucuateActivity fl = open(FlucuateActivity.class, null);
		LocalDate now = LocalDate.now();
		// No currency is chosen here, and the expected rates below are USD's, the currency this
		// screen must search by default.
		search(fl, R.id.fluctuate_search_btn, () -> fl.rateData != null);
		ListView list = (ListView) fl.findViewById(R.id.fluctuate_list);
		// One row per day of this month so far: on the 20th, 20 rows.
		assertEquals(now.getDayOfMonth(), list.getAdapter().getCount());
		Properties data = data();
		assertEquals(shown(data, "USD", now.withDayOfMonth(1)), text(row(list, 0), R.id.fluct_basicrate_text));
		assertEquals(shown(data, "USD", now), text(row(list, now.getDayOfMonth() - 1), R.id.fluct_basicrate_text));

		ChartView chart = (ChartView) fl.findViewById(R.id.chartView);
		// the device's part: the window becomes visible (Robolectric leaves its windows' visibility GONE)
		fl.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
		assertNull(chart.getChart()); // no licence: no chart engine
		assertEquals("License is not valid.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withTheStandInDownTheScreenShowsTheCodesErrorMessage() throws Exception {
		// Stopping the class's server makes the first load fail; finally starts it again so the
		// tests after this one still reach it.
		BankServer.stop();
		try {
			TodayCurrencyActivity today = open(TodayCurrencyActivity.class, null);
			// The alert's message must equal the app's err_messg_01 string.
			assertEquals(today.getString(R.string.err_messg_01), awaitAlert());
		} finally {
			BankServer.start();
		}
	}

	@Test
	public void fluctuationSearchStillWorksWhenTheScreenComesBack() throws Exception {
		// The intent carries the host extra, and the controller is kept so the activity can be
		// driven through pause, stop, restart, start and resume.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlucuateActivity.class);
		intent.putExtra("com.jalbemex.android.mbank.host", HOST);
		org.robolectric.android.controller.ActivityController<FlucuateActivity> c =
				org.robolectric.Robolectric.buildActivity(FlucuateActivity.class, intent).setup();
		FlucuateActivity fl = c.get();
		search(fl, R.id.fluctuate_search_btn, () -> fl.rateData != null);
		c.pause().stop().restart().start().resume(); // another screen came over it and went away

		Spinner flags = (Spinner) fl.findViewById(R.id.fluctuate_flag_spinner);
		flags.setSelection(2);                       // 유럽연합 EUR
		// The listener is also called directly with position 2, so the screen has EUR chosen
		// before search is pressed.
		flags.getOnItemSelectedListener().onItemSelected(flags, null, 2, 2);
		fl.findViewById(R.id.fluctuate_search_btn).performClick();
		await(() -> fl.rateData != null);
		LocalDate now = LocalDate.now();
		ListView list = (ListView) fl.findViewById(R.id.fluctuate_list);
		// Row 0 must be EUR's rate on the 1st, which shows the search used the new selection after
		// the screen came back.
		assertEquals(shown(data(), "EUR", now.withDayOfMonth(1)), text(row(list, 0), R.id.fluct_basicrate_text));
	}
}
