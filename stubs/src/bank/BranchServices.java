/*
 * Part of the stand-in for the bank's web server (see BankServer): the branch information service
 * (http://branch-info.example/mobile/requestBranchInfo2.jsp, which the branch map screen posts
 * "branchcode=<id>" to). It is not the bank's service: it answers with the branch of that code from
 * stubs/data/fx.properties (branch.<code>), written in EUC-KR as <BranchInfo> with the element names that
 * the app's BranchInfoXmlParser reads; an unknown code gets 404.
 */
package bank;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

public final class BranchServices implements HttpHandler {

	public void handle(HttpExchange ex) throws IOException {
		Properties data = FxServices.data();
		Map<String, String> fields = Forms.fields(ex, FxServices.CHARSET);
		String code = fields.get("branchcode");
		String line = code == null ? null : data.getProperty("branch." + code.trim());
		if (line == null) {
			Forms.send(ex, 404, "text/plain", "no such branch".getBytes("US-ASCII"));
			return;
		}
		String[] f = line.split("\\|");
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"EUC-KR\"?><BranchInfo>");
		b.append(FxServices.e("result", "1")).append(FxServices.e("seqno", f[0])).append(FxServices.e("Branch_code", code.trim()));
		b.append(FxServices.e("name", f[1])).append(FxServices.e("address", f[2])).append(FxServices.e("location", f[3]));
		b.append(FxServices.e("tel", f[4])).append(FxServices.e("atm_yn", f[5])).append(FxServices.e("parking_yn", f[6]));
		b.append(FxServices.e("coor", f[7]));
		b.append("</BranchInfo>");
		Forms.send(ex, 200, "text/xml; charset=EUC-KR", b.toString().getBytes(FxServices.CHARSET));
	}
}
