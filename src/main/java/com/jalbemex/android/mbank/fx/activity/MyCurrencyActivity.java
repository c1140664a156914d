package com.jalbemex.android.mbank.fx.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbemex.android.mbank.R;
import com.jalbemex.android.mbank.common.LayoutParamsHolder;
import com.jalbemex.android.mbank.fx.adapter.MyCurrencyAdapter;
import com.jalbemex.android.mbank.fx.rate.CurrencyTable;

import java.util.ArrayList;

/**
 * 즐겨찾는 통화 기능을 구현한 액티비티
 * 
 * 
 */
public class MyCurrencyActivity extends
		MyCurrencyBase {

	private String[] currencyCodes;

	private String[] currencyNames;

	private String[] selectedNames;

	private ArrayList checkedStates;

	private MyCurrencyAdapter currencyAdapter;

	private ListView currencyList;

	private SharedPreferences prefs;

	private View.OnClickListener menuListener = new MyCurrencyMenuListener(
			this);

	private View.OnClickListener addListener = new MyCurrencySaveCancelListener(
			this);

	private View addPanel;

	// 오늘의 환율 데이터
	private CurrencyTable todayCurrency = null;





	/**
	 * Stores the code under its list position as the key and sets "main" to Y to show that
	 * selections exist.
	 */
	private void saveCurrency(int i) {
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putString(Integer.toString(i), this.currencyCodes[i]);
		editor.putString("main", "Y");
		editor.commit();
	}

	/**
	 * 해당 위치의 통화가 저장된 통화 목록에 있는지 확인
	 */
	private boolean isSelected(int i) {
		if (this.selectedNames != null) {
			for (int n = 0; n < this.selectedNames.length; n++) {
				if (this.currencyCodes[i]
						.equalsIgnoreCase(this.selectedNames[n])) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 저장된 통화 목록을 불러옴
	 */
	private void loadSelections() {
		int k = 0;
		Object[] checks = this.prefs.getAll().keySet().toArray();
		// The size assumes the "main" key is present, one less than the key count; every other key
		// has to be a numeric index, or parseInt throws.
		this.selectedNames = new String[checks.length - 1];
		this.checkedStates = new ArrayList();
		for (int i = 0; i < checks.length; i++) {
			String key = (String) checks[i];
			if (!"main".equalsIgnoreCase(key)) {
				this.selectedNames[k] = this.prefs.getString(Integer
						.toString(Integer.parseInt(key)), "");
				this.checkedStates.add(k, "true");
				k++;
			}
		}
	}

	/**
	 * 리스트의 선택 상태를 저장함
	 */
	public final void saveSelections() {
		SharedPreferences.Editor editor = this.prefs.edit();
		// Clears the store before the loop, so only entries written in the loop are kept.
		editor.clear();
		editor.commit();
		int noticed = 0;
		for (int i = 0; i < this.currencyList.getCount(); i++) {
			// Writes only positions whose checked state differs from the saved one.
			if (this.currencyList.isItemChecked(i)) {
				if (!this.isSelected(i)) {
					this.saveCurrency(i);
					noticed++;
				}
			} else {
				if (this.isSelected(i)) {
					this.saveCurrency(i);
					noticed++;
				}
			}
		}
		// The editor was already cleared and committed, so nothing was saved when noticed is 0.
		if (noticed == 0) {
			editor.clear();
			editor.commit();
		}
	}


	@Override
	public void finish() {
		this.todayCurrency = null;
		super.finish();
	}

	/**
	 * Android 라이프 사이클 중 한 부분으로 창을 만들때 실행되는 메소드 이 메소드 안에서 레이아웃을 만들고 리스너 생성 및 전체 화면을
	 * 만들어 주는 메소드의 초기화를 부름
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// 전체 화면 레이아웃을 생성
		this.mainLayout = new LinearLayout(this);
		this.mainLayout.setLayoutParams(LayoutParamsHolder.fillParams);
		this.mainLayout.setOrientation(LinearLayout.VERTICAL);

		// 전체 화면을 뿌려줌
		setContentView(this.mainLayout);

		this.prefs = getSharedPreferences("CurrcncyActivityNaTionflag", MODE_PRIVATE);

		// 이전 화면에서 불러왔던 데이터를 설정해 준다.
		if (TodayCurrencyActivity.rateData != null) {
			this.todayCurrency = TodayCurrencyActivity.rateData;
			this.todayCurrency.setUseAllItems(true);
			this.currencyCodes = this.todayCurrency.getCodes();
			this.currencyNames = this.todayCurrency.getDisplayNames();
			if (this.currencyCodes != null && this.currencyNames != null) {
				return;
			}
			// Code -1000 tells the caller that the data was there but had no codes or names.
			setResult(-1000);
		}
		finish();

	}

	/**
	 * Android 라이프 사이클 중 한 부분으로 창이 보여 질때 실행 되는 메소드 이 안에서 화면에 필요한 element들을 초기화 해줌
	 */
	@Override
	protected void onResume() {

		super.onResume();
		// 상위 레이어 초기화
		this.topView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.top_layout, null);
		// 상위 레이어의 MenuButton 설정
		this.topView.findViewById(R.id.img_HomeMenu).
			setOnClickListener(this.menuListener);
		
		((TextView) this.topView.findViewById(R.id.exchange_sub_mainTitle))
				.setText("My환율");
		if (this.topView == null) {
			throw new NullPointerException("Top View is Null");
		}

		this.bodyView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.mycurrcncyactivity, null);
		if (this.bodyView == null) {
			throw new NullPointerException("Body View is Null");
		}

		this.addPanel = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.addview, null);
		// Button Listener 설정
		((ImageView) this.addPanel.findViewById(R.id.exchange_btn_save_imageview))
				.setOnClickListener(this.addListener);
		((ImageView) this.addPanel.findViewById(R.id.exchange_btn_cancle_imageView))
				.setOnClickListener(this.addListener);
		if (this.addPanel == null) {
			throw new NullPointerException("addView View is Null");
		}

		// 하단 메뉴
		this.bottomView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.buttom_layout, null);

		// 하단 메뉴 클릭 리스너 설정
		this.bottomView.findViewById(R.id.img_BMenuSiteMap).setOnClickListener(
				this.menuListener);

		this.bottomView.findViewById(R.id.img_BMenuHelpDesk).setOnClickListener(
				this.menuListener);

		this.bottomView.findViewById(R.id.img_BMenuMyMenu).setOnClickListener(
				this.menuListener);

		this.bottomView.findViewById(R.id.img_BMenuAppExit).setOnClickListener(
				this.menuListener);

		if (this.bottomView == null) {
			throw new NullPointerException("Bottom View is Null");
		}

		this.mainLayout.removeAllViews();
		// 상단 메뉴
		this.mainLayout.addView(this.topView, 0,
				LayoutParamsHolder.wrapParams);
		// 중단 화면은 buildF500Params로 레이아웃을 지정한다.
		this.mainLayout.addView(this.bodyView, 1,
				LayoutParamsHolder.buildF500Params(this.getResources()));
		// 저장/취소 버튼 영역은 buildF96Params로 레이아웃을 지정한다.
		this.mainLayout.addView(this.addPanel, 2,
				LayoutParamsHolder.buildF96Params(this.getResources()));
		// 하단 메뉴
		this.mainLayout.addView(this.bottomView, 3,
				LayoutParamsHolder.wrapParams);

		// 저장되어 있는 데이터를 로딩
		if ("Y".equals(this.prefs.getString("main", "N")))
			this.loadSelections();
		// 리스트뷰 어댑터 생성
		this.currencyAdapter = new MyCurrencyAdapter(this, this.currencyCodes,
				this.currencyNames, this.selectedNames, this.checkedStates);
		// 리스트뷰 생성
		this.currencyList = (ListView) this.findViewById(android.R.id.list);
		// 라인 공백 삭제
		this.currencyList.setDivider(null);
		// 아이템 포커스 설정(CheckBox를 클릭하기 위해서)
		this.currencyList.setItemsCanFocus(true);
		// 리스트뷰의 보여질 Animation 설정
		this.currencyList.setLayoutAnimation(this.createListAnimation());
		// 리스트뷰 다중 선택 모드 설정
		this.currencyList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// 리스트뷰에 Adapter 적용
		this.currencyList.setAdapter(this.currencyAdapter);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

}
