/*
 * Runs on the WebView's handler, calling the JavaScript function named by the runner's script with
 * the value as a double-quoted argument.
 */
package com.lordara.android.sfilter.plugin.pki.ui;

class PostScriptRunnable implements Runnable {
    final PasswordCallbackRunner owner;
    final String enc;

    PostScriptRunnable(PasswordCallbackRunner passwordCallbackRunner, String pwdEnc) {
        owner = passwordCallbackRunner;
        enc = pwdEnc;
    }

    public void run() {
        owner.owner.this$0.getWebView().loadUrl("javascript:" + owner.script + "(\"" + enc + "\")");
    }
}
