package com.lordara.android.sfilter.core;

import com.lordara.android.sfilter.util.IOUtils;

import java.io.IOException;

/**
 * MiscContent
 *
 */
public class MiscContent {
	String resourceName = null;  // resource name
	byte[] content = null;		 // content byte array
	String contentType = null;	 // content type
	
	/**
	 * 
	 * @param resourceName resource name
	 * @param contentFilePath content data resource path
	 * @param contentType content type
	 * @throws IOException when the content cannot be read
	 */
	public MiscContent(String resourceName, String contentFilePath, String contentType) throws IOException {
		this.resourceName = resourceName;
		this.content = IOUtils.toByteArray(ClassLoader.getSystemClassLoader().getResourceAsStream(contentFilePath));
		this.contentType = contentType;
	}
	
	/**
	 * 
	 * @param resourceName resource name
	 * @param contentData content data byte array.
	 * @param contentType content type
	 */
	public MiscContent(String resourceName, byte[] contentData, String contentType) {
		this.resourceName = resourceName;
		this.content = contentData;
		this.contentType = contentType;
	}
	
	/**
	 * Get content byte array
	 */
	public byte[] getContent() {
		return this.content;
	}
	
	/**
	 * Get content type
	 */
	public String getContentType() {
		return this.contentType;
	}
	
}
