/*
 * Turns a horizontal finger swipe on the main event page into a theme page change. The touch
 * handler remembers where the finger went down and, on release, compares that with where it came
 * up. A leftward swipe longer than the threshold moves to the next page and a rightward one to the
 * previous page, each wrapping at the ends. The activity's main ViewFlipper is then flipped with
 * the transition sets it shares with the click listeners. The down and up positions and the
 * tracking flag carry state from one touch event to the next, so a DOWN must arrive before the UP
 * for the comparison to mean anything.
 */
package com.jalbemex.android.mbank;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.jalbemex.android.mbank.common.Rotate3dAnimation;

/**
 * @클래스명 : PageSwipeListener.java 
 * @프로그램개요 : 메인 이벤트 페이지에서 핑거스웹 입력 처리를 담당한다.
 **/
final class PageSwipeListener implements View.OnTouchListener{
    /***********************[시작 - 클래스 속성정보 선언 영역]**********************/
    private KEBMBank bank;
    /**
     * A value of 0 selects showNext and passes 1 as setThemePage's first argument; any other value
     * selects showPrevious and passes 0. Either way, a displayed child is also blocked (2 for 0, 1
     * otherwise).
     */
    private int forward;
    /**
     * Theme page this listener was bound to at construction. Both swipe directions compute their
     * target page from this value.
     */
    private int pageIndex;
    /**
     * X position of the last release, taken from MotionEvent.getX, which is relative to this view
     * and measured in pixels.
     */
    private float upX;
    /**
     * X position of the last press; it is overwritten by each DOWN event, so a gesture always
     * compares its own press and release.
     */
    private float downX;
    /**
     * Minimum horizontal travel in pixels. It is compared with strict greater-than, so a travel of
     * exactly 100 does not count.
     */
    private int swipeThreshold;
    /**
     * True only between an UP event and the check that consumes it; it is cleared on DOWN and
     * again right after being read.
     */
    private boolean tracking;
    /************************[종료 - 클래스 속성정보 선언 영역]************************/
    
    /**********************[시작 - 클래스 인스턴스화 및 초기화 영역]*********************/
    PageSwipeListener(KEBMBank bank, int forward, int pageIndex) {
        this.bank = bank;
        //NOTE: 0 - 앞으로 가는 경우 1 - 뒤로 가는 경우
        this.forward = forward;
        this.pageIndex = pageIndex;
        this.swipeThreshold = 100;
        this.tracking = false;
    }
    /************************[종료 - 클래스 생성자 및 초기화 처리 영역]************************/

    
    
