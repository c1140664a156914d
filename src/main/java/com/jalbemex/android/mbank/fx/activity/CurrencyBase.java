/*
 * Base activity for the exchange-rate screens. It builds a form-encoded request that carries
 * device and app fields plus an XML query, posts it, and parses the reply into an FxMarker.
 * Subclasses first set queryType, period or currency/date fields and the connection values through
 * the setters. They then call fetchData, which builds the body, posts it, picks a parser matching
 * queryType and keeps the parsed result for getResult. On failure fetchData stores an error string
 * id, which showErrorDialog or showRetryDialog displays under titleId.
 */
package com.jalbemex.android.mbank.fx.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.jalbemex.android.mbank.R;
import com.jalbemex.android.mbank.common.DataFormatter;
import com.jalbemex.android.mbank.common.HttpPoster;
import com.jalbemex.android.mbank.fx.markers.FxMarker;
import com.jalbemex.android.mbank.fx.parser.CurrencyListXmlParser;
import com.jalbemex.android.mbank.fx.parser.CurrencyXmlParser;
import com.jalbemex.android.mbank.fx.parser.ExchangeLoader;
import com.jalbemex.android.mbank.fx.parser.ExchangeRateXmlParser;
import com.jalbemex.android.mbank.fx.parser.ResultParser;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * @description  : 환율,금리 화면상속
 */
public abstract class CurrencyBase extends Activity {

	// 0: 통화목록, 1: 환율조회, 2: 통화별 환율이력
	private int queryType = 0;

	/**
	 * String resource id shown by both dialogs; fetchData sets it to one of three error ids on
	 * failure and leaves it untouched on success.
	 */
	private int errorMessageId;

	private int titleId = R.string.title;

	/**
	 * Default codes; only the result of DataFormatter.extractLetters on these values is sent,
	 * never the raw text.
	 */
	private String currencyCode = "미국 USD";
	private String altCurrencyCode = "미국 USD";

	/**
	 * Set only after a successful post, then handed to the parser.
	 */
	private StringBuffer responseBuffer = null;

	private StringBuffer requestBuffer = null;
	private FxMarker result = null;
	// Calendar로 부터 로컬시간을 가져오자
	private Calendar rightNow = Calendar.getInstance();
	// 기본적으로 오늘날짜를 사용
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	/**
	 * Formatted once when the activity object is created, so a screen left open past midnight
	 * keeps sending the earlier day.
	 */
	private String currentTime = sdf.format(rightNow.getTime());

	protected View rootView;
	protected View headerView;
	protected View footerView;
	protected LinearLayout contentLayout;

	// 첫페이지애니메이션에 필요한 변수
	private AnimationSet animationSet;
	private Animation animation;
	private LayoutAnimationController layoutAnimation;
	/**
	 * Expected as "year-month", for example "YYYY-7"; split on "-" by both date formatters.
	 */
	private String period;
	// 환율예외처리를 위해 필요한 변수.
	private String toDate;
	private String altToDate;

	private String loginId;
	private String password;
	// Date변환을 위한 데이터 부분.
	private String dayStartSuffix = "01";
	private String dayEndSuffix = "10";
	// 서비스 이동시 한번만 값이 넘어가도록하기 위한 변수.
	private boolean altCurrencyFlag = false;

