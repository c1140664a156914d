/*
 * Shows a list of average exchange rates with a month spinner, a search button and a popup that
 * gives eight formatted figures for the tapped row. onResume rebuilds the whole screen from
 * inflated layouts, clears rateData, calls renderRateView and then starts an AverageLoadTask if
 * rateData is still null. renderRateView fills the parallel arrays currencyCodes, currencyNames,
 * averageRates and rateSets. It takes them from rateData (every row, or only the rows picked in
 * the "CurrcncyActivityNaTionflag" preferences), or from resource arrays when there is no data.
 * onCreateDialog builds the popup shell and onPrepareDialog fills it for itemIndex, so itemIndex
 * must be a valid position in the arrays from the last render.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalbemex.android.mbank.R;
import com.jalbemex.android.mbank.common.DataFormatter;
import com.jalbemex.android.mbank.common.LayoutParamsHolder;
import com.jalbemex.android.mbank.fx.adapter.CurrencyAdapter;
import com.jalbemex.android.mbank.fx.rate.TradingTable;

import java.util.ArrayList;

/**
 * <pre>
 * Activity for 평균환율 (Average Rates)
 * Displays average exchange rates.
 * </pre>
 */
public class AverageActivity extends CurrencyBase {
	/**
	 * Loaded rate table. onResume and finish set it back to null, and while it is null or empty
	 * renderRateView falls back to the resource flag lists.
	 */
	TradingTable rateData = null;
	/** 선택한 국기 설정 */
	private SharedPreferences flagPreferences;
	private ListView listView;
	private Dialog dialog;
	private CurrencyAdapter rateAdapter;
	Spinner dateSpinner;
	private TextView baseDateView; // 기준일자 문구와 함께 보여줄 날짜
	/**
	 * Spinner position that renderRateView reapplies on every render, because onResume inflates a
	 * new spinner each time.
	 */
	int selectedIndex;
	/** 팝업으로 보여줄 항목의 위치 */
	int itemIndex = 0;
	/**
	 * One String[] per list row. Each needs at least eight entries for onPrepareDialog, and it
	 * stays null when no data has been loaded.
	 */
	private ArrayList rateSets; // 평균환율
	String[] currencyNames;
	/** 선택한 국기 키 (설정 인덱스별) */
	private String[] fkeyArray;

