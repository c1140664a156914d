/*
 * Builds and runs a currency exchange calculator screen. onCreate creates only an empty vertical
 * root, and each onResume inflates a fresh top bar, calculator body and bottom menu into it,
 * wiring the spinners, amount field and buttons to listener objects built with this activity.
 * buildRequest checks the amount and the chosen currency through inherited getters, stores the
 * comma-free amount and calc type, and then starts a CurrencyLoadTask. The result is held in
 * rateInfo: updateResultView writes a one-line summary from it and, when dialogPending is set,
 * shows a managed dialog that onPrepareDialog fills from the same rateInfo according to its rate
 * check code.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalbemex.android.mbank.R;
import com.jalbemex.android.mbank.common.DataFormatter;
import com.jalbemex.android.mbank.common.LayoutParamsHolder;
import com.jalbemex.android.mbank.fx.rate.ExchangeResult;

/**
 * <pre>
 * 
 * LayoutInflater를 이용하여 Body Layout을 구성한다...
 * 
 * </pre>
 * 
 */
public class ExchangeCalculatorActivity extends CalculatorBase {

	private Spinner currencySpinner;

	private Spinner standardsSpinner;

	private Spinner rateVipSpinner;

	private Spinner foreignCurrencySpinner;

	/**
	 * Fetched in onResume and package-private, so other classes in this package can reach it.
	 */
	InputMethodManager inputMethodManager;

	private LinearLayout bodyLayout;

	EditText amountEdit;

	/**
	 * Reloaded at the end of every onResume from the flag code array resource, after all spinner
	 * listeners are attached.
	 */
	String[] flagCodes;

	/**
	 * Loaded once in onCreate from an array resource that is looked up by name at run time.
	 */
	String[] depthNames;

	private TextView resultView;

	private LinearLayout resultBottomLayout;

	TextView flagCodeView;

	private Dialog dialog;

	/**
	 * Null until assigned outside the methods shown; updateResultView and onPrepareDialog read it
	 * without a null check, so they must run only after a rate result is stored.
	 */
	ExchangeResult rateInfo = null;

	int index = 0;

	/**
	 * When true, updateResultView also opens dialog 0 right after writing the result line.
	 */
	boolean dialogPending = false;

