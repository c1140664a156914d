package com.soldario.aiCharts.Base;

import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Base of every chart element: the chart it belongs to and its inflation from xml.
 */
public abstract class ChartElement {

	protected abstract ChartEngine getChart();

	/**
	 * Apply one attribute of the element's xml tag.
	 */
	protected void inflateAttributes(Resources res, String name, int index, AttributeSet attrs) {
	}

	/**
	 * Return the child element for a nested tag, or null to skip the tag.
	 */
	protected ChartElement inflateBeginTag(String name) {
		return null;
	}

	/**
	 * Read the element from the parser, which stands on the element's start tag: its attributes,
	 * then its child tags up to the matching end tag.
	 */
	protected void inflate(ChartEngine chart, Resources res, XmlPullParser parser) throws XmlPullParserException,
			IOException {
		// Attributes are applied first, so children see the element's settings.
		AttributeSet attrs = Xml.asAttributeSet(parser);
		for (int i = 0, c = attrs.getAttributeCount(); i < c; i++) {
			inflateAttributes(res, attrs.getAttributeName(i), i, attrs);
		}

		final int depth = parser.getDepth();
		int type;
		// Stops at the end tag at this element's depth, which has the same depth as its start tag.
		// A child's inflate consumes through its own end tag, so the loop resumes after it. Text
		// and other events are ignored.
		while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
				&& (type != XmlPullParser.END_TAG || parser.getDepth() > depth)) {
			if (type == XmlPullParser.START_TAG) {
				ChartElement child = inflateBeginTag(parser.getName());
				if (child != null) {
					child.inflate(chart, res, parser);
				} else {
					skip(parser);
				}
			}
		}
	}

	/**
	 * Called on a start tag; consumes it and all of its children up to the matching end tag.
	 */
	private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
		final int depth = parser.getDepth();
		int type;
		while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
				&& (type != XmlPullParser.END_TAG || parser.getDepth() > depth)) {
			// skip the unknown tag and its children
		}
	}
}
