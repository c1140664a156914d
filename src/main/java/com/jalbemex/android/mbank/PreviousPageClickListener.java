/*
 * Moves the main event page back by one theme page when clicked. The handler first refuses to act
 * while the flipper shows a particular child. It then computes the previous page index, wrapping
 * from the first page to the last, hands it to setThemePage, and flips the activity's main
 * ViewFlipper. It shares the four transition sets stored on the activity with the next-page, swipe
 * and menu-mode listeners, and builds them only if no listener has built them yet. Unlike the
 * next-page listener, it uses the menu in/out pair, so a backward step plays the opposite rotation
 * and slide.
 */
package com.jalbemex.android.mbank;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.jalbemex.android.mbank.common.Rotate3dAnimation;

/**
 * @클래스명 : PreviousPageClickListener.java 
 * @프로그램개요 : 메인 이벤트 페이지에서 이전 화면 이동을 담당한다.
 **/
final class PreviousPageClickListener implements View.OnClickListener{
    /***********************[시작 - 클래스 속성정보 선언 영역]**********************/
    private KEBMBank bank;
    /**
     * A value of 0 selects showNext and passes 1 as setThemePage's first argument; any other value
     * selects showPrevious and passes 0.
     */
    private int forward;
    /**
     * Theme page this listener was bound to at construction; the target is always one below it,
     * with wrap-around.
     */
    private int pageIndex;
    /************************[종료 - 클래스 속성정보 선언 영역]************************/
    
    /**********************[시작 - 클래스 인스턴스화 및 초기화 영역]*********************/
    PreviousPageClickListener(KEBMBank bank, int forward, int pageIndex) {
        this.bank = bank;
        //NOTE: 0 - 앞으로 가는 경우 1 - 뒤로 가는 경우
        this.forward = forward;
        this.pageIndex = pageIndex;
    }
    /************************[종료 - 클래스 생성자 및 초기화 처리 영역]************************/
    
    
    
    /****************[시작 - Event Listener 및 Handler 처리 영역]****************/
    /**
     * @프로그램개요 : 메인 이벤트 페이지에서 이전 화면 이동을 담당한다.
     * @param view
     *            - 이벤트 주체객체(View) 
     **/
    @Override
    public final void onClick(View view) {
        // Looked up on every click because the guard and the flip both need the flipper's current
        // state.
        final ViewFlipper flipper = ((ViewFlipper)bank.findViewById(R.id.vf_Main));
        
        // Guard: with forward 0 the click is ignored while child 2 is showing; with any other
        // value it is ignored while child 1 is showing.
        if(forward == 0) {
            if(flipper.getDisplayedChild() == 2) {
                // Returning here leaves the page index, the shared animations and the flipper all
                // untouched.
                return;
            }
        }
        else {
            if(flipper.getDisplayedChild() == 1) {
                return;
            }
        }
        
        // The guard has already passed, so from here on the click always changes the page and
        // flips the view.
        if(forward == 0) {
            // Wrap-around backward: page 0 leads to the last page. With maxThemePages of 3, index
            // 0 leads to 2 and index 2 leads to 1.
            if(pageIndex == 0) {
                bank.setThemePage(1, KEBMBank.maxThemePages-1);
            }
            else {
                bank.setThemePage(1, pageIndex-1);
            }
    
            // The four shared sets are built only while menuInAnimation is null, so the first
            // listener to run creates them and later clicks reuse them. The flipper's size is read
            // only at that point.
            if(bank.menuInAnimation == null) {
                //이벤트용 회전 처리 애니메이션 세트 생성
                Rotate3dAnimation eventCombineAnim01 = new Rotate3dAnimation(0, -90, flipper.getWidth(), flipper.getHeight()/2.0f);
                // All parts run for 300 ms so the rotation and the slide in each set finish
                // together.
                eventCombineAnim01.setDuration(300L);
                // With fillAfter false, the children do not keep the rotated or slid transform
                // after the flip.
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

            // menuInAnimation plays on the leaving child and menuOutAnimation on the entering one.
            // This is the reverse of the pair the next-page listener uses.
            flipper.setOutAnimation(bank.menuInAnimation);
            flipper.setInAnimation(bank.menuOutAnimation);
            // Forward mode still advances the flipper to its next child; only the page index moves
            // backward.
            flipper.showNext();
        }
        else {
            // Same wrap rule as the forward branch; only setThemePage's first argument differs (0
            // here).
            if(pageIndex == 0) {
                bank.setThemePage(0, KEBMBank.maxThemePages-1);
            }
            else {
                bank.setThemePage(0, pageIndex-1);
            }
    
            // Same one-time build as the forward branch, so all four shared fields are filled no
            // matter which branch runs first.
            if(bank.menuInAnimation == null) {
                //이벤트용 회전 처리 애니메이션 세트 생성
                Rotate3dAnimation eventCombineAnim01 = new Rotate3dAnimation(0, -90, flipper.getWidth(), flipper.getHeight()/2.0f);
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

            // The animations are set before showPrevious so that this flip uses the menu pair.
            flipper.setOutAnimation(bank.menuInAnimation);
            flipper.setInAnimation(bank.menuOutAnimation);
            // ViewFlipper wraps from the first child to the last, so this call never fails at the
            // start.
            flipper.showPrevious();
        }
    }
    /**************[종료 - Event Listener 및 Handler 처리 영역]***************/
}