	/**
	 * Formats an amount string for display with its currency code. Group formatting goes only to
	 * the integer part, and only when the text has no comma yet. Decimals are then cut to none for
	 * six listed codes, or padded or truncated to exactly two for every other code. KRW results
	 * drop the code prefix and end in 원.
	 */
	private static String formatCurrency(String _currencyCode, String _readOnlyCurrencyCode){
			
		DataFormatter dataFormatter = new DataFormatter();
		String exchangeResult = null;
			
		try {	
			
			// Fallback result: if any later step throws, the empty catch swallows it and this
			// unformatted "code amount" pair is returned.
			exchangeResult = _currencyCode + " " + _readOnlyCurrencyCode;
			String balanceAmount = null;
			balanceAmount = _readOnlyCurrencyCode;
			
			// A null amount becomes empty so that the indexOf calls below cannot throw on null.
			if (balanceAmount == null) {
				balanceAmount = "";
			}
			
			// Text that already contains a comma is taken as formatted and skips formatAmount;
			// only the decimal handling below still applies to it.
			if (balanceAmount.indexOf(",") == -1) {
				if (balanceAmount.indexOf(".") != -1) {
					
					// Only the part before the first dot goes through formatAmount; the dot and
					// fraction are appended unchanged, so "1234.5" yields formatAmount("1234")
					// followed by ".5".
					int dotPoint = balanceAmount.indexOf(".");				
					balanceAmount = dataFormatter.formatAmount(balanceAmount.substring(0, dotPoint))
							+ balanceAmount.substring(dotPoint);
				} else {
					
					balanceAmount = dataFormatter.formatAmount(balanceAmount);
				}
			}
			
			
			// These codes are shown with no fractional part: everything from the first dot on is
			// dropped, truncating rather than rounding, so "1500.7" becomes "1500".
			if("KRW".equalsIgnoreCase(_currencyCode) || "JPY".equalsIgnoreCase(_currencyCode) ||
				"IDR".equalsIgnoreCase(_currencyCode) || "ITL".equalsIgnoreCase(_currencyCode) ||
				"ESP".equalsIgnoreCase(_currencyCode) || "PTE".equalsIgnoreCase(_currencyCode))
			{
			   if(balanceAmount.indexOf(".") != -1){
				   // 소숫점 이하 제거
				   balanceAmount = balanceAmount.substring(0, balanceAmount.indexOf("."));
			   }
			}else{
		    
				if (balanceAmount.indexOf(".") != -1) {				
					// More than two digits after the dot are cut to two without rounding, so
					// "2.345" becomes "2.34".
					if (balanceAmount.length() > (balanceAmount.indexOf(".") + 3)) {
		                int point = balanceAmount.indexOf(".") + 3;
		                balanceAmount = balanceAmount.substring(0, point);
					} else {
						// 소숫점2자리 아닐경우 0으로...처리
		            	balanceAmount = balanceAmount + "00";
		            	// Padding first guarantees at least two fraction digits: "2.5" becomes
		            	// "2.500" and then "2.50", "2." becomes "2.00", and "2.34" passes through
		            	// as "2.34".
		            	int point = balanceAmount.indexOf(".") + 3;
		            	balanceAmount = balanceAmount.substring(0, point);
					}
		        } else {
		        	// An amount with no dot at all gets ".00" appended.
		        	balanceAmount = balanceAmount + ".00";
				}				
			}
			
			// Only KRW takes this branch, giving the amount followed by 원 with no code; every
			// other code is prefixed to the amount with a space.
			if ("KO".equalsIgnoreCase("KO") && "KRW".equalsIgnoreCase(_currencyCode)) {
				balanceAmount = balanceAmount + "원";
				exchangeResult = balanceAmount;
			} else {
				exchangeResult = _currencyCode + " " + balanceAmount;
			}
			
		} catch (Exception e) {
		}
			
		return exchangeResult;
	}

	/**
	 * Validates the form and starts the rate request. Each failed check sets an error message id,
	 * shows the error dialog and returns before anything is stored or sent. The checks run in
	 * order: a non-empty positive whole amount, then the currency list for kind "10", then the
	 * list for kind "7" with amount "2".
	 */
	protected final void buildRequest() {

		// 거래금액(량)을 확인 한다.
		if ("".equals(amountEdit.getText().toString())) {
			this.setErrorMessageId(R.string.err_messg_calculator_00);
			showErrorDialog();
			return;
		} else {
			// parseInt runs on the text with commas removed. A value with a decimal point or one
			// beyond int range throws NumberFormatException, which shows the same error dialog.
			try {
				if (Integer.parseInt((amountEdit.getText().toString()
						.replace(",", ""))) <= 0) {
					// Zero or negative amounts such as "0" or "-5" get the same message as empty
					// input.
					this.setErrorMessageId(R.string.err_messg_calculator_00);
					showErrorDialog();
					return;
				}
			} catch (NumberFormatException e) {
				this.setErrorMessageId(R.string.err_messg_calculator_00);
				showErrorDialog();
				return;
			}
		}

		// 거래 가능 통화인지 확인 한다.
		if ("10".equalsIgnoreCase(getCurrencyKind())) {

			// Kind "10" accepts only these eight codes, compared case-insensitively against the
			// selected currency code.
			String[] currency = { "USD", "JPY", "EUR", "GBP", "CAD", "AUD",
					"CHF", "NZD" };

			boolean avlUnit = false;
			for (int i = 0; i < currency.length; i++) {

				// getCurrencyCode() is dereferenced here, so it must not return null when kind
				// "10" is selected.
				if (getCurrencyCode().equalsIgnoreCase(currency[i])) {
					avlUnit = true;
					break;
				}

			}

			if (avlUnit == false) {
				this.setErrorMessageId(R.string.err_messg_calculator_01);
				showErrorDialog();
				return;
			}

		}

		// Kind "7" is restricted only when getAmount() is "2"; its list differs from the one above
		// by accepting HKD instead of NZD.
		if ("7".equalsIgnoreCase(getCurrencyKind())
				&& "2".equalsIgnoreCase(getAmount())) {

			String[] currency = { "USD", "JPY", "EUR", "GBP", "CAD", "AUD",
					"CHF", "HKD" };

			boolean avlAmount = false;
			for (int i = 0; i < currency.length; i++) {

				if (getCurrencyCode().equalsIgnoreCase(currency[i])) {
					avlAmount = true;
					break;
				}

			}

			if (avlAmount == false) {
				this.setErrorMessageId(R.string.err_messg_calculator_02);
				showErrorDialog();
				return;
			}

		}

		// 거래금액(량)을 콤마 기호를 제거한 형태로 설정 한다.
		this.setExchangeAmount(amountEdit.getText().toString()
				.replace(",", "").trim());

		// sortOrder is a private field set to 0 at its declaration; its value is passed on as the
		// calc type.
		this.setCalcType(sortOrder);

		// Started only after the exchange amount and calc type are stored above; the task runs
		// asynchronously, so buildRequest returns before any rate arrives.
		new CurrencyLoadTask(ExchangeCalculatorActivity.this)
				.execute(new String[] { "START" });

	}

