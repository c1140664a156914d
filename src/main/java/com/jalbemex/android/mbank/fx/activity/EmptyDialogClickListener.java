/*
 * A dialog button handler, built with an ExchangeMapClickListener, whose onClick is empty and runs
 * no code.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.content.DialogInterface;

final class EmptyDialogClickListener implements DialogInterface.OnClickListener {
	
	EmptyDialogClickListener(ExchangeMapClickListener owner)
	{
		this.owner = owner;
	}
	
	private ExchangeMapClickListener owner;
	
	public void onClick(DialogInterface dialog, int which)
	{

    }
}
