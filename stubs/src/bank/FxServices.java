/*
 * Part of the stand-in for the bank's web server (see BankServer): the foreign-exchange services that the
 * app's fx screens post to (the paths of the app's string arrays depth5id and depth7id, under /fx/):
 * today's rates, the month's average rates, a currency's daily rates (fluctuation), and the exchange and
 * remittance calculators. It is not the bank's service: each answer is computed from the request's
 * xmlContents (date, period, currency, amount, options) and the rate table of stubs/data/fx.properties, and
 * is written in EUC-KR with the element names that the app's parsers read (com.jalbemex.android.mbank.fx.parser).
 * A request it cannot answer (no xmlContents, a bad date, an unknown currency) gets 404.
 */
package bank;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FxServices implements HttpHandler {

	static final String CHARSET = "EUC-KR";
	static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");

	public void handle(HttpExchange ex) throws IOException {
		try {
			Properties data = data();
			String body = new String(Forms.body(ex), CHARSET);
			int at = body.indexOf("xmlContents=");
			String path = ex.getRequestURI().getPath();
			String service = path.substring(path.lastIndexOf('/') + 1);
			String answer = at < 0 ? null : answer(service, body.substring(at + "xmlContents=".length()), data, LocalDate.now());
			if (answer == null) {
				Forms.send(ex, 404, "text/plain", "no such fx request".getBytes("US-ASCII"));
			} else {
				Forms.send(ex, 200, "text/xml; charset=EUC-KR", answer.getBytes(CHARSET));
			}
		} catch (RuntimeException e) {
			Forms.send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		}
	}

	/** The XML answer of a service for the request's xmlContents, or null if it cannot be answered. */
	static String answer(String service, String xml, Properties data, LocalDate today) {
		try {
			if ("currencyList.web".equals(service))
				return todayRates(xml, data);
			if ("averageRate.web".equals(service))
				return averageRates(xml, data);
			if ("fluctuation.web".equals(service))
				return fluctuation(xml, data);
			if ("exchangeCalc.web".equals(service))
				return exchange(xml, data, today);
			if ("remittanceCalc.web".equals(service))
				return remittance(xml, data, today);
		} catch (IllegalArgumentException e) {
			// bad date, number or currency: no answer
		} catch (java.time.DateTimeException e) {
			// bad date
		}
		return null;
	}

	/* ---------------------------------------------------------------- rate table */

	/** stubs/data/fx.properties, read as UTF-8 (it holds Korean names). */
	public static Properties data() throws IOException {
		Properties p = new Properties();
		try (java.io.Reader in = new java.io.InputStreamReader(new java.io.FileInputStream(new java.io.File(BankServer.dataDir(),
				"fx.properties")), java.nio.charset.StandardCharsets.UTF_8)) {
			p.load(in);
		}
		return p;
	}

	/** The base rate (매매기준율) of a currency on a day, rounded to 2 decimals. */
	public static BigDecimal rate(Properties data, String code, LocalDate day) {
		String[] codes = data.getProperty("currencies").split(",");
		int i = indexOf(codes, code);
		double base = Double.parseDouble(field(data, code, 1));
		double amp = Double.parseDouble(data.getProperty("wave.amplitude"));
		double period = Double.parseDouble(data.getProperty("wave.period"));
		double r = base * (1 + amp * Math.sin(day.toEpochDay() / period + i));
		return new BigDecimal(r).setScale(2, RoundingMode.HALF_UP);
	}

	/** A rate moved by +/- spread (spread given as a fraction), 2 decimals. */
	public static BigDecimal spread(BigDecimal rate, double spread) {
		return rate.multiply(BigDecimal.valueOf(1 + spread)).setScale(2, RoundingMode.HALF_UP);
	}

	static int indexOf(String[] codes, String code) {
		for (int i = 0; i < codes.length; i++)
			if (codes[i].equalsIgnoreCase(code))
				return i;
		throw new IllegalArgumentException("unknown currency " + code);
	}

	/** Field n of a currency's line: 0 country, 1 base rate, 2 unit, 3 symbol. */
	static String field(Properties data, String code, int n) {
		String line = data.getProperty(code.toUpperCase());
		if (line == null)
			throw new IllegalArgumentException("unknown currency " + code);
		return line.split("\\|")[n];
	}

	/** Country and code ("캐나다 CAD"): the app takes the currency code from the letters of this name. */
	static String name(Properties data, String code) {
		return field(data, code, 0) + " " + code;
	}

	static double dbl(Properties data, String key) {
		return Double.parseDouble(data.getProperty(key));
	}

	/** The text of the first element of that name in the request, or "" if it is absent. */
	static String el(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
		return m.find() ? m.group(1) : "";
	}

	static String e(String name, Object value) {
		return "<" + name + ">" + value + "</" + name + ">";
	}

	static String plain(BigDecimal v) {
		return v.toPlainString();
	}

	static String grouped(long v) {
		return new DecimalFormat("#,##0").format(v);
	}

	/* ---------------------------------------------------------------- today's rates (queryType 0) */

	static String todayRates(String xml, Properties data) {
		LocalDate day = LocalDate.parse(el(xml, "기준일").trim(), YMD);
		StringBuilder b = new StringBuilder("<KEB_IBS_CS><BODY>");
		BigDecimal usd = rate(data, "USD", day);
		for (String code : data.getProperty("currencies").split(",")) {
			BigDecimal r = rate(data, code, day);
			b.append("<ITEM>");
			b.append(e("통화명", name(data, code)));
			// the app reads the currency code from this element (CurrencyListXmlParser)
			b.append(e("현찰파실때", code));
			b.append(e("매매기준율", plain(r)));
			b.append(e("현찰사실때", plain(spread(r, dbl(data, "spread.cash")))));
			b.append(e("송금보낼때", plain(spread(r, dbl(data, "spread.wire")))));
			b.append(e("송금받을때", plain(spread(r, -dbl(data, "spread.wire")))));
			b.append(e("TC사실때", plain(spread(r, dbl(data, "spread.tc")))));
			b.append(e("외화수표파실때", plain(spread(r, -dbl(data, "spread.cheque")))));
			b.append(e("대미환산율N7", plain(usdRate(data, code, r, usd))));
			b.append(e("환가료율", data.getProperty("interest")));
			b.append("</ITEM>");
		}
		b.append("</BODY><FOOT>");
		b.append(e("기준일", day.format(YMD))).append(e("고시시간", data.getProperty("notice.time")))
				.append(e("고시회차", data.getProperty("notice.round")));
		return b.append("</FOOT></KEB_IBS_CS>").toString();
	}

	/** Value of one unit of the currency in US dollars (대미환산율), 4 decimals. */
	static BigDecimal usdRate(Properties data, String code, BigDecimal rate, BigDecimal usd) {
		BigDecimal perUnit = rate.divide(new BigDecimal(field(data, code, 2)), 8, RoundingMode.HALF_UP);
		return perUnit.divide(usd, 4, RoundingMode.HALF_UP);
	}

	/* ---------------------------------------------------------------- month's average (queryType 1) */

	static String averageRates(String xml, Properties data) {
		LocalDate from = LocalDate.parse(el(xml, "조회시작일").trim(), YMD);
		LocalDate to = LocalDate.parse(el(xml, "조회종료일").trim(), YMD);
		if (to.isBefore(from))
			throw new IllegalArgumentException("period");
		StringBuilder b = new StringBuilder("<KEB_IBS_CS><BODY>");
		BigDecimal usd = average(data, "USD", from, to);
		for (String code : data.getProperty("currencies").split(",")) {
			BigDecimal avg = average(data, code, from, to);
			b.append("<ITEM>");
			// the app takes the code from 국가명 (TradingTable.filterSelected, FlucuateActivity)
			b.append(e("통화코드", code)).append(e("국가명", name(data, code)));
			b.append(e("매매기준율", plain(avg)));
			b.append(e("전신환매입률", plain(spread(avg, -dbl(data, "spread.wire")))));
			b.append(e("현찰매입률", plain(spread(avg, -dbl(data, "spread.cash")))));
			b.append(e("수표매입률", plain(spread(avg, -dbl(data, "spread.cheque")))));
			b.append(e("전신환매도율", plain(spread(avg, dbl(data, "spread.wire")))));
			b.append(e("현찰매도율", plain(spread(avg, dbl(data, "spread.cash")))));
			b.append(e("수표매도율", plain(spread(avg, dbl(data, "spread.cheque")))));
			b.append(e("연환가료율", data.getProperty("interest")));
			b.append(e("대미환산율", plain(usdRate(data, code, avg, usd))));
			b.append(e("통화기호", field(data, code, 3)));
			b.append("</ITEM>");
		}
		b.append("</BODY><FOOT>").append(e("조회시작일", from.format(YMD))).append(e("조회종료일", to.format(YMD)));
		return b.append("</FOOT></KEB_IBS_CS>").toString();
	}

	/** Mean of the daily base rates from..to (both included), 2 decimals. */
	public static BigDecimal average(Properties data, String code, LocalDate from, LocalDate to) {
		BigDecimal sum = BigDecimal.ZERO;
		int n = 0;
		for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1), n++)
			sum = sum.add(rate(data, code, d));
		return sum.divide(BigDecimal.valueOf(n), 2, RoundingMode.HALF_UP);
	}

	/* ---------------------------------------------------------------- fluctuation (queryType 2) */

	static String fluctuation(String xml, Properties data) {
		String code = el(xml, "통화코드").trim();
		LocalDate from = LocalDate.parse(el(xml, "fromDate").trim(), YMD);
		LocalDate to = LocalDate.parse(el(xml, "조회종료일").trim(), YMD);
		if (to.isBefore(from))
			throw new IllegalArgumentException("period");
		field(data, code, 0);
		StringBuilder b = new StringBuilder("<KEB_IBS_CS>");
		b.append(e("고시일", to.format(YMD))).append(e("통화기호", field(data, code, 3)))
				.append(e("국가명", field(data, code, 0))).append(e("기준일자", from.format(YMD)))
				.append(e("조회종료일", to.format(YMD)));
		b.append("<BODY>");
		for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
			BigDecimal r = rate(data, code, d);
			b.append("<ITEM>").append(e("고시일자", d.format(YMD))).append(e("매매기준율", plain(r)));
			b.append(e("현찰사실때", plain(spread(r, dbl(data, "spread.cash")))));
			b.append(e("현찰파실때", plain(spread(r, -dbl(data, "spread.cash")))));
			b.append(e("송금보낼때", plain(spread(r, dbl(data, "spread.wire")))));
			b.append(e("송금받을때", plain(spread(r, -dbl(data, "spread.wire")))));
			b.append("</ITEM>");
		}
		return b.append("</BODY></KEB_IBS_CS>").toString();
	}

	/* ---------------------------------------------------------------- exchange calculator (calcType 0) */

	static String exchange(String xml, Properties data, LocalDate today) {
		String code = el(xml, "통화코드").trim();
		String mode = el(xml, "환전구분").trim();
		long amount = Long.parseLong(el(xml, "환전금액").trim());
		double vip = Double.parseDouble(el(xml, "우대환율").trim());
		String kind = el(xml, "외화종류").trim();
		String spreadName = data.getProperty("kind." + kind);
		if (spreadName == null || amount <= 0 || !("0".equals(mode) || "1".equals(mode) || "2".equals(mode)))
			throw new IllegalArgumentException("request");
		double s = dbl(data, "spread." + spreadName);
		BigDecimal base = rate(data, code, today);
		BigDecimal unit = new BigDecimal(field(data, code, 2));
		boolean selling = "2".equals(mode);
		BigDecimal normal = spread(base, selling ? -s : s);
		BigDecimal applied = spread(base, (selling ? -s : s) * (1 - vip / 100));

		StringBuilder b = new StringBuilder("<KEB_IBS_CS><DATAYN>Y</DATAYN>");
		b.append(e("환전구분", mode)).append(e("통화코드명", el(xml, "통화코드명"))).append(e("통화코드", code));
		b.append(e("외화종류", kind)).append(e("매매기준율", plain(base)));
		b.append(e("정상환율", plain(normal))).append(e("적용환율", plain(applied)));
		b.append(e("우대환율", el(xml, "우대환율").trim()));
		// the amount entered, as the app shows it
		b.append(e("외화종류명", grouped(amount)));
		// the app takes the currency code for its amounts from this element
		b.append(e("우대받은외화금액", code.toUpperCase()));
		if ("1".equals(mode)) {
			// won -> foreign: how much foreign money the won buys, at the normal and the applied rate
			long atNormal = foreign(amount, normal, unit), atApplied = foreign(amount, applied, unit);
			long used = won(atApplied, applied, unit);
			b.append(e("외화금액", grouped(atNormal))).append(e("TC파실때", grouped(atApplied)));
			b.append(e("환전금액", grouped(used))).append(e("남은원화금액", grouped(amount - used)));
		} else {
			// foreign -> won: the won paid (0) or received (2) at the applied rate, and what the preference saved
			long atNormal = won(amount, normal, unit), atApplied = won(amount, applied, unit);
			b.append(e("원화금액", grouped(atApplied))).append(e("우대받은원화금액", grouped(Math.abs(atNormal - atApplied))));
		}
		return b.append("</KEB_IBS_CS>").toString();
	}

	/** Won for an amount of foreign units at a rate quoted per {@code unit}, rounded. */
	public static long won(long foreign, BigDecimal rate, BigDecimal unit) {
		return BigDecimal.valueOf(foreign).multiply(rate).divide(unit, 0, RoundingMode.HALF_UP).longValue();
	}

	/** Whole foreign units that an amount of won buys at a rate quoted per {@code unit}. */
	public static long foreign(long won, BigDecimal rate, BigDecimal unit) {
		return BigDecimal.valueOf(won).multiply(unit).divide(rate, 0, RoundingMode.FLOOR).longValue();
	}

	/* ---------------------------------------------------------------- remittance calculator (calcType 1) */

	static String remittance(String xml, Properties data, LocalDate today) {
		String code = el(xml, "통화코드").trim();
		String calc = el(xml, "radioA").trim();
		String target = el(xml, "sendTarget").trim();
		long amount = Long.parseLong(el(xml, "userMoney").trim());
		String special = el(xml, "special").trim();
		double pct = Double.parseDouble(special);
		if (amount <= 0 || !("1".equals(calc) || "2".equals(calc) || "3".equals(calc)))
			throw new IllegalArgumentException("request");
		double w = dbl(data, "spread.wire");
		BigDecimal base = rate(data, code, today);
		BigDecimal unit = new BigDecimal(field(data, code, 2));
		boolean overseas = !"국내".equals(target);
		long cable = overseas ? (long) dbl(data, "fee.cable") : 0;
		long feeInternet = (long) dbl(data, overseas ? "fee.internet.overseas" : "fee.internet.domestic") + cable;
		long feeBranch = (long) dbl(data, overseas ? "fee.branch.overseas" : "fee.branch.domestic") + cable;

		StringBuilder b = new StringBuilder("<KEB_IBS_CS><DATAYN>Y</DATAYN>");
		b.append(e("korCoinName", el(xml, "korCoinName"))).append(e("coinName", code)).append(e("sCur", code));
		b.append(e("sendTarget", target)).append(e("checkA", el(xml, "checkA"))).append(e("radioA", calc));
		b.append(e("radioB", el(xml, "radioB"))).append(e("special", special)).append(e("dPretotal", special));
		b.append(e("userMoney", amount)).append(e("MG_YDATE", today.format(YMD)));
		if ("3".equals(calc)) {
			// received foreign money changed into won at the buying rate
			BigDecimal applied = spread(base, -w * (1 - pct / 100));
			long won = won(amount, applied, unit);
			long fee = amount > (long) dbl(data, "fee.receive.above") ? (long) dbl(data, "fee.receive") : 0;
			b.append(e("dCur", plain(applied))).append(e("dCur2", plain(spread(base, -w))));
			b.append(e("lWon", won)).append(e("sServiceCharge", fee)).append(e("lSend", amount));
		} else {
			BigDecimal internet = spread(base, w * (1 - pct / 100)), branch = spread(base, w);
			b.append(e("dCur", plain(internet))).append(e("dCur2", plain(branch)));
			if ("1".equals(calc)) {
				// foreign amount to send: the won it needs, with the fees
				long wonInternet = won(amount, internet, unit), wonBranch = won(amount, branch, unit);
				long dom = wonInternet + (long) dbl(data, "fee.internet.domestic");
				long ovs = wonInternet + (long) dbl(data, "fee.internet.overseas") + (long) dbl(data, "fee.cable");
				b.append(e("dblMon", amount));
				b.append(e("totYong1", grouped(dom))).append(e("totYong2", grouped(ovs)));
				b.append(e("nTotYong1", dom)).append(e("nInter", dom - wonInternet));
				b.append(e("nTotYong2", ovs)).append(e("nInter2", ovs - wonInternet));
				b.append(e("sBranch", grouped(wonBranch + (long) dbl(data, "fee.branch.domestic"))));
				b.append(e("sBranch2", grouped(wonBranch + (long) dbl(data, "fee.branch.overseas") + (long) dbl(data, "fee.cable"))));
				b.append(e("sInternet", grouped(dom - wonInternet))).append(e("sInternet2", grouped(ovs - wonInternet)));
				b.append(e("sBranch11", grouped(feeBranch)));
			} else {
				// won to spend: the foreign money it sends after the fees, and the won left over
				long fInternet = foreign(amount - feeInternet, internet, unit), fBranch = foreign(amount - feeBranch, branch, unit);
				if (fInternet < 0 || fBranch < 0)
					throw new IllegalArgumentException("amount below the fees");
				long usedInternet = won(fInternet, internet, unit), usedBranch = won(fBranch, branch, unit);
				b.append(e("dblMon", fInternet)).append(e("lSend", usedInternet));
				b.append(e("lNmj", amount - feeInternet - usedInternet)).append(e("lNmj2", amount - feeBranch - usedBranch));
				b.append(e("sInter", feeInternet)).append(e("sInter2", feeBranch));
			}
		}
		return b.append("</KEB_IBS_CS>").toString();
	}
}
