package com.jalbemex.android.mbank;

import android.view.View;

/**
 * @클래스명 : SiteMapCloseListener.java 
 * @프로그램개요 : 사이트맵 종료시 액티비티를 전이한다.
 **/
final class SiteMapCloseListener implements View.OnClickListener{
    /***********************[시작 - 클래스 속성정보 선언 영역]**********************/
    private SiteMapView siteMapView;
    /************************[종료 - 클래스 속성정보 선언 영역]************************/
    
    /**********************[시작 - 클래스 인스턴스화 및 초기화 영역]*********************/
    SiteMapCloseListener(SiteMapView siteMapView) {
        // The site map activity this button closes.
        this.siteMapView = siteMapView;
    }
    /************************[종료 - 클래스 생성자 및 초기화 처리 영역]************************/
    
    
    
    /****************[시작 - Event Listener 및 Handler 처리 영역]****************/
    /**
     * @프로그램개요 : 사이트맵 종료시 액티비티를 전이한다.
     * @param view
     *            - 이벤트 주체객체(View) 
     **/
    @Override
    public final void onClick(View view) {
        // The transition override has to come right after finish(). The main screen holds still
        // while the site map slides down.
        siteMapView.finish();
        siteMapView.overridePendingTransition(R.anim.hold, R.anim.slide_to_down);
    }
    /**************[종료 - Event Listener 및 Handler 처리 영역]***************/
}
