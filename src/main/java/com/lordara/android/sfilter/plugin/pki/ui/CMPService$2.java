/*
 * Runs certificate renewal behind a progress dialog that cannot be cancelled. start, on the UI
 * thread, shows the dialog and starts the worker, and doTask, on that worker, calls doUpdateIssue
 * and passes its result to taskEnded.
 */
package com.lordara.android.sfilter.plugin.pki.ui;

import android.app.ProgressDialog;

/**
 * 인증서 갱신 작업: 진행 대화상자를 띄우고 CMPService$2$1 스레드에서 doTask()를 실행한다.
 * 끝나면 CMPService$2$0가 대화상자를 닫는다.
 */
class CMPService$2 {
	final CMPService service;
	final String password;
	ProgressDialog dlgProgress;

	CMPService$2(CMPService service, String password) {
		this.service = service;
		this.password = password;
	}

	void start() {
		dlgProgress = ProgressDialog.show(service.getActivity(), CMPService.TITLE_UPDATE, CMPService.MSG_WORKING, true, false);
		new CMPService$2$1(this).start();
	}

	void doTask() {
		String error = service.doUpdateIssue(password);
		// This is posted before taskEnded posts its own alerts, so the progress dialog closes
		// first.
		service.getActivity().runOnUiThread(new CMPService$2$0(this));
		service.taskEnded(CMPService.TITLE_UPDATE, error, "인증서를 갱신했습니다.");
	}
}
