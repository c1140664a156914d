/*
 * Base activity for the currency-calculator screens: it sends one form-encoded POST to the rate
 * service and parses the reply. Subclasses set the request fields, calcType, server URL and
 * service name, then call runRequest. runRequest builds the body with buildRequest, posts it with
 * HttpPoster, parses it with the parser for calcType and stores the result for getParsedData. Each
 * failing step stores a string id in errorResId, which showErrorDialog shows later under
 * titleResId. isNetworkAvailable is a separate check that callers may run before requesting.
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
import android.widget.LinearLayout;

import com.jalbemex.android.mbank.R;
import com.jalbemex.android.mbank.common.HttpPoster;
import com.jalbemex.android.mbank.fx.markers.FxMarker;
import com.jalbemex.android.mbank.fx.parser.ExchangeDetailXmlParser;
import com.jalbemex.android.mbank.fx.parser.ExchangeLoader;
import com.jalbemex.android.mbank.fx.parser.ExchangeXmlParser;
import com.jalbemex.android.mbank.fx.parser.ResultParser;

/**
 * 환율계산기 기본 클래스 <pre>
 * 1. Prepares HTTP/XML request
 * 2. Makes HTTP/XML request
 * 3. Parses HTTP/XML response
 * 4. Error handling
 * </pre>
 */
public abstract class CalculatorBase extends Activity {
    /** Error messages resource ID */
    private int errorResId;
    /** Response data from the rate service */
    private StringBuffer responseData;
    /** Calculator type; selects the request format and the parser */
    private int calcType = 0;
    /** 조회한 결과값을 담고있는 오브젝트 */
    private FxMarker parsedData;
    /** Resource ID of title string. */
    private int titleResId = R.string.title2;

    /**
     * Rebuilt from scratch on every buildRequest call, so repeated requests do not add to an old
     * body.
     */
    private StringBuffer requestBody;
    /** 환전구분 */
    private String amount = "0";
    /** The currency code */
    private String currencyCode = "";
    /** The currency name  국가명*/
    private String currencyName = "";

    /** 환전금액 */
    private String exchangeAmount = "0";

    /** Preferential exchange rate (우대환율) */
    private String preferentialRate = "0";
    /** 외화종류 코드 */
    private String currencyKind = "2";

    /**
     * Sent as 통화코드 only in calcType 1 requests; calcType 0 sends currencyCode instead.
     */
    private String currencyCodeText = "";

    /**
     * Sent as korCoinName in calcType 1 requests.
     */
    private String coinName = "";

    /**
     * Sent as radioA in calcType 1 requests, default "1".
     */
    private String radioType = "1";

    /**
     * Sent twice in calcType 1 requests, as both userMoney and inputText1.
     */
    private String userMoney = "0";

    /**
     * Sent as the special tag, and any value other than "0" also turns checkA to "on".
     */
    private String specialFlag = "0";

    /**
     * Sent as sendTarget in calcType 1 requests.
     */
    private String sendTarget = "해외";

    /** Server URL */
    private String serverUrl;
    /** Server name */
    private String serviceName;

    protected LinearLayout mainLayout;
    protected View topView;

    protected View bodyView;

    protected View bottomView;

    /**
     * 0 selects the exchange request and ExchangeXmlParser, and 1 the detail request and
     * ExchangeDetailXmlParser. Any other value makes buildRequest return false, so runRequest
     * stores err_messg_01.
     */
    public final void setCalcType(int calcType) {
        this.calcType = calcType;
    }

    /**
     * The stored id is shown by the next showErrorDialog; runRequest overwrites it whenever it
     * fails.
     */
    public final void setErrorMessageId(int errorResId) {
        this.errorResId = errorResId;
    }

    public final void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public final void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public final void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * Any value other than exactly "0" sets 우대환율체크 to "1". For example, "0.0" counts as a
     * preferential rate.
     */
    public final void setPreferentialRate(String preferentialRate) {
        this.preferentialRate = preferentialRate;
    }

    public final String getCurrencyCode() {
        return this.currencyCode;
    }

    public final String getAmount() {
        return this.amount;
    }

    public final String getCurrencyKind() {
        return this.currencyKind;
    }

