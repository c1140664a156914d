/*
 * Fills one slot of the String array on top of the SAX context's object stack with a method
 * parameter. If an attribute name is set, the slot is filled from that attribute of the current
 * tag when the tag opens; otherwise it is filled from the trimmed element body when the tag
 * closes.
 */
package com.lordara.pki.util;

import java.util.Stack;

import org.xml.sax.Attributes;

class MethodParam extends XmlAction {
	int paramId;
	String attrib;

	public MethodParam(int paramId, String attrib) {
		this.paramId = paramId;
		this.attrib = attrib;
	}
	
	@Override
	public void start(SaxContext ctx) {
		if(attrib!=null){
			Stack st = ctx.getObjectStack();			
			String[] params = (String[]) st.peek();
			// The newest tag is at index getTagCount() - 1; the array must already be pushed and
			// must be longer than paramId.
			int top = ctx.getTagCount() - 1;
			Attributes attributes = ctx.getAttributes(top);
			params[paramId] = attributes.getValue(attrib);
		}
	}

	@Override
	public void end(SaxContext ctx) {
		if(attrib==null){
			Stack st = ctx.getObjectStack();
			String[] params = (String[]) st.peek();
			params[paramId] = ctx.getBody().trim();
		}
	}
}
