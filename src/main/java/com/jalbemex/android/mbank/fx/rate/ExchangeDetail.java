/*
 * Holds the strings of one overseas-remittance calculation. The parser stores each element through
 * a setter, and screens read a subset through getters named for what the value means; each getter
 * returns one field unchanged. Nothing here parses, trims or checks a value, so amounts and rates
 * stay text and any arithmetic is left to the caller. Several getters share a field, or pair a
 * display value with a numeric one, so changing which field a getter returns changes what the
 * screen shows.
 */
package com.jalbemex.android.mbank.fx.rate;

import com.jalbemex.android.mbank.fx.markers.FxMarker;

/**
 * 외화송금 계산 결과. ExchangeDetailXmlParser 가 응답의 요소마다 같은 이름의 set 메소드로 채우고,
 * 화면은 그 값을 뜻에 따른 이름의 get 메소드로 읽는다. 값은 받은 문자열 그대로이며 처음에는 "" 이다.
 */
public final class ExchangeDetail implements FxMarker {
	private String bSendAbroad = "";
	private String checkA = "";
	private String coinName = "";
	private String dCur = "";
	private String dCur2 = "";
	private String dCurr = "";
	private String dPre = "";
	private String dPre2 = "";
	private String dPretotal = "";
	private String dataYn = "";
	private String dblCur = "";
	private String dblCur2 = "";
	private String dblCur3 = "";
	private String dblCur4 = "";
	private String dblCurs = "";
	private String dblMon = "";
	private String iCurrIndex = "";
	private String korCoinName = "";
	private String lNmj = "";
	private String lNmj2 = "";
	private String lSend = "";
	private String lSend2 = "";
	private String lWon = "";
	private String mgYdate = "";
	private String nBranch = "";
	private String nInter = "";
	private String nInter2 = "";
	private String nInternet = "";
	private String nInternet2 = "";
	private String nTotYong1 = "";
	private String nTotYong2 = "";
	private String radioA = "";
	private String radioB = "";
	private String sBranch = "";
	private String sBranch11 = "";
	private String sBranch2 = "";
	private String sCur = "";
	private String sCur2 = "";
	private String sCurr = "";
	private String sInter = "";
	private String sInter2 = "";
	private String sInternet = "";
	private String sInternet2 = "";
	private String sMoney = "";
	private String sPre = "";
	private String sServiceCharge = "";
	private String sVisitServiceCharge = "";
	private String sendTarget = "";
	private String special = "";
	private String stmpsmny3 = "";
	private String tmpsmny = "";
	private String tmpsmny2 = "";
	private String tmpsmny3 = "";
	private String totYong1 = "";
	private String totYong2 = "";
	private String userMoney = "";
	private String usexch = "";
	private String usexch2 = "";
	private String usexchpay = "";
	private String usratepay = "";
	private String usratepay1 = "";

	/**
	 * Every setter stores its argument as given. A null replaces the initial empty string, and a
	 * second call for the same element overwrites the first, so the last value received wins.
	 */
	public final void setBSendAbroad(String bSendAbroad) {
		this.bSendAbroad = bSendAbroad;
	}

	public final void setCheckA(String checkA) {
		this.checkA = checkA;
	}

	public final void setCoinName(String coinName) {
		this.coinName = coinName;
	}

	/**
	 * dCur is read by both getInternetRate and getAppliedRate, so this one call drives both.
	 */
	public final void setDCur(String dCur) {
		this.dCur = dCur;
	}

	public final void setDCur2(String dCur2) {
		this.dCur2 = dCur2;
	}

	public final void setDCurr(String dCurr) {
		this.dCurr = dCurr;
	}

	public final void setDPre(String dPre) {
		this.dPre = dPre;
	}

	public final void setDPre2(String dPre2) {
		this.dPre2 = dPre2;
	}

	public final void setDPretotal(String dPretotal) {
		this.dPretotal = dPretotal;
	}

	public final void setDataYn(String dataYn) {
		this.dataYn = dataYn;
	}

	public final void setDblCur(String dblCur) {
		this.dblCur = dblCur;
	}

	public final void setDblCur2(String dblCur2) {
		this.dblCur2 = dblCur2;
	}

	public final void setDblCur3(String dblCur3) {
		this.dblCur3 = dblCur3;
	}

	public final void setDblCur4(String dblCur4) {
		this.dblCur4 = dblCur4;
	}

	public final void setDblCurs(String dblCurs) {
		this.dblCurs = dblCurs;
	}

	public final void setDblMon(String dblMon) {
		this.dblMon = dblMon;
	}

	public final void setICurrIndex(String iCurrIndex) {
		this.iCurrIndex = iCurrIndex;
	}

	public final void setKorCoinName(String korCoinName) {
		this.korCoinName = korCoinName;
	}