    /****************[시작 - Event Listener 및 Handler 처리 영역]****************/
    /**
     * @프로그램개요 : 메인 이벤트 페이지에서 핑거스웹 입력 처리를 담당한다.
     * @param v
     *            - 이벤트 주체객체(View)
     * @param event
     *            - 발생된 이벤트 객체 
     **/
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Returning true on DOWN is what makes the view keep delivering the rest of this gesture
        // to the listener. Only the press position is stored here.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                tracking = false;
                return true;
        }
        
        // Only the release triggers a page change; nothing is done while the finger moves.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            upX = event.getX();
            tracking = true;
        }
                    
        // Any event other than DOWN or UP, such as MOVE or CANCEL, leaves tracking false and falls
        // through to return false.
        if (tracking) {
            // Cleared before any branch runs, so no later event can act on this release again.
            tracking = false;
            
            // Leftward swipe. Example: down at 300 and up at 150 gives deltaX 150, which is above
            // 100, so it pages forward; up at 250 gives 50 and returns false.
            if(upX < downX) {
                float deltaX = downX - upX;
                
                if (deltaX > swipeThreshold) {
                    final ViewFlipper flipper = ((ViewFlipper)bank.findViewById(R.id.vf_Main));
                    
                    // This check tests eventInAnimation, which is built together with the other
                    // three sets on first use, so any of the four would show whether they exist.
                    if(bank.eventInAnimation == null) {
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
                    
                    // Forward mode: the swipe pages forward and flips to the next child.
                    if(forward == 0) {
                        //이벤트성 페이지 뷰에만 처리가 가능함...
                        if(flipper.getDisplayedChild() == 2) {
                            // The guard runs after the sets are built but before any page change,
                            // so a blocked swipe changes nothing and reports the event as
                            // unhandled.
                            return false;
                        }
                        
                        // Any index at or past the last wraps to 0. With maxThemePages of 3, index
                        // 2 leads to 0 and index 0 leads to 1.
                        if(pageIndex >= (KEBMBank.maxThemePages-1)) {
                            bank.setThemePage(1, 0);
                        }
                        else {
                            bank.setThemePage(1, pageIndex+1);
                        }
                
                        // Leftward swipes use the event in/out pair, the same pair as the
                        // next-page button.
                        flipper.setOutAnimation(bank.eventInAnimation);
                        flipper.setInAnimation(bank.eventOutAnimation);
                        // The flip happens after setThemePage, so the page content is updated
                        // before the transition starts.
                        flipper.showNext();
                    }
                    else {
                        //이벤트성 페이지 뷰에만 처리가 가능함...
                        if(flipper.getDisplayedChild() == 1) {
                            // In the other mode, child 1 is the one that blocks the swipe.
                            return false;
                        }
                        
                        if(pageIndex >= (KEBMBank.maxThemePages-1)) {
                            bank.setThemePage(0, 0);
                        }
                        else {
                            bank.setThemePage(0, pageIndex+1);
                        }
                
                        // Same event pair as the forward mode; only the flip direction differs.
                        flipper.setOutAnimation(bank.eventInAnimation);
                        flipper.setInAnimation(bank.eventOutAnimation);
                        flipper.showPrevious();
                    }
                }
                else {
                    // A leftward swipe that is too short reports the UP as unhandled.
                    return false;
                }
            }
            else if(upX > downX) {
                // Rightward swipe, measured the same way. Example: down at 100 and up at 260 gives
                // 160, so it pages backward.
                float deltaX = upX - downX;
                
                if (deltaX > swipeThreshold) {
                    final ViewFlipper flipper = ((ViewFlipper)bank.findViewById(R.id.vf_Main));
                    
                    // Same one-time build as in the leftward branch, so whichever branch runs
                    // first creates the shared sets.
                    if(bank.eventInAnimation == null) {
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
                    
                    if(forward == 0) {
                        //이벤트성 페이지 뷰에만 처리가 가능함...
                        if(flipper.getDisplayedChild() == 2) {
                            return false;
                        }
                        
                        // Page 0 wraps to the last page. With maxThemePages of 3, index 0 leads to
                        // 2 and index 2 leads to 1.
                        if(pageIndex == 0) {
                            bank.setThemePage(1, KEBMBank.maxThemePages-1);
                        }
                        else {
                            bank.setThemePage(1, pageIndex-1);
                        }
                
                        // Rightward swipes use the menu in/out pair, the same pair as the
                        // previous-page button, so the rotation runs the other way.
                        flipper.setOutAnimation(bank.menuInAnimation);
                        flipper.setInAnimation(bank.menuOutAnimation);
                        // Forward mode still advances the flipper to its next child; only the page
                        // index moves backward.
                        flipper.showNext();
                    }
                    else {
                    	//이벤트성 페이지 뷰에만 처리가 가능함...
                        if(flipper.getDisplayedChild() == 1) {
                            // Same guard as the leftward branch: child 1 blocks the swipe in this
                            // mode.
                            return false;
                        }
                        
                        if(pageIndex == 0) {
                            bank.setThemePage(0, KEBMBank.maxThemePages-1);
                        }
                        else {
                            bank.setThemePage(0, pageIndex-1);
                        }
                
                        flipper.setOutAnimation(bank.menuInAnimation);
                        flipper.setInAnimation(bank.menuOutAnimation);
                        // Shows the previous child; ViewFlipper wraps from the first child to the
                        // last.
                        flipper.showPrevious();
                    }
                }
                else {
                    // A rightward swipe that is too short is likewise reported as unhandled.
                    return false;
                }
            }
            
            // Reached after a completed flip, or when the up and down X are equal. In that case
            // neither branch runs, yet the UP is still reported as handled.
            return true;
        }
        
        // Covers every event that is neither DOWN nor a tracked UP.
        return false;
    }
    /**************[종료 - Event Listener 및 Handler 처리 영역]***************/
}
