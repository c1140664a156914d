package com.jalbemex.android.mbank;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.jalbemex.android.mbank.common.Rotate3dAnimation;

/**
 * @클래스명 : MenuModeToggleListener.java 
 * @프로그램개요 : 메뉴모드 전환 버튼 클릭 이벤트를 처리한다.
 **/
final class MenuModeToggleListener implements View.OnClickListener{
    /***********************[시작 - 클래스 속성정보 선언 영역]**********************/
    private KEBMBank bank;
    
    /**
     * Icon of the mode toggle button, looked up once in the constructor and swapped on every
     * click.
     */
    private ImageView menuModeImage;
    /************************[종료 - 클래스 속성정보 선언 영역]************************/
    
    /**********************[시작 - 클래스 인스턴스화 및 초기화 영역]*********************/
    MenuModeToggleListener(KEBMBank bank) {
        this.bank = bank;
        
        //메뉴모드 아이콘 컨트롤 할당
        menuModeImage = (ImageView)bank.findViewById(R.id.img_MenuMode);
    }
    /************************[종료 - 클래스 생성자 및 초기화 처리 영역]************************/
    
    
    
    /****************[시작 - Event Listener 및 Handler 처리 영역]****************/
    /**
     * @프로그램개요 : 메뉴모드 전환 버튼 클릭 이벤트를 처리한다.
     * @param view
     *            - 이벤트 주체객체(View) 
     **/
    @Override
    public final void onClick(View view) {
        //메뉴모드용 뷰플리퍼 객체 할당
        ViewFlipper flipper = ((ViewFlipper)bank.findViewById(R.id.vf_Main));
        
        //애니메이션이 존재 하지 않으면...
        if(bank.eventInAnimation == null) {
            //이벤트용 회전 처리 애니메이션 세트 생성
            Rotate3dAnimation eventCombineAnim01 = new Rotate3dAnimation(0, -90, flipper.getWidth(), flipper.getHeight()/2.0f);
            // Every part runs 300 ms, so the rotation and slide in each set start and end
            // together.
            eventCombineAnim01.setDuration(300L);
            eventCombineAnim01.setFillAfter(false);
            Rotate3dAnimation eventCombineAnim02 = new Rotate3dAnimation(90, 0, 0.0f, flipper.getHeight()/2.0f);
            eventCombineAnim02.setDuration(300L);
            eventCombineAnim02.setFillAfter(false);
            Rotate3dAnimation eventCombineAnim03 = new Rotate3dAnimation(0, 90, 0.0f, flipper.getHeight()/2.0f);
            eventCombineAnim03.setDuration(300L);
            eventCombineAnim03.setFillAfter(false);
            Rotate3dAnimation eventCombineAnim04 = new Rotate3dAnimation(-90, 0, flipper.getWidth(), flipper.getHeight()/2.0f);
            eventCombineAnim04.setDuration(300L);
            eventCombineAnim04.setFillAfter(false);
            //애니메이션 세트 내부 설정
            Animation convBtnAnim01 = AnimationUtils.loadAnimation(bank, R.anim.slide_to_left);
            convBtnAnim01.setDuration(300L);
            convBtnAnim01.setFillAfter(false);
            Animation convBtnAnim02 = AnimationUtils.loadAnimation(bank, R.anim.slide_from_right);
            convBtnAnim02.setDuration(300L);
            convBtnAnim02.setFillAfter(false);
            Animation convBtnAnim03 = AnimationUtils.loadAnimation(bank, R.anim.slide_to_right);
            convBtnAnim03.setDuration(300L);
            convBtnAnim03.setFillAfter(false);
            Animation convBtnAnim04 = AnimationUtils.loadAnimation(bank, R.anim.slide_from_left);
            convBtnAnim04.setDuration(300L);
            convBtnAnim04.setFillAfter(false);
            //멤버변수 설정
            bank.eventInAnimation = new AnimationSet(true);
            bank.eventInAnimation.addAnimation(eventCombineAnim01);
            bank.eventInAnimation.addAnimation(convBtnAnim01);
            bank.eventOutAnimation = new AnimationSet(true);
            bank.eventOutAnimation.addAnimation(eventCombineAnim02);
            bank.eventOutAnimation.addAnimation(convBtnAnim02);
            bank.menuInAnimation = new AnimationSet(true);
            bank.menuInAnimation.addAnimation(eventCombineAnim03);
            bank.menuInAnimation.addAnimation(convBtnAnim03);
            bank.menuOutAnimation = new AnimationSet(true);
            bank.menuOutAnimation.addAnimation(eventCombineAnim04);
            bank.menuOutAnimation.addAnimation(convBtnAnim04);
        }
        
        //이벤트성 뷰 지정 혹은 일반 메뉴 지정
        switch(flipper.getDisplayedChild()) {
            case 0:
                //이벤트성 페이지 뷰에서 개인 메뉴 뷰로...
                //메뉴모드용 버튼 변경
                menuModeImage.setImageResource(R.drawable.click_theme);
                //현재 테마 페이지 설정
                bank.setThemePage(0, KEBMBank.currentThemePage);
                //뷰플리퍼 에니메이션 설정
                flipper.setOutAnimation(bank.eventInAnimation);
                flipper.setInAnimation(bank.eventOutAnimation);
                // The out animation must be set before showNext, or the flip runs without it.
                flipper.showNext();
                break;
            // Leaving the menu uses the reverse pair (sets 3 and 4), so the rotation runs the
            // other way.
            case 1:
                //개인 메뉴 뷰에서 이벤트성 페이지 뷰로... 
                //메뉴모드용 버튼 변경
                menuModeImage.setImageResource(R.drawable.click_mymenu);
                //뷰플리퍼 에니메이션 설정
                flipper.setOutAnimation(bank.menuInAnimation);
                flipper.setInAnimation(bank.menuOutAnimation);
                flipper.showPrevious();
                break;
            // On the last child, showNext wraps the flipper back to child 0.
            case 2:
                //메뉴모드용 버튼 변경
                menuModeImage.setImageResource(R.drawable.click_mymenu);
                //뷰플리퍼 에니메이션 설정
                flipper.setOutAnimation(bank.menuInAnimation);
                flipper.setInAnimation(bank.menuOutAnimation);
                flipper.showNext();
                break;
        }
    }
    /**************[종료 - Event Listener 및 Handler 처리 영역]***************/
}