	/**
	 * Rebuilds requestBuffer from scratch on each call, so a call must precede every post; the XML
	 * query is always the last parameter.
	 */
	private boolean buildRequestBody() {
		// XML전문
		requestBuffer = new StringBuffer();
		requestBuffer.append("ApplicationVersion=INISAFESecureBrowserForAndroid&");

		// If the package lookup throws, the MainAppVersion parameter is left out entirely rather
		// than defaulted.
		try{
			PackageInfo pinfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			if(pinfo != null){
				requestBuffer.append("MainAppVersion=" +  pinfo.versionName+"&");
			}else{
				requestBuffer.append("MainAppVersion=1.0&");
			}
		}catch(PackageManager.NameNotFoundException e){
		}

		requestBuffer.append("AppName=KEBMBank&");
		requestBuffer.append("INISAFESecureBrowserVersion=1.0.0.0&");
		requestBuffer.append("ModelName=" + Build.MODEL + "&");
		requestBuffer.append("OSName=Android&");
		requestBuffer.append("OSVersion=" + Build.VERSION.SDK_INT + "&");
		// The XML is appended after "=" without URL encoding.
		requestBuffer.append("xmlContents").append("=");
		DataFormatter df = new DataFormatter();
		switch (queryType) {
		case 0:
			requestBuffer.append("<KEB_IBS_CS><기준일> "+ currentTime + "</기준일><회차구분>2</회차구분><조회회차>0000</조회회차></KEB_IBS_CS>");
			break;

		case 1:
			requestBuffer.append("<KEB_IBS_CS><gubun>2</gubun><조회시작일>"
					+ formatStartDate(period) + "</조회시작일><조회종료일>"

					+ formatEndDate(period) + "</조회종료일><고시구분>0</고시구분><조회구분>1</조회구분></KEB_IBS_CS>");
			break;

		case 2:
			String tempCurrencyCode;
			String tempToDate;
			// 두번나오는 대상번호를 조회하기 위해 flag을 이용
			if (isAltCurrencyFlag()) {
				tempCurrencyCode = df.extractLetters(altCurrencyCode);
				tempToDate = altToDate;
			} else {
				tempCurrencyCode = df.extractLetters(currencyCode);
				tempToDate = toDate;
			}
			// Cleared every time, so the next type-2 request uses the primary code and date unless
			// setAltCurrencyFlag is called again.
			altCurrencyFlag=false;

			requestBuffer.append("<KEB_IBS_CS><통화코드>" + tempCurrencyCode
					+ "</통화코드><fromDate>" +

					formatStartDate(tempToDate) + "</fromDate><gubun>1</gubun><회차구분>9</회차구분><조회종료일>" +

					formatEndDate(tempToDate) + "</조회종료일></KEB_IBS_CS>");

			break;

		default:
			requestBuffer.append("<KEB_IBS_CS><기준일> "+ currentTime + "</기준일><회차구분>2</회차구분><조회회차>0000</조회회차></KEB_IBS_CS>");
			break;
		}

		return true;
	}
	// 달력에 있는 Date (시작일)
	 private String formatStartDate(final String tempDate) {
		String dateValue = "";
	        String[] splitNumber;
	        // An empty string yields an empty date; any other input must contain "-" or indexing
	        // element 1 throws.
	        if(!"".equals(tempDate)){
	        	splitNumber = tempDate.split("-");
	        	// Pads a one-digit month and appends dayStartSuffix: "YYYY-7" becomes "YYYY0701".
	        	if(splitNumber[1].trim().length()==1) {
	        		dateValue =  splitNumber[0].trim()+"0"+splitNumber[1].trim()+dayStartSuffix;
	        	} else {
	        		dateValue =  splitNumber[0].trim()+splitNumber[1].trim()+dayStartSuffix;
	        	}
	        }

	        Log.d("day", "reValue| "+ dateValue);
	        return dateValue;
	 }

	// 달력에 있는 Date (종료일)
	 private String formatEndDate(final String tempDate){
		 // No empty check here, so an empty period throws; since buildRequestBody runs inside
		 // fetchData's try, that surfaces as err_messg_03.
		 String[] splitNumber = tempDate.split("-");
		 String value ="";
		 DataFormatter datef2 = new DataFormatter();

		 int year=rightNow.get(Calendar.YEAR);
		 int month=rightNow.get(Calendar.MONTH)+1;
		 int day = rightNow.get(Calendar.DATE);
		 Log.d("day", year +"|"+month);
			// 현재 연월이면 오늘날짜
			if (Integer.toString(year).equals(splitNumber[0].trim()) && Integer.toString(month).equals(splitNumber[1].trim())) {
				// Current month ends at today's date instead of the month's last day.
				value = currentTime;
			} else { // 조회월의 마지막날
				if(splitNumber[1].trim().length()==1) {
					// Same padding as the start date, followed by the day count from daysInMonth
					// for that year and month.
					value =  splitNumber[0].trim()+"0"+splitNumber[1].trim() + datef2.daysInMonth(splitNumber[0].trim(), splitNumber[1].trim());
				} else {
					value =  splitNumber[0].trim()+splitNumber[1].trim() + datef2.daysInMonth(splitNumber[0].trim(), splitNumber[1].trim());
				}
				Log.d("day", "valuename|"+value);

			}

			return value;

	 }

	public final void setQueryType(final int type) {
		queryType = type;
	}
	public final void setPeriod(final String perd) {
		period = perd;
	}
	public final void setErrorMessageId(final int messageIdKey) {
		errorMessageId = messageIdKey;
	}

	public final void setToDate(final String todate) {
		toDate = todate;
	}
	public final void setCurrencyCode(final String currency) {
		currencyCode = currency;
	}
	/**
	 * Read and reset only by buildRequestBody in the type-2 case.
	 */
	public final boolean isAltCurrencyFlag() {
		return altCurrencyFlag;
	}
	public final void setAltCurrencyFlag() {
		altCurrencyFlag = true;
	}
	public final void setAltCurrencyCode(final String altCurrency) {
		altCurrencyCode =altCurrency;
	}