	/**
	 * Makes the result strip visible and writes a summary chosen by rateInfo's rate check code.
	 * Codes "0" and "2" show the date text field followed by 원, and "1" shows the unit code, the
	 * remark and a literal ".00". Any other code leaves the previous text in place while still
	 * showing the strip.
	 */
	public final void updateResultView() {

		resultBottomLayout.setVisibility(View.VISIBLE);

		if (("0").equals(rateInfo.getRateCheck())) {
			resultView.setText(rateInfo.getDateText() + " 원");
		} else if (("1").equals(rateInfo.getRateCheck())) {
			resultView.setText(rateInfo.getUnitCode() + " "
					+ rateInfo.getRemark() + ".00");
		} else if (("2").equals(rateInfo.getRateCheck())) {
			resultView.setText(rateInfo.getDateText() + " 원");
		}

		// Lets a caller ask for the detail dialog to open as soon as the result is written;
		// showDialog(0) runs onCreateDialog only on the first request for id 0, and
		// onPrepareDialog every time.
		if (dialogPending == true) {
			showDialog(0);
		}

	}

	private String countryCode = "KO";

	private int sortOrder = 0;

	/**
	 * Each listener object receives this activity when it is built and is shared:
	 * menuClickListener serves the home button and the four bottom-menu buttons, and
	 * spinnerTouchListener serves all four spinners.
	 */
	private View.OnClickListener menuClickListener = new ExchangeMenuClickListener(
			this);

	private View.OnClickListener calculateClickListener = new ExchangeRefreshClickListener(
			this);

	private View.OnClickListener detailClickListener = new ExchangeTabClickListener(
			this);

	private View.OnTouchListener spinnerTouchListener = new ExchangeHideKeyboardTouchListener(
			this);

	private TextWatcher amountTextWatcher = new ExchangeAmountTextWatcher(this);

