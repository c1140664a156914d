/*
 * Turns an XML response held in a StringBuffer into one ExchangeDetail object by walking
 * XmlPullParser events. setSource must be called first to hand over the buffer. parse then
 * remembers the local name of the latest recognised start tag and passes each following text event
 * to the ExchangeDetail setter for that name. Every end tag clears the remembered name, so text
 * outside a recognised element is dropped. Any failure is logged and rethrown as a plain
 * Exception, which ExchangeLoader turns into a false result.
 */
package com.jalbemex.android.mbank.fx.parser;

import android.util.Log;

import com.jalbemex.android.mbank.fx.markers.FxMarker;
import com.jalbemex.android.mbank.fx.rate.ExchangeDetail;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 해외송금 환율 상세 조회 파라메터 얻는 XML 파서
 */
public final class ExchangeDetailXmlParser implements ResultParser {

	/**
	 * Buffer given by setSource and read only when parse runs, so edits made to it between the two
	 * calls are part of what gets parsed; it stays null until setSource is called, which makes
	 * parse fail through the catch below.
	 */
	private StringBuffer xml;

	public ExchangeDetailXmlParser() {

	}

	/**
	 * XML결과 파싱
	 * 
	 * @exception Exception
	 *                parsing error
	 */
	@Override
	public final FxMarker parse() throws Exception {
		// Everything that can fail, including a null buffer or malformed XML, sits inside this try
		// so the catch can log it and rewrap it.
		try {

			// A new factory and parser are made on every call, so repeated parse calls share no
			// parser state and each returns a fresh ExchangeDetail.
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

			// With namespace awareness on, getName returns the local name without any prefix, so a
			// tag such as p:nInter still matches nInter below.
			factory.setNamespaceAware(true);

			// XmlPullParserFactory 를 사용해서 PullParser 인스턴스를 생성한다.
			XmlPullParser xpp = factory.newPullParser();

			// 입력 스트림을 설정한다.
			// 여기서는 입력 스트림을 설정하기 위해 StringReader 를 사용함
			xpp.setInput(new StringReader(xml.toString()));

			// EVENT 타입을 가져옴.
			int eventType = xpp.getEventType();

			// Local name of the element whose text is expected next; empty means incoming text is
			// ignored. For <ITEM><nInter>1,234</nInter></ITEM> the events run: the ITEM start is
			// skipped, the nInter start sets name, the text 1,234 goes to setNInter, the nInter
			// end clears name, and the ITEM end clears it again.
			String name = "";

			// One result object serves the whole document, so if a tag occurs more than once its
			// setter is called for each occurrence, in document order.
			FxMarker exchangeItem = new ExchangeDetail();
			// 문서의 끝까지 반복한다.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// START_TAG, END_TAG, TEXT 의 EVENT 타입들을 이용해서
				// 필요한 구문을 파싱한다.
				if (eventType == XmlPullParser.START_DOCUMENT) {
					// A fresh parser's first event is START_DOCUMENT, so this prints once per
					// parse to standard output.
					System.out.println("Start document");
				} else if (eventType == XmlPullParser.END_DOCUMENT) {
					System.out.println("End document");
				} else if (eventType == XmlPullParser.START_TAG) {
					// BODY, FOOT and ITEM are container tags; passing over them leaves name as it
					// was, and they match none of the names below anyway.
					if (!((xpp.getName()).equalsIgnoreCase("BODY") || (xpp
							.getName()).equalsIgnoreCase("FOOT") || (xpp
							.getName()).equalsIgnoreCase("ITEM"))) {

						// Each branch stores the tag's own spelling rather than the literal,
						// because the TEXT branch compares again with equalsIgnoreCase. A start
						// tag matching none of these names also leaves name unchanged, so the text
						// of an unlisted child inside a recognised element still reaches the outer
						// element's setter until an end tag clears name.
						if ((xpp.getName()).equalsIgnoreCase("nInter")) {
							name = xpp.getName();
						} else if ((xpp.getName()).equalsIgnoreCase("nInternet")) {
							name = xpp.getName();
						} else if ((xpp.getName()).equalsIgnoreCase("nBranch")) {
							name = xpp.getName();
						} else if ((xpp.getName()).equalsIgnoreCase("nInter2")) {
							name = xpp.getName();
						} else if ((xpp.getName())
								.equalsIgnoreCase("nInternet2")) {
							name = xpp.getName();
						} else if ((xpp.getName())
								.equalsIgnoreCase("nTotYong1")) {
							name = xpp.getName();
						} else if ((xpp.getName())
								.equalsIgnoreCase("nTotYong2")) {
							name = xpp.getName();
						} else if ((xpp.getName())
								.equalsIgnoreCase("iCurrIndex")) {
							name = xpp.getName();
						} else if ((xpp.getName()).equalsIgnoreCase("sPre")) {
							name = xpp.getName();
						} else if ((xpp.getName()).equalsIgnoreCase("sCurr")) {
							name = xpp.getName();
						} else if ((xpp.getName()).equalsIgnoreCase("dCurr")) {
							name = xpp.getName();
						} else if ((xpp.getName()).equalsIgnoreCase("dblMon")) {
							name = xpp.getName();
						} else if ((xpp.getName()).equalsIgnoreCase("sCur")) {
							name = xpp.getName();
						} else if ((xpp.getName()).equalsIgnoreCase("sCur2")) {
							name = xpp.getName();
						} else if ((xpp.getName()).equalsIgnoreCase("dblCUR")) {
							// Matching is whole-name equality, so dblCUR never captures dblCURS,
							// dblCUR2 or dblCUR3, and the order of these branches does not change
							// which one is taken.
							name = xpp.getName();
						} else if ((xpp.getName()).equalsIgnoreCase("dblCURS")) {
							name = xpp.getName();
						} else if ((xpp.getName()).equalsIgnoreCase("dblCUR3")) {
							name = xpp.getName();
						} else if ((xpp.getName()).equalsIgnoreCase("dblCUR2")) {
							name = xpp.getName();
						} else if ((xpp.getName()).equalsIgnoreCase("usexch")) {
							name = xpp.getName();
						} else if ((xpp.getName()).equalsIgnoreCase("usexch2")) {
							name = xpp.getName();
						} else if ((xpp.getName()).equalsIgnoreCase("tmpsmny")) {
							name = xpp.getName();
						} else if ((xpp.getName()).equalsIgnoreCase("tmpsmny2")) {
							name = xpp.getName();
						} else if ((xpp.getName()).equalsIgnoreCase("tmpsmny3")) {
							name = xpp.getName();
						} else if ((xpp.getName())
								.equalsIgnoreCase("usexchpay")) {
							name = xpp.getName();
						} else if ((xpp.getName())
								.equalsIgnoreCase("usratepay")) {
							name = xpp.getName();
						} else if ((xpp.getName())
								.equalsIgnoreCase("usratepay1")) {
							name = xpp.getName();
						} else if ((xpp.getName())
								.equalsIgnoreCase("sBranch2")) {
							name = xpp.getName();
						} else if ((xpp.getName())
								.equalsIgnoreCase("stmpsmny3")) {
							name = xpp.getName();
						} else if ((xpp.getName())
								.equalsIgnoreCase("sInternet")) {
							name = xpp.getName();
						} else if ((xpp.getName())
								.equalsIgnoreCase("sInternet2")) {
							name = xpp.getName();
						} else if ((xpp.getName())
								.equalsIgnoreCase("sBranch")) {
							name = xpp.getName();
						} else if ((xpp.getName()).equalsIgnoreCase("sInter")) {
							name = xpp.getName();
						} else if ((xpp.getName())
								.equalsIgnoreCase("sInter2")) {
							name = xpp.getName();
						} else if ((xpp.getName())
								.equalsIgnoreCase("sBranch11")) {
							name = xpp.getName();
						} else if ((xpp.getName())
								.equalsIgnoreCase("totYong1")) {
							name = xpp.getName();
						} else if ((xpp.getName())
								.equalsIgnoreCase("totYong2")) {
							name = xpp.getName();
						} else if ((xpp.getName())
								.equalsIgnoreCase("sServiceCharge")) {
							name = xpp.getName();
						} else if ((xpp.getName())
								.equalsIgnoreCase("sVisitServiceCharge")) {
							name = xpp.getName();
						} else if ((xpp.getName())
								.equalsIgnoreCase("bSendAbroad")) {
							name = xpp.getName();
						} else if ((xpp.getName())
								.equalsIgnoreCase("dblCUR4")) {
							name = xpp.getName();
						} else if ((xpp.getName()).equalsIgnoreCase("sMoney")) {
							name = xpp.getName();
						} else if ((xpp.getName()).equalsIgnoreCase("lWon")) {
							name = xpp.getName();
						} else if ((xpp.getName()).equalsIgnoreCase("lSend")) {
							name = xpp.getName();
						} else if ((xpp.getName()).equalsIgnoreCase("lNmj")) {
							name = xpp.getName();
						} else if ((xpp.getName())
								.equalsIgnoreCase("lSend2")) {
							name = xpp.getName();
						} else if ((xpp.getName())
								.equalsIgnoreCase("lNmj2")) {
							name = xpp.getName();
						} else if ((xpp.getName()).equalsIgnoreCase("dCur")) {
							name = xpp.getName();
						} else if ((xpp.getName()).equalsIgnoreCase("dCur2")) {
							name = xpp.getName();
						} else if ((xpp.getName()).equalsIgnoreCase("dPre")) {
							name = xpp.getName();
						} else if ((xpp.getName()).equalsIgnoreCase("dPre2")) {
							name = xpp.getName();
						} else if ((xpp.getName())
								.equalsIgnoreCase("dPretotal")) {
							name = xpp.getName();
						} else if ((xpp.getName())
								.equalsIgnoreCase("MG_YDATE")) {
							// Written in upper case here, but equalsIgnoreCase lets mg_ydate or
							// Mg_Ydate match as well.
							name = xpp.getName();
						} else if ((xpp.getName())
								.equalsIgnoreCase("coinName")) {
							name = xpp.getName();
						} else if ((xpp.getName())
								.equalsIgnoreCase("korCoinName")) {
							name = xpp.getName();
						} else if ((xpp.getName())
								.equalsIgnoreCase("sendTarget")) {
							name = xpp.getName();
						} else if ((xpp.getName())
								.equalsIgnoreCase("checkA")) {
							name = xpp.getName();
						} else if ((xpp.getName()).equalsIgnoreCase("radioA")) {
							name = xpp.getName();
						} else if ((xpp.getName()).equalsIgnoreCase("radioB")) {
							name = xpp.getName();
						} else if ((xpp.getName())
								.equalsIgnoreCase("special")) {
							name = xpp.getName();
						} else if ((xpp.getName())
								.equalsIgnoreCase("userMoney")) {
							name = xpp.getName();
						} else if ((xpp.getName()).equalsIgnoreCase("DATAYN")) {
							// The flag is set to "Y" when the start tag appears, so an empty
							// DATAYN element counts as "Y"; the element's text replaces it.
							name = xpp.getName();

							((ExchangeDetail) exchangeItem).setDataYn("Y");

						}
					}
				} else if (eventType == XmlPullParser.TEXT) {
					// Text that arrives while no recognised element is open lands here and is
					// discarded, such as whitespace between elements after an end tag has cleared
					// name.
					if ("".equals(name) || name == null)
						;
					else if (name.equalsIgnoreCase("nInter")) {
						((ExchangeDetail) exchangeItem).setNInter(xpp.getText());
					} else if (name.equalsIgnoreCase("nInternet")) {
						((ExchangeDetail) exchangeItem).setNInternet(xpp.getText());
					} else if (name.equalsIgnoreCase("nBranch")) {
						((ExchangeDetail) exchangeItem).setNBranch(xpp.getText());
					} else if (name.equalsIgnoreCase("nInter2")) {
						((ExchangeDetail) exchangeItem).setNInter2(xpp.getText());
					} else if (name.equalsIgnoreCase("nInternet2")) {
						((ExchangeDetail) exchangeItem).setNInternet2(xpp.getText());
					} else if (name.equalsIgnoreCase("nTotYong1")) {
						((ExchangeDetail) exchangeItem).setNTotYong1(xpp.getText());
					} else if (name.equalsIgnoreCase("nTotYong2")) {
						((ExchangeDetail) exchangeItem).setNTotYong2(xpp.getText());
					} else if (name.equalsIgnoreCase("iCurrIndex")) {
						((ExchangeDetail) exchangeItem).setICurrIndex(xpp.getText());
					} else if (name.equalsIgnoreCase("sPre")) {
						((ExchangeDetail) exchangeItem).setSPre(xpp.getText());
					} else if (name.equalsIgnoreCase("sCurr")) {
						((ExchangeDetail) exchangeItem).setSCurr(xpp.getText());
					} else if (name.equalsIgnoreCase("dCurr")) {
						((ExchangeDetail) exchangeItem).setDCurr(xpp.getText());
					} else if (name.equalsIgnoreCase("dblMon")) {
						((ExchangeDetail) exchangeItem).setDblMon(xpp.getText());
					} else if (name.equalsIgnoreCase("sCur")) {
						((ExchangeDetail) exchangeItem).setSCur(xpp.getText());
					} else if (name.equalsIgnoreCase("sCur2")) {
						((ExchangeDetail) exchangeItem).setSCur2(xpp.getText());
					} else if (name.equalsIgnoreCase("dblCUR")) {
						((ExchangeDetail) exchangeItem).setDblCur(xpp.getText());
					} else if (name.equalsIgnoreCase("dblCURS")) {
						((ExchangeDetail) exchangeItem).setDblCurs(xpp.getText());
					} else if (name.equalsIgnoreCase("dblCUR3")) {
						((ExchangeDetail) exchangeItem).setDblCur3(xpp.getText());
					} else if (name.equalsIgnoreCase("dblCUR2")) {
						((ExchangeDetail) exchangeItem).setDblCur2(xpp.getText());
					} else if (name.equalsIgnoreCase("usexch")) {
						((ExchangeDetail) exchangeItem).setUsexch(xpp.getText());
					} else if (name.equalsIgnoreCase("usexch2")) {
						((ExchangeDetail) exchangeItem).setUsexch2(xpp.getText());
					} else if (name.equalsIgnoreCase("tmpsmny")) {
						((ExchangeDetail) exchangeItem).setTmpsmny(xpp.getText());
					} else if (name.equalsIgnoreCase("tmpsmny2")) {
						((ExchangeDetail) exchangeItem).setTmpsmny2(xpp.getText());
					} else if (name.equalsIgnoreCase("tmpsmny3")) {
						((ExchangeDetail) exchangeItem).setTmpsmny3(xpp.getText());
					} else if (name.equalsIgnoreCase("usexchpay")) {
						((ExchangeDetail) exchangeItem).setUsexchpay(xpp.getText());
					} else if (name.equalsIgnoreCase("usratepay")) {
						((ExchangeDetail) exchangeItem).setUsratepay(xpp.getText());
					} else if (name.equalsIgnoreCase("usratepay1")) {
						((ExchangeDetail) exchangeItem).setUsratepay1(xpp.getText());
					} else if (name.equalsIgnoreCase("sBranch2")) {
						((ExchangeDetail) exchangeItem).setSBranch2(xpp.getText());
					} else if (name.equalsIgnoreCase("stmpsmny3")) {
						((ExchangeDetail) exchangeItem).setStmpsmny3(xpp.getText());
					} else if (name.equalsIgnoreCase("sInternet")) {
						((ExchangeDetail) exchangeItem).setSInternet(xpp.getText());
					} else if (name.equalsIgnoreCase("sInternet2")) {
						((ExchangeDetail) exchangeItem).setSInternet2(xpp.getText());
					} else if (name.equalsIgnoreCase("sBranch")) {
						((ExchangeDetail) exchangeItem).setSBranch(xpp.getText());
					} else if (name.equalsIgnoreCase("sInter")) {
						((ExchangeDetail) exchangeItem).setSInter(xpp.getText());
					} else if (name.equalsIgnoreCase("sInter2")) {
						((ExchangeDetail) exchangeItem).setSInter2(xpp.getText());
					} else if (name.equalsIgnoreCase("sBranch11")) {
						((ExchangeDetail) exchangeItem).setSBranch11(xpp.getText());
					} else if (name.equalsIgnoreCase("totYong1")) {
						((ExchangeDetail) exchangeItem).setTotYong1(xpp.getText());
					} else if (name.equalsIgnoreCase("totYong2")) {
						((ExchangeDetail) exchangeItem).setTotYong2(xpp.getText());
					} else if (name.equalsIgnoreCase("sServiceCharge")) {
						((ExchangeDetail) exchangeItem).setSServiceCharge(xpp.getText());
					} else if (name.equalsIgnoreCase("sVisitServiceCharge")) {
						((ExchangeDetail) exchangeItem).setSVisitServiceCharge(xpp.getText());
					} else if (name.equalsIgnoreCase("bSendAbroad")) {
						((ExchangeDetail) exchangeItem).setBSendAbroad(xpp.getText());
					} else if (name.equalsIgnoreCase("dblCUR4")) {
						((ExchangeDetail) exchangeItem).setDblCur4(xpp.getText());
					} else if (name.equalsIgnoreCase("sMoney")) {
						((ExchangeDetail) exchangeItem).setSMoney(xpp.getText());
					} else if (name.equalsIgnoreCase("lWon")) {
						((ExchangeDetail) exchangeItem).setLWon(xpp.getText());
					} else if (name.equalsIgnoreCase("lSend")) {
						((ExchangeDetail) exchangeItem).setLSend(xpp.getText());
					} else if (name.equalsIgnoreCase("lNmj")) {
						((ExchangeDetail) exchangeItem).setLNmj(xpp.getText());
					} else if (name.equalsIgnoreCase("lSend2")) {
						((ExchangeDetail) exchangeItem).setLSend2(xpp.getText());
					} else if (name.equalsIgnoreCase("lNmj2")) {
						((ExchangeDetail) exchangeItem).setLNmj2(xpp.getText());
					} else if (name.equalsIgnoreCase("dCur")) {
						((ExchangeDetail) exchangeItem).setDCur(xpp.getText());
					} else if (name.equalsIgnoreCase("dCur2")) {
						((ExchangeDetail) exchangeItem).setDCur2(xpp.getText());
					} else if (name.equalsIgnoreCase("dPre")) {
						((ExchangeDetail) exchangeItem).setDPre(xpp.getText());
					} else if (name.equalsIgnoreCase("dPre2")) {
						((ExchangeDetail) exchangeItem).setDPre2(xpp.getText());
					} else if (name.equalsIgnoreCase("dPretotal")) {
						((ExchangeDetail) exchangeItem).setDPretotal(xpp.getText());
					} else if (name.equalsIgnoreCase("MG_YDATE")) {
						((ExchangeDetail) exchangeItem).setMgYdate(xpp.getText());
					} else if (name.equalsIgnoreCase("coinName")) {
						((ExchangeDetail) exchangeItem).setCoinName(xpp.getText());
					} else if (name.equalsIgnoreCase("korCoinName")) {
						((ExchangeDetail) exchangeItem).setKorCoinName(xpp.getText());
					} else if (name.equalsIgnoreCase("sendTarget")) {
						((ExchangeDetail) exchangeItem).setSendTarget(xpp.getText());
					} else if (name.equalsIgnoreCase("checkA")) {
						((ExchangeDetail) exchangeItem).setCheckA(xpp.getText());
					} else if (name.equalsIgnoreCase("radioA")) {
						((ExchangeDetail) exchangeItem).setRadioA(xpp.getText());
					} else if (name.equalsIgnoreCase("radioB")) {
						((ExchangeDetail) exchangeItem).setRadioB(xpp.getText());
					} else if (name.equalsIgnoreCase("special")) {
						((ExchangeDetail) exchangeItem).setSpecial(xpp.getText());
					} else if (name.equalsIgnoreCase("userMoney")) {
						((ExchangeDetail) exchangeItem).setUserMoney(xpp.getText());
					} else if (name.equalsIgnoreCase("DATAYN")) {
						((ExchangeDetail) exchangeItem).setDataYn(xpp.getText());
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					if (!((xpp.getName()).equalsIgnoreCase("BODY") || (xpp
							.getName()).equalsIgnoreCase("FOOT"))) {
						(xpp.getName()).equalsIgnoreCase("ITEM");
					}
					// Cleared on every end tag, BODY and FOOT included, so text after a closing
					// tag is not written into the element that just closed. For an empty element
					// such as <sMoney/>, no TEXT event arrives and its setter is never called.
					name = "";
				}

				// 다음 EVENT 타입을 가져온다.
				eventType = xpp.next();
			}

			// Returned as FxMarker while the concrete type is ExchangeDetail, so callers that need
			// the fields must cast. If the input holds no recognised tags, the object comes back
			// with no setter called.
			return exchangeItem;

		} catch (Exception e) {
			// Logs under the tag "d" before rethrowing, so the failure shows in logcat even when
			// the caller swallows the exception, as ExchangeLoader does.
			Log.d("d", "ExchangeXmlParser() 에러 입니다." + e.getMessage());
			// The new exception carries only the caught message followed by the marker text and
			// does not attach the caught exception as its cause; a null message yields
			// "nullExchangeXmlParser()|".
			throw new Exception(e.getMessage() + "ExchangeXmlParser()|");
		}
	}

	@Override
	public final void setSource(StringBuffer xml) {
		// Stores the reference rather than a copy; the buffer is turned into a string only when
		// parse runs.
		this.xml = xml;
	}
}