	public final void setLNmj(String lNmj) {
		this.lNmj = lNmj;
	}

	public final void setLNmj2(String lNmj2) {
		this.lNmj2 = lNmj2;
	}

	public final void setLSend(String lSend) {
		this.lSend = lSend;
	}

	public final void setLSend2(String lSend2) {
		this.lSend2 = lSend2;
	}

	public final void setLWon(String lWon) {
		this.lWon = lWon;
	}

	public final void setMgYdate(String mgYdate) {
		this.mgYdate = mgYdate;
	}

	public final void setNBranch(String nBranch) {
		this.nBranch = nBranch;
	}

	public final void setNInter(String nInter) {
		this.nInter = nInter;
	}

	public final void setNInter2(String nInter2) {
		this.nInter2 = nInter2;
	}

	public final void setNInternet(String nInternet) {
		this.nInternet = nInternet;
	}

	public final void setNInternet2(String nInternet2) {
		this.nInternet2 = nInternet2;
	}

	public final void setNTotYong1(String nTotYong1) {
		this.nTotYong1 = nTotYong1;
	}

	public final void setNTotYong2(String nTotYong2) {
		this.nTotYong2 = nTotYong2;
	}

	public final void setRadioA(String radioA) {
		this.radioA = radioA;
	}

	public final void setRadioB(String radioB) {
		this.radioB = radioB;
	}

	public final void setSBranch(String sBranch) {
		this.sBranch = sBranch;
	}

	public final void setSBranch11(String sBranch11) {
		this.sBranch11 = sBranch11;
	}

	public final void setSBranch2(String sBranch2) {
		this.sBranch2 = sBranch2;
	}

	public final void setSCur(String sCur) {
		this.sCur = sCur;
	}

	public final void setSCur2(String sCur2) {
		this.sCur2 = sCur2;
	}

	public final void setSCurr(String sCurr) {
		this.sCurr = sCurr;
	}

	public final void setSInter(String sInter) {
		this.sInter = sInter;
	}

	public final void setSInter2(String sInter2) {
		this.sInter2 = sInter2;
	}

	public final void setSInternet(String sInternet) {
		this.sInternet = sInternet;
	}

	public final void setSInternet2(String sInternet2) {
		this.sInternet2 = sInternet2;
	}

	public final void setSMoney(String sMoney) {
		this.sMoney = sMoney;
	}

	public final void setSPre(String sPre) {
		this.sPre = sPre;
	}

	public final void setSServiceCharge(String sServiceCharge) {
		this.sServiceCharge = sServiceCharge;
	}

	public final void setSVisitServiceCharge(String sVisitServiceCharge) {
		this.sVisitServiceCharge = sVisitServiceCharge;
	}

	public final void setSendTarget(String sendTarget) {
		this.sendTarget = sendTarget;
	}

	public final void setSpecial(String special) {
		this.special = special;
	}

	public final void setStmpsmny3(String stmpsmny3) {
		this.stmpsmny3 = stmpsmny3;
	}

	public final void setTmpsmny(String tmpsmny) {
		this.tmpsmny = tmpsmny;
	}

	public final void setTmpsmny2(String tmpsmny2) {
		this.tmpsmny2 = tmpsmny2;
	}

	public final void setTmpsmny3(String tmpsmny3) {
		this.tmpsmny3 = tmpsmny3;
	}

	public final void setTotYong1(String totYong1) {
		this.totYong1 = totYong1;
	}

	public final void setTotYong2(String totYong2) {
		this.totYong2 = totYong2;
	}

	public final void setUserMoney(String userMoney) {
		this.userMoney = userMoney;
	}

	public final void setUsexch(String usexch) {
		this.usexch = usexch;
	}

	public final void setUsexch2(String usexch2) {
		this.usexch2 = usexch2;
	}

	public final void setUsexchpay(String usexchpay) {
		this.usexchpay = usexchpay;
	}

	public final void setUsratepay(String usratepay) {
		this.usratepay = usratepay;
	}

	public final void setUsratepay1(String usratepay1) {
		this.usratepay1 = usratepay1;
	}

	/** 결과 여부 (DATAYN: "Y") */
	public final String getResultCode() {
		// The value is empty until it is set, so an object the parser never filled fails a
		// caller's test for "Y".
		return dataYn;
	}

	/** 계산 방식 (radioA: 1 보낼 외화, 2 보낼 원화, 3 받은 외화) */
	public final String getCalcType() {
		// The type comes back as text, such as "2". Callers must compare strings or parse it
		// themselves.
		return radioA;
	}

	/** 송금 대상 (국내/해외) */
	public final String getRegion() {
		// Returns sendTarget word for word; no mapping to domestic or overseas happens here.
		return sendTarget;
	}

