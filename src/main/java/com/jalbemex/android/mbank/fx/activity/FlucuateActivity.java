/*
 * Shows the rate history of one currency as a list and a line chart, with date and flag spinners
 * to pick what to load. onCreate sets up only an empty vertical container. Each onResume inflates
 * fresh header, body and bottom views, replaces the container's children with them, and then calls
 * setupContent. setupContent wires the new views, rebuilds the list from rateData, applies any
 * currency and date passed in the intent, and starts FlucuateLoadTask when needed.
 * buildRequestBody turns rateData into list rows, and redrawChart binds the long-lived chart area
 * and series to whichever ChartView is current before fillChart plots the points.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.soldario.aiCharts.Annotations.ChartAnnotationPosition;
import com.soldario.aiCharts.Annotations.ChartTextAnnotation;
import com.soldario.aiCharts.Base.ChartArea;
import com.soldario.aiCharts.Base.ChartAxis;
import com.soldario.aiCharts.Base.ChartPoint;
import com.soldario.aiCharts.Base.ChartPointCollection;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.ChartView;
import com.soldario.aiCharts.Enums.Alignment;
import com.soldario.aiCharts.Types.ChartTypes;
import com.jalbemex.android.mbank.R;
import com.jalbemex.android.mbank.common.DataFormatter;
import com.jalbemex.android.mbank.common.LayoutParamsHolder;
import com.jalbemex.android.mbank.fx.adapter.FluctuateCurrencyAdapter;
import com.jalbemex.android.mbank.fx.rate.RateHistory;

import java.util.ArrayList;

/**
 * 환율변동 기능을 구현한 액티비티
 * 
 * 
 */
public class FlucuateActivity extends CurrencyBase {


	/**
	 * Filled from rateData.getRates() and passed to the adapter as its third array; it is empty,
	 * not null, when there is no data.
	 */
	private String[] buyRates;

	/**
	 * Filled from rateData.getDates(), despite its name, and passed to the adapter as the row
	 * labels.
	 */
	private String[] currencyCodes;

	/**
	 * Filled from rateData.getRateChanges().
	 */
	private String[] sellRates;

	/**
	 * Filled from rateData.getRateTrends().
	 */
	private String[] changeRates;

	private Spinner dateSpinner, flagSpinner;

	// 환율 변동 데이터를 저장하고 있는 Data 선언
	RateHistory rateData = null;

	private ListView rateList;

	private FluctuateCurrencyAdapter rateAdapter;

	// 뷰플리퍼

	ViewFlipper listFlipper;

	// 애니메이션 세트
	AnimationSet slideToLeftSet, slideFromRightSet, slideToRightSet,
			slideFromLeftSet;

	int listPosition = 0;

	/**
	 * Date spinner position that buildRequestBody reapplies every time it rebuilds the list.
	 */
	int dateIndex;

	/**
	 * Flag spinner position that buildRequestBody reapplies every time it rebuilds the list.
	 */
	int flagIndex;

	private TextView dateText;

	/**
	 * Loaded in onCreate from the array resource whose id is looked up by the name "depth5id" at
	 * runtime.
	 */
	String[] depthNames;


	/**
	 * One listener instance serves the header home button and all four bottom menu buttons, so it
	 * must tell them apart by view.
	 */
	private View.OnClickListener menuClickListener = new FlucuateMenuClickListener(
			this);

	/**
	 * chart related fields.
	 */
	private ChartPointCollection pointCollection;
	/**
	 * chart related fields.
	 */
	private ChartSeries lineSeries = new ChartSeries("Series1",
			ChartTypes.Line);
	/**
	 * chart related fields.
	 */
	private ChartArea chartArea = new ChartArea();
	/**
	 * chart view.
	 */
	private ChartView chartView;

	/**
	 * 애니메이션 시간.
	 */
	private int animationDuration = 600;

	// 기본 조건이 viewFilpper view 인지에 대한 선별자.
	boolean firstLoad = true;



