/*
 * Collects, during a SAX parse, the trimmed text inside a pub element so that getParsedData can
 * return it afterwards. startElement resets the buffer and raises a flag, characters appends only
 * while the flag is up, and endElement lowers the flag and trims.
 */
package com.melvivio.nfilter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NFilterXmlHandler extends DefaultHandler {
	private enum Tags {
		nfilter, pub
	};

	private boolean isPointTag = false;
	private String nfilter_pub_data;
	
	/**
	 * Null when no pub element was seen.
	 */
	public String getParsedData() {

		return this.nfilter_pub_data;
	}

	public NFilterXmlHandler() {

		super();
	}

	@Override
	public void endDocument() throws SAXException {

	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {

		// Tags.valueOf throws IllegalArgumentException for any local name other than nfilter or
		// pub, so the document may contain only those two elements.
		switch (Tags.valueOf(localName)) {
		case pub:
			atts.getValue("desc");
			nfilter_pub_data = "";
			isPointTag = true;
			break;
		default:
			break;
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {

		switch (Tags.valueOf(localName)) {
		case pub:
			isPointTag = false;
			nfilter_pub_data = nfilter_pub_data.trim();
			break;
		default:
			break;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {

		if (isPointTag) {

			nfilter_pub_data += new String(ch, start, length);
		}

	}

}
