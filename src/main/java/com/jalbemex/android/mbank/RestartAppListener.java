package com.jalbemex.android.mbank;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * @클래스명 : RestartAppListener.java 
 * @프로그램개요 : 다이얼로그에서 애플리케이션 종료 요청 처리를 담당한다.
 **/
final class RestartAppListener implements DialogInterface.OnClickListener{
    /***********************[시작 - 클래스 속성정보 선언 영역]**********************/
    private SiteMapView siteMapView;
    /************************[종료 - 클래스 속성정보 선언 영역]************************/
    
    /**********************[시작 - 클래스 인스턴스화 및 초기화 영역]*********************/
    RestartAppListener(SiteMapView siteMapView) {
        // The site map screen is used as the context and is the activity cleared away by the flags
        // below.
        this.siteMapView = siteMapView;
    }
    /************************[종료 - 클래스 생성자 및 초기화 처리 영역]************************/
    
    
    
    /****************[시작 - Event Listener 및 Handler 처리 영역]****************/
    /**
     * @프로그램개요 : 다이얼로그에서 애플리케이션 종료 요청 처리를 담당한다.
     * @param dialog
     *            - 출력된 다이얼로그 객체
     * @param which
     *            - 다이얼로그 내 구성 요소 선택 값 
     **/
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        //종료 예약을 설정한다.  
        KEBMBank.exitRequested = true;
        
        //애플리케이션 Intent 정의
        Intent intent = new Intent(siteMapView, KEBMBank.class);
        //기존 메인 액티비티를 재사용하도록 설정
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                |Intent.FLAG_ACTIVITY_CLEAR_TOP);
        //종료 처리용 인자 추가 설정
        intent.putExtra("com.jalbemex.android.mbank.appfinish", true);
        
        //메인 액티비티를 종료 요청과 함께 호출한다.
        siteMapView.startActivity(intent);
    }
    /**************[종료 - Event Listener 및 Handler 처리 영역]***************/
}