	/**
	 * 셋업.
	 */
	private void setupContent() {
		// Must be set before the load task runs; its meaning lives in CurrencyBase.
		setQueryType(2);

		DataFormatter formatter = new DataFormatter();
		// The recent-month strings become the date spinner entries in the same order, so a spinner
		// position indexes this array.
		String[] dates = formatter.getRecentMonths();

		// 날짜 콤보
		dateSpinner = (Spinner) footerView
				.findViewById(R.id.fluctuate_date_spinner);

		// 날짜 어댑터
		ArrayAdapter dateAdapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item);

		// 날짜 콤보에 데이터
		for (int i = 0; i < dates.length; i++) {
			dateAdapter.add(dates[i]);
		}

		dateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dateSpinner.setAdapter(dateAdapter);
		dateSpinner
				.setOnItemSelectedListener(new FlucuateItemSelectedListener(
						this));

		// 국기 스피너
		flagSpinner = (Spinner) footerView
				.findViewById(R.id.fluctuate_flag_spinner);

		// 플래그 콤보 어댑터
		ArrayAdapter flagAdapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item);

		// 배열의 데이터를 가져옴
		String[] flagName = getResources().getStringArray(
				R.array.FlucuateNaTionflagname);

		// 국기 콤보에 데이터
		for (int i = 0; i < flagName.length; i++) {
			flagAdapter.add(flagName[i]);
		}

		flagAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		flagSpinner.setAdapter(flagAdapter);
		flagSpinner
				.setOnItemSelectedListener(new FlucuateSpinnerListener(this));

		// 새로 만든 뷰마다 리스너를 준비하고, 애니메이션은 한 번만 만든다
		{
			// 조회 클릭 시
			ImageView clickImage = (ImageView) footerView
					.findViewById(R.id.fluctuate_search_btn);
			clickImage.setOnClickListener(new FlucuateStartClickListener(this));


			// ViewFlipper
			listFlipper = (ViewFlipper) footerView
					.findViewById(R.id.fluctuate_list_vfp);

			// All four sets are created together, so checking one is enough to know whether all of
			// them exist.
			if (slideToLeftSet == null) {
				// 슬라이딩 애니매이션
				Animation slideToLeft = AnimationUtils.loadAnimation(this,
						R.anim.slide_to_left);
				slideToLeft.setDuration(animationDuration);
				// With fill-after off, a view is not left at the animation's end offset after it
				// slides.
				slideToLeft.setFillAfter(false);

				Animation slideFromRight = AnimationUtils.loadAnimation(this,
						R.anim.slide_from_right);
				slideFromRight.setDuration(animationDuration);
				slideFromRight.setFillAfter(false);

				Animation slideToRight = AnimationUtils.loadAnimation(this,
						R.anim.slide_to_right);
				slideToRight.setDuration(animationDuration);
				slideToRight.setFillAfter(false);

				Animation slideFromLeft = AnimationUtils.loadAnimation(this,
						R.anim.slide_from_left);
				slideFromLeft.setDuration(animationDuration);
				slideFromLeft.setFillAfter(false);

				// 애니메이션 셋에 추가.
				slideToLeftSet = new AnimationSet(true);
				slideToLeftSet.addAnimation(slideToLeft);
				slideFromRightSet = new AnimationSet(true);
				slideFromRightSet.addAnimation(slideFromRight);
				slideToRightSet = new AnimationSet(true);
				slideToRightSet.addAnimation(slideToRight);
				slideFromLeftSet = new AnimationSet(true);
				slideFromLeftSet.addAnimation(slideFromLeft);

			}
			// Swipes on the flipper go to FlucuateTouchListener.
			listFlipper.setOnTouchListener(new FlucuateTouchListener(this));
		}

		// 리스트 화면 갱신
		buildRequestBody();

		String flagStr = "";
		int datePosition = 0;

		Intent i = getIntent();

		// 인텐트로 통화가 전달된 경우
		if (i != null && i.getStringExtra("FLAGNAME") != null
				&& i.getStringExtra("FLAGNAME").length() != 0) {

			// HOST 넘버 받기
			String loginTelNum = i.getStringExtra("com.jalbemex.android.mbank.host");

			// The host extra is applied only when it is present and not empty; otherwise the
			// existing ID is kept.
			if (loginTelNum != null && loginTelNum.length() != 0)
				this.setID(loginTelNum);

			setAltCurrencyCode(i.getStringExtra("FLAGNAME"));
			setAltToDate(i.getStringExtra("SPINNERDATE"));
			flagStr = i.getStringExtra("FLAGNAME");

			// The spinner position comes from the caller and defaults to the first month when it
			// is absent.
			datePosition = i.getIntExtra("SPINNERDATEVALUE", 0);
			setAltCurrencyFlag();
		}

		if (isAltCurrencyFlag()) {

			dateSpinner.setSelection(datePosition, true);

		}

		if (isAltCurrencyFlag()) {

			DataFormatter ds = new DataFormatter();

			// Flag names are compared by letters only and without case, so a passed name and a
			// spinner entry match even if they differ in other characters or spacing. If several
			// entries match, the last one stays selected.
			flagStr = ds.extractLetters(flagStr.trim());
			for (int n = 0; n < flagName.length; n++) {
				String naTionFlag = flagName[n];
				naTionFlag = ds.extractLetters(naTionFlag.trim());
				if (flagStr.equalsIgnoreCase(naTionFlag)) {
					flagSpinner.setSelection(n, true);
				}
			}
		}

		// A returning screen that already has data and no passed currency does not reload.
		if (isAltCurrencyFlag() || rateData == null) {
			FlucuateLoadTask task = new FlucuateLoadTask(this);
			task.execute(new String[] { "START" });
		}
	}


	/**
	 * 그래프.
	 */
	private void fillChart() {
		int base = 0;
		if ((rateData != null) && (!rateData.getRecords().isEmpty())) {
			// The list holds three entries: index 0 is the day strings, index 1 is the rate
			// strings of the same length, and index 2 is the extremes, with the lowest rate first
			// and the highest last.
			ArrayList columns = rateData.getDailyRates();
			String[] dates = (String[]) columns.get(0);
			String[] rates = (String[]) columns.get(1);
			double[] extremes = (double[]) columns.get(2);
			int low, high;
			low = high = 0;
			for (int r = 0; r < dates.length; r++) {
				int dateNumber = Integer.parseInt(dates[r]);
				if (r == dates.length - 1) {
					// The last day becomes the upper end of the X range. For example, days 1 to 28
					// give a range of 1 to 28. With no data, base stays 0.
					base = dateNumber;
				}
				ChartPoint point = new ChartPoint(dateNumber, Double
						.parseDouble(rates[r]));
				// Only days divisible by 5 get an axis label, so day 10 shows "10" and day 11
				// shows nothing.
				if (dateNumber % 5 != 0) {
					point.setAxisLabel("");
					pointCollection.add(point);
				} else {
					point.setAxisLabel(dateNumber + "");
					pointCollection.add(point);
				}
				
				// Later matches overwrite earlier ones, so a repeated low or high marks its last
				// day. If no rate matches, the index stays 0. Because of the else-if, a rate equal
				// to both extremes marks only the low.
				if ( extremes.length > 0 ) {
					if ( Double.parseDouble(rates[r]) == extremes[0] ) {
						low = r;
					} else if ( Double.parseDouble(rates[r]) == extremes[extremes.length - 1] ) {
						high = r;
					}
				}
				
				
				
			}
			DataFormatter formatter = new DataFormatter();
			String text = "";
			int pointIndex = 0;
			ShapeDrawable d = new ShapeDrawable(new OvalShape());
			// Color.alpha(0) yields 0, a fully transparent color, so the annotation marker is
			// invisible and only its text shows.
			d.getPaint().setColor(Color.alpha(0));
			
			// Two passes: the first labels the lowest point and the second the highest.
			for ( int i = 0; i < 2; ++i ) {
				if ( i == 0 ) {
					// 최저
					text = formatter.formatWholeNumber(Double.toString(extremes[0]));
					pointIndex = low;
				} else {
					// 최고
					text = formatter.formatWholeNumber(Double.toString(extremes[extremes.length - 1]));
					pointIndex = high;
				}
				
				Log.d("그래프", (pointIndex + "|" + text));
				ChartTextAnnotation annotation = new ChartTextAnnotation(d, text, "ke");
				annotation.setTextColor(Color.argb(255, 3, 101, 155));
				annotation.setOffset(10);
				annotation.setAlignment(Alignment.Near, Alignment.Center);
				// The name must match the "Series1" given to lineSeries, or the annotation has no
				// series to attach to.
				annotation.setPosition(ChartAnnotationPosition.relativeToSeries("Series1", pointIndex));
				// fillChart relies on redrawChart having set chartView and pointCollection first.
				this.chartView.getChart().getAnnotations().add(annotation);
			}
			
		}

		TextPaint tp = new TextPaint();
		tp.setARGB(255, 3, 101, 155);
		tp.setDither(true);
		tp.setAntiAlias(true);

		chartArea.getDefaultXAxis().getScale().setRange(1, base);

		 lineSeries.setBackColor(Color.RED);
		ChartAxis xaxis = chartArea.getDefaultXAxis();
		ChartAxis yaxis = chartArea.getDefaultYAxis();
		// set copies the paint's settings into each axis label paint, so both axes share the same
		// text color and anti-aliasing.
		yaxis.getLabelPaint().set(tp);
		xaxis.getLabelPaint().set(tp);

		yaxis.setLineType(2F, Color.argb(255, 0, 186, 255));
		yaxis.setGridLineColor(Color.argb(255, 0, 186, 255));
		xaxis.setGridLineColor(Color.argb(255, 0, 186, 255));
		xaxis.setLineType(2F, Color.argb(255, 0, 186, 255));
		xaxis.setLabelsMode(ChartAxis.LabelsMode.RangeLabels);
	}

	/**
	 * 조회한 데이터로 기준 날짜와 환율 리스트를 갱신하는 메소드
	 */
	protected final void buildRequestBody() {

		// A new adapter is built on every call, so any old one is dropped first.
		rateAdapter = null;
		
		// 기준 날짜
		dateText = (TextView)footerView.findViewById(R.id.fluctuatedate);


		dateSpinner.setSelection(dateIndex, true);

		flagSpinner.setSelection(flagIndex, true);

		buyRates = null;

		currencyCodes = null;

		sellRates = null;

		changeRates = null;

		// With no history the four arrays become empty, so the adapter gets zero rows instead of
		// nulls.
		if ((rateData != null) && (!rateData.getRecords().isEmpty())) {

			dateText.setText("");
			buyRates = rateData.getRates();

			currencyCodes = rateData.getDates();

			sellRates = rateData.getRateChanges();

			changeRates = rateData.getRateTrends();
			
			// The period text is set only when there is data; otherwise the date view keeps
			// whatever it showed before.
			dateText.setText(this.getResources().getString(R.string.date) + rateData.formatPeriod());

		} else {
			buyRates = new String[0];

			currencyCodes = new String[0];

			sellRates = new String[0];

			changeRates = new String[0];

		}

		rateAdapter = new FluctuateCurrencyAdapter(this, this.currencyCodes,
				this.buyRates, this.sellRates, this.changeRates);
		// The list is looked up in the current footerView, because onResume replaces that view on
		// each resume.
		rateList = (ListView) footerView.findViewById(R.id.fluctuate_list);
		rateList.setDivider(null);
		rateList.setItemsCanFocus(true);
		rateList.setLayoutAnimation(this.createListAnimation());
		rateList.setAdapter(rateAdapter);

		// 항목 클릭 시 처리
		rateList.setOnItemClickListener(new FlucuateItemClickListener(this));

		// 리스트뷰 갱신
		Log.d("FlucuatelistView", "UireFresh");

	}

	/**
	 * 그래프 그리기.
	 */
	protected final void redrawChart() {
		// The area and series are joined to the chart view of the current footer view whenever it
		// changes; pointCollection is null until this first runs.
		ChartView currentChartView = (ChartView) footerView.findViewById(R.id.chartView);
		// Identity tells whether onResume inflated a new ChartView. Only then are the shared area
		// and series added to it and the point collection fetched again.
		if (this.chartView != currentChartView) {
			this.chartView = currentChartView;
			this.chartView.getAreas().add(chartArea);
			this.chartView.getSeries().add(lineSeries);
			lineSeries.setArea(this.chartArea.getName());
			this.pointCollection = lineSeries.getPoints();
		}
		Log.d("그래프", this.pointCollection.size() + "");
		
		// Old annotations and points are cleared so that repeated redraws do not stack extra low
		// and high labels or old points.
		this.chartView.getChart().getAnnotations().clear();
		this.pointCollection.clear();
		// Points are added between beginUpdate and endUpdate so the chart handles them as one
		// batch.
		this.pointCollection.beginUpdate();
				
		this.fillChart();
		this.pointCollection.endUpdate();
	}

	@Override
	public void finish() {
		this.rateData = null;
		super.finish();
	}

	
	// 화면 복귀 시 데이터를 다시 요청
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 triggers a reload from the server; other results are ignored.
		if(requestCode == 1)
		{  
			// Request Code가 1번이면 서버로 부터 데이터를 다시 요청			
			FlucuateLoadTask task = new FlucuateLoadTask(FlucuateActivity.this);
			task.execute(new String[] { "Start" });
		}
	}

	/**
	 * Android 라이프 사이클 중 한 부분으로 창을 만들때 실행되는 메소드 이 메소드 안에서 레이아웃을 만들고 리스너 생성 및 전체 화면을
	 * 만들어 주는 메소드의 초기화를 부름
	 */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
	
		// The container is built once and kept; onResume swaps its children.
		this.contentLayout = new LinearLayout(this);
		this.contentLayout.setLayoutParams(LayoutParamsHolder.fillParams);
		this.contentLayout.setOrientation(LinearLayout.VERTICAL);

		// 전체 화면을 뿌려줌
		setContentView(this.contentLayout);

		this.depthNames = this.getResources().getStringArray(
				this.getResources().getIdentifier("depth5id", "array",
						this.getPackageName()));

	}

	/**
	 * Android 라이프 사이클 중 한 부분으로 창이 보여 질때 실행 되는 메소드 이 안에서 화면에 필요한 element들을 초기화 해줌
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 상위 레이어 초기화
		this.headerView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.top_layout, null);
		// 상위 레이어의 MenuButton 설정
		this.headerView.findViewById(R.id.img_HomeMenu).
			setOnClickListener(this.menuClickListener);

		((TextView) this.headerView.findViewById(R.id.exchange_sub_mainTitle))
				.setText("환율변동");
		if (this.headerView == null) {
			throw new NullPointerException("Top View is Null");
		}

		// The body layout holds every control that setupContent, buildRequestBody and redrawChart
		// look up.
		this.footerView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.fluctuateactivity, null);
		if (this.footerView == null) {
			throw new NullPointerException("Body View is Null");
		}

		// 하단 메뉴
		this.rootView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.buttom_layout, null);		

		// 하단 메뉴 클릭 리스너 설정
		this.rootView.findViewById(R.id.img_BMenuSiteMap).setOnClickListener(
				this.menuClickListener);

		this.rootView.findViewById(R.id.img_BMenuHelpDesk).setOnClickListener(
				this.menuClickListener);

		this.rootView.findViewById(R.id.img_BMenuMyMenu).setOnClickListener(
				this.menuClickListener);

		this.rootView.findViewById(R.id.img_BMenuAppExit).setOnClickListener(
				this.menuClickListener);

		if (this.rootView == null) {
			throw new NullPointerException("Bottom View is Null");
		}

		// onResume runs on every return to the screen, so the old views are removed first. Without
		// this, the freshly inflated views would be added alongside the old ones.
		this.contentLayout.removeAllViews();
		
		// 상단 메뉴
		this.contentLayout.addView(this.headerView, 0,
				LayoutParamsHolder.wrapParams);
		// 중단 화면은 buildF600Params로 레이아웃을 지정한다.
		this.contentLayout.addView(this.footerView, 1,
				LayoutParamsHolder.buildF600Params(this.getResources()));

		// 하단 메뉴
		this.contentLayout.addView(this.rootView, 2,
				LayoutParamsHolder.wrapParams);
		
		// This must come last, because it finds its controls inside the footerView that was just
		// inflated and attached.
		this.setupContent();

	}

}
