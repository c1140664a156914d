/*
 * Checks the XML parsers behind the fx screens by running literal documents through ExchangeLoader
 * with a chosen ResultParser and reading the typed results back. Each test pairs a valid document
 * with a case the parser must reject or leave empty.
 */
package com.jalbemex.android.mbank.fx.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalbemex.android.mbank.fx.rate.CurrencyTable;
import com.jalbemex.android.mbank.fx.rate.ExchangeDetail;
import com.jalbemex.android.mbank.fx.rate.ExchangeResult;
import com.jalbemex.android.mbank.fx.rate.RateInfo;
import com.lordara.android.sfilter.core.HttpRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The rules of the fx parsers that the screens rest on. */
@RunWith(HttpRunner.class)
public class FxParsersTest {

	/**
	 * Returns the loader's result only when parse reports success; a failed parse gives null,
	 * which the tests assert for malformed or misplaced input.
	 */
	static Object parse(ResultParser p, String xml) {
		ExchangeLoader l = new ExchangeLoader(p);
		return l.parse(new StringBuffer(xml)) ? l.getResult() : null;
	}

	@Test
	public void exchangeResultIsMarkedOnlyByADatayElementAndTakesItsFields() {
		ExchangeResult ok = (ExchangeResult) parse(new ExchangeXmlParser(),
				"<KEB_IBS_CS><DATAYN>Y</DATAYN><환전구분>1</환전구분><통화코드명>미국 USD</통화코드명><TC파실때>738</TC파실때></KEB_IBS_CS>");
		assertEquals("Y", ok.getStatusText());
		assertEquals("1", ok.getRateCheck());
		assertEquals("미국 USD", ok.getExchangeType());
		assertEquals("738", ok.getRemark());
		// A document without DATAYN still parses, but leaves the status text null.
		assertNull(((ExchangeResult) parse(new ExchangeXmlParser(), "<KEB_IBS_CS><원화금액>1</원화금액></KEB_IBS_CS>")).getStatusText());
		assertNull(parse(new ExchangeXmlParser(), "<KEB_IBS_CS><DATAYN></KEB_IBS_CS>")); // not XML: the loader reports failure
	}

	@Test
	public void remittanceDetailReadsEachElementIntoItsGetter() {
		// With DATAYN present but empty, the result code is still Y; a document with no DATAYN at
		// all gives an empty string instead.
		ExchangeDetail d = (ExchangeDetail) parse(new ExchangeDetailXmlParser(), "<KEB_IBS_CS><DATAYN/><radioA>2</radioA>"
				+ "<sendTarget>국내</sendTarget><checkA>on</checkA><korCoinName>일본 JPY</korCoinName><coinName>JPY</coinName>"
				+ "<userMoney>500000</userMoney><dblMon>53200</dblMon><lNmj>37</lNmj><lNmj2>912</lNmj2><dCur>9.31</dCur>"
				+ "<dCur2>9.35</dCur2><nTotYong1>1000</nTotYong1><nInter>30</nInter></KEB_IBS_CS>");
		assertEquals("Y", d.getResultCode());
		assertEquals("2", d.getCalcType());
		assertEquals("국내", d.getRegion());
		assertEquals("on", d.getOnlineFlag());
		assertEquals("일본 JPY", d.getCurrencyName());
		assertEquals("JPY", d.getCurrencyCode());
		assertEquals("500000", d.getInputAmount());
		assertEquals("53200", d.getForeignAmount());
		// The six remaining fields are compared as one array, in element order lNmj, lNmj2, dCur,
		// dCur2, nTotYong1, nInter.
		assertArrayEquals(new String[] { "37", "912", "9.31", "9.35", "1000", "30" }, new String[] { d.getInternetRemainWon(),
				d.getBranchRemainWon(), d.getInternetRate(), d.getBranchRate(), d.getDomesticTotalWon(), d.getDomesticBaseWon() });
		assertEquals("", ((ExchangeDetail) parse(new ExchangeDetailXmlParser(), "<KEB_IBS_CS/>")).getResultCode());
	}

	@Test
	public void todaysListSkipsStarredRowsAndRefusesItemFieldsOutsideAnItem() {
		String item = "<ITEM><통화명>미국 USD</통화명><현찰파실때>USD</현찰파실때><매매기준율>1350.10</매매기준율></ITEM>";
		// Three ITEMs go in; the middle one, whose name starts with an asterisk, is dropped,
		// leaving USD and EUR.
		CurrencyTable t = (CurrencyTable) parse(new CurrencyListXmlParser(), "<KEB_IBS_CS>" + item
				+ "<ITEM><통화명>*참고 XAU</통화명><현찰파실때>XAU</현찰파실때></ITEM>" + item.replace("USD", "EUR") + "</KEB_IBS_CS>");
		assertEquals(2, t.getItems().size());
		// A row field outside any ITEM makes the whole parse fail.
		assertNull(parse(new CurrencyListXmlParser(), "<KEB_IBS_CS><매매기준율>1</매매기준율>" + item + "</KEB_IBS_CS>"));
	}

	@Test
	public void branchCoordinatesGiveLongitudeThenLatitude() {
		// coor holds two numbers separated by a comma: the first becomes the range start, the
		// second the range end.
		RateInfo r = (RateInfo) parse(new BranchInfoXmlParser(), "<BranchInfo><name>본점</name><coor>126981900,37566300</coor></BranchInfo>");
		assertEquals("본점", r.getLabel());
		assertEquals(126981900, r.getRangeStart());
		assertEquals(37566300, r.getRangeEnd());
		// An unclosed name element fails the parse.
		assertNull(parse(new BranchInfoXmlParser(), "<BranchInfo><name></BranchInfo>"));
	}
}
