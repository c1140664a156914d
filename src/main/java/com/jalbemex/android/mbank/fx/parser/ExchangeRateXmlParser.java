/*
 * Reads an XML exchange-rate history into a TradingTable that holds one TradingRecord per ITEM
 * element. setSource must be called before parse, which walks pull-parser events. An ITEM start
 * creates a record, and a recognised tag becomes the current field. That field's text goes to a
 * record setter, or to the table for the last two tags, and an ITEM end appends the record. Errors
 * are logged and rethrown unchecked.
 */
package com.jalbemex.android.mbank.fx.parser;

import android.util.Log;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import com.jalbemex.android.mbank.fx.markers.FxMarker;
import com.jalbemex.android.mbank.fx.rate.TradingRecord;
import com.jalbemex.android.mbank.fx.rate.TradingTable;

public final class ExchangeRateXmlParser implements ResultParser {
	
	private StringBuffer source;

	@Override
	public final FxMarker parse() {
		
		// Every ITEM is appended without filtering, in document order.
		ArrayList<TradingRecord> oTradingRecordList = new ArrayList<TradingRecord>();
		try {
			
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader ( source.toString() ));
			int eventType = xpp.getEventType();
			TradingTable oTradingTable = new TradingTable();
			TradingRecord oTradingRecord = null;
			String strTag = "";
			while(eventType != XmlPullParser.END_DOCUMENT) {
				if(eventType == XmlPullParser.START_DOCUMENT) {
					System.out.println("Start document");
				} 
				else if(eventType == XmlPullParser.END_DOCUMENT) {
					System.out.println("End document");
				} 
				else if(eventType == XmlPullParser.START_TAG) {
					if (xpp.getName().equalsIgnoreCase("BODY") || xpp.getName().equalsIgnoreCase("FOOT")) {
					}
					else if(xpp.getName().equalsIgnoreCase("ITEM")) {
						// A fresh record per ITEM keeps fields from leaking between items.
						oTradingRecord = new TradingRecord();
					}
					else if(xpp.getName().equalsIgnoreCase("통화코드")) {
						strTag =xpp.getName();
					}
					else if(xpp.getName().equalsIgnoreCase("통화기호")) {
						strTag =xpp.getName();
					}
					else if(xpp.getName().equalsIgnoreCase("매매기준율")) {
						strTag =xpp.getName();
					}
					else if(xpp.getName().equalsIgnoreCase("전신환매입률")) {
						strTag = xpp.getName();
					}
					else if(xpp.getName().equalsIgnoreCase("현찰매입률")) {
						strTag =xpp.getName();
					}
					else if(xpp.getName().equalsIgnoreCase("수표매입률")) {
						strTag =xpp.getName();
					}
					else if(xpp.getName().equalsIgnoreCase("전신환매도율")) {
						strTag =xpp.getName();
					}
					else if(xpp.getName().equalsIgnoreCase("현찰매도율")) {
						strTag =xpp.getName();
					}
					else if(xpp.getName().equalsIgnoreCase("수표매도율")) {
						strTag =xpp.getName();
					}
					else if(xpp.getName().equalsIgnoreCase("연환가료율")) {
						strTag = xpp.getName();
					}
					else if(xpp.getName().equalsIgnoreCase("대미환산율")) {
						strTag = xpp.getName();
					}
					else if(xpp.getName().equalsIgnoreCase("국가명")) {
						strTag =xpp.getName();
					}
					else if(xpp.getName().equalsIgnoreCase("조회시작일")) {
						strTag =xpp.getName();
					}
					else if(xpp.getName().equalsIgnoreCase("조회종료일")) {
						strTag =xpp.getName();
					}
				} 
				else if(eventType == XmlPullParser.TEXT) {
					if("".equals(strTag) && strTag == null) {
						Log.d("d", "에러 입니다." +strTag);
					}
					else if(strTag.equalsIgnoreCase("통화코드")) {
						// The currency-code text is used twice: as the date value, and appended
						// after a space to whatever note the record already holds. Since the
						// country-name tag replaces the note outright, order matters: name "A"
						// then code "B" gives note "A B", while code then name leaves just "A".
						oTradingRecord.setDate(xpp.getText());
						oTradingRecord.setNote(oTradingRecord.getNote() + " " + xpp.getText());
					}
					else if(strTag.equalsIgnoreCase("통화기호"))	oTradingRecord.setTime(xpp.getText());
					else if(strTag.equalsIgnoreCase("매매기준율"))	oTradingRecord.setCashBuy(xpp.getText());
					else if(strTag.equalsIgnoreCase("전신환매입률")) 	oTradingRecord.setCashSell(xpp.getText());
					else if(strTag.equalsIgnoreCase("현찰매입률")) 	oTradingRecord.setSendBuy(xpp.getText());
					else if(strTag.equalsIgnoreCase("수표매입률")) 	oTradingRecord.setSendSell(xpp.getText());
					else if(strTag.equalsIgnoreCase("전신환매도율")) 	oTradingRecord.setTcBuy(xpp.getText());
					else if(strTag.equalsIgnoreCase("현찰매도율")) 	oTradingRecord.setTcSell(xpp.getText());
					else if(strTag.equalsIgnoreCase("수표매도율")) 	oTradingRecord.setBaseRate(xpp.getText());
					else if(strTag.equalsIgnoreCase("연환가료율")) 	oTradingRecord.setSpread(xpp.getText());
					else if(strTag.equalsIgnoreCase("대미환산율")) 	oTradingRecord.setChangeAmount(xpp.getText());
					else if(strTag.equalsIgnoreCase("국가명")) 	{
																	oTradingRecord.setChangeType(xpp.getText());
																	
																	oTradingRecord.setNote(xpp.getText());
					}
					else if(strTag.equalsIgnoreCase("조회시작일"))	oTradingTable.setStartDate(xpp.getText());
					else if(strTag.equalsIgnoreCase("조회종료일"))	{
																	// Reading the end-date tag also sets the table's
																	// round label to a constant, so that label is set
																	// only when such an element is present.
																	oTradingTable.setEndDate(xpp.getText());
																	oTradingTable.setRound("최종");
					}
				} 
				else if(eventType == XmlPullParser.END_TAG) {
					if (xpp.getName().equalsIgnoreCase("BODY") || xpp.getName().equalsIgnoreCase("FOOT")) {
					}
					else if (xpp.getName().equalsIgnoreCase("ITEM")) {
							oTradingRecordList.add(oTradingRecord);
					}
					// Clearing the field on every end tag keeps the whitespace between elements
					// from overwriting the value just stored.
					strTag = "";
				}
				eventType = xpp.next();
			}
			oTradingTable.setItems(oTradingRecordList);
			return (FxMarker)oTradingTable;
		} 
		catch (Exception e) {
			Log.d("d", "CurrcncyXml01() 에러 입니다." + e.getMessage());
			// The new exception keeps only the original message, with a fixed suffix appended.
			throw sneakyThrow(new Exception(e.getMessage()  + "CurrcncyXml01()|"));
		}
		
	}

	@Override
	public final void setSource(StringBuffer source) {
		this.source = source;
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The erased cast is not checked at run time, so the original exception propagates
		// unchanged.
		throw (T) thrown;
	}
}
