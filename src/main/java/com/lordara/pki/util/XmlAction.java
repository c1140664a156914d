package com.lordara.pki.util;

/**
 * An action that {@link XmlMapper} runs for a tag matching its rule: start
 * when the tag opens, end when it closes (in reverse rule order).
 */
public abstract class XmlAction {

	/**
	 * Both default to doing nothing, so an action overrides only what it needs.
	 */
	public void start(SaxContext ctx) throws Exception {
	}

	public void end(SaxContext ctx) throws Exception {
	}
}
