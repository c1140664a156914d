/*
 * Builds a CurrencyTable of currency items from an XML rate listing. After setSource supplies the
 * text, parse reads pull-parser events in order. An ITEM start tag creates a fresh CurrencyItem,
 * and a recognised field tag becomes the current field name. The text that follows is stored on
 * that item or, for the last three tags, on the table. An ITEM end tag adds the item to the list,
 * which is attached to the table only once the whole document has been read.
 */
package com.jalbemex.android.mbank.fx.parser;

import android.util.Log;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import com.jalbemex.android.mbank.common.DataFormatter;
import com.jalbemex.android.mbank.fx.markers.FxMarker;
import com.jalbemex.android.mbank.fx.rate.CurrencyItem;
import com.jalbemex.android.mbank.fx.rate.CurrencyTable;

public final class CurrencyListXmlParser implements ResultParser {
	
	private StringBuffer source;

	@Override
	public final FxMarker parse() {
		
		// Collects finished items and reaches the table only after the loop, so a failure part way
		// through returns no partial table.
		ArrayList<CurrencyItem> oCurrencyList = new ArrayList<CurrencyItem>();
		DataFormatter oDataFormatter = new DataFormatter();
		try {
			
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(source.toString() ));
			int eventType = xpp.getEventType();
			CurrencyTable oCurrencyTable = new CurrencyTable();
			CurrencyItem oCurrencyItem = null;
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
						// Each ITEM gets its own object, so values never carry over from one item
						// to the next.
						oCurrencyItem = new CurrencyItem();
					}
					else if(xpp.getName().equalsIgnoreCase("외화수표파실때")) {
						strTag =xpp.getName();
					}
					else if(xpp.getName().equalsIgnoreCase("TC사실때")) {
						strTag =xpp.getName();
					}
					else if(xpp.getName().equalsIgnoreCase("송금보낼때")) {
						strTag =xpp.getName();
					}
					else if(xpp.getName().equalsIgnoreCase("송금받을때")) {
						strTag = xpp.getName();
					}
					else if(xpp.getName().equalsIgnoreCase("현찰사실때")) {
						strTag =xpp.getName();
					}
					else if(xpp.getName().equalsIgnoreCase("현찰파실때")) {
						strTag =xpp.getName();
					}
					else if(xpp.getName().equalsIgnoreCase("통화명")) {
						strTag =xpp.getName();
					}
					else if(xpp.getName().equalsIgnoreCase("대미환산율N7")) {
						strTag =xpp.getName();
					}
					else if(xpp.getName().equalsIgnoreCase("환가료율")) {
						strTag =xpp.getName();
					}
					else if(xpp.getName().equalsIgnoreCase("매매기준율")) {
						strTag =xpp.getName();
					}
					else if(xpp.getName().equalsIgnoreCase("고시시간")) {
						strTag =xpp.getName();
					}
					else if(xpp.getName().equalsIgnoreCase("고시회차")) {
						strTag =xpp.getName();
					}
					else if(xpp.getName().equalsIgnoreCase("기준일")) {
						strTag =xpp.getName();
					}
				} 
				else if(eventType == XmlPullParser.TEXT) {
					if("".equals(strTag) && strTag == null) {
						Log.d("d", "에러 입니다." +strTag);
					}
					else if(strTag.equalsIgnoreCase("외화수표파실때"))oCurrencyItem.setName(xpp.getText());
					else if(strTag.equalsIgnoreCase("TC사실때")) 	oCurrencyItem.setSymbol(xpp.getText());
					else if(strTag.equalsIgnoreCase("송금보낼때"))	oCurrencyItem.setUnitAmount(xpp.getText());
					else if(strTag.equalsIgnoreCase("송금받을때"))	oCurrencyItem.setBuyRate(xpp.getText());
					else if(strTag.equalsIgnoreCase("현찰사실때"))	oCurrencyItem.setSellRate(xpp.getText());
					else if(strTag.equalsIgnoreCase("현찰파실때"))	oCurrencyItem.setCode(xpp.getText());
					else if(strTag.equalsIgnoreCase("통화명")){
						// The currency-name text is stored twice: as it is for display, and
						// through extractLetters as the country value.
						oCurrencyItem.setDisplayName(xpp.getText());
						oCurrencyItem.setCountry(oDataFormatter.extractLetters(xpp.getText()));
					}
					else if(strTag.equalsIgnoreCase("대미환산율N7")) 	oCurrencyItem.setFlag(xpp.getText());
					else if(strTag.equalsIgnoreCase("환가료율"))		oCurrencyItem.setBaseRate(xpp.getText());
					else if(strTag.equalsIgnoreCase("매매기준율"))		oCurrencyItem.setRate(xpp.getText());
					else if(strTag.equalsIgnoreCase("고시시간"))		oCurrencyTable.setSubtitle(xpp.getText());
					else if(strTag.equalsIgnoreCase("고시회차"))		oCurrencyTable.setRound(xpp.getText());
					else if(strTag.equalsIgnoreCase("기준일"))		oCurrencyTable.setTitle(xpp.getText());
				} 
				else if(eventType == XmlPullParser.END_TAG) {
					if (xpp.getName().equalsIgnoreCase("BODY") || xpp.getName().equalsIgnoreCase("FOOT")) {
					}
					else if (xpp.getName().equalsIgnoreCase("ITEM")) {
						// Items whose display name contains an asterisk are left out: "USD*" is
						// skipped while "USD" is kept.
						if (oCurrencyItem.getDisplayName().indexOf("*") == -1) {
							oCurrencyList.add(oCurrencyItem);
						}
					}
					// Resetting the field name on every end tag keeps the whitespace after a
					// closing tag from overwriting the value just set.
					strTag = "";
				}
				eventType = xpp.next();
			}
			oCurrencyTable.setItems(oCurrencyList);
			return (FxMarker)oCurrencyTable;
		} 
		catch (Exception e) {
			Log.d("d", "CurrcncyXml01() 에러 입니다." + e.getMessage());
			// Only the original message goes into the new exception, with a fixed suffix appended.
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
		// The cast is erased, so the checked exception is thrown unchanged.
		throw (T) thrown;
	}
}
