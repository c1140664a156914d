/*
 * Remittance calculator screen: the user picks a currency, a calculation basis, a rate option and
 * a transfer type, enters an amount and submits. onCreate sets up only an empty vertical root, and
 * onResume rebuilds the top bar, calculator body and bottom menu, wiring the spinners and buttons
 * to listener classes. buildRequest checks the amount, passes it and transferMode to setUserMoney
 * and setCalcType, and runs TranslationCalculatorLoadTask. exchangeInfo must be set before
 * refreshResultView or the detail dialog runs. Both of these branch on its calc type of 1, 2 or 3.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.app.Dialog;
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
import com.jalbemex.android.mbank.fx.rate.ExchangeDetail;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class TranslationCalculatorActivity
	extends CalculatorBase
{
	/**
	 * Listeners are created once per activity instance and reattached to the freshly inflated
	 * views on every onResume.
	 */
	private View.OnClickListener calculateListener = new TranslationCalculatorSubmitListener(
			this);
	private Spinner currencySpinner;
    
	private Spinner standardsSpinner;
	private Spinner exchangeRateSpinner;
	Spinner transferTypeSpinner;
	
	EditText amountEdit;
	
	private Dialog dialog;
	private TextView resultView;
	private TextView resultMessageView;
	private LinearLayout resultBottomLayout;
		
	int pendingDialogId = 0;
	/**
	 * When true, refreshResultView opens dialog id 1 after updating the result text; nothing here
	 * clears it.
	 */
	boolean showDialogOnUpdate = false;
	
	private String languageCode = "KO";
	
	private View.OnClickListener detailListener = new TranslationCalculatorDetailClickListener(
			this);
	private LinearLayout calculatorLayout;
	private View.OnClickListener homeMenuListener = new TranslationCalculatorMenuListener(
			this);
	private View.OnTouchListener spinnerTouchListener = new TranslationHideKeyboardTouchListener(
			this);
	private TextWatcher amountTextWatcher = new TranslationAmountTextWatcher(
			this);
	
	/**
	 * Result of the last calculation. It is null until set elsewhere, and refreshResultView and
	 * onPrepareDialog dereference it without a check, so they may only run after it is filled.
	 */
	ExchangeDetail exchangeInfo = null;
	
	InputMethodManager inputMethodManager;
	TextView flagCodeView;
	
	/**
	 * flagCodes is loaded from a string-array resource at the end of onResume; depthSevenIds is
	 * loaded in onCreate through a lookup by resource name.
	 */
	String[] flagCodes;
	String[] depthSevenIds;
	
	/**
	 * Passed to setCalcType on every request; nothing in this class changes it from 1.
	 */
	private int transferMode = 1;
		
	/**
	 * Formats amt for display with the currency code in symbol. An amount without commas has only
	 * its integer part grouped by DataFormatter.formatAmount, with the fraction kept as is. The
	 * fraction is then cut or padded to the currency's precision. Example: USD with 1234.5 groups
	 * 1234, keeps .5, pads it to .50 and returns the code, a space and the result. Any exception
	 * is swallowed, and the fallback set at the top is returned.
	 */
	private static String formatExchangeAmount(String symbol, String amt)
	{
		String amount = null;
		
		new DataFormatter();
		try
		{
			// Fallback value, returned if a later step throws.
			amount = (symbol + " " + amt);
			if (amt == null) {
				amt = "";
			}
			String strIntPart = null;
			String strDecPart = null;
			
			// A comma means the text is already grouped, so it is left alone. Otherwise only the
			// part before the first dot is grouped, so that formatting cannot alter the decimals.
			if (amt.indexOf(",") == -1)
			{
				if (amt.indexOf(".") != -1)
				{
					strIntPart = amt.substring(0, amt.indexOf("."));
					strDecPart = amt.substring(amt.indexOf("."));
									
					amt = DataFormatter.formatAmount(strIntPart) + strDecPart;
				}
				else
				{
					amt = DataFormatter.formatAmount(amt);
				}
			}
			
			// Currencies without minor units drop the fraction; all others show two decimals
			if (("KRW".equalsIgnoreCase(symbol)) || 
			   ("JPY".equalsIgnoreCase(symbol)) || 
			   ("IDR".equalsIgnoreCase(symbol)) || 
			   ("ITL".equalsIgnoreCase(symbol)) || 
			   ("ESP".equalsIgnoreCase(symbol)) || 
			   ("PTE".equalsIgnoreCase(symbol)))
			{
				if (amt.indexOf(".") != -1)
				{
					amt = amt.substring(0, amt.indexOf("."));
				}
			}
			else if (amt.indexOf(".") == -1)
			{
				// No fraction at all: append two zeros, so 5 becomes 5.00.
				amt = amt + ".00";
			}
			else if (amt.length() > amt.indexOf(".") + 3)
			{
				// More than two digits after the dot are truncated, not rounded, so 1.2345 becomes
				// 1.23.
				amt = amt.substring(0, amt.indexOf(".") + 3);
			}
			else
			{
				// With one or zero fraction digits, padding with two zeros and then cutting to two
				// places turns 1.5 into 1.50 and "1." into 1.00.
				amt = amt + "00";
				amt = amt.substring(0, amt.indexOf(".") + 3);
			}
			
			// Won amounts get the Korean won suffix and no code; every other currency shows its
			// code, a space and the amount.
			if (("KO".equalsIgnoreCase("KO")) && ("KRW".equalsIgnoreCase(symbol))) {
	        amount = amt + "원";
			} else {
	        	amount = symbol + " " + amt;
			}
		
		}
		catch (Exception ex) {}
		
		return amount;
	}
	
	/**
	 * Checks the amount field before a request. Empty text, or a comma-stripped integer of zero or
	 * less, sets the same error message and shows the error dialog. Otherwise the stripped,
	 * trimmed amount and transferMode go to the base class, and TranslationCalculatorLoadTask
	 * starts with the single argument START. Example: "1,500" is parsed as 1500 and passes.
	 */
	protected final void buildRequest()
	{
		if ("".equals(this.amountEdit.getText().toString()))
		{
			setErrorMessageId(R.string.err_messg_calculator_00);
			
			showErrorDialog();
		}
		else if (Integer.parseInt(this.amountEdit.getText().toString().replace(",", "")) <= 0)
		{
			setErrorMessageId(R.string.err_messg_calculator_00);
			
			showErrorDialog();
		}
		else
		{
			setUserMoney(this.amountEdit.getText().toString().replace(",", "").trim());
			setCalcType(this.transferMode);
			
			new TranslationCalculatorLoadTask(this).execute(new String[] { "START" });
		}
	}
	
	/**
	 * Shows the result panel and fills the result text from exchangeInfo by calc type. Type 1
	 * shows the required won for the domestic or overseas region. Type 2 shows the foreign amount
	 * with the currency name and code. Type 3 shows the converted won plus a two-line note. Any
	 * other type leaves the text unchanged but still shows the panel. When showDialogOnUpdate is
	 * set, the detail dialog with id 1 follows.
	 */
	public final void refreshResultView()
	{
		new DataFormatter();
		
		this.resultBottomLayout.setVisibility(View.VISIBLE);
		if ("1".equals(this.exchangeInfo.getCalcType()))
		{
			if ("국내".equals(this.exchangeInfo.getRegion())) {
				this.resultView.setText(this.exchangeInfo.getDomesticRequiredWon() + " 원");
			} else {
				this.resultView.setText(this.exchangeInfo.getOverseasRequiredWon() + " 원");
			}
		}
		else if ("2".equals(this.exchangeInfo.getCalcType()))
		{
			this.resultView.setText(this.exchangeInfo.getCurrencyName() + " " + DataFormatter.formatAmount(this.exchangeInfo.getForeignAmount()) + " " + this.exchangeInfo.getCurrencyCode());
		}
		else if ("3".equals(this.exchangeInfo.getCalcType()))
		{
			this.resultView.setText(DataFormatter.formatAmount(this.exchangeInfo.getConvertedWon()) + " 원");
			this.resultMessageView.setText(getResources().getString(R.string.calculator_result_message_01) + "\n" + getResources().getString(R.string.calculator_result_message_02));
		}
		if (this.showDialogOnUpdate) {
			showDialog(1);
		}
	}
	
	/**
	 * Shows the error message set before the call, then clears the amount and hides the result.
	 */
	final void resetInput()
	{
		showErrorDialog();
		this.amountEdit.setText("");
		this.resultBottomLayout.setVisibility(View.GONE);
	}

	/**
	 * Builds only the empty vertical root and loads depthSevenIds; the child views are attached in
	 * onResume, which clears mainLayout and fills it again.
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		this.mainLayout = new LinearLayout(this);
		this.mainLayout.setLayoutParams(LayoutParamsHolder.fillParams);
		this.mainLayout.setOrientation(LinearLayout.VERTICAL);
		setContentView(this.mainLayout);
		this.depthSevenIds = getResources().getStringArray(getResources().getIdentifier("depth7id", "array", getPackageName()));
	}
	
	/**
	 * Builds a title-less dialog from the currencytranslationdialog layout for any id and keeps it
	 * in the dialog field. Its content is filled on each showing by onPrepareDialog.
	 */
	protected Dialog onCreateDialog(int id)
	{
		this.dialog = null;
		this.dialog = new Dialog(this);
		this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.dialog.setContentView(R.layout.currencytranslationdialog);
		
		return this.dialog;
	}
	
	/**
	 * Fills the detail dialog from exchangeInfo each time it is shown. All three calc types reuse
	 * rows item01 to item10, relabelling titles 03 and 07. Type 3 also swaps the title layouts to
	 * their second variants and fills item11 to item13. Any other calc type leaves the views as
	 * they were last set.
	 */
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		DataFormatter formatter = new DataFormatter();
		ImageView closebutton = (ImageView)dialog.findViewById(
			R.id.currencytranslationdialog_close_imageview);
		
		// A new listener is attached on every showing, replacing the previous one.
		closebutton.setOnClickListener(new TranslationCalculatorDismissListener(
				this));
		
		StringBuilder itemBuilder = new StringBuilder();
		
		TextView descriptionView = (TextView)dialog.findViewById(
			R.id.translationdialog_item);
		
		TextView item01 = (TextView)dialog.findViewById(
			R.id.item01);
		TextView item02 = (TextView)dialog.findViewById(
			R.id.item02);
		TextView item03 = (TextView)dialog.findViewById(
			R.id.item03);
		TextView item04 = (TextView)dialog.findViewById(
			R.id.item04);
		TextView item05 = (TextView)dialog.findViewById(
			R.id.item05);
		TextView item06 = (TextView)dialog.findViewById(
			R.id.item06);
		TextView item07 = (TextView)dialog.findViewById(
			R.id.item07);
		TextView item08 = (TextView)dialog.findViewById(
			R.id.item08);
		TextView item09 = (TextView)dialog.findViewById(
			R.id.item09);
		TextView item10 = (TextView)dialog.findViewById(
			R.id.item10);
		TextView item11 = (TextView)dialog.findViewById(
			R.id.item11);
		TextView item12 = (TextView)dialog.findViewById(
			R.id.item12);
		TextView item13 = (TextView)dialog.findViewById(
			R.id.item13);
		
		TextView itemTitle03 = (TextView)dialog.findViewById(
				R.id.title03);
		TextView itemTitle07 = (TextView)dialog.findViewById(
				R.id.title07);
		
		LinearLayout itemLayout03Title01 = (LinearLayout)dialog.findViewById(
			R.id.itemtitle_03_01);
		
		LinearLayout itemLayout07Title01 = (LinearLayout)dialog.findViewById(
			R.id.itemtitle_07_01);
				
		LinearLayout itemLayout09Title01 = (LinearLayout)dialog.findViewById(
			R.id.itemtitle_09_01);
		
		LinearLayout itemLayout03Title02 = (LinearLayout)dialog.findViewById(
			R.id.itemtitle_03_02);
		
		LinearLayout itemLayout07Title02 = (LinearLayout)dialog.findViewById(
			R.id.itemtitle_07_02);
				
		LinearLayout itemLayout09Title02 = (LinearLayout)dialog.findViewById(
			R.id.itemtitle_09_02);
		
		// Rates show grouped thousands and exactly two decimals, so 1234.5 becomes 1,234.50.
		DecimalFormat df = new DecimalFormat("###,###,##0.00");
		
		if ("1".equals(this.exchangeInfo.getCalcType()))
		{
			itemLayout03Title01.setVisibility(View.VISIBLE);
			itemLayout07Title01.setVisibility(View.VISIBLE);
			itemLayout09Title01.setVisibility(View.VISIBLE);
			itemLayout03Title02.setVisibility(View.GONE);
			itemLayout07Title02.setVisibility(View.GONE);
			itemLayout09Title02.setVisibility(View.GONE);
			
			itemTitle03.setText("원화금액");
			itemTitle07.setText("필요한원화");
			
			itemBuilder.append("인터넷 뱅킹을 이용하여\n");
			itemBuilder.append(this.exchangeInfo.getCurrencyName() + " ");
			itemBuilder.append(
					com.jalbemex.android.mbank.common.DataFormatter.formatAmount(this.exchangeInfo.getInputAmount()) + " " + this.exchangeInfo.getSendCurrencyCode() + "를 " + "\n");
			itemBuilder.append(this.exchangeInfo.getRegion() + " 다른 은행으로 외화송금 하실때\n필요한 원화금액은");
			
			// Type 1 uses the domestic figures when the region is 국내 or the online flag is on, and
			// the overseas figures otherwise.
			if (("국내".equals(this.exchangeInfo.getRegion())) || 
					("on".equals(this.exchangeInfo.getOnlineFlag()))) {
				itemBuilder.append(this.exchangeInfo.getDomesticRequiredWon() + " 원 입니다.");
			} else {
				itemBuilder.append(this.exchangeInfo.getOverseasRequiredWon() + " 원 입니다.");
			}
			
			descriptionView.setText(itemBuilder);
			
			item01.setText(this.exchangeInfo.getCurrencyName());
			
			String formattedAmount = this.exchangeInfo.getInputAmount();
			item02.setText(formatExchangeAmount(this.exchangeInfo.getSendCurrencyCode(), DataFormatter.formatAmount(formattedAmount)));
			if (("국내".equals(this.exchangeInfo.getRegion())) || ("on".equals(this.exchangeInfo.getOnlineFlag()))) {
				// The won-amount row is total minus base, computed as longs. For example, a total
				// of 1300000 and a base of 1250000 give 50000 before commas are inserted. Both
				// strings must be plain integers for parseLong.
				item03.setText(formatter.applyRuleChain("InsCommaToNumber", Long.toString(Long.parseLong(this.exchangeInfo.getDomesticTotalWon()) - Long.parseLong(this.exchangeInfo.getDomesticBaseWon()))) + " 원");
			} else {
				item03.setText(formatter.applyRuleChain("InsCommaToNumber", Long.toString(Long.parseLong(this.exchangeInfo.getOverseasTotalWon()) - Long.parseLong(this.exchangeInfo.getOverseasBaseWon()))) + " 원");
			}
			
			// Both rate rows read getBranchRate in this branch, while type 2 uses the internet
			// rate for item04.
			item04.setText("@ " + df.format(Double.parseDouble(this.exchangeInfo.getBranchRate())) + " (인터넷)");
			
			item05.setText("@ " + df.format(Double.parseDouble(this.exchangeInfo.getBranchRate())) + " (영업점)");
			
			item06.setText(this.exchangeInfo.getSendRatePercent() + " %");
			
			if (("국내".equals(this.exchangeInfo.getRegion())) || 
					("on".equals(this.exchangeInfo.getOnlineFlag()))) {
				item07.setText(this.exchangeInfo.getDomesticRequiredWon() + " 원(인터넷)");
			} else {
				item07.setText(this.exchangeInfo.getOverseasRequiredWon() + " 원(인터넷)");
			}
			// The branch row tests region 해외 directly and ignores the online flag, unlike the rows
			// around it.
			if ("해외".equals(this.exchangeInfo.getRegion())) {
				item08.setText(this.exchangeInfo.getOverseasBranchWon() + " 원(영업점)");
			} else {
				item08.setText(this.exchangeInfo.getDomesticBranchWon() + " 원(영업점)");
			}
			if (("국내".equals(this.exchangeInfo.getRegion())) || 
					("on".equals(this.exchangeInfo.getOnlineFlag()))) {
				item09.setText(this.exchangeInfo.getDomesticInternetSummaryWon() + " 원(인터넷)");
			} else {
				item09.setText(this.exchangeInfo.getOverseasInternetSummaryWon() + " 원(인터넷)");
			}
			item10.setText(this.exchangeInfo.getBranchSummaryWon() + " 원(영업점)");
			
		}
		else if ("2".equals(this.exchangeInfo.getCalcType()))
		{
			itemLayout03Title01.setVisibility(View.VISIBLE);
			itemLayout07Title01.setVisibility(View.VISIBLE);
			itemLayout09Title01.setVisibility(View.VISIBLE);
			itemLayout03Title02.setVisibility(View.GONE);
			itemLayout07Title02.setVisibility(View.GONE);
			itemLayout09Title02.setVisibility(View.GONE);
			itemTitle03.setText("해외송금");
			itemTitle07.setText("남은원화");
			
			itemBuilder.append("인터넷 뱅킹을 이용하여");
			itemBuilder.append(
					com.jalbemex.android.mbank.common.DataFormatter.formatAmount(this.exchangeInfo.getInputAmount()) + " 원을" + " \n");
			itemBuilder.append(this.exchangeInfo.getRegion() + " 다른은행으로 외화송금 하시면\n");
			itemBuilder.append(this.exchangeInfo.getCurrencyName());
			itemBuilder.append(
					formatter.applyRuleChain("Curry", this.exchangeInfo.getForeignAmount()) + 
					" " + this.exchangeInfo.getCurrencyCode() + "를\n송금하실 수 있습니다.");
			
			descriptionView.setText(itemBuilder);
			
			item01.setText(this.exchangeInfo.getCurrencyName());
			
			item02.setText(formatExchangeAmount(this.exchangeInfo.getCurrencyCode(), this.exchangeInfo.getForeignAmount()));
			
			item03.setText(DataFormatter.formatAmount(this.exchangeInfo.getRemittanceWon()) + " 원");
			
			item04.setText("@" + df.format(Double.parseDouble(this.exchangeInfo.getInternetRate())) + " " + "(인터넷)");
			
			item05.setText("@" + df.format(Double.parseDouble(this.exchangeInfo.getBranchRate())) + " " + "(영업점)");
					
			item06.setText(this.exchangeInfo.getRatePercent() + " %");
			
			// Round-tripping through parseLong and toString normalises integer text, so "007"
			// becomes "7", before the Curry rule is applied. Fractional text makes parseLong
			// throw.
			item07.setText(formatter.applyRuleChain("Curry", Long.toString(Long.parseLong(this.exchangeInfo.getInternetRemainWon()))) +
					" 원" + "(인터넷)");
			
			item08.setText(formatter.applyRuleChain("Curry", Long.toString(Long.parseLong(this.exchangeInfo.getBranchRemainWon()))) + " 원" + "(영업점)");
			
			item09.setText(DataFormatter.formatAmount(this.exchangeInfo.getRemittanceInternetSummaryWon()) + " 원" + "(인터넷)");
					
			item10.setText(DataFormatter.formatAmount(this.exchangeInfo.getRemittanceBranchSummaryWon()) + " 원" + "(영업점)");
			
		}
		else if ("3".equals(this.exchangeInfo.getCalcType()))
		{
			// Conversion to won shows the second title variant of rows 03, 07 and 09 and hides the
			// first.
			itemLayout03Title01.setVisibility(View.GONE);
			itemLayout07Title01.setVisibility(View.GONE);
			itemLayout09Title01.setVisibility(View.GONE);
			itemLayout03Title02.setVisibility(View.VISIBLE);
			itemLayout07Title02.setVisibility(View.VISIBLE);
			itemLayout09Title02.setVisibility(View.VISIBLE);
			itemTitle03.setText("원화금액");
			itemTitle07.setText("필요한원화");
			
			itemBuilder.append("송금 받은");
			itemBuilder.append(this.exchangeInfo.getCurrencyName() + "\n");
			itemBuilder.append(
					DataFormatter.formatAmount(this.exchangeInfo.getInputAmount()) + this.exchangeInfo.getCurrencyCode() + " 를");
			itemBuilder.append("원화로 환전하시면\n");
			itemBuilder.append(
					DataFormatter.formatAmount(this.exchangeInfo.getConvertedWon()) + " 원 입니다.");
			
			descriptionView.setText(itemBuilder);
			
			item01.setText(this.exchangeInfo.getCurrencyName());
			
			item02.setText(formatExchangeAmount(this.exchangeInfo.getCurrencyCode(), this.exchangeInfo.getInputAmount()));
			
			item03.setText(DataFormatter.formatAmount(this.exchangeInfo.getConvertedWon()) + "원");
			
			item06.setText(DataFormatter.formatAmount(this.exchangeInfo.getRatePercent()) + " %");
						
			item11.setText("@" + df.format(Double.parseDouble(this.exchangeInfo.getAppliedRate())));
			
			// Net won is converted minus deducted, computed as doubles. BigDecimal.toPlainString
			// avoids exponent notation for large values. For example, 150000 minus 2000 gives
			// 148000.0 before formatAmount.
			item12.setText(DataFormatter.formatAmount(BigDecimal.valueOf
					(Double.parseDouble(this.exchangeInfo.getConvertedWon()) - 
							Double.parseDouble(this.exchangeInfo.getDeductedWon())).toPlainString()) + " 원");
			
			// item13 shows one of two fixed texts, chosen by whether the remittance won value
			// exceeds 100.
			if (Double.parseDouble(this.exchangeInfo.getRemittanceWon()) > 100)
			{
				item13.setText("10,000");
							
			}
			else 
			{
				item13.setText("0원");
			}
			
		}
	}
	
	/**
	 * Inflates the top bar, calculator body and bottom menu again on every resume and replaces
	 * whatever mainLayout held. Afterwards, view fields such as amountEdit, resultView and the
	 * spinners point at new views. Each spinner's adapter comes from a string-array resource, and
	 * each spinner gets its own selection listener plus the shared keyboard-hiding touch listener.
	 */
	protected void onResume()
	{
		super.onResume();
		LayoutInflater mInflater = LayoutInflater.from(this);
		final LinearLayout topLayout = (LinearLayout)mInflater.inflate(
			R.layout.top_layout, null);
		topLayout.findViewById(R.id.img_HomeMenu).setOnClickListener(
				this.homeMenuListener);
		
		final TextView exchangesubTitle = (TextView)topLayout.findViewById(
				R.id.exchange_sub_mainTitle);		
		exchangesubTitle.setText("외화송금계산기");
		
		this.topView = topLayout;
		// Each section is checked right after assignment, so a missing view is reported with the
		// name of the section that failed.
		if (this.topView == null)
			throw new NullPointerException("Top View is Null");
		
		mInflater = LayoutInflater.from(this);
		
		this.calculatorLayout = (LinearLayout)mInflater.inflate(
				R.layout.translationcalculator, null);
		
		this.flagCodeView = 
				((TextView)this.calculatorLayout.findViewById(
					R.id.calculator_transferflagcode_textview));
		this.resultMessageView = ((TextView)this.calculatorLayout.findViewById(
			R.id.calculator_transferresultmessage_textview));
		
		this.resultView = ((TextView)this.calculatorLayout.findViewById(
			R.id.calculator_transfercalculatorresult_textview));
		
		this.resultBottomLayout = ((LinearLayout)this.calculatorLayout.findViewById(
			R.id.calculator_result_bottom02));
		
		((ImageView)this.calculatorLayout.findViewById(
			R.id.calculator_transferdetaliview_textview)).setOnClickListener(
			this.detailListener);
		
		((ImageView)this.calculatorLayout.findViewById(
			R.id.calculator_transfercalculator_imageview)).setOnClickListener(
				this.calculateListener);
		
		this.bodyView = this.calculatorLayout;
		if (this.bodyView == null)
			throw new NullPointerException("Body View is Null");
		
		final LinearLayout menuLayout = (LinearLayout)mInflater.inflate(
			R.layout.buttom_layout, null);
		// All four bottom buttons and the home image share the single
		// TranslationCalculatorMenuListener instance.
		menuLayout.findViewById(R.id.img_BMenuSiteMap).setOnClickListener(
				this.homeMenuListener);
		menuLayout.findViewById(R.id.img_BMenuHelpDesk).setOnClickListener(
				this.homeMenuListener);
		menuLayout.findViewById(R.id.img_BMenuMyMenu).setOnClickListener(
				this.homeMenuListener);
		menuLayout.findViewById(R.id.img_BMenuAppExit).setOnClickListener(
				this.homeMenuListener);
		
		this.bottomView = menuLayout;
		if (this.bottomView == null) {
			throw new NullPointerException("Bottom View is Null");
		}
		// Clearing first stops repeated resumes from stacking duplicate sections. The three
		// sections go at fixed indexes 0, 1 and 2, and the body uses height params built from
		// resources.
		this.mainLayout.removeAllViews();
		
		this.mainLayout.addView(this.topView, 0, LayoutParamsHolder.matchWidthWrapHeight);
		this.mainLayout.addView(this.bodyView, 1, LayoutParamsHolder.buildF600Params(
				getResources()));
		this.mainLayout.addView(this.bottomView, 2, LayoutParamsHolder.matchWidthWrapHeight);
		
		this.inputMethodManager = 
				((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE));
		
		this.currencySpinner = (Spinner)this.calculatorLayout.findViewById(
			R.id.calculator_currcncytransfer_spinner);
		
		ArrayAdapter<CharSequence> currencyAdapter = ArrayAdapter.createFromResource(this, 
				R.array.currcncy_spinner_data, android.R.layout.simple_spinner_item);
		currencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.currencySpinner.setAdapter(currencyAdapter);
		this.currencySpinner.setOnItemSelectedListener(
				new TranslationCalculatorCountryListener(this));
		this.currencySpinner.setOnTouchListener(this.spinnerTouchListener);
		
		this.standardsSpinner = (Spinner)this.calculatorLayout.findViewById(
				R.id.calculator_transferstandards_spinner);
		ArrayAdapter<CharSequence> standardsAdapter = ArrayAdapter.createFromResource(this, 
				R.array.transferstandards_spinner_data, android.R.layout.simple_spinner_item);
		standardsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.standardsSpinner.setAdapter(standardsAdapter);
		this.standardsSpinner.setOnItemSelectedListener(
				new TranslationCalculatorTypeListener(this));
		this.standardsSpinner.setOnTouchListener(this.spinnerTouchListener);
		
		
		this.amountEdit = (EditText)this.calculatorLayout.findViewById(
				R.id.calculator_transferamount_edittext);
		// The watcher is attached to the newly inflated EditText, so each resume adds it once to
		// that new view.
		this.amountEdit.addTextChangedListener(this.amountTextWatcher);
		
		this.exchangeRateSpinner = (Spinner)this.calculatorLayout.findViewById(
				R.id.calculator_transferexchangerate_spinner);
		ArrayAdapter<CharSequence> exchangeRateAdapter = ArrayAdapter.createFromResource(this, 
				R.array.transferexchangerate_spinner_data, android.R.layout.simple_spinner_item);
		exchangeRateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.exchangeRateSpinner.setAdapter(exchangeRateAdapter);
		this.exchangeRateSpinner.setOnItemSelectedListener(
				new TranslationCalculatorPercentListener(this));
		this.exchangeRateSpinner.setOnTouchListener(this.spinnerTouchListener);
		
		
		this.transferTypeSpinner = (Spinner)this.calculatorLayout.findViewById(
				R.id.calculator_transfertype_spinner);
		ArrayAdapter<CharSequence> transferTypeAdapter = ArrayAdapter.createFromResource(this, 
				R.array.transfertype_spinner_data, android.R.layout.simple_spinner_item);
		transferTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.transferTypeSpinner.setAdapter(transferTypeAdapter);
		this.transferTypeSpinner.setOnItemSelectedListener(
				new TranslationCalculatorCurrencyListener(this));
		this.transferTypeSpinner.setOnTouchListener(this.spinnerTouchListener);
		
		this.flagCodes = 
				getResources().getStringArray(R.array.currcncy_spinner_flagcodedata);
	}
}
