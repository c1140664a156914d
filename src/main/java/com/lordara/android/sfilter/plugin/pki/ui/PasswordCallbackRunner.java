/*
 * Takes the value passed to callBack and posts a PostScriptRunnable to the WebView's handler, so
 * the script call runs on that handler's thread.
 */
package com.lordara.android.sfilter.plugin.pki.ui;

class PasswordCallbackRunner implements com.lordara.android.sfilter.plugin.pki.PasswordTextCreator.PasswordCallBackRunner {
    final PKIUIBridgeService.PKIBridgeJS owner;
    final String script;

    PasswordCallbackRunner(PKIUIBridgeService.PKIBridgeJS js, String callback) {
        owner = js;
        script = callback;
    }

    public void callBack(String enc) {
        owner.this$0.getWebView().getHandler().post(new PostScriptRunnable(this, enc));
    }
}
