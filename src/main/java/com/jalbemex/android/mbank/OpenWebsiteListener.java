package com.jalbemex.android.mbank;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * @클래스명 : OpenWebsiteListener.java 
 * @프로그램개요 : 다이얼로그에서 모바일 홈페이지 이동 버튼 처리를 담당한다.
 **/
final class OpenWebsiteListener implements DialogInterface.OnClickListener{
    /***********************[시작 - 클래스 속성정보 선언 영역]**********************/
    private SiteMapView siteMapView;
    /************************[종료 - 클래스 속성정보 선언 영역]************************/
    
    /**********************[시작 - 클래스 인스턴스화 및 초기화 영역]*********************/
    OpenWebsiteListener(SiteMapView siteMapView) {
        // The site map screen is used as the context that starts the view intent.
        this.siteMapView = siteMapView;
    }
    /************************[종료 - 클래스 생성자 및 초기화 처리 영역]************************/
    
    
    
    /****************[시작 - Event Listener 및 Handler 처리 영역]****************/
    /**
     * @프로그램개요 : 다이얼로그에서 모바일 홈페이지 이동 버튼 처리를 담당한다.
     * @param dialog
     *            - 출력된 다이얼로그 객체
     * @param which
     *            - 다이얼로그 내 구성 요소 선택 값 
     **/
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        //모바일 홈페이지로 이동한다.
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.bank.example"));
        // ACTION_VIEW hands the address to whatever app handles it, usually a browser. This screen
        // stays underneath.
        siteMapView.startActivity(webIntent);
    }
    /**************[종료 - Event Listener 및 Handler 처리 영역]***************/
}
