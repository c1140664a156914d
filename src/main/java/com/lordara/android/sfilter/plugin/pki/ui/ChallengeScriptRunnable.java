/*
 * Calls, in the bridge service's WebView, the JavaScript function named by the callback runner's
 * script, passing the challenge password as a double-quoted argument.
 */
package com.lordara.android.sfilter.plugin.pki.ui;

class ChallengeScriptRunnable implements Runnable {
    final PKIUIBridgeService.PKIBridgeJS.ChallengeCallbackRunner owner;
    final String challPwd;

    ChallengeScriptRunnable(PKIUIBridgeService.PKIBridgeJS.ChallengeCallbackRunner callback, String challPwd) {
        owner = callback;
        this.challPwd = challPwd;
    }

    public void run() {
        owner.this$1.this$0.webView.loadUrl("javascript:" + owner.val$script + "(\"" + challPwd + "\")");
    }
}