    public final String getRadioType() {
        return this.radioType;
    }

    /**
     * Null until a runRequest call parses successfully. A later failed call leaves the previous
     * result in place.
     */
    public final FxMarker getParsedData() {
        return this.parsedData;
    }

    public final void setCurrencyKind(String cKind) {
        this.currencyKind = cKind;
    }

    public final void setCurrencyCodeText(String currencyCode) {
        this.currencyCodeText = currencyCode;
    }

    public final void setCoinName(String coinName) {
        this.coinName = coinName;
    }

    public final void setRadioType(String radioType) {
        this.radioType = radioType;
    }

    public final void setUserMoney(String userMoney) {
        this.userMoney = userMoney;
    }

    public final void setSpecialFlag(String specialFlag) {
        this.specialFlag = specialFlag;
    }

    public final void setSendTarget(String sendTarget) {
        this.sendTarget = sendTarget;
    }

    /**
     * Passed to HttpPoster as the URL path, while serviceName becomes the base URL.
     */
    public final void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public final void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    /**
     * Prepares HTTP/XML request body.
     */
    private boolean buildRequest() {
        // Returns true only for calcType 0 or 1. The body is a set of fixed client fields, each
        // ending in "&", then xmlContents= followed by the XML built below.
        this.requestBody = new StringBuffer();

        this.requestBody.append("ApplicationVersion=INISAFESecureBrowserForAndroid&");
        try {
            // If the package lookup throws, the MainAppVersion field is left out entirely. If it
            // returns null, "1.0" is sent.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (pInfo != null) {
                this.requestBody.append("MainAppVersion=" + pInfo.versionName + "&");
            } else {
                this.requestBody.append("MainAppVersion=" + "1.0&");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // 앱 버전 없이 계속 진행한다.
        }
        this.requestBody.append("AppName=" + "KEBMBank&");
        this.requestBody.append("INISAFESecureBrowserVersion=" + "1.0.0.0&");
        this.requestBody.append("ModelName=" + Build.MODEL + "&");
        this.requestBody.append("OSName=" + "Android&");
        // SDK_INT is the numeric API level, not the release name.
        this.requestBody.append("OSVersion=" + Build.VERSION.SDK_INT + "&");
        this.requestBody.append("xmlContents" + "=");

        boolean flag = false;
        // flag stays false for any calcType without a case, and that makes runRequest treat the
        // request as failed.
        switch (calcType) {
            case 0: 
                flag = true;
                String atempYN2 = "0";
                // Only the exact string "0" counts as no preferential rate.
                if (!"0".equals(preferentialRate)) {
                    atempYN2 = "1";
                } else {
                    atempYN2 = "0";
                }
                // The applied-rate check and rate are always sent as 0 and 0.0; only the
                // preferential pair varies.
                this.requestBody.append("<KEB_IBS_CS><통화코드> " + currencyCode
                        + "</통화코드><통화코드명>" + this.currencyName
                        + "</통화코드명><환전구분>" + this.amount
                        + "</환전구분><환전금액>" + this.exchangeAmount
                        + "</환전금액><적용환율체크>0</적용환율체크><적용환율>0.0</적용환율><우대환율체크>" + atempYN2
                        + "</우대환율체크><우대환율>" + this.preferentialRate
                        + "</우대환율><외화종류>" + this.currencyKind
                        + "</외화종류></KEB_IBS_CS>");
                break;
            case 1: 
                flag = true;
                String atempYN = "0";

                // For example, specialFlag "1" sends checkA "on" and special "1", while "0" sends
                // "0" for both.
                if (!"0".equals(specialFlag)) {
                    atempYN = "on";
                } else {
                    atempYN = "0";
                }
                // 조회구분 "0", 조회회차 "00000", radioB 1 and both exchange tags 0 are fixed values; only
                // the other tags come from fields.
                this.requestBody.append("<KEB_IBS_CS><korCoinName>" + this.coinName
                        + "</korCoinName><통화코드>" + this.currencyCodeText
                        + "</통화코드><조회구분>" + "0"
                        + "</조회구분><조회회차>" + "00000"
                        + "</조회회차><userMoney>" + this.userMoney
                        + "</userMoney><sendTarget>" + this.sendTarget
                        + "</sendTarget><checkA>" + atempYN
                        + "</checkA><radioA>" + this.radioType
                        + "</radioA><radioB>" + 1
                        + "</radioB><exchange1>" + 0
                        + "</exchange1><exchange2>" + 0
                        + "</exchange2><special>" + this.specialFlag
                        + "</special><inputText1>" + this.userMoney
                        + "</inputText1></KEB_IBS_CS>");
                break;
        }

        return flag;
    }

