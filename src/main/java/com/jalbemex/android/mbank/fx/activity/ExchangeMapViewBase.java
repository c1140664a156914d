package com.jalbemex.android.mbank.fx.activity;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.maps.MapActivity;
import com.jalbemex.android.mbank.R;
import com.jalbemex.android.mbank.common.HttpPoster;
import com.jalbemex.android.mbank.fx.markers.FxMarker;
import com.jalbemex.android.mbank.fx.parser.BranchInfoXmlParser;
import com.jalbemex.android.mbank.fx.parser.ExchangeLoader;

/**
 * 서버에서 점포 정보를 조회하고 지도 화면의 레이아웃을 담고 있는 기반 클래스
 */
public abstract class ExchangeMapViewBase extends MapActivity {

	protected View topView, bodyView, bottomView;

	/**
	 * 전체 화면을 불러 오기 위한 LinearLayout
	 */
	protected LinearLayout mainLayout;

	/**
	 * 서버에서 조회한 점포 정보
	 */
	private FxMarker branchInfo;

	/**
	 * 점포정보는 조회하기 위해 서버로 보내줄 파라미터 값
	 */
	protected String branchCode;

	/**
	 * 클라이언트가 서버로 보내 줄 상대 URL
	 */
	private String requestPath = "requestBranchInfo2.jsp?";

	/**
	 * 클라이언트가 서버로 요청을 보내주기 위한 기본 URL
	 */
	private String baseUrl = "http://branch-info.example/mobile";

	/**
	 * 요청 파라미터 값을 쌓아 놓는 버퍼
	 */
	private StringBuffer requestParams;

	/**
	 * 서버로 부터 요청한 결과를 전달 받아 쌓아 놓는 버퍼
	 */
	private StringBuffer responseBuffer;


	/**
	 * 에러 메시지 코드를 받아오는 값
	 */
	private int errorMessageId;

	/**
	 * 다이얼로그의 타이틀이다.
	 */
	private int titleId = R.string.title;

	public final FxMarker getBranchInfo() {
		return this.branchInfo;
	}

	public final void setErrorMessageId(int errorMessageId) {
		this.errorMessageId = errorMessageId;
	}
	
	public final void setBranchCode(String branchCode) {
		this.branchCode = branchCode;
	}

	/**
	 * 점포정보 조회
	 */
	public final boolean loadBranchInfo() {
		// Returns true only when the request was sent and the response parsed; on any false result
		// errorMessageId names the failing stage for showErrorDialog.
		boolean result = false;
		boolean connection = false, parsing = false;
		try {
			HttpPoster httpPoster = new HttpPoster();
			httpPoster.setBaseUrl(this.baseUrl);   // 기본url
			httpPoster.setUrlPath(this.requestPath);  // 상대 url path
			
			// A fresh buffer on every call, so parameters never pile up across repeated loads.
			this.requestParams = new StringBuffer(); 
			this.requestParams.append("branchcode=").append(this.branchCode);

			// Server를 접속
			connection = httpPoster.post(this.requestParams);

			if (connection) {
				// Server Data를 가져오는 부분
				this.responseBuffer = httpPoster.getResponse();

				BranchInfoXmlParser parser = new BranchInfoXmlParser();
				ExchangeLoader loader = new ExchangeLoader(parser);
				
				// The loader is built per call, so a failed parse never leaves a stale result
				// behind it.
				parsing = loader.parse(this.responseBuffer);

				if (parsing) {
					// branchInfo is replaced only on a successful parse; after a failure it keeps
					// the previous value, or null if nothing has loaded yet.
					this.branchInfo = loader.getResult();
					result = true;
					Log.d("ExchangeMapViewBase", "파싱완료");
				} else {
					// Parsing에러
					Log.d("ExchangeMapViewBase", "파싱 에러");
				}

				// Covers the same failure as the else branch above and picks err_messg_05 for it.
				if (!parsing) {
					// xmlPaserRun 에러
					this.errorMessageId = R.string.err_messg_05;
					Log.d("ExchangeMapViewBase", "xmlPaserRun() 에러");
				}
			} else {
				// HttpRun 에러
				this.errorMessageId = R.string.err_messg_01;
				Log.d("ExchangeMapViewBase", "HtttpRun() 에러");
			}
		} catch (Exception e) {
			// CurrcncyRun() 에러
			this.errorMessageId = R.string.err_messg_03;
			Log.d("ExchangeMapViewBase", "CurrcncyRun() 에러");
		}
		return result;
	}

	/**
	 * 조회 실패 시 에러 메시지를 다이얼로그에 띄워줌
	 */
	public final void showErrorDialog() {
		// Shows whatever errorMessageId was last set, so call it after loadBranchInfo or
		// setErrorMessageId.
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setPositiveButton("확인", new ExchangeMapDismissListener(this));
		ad.setTitle(this.titleId);
		ad.setMessage(this.errorMessageId);
		ad.show();
	}
	
	

	
}
