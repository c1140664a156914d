package com.lordara.android.sfilter.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.FileNotFoundException;

import org.junit.Test;

/** HTMLDataManager's job: read an HTML file into its tree of marked parts. */
public class MenuTreeTest {
	@Test
	public void markedPartsNestAndAnUnclosedOneIsNotAPart() {
		String html = "<html><!--start:menu--><ul><!--start:item--><li>Rates</li><!--end:item--></ul><!--end:menu-->"
				+ "<!--start:foot--><p>open</p></html>";
		MenuTree tree = new MenuTree(null, html);
		// A part's source is the text between its markers, markers excluded, and inner markers are
		// kept in it.
		assertEquals("<ul><!--start:item--><li>Rates</li><!--end:item--></ul>", tree.get("menu").getSource());
		assertEquals("<li>Rates</li>", tree.get("menu").get("item").getSource());
		// A start marker with no end marker gives no part.
		assertNull(tree.get("foot"));
	}

	@Test
	public void mainStopsAtItsHiddenSourcePath() throws Exception {
		// the path of the file main reads is a hidden string, empty here: the class loads, opening fails
		try {
			HTMLDataManager.main(new String[0]);
			fail();
		} catch (FileNotFoundException expected) {
		}
	}
}
