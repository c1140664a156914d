/*
 * Reads an XML response of exchange-rate figures into one ExchangeResult, using the same
 * pull-parser loop as the detail parser but keyed on Korean element names. setSource hands over
 * the buffer, and parse walks its events. A recognised start tag records its local name, the next
 * text event goes to the setter paired with that name in the chain below, and every end tag clears
 * the name. Errors are logged and rethrown as a plain Exception with a marker appended.
 */
package com.jalbemex.android.mbank.fx.parser;

import android.util.Log;

import com.jalbemex.android.mbank.fx.markers.FxMarker;
import com.jalbemex.android.mbank.fx.rate.ExchangeResult;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 해외송금 환율조회 파라메터 얻는 XML 파서
 */
public final class ExchangeXmlParser implements ResultParser {

	/**
	 * Read only inside parse through toString; it stays null until setSource runs, which makes
	 * parse throw.
	 */
	private StringBuffer xml;

	public ExchangeXmlParser() {

	}

	/**
	 * XML결과 파싱
	 * 
	 * @exception Exception
	 *                parsing error
	 */
	@Override
	public final FxMarker parse() throws Exception {
		try {
			// Built anew on each call, so one parser object can be used for several responses and
			// each parse returns a separate ExchangeResult.
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

			factory.setNamespaceAware(true);

			// XmlPullParserFactory 를 사용해서 PullParser 인스턴스를 생성한다.
			XmlPullParser xpp = factory.newPullParser();

			// 입력 스트림을 설정한다.
			// 여기서는 입력 스트림을 설정하기 위해 StringReader 를 사용함
			xpp.setInput(new StringReader(xml.toString()));

			// EVENT 타입을 가져옴.
			int eventType = xpp.getEventType();

			// Empty means text is discarded; otherwise it holds the tag's own spelling, which the
			// TEXT branch compares case-insensitively.
			String name = "";

			// Declared as ExchangeResult rather than FxMarker, so the setters below need no cast;
			// it is still returned as FxMarker.
			ExchangeResult exchangeItem = new ExchangeResult();
			// 문서의 끝까지 반복한다.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// START_TAG, END_TAG, TEXT 의 EVENT 타입들을 이용해서
				// 필요한 구문을 파싱한다.
				if (eventType == XmlPullParser.START_DOCUMENT) {
					System.out.println("Start document");
				} else if (eventType == XmlPullParser.END_DOCUMENT) {
					System.out.println("End document");
				} else if (eventType == XmlPullParser.START_TAG) {
					if (!((xpp.getName()).equalsIgnoreCase("BODY") || (xpp
							.getName()).equalsIgnoreCase("FOOT") || (xpp
							.getName()).equalsIgnoreCase("ITEM"))) {

						// Which setter receives an element's text is fixed by this chain together
						// with the one in the TEXT branch. Both must list the same names: a tag
						// recorded here but absent there gets no setter, and a name absent here is
						// never recorded.
						if ((xpp.getName()).equalsIgnoreCase("환전금액")) {
							name = xpp.getName();
						} else if ((xpp.getName()).equalsIgnoreCase("외화종류명")) {
							name = xpp.getName();
						} else if ((xpp.getName()).equalsIgnoreCase("적용환율")) {
							name = xpp.getName();
						} else if ((xpp.getName()).equalsIgnoreCase("정상환율")) {
							name = xpp.getName();
						} else if ((xpp.getName()).equalsIgnoreCase("외화금액")) {
							name = xpp.getName();
						} else if ((xpp.getName()).equalsIgnoreCase("원화금액")) {
							name = xpp.getName();
						} else if ((xpp.getName())
								.equalsIgnoreCase("우대받은원화금액")) {
							name = xpp.getName();
						} else if ((xpp.getName())
								.equalsIgnoreCase("우대받은외화금액")) {
							name = xpp.getName();
						} else if ((xpp.getName()).equalsIgnoreCase("남은원화금액")) {
							name = xpp.getName();
						} else if ((xpp.getName()).equalsIgnoreCase("통화코드")) {
							name = xpp.getName();
						} else if ((xpp.getName()).equalsIgnoreCase("통화코드명")) {
							name = xpp.getName();
						} else if ((xpp.getName()).equalsIgnoreCase("현찰파실때")) {
							name = xpp.getName();
						} else if ((xpp.getName()).equalsIgnoreCase("매매기준율")) {
							name = xpp.getName();
						} else if ((xpp.getName()).equalsIgnoreCase("TC사실때")) {
							name = xpp.getName();
						} else if ((xpp.getName()).equalsIgnoreCase("TC파실때")) {
							name = xpp.getName();
						} else if ((xpp.getName()).equalsIgnoreCase("우대환율")) {
							name = xpp.getName();
						} else if ((xpp.getName()).equalsIgnoreCase("환전구분")) {
							name = xpp.getName();
						} else if ((xpp.getName()).equalsIgnoreCase("외화종류")) {
							name = xpp.getName();
						} else if ((xpp.getName()).equalsIgnoreCase("DATAYN")) {
							name = xpp.getName();
							
							// A DATAYN start tag sets the status to Y, so an empty DATAYN element
							// leaves Y, while any text inside it overwrites the value.
							exchangeItem.setStatusText("Y");
							
						}
					}
				} else if (eventType == XmlPullParser.TEXT) {
					// Whitespace between elements arrives after an end tag has cleared name, and
					// it is dropped here.
					if ("".equals(name) || name == null)
						;
					else if (name.equalsIgnoreCase("환전금액")) {
						exchangeItem.setBalance(xpp.getText());
					} else if (name.equalsIgnoreCase("외화종류명")) {
						exchangeItem.setCurrencyName(xpp.getText());
					} else if (name.equalsIgnoreCase("적용환율")) {
						exchangeItem.setBuyRate(xpp.getText());
					} else if (name.equalsIgnoreCase("정상환율")) {
						exchangeItem.setSellRate(xpp.getText());
					} else if (name.equalsIgnoreCase("외화금액")) {
						exchangeItem.setBasicRate(xpp.getText());
					} else if (name.equalsIgnoreCase("원화금액")) {
						exchangeItem.setDateText(xpp.getText());
					} else if (name.equalsIgnoreCase("우대받은원화금액")) {
						exchangeItem.setFlagName(xpp.getText());
					} else if (name.equalsIgnoreCase("우대받은외화금액")) {
						exchangeItem.setUnitCode(xpp.getText());
					} else if (name.equalsIgnoreCase("남은원화금액")) {
						exchangeItem.setRemainingWonAmount(xpp.getText());
					} else if (name.equalsIgnoreCase("통화코드")) {
						exchangeItem.setCommission(xpp.getText());
					} else if (name.equalsIgnoreCase("통화코드명")) {
						exchangeItem.setExchangeType(xpp.getText());
					} else if (name.equalsIgnoreCase("현찰파실때")) {
						exchangeItem.setSendAmount(xpp.getText());
					} else if (name.equalsIgnoreCase("매매기준율")) {
						exchangeItem.setTargetCode(xpp.getText());
					} else if (name.equalsIgnoreCase("TC사실때")) {
						exchangeItem.setPaymentDate(xpp.getText());
					} else if (name.equalsIgnoreCase("TC파실때")) {
						exchangeItem.setRemark(xpp.getText());
					} else if (name.equalsIgnoreCase("우대환율")) {
						exchangeItem.setLimitAmount(xpp.getText());
					} else if (name.equalsIgnoreCase("환전구분")) {
						exchangeItem.setRateCheck(xpp.getText());
					} else if (name.equalsIgnoreCase("외화종류")) {
						exchangeItem.setResultCode(xpp.getText());
					} else if (name.equalsIgnoreCase("DATAYN")) {
						exchangeItem.setStatusText(xpp.getText());
						
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					if (!((xpp.getName()).equalsIgnoreCase("BODY") || (xpp
							.getName()).equalsIgnoreCase("FOOT"))) {
						(xpp.getName()).equalsIgnoreCase("ITEM");
					}
					// Reset on every end tag, so an element with no text never calls its setter,
					// and later text is not attached to the element that just closed.
					name = "";
				}

				// 다음 EVENT 타입을 가져온다.
				eventType = xpp.next();
			}

			return exchangeItem;

		} catch (Exception e) {
			Log.d("d", "ExchangeXmlParser() 에러 입니다." + e.getMessage());
			// Only the caught message survives, followed by the marker; the caught exception is
			// not kept as the cause.
			throw new Exception(e.getMessage() + "ExchangeXmlParser()|");
		}
	}

	@Override
	public final void setSource(StringBuffer xml) {
		this.xml = xml;
	}
}
