/*
 * A dialog button handler, built with a TranslationCalculatorMenuListener, whose onClick is empty,
 * so pressing the button runs no code of its own.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.content.DialogInterface;

final class AverageEmptyDialogClickListener implements DialogInterface.OnClickListener {

	AverageEmptyDialogClickListener(TranslationCalculatorMenuListener owner)
	{
		this.owner = owner;
	}
	
	private TranslationCalculatorMenuListener owner;
	
	public void onClick(DialogInterface dialog, int which)
	{

    }
}