	/**
	 * Renders the rate list view.
	 */
	protected final void renderRateView() {
		// Every render drops the previous adapter and arrays first, so no list row can mix values
		// from an earlier load.
		this.rateAdapter = null;
		baseDateView = (TextView) this.footerView.findViewById(R.id.avgbasedate);
		// Passing true animates the change; this keeps the freshly inflated spinner on the month
		// chosen before.
		dateSpinner.setSelection(selectedIndex, true);

		// Clearing these first means averageRates and rateSets stay null in the no-data branch,
		// where only codes and names are set.
		this.currencyCodes = null;
		this.currencyNames = null;
		this.averageRates = null;
		this.rateSets = null;
		this.fkeyArray = null;

		if (rateData != null && !rateData.getItems().isEmpty()) {
			// The table's row mode and row count are reset before either branch reads arrays from
			// it.
			rateData.setUseAllItems(false); // 전체row를 쓸것인지, 즐겨찾기용row를 쓸것인지?
			rateData.resetRowCount();
			baseDateView.setText("");
			flagPreferences = this.getSharedPreferences("CurrcncyActivityNaTionflag", MODE_PRIVATE);
			// Filtered mode only when the "main" preference equals "Y" ignoring case; a missing
			// key defaults to "N" and shows every row.
			if ("Y".equalsIgnoreCase(flagPreferences.getString("main", "N"))) {
				rateData.setUseAllItems(true);
				// The key set includes "main" as well as numeric keys. Each numeric key is parsed
				// as a row index into fkeyArray and maps to the stored selection value.
				Object[] flagkeyset = flagPreferences.getAll().keySet().toArray();

				int keysetsize = flagkeyset.length;
				// Sized to the row count of getDates(), so each numeric key must lie from zero to
				// that count minus one. With keys "main", "0" and "3" and five rows, slots 0 and 3
				// are filled and slots 1, 2 and 4 stay null.
				this.fkeyArray = new String[rateData.getDates().length];
				int findex;

				for (int i = 0; i < keysetsize; i++) {
					String fsel = (String) flagkeyset[i];
					if (!"main".equalsIgnoreCase(fsel)) {
						findex = Integer.parseInt(fsel);
						fkeyArray[findex] = flagPreferences.getString(fsel, "");
					}
				}
				// The four filtered arrays are built from the same fkeyArray, and keysetsize
				// passed here still counts the "main" key.
				this.currencyCodes = TradingTable.filterSelected(fkeyArray, rateData.getDates(), keysetsize);
				this.currencyNames = TradingTable
						.filterSelected(fkeyArray, rateData.getNotes(), keysetsize);
				this.averageRates = rateData.getSelectedValues(fkeyArray, rateData.getDates(),
						keysetsize);
				this.rateSets = rateData.getSelectedRows(fkeyArray, rateData.getDates()); // 환율
			} else {

				// Unfiltered mode uses the table's own arrays, with cash-buy values as the rate
				// shown in each row.
				this.currencyCodes = rateData.getDates();
				this.currencyNames = rateData.getNotes();
				this.averageRates = rateData.getCashBuys();
				this.rateSets = rateData.getDialogRows(); // 환율
			}
			// Header is the date label string followed directly by formatHeader().
			baseDateView.setText(getResources().getString(R.string.date)
					+ rateData.formatHeader());
		} else {
			// With no data only codes and names come from resources, so onPrepareDialog later
			// finds rateSets null and stores an error id instead of showing figures.
			this.currencyCodes = getResources().getStringArray(R.array.naTionflag);
			this.currencyNames = getResources().getStringArray(R.array.naTionflagname);
		}

		// averageRates may be null here, when no data has been loaded.
		rateAdapter = new CurrencyAdapter(this, this.currencyCodes, this.currencyNames,
				this.averageRates);

		listView = (ListView) this.footerView.findViewById(R.id.average_list);
		listView.setDivider(null);
		listView.setItemsCanFocus(true);

		listView.setLayoutAnimation(createListAnimation());
		listView.setAdapter(rateAdapter);

		// A row tap goes to AverageItemClickListener, which gets this activity to reach itemIndex
		// and the popup.
		listView.setOnItemClickListener(new AverageItemClickListener(this));// 환율 팝업창 보여주는
		// 이벤트리스너

		Log.d("AverageActivity", "UireFresh");
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#finish()
	 */
	public void finish() {
		// Dropping the table on finish releases the loaded rows together with the activity.
		rateData = null;
		super.finish();
	}

	/**
	 * Initializes and displays the start view.
	 * 
	 * @param savedInstanceState
	 *            Parameter
	 */
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only the empty vertical container is created here; onResume adds its four children each
		// time the activity resumes.
		contentLayout = new LinearLayout(this);//메인레이아웃 자체를 변수로 하여 하위에 이벤트를 추가시킨다.
		contentLayout.setLayoutParams(LayoutParamsHolder.fillParams);
		contentLayout.setOrientation(LinearLayout.VERTICAL);

		setContentView(contentLayout);
		// The array is looked up by the name "depth5id" at run time. If no such resource exists,
		// getIdentifier returns 0 and getStringArray throws Resources.NotFoundException.
		this.depthIds = getResources().getStringArray(
				getResources().getIdentifier("depth5id", "array", this.getPackageName()));
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	protected Dialog onCreateDialog(final int id) {
		// The id argument is not read, so every dialog id gets the same shell: the info list at
		// index 0 and the button bar at index 1.
		this.aLayout = new LinearLayout(this);
		this.aLayout.setLayoutParams(LayoutParamsHolder.wrapParams);
		this.aLayout.setOrientation(LinearLayout.VERTICAL);
		this.aLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.wite));

		dialog = null;
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(this.aLayout);

		LayoutInflater li = LayoutInflater.from(this);
		LinearLayout adialogLayout = null;
		LinearLayout adialogBottomLayout = null;
		adialogLayout = (LinearLayout) li.inflate(R.layout.exchangerate_info_list, null);
		adialogBottomLayout = (LinearLayout) li.inflate(R.layout.exchangerate_info_btn2, null);
		this.aLayout.removeAllViews();
		this.aLayout.addView(adialogLayout, 0, LayoutParamsHolder.wrapParams);
		// 부모의 크기를 가득채우고 자신의 크기를 유지함.
		this.aLayout.addView(adialogBottomLayout, 1, LayoutParamsHolder.matchWidthWrapHeight);

