package com.jalbemex.android.mbank.fx.parser;

import com.jalbemex.android.mbank.fx.markers.FxMarker;

/**
 * Interface for parsers to implement so that there is only one way to access
 * <em>all</em> of their (potentially) many different result types.
 */
public abstract interface ResultParser {
	 
	/**
	 * Parse information and convert to a meaningful project result.
	 */
	public abstract FxMarker parse() throws Exception;
	
	/**
	 * Supplies the raw text for the next parse call. It must be set before parse.
	 */
	public abstract void setSource(StringBuffer contents);
}
