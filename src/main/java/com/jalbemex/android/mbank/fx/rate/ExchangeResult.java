/*
 * Holds the fields of one exchange-rate reply and implements FxMarker, so it can stand wherever
 * that type is expected. Every field is a String that starts as null and holds whatever its setter
 * last received, with no parsing or checks. Several fields have a setter but no getter, so this
 * class stores them without exposing them.
 */
package com.jalbemex.android.mbank.fx.rate;

import com.jalbemex.android.mbank.fx.markers.FxMarker;

/**
 * 공시 정보를 저장한다.
 */
final public class ExchangeResult implements FxMarker {
	/**
	 * Like every field here, this stays null until its setter is called.
	 */
	private String resultCode; 			// 결과값
	private String statusText; 			// 결과값 설명
	private String dateText; 			// 기준일자
	private String currencyCode; 		// 통화코드
	private String currencyName; 		// 통화코드명
	private String buyRate; 			// 살때
	private String sellRate; 			// 팔때
	private String basicRate; 			// 기준환율
	private String balance; 			// 사고다고 잔고
	private String commission; 			// 수수료
	private String flagName; 			// 국기
	private String limitAmount; 		// 한도금액
	private String unitCode; 			// 단위
	private String targetCode; 			// 구비처 코드
	private String exchangeType; 		// 매도매도구분
	private String sendAmount; 			// 송금액
	private String paymentDate; 		// 지급일자
	private String remark; 				// 접수시 텍스트
	private String rateCheck;			// 우대환율체크
	private String remainingWonAmount;	// 남은원화금액

	public final String getResultCode() {
		return resultCode;
	}

	public final String getStatusText() {
		return statusText;
	}
	
	public final String getCurrencyName() {
		return currencyName;
	}
	
	public final String getCurrencyCode() {
		return currencyCode;
	}
	
	public final String getBuyRate() {
		return buyRate;
	}
	
	public final String getSellRate() {
		return sellRate;
	}
	
	public final String getBasicRate() {
		return basicRate;
	}
	
	public final String getDateText() {
		return dateText;
	}
	
	public final String getFlagName() {
		return flagName;
	}
	
	public final String getUnitCode() {
		return unitCode;
	}
	
	public final String getBalance() {
		return balance;
	}
	
	public final String getCommission() {
		return commission;
	}
	
	public final String getRemark() {
		return remark;
	}
	
	public final String getLimitAmount() {
		return limitAmount;
	}

	/**
	 * Setters store the value as given, without trimming or conversion.
	 */
	public final void setResultCode(String resultCode) {
		this.resultCode = resultCode; // 결과값
	}

	public final void setStatusText(String statusText) {
		this.statusText = statusText; // 결과값 설명
	}

	public final void setCurrencyName(String currencyName) {
		this.currencyName = currencyName; // 통화코드명
	}
	
	public final void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode; // 통화코드
	}

	public final void setBuyRate(String buyRate) {
		this.buyRate = buyRate; // 살때
	}
	
	public final void setSellRate(String sellRate) {
		this.sellRate = sellRate; // 팔때
	}

	public final void setBasicRate(String basicRate) {
		this.basicRate = basicRate; // 기준율
	}
	
	public final void setDateText(String dateText) {
		this.dateText = dateText; // 기준일자
	}

	public final void setFlagName(String flagName) {
		this.flagName = flagName; // 국기
	}
	
	public final void setUnitCode(String unitCode) {
		this.unitCode = unitCode; // 단위
	}
	
	public final void setBalance(String balance) {
		this.balance = balance; // 사고다고 잔고
	}
	
	public final void setCommission(String commission) {
		this.commission = commission; // 수수료
	}

	/**
	 * Fields set from here through setRateCheck, other than remark, limitAmount, exchangeType and
	 * rateCheck, have no getter in this class, so callers can write them but not read them back.
	 */
	public final void setExchangeType(String exchangeType) {
		// Read back through getExchangeType below.
		this.exchangeType = exchangeType;
	}

	public final void setSendAmount(String sendAmount) {
		this.sendAmount = sendAmount;
	}

	public final void setTargetCode(String targetCode) {
		this.targetCode = targetCode;
	}

	public final void setPaymentDate(String paymentDate) {
		this.paymentDate = paymentDate;
	}

	public final void setRemark(String remark) {
		this.remark = remark; // 접수
	}

	public final void setLimitAmount(String amount) {
		this.limitAmount = amount; // 한도금액
	}

	/**
	 * The getter follows right after, so this flag can be read back.
	 */
	public final void setRateCheck(String rateCheck) {
		this.rateCheck = rateCheck;
	}

	public final String getRateCheck() {
		return rateCheck;
	}

	public final String getExchangeType() {
		return exchangeType;
	}

	/**
	 * No getter exists for this value in this class.
	 */
	public final void setRemainingWonAmount(String remainingWonAmount) {
		this.remainingWonAmount = remainingWonAmount;
	}
}
