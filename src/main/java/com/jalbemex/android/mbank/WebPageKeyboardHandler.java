/*
 * Applies requests from WebPageView on the handler's thread. Message 1 updates the title and
 * steps. Message 2 reconfigures the web view's focused field for a keypad kind, which arrives as
 * an Integer in obj.
 */
package com.jalbemex.android.mbank;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

final class WebPageKeyboardHandler
extends Handler {

	final WebPageView webPage;

	WebPageKeyboardHandler(WebPageView view) {
		webPage = view;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		// obj must be a String title; arg1 and arg2 pass straight through.
		case 1:
			webPage.setTitleAndSteps((String)msg.obj, msg.arg1, msg.arg2);
			break;

		case 2:
			Integer keypad = (Integer)msg.obj;
			Log.d("WebPageView", "DEBUG - SetKeyBoard[" + keypad + "]");
			// Assumes the focused child is an EditText; when nothing has focus it is null and
			// every step below is skipped.
			EditText editText = (EditText) webPage.webView.getFocusedChild();
			if(editText != null)
			{
				editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
				editText.setOnEditorActionListener(new HideKeyboardOnDoneListener(this));
			}
			try{ 
				// A keypad value other than 0, 1 or 2 leaves the input type unchanged; each
				// handled kind waits 100 ms on this thread before setting it.
				if(keypad == 0) //InputType.TYPE_CLASS_PHONE 
				{ 
					Log.d("NFilterPlugin", "DEBUG - TYPE_CLASS_PHONE");
						if(editText != null)
						{
							Log.d("NFilterPlugin", "DEBUG - TYPE_CLASS_PHONE Find");
							Thread.sleep(100);
							editText.setInputType(163);
						}
				} 
				else if(keypad == 1) // InputType.TYPE_CLASS_NUMBER:
				{
					Log.d("NFilterPlugin", "DEBUG - TYPE_CLASS_NUMBER");
						if(editText != null)
						{
							
							Thread.sleep(100);
							editText.setInputType(162);
						}
				}
				else if(keypad == 2) // InputType.TYPE_CLASS_TEXT
				{
					Log.d("NFilterPlugin", "DEBUG - TYPE_CLASS_TEXT");
						if(editText != null)
						{
							Thread.sleep(100);
							editText.setPrivateImeOptions("defaultInputmode=korea");
							editText.setInputType(161);
						}
				}
			} catch (InterruptedException e1) { e1.printStackTrace(); }
			break;
		}
	}
}