    /**
     * Makes an HTTP request and parses the response.
     */
    public final boolean runRequest() {

        // Any exception from building, posting or parsing ends here with err_messg_03 and false.
        try {
            HttpPoster hPoster = new HttpPoster();
            boolean isTobeParse = false;
            hPoster.setBaseUrl(this.serviceName);
            hPoster.setUrlPath(this.serverUrl);

            // The response is kept only when the body was built and the post returned true; either
            // failure leads to err_messg_01.
            if (buildRequest()) {
                if (hPoster.post(this.requestBody)) {
                    this.responseData = hPoster.getResponse();
                    isTobeParse = true;
                } else {
                    isTobeParse = false;
                }
            } else {
                isTobeParse = false;
            }

            if (isTobeParse) {
                ResultParser exchangeXml = null;
                // The parser follows the same calcType that built the body, so the request format
                // and the parser agree.
                switch (calcType) {
                    case 0:
                        exchangeXml = new ExchangeXmlParser();
                        break;
                    case 1: 
                        exchangeXml = new ExchangeDetailXmlParser();
                        break;

                }

                ExchangeLoader dataLoader = new ExchangeLoader(exchangeXml);
                isTobeParse = false;
                // On a failed parse, parsedData keeps its old value and errorResId becomes
                // err_messg_05.
                if (dataLoader.parse(this.responseData)) {
                    this.parsedData = dataLoader.getResult();
                    Log.d("CurrencyCalculatorBase", "파싱완료");
                    isTobeParse = true;
                } else {
                    Log.d("CurrencyCalculatorBase", "파싱 에러");
                    isTobeParse = false;
                }

                if (!isTobeParse) {
                    this.errorResId = R.string.err_messg_05;
                    Log.d("CurrencyCalculatorBase", "xmlPaserRun() 에러");
                    return false;
                }

            } else {
                this.errorResId = R.string.err_messg_01;
                Log.d("CurrencyCalculatorBase", "HtttpRun() 에러");
                return false;
            }

            // Reached only after a successful parse. errorResId is not changed on success.
            return true;
        } catch (Exception e) {

            this.errorResId = R.string.err_messg_03;
            Log.d("CurrencyCalculatorBase", "CurrcncyRun() 에러");
            return false;
        }
    }

    /**
     * Checks whether a network connection is available.
     */
    public final boolean isNetworkAvailable() {
        // Only the active network decides the result; the mobile and Wi-Fi lookups feed the log
        // line alone.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = cm.getActiveNetworkInfo();

        NetworkInfo networkinfo2 = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo networkinfo3 = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // 모바일 또는 와이파이가 없는 기기에서는 null이 올 수 있다.
        Log.d("CurrencyCalculatorBase", " isMobile연결상태 "
                + (networkinfo2 != null && networkinfo2.isConnectedOrConnecting()) + "  | isWifi 연결상태 "
                + (networkinfo3 != null && networkinfo3.isConnectedOrConnecting()));
        // A network that is still connecting counts as available.
        if (networkinfo != null && networkinfo.isConnectedOrConnecting()) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Displays an alert dialog.
     */
    public final void showErrorDialog() {

        // The title and message are resource ids. The single "확인" button goes to
        // CalculatorDialogDismissListener.
        AlertDialog.Builder adBuilder = new AlertDialog.Builder(this);
        adBuilder.setPositiveButton("확인", new CalculatorDialogDismissListener(this));
        adBuilder.setTitle(this.titleResId);
        adBuilder.setMessage(this.errorResId);

        adBuilder.show();
    }

    /**
     * Sent as 환전금액 in calcType 0 requests.
     */
    public final void setExchangeAmount(String exchangeAmount) {
        this.exchangeAmount = exchangeAmount;
    }
}
