/*
 * Checks the exchange and remittance calculators by picking spinner entries, typing an amount,
 * pressing calculate, and waiting until the screen's loaded field is set. Each shown won figure is
 * rebuilt independently by wonOf from the FxServices data: today's rate, a spread reduced by the
 * preferential rate, then conversion. Remittance cases add or subtract fees from the same data.
 * The error cases compare alert messages with the screens' string resources.
 */
package com.jalbemex.android.mbank.fx.activity;

import static com.jalbemex.android.mbank.fx.activity.FxScreen.*;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalbemex.android.mbank.R;
import com.jalbemex.android.mbank.common.DataFormatter;
import com.lordara.android.sfilter.core.HttpRunner;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import bank.BankServer;
import bank.FxServices;

/** The exchange and remittance calculators opened from their menu entries, against the bank stand-in. */
@RunWith(HttpRunner.class)
public class CalculatorScreensTest {

	@BeforeClass
	public static void startBank() throws Exception {
		BankServer.start();
	}

	@AfterClass
	public static void stopBank() {
		BankServer.stop();
	}

	/** The user picks an entry of a spinner. */
	static void pick(android.app.Activity a, int spinner, int position) {
		// Calling the listener directly makes the screen react now; with setSelection alone, the
		// callback would come only on a later layout pass.
		Spinner s = (Spinner) a.findViewById(spinner);
		s.setSelection(position);
		s.getOnItemSelectedListener().onItemSelected(s, null, position, position);
	}

	/**
	 * The applied spread is spread × (1 − preference): a spread of 2 with preference 0.3 gives
	 * 1.4. The third "|" field of the currency's record is passed to won together with the amount
	 * and the adjusted rate.
	 */
	static String wonOf(long foreign, String code, double spread, double preference) throws Exception {
		Properties data = data();
		BigDecimal rate = FxServices.rate(data, code, LocalDate.now());
		BigDecimal applied = FxServices.spread(rate, spread * (1 - preference));
		return String.valueOf(FxServices.won(foreign, applied, new BigDecimal(data.getProperty(code).split("\\|")[2])));
	}

	@Test
	public void exchangeCalculatorShowsTheWonTheStandInComputedForTwoCurrencies() throws Exception {
		ExchangeCalculatorActivity calc = open(ExchangeCalculatorActivity.class, null);
		double cash = Double.parseDouble(data().getProperty("spread.cash"));
		TextView result = (TextView) calc.findViewById(R.id.calculator_calculatorresult_textview);

		pick(calc, R.id.calculator_currcncy_spinner, 0);          // 미국 USD
		pick(calc, R.id.calculator_exchangstandards_spinner, 0);  // buying foreign money, amount in foreign money
		pick(calc, R.id.calculator_exchangeratevip_spinner, 2);   // 50 %
		pick(calc, R.id.calculator_foreigncurrcncy_spinner, 0);   // cash
		((EditText) calc.findViewById(R.id.calculator_exchangamount_edittext)).setText("1000");
		calc.findViewById(R.id.calculator_calculator_imageview).performClick();
		// rateInfo is set only when the rate load returns, so the comparison waits for the
		// server's answer.
		await(() -> calc.rateInfo != null);
		String usd = wonOf(1000, "USD", cash, 0.5);
		assertEquals(DataFormatter.formatAmount(usd) + " 원", result.getText().toString());
		// The result dialog repeats the same won figure in its item06 field.
		Dialog d = shownDialog();
		assertEquals(DataFormatter.formatAmount(usd) + " 원", text(d.getWindow().getDecorView(), R.id.exchangedialog_item06));

		// Cleared so that the next await waits for the new JPY load instead of passing at once on
		// the USD result.
		calc.rateInfo = null;
		pick(calc, R.id.calculator_currcncy_spinner, 1);          // 일본 JPY
		pick(calc, R.id.calculator_exchangeratevip_spinner, 0);   // 0 %
		((EditText) calc.findViewById(R.id.calculator_exchangamount_edittext)).setText("20000");
		calc.findViewById(R.id.calculator_calculator_imageview).performClick();
		await(() -> calc.rateInfo != null);
		assertEquals(DataFormatter.formatAmount(wonOf(20000, "JPY", cash, 0)) + " 원", result.getText().toString());
	}

	@Test
	public void exchangeCalculatorRefusesAnEmptyAmountWithItsMessage() throws Exception {
		ExchangeCalculatorActivity calc = open(ExchangeCalculatorActivity.class, null);
		((EditText) calc.findViewById(R.id.calculator_exchangamount_edittext)).setText("");
		calc.findViewById(R.id.calculator_calculator_imageview).performClick();
		assertEquals(calc.getString(R.string.err_messg_calculator_00), awaitAlert());
	}

