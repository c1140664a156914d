package com.jalbemex.android.mbank;

import android.content.Intent;
import android.view.View;

/**
 * @클래스명 : SiteMapOpenListener.java 
 * @프로그램개요 : 사이트맵 오픈 버튼 처리를 담당한다.
 **/
final class SiteMapOpenListener implements View.OnClickListener{
    /***********************[시작 - 클래스 속성정보 선언 영역]**********************/
    private KEBMBank bank;
    /************************[종료 - 클래스 속성정보 선언 영역]************************/
    
    /**********************[시작 - 클래스 인스턴스화 및 초기화 영역]*********************/
    SiteMapOpenListener(KEBMBank bank) {
        // Holds the main activity; it is used both as the Intent context and to start the site
        // map.
        this.bank = bank;
    }
    /************************[종료 - 클래스 생성자 및 초기화 처리 영역]************************/
    
    
    
    /****************[시작 - Event Listener 및 Handler 처리 영역]****************/
    /**
     * @프로그램개요 : 사이트맵 오픈 버튼 처리를 담당한다.
     * @param view
     *            - 이벤트 주체객체(View) 
     **/
    @Override
    public final void onClick(View view) {
        //사이트맵 페이지로 이동한다. 
        Intent siteMapViewIntent = new Intent(bank, SiteMapView.class);
        // overridePendingTransition must follow startActivity right away to take effect for this
        // transition; the main screen holds still while the site map slides up.
        bank.startActivity(siteMapViewIntent);
        //액티비티 전환 애니메이션 설정
        bank.overridePendingTransition(R.anim.slide_from_down, R.anim.hold);
    }
    /**************[종료 - Event Listener 및 Handler 처리 영역]***************/
}
