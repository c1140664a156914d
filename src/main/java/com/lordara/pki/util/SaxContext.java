package com.lordara.pki.util;

import java.util.Stack;

import org.xml.sax.Attributes;

/**
 * The state an {@link XmlAction} sees while {@link XmlMapper} reads a
 * document: the object stack, the open tags with their attributes, and the
 * body text of the current tag.
 */
public interface SaxContext {

	/**
	 * @return the stack of objects the actions work on
	 */
	public Stack getObjectStack();

	/**
	 * @return the number of tags open, the current one included
	 */
	public int getTagCount();

	/**
	 * @return the attributes of the open tag at the given depth (0 is the
	 *         root)
	 */
	public Attributes getAttributes(int level);

	/**
	 * @return the body text of the current tag, complete at its end
	 */
	public String getBody();
}
