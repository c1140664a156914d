/*
 * Reads the file at sourcePath into a string through IOUtils.toString and builds a root MenuTree
 * with a null tag from it; the constructor parses the text and prints each part name it finds.
 */
package com.lordara.android.sfilter.util;

import java.io.FileInputStream;

/**
 * 
 * MenuTree 테스트 클래스
 * 
 * 
 */
public class HTMLDataManager {

	private static final String sourcePath;

	static {
		// XOR-decode the source path with a repeating 5-byte key
		char[] chars = "".toCharArray();
		int i = 0;
		while (chars.length > i) {
			int key;
			switch (i % 5) {
			case 0:
				key = 55;
				break;
			case 1:
				key = 114;
				break;
			case 2:
				key = 100;
				break;
			case 3:
				key = 98;
				break;
			default:
				key = 13;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		}
		sourcePath = new String(chars).intern();
	}
	
	public static void main(String[] args) throws Exception{
		MenuTree menutree = new MenuTree(null, IOUtils.toString(new FileInputStream(sourcePath)));
	}
}
