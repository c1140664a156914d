/*
 * Splits HTML text into named parts marked by "<!--start:NAME-->" and "<!--end:NAME-->" comments
 * and stores each part as a child MenuTree in partsMap under NAME. The constructor runs parse at
 * once, so each child parses its own text and nested parts form a tree.
 */
package com.lordara.android.sfilter.util;

import java.util.HashMap;

class MenuTree{
	HashMap<String, MenuTree> partsMap = null;
	
	final String PREFIX_TAG = "<!--";
	final String ENDFIX_TAG = "-->";
	final String PART_START_TAG = "<!--start:";
	final String PART_END_TAG = "<!--end:";
	
	int PREFIX_TAG_LEN = PREFIX_TAG.length();
	int ENDFIX_TAG_LEN = ENDFIX_TAG.length();
	int PART_START_TAG_LEN = PART_START_TAG.length();
	int PART_END_TAG_LNE = PART_END_TAG.length();
	
	String tag;
	String source;
	
	public MenuTree(String tag, String source){
		this.tag = tag;
		this.source = source;
		
		parse();
	}
	
	void addHtmlPart(String key, String partString){
		if(partsMap == null){
			partsMap = new HashMap<String, MenuTree>();
		}
		System.out.println(key);
		// A repeated name replaces the earlier part.
		partsMap.put(key, new MenuTree(key, partString));
	}
	
	public MenuTree get(String key){
		return partsMap.get(key);
	}
	
	public String getSource(){
		return source;
	}
	
	void parse(){
		int cursor = 0;
		int next_cursor = 0;
		String currentTag;
		
		int startPos = source.indexOf(PART_START_TAG, cursor);
		int endPos = source.indexOf(ENDFIX_TAG, startPos + PREFIX_TAG_LEN);
		
		while(true){
			if (startPos != -1 && endPos != -1) {
				currentTag = source.substring(startPos + PART_START_TAG_LEN,
						endPos);
			} else {
				currentTag = null;
			}

			if (currentTag == null)
				break;
			
			// Example: for "a<!--start:x-->b<!--end:x-->", the name is "x", cursor lands at 15
			// after "-->", the end tag is found at 16, and part "b" is stored.
			cursor = endPos + ENDFIX_TAG_LEN;
			
			String endTag = PART_END_TAG + currentTag + ENDFIX_TAG;
			next_cursor = source.indexOf(endTag, cursor);
			
			// A start marker with no end tag is skipped and scanning resumes after it. Otherwise
			// the scan jumps past the end tag, so inner parts belong only to the child.
			if(next_cursor != -1){
				addHtmlPart(currentTag, source.substring(cursor, next_cursor));
				cursor = next_cursor + endTag.length();
			}
			
			startPos = source.indexOf(PART_START_TAG, cursor);
			endPos = source.indexOf(ENDFIX_TAG, startPos + PREFIX_TAG_LEN);
		}
	}
}
