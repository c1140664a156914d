package com.jalbemex.android.mbank.fx.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.jalbemex.android.mbank.common.DataFormatter;

/**
 * Keeps the translation amount field formatted and the cursor at the end after each edit.
 */
final class TranslationAmountTextWatcher implements TextWatcher {

	TranslationAmountTextWatcher(TranslationCalculatorActivity activity)
	{
		this.activity = activity;
		this.amount = "0";
		this.formatted = "0";
	}
	
	private TranslationCalculatorActivity activity;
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

		// Rewrites the field only when formatting changed the text or a non-empty input was rejected,
		// which keeps this watcher from calling itself without end.
		if(!amount.equals(formatted) || (!validInput && s.length() > 0))
			activity.amountEdit.setText(formatted);
	}
	
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	
	public void onTextChanged(CharSequence s, int start, int before,
			int count)
	{
		String changedAmount;
		
		changedAmount = s.toString();
		// Moves the cursor to the end, so text set by the formatter does not leave it in the
		// middle.
		activity.amountEdit.setSelection(changedAmount.length());
	}

}
