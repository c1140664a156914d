/*
 * Moves the main event page forward by one theme page when its button is clicked. The handler
 * works out the next page index, wrapping from the last page back to the first, and passes it to
 * the activity's setThemePage. It then flips the activity's main ViewFlipper with a combined
 * rotate-and-slide transition. The four transition sets are stored on the activity and shared with
 * the menu-mode, swipe and previous-page listeners: whichever handler runs first builds them and
 * the others reuse them. The direction flag and page index are fixed at construction and never
 * updated here, so every click starts from the index the listener was created with.
 */
package com.jalbemex.android.mbank;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.jalbemex.android.mbank.common.Rotate3dAnimation;

/**
 * @클래스명 : NextPageClickListener.java 
 * @프로그램개요 : 메인 이벤트 페이지에서 다음 페이지 이동을 담당한다.
 **/
final class NextPageClickListener implements View.OnClickListener{
    /***********************[시작 - 클래스 속성정보 선언 영역]**********************/
    private KEBMBank bank;
    /**
     * Direction selector. A value of 0 takes the showNext path and passes 1 as setThemePage's
     * first argument; 1 or any other value takes the showPrevious path and passes 0.
     */
    private int forward;
    /**
     * Theme page this listener was created for. The target page is computed from this value, not
     * from the activity's current page.
     */
    private int pageIndex;
    /************************[종료 - 클래스 속성정보 선언 영역]************************/
    
    /**********************[시작 - 클래스 인스턴스화 및 초기화 영역]*********************/
    NextPageClickListener(KEBMBank bank, int forward, int pageIndex) {
        this.bank = bank;
        //NOTE: 0 - 앞으로 가는 경우 1 - 뒤로 가는 경우
        this.forward = forward;
        this.pageIndex = pageIndex;
    }
    /************************[종료 - 클래스 생성자 및 초기화 처리 영역]************************/
    
    
    
    /****************[시작 - Event Listener 및 Handler 처리 영역]****************/
    /**
     * @프로그램개요 : 메인 이벤트 페이지에서 다음 페이지 이동을 담당한다.
     * @param view
     *            - 이벤트 주체객체(View) 
     **/
    @Override
    public final void onClick(View view) {
        // Looked up on every click rather than cached, so the listener holds no view reference of
        // its own between clicks.
        final ViewFlipper flipper = ((ViewFlipper)bank.findViewById(R.id.vf_Main));
        
        // Only 0 counts as forward; every other value falls into the else branch, which mirrors
        // this one except for the flip direction and setThemePage's first argument.
        if(forward == 0) {
            // Wrap-around: the last page leads back to page 0. For example, with maxThemePages of
            // 3, index 2 leads to 0 and index 1 leads to 2.
            if(pageIndex == (KEBMBank.maxThemePages-1)) {
                bank.setThemePage(1, 0);
            }
            else {
                bank.setThemePage(1, pageIndex+1);
            }
        
            // The shared sets are built only while menuInAnimation is still null, so they are
            // created once and then reused by this and the other listeners. The flipper's width
            // and half its height are read only at that moment.
            if(bank.menuInAnimation == null) {
                //이벤트용 회전 처리 애니메이션 세트 생성
                Rotate3dAnimation eventCombineAnim01 = new Rotate3dAnimation(0, -90, flipper.getWidth(), flipper.getHeight()/2.0f);
                // Every part runs for 300 ms, so the rotation and the slide in each set start and
                // end together.
                eventCombineAnim01.setDuration(300L);
                // With fillAfter false, neither the leaving child nor the entering child keeps the
                // final transform once the flip ends.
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
    
            // The out animation plays on the child that leaves and the in animation on the child
            // that enters. Both must be set before showNext so that this flip uses them.
            flipper.setOutAnimation(bank.eventInAnimation);
            flipper.setInAnimation(bank.eventOutAnimation);
            // ViewFlipper wraps from the last child back to the first, so this never runs off the
            // end.
            flipper.showNext();
        }
        else {
            // Same wrap rule as the forward branch; only setThemePage's first argument differs (0
            // here).
            if(pageIndex == (KEBMBank.maxThemePages-1)) {
                bank.setThemePage(0, 0);
            }
            else {
                bank.setThemePage(0, pageIndex+1);
            }
    
            // Same one-time build as the forward branch, so whichever branch or listener runs
            // first fills all four shared fields.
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
    
            // The backward branch still uses the event in/out pair, like the forward branch; only
            // the flip direction changes.
            flipper.setOutAnimation(bank.eventInAnimation);
            flipper.setInAnimation(bank.eventOutAnimation);
            // Shows the previous child, wrapping from the first child to the last.
            flipper.showPrevious();
        }
    }
    /**************[종료 - Event Listener 및 Handler 처리 영역]***************/
}
