package com.jalbemex.android.mbank.fx.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.jalbemex.android.mbank.common.DataFormatter;

/**
 * Keeps the exchange amount field formatted and the cursor at the end.
 */
final class ExchangeAmountTextWatcher implements TextWatcher {

	ExchangeAmountTextWatcher(ExchangeCalculatorActivity activity)
	{
		this.activity = activity;		
		this.amount = "0";
		this.formatted = "0";
	}
	
	private ExchangeCalculatorActivity activity;
	private String amount;
	private String formatted;
				
	public void afterTextChanged(Editable s)
	{
		boolean validInput;
		
		// 13자리 이상은 '0' 또는 '1'로 시작할 때만 허용
		validInput = !"".equals(s.toString()) && 
					 (s.toString().length() < 13 ||
					  s.charAt(0) == '0' ||
					  s.charAt(0) == '1') ;
					  
		if(validInput)
			amount = s.toString();
		else 
			amount = "0";
		
		new DataFormatter();
		formatted = DataFormatter.formatNumberOrZero(amount);

		// The text is set only when it differs or a non-empty input was rejected, which stops this
		// watcher from triggering itself forever.
		if(!amount.equals(formatted) || (!validInput && s.length() > 0))
			activity.amountEdit.setText(formatted);
	}
	
	public void beforeTextChanged(CharSequence s, int start, int count, 
			int after)
	{      

	}

	public void onTextChanged(CharSequence s, int start, int before,
			int count)
	{
		String changedAmount;
		
		changedAmount = s.toString();
		// Puts the cursor at the end after each change, including the formatter's own rewrite.
		activity.amountEdit.setSelection(changedAmount.length());
	}

}