		return dialog;
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
	 */
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		((ImageView) dialog.findViewById(R.id.btnPrev)).setOnClickListener(new AveragePreviousClickListener(this));
		((ImageView) dialog.findViewById(R.id.btnNext)).setOnClickListener(new AverageNextClickListener(this));
		((ImageView) dialog.findViewById(R.id.average_btnCancel)).setOnClickListener(new AverageDismissDialogListener(this));
		// Only currency codes in this array get the visible go button that opens the fluctuation
		// screen.
		String[] finaluckyarry = getResources().getStringArray(R.array.FlucuateNaTionflag);
		final ImageView flag03 = (ImageView) dialog.findViewById(R.id.average_btngo);
		flag03.setOnClickListener(new OpenFluctuateClickListener(this));
		flag03.setVisibility(View.VISIBLE);

		boolean flagcolor = false;
		// The comparison trims both sides and ignores case. The loop keeps scanning after a match,
		// and flagcolor can only change from false to true.
		for (int i = 0; i < finaluckyarry.length; i++) {
			Log.d("flag_spinner", this.currencyCodes[this.itemIndex] + " | " + finaluckyarry[i]);
			if (this.currencyCodes[this.itemIndex].trim().equalsIgnoreCase(
					finaluckyarry[i].trim())) {
				flagcolor = true;
			}
		}
		if (!flagcolor) {
			flag03.setVisibility(View.GONE);

		}

		DataFormatter dataFormatter = new DataFormatter();
		ImageView flag02 = (ImageView) dialog.findViewById(R.id.nationFlag);
		// The drawable is looked up by the name "flag_" plus the code. If none exists,
		// getIdentifier gives 0 and no image is set from it.
		flag02.setImageResource(getResources().getIdentifier("flag_" + this.currencyCodes[this.itemIndex],
				"drawable", this.getPackageName()));

		TextView flag01 = (TextView) dialog.findViewById(R.id.txtCountry);
		flag01.setText(" " + this.currencyNames[this.itemIndex]);

		// rateSets is null when the last render had no data. In that case only the error message
		// id is stored here and the dialog keeps its old figures.
		if (this.rateSets == null) {
			this.setErrorMessageId(R.string.err_messg_01);
			Log.d("AverageActivity", " onPostExecute() 에러");
		} else {

			// Entries 0 to 7 of the row go to item01 to item08 in order, each passed through
			// formatAmount.
			String[] israteSets = (String[]) this.rateSets.get(this.itemIndex);
			TextView item01 = (TextView) dialog.findViewById(R.id.item01);
			TextView item02 = (TextView) dialog.findViewById(R.id.item02);
			TextView item03 = (TextView) dialog.findViewById(R.id.item03);
			TextView item04 = (TextView) dialog.findViewById(R.id.item04);
			TextView item05 = (TextView) dialog.findViewById(R.id.item05);
			TextView item06 = (TextView) dialog.findViewById(R.id.item06);
			TextView item07 = (TextView) dialog.findViewById(R.id.item07);
			TextView item08 = (TextView) dialog.findViewById(R.id.item08);
			item01.setText(dataFormatter.formatAmount(israteSets[0]));
			item02.setText(dataFormatter.formatAmount(israteSets[1]));
			item03.setText(dataFormatter.formatAmount(israteSets[2]));
			item04.setText(dataFormatter.formatAmount(israteSets[3]));
			item05.setText(dataFormatter.formatAmount(israteSets[4]));
			item06.setText(dataFormatter.formatAmount(israteSets[5]));
			item07.setText(dataFormatter.formatAmount(israteSets[6]));

			item08.setText(dataFormatter.formatAmount(israteSets[7]));

		}
	}