	public final FxMarker getResult() {
		return result;
	}
	public final void setAltToDate(final String alttodate) {
		altToDate = alttodate;
	}

	/**
	 * Each call replaces the shared animation fields. It combines a 50 ms fade-in with a 200 ms
	 * slide down from one view height above its spot. The 0.5 delay starts each child half an
	 * animation length after the previous one.
	 */
	public final  LayoutAnimationController createListAnimation() {
		animationSet = new AnimationSet(true);
		animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(50);
		animationSet.addAnimation(animation);
		animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(200);
		animationSet.addAnimation(animation);
		layoutAnimation = new LayoutAnimationController(animationSet, 0.5f);

		return layoutAnimation;

	}
	public final void setID(final String id) {
		loginId = id;
	}

	public final void setPW(final String pw) {
		password = pw;
	}

	/**
	 * Returns true only when both the post and the parse succeed; only on that path is result
	 * replaced.
	 */
	public final boolean fetchData() {
		boolean resultFlag = false;
		try {
			HttpPoster poster = new HttpPoster();
			// The values stored by setID and setPW are passed on as the poster's base URL and URL
			// path.
			poster.setBaseUrl(loginId);
			poster.setUrlPath(password);
			buildRequestBody();
			boolean resultCode = poster.post(requestBuffer);
		// networkcheck > parsing
			if (resultCode == true) {
				responseBuffer = poster.getResponse();
				resultFlag = true;
			} else {
					resultFlag = false;
					// A failed post skips parsing entirely, leaving result unchanged.
					errorMessageId = R.string.err_messg_01;
					Log.d("CurrencyBase", "HtttpRun() 에러");
			}

			if (resultFlag == true) {
				ResultParser parser;
				// Parser choice mirrors the request type chosen in buildRequestBody; unknown types
				// fall back to the list parser, just as they fall back to the list request.
				switch (queryType) {
					case 0:
							parser = new CurrencyListXmlParser();
						break;
					case 1:
							parser = new ExchangeRateXmlParser();
						break;
					case 2:
							parser = new CurrencyXmlParser();
						break;

					default:
							parser = new CurrencyListXmlParser();
						break;
				}
				ExchangeLoader loader = new ExchangeLoader(parser);
				if(loader.parse(responseBuffer)== true) {
					resultFlag = true;
					result=loader.getResult();
					Log.d("CurrencyBase", "파싱완료");

				} else {
					resultFlag = false;
					Log.d("CurrencyBase", "파싱 에러");

				}

				// Maps a parse failure to err_messg_05; the success branch only repeats the
				// existing value.
				if (resultFlag == true) {

					resultFlag = true;

				} else {
					errorMessageId = R.string.err_messg_05;
					Log.d("CurrencyBase", "xmlPaserRun() 에러");
					resultFlag = false;

				}

			}
		} catch (Exception err) {
			// Any exception, including date-format errors thrown while the body is built, is
			// reported as err_messg_03.
			errorMessageId = R.string.err_messg_03;
			Log.d("CurrencyBase", "CurrcncyRun() 에러");
			resultFlag = false;
		}

		return resultFlag;
	}
	/**
	 * Only the active network decides the result; the mobile and Wi-Fi entries are fetched solely
	 * for the log line.
	 */
	public final boolean isNetworkAvailable() {
		boolean resultFlag = false;
		ConnectivityManager connManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		Log.d("CurrencyBase", " isMobile연결상태 "
				+(mobile != null && mobile.isConnectedOrConnecting())
				+"  | isWifi 연결상태 "
				+(wifi != null && wifi.isConnectedOrConnecting()));

		if ((networkInfo==null)) {
			resultFlag = false;
		} else {
			resultFlag = networkInfo.isConnectedOrConnecting();
		}
		return resultFlag;

	}
	/**
	 * Uses the title and error id current at call time, so it should follow a failed fetchData or
	 * an explicit setErrorMessageId.
	 */
	public final void showErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton("확인", new CurrencyBaseDismissListener(
				CurrencyBase.this));
		builder.setTitle(titleId);
		builder.setMessage(errorMessageId);
		builder.show();
	}

	/**
	 * Differs from showErrorDialog only in the listener attached to the confirm button.
	 */
	public final void showRetryDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setPositiveButton("확인", new CurrencyBaseFinishListener(
				CurrencyBase.this));
		builder.setTitle(titleId);
		builder.setMessage(errorMessageId);
		builder.show();
	}

}
