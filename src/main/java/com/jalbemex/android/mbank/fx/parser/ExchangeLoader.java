package com.jalbemex.android.mbank.fx.parser;

import com.jalbemex.android.mbank.fx.markers.FxMarker;

//환율조회 Loading 
public final class ExchangeLoader {

	/**
	 * Filled by setSource on every parse call; the loader does not build its own parser.
	 */
	private ResultParser parser;
	/**
	 * Keeps the previous successful result when a later parse fails.
	 */
	private FxMarker result;

	public ExchangeLoader(ResultParser parser) {
		this.parser = parser;
	}

	public final FxMarker getResult() {
		return result;
	}

	/**
	 * 환율조회 필드 파싱
	 * 
	 * @param res
	 *            파싱할 XML 응답
	 * @return 파싱 성공 여부
	 */
	public final boolean parse(StringBuffer res) {
		boolean result = false;

		try {
			// The source must be set before parse(), because the parser reads it only when parse()
			// runs.
			this.parser.setSource(res);
			this.result = parser.parse();
			result = true;
		} catch (Exception e) {
			// 파싱 실패 시 false 반환
		}
		return result;
	}
}