/*
 * (non-Javadoc)
 * @see android.app.Activity#onResume()
 */
	protected void onResume() {
		// The header, body, bar and menu views are all reinflated on every resume, so listeners
		// and the spinner adapter are attached again each time.
		super.onResume();//

		rateData = null;

		LayoutInflater li = LayoutInflater.from(this);

		LinearLayout layoutTop = null;
		LinearLayout layoutBottom = null;
		layoutTop = (LinearLayout) li.inflate(R.layout.top_layout, null);
		layoutTop.findViewById(R.id.img_HomeMenu).setOnClickListener(this.menuClickListener);
		TextView locationLabel = (TextView) layoutTop.findViewById(R.id.exchange_sub_mainTitle);
		locationLabel.setText("평균환율");
		this.headerView = layoutTop;

		if (this.headerView == null) {
			throw new NullPointerException("Top View is Null");
		}

		// The body layout holds the spinner, the list, the search button and the base-date text
		// that renderRateView looks up.
		this.footerView = (LinearLayout) li.inflate(R.layout.averageactivity, null);
		if (this.footerView == null) {
			throw new NullPointerException("Body View is Null");
		}

		this.bottomView = (LinearLayout) li.inflate(R.layout.buttomaddview, null);
		if (this.bottomView == null) {
			throw new NullPointerException("Bottom View is Null");
		}

		layoutBottom = (LinearLayout) li.inflate(R.layout.buttom_layout, null);
		layoutBottom.findViewById(R.id.img_BMenuSiteMap).setOnClickListener(this.menuClickListener);
		layoutBottom.findViewById(R.id.img_BMenuHelpDesk).setOnClickListener(this.menuClickListener);
		layoutBottom.findViewById(R.id.img_BMenuMyMenu).setOnClickListener(this.menuClickListener);
		layoutBottom.findViewById(R.id.img_BMenuAppExit).setOnClickListener(this.menuClickListener);

		// Bottom menu bar. Its four buttons share menuClickListener with the home button of the
		// top bar.
		this.rootView = layoutBottom;

		if (this.rootView == null) {
			throw new NullPointerException("Bottom View is Null");
		}

		// Clearing first stops views from piling up across resumes. Children go in at fixed
		// indexes 0 to 3: header, body, extra bar and menu bar.
		contentLayout.removeAllViews();
		contentLayout.addView(this.headerView, 0, LayoutParamsHolder.wrapParams);
		contentLayout.addView(this.footerView, 1, LayoutParamsHolder.buildF500Params(getResources()));
		contentLayout.addView(this.bottomView, 2, LayoutParamsHolder.buildF96Params(getResources()));
		contentLayout.addView(this.rootView, 3, LayoutParamsHolder.wrapParams);

		this.dateSpinner = (Spinner) this.footerView.findViewById(R.id.average_date_check_spinner);
		setQueryType(1);

		DataFormatter dataFormatter = new DataFormatter();
		// Spinner entries are the strings from getRecentMonths, in the order returned.
		String[] aDataArray = dataFormatter.getRecentMonths();

		ArrayAdapter spinneraAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item);

		for (int i = 0; i < aDataArray.length; i++) {
			spinneraAdapter.add(aDataArray[i]);
		}
		spinneraAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.dateSpinner.setAdapter(spinneraAdapter);

		this.dateSpinner.setOnItemSelectedListener(new AverageSpinnerListener(this));
		/* 하단의 조회 버튼 */
		ImageView fBtn = (ImageView) this.footerView.findViewById(R.id.average_search_btn);
		fBtn.setOnClickListener(new AverageLoadClickListener(this));
		// Renders before any load. With rateData just cleared, this first pass shows the resource
		// flag list.
		this.renderRateView();

		if (this.rateData == null) {
			// The load task gets "START" as its only argument.
			new AverageLoadTask(this).execute(new String[] { "START" });
		}
	}

	/** A array to hold the last depth ID. */
	String[] depthIds;

	/**
	 * Parallel to currencyNames, averageRates and rateSets; the same index refers to the same row
	 * in each.
	 */
	private String[] currencyCodes;

	private View bottomView;

	/**
	 * One listener instance serves all five menu buttons, the top home button and the four bottom
	 * buttons.
	 */
	private View.OnClickListener menuClickListener = new AverageMenuClickListener(this);

	private String[] averageRates;

	/**
	 * Root of the popup, recreated on every onCreateDialog call.
	 */
	private LinearLayout aLayout;

}
