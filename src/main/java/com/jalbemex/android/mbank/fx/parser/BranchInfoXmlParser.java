/*
 * Turns one XML branch-information response into a single RateInfo result. The caller passes the
 * XML text to setSource and then calls parse, which walks the document with a pull parser. Each
 * recognised start tag is remembered as the current field, the text after it goes to the RateInfo
 * setter chosen for that field, and any end tag clears the field. Any failure is logged and
 * rethrown unchecked through the private sneakyThrow helper.
 */
package com.jalbemex.android.mbank.fx.parser;

import android.util.Log;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import com.jalbemex.android.mbank.fx.markers.FxMarker;
import com.jalbemex.android.mbank.fx.rate.RateInfo;

public final class BranchInfoXmlParser implements ResultParser {
	
	/**
	 * Keeps the caller's buffer by reference and reads it only when parse runs, so text appended
	 * between setSource and parse is included; if it was never set, parse ends in the wrapped
	 * exception.
	 */
	private StringBuffer source;
	
	@Override
	public final FxMarker parse() {
		try {
			
			// Tag checks compare getName case-insensitively, so "SEQNO" and "seqno" both match.
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(source.toString() ));
			int eventType = xpp.getEventType();
			// One result object receives every field, so if the document repeats an element, for
			// example two BranchInfo blocks, later text overwrites earlier values.
			RateInfo oRateInfo = new RateInfo();
			String strTag = "";
			while(eventType != XmlPullParser.END_DOCUMENT) {
				if(eventType == XmlPullParser.START_DOCUMENT) {
					System.out.println("Start document");
				} 
				else if(eventType == XmlPullParser.END_DOCUMENT) {
					System.out.println("End document");
				} 
				else if(eventType == XmlPullParser.START_TAG) {
					// The wrapper tag needs no state and leaves strTag unchanged, as does any tag
					// not listed below.
					if (xpp.getName().equalsIgnoreCase("BranchInfo")) {
					}
					else if(xpp.getName().equalsIgnoreCase("seqno")) {
						strTag =xpp.getName();
					}
					else if(xpp.getName().equalsIgnoreCase("Branch_code")) {
						strTag =xpp.getName();
					}
					else if(xpp.getName().equalsIgnoreCase("name")) {
						strTag =xpp.getName();
					}
					else if(xpp.getName().equalsIgnoreCase("svc_type1")) {
						strTag =xpp.getName();
					}
					else if(xpp.getName().equalsIgnoreCase("svc_type2")) {
						strTag =xpp.getName();
					}
					else if(xpp.getName().equalsIgnoreCase("tel")) {
						strTag =xpp.getName();
					}
					else if(xpp.getName().equalsIgnoreCase("fax")) {
						strTag =xpp.getName();
					}
					else if(xpp.getName().equalsIgnoreCase("time")) {
						strTag =xpp.getName();
					}
					else if(xpp.getName().equalsIgnoreCase("subway")) {
						strTag =xpp.getName();
					}
					else if(xpp.getName().equalsIgnoreCase("atm_yn")) {
						strTag =xpp.getName();
					}
					else if(xpp.getName().equalsIgnoreCase("atm_time")) {
						strTag =xpp.getName();
					}
					else if(xpp.getName().equalsIgnoreCase("parking_yn")) {
						strTag =xpp.getName();
					}
					else if(xpp.getName().equalsIgnoreCase("night_dps")) {
						strTag =xpp.getName();
					}
					else if(xpp.getName().equalsIgnoreCase("loan_dps")) {
						strTag =xpp.getName();
					}
					else if(xpp.getName().equalsIgnoreCase("address")) {
						strTag =xpp.getName();
					}
					else if(xpp.getName().equalsIgnoreCase("location")) {
						strTag =xpp.getName();
					}
					else if(xpp.getName().equalsIgnoreCase("benifit")) {
						strTag =xpp.getName();
					}
					else if(xpp.getName().equalsIgnoreCase("coor")) {
						strTag =xpp.getName();
					}
					else if(xpp.getName().equalsIgnoreCase("result")) {
						strTag =xpp.getName();
					}
				} 
				else if(eventType == XmlPullParser.TEXT) {
					if(!"".equals(strTag) || strTag != null) {
						// Each remembered tag maps to a setter by its place in this chain, not by
						// name: text under seqno goes to setCode and text under tel goes to
						// setType; text under any other tag is dropped.
						if(strTag.equalsIgnoreCase("seqno"))			oRateInfo.setCode(xpp.getText());
						else if(strTag.equalsIgnoreCase("Branch_code"))	oRateInfo.setKind(xpp.getText());
						else if(strTag.equalsIgnoreCase("name")) 		oRateInfo.setLabel(xpp.getText());
						else if(strTag.equalsIgnoreCase("svc_type1"))	oRateInfo.setStartTime(xpp.getText());
						else if(strTag.equalsIgnoreCase("svc_type2"))	oRateInfo.setEndTime(xpp.getText());
						else if(strTag.equalsIgnoreCase("tel"))			oRateInfo.setType(xpp.getText());
						else if(strTag.equalsIgnoreCase("fax"))			oRateInfo.setSource(xpp.getText());
						else if(strTag.equalsIgnoreCase("time"))		oRateInfo.setStatus(xpp.getText());
						else if(strTag.equalsIgnoreCase("subway"))		oRateInfo.setRegion(xpp.getText());
						else if(strTag.equalsIgnoreCase("atm_yn"))		oRateInfo.setRateLimit(xpp.getText());
						else if(strTag.equalsIgnoreCase("atm_time"))	oRateInfo.setMinAmount(xpp.getText());
						else if(strTag.equalsIgnoreCase("parking_yn"))	oRateInfo.setMaxAmount(xpp.getText());
						else if(strTag.equalsIgnoreCase("night_dps"))	oRateInfo.setMemo(xpp.getText());
						else if(strTag.equalsIgnoreCase("loan_dps")) 	oRateInfo.setRatio(xpp.getText());
						else if(strTag.equalsIgnoreCase("address"))		oRateInfo.setPeriod(xpp.getText());
						else if(strTag.equalsIgnoreCase("location"))	oRateInfo.setNote(xpp.getText());
						else if(strTag.equalsIgnoreCase("benifit"))		oRateInfo.setFlag(xpp.getText());
						else if(strTag.equalsIgnoreCase("coor"))		oRateInfo.setRange(xpp.getText());
						else if(strTag.equalsIgnoreCase("result"))		oRateInfo.setExtra(xpp.getText());
					}
				} 
				else if(eventType == XmlPullParser.END_TAG) {
					if (xpp.getName().equalsIgnoreCase("BranchInfo"))
					{
					}
					// Clearing the field on every end tag stops the whitespace after a closing
					// tag, such as the newline after tel, from overwriting the value just stored,
					// because an empty name matches no branch.
					strTag = "";
				}
				eventType = xpp.next();
			}
			return oRateInfo;
		} 
		catch (Exception e) {
			// The new exception carries only the original message with a fixed suffix, so a
			// message "x" becomes "xExchangeMapViewXmlParser()|".
			Log.d("d", "ExchangeMapViewXmlParser() 에러 입니다." + e.getMessage());
			throw sneakyThrow(new Exception(e.getMessage()  + "ExchangeMapViewXmlParser()|"));
		}
		
	}

	@Override
	public final void setSource(StringBuffer source) {
		this.source = source;
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The erased cast is not checked at run time, so the checked exception leaves as it is;
		// the RuntimeException return type lets callers write throw sneakyThrow(...) as the last
		// statement.
		throw (T) thrown;
	}
}