	/** 우대 적용 (checkA: "on") */
	public final String getOnlineFlag() {
		// The flag is text, so a caller tests it for equality with "on". Any other value,
		// including the empty initial one, fails that test.
		return checkA;
	}

	/** 통화 이름 */
	public final String getCurrencyName() {
		// The display name comes from korCoinName, while getCurrencyCode reads coinName; separate
		// setters fill the two.
		return korCoinName;
	}

	/** 통화 코드 */
	public final String getCurrencyCode() {
		return coinName;
	}

	/** 보내는 통화 코드 */
	public final String getSendCurrencyCode() {
		// sCur is a separate field from coinName, so the send currency and the currency of
		// getCurrencyCode can differ.
		return sCur;
	}

	/** 입력 금액 */
	public final String getInputAmount() {
		return userMoney;
	}

	/** 외화 금액 */
	public final String getForeignAmount() {
		// dblMon is kept as received text; a caller that adds it up must parse it first.
		return dblMon;
	}

	/** 환전한 원화 금액 */
	public final String getConvertedWon() {
		return lWon;
	}

	/** 국내 송금에 필요한 원화 (표시용) */
	public final String getDomesticRequiredWon() {
		// totYong1 is the display form, and getDomesticTotalWon gives the numeric form from
		// nTotYong1. Separate setters fill the two, and nothing checks one against the other.
		return totYong1;
	}

	/** 해외 송금에 필요한 원화 (표시용) */
	public final String getOverseasRequiredWon() {
		// The display counterpart of getOverseasTotalWon, read from totYong2 rather than
		// nTotYong2.
		return totYong2;
	}

	/** 국내 송금 총 원화 (숫자) */
	public final String getDomesticTotalWon() {
		return nTotYong1;
	}

	/** 국내 송금 수수료 (숫자) */
	public final String getDomesticBaseWon() {
		// Returns nInter, the n-prefixed twin of the sInter that getRemittanceInternetSummaryWon
		// returns.
		return nInter;
	}

	/** 해외 송금 총 원화 (숫자) */
	public final String getOverseasTotalWon() {
		return nTotYong2;
	}

	/** 해외 송금 수수료 (숫자) */
	public final String getOverseasBaseWon() {
		// Returns nInter2, which pairs the same way with sInter2.
		return nInter2;
	}

	/** 영업점 적용 환율 */
	public final String getBranchRate() {
		// The branch rate reads dCur2, while both the internet rate and the applied rate read
		// dCur.
		return dCur2;
	}

	/** 인터넷 적용 환율 */
	public final String getInternetRate() {
		// Reads the same field as getAppliedRate, so the two always return the same string.
		return dCur;
	}

	/** 송금 우대율 (%) */
	public final String getSendRatePercent() {
		// Reads special, a separate field from the dPretotal behind getRatePercent.
		return special;
	}

	/** 적용 우대율 (%) */
	public final String getRatePercent() {
		// Reads dPretotal, not dPre or dPre2.
		return dPretotal;
	}

	/** 국내 송금 영업점 원화 */
	public final String getDomesticBranchWon() {
		// The domestic branch figure is sBranch; its overseas counterpart is sBranch2.
		return sBranch;
	}

	/** 해외 송금 영업점 원화 */
	public final String getOverseasBranchWon() {
		return sBranch2;
	}

	/** 국내 송금 인터넷 합계 원화 */
	public final String getDomesticInternetSummaryWon() {
		return sInternet;
	}

	/** 해외 송금 인터넷 합계 원화 */
	public final String getOverseasInternetSummaryWon() {
		return sInternet2;
	}

	/** 영업점 합계 원화 */
	public final String getBranchSummaryWon() {
		// sBranch11 is a third branch field, separate from sBranch and sBranch2.
		return sBranch11;
	}

	/** 송금 원화 */
	public final String getRemittanceWon() {
		return lSend;
	}

	/** 인터넷 남은 원화 */
	public final String getInternetRemainWon() {
		// Reads lNmj; its branch counterpart, lNmj2, is returned by getBranchRemainWon.
		return lNmj;
	}

	/** 영업점 남은 원화 */
	public final String getBranchRemainWon() {
		return lNmj2;
	}

	/** 인터넷 송금 합계 원화 */
	public final String getRemittanceInternetSummaryWon() {
		// The text form sInter; its numeric twin nInter is what getDomesticBaseWon returns.
		return sInter;
	}

	/** 영업점 송금 합계 원화 */
	public final String getRemittanceBranchSummaryWon() {
		return sInter2;
	}

	/** 적용 환율 */
	public final String getAppliedRate() {
		// Applied rate and internet rate are one field, so setDCur changes both.
		return dCur;
	}

	/** 차감 수수료 원화 */
	public final String getDeductedWon() {
		// Returns sServiceCharge only; the visit service charge is held in the separate field
		// sVisitServiceCharge.
		return sServiceCharge;
	}
}