	/**
	 * Creates only the empty vertical root and sets it as content; the child views are added in
	 * onResume, which runs after onCreate.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		mainLayout = new LinearLayout(this);

		mainLayout.setLayoutParams(LayoutParamsHolder.fillParams);

		mainLayout.setOrientation(LinearLayout.VERTICAL);

		// Activity Layout 설정
		setContentView(mainLayout);

		// The array id is looked up by name; if no array named depth7id exists, the id is 0 and
		// getStringArray throws, ending onCreate.
		depthNames = getResources().getStringArray(
				getResources().getIdentifier("depth7id", "array",
						getPackageName()));

	}

	/**
	 * Ignores id and builds a title-less dialog from the exchange dialog layout. The activity
	 * keeps and reuses the returned instance, while its contents are refreshed in onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		dialog = null;

		dialog = new Dialog(ExchangeCalculatorActivity.this);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.currencyexchangedialog);

		return dialog;

	}

	/**
	 * Fills the dialog each time it is shown, choosing one of three layouts by rateInfo's rate
	 * check code. Codes "0" and "2" hide the eighth row, use the second background and put the
	 * foreign amount title before the won amount title. Code "1" shows the eighth row, uses the
	 * first background and swaps those titles. Any other code leaves the views as they were last
	 * prepared, apart from the close button listener that is set first.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		DataFormatter dataFormatter = new DataFormatter();

		ImageView currencyexchangedialog_close_imageview = (ImageView) dialog
				.findViewById(R.id.currencyexchangedialog_close_imageview);
		// Set again on every preparation; the listener is built with this activity.
		currencyexchangedialog_close_imageview
				.setOnClickListener(new ExchangeDismissDialogListener(this));

		// Collects the multi-line summary sentence shown in the top item view.
		StringBuilder knbText = new StringBuilder();

		TextView exchangedialog_item_textview = (TextView) dialog
				.findViewById(R.id.exchangedialog_item);
		TextView exchangedialog_item01_textview = (TextView) dialog
				.findViewById(R.id.exchangedialog_item01);

		TextView exchangedialog_item02_textview = (TextView) dialog
				.findViewById(R.id.exchangedialog_item02);
		TextView exchangedialog_item03_textview = (TextView) dialog
				.findViewById(R.id.exchangedialog_item03);
		TextView exchangedialog_item04_textview = (TextView) dialog
				.findViewById(R.id.exchangedialog_item04);
		TextView exchangedialog_item05_textview = (TextView) dialog
				.findViewById(R.id.exchangedialog_item05);
		TextView exchangedialog_item06_textview = (TextView) dialog
				.findViewById(R.id.exchangedialog_item06);
		TextView exchangedialog_item07_textview = (TextView) dialog
				.findViewById(R.id.exchangedialog_item07);
		TextView exchangedialog_item08_textview = (TextView) dialog
				.findViewById(R.id.exchangedialog_item08);

		TextView exchangedialog_title02_textview = (TextView) dialog
				.findViewById(R.id.exchangedialog_title02);
		TextView exchangedialog_title06_textview = (TextView) dialog
				.findViewById(R.id.exchangedialog_title06);
		TextView exchangedialog_title07_textview = (TextView) dialog
				.findViewById(R.id.exchangedialog_title07);

		LinearLayout title07_layout = (LinearLayout) dialog
				.findViewById(R.id.title07_hidden);
		LinearLayout title08_layout = (LinearLayout) dialog
				.findViewById(R.id.title08_hidden);

		// Code "0" is the buying case: the won figure comes from getDateText and the preferential
		// won figure from getFlagName.
		if (("0").equals(rateInfo.getRateCheck())) {

			int id_bg = getResources().getIdentifier(
					"exchange_popuop_list_bg2", "drawable", getPackageName());
			title07_layout.setBackgroundResource(id_bg);

			title08_layout.setVisibility(View.GONE);

			((TextView) exchangedialog_title02_textview)
					.setText("외화금액");
			((TextView) exchangedialog_title06_textview)
					.setText("원화금액");
			((TextView) exchangedialog_title07_textview)
					.setText("우대원화금액");

			knbText.append(rateInfo.getExchangeType() + " ");
			knbText.append(rateInfo.getCurrencyCode() + "\n");
			knbText.append((formatCurrency(rateInfo.getUnitCode(),
					rateInfo.getCurrencyName()))
					+ " 을(를) 사실때 " + "\n");
			knbText.append(("필요한 원화금액은") + "\n");
			// Passing KRW makes formatCurrency drop the decimals and end in 원, so the won amount
			// reads without a KRW prefix.
			knbText.append((formatCurrency("KRW", rateInfo.getDateText()))
					+ " 입니다.");

			((TextView) exchangedialog_item_textview).setText(knbText
					.toString());

			((TextView) exchangedialog_item01_textview).setText(rateInfo
					.getExchangeType());
			((TextView) exchangedialog_item02_textview)
					.setText(formatCurrency(rateInfo.getUnitCode(),
							rateInfo.getCurrencyName()));
			((TextView) exchangedialog_item03_textview)
					.setText("@"
							+ dataFormatter.formatAmount(rateInfo.getSellRate()));
			((TextView) exchangedialog_item04_textview)
					.setText((rateInfo.getLimitAmount() + " %"));
			((TextView) exchangedialog_item05_textview)
					.setText(("@" + rateInfo.getBuyRate()));
			((TextView) exchangedialog_item06_textview)
					.setText((rateInfo.getDateText() + " 원"));
			((TextView) exchangedialog_item07_textview)
					.setText((rateInfo.getFlagName() + " 원"));

		} else if (("1").equals(rateInfo.getRateCheck())) {

			// Code "1" is the reverse case. The entered won amount comes from getCurrencyName, and
			// the resulting foreign amounts come from getBasicRate and getRemark, each formatted
			// with the unit code.
			int id_bg = getResources().getIdentifier("exchange_popuop_list_bg",
					"drawable", getPackageName());
			title07_layout.setBackgroundResource(id_bg);

			// Only this branch fills the eighth row, from getBalance, so the row is made visible
			// here and hidden in the other two branches.
			title08_layout.setVisibility(View.VISIBLE);

			((TextView) exchangedialog_title02_textview)
					.setText("원화금액");
			((TextView) exchangedialog_title06_textview)
					.setText("외화금액");
			((TextView) exchangedialog_title07_textview)
					.setText("우대외화금액");

			knbText.append("원화 " + rateInfo.getCurrencyName() + " 원으로 사실수 있는\n");
			knbText.append((rateInfo.getExchangeType() + " "));
			knbText.append((rateInfo.getCurrencyCode() + "은(는)") + "\n");
			knbText.append((formatCurrency(rateInfo.getUnitCode(),
					rateInfo.getRemark()))
					+ " 입니다.");

			((TextView) exchangedialog_item_textview).setText(knbText
					.toString());

			((TextView) exchangedialog_item01_textview).setText(rateInfo
					.getExchangeType());
			((TextView) exchangedialog_item02_textview)
					.setText((rateInfo.getCurrencyName() + " 원"));
			((TextView) exchangedialog_item03_textview)
					.setText("@"
							+ dataFormatter.formatAmount(rateInfo.getSellRate()));
			((TextView) exchangedialog_item04_textview)
					.setText((rateInfo.getLimitAmount() + " %"));
			((TextView) exchangedialog_item05_textview)
					.setText(("@" + rateInfo.getBuyRate()));
			((TextView) exchangedialog_item06_textview)
					.setText((formatCurrency(rateInfo.getUnitCode(),
							rateInfo.getBasicRate())));
			((TextView) exchangedialog_item07_textview)
					.setText((formatCurrency(rateInfo.getUnitCode(),
							rateInfo.getRemark())));
			((TextView) exchangedialog_item08_textview)
					.setText((rateInfo.getBalance() + " 원"));

		} else if (("2").equals(rateInfo.getRateCheck())) {

			// Code "2" is the selling case and fills the same rows and labels as code "0". Only
			// the summary sentence differs, and it shows getDateText without passing it through
			// formatCurrency.
			int id_bg = getResources().getIdentifier(
					"exchange_popuop_list_bg2", "drawable", getPackageName());
			title07_layout.setBackgroundResource(id_bg);

			title08_layout.setVisibility(View.GONE);

			((TextView) exchangedialog_title02_textview)
					.setText("외화금액");
			((TextView) exchangedialog_title06_textview)
					.setText("원화금액");
			((TextView) exchangedialog_title07_textview)
					.setText("우대원화금액");

			knbText.append(rateInfo.getExchangeType() + " ");
			knbText.append(rateInfo.getCurrencyCode() + "\n");
			knbText.append((formatCurrency(rateInfo.getUnitCode(),
					rateInfo.getCurrencyName()))
					+ " 을(를) 파시면 " + "\n");
			knbText.append((rateInfo.getDateText() + "원을 " + "\n")
					+ "받으실 수 있습니다.");

			((TextView) exchangedialog_item_textview).setText(knbText
					.toString());

			((TextView) exchangedialog_item01_textview).setText(rateInfo
					.getExchangeType());
			((TextView) exchangedialog_item02_textview)
					.setText(formatCurrency(rateInfo.getUnitCode(),
							rateInfo.getCurrencyName()));
			((TextView) exchangedialog_item03_textview)
					.setText("@"
							+ dataFormatter.formatAmount(rateInfo.getSellRate()));
			((TextView) exchangedialog_item04_textview)
					.setText((rateInfo.getLimitAmount() + " %"));
			((TextView) exchangedialog_item05_textview)
					.setText(("@" + rateInfo.getBuyRate()));
			((TextView) exchangedialog_item06_textview)
					.setText((rateInfo.getDateText() + " 원"));
			((TextView) exchangedialog_item07_textview)
					.setText((rateInfo.getFlagName() + " 원"));

		}

	}

	/**
	 * Rebuilds the whole screen on every resume. Fresh top, body and bottom views replace the old
	 * ones, so fields such as amountEdit, resultView and the spinners then point at new views, and
	 * earlier input is not carried over.
	 */
	@Override
	protected void onResume() {

		super.onResume();

		LinearLayout topLayout = (LinearLayout) LayoutInflater.from(
				ExchangeCalculatorActivity.this).inflate(R.layout.top_layout,
				null);

		topLayout.findViewById(R.id.img_HomeMenu).setOnClickListener(
				menuClickListener);
		TextView title = (TextView) topLayout
				.findViewById(R.id.exchange_sub_mainTitle);
		title.setText((CharSequence) "외환환율계산기");

		this.topView = (LinearLayout) topLayout;

		if (this.topView == null) {

			throw new NullPointerException("Top View is Null");

		}

		bodyLayout = (LinearLayout) LayoutInflater.from(
				ExchangeCalculatorActivity.this).inflate(
				R.layout.exchangecalculator, null);

		flagCodeView = (TextView) bodyLayout
				.findViewById(R.id.calculator_exchangflagcode_textview);

		((ImageView) bodyLayout.findViewById(R.id.calculator_detaliview_textview))
				.setOnClickListener(detailClickListener);

		((ImageView) bodyLayout
				.findViewById(R.id.calculator_calculator_imageview))
				.setOnClickListener(calculateClickListener);

		resultView = (TextView) bodyLayout
				.findViewById(R.id.calculator_calculatorresult_textview);

		resultBottomLayout = (LinearLayout) bodyLayout
				.findViewById(R.id.calculator_result_bottom01);

		this.bodyView = (LinearLayout) bodyLayout;

		if (this.bodyView == null) {

			throw new NullPointerException("Body View is Null");

		}

		LinearLayout bottomLayout = (LinearLayout) LayoutInflater.from(
				ExchangeCalculatorActivity.this).inflate(
				R.layout.buttom_layout, null);

		bottomLayout.findViewById(R.id.img_BMenuSiteMap).setOnClickListener(
				menuClickListener);
		bottomLayout.findViewById(R.id.img_BMenuHelpDesk).setOnClickListener(
				menuClickListener);
		bottomLayout.findViewById(R.id.img_BMenuMyMenu).setOnClickListener(
				menuClickListener);
		bottomLayout.findViewById(R.id.img_BMenuAppExit).setOnClickListener(
				menuClickListener);

		this.bottomView = (LinearLayout) bottomLayout;

		if (this.bottomView == null) {

			throw new NullPointerException("Bottom View is Null");

		}

		// Clearing first leaves the root with exactly three children, which the fixed indexes 0, 1
		// and 2 below rely on.
		mainLayout.removeAllViews();

		mainLayout.addView(topView, 0,
				LayoutParamsHolder.matchWidthWrapHeight);
		mainLayout
				.addView(this.bodyView, 1, LayoutParamsHolder.buildF600Params(getResources()));
		mainLayout.addView(this.bottomView, 2,
				LayoutParamsHolder.matchWidthWrapHeight);

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// 통화선택 spinner xml 데이터와 연결
		currencySpinner = (Spinner) bodyLayout
				.findViewById(R.id.calculator_currcncy_spinner);
		// Each spinner follows the same pattern: an adapter from a string array resource, the
		// standard item and drop-down layouts, its own selection listener, and the shared touch
		// listener.
		ArrayAdapter<CharSequence> currcncy_adapter = ArrayAdapter
				.createFromResource(ExchangeCalculatorActivity.this,
						R.array.currcncy_spinner_data,
						android.R.layout.simple_spinner_item);
		currcncy_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		currencySpinner.setAdapter(currcncy_adapter);
		currencySpinner
				.setOnItemSelectedListener(new ExchangeCurrencySpinnerListener(
						this));
		currencySpinner.setOnTouchListener(spinnerTouchListener);

		// 조회단위 spinner xml 데이터와 연결
		standardsSpinner = (Spinner) bodyLayout
				.findViewById(R.id.calculator_exchangstandards_spinner);
		ArrayAdapter<CharSequence> exchangstandards_adapter = ArrayAdapter
				.createFromResource(ExchangeCalculatorActivity.this,
						R.array.exchangstandards_spinner_data,
						android.R.layout.simple_spinner_item);
		exchangstandards_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		standardsSpinner.setAdapter(exchangstandards_adapter);
		standardsSpinner
				.setOnItemSelectedListener(new ExchangeUnitSpinnerListener(this));
		standardsSpinner.setOnTouchListener(spinnerTouchListener);

		amountEdit = (EditText) bodyLayout
				.findViewById(R.id.calculator_exchangamount_edittext);
		// The same amountTextWatcher instance is attached to each newly inflated EditText rather
		// than a new watcher per resume.
		amountEdit.addTextChangedListener(amountTextWatcher);

		// 우대환율 spinner xml 데이터와 연결
		rateVipSpinner = (Spinner) bodyLayout
				.findViewById(R.id.calculator_exchangeratevip_spinner);
		ArrayAdapter<CharSequence> exchangeratevip_adapter = ArrayAdapter
				.createFromResource(ExchangeCalculatorActivity.this,
						R.array.exchangeratevip_spinner_data,
						android.R.layout.simple_spinner_item);
		exchangeratevip_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		rateVipSpinner.setAdapter(exchangeratevip_adapter);
		rateVipSpinner
				.setOnItemSelectedListener(new ExchangeRateSpinnerListener(
						this));
		rateVipSpinner.setOnTouchListener(spinnerTouchListener);

		// 조회기간 spinner xml 데이터와 연결
		foreignCurrencySpinner = (Spinner) bodyLayout
				.findViewById(R.id.calculator_foreigncurrcncy_spinner);
		ArrayAdapter<CharSequence> foreign_currcncy_adapter = ArrayAdapter
				.createFromResource(ExchangeCalculatorActivity.this,
						R.array.foreigncurrcncy_spinner_data,
						android.R.layout.simple_spinner_item);
		foreign_currcncy_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		foreignCurrencySpinner.setAdapter(foreign_currcncy_adapter);
		foreignCurrencySpinner
				.setOnItemSelectedListener(new ExchangePeriodSpinnerListener(
						this));
		foreignCurrencySpinner.setOnTouchListener(spinnerTouchListener);

		flagCodes = getResources().getStringArray(
				R.array.currcncy_spinner_flagcodedata);

	}
}
