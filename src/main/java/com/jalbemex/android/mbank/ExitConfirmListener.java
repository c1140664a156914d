package com.jalbemex.android.mbank;

import android.content.DialogInterface;
import android.util.Log;

/**
 * @클래스명 : ExitConfirmListener.java 
 * @프로그램개요 : 종료 확인 메시지 다이얼로그에서 확인용 버튼을 담당한다.
 **/
final class ExitConfirmListener implements DialogInterface.OnClickListener{
    /***********************[시작 - 클래스 속성정보 선언 영역]**********************/
    private KEBMBank bank;
    /************************[종료 - 클래스 속성정보 선언 영역]************************/
    
    /**********************[시작 - 클래스 인스턴스화 및 초기화 영역]*********************/
    ExitConfirmListener(KEBMBank bank) {
        this.bank = bank;
    }
    /************************[종료 - 클래스 생성자 및 초기화 처리 영역]************************/
    
    
    
    /****************[시작 - Event Listener 및 Handler 처리 영역]****************/
    /**
     * @프로그램개요 : 종료 확인 메시지 다이얼로그에서 확인용 버튼을 담당한다.
     * @param dialog
     *            - 출력된 다이얼로그 객체
     * @param which
     *            - 다이얼로그 내 구성 요소 선택 값 
     **/
    @Override
    public final void onClick(DialogInterface dialog, int which) {
		//HTTP 프록시 리소스 회수 요청
	    if(KEBMBank.proxyClient != null) {
	        // Shutdown failures are only logged, so finish() always runs.
	        try {
	            KEBMBank.proxyClient.shutdown();
	        }
	        catch(Exception e) {
	            Log.w("MainActivity", "SHTTPProxy shutdown error", e);
	        }
	        // Cleared even after a failed shutdown, so a later exit skips the shutdown call.
	        KEBMBank.proxyClient = null;
	    }

        //애플리케이션 종료
        bank.finish();
    }
    /**************[종료 - Event Listener 및 Handler 처리 영역]***************/
}