	@Test
	public void calculatorsRefuseCurrenciesTheyCannotQuote() throws Exception {
		ExchangeCalculatorActivity calc = open(ExchangeCalculatorActivity.class, null);
		pick(calc, R.id.calculator_currcncy_spinner, 3);          // 중국 CNY
		pick(calc, R.id.calculator_foreigncurrcncy_spinner, 2);   // foreign cheque: USD JPY EUR GBP CAD AUD CHF NZD only
		((EditText) calc.findViewById(R.id.calculator_exchangamount_edittext)).setText("100");
		calc.findViewById(R.id.calculator_calculator_imageview).performClick();
		assertEquals(calc.getString(R.string.err_messg_calculator_01), awaitAlert());

		TranslationCalculatorActivity send = open(TranslationCalculatorActivity.class, null);
		((EditText) send.findViewById(R.id.calculator_transferamount_edittext)).setText("100");
		// Picking CNY alone raises the alert without pressing calculate, and the screen clears the
		// amount and resets the currency spinner to its first entry.
		pick(send, R.id.calculator_currcncytransfer_spinner, 3);  // 중국 CNY: no remittance quote
		assertEquals(send.getString(R.string.err_messg_calculator_03), awaitAlert());
		assertEquals("", ((EditText) send.findViewById(R.id.calculator_transferamount_edittext)).getText().toString());
		assertEquals(0, ((Spinner) send.findViewById(R.id.calculator_currcncytransfer_spinner)).getSelectedItemPosition());
	}

	@Test
	public void remittanceCalculatorShowsTheWonTheStandInComputedForTwoCurrencies() throws Exception {
		TranslationCalculatorActivity calc = open(TranslationCalculatorActivity.class, null);
		Properties data = data();
		double wire = Double.parseDouble(data.getProperty("spread.wire"));
		TextView result = (TextView) calc.findViewById(R.id.calculator_transfercalculatorresult_textview);

		pick(calc, R.id.calculator_currcncytransfer_spinner, 0);      // 미국 USD
		pick(calc, R.id.calculator_transferstandards_spinner, 0);     // foreign amount to send
		pick(calc, R.id.calculator_transferexchangerate_spinner, 1);  // 30 %
		pick(calc, R.id.calculator_transfertype_spinner, 0);          // 해외
		((EditText) calc.findViewById(R.id.calculator_transferamount_edittext)).setText("1000");
		calc.findViewById(R.id.calculator_transfercalculator_imageview).performClick();
		await(() -> calc.exchangeInfo != null);
		// Sending overseas adds the internet overseas fee and the cable fee to the converted won.
		long fees = Long.parseLong(data.getProperty("fee.internet.overseas")) + Long.parseLong(data.getProperty("fee.cable"));
		long won = Long.parseLong(wonOf(1000, "USD", wire, 0.3)) + fees;
		assertEquals(DataFormatter.formatAmount(String.valueOf(won)) + " 원", result.getText().toString());

		calc.exchangeInfo = null;
		pick(calc, R.id.calculator_currcncytransfer_spinner, 1);      // 일본 JPY
		pick(calc, R.id.calculator_transferstandards_spinner, 2);     // foreign money received, changed into won
		pick(calc, R.id.calculator_transferexchangerate_spinner, 0);  // 0 %
		((EditText) calc.findViewById(R.id.calculator_transferamount_edittext)).setText("50000");
		calc.findViewById(R.id.calculator_transfercalculator_imageview).performClick();
		await(() -> calc.exchangeInfo != null);
		// Changing received money into won passes the spread negated, so it acts in the opposite
		// direction from sending.
		assertEquals(DataFormatter.formatAmount(wonOf(50000, "JPY", -wire, 0)) + " 원", result.getText().toString());
	}

	@Test
	public void anAmountTypedPastTheFieldsLimitIsRefusedWithTheAmountMessage() throws Exception {
		ExchangeCalculatorActivity calc = open(ExchangeCalculatorActivity.class, null);
		EditText amount = (EditText) calc.findViewById(R.id.calculator_exchangamount_edittext);
		amount.setText("2000000000"); // shown as 2,000,000,000
		amount.append("0");           // one digit more
		calc.findViewById(R.id.calculator_calculator_imageview).performClick();
		assertEquals(calc.getString(R.string.err_messg_calculator_00), awaitAlert());
		// Dismissing this alert keeps it from satisfying the next awaitAlert, which would
		// otherwise return the old message at once.
		alert().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();

		TranslationCalculatorActivity send = open(TranslationCalculatorActivity.class, null);
		EditText money = (EditText) send.findViewById(R.id.calculator_transferamount_edittext);
		money.setText("2000000000");
		money.append("0");
		send.findViewById(R.id.calculator_transfercalculator_imageview).performClick();
		assertEquals(send.getString(R.string.err_messg_calculator_00), awaitAlert());
	}

	@Test
	public void receivedRemittanceOfTenMillionWonOrMoreShowsTheWonAfterTheFeeInFigures() throws Exception {
		TranslationCalculatorActivity calc = open(TranslationCalculatorActivity.class, null);
		Properties data = data();
		double wire = Double.parseDouble(data.getProperty("spread.wire"));
		pick(calc, R.id.calculator_currcncytransfer_spinner, 0);      // 미국 USD
		pick(calc, R.id.calculator_transferstandards_spinner, 2);     // foreign money received, changed into won
		pick(calc, R.id.calculator_transferexchangerate_spinner, 0);  // 0 %
		((EditText) calc.findViewById(R.id.calculator_transferamount_edittext)).setText("10000");
		calc.findViewById(R.id.calculator_transfercalculator_imageview).performClick();
		await(() -> calc.exchangeInfo != null);
		// The receive fee is subtracted from the converted won, and the figure is read from the
		// dialog's item12 field.
		long won = Long.parseLong(wonOf(10000, "USD", -wire, 0)) - Long.parseLong(data.getProperty("fee.receive"));
		assertEquals(DataFormatter.formatAmount(String.valueOf(won)) + " 원", text(shownDialog().getWindow().getDecorView(), R.id.item12));
	}
}
