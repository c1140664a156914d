package com.lordara.android.sfilter.plugin.pki.ui;

import android.content.DialogInterface;

class CMPService$5$1 implements DialogInterface.OnClickListener {
	public void onClick(final DialogInterface dialog, final int which) {
		// 재시도.
		if (outer.retrySetPwd) {
			outer.service.pwdView.reset();
			outer.service.issueStartPop.show();
		}
		// 재시도 안하고 끄기.
		else {
			outer.service.closeService();
		}
	}

	CMPService$5$1(final CMPService$5 owner) {
		outer = owner;
	}

	final CMPService$5 outer;
}
