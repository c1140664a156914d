/*
 * An Android screen that lists current exchange rates and opens a detail dialog for one row.
 * onCreate installs an empty vertical container. onResume clears the shared static rateData,
 * rebuilds the header, body and bottom views, and calls buildRequestBody. It then starts
 * TodayCurrencyLoadTask. buildRequestBody fills the list adapter from resource arrays when
 * rateData is empty; otherwise it uses rateData, filtered by the 'my currency' preferences when
 * those are switched on. onPrepareDialog reads the row at selectedIndex from the arrays that
 * buildRequestBody produced.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbemex.android.mbank.R;
import com.jalbemex.android.mbank.common.LayoutParamsHolder;
import com.jalbemex.android.mbank.fx.adapter.CurrencyAdapter;
import com.jalbemex.android.mbank.fx.rate.CurrencyTable;

import java.util.ArrayList;

public class TodayCurrencyActivity extends CurrencyBase {

	/**
	 * Static, so it is shared by every instance of this screen. It is set to null when the class
	 * loads, on every onResume and in finish.
	 */
	public static CurrencyTable rateData;

	/**
	 * Filled in onCreate by looking up the array resource "depth5id" by name at runtime.
	 */
	String[] depth5Ids;
	/**
	 * 국가명
	 */
	String[] countryNames;

	/**
	 * 다이얼로그에 표시할 항목 인덱스
	 */
	int selectedIndex = 0;

	/* UI 데이터 */
	private CurrencyAdapter listAdapter;
	private Dialog infoDialog;
	private ListView currencyList;
	private LinearLayout dialogLayout;
	private TextView baseDateView;
	private ArrayList detailRows;
	private String[] itemValues;
	private String[] countryCodes;

	/* 나의 통화설정 관련 데이터 */
	private SharedPreferences pref;
	/**
	 * One slot per rate code, keyed by the integer preference key. Slots with no stored preference
	 * stay null.
	 */
	private String[] collectval;

	private View.OnClickListener menuClickListener = new TodayCurrencyMenuClickListener(this);

	static {
		TodayCurrencyActivity.rateData = null;
	}

	/**
	 * Clears every derived array first, so a branch that sets only some of them never leaves
	 * values from an earlier call. It reads views from footerView, so footerView must already be
	 * inflated, as onResume does before calling.
	 */
	protected final void buildRequestBody() {
		listAdapter = null;
		baseDateView = (TextView) footerView.findViewById(R.id.baseDate);

		countryCodes = null;
		countryNames = null;
		itemValues = null;
		detailRows = null;

		collectval = null;

		// With no rate data, only codes and names come from resources. itemValues and detailRows
		// stay null, so the adapter gets no values and the detail dialog reports an error.
		if (TodayCurrencyActivity.rateData == null
				|| TodayCurrencyActivity.rateData.getItems().isEmpty()) {
			// 국가코드
			countryCodes = getResources().getStringArray(R.array.naTionflag);
			// 국가명
			countryNames = getResources().getStringArray(R.array.naTionflagname);
		} else {
			TodayCurrencyActivity.rateData.setUseAllItems(false);
			baseDateView.setText("");
			// '나의통화 설정' 데이터를 sharedPreferences 에 가져온다.
			pref = getSharedPreferences("CurrcncyActivityNaTionflag", Activity.MODE_PRIVATE);

			// The preference "main" equal to "Y", in any case, switches to the filtered list. Any
			// other value, or no value, shows all items.
			if ("Y".equalsIgnoreCase(pref.getString("main", "N"))) {
				// pref.getAll() 값을 배열에 넣기
				TodayCurrencyActivity.rateData.setUseAllItems(true);
				TodayCurrencyActivity.rateData.resetRowCount();
				// The key set includes "main" itself, so temparr.length is one more than the
				// number of stored currency entries. That length is what is passed as the count
				// below.
				final Object[] temparr = pref.getAll().keySet().toArray();
				collectval = new String[TodayCurrencyActivity.rateData.getCodes().length];
				for (int i = 0; i < temparr.length; i++) {
					String j = (String) temparr[i];
					if (!"main".equalsIgnoreCase(j)) {
						// Every other key must parse as an integer below the number of codes. For
						// example, keys {"main","0","3"} with 10 codes fill slots 0 and 3 and
						// leave the other 8 null. A non-numeric key throws NumberFormatException.
						collectval[Integer.parseInt(j)] = pref.getString(j, "");
					}
				}
				countryCodes = CurrencyTable.filterSelected(collectval,
						TodayCurrencyActivity.rateData.getCodes(), temparr.length);
				countryNames = CurrencyTable.filterSelected(collectval,
						TodayCurrencyActivity.rateData.getDisplayNames(), temparr.length);
				itemValues = TodayCurrencyActivity.rateData.getSelectedValues(collectval,
						TodayCurrencyActivity.rateData.getCodes(), temparr.length);
				detailRows = TodayCurrencyActivity.rateData.getSelectedRows(collectval,
						TodayCurrencyActivity.rateData.getCodes());
			} else {
				// 국가코드
				countryCodes = TodayCurrencyActivity.rateData.getCodes();
				// 국가명
				countryNames = TodayCurrencyActivity.rateData.getDisplayNames();
				// 기준환율
				itemValues = TodayCurrencyActivity.rateData.getRates();
				detailRows = TodayCurrencyActivity.rateData.getDialogRows();
			}
			// Label text plus rateData's formatted header. It replaces the text that was cleared
			// at the start of this branch.
			baseDateView.setText(getResources().getString(R.string.date)
					+ TodayCurrencyActivity.rateData.formatHeader());
		}
		// 데이터를 어댑터에 담는다.
		listAdapter = new CurrencyAdapter(TodayCurrencyActivity.this, countryCodes, countryNames,
				itemValues);

		// The list lives inside the inflated body view, under the framework's standard list id.
		currencyList = (ListView) footerView.findViewById(android.R.id.list);
		currencyList.setDivider(null);
		currencyList.setItemsCanFocus(true);
		currencyList.setLayoutAnimation(createListAnimation());
		currencyList.setAdapter(listAdapter);

		currencyList.setOnItemClickListener(new TodayCurrencyItemClickListener(this));
		Log.d("TodaylistView", "UireFresh");

	}

	@Override
	public void finish() {
		// finish 시점에서 TodayCurrencyActivity.rateData 변수를 초기화한다.
		TodayCurrencyActivity.rateData = null;
		super.finish();
	}

	/**
	 * requestCode 1 의 결과 처리 - 오류발생시 오류 메시지를 표시하고, 아니면 거래를 시작한다
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 1 is handled. A result of -1000 shows an error message, and any other
		// result code, including cancel, starts a new load.
		switch (requestCode) {
			case 1 :
				// 오류발생시
				if (resultCode == -1000) {
					setErrorMessageId(R.string.err_messg_01);
				} else {
					// 거래를 시작한다.
					new TodayCurrencyLoadTask(this).execute(new String[] { "Start" });

				}
				break;
		}
	}

	/**
	 * 메서드 오버라이딩을 통한 Create시 멤버변수 초기화
	 */
	@SuppressLint("ResourceType")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Left empty here. onResume clears it and adds the header, body and bottom views each time
		// the screen resumes.
		contentLayout = new LinearLayout(this);
		contentLayout.setLayoutParams(LayoutParamsHolder.fillParams);
		// The header, body and bottom views stack top to bottom.
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		
		setContentView(contentLayout);
		
		Resources resource = getResources();
		// If no "depth5id" array exists, getIdentifier returns 0 and getStringArray throws
		// Resources.NotFoundException.
		depth5Ids = resource.getStringArray(resource.getIdentifier("depth5id", "array", getPackageName()));
	}

	/**
	 * 환율 상세 정보 dialog를 생성하는 메서드
	 */
	@Override
	@SuppressLint("ResourceType")
	protected Dialog onCreateDialog(int id) {
		
		dialogLayout = new LinearLayout(this);
		dialogLayout.setLayoutParams(LayoutParamsHolder.wrapParams);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		dialogLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.wite));
		
		// Dialog Object 생성
		infoDialog = null;
		infoDialog = new Dialog(this);

		// Dialog 를 Custom 하기위해서 타이틀을 제거
		infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// DialogLayout 을 Content 로 지정
		infoDialog.setContentView(dialogLayout);

		
		LayoutInflater layoutinflater = LayoutInflater.from(TodayCurrencyActivity.this);
		LinearLayout rowlayout = (LinearLayout) layoutinflater.inflate(R.layout.exchangerate_info_list, null);

		LinearLayout btnlayout = (LinearLayout) layoutinflater.inflate(R.layout.exchangerate_info_btn1, null);
		

		// DialogLayout 초기 상태.
		dialogLayout.removeAllViews();
		dialogLayout.addView(rowlayout, 0, LayoutParamsHolder.wrapParams);
		dialogLayout.addView(btnlayout, 1, LayoutParamsHolder.matchWidthWrapHeight);

		return infoDialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 메서드 오버라이딩을 통한 화면 상태 종료시 실행
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 생성된 dialog를 사용자 환경에 맞게 보여주기 위한 메서드
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		// Dialog 참조한다.
		ImageView btnPrev = (ImageView) dialog.findViewById(R.id.btnPrev);
		ImageView btnNext = (ImageView) dialog.findViewById(R.id.btnNext);
		ImageView btnCancel = (ImageView) dialog.findViewById(R.id.btnCancel);
		ImageView nationFlag = (ImageView) dialog.findViewById(R.id.nationFlag);
		TextView txtCountry = (TextView) dialog.findViewById(R.id.txtCountry);
		btnPrev.setOnClickListener(new TodayCurrencyPreviousListener(this));
		btnNext.setOnClickListener(new TodayCurrencyNextListener(this));
		btnCancel.setOnClickListener(new TodayCurrencyDismissListener(this));

		// The flag drawable is found by name. For example, code "xx" resolves "flag_xx".
		int nation = getResources().getIdentifier("flag_" + countryCodes[selectedIndex],
				"drawable", getPackageName());
		// 이미지 소스를 변경한다.
		nationFlag.setImageResource(nation);
		// 국가명을 넣는다.
		txtCountry.setText(" " + countryNames[selectedIndex]);

		// 상세 환율 정보를 넣는다.
		if (detailRows == null) {
			setErrorMessageId(R.string.err_messg_01);
			Log.d("TodayCurrencyActivity", " onPostExecute() 에러");
		} else {
			// Each detail row must hold at least 8 strings, one for each of item01 to item08.
			String[] temp = (String[]) detailRows.get(selectedIndex);
			TextView item01 = (TextView) dialog.findViewById(R.id.item01);
			TextView item02 = (TextView) dialog.findViewById(R.id.item02);
			TextView item03 = (TextView) dialog.findViewById(R.id.item03);
			TextView item04 = (TextView) dialog.findViewById(R.id.item04);
			TextView item05 = (TextView) dialog.findViewById(R.id.item05);
			TextView item06 = (TextView) dialog.findViewById(R.id.item06);
			TextView item07 = (TextView) dialog.findViewById(R.id.item07);
			TextView item08 = (TextView) dialog.findViewById(R.id.item08);
			item01.setText(temp[0]);
			item02.setText(temp[1]);
			item03.setText(temp[2]);
			item04.setText(temp[3]);
			item05.setText(temp[4]);
			item06.setText(temp[5]);
			item07.setText(temp[6]);
			item08.setText(temp[7]);

		}
	}

	/**
	 * 메서드 오버라이딩을 통한 화면 다시 시작시 실행
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * 메서드 오버라이딩을 통한 화면 재개시 실행
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Because the data is cleared here, buildRequestBody below always takes the resource-array
		// branch. The check before the load task is then always true, so each resume starts a new
		// load.
		TodayCurrencyActivity.rateData = null;
		//-------------------- top layout --------------------------//
		LayoutInflater inflaterHeader = LayoutInflater.from(this);
		LinearLayout topLayout =  (LinearLayout) inflaterHeader.inflate(R.layout.top_layout, null);
		View btnHomeMenu = topLayout.findViewById(R.id.img_HomeMenu);
		btnHomeMenu.setOnClickListener(menuClickListener);

		TextView title = (TextView) topLayout.findViewById(R.id.exchange_sub_mainTitle);
		title.setText("현재환율");
		
		headerView = topLayout;
		if (null == headerView) {
			throw new NullPointerException("Top View is Null");
		}
		
		//-------------------- contents layout --------------------------//
		LayoutInflater inflaterBody = LayoutInflater.from(this);
		footerView = (LinearLayout) inflaterBody.inflate(R.layout.currcncyactivity, null);
		if (null == footerView) {
			throw new NullPointerException("Body View is Null");
		}
		
		//-------------------- bottom layout --------------------------//
		LayoutInflater inflaterBottom = LayoutInflater.from(this);
		LinearLayout CommomBottomLayout = (LinearLayout) inflaterBottom.inflate(R.layout.buttom_layout, null);
		View BMenuSiteMap = CommomBottomLayout.findViewById(R.id.img_BMenuSiteMap);
		BMenuSiteMap.setOnClickListener(menuClickListener);
		View BMenuHelpDesk = CommomBottomLayout.findViewById(R.id.img_BMenuHelpDesk);
		BMenuHelpDesk.setOnClickListener(menuClickListener);
		View BMenuMyMenu = CommomBottomLayout.findViewById(R.id.img_BMenuMyMenu);
		BMenuMyMenu.setOnClickListener(menuClickListener);
		View BMenuAppExit = CommomBottomLayout.findViewById(R.id.img_BMenuAppExit);
		BMenuAppExit.setOnClickListener(menuClickListener);
		rootView = CommomBottomLayout;
		
		if (null == rootView) {
			throw new NullPointerException("Bottom View is Null");
		}
				
		// Removing the old views first matters because onResume runs again after every pause.
		// Otherwise the header, body and bottom would be added repeatedly.
		contentLayout.removeAllViews();
		contentLayout.addView(headerView, 0, LayoutParamsHolder.wrapParams);
		// The body sits between header and footer and uses a height computed from resources.
		contentLayout.addView(footerView, 1, LayoutParamsHolder.buildF600Params(getResources()));
		contentLayout.addView(rootView, 2, LayoutParamsHolder.wrapParams);
		setQueryType(0);
		
		// 나의통화설정 버튼 클릭 Listener
		ImageView mycalledit_button = (ImageView) footerView.findViewById(R.id.exchange_btn_mycalledit_imageview);
		mycalledit_button.setOnClickListener(new MyCurrencyOpenListener(this));
		
		buildRequestBody();
		// 환율 데이터가 존재하지 않을때 거래를 진행한다.
		if (TodayCurrencyActivity.rateData == null) {
			// Loads the rate data in the background; this runs on every resume because rateData
			// was cleared above.
			new TodayCurrencyLoadTask(this).execute(new String[] { "START" });
		}
	}

	/**
	 * 메서드 오버라이딩을 통한 화면 시작시 실행
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 메서드 오버라이딩을 통한 화면 정지시 실행
	 */
	@Override
	protected void onStop() {
		super.onStop();
	}

}
