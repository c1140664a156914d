/*
 * Turns an XML rate response into a RateHistory that holds a list of RateRecord entries. A pull
 * parser walks the events: an ITEM start tag creates a record, a recognised field tag is
 * remembered as currentTag, the next text event goes to the setter paired with that tag, and any
 * end tag clears it. Some tags fill the history header instead of a record. The record is appended
 * when its ITEM ends. setSource must be called before parse, and any failure is logged and
 * rethrown unchecked.
 */
package com.jalbemex.android.mbank.fx.parser;

import android.util.Log;

import java.io.StringReader;
import java.util.ArrayList;

import com.jalbemex.android.mbank.fx.markers.FxMarker;
import com.jalbemex.android.mbank.fx.rate.RateHistory;
import com.jalbemex.android.mbank.fx.rate.RateRecord;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public final class CurrencyXmlParser implements ResultParser {

    public CurrencyXmlParser() {}

    /**
     * Only read by parse, so a null source fails there through the caught exception path.
     */
    private StringBuffer xml;

    @Override
    public final void setSource(StringBuffer xml) {
        this.xml= xml;
    }

    @Override
    public final FxMarker parse(){


        // Raw list of RateRecord objects, in document order.
        @SuppressWarnings("rawtypes")
        ArrayList list = new ArrayList();

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespace awareness getName returns the local name, so prefixed tags still
            // match.
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput( new StringReader (xml.toString()));
            int eventType = xpp.getEventType();

            // record stays null until the first ITEM. A record field tag before any ITEM throws on
            // the setter and ends parsing with the wrapped exception.
            RateRecord record =null; RateHistory history = new RateHistory();
            // An empty currentTag means no tracked field is open, so text between elements matches
            // no branch and is dropped.
            String currentTag="";

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if(eventType == XmlPullParser.START_DOCUMENT) {
                    System.out.println("Start document");
                } else if(eventType == XmlPullParser.END_DOCUMENT) {
                    System.out.println("End document");
                } else if(eventType == XmlPullParser.START_TAG) {
                    // BODY and FOOT are matched but do nothing. Any tag not listed leaves
                    // currentTag as it was.
                    if(xpp.getName().equalsIgnoreCase("BODY")){
                    } else if(xpp.getName().equalsIgnoreCase("FOOT")){
                    } else if(xpp.getName().equalsIgnoreCase("ITEM")){
                        record = new RateRecord();
                    } else if(xpp.getName().equalsIgnoreCase("고시일자")){
                        currentTag = xpp.getName();
                    } else if(xpp.getName().equalsIgnoreCase("현찰사실때")){
                        currentTag = xpp.getName();
                    } else if(xpp.getName().equalsIgnoreCase("현찰파실때")){
                        currentTag = xpp.getName();
                    } else if(xpp.getName().equalsIgnoreCase("송금보낼때")){
                        currentTag = xpp.getName();
                    } else if(xpp.getName().equalsIgnoreCase("송금받을때")){
                        currentTag = xpp.getName();
                    } else if(xpp.getName().equalsIgnoreCase("수출하실때")){
                        currentTag = xpp.getName();
                    } else if(xpp.getName().equalsIgnoreCase("수입하실때")){
                        currentTag = xpp.getName();
                    } else if(xpp.getName().equalsIgnoreCase("매매기준율")){
                        currentTag = xpp.getName();
                    } else if(xpp.getName().equalsIgnoreCase("연환가료율")){
                        currentTag = xpp.getName();
                    } else if(xpp.getName().equalsIgnoreCase("수표사실때")){
                        currentTag = xpp.getName();
                    } else if(xpp.getName().equalsIgnoreCase("수표파실때")){
                        currentTag = xpp.getName();
                    } else if(xpp.getName().equalsIgnoreCase("대미환산율")){
                        currentTag = xpp.getName();
                    } else if(xpp.getName().equalsIgnoreCase("고시일")){
                        currentTag = xpp.getName();
                    } else if(xpp.getName().equalsIgnoreCase("통화기호")){
                        currentTag = xpp.getName();
                    } else if(xpp.getName().equalsIgnoreCase("국가명")){
                        currentTag = xpp.getName();
                    } else if(xpp.getName().equalsIgnoreCase("기준일자")){
                        currentTag = xpp.getName();
                    } else if(xpp.getName().equalsIgnoreCase("조회종료일")){
                        currentTag = xpp.getName();
                    }
                } else if(eventType == XmlPullParser.TEXT) {
                    // currentTag is set only from the empty literal or getName, never null, so
                    // control always goes to the else chain.
                    if("".equals(currentTag)&&currentTag==null){
                        android.util.Log.d("d", "에러 입니다."+currentTag);
                    }else{
                        // Each tag feeds exactly one setter, fixed by this chain. The first twelve
                        // fill the current record, and the last five fill the shared history.
                        if(currentTag.equalsIgnoreCase("고시일자")){
                            record.setDate(xpp.getText());
                        } else if(currentTag.equalsIgnoreCase("현찰사실때")){
                            record.setTime(xpp.getText());
                        } else if(currentTag.equalsIgnoreCase("현찰파실때")){
                            record.setCashBuyRate(xpp.getText());
                        } else if(currentTag.equalsIgnoreCase("송금보낼때")){
                            record.setCashSellRate(xpp.getText());
                        } else if(currentTag.equalsIgnoreCase("송금받을때")){
                            record.setSendRate(xpp.getText());
                        } else if(currentTag.equalsIgnoreCase("수출하실때")){
                            record.setReceiveRate(xpp.getText());
                        } else if(currentTag.equalsIgnoreCase("수입하실때")){
                            record.setTcBuyRate(xpp.getText());
                        } else if(currentTag.equalsIgnoreCase("매매기준율")){
                            record.setBaseRate(xpp.getText());
                        } else if(currentTag.equalsIgnoreCase("연환가료율")){
                            record.setTcSellRate(xpp.getText());
                        } else if(currentTag.equalsIgnoreCase("수표사실때")){
                            record.setNote(xpp.getText());
                        } else if(currentTag.equalsIgnoreCase("수표파실때")){
                            record.setUnit(xpp.getText());
                        } else if(currentTag.equalsIgnoreCase("대미환산율")){
                            record.setChangeType(xpp.getText());
                        } else if(currentTag.equalsIgnoreCase("고시일")){
                            // Header values go on the single history object, so a repeated tag
                            // keeps only its last text.
                            history.setTitle(xpp.getText());
                        } else if(currentTag.equalsIgnoreCase("통화기호")){
                            history.setUnit(xpp.getText());
                        } else if(currentTag.equalsIgnoreCase("국가명")){
                            history.setMemo(xpp.getText());
                        } else if(currentTag.equalsIgnoreCase("기준일자")){
                            history.setStartDate(xpp.getText());
                        } else if(currentTag.equalsIgnoreCase("조회종료일")){
                            history.setEndDate(xpp.getText());
                        }
                    }
                } else if(eventType == XmlPullParser.END_TAG) {
                    if(xpp.getName().equalsIgnoreCase("BODY")){
                    } else if(xpp.getName().equalsIgnoreCase("FOOT")){
                    } else if(xpp.getName().equalsIgnoreCase("ITEM")){
                        // If ITEM ended without starting, or started twice, record is null or the
                        // earlier object is replaced, and that value is what gets added.
                        list.add(record);
                    }
                    // Clearing on every end tag stops trailing whitespace text from overwriting
                    // the field just read.
                    currentTag="";
                }
                eventType = xpp.next();
            }

            // With no ITEM elements the history gets an empty list.
            history.setRecords(list);
            return history;
        } catch (Exception e) {
            Log.d("d","CurrcncyXml01() 에러 입니다."+e.getMessage());
            // Only the message survives, with a marker appended. A message "x" becomes
            // "xCurrcncyXml01()|", and a null message becomes "nullCurrcncyXml01()|".
            throw throwUnchecked(new Exception(e.getMessage()+"CurrcncyXml01()|"));

		}

    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, and the erased cast lets the checked
        // Exception pass through undeclared. The return type only lets callers write throw, since
        // this method never returns normally.
        throw (T) thrown;
    }
}
