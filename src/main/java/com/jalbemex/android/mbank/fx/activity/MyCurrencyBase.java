package com.jalbemex.android.mbank.fx.activity;

import android.app.Activity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * My 환율 화면의 공통 레이아웃을 담고 있는 클래스
 * 추가적으로 Java로 애니메이션을 제어하는 클래스
 * 
 *
 */
public abstract class MyCurrencyBase extends Activity {

	/**
	 * Main Layout
	 */
	protected LinearLayout mainLayout;
	/**
	 * 상단 화면
	 */
	protected View topView;
	/**
	 * 중단 화면
	 */
	protected View bodyView;
	/**
	 * 하단 화면
	 */
	protected View bottomView;
	/**
	 * Animation을 적용할 합집합 Animation
	 */
	private AnimationSet animationSet;
	/**
	 * 현재 적용되는 Animation
	 */
	private Animation currentAnimation;
	/**
	 * 레이아웃에 적용한 Animation
	 */
	private LayoutAnimationController layoutAnimation;

	/**
	 * 리스트뷰에 Animation 적용하기 위한 메소드
	 * @return 적용한 Animation
	 */
	public final LayoutAnimationController createListAnimation() {
		// 페이드 인과 함께 위에서 아래로 내려오는 애니메이션
		this.animationSet = new AnimationSet(true);
		// A 50 ms fade-in plays alongside a 200 ms slide down, starting one row height above.
		this.currentAnimation = new AlphaAnimation(0.0f, 1.0f);
		this.currentAnimation.setDuration(50);
		this.animationSet.addAnimation(this.currentAnimation);

		this.currentAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, 
				Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, 
                Animation.RELATIVE_TO_SELF, 0.0f);
		this.currentAnimation.setDuration(200);
		this.animationSet.addAnimation(this.currentAnimation);

		/**
		 * animationSet : 리스트뷰에 적용할 Animation
		 * 0.5f : 리스트뷰 아이템 Animation 대기 시간 
		 */
		this.layoutAnimation = new LayoutAnimationController(this.animationSet, 0.5f);

		return this.layoutAnimation;
	}
	

}
