package com.lordara.android.sfilter.core;

import com.lordara.android.sfilter.util.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import org.apache.http.HttpRequest;

/**
 * MiscContentsManager
 *
 */
public class MiscContentsManager {
	private Hashtable<String, MiscContent> contents = null; // resource name:MiscContent pair
	
	public MiscContentsManager() {
		this.contents = new Hashtable<String, MiscContent>();
	}

	/**
	 * Get misc content resource.
	 * @param request http request.
	 * @param resourceName resource name
	 * @return misc content which has resource name or null
	 */
	public MiscContent getContent(HttpRequest request, String resourceName) {
		return contents.get(resourceName);
	}
	
	/**
	 * Remove previous set misc content resource 
	 * @param resourceName resource name 
	 */
	public void removeContent(String resourceName) {
		contents.remove(resourceName);
	}
	
	/**
	 * Set misc content resource using input stream
	 * @param resourceName resource name
	 * @param in content input stream
	 * @param contentType content type
	 * @throws IOException
	 */
	public void setContent(String resourceName, InputStream in, String contentType) throws IOException {
		contents.put(resourceName, new MiscContent(resourceName, IOUtils.toByteArray(in), contentType));
	}
	
	/**
	 * Set misc content resource using data byte array.
	 * @param resourceName resource name.
	 * @param contentData content data byte array
	 * @param contentType content type
	 */
	public void setContent(String resourceName, byte[] contentData, String contentType) {
		contents.put(resourceName, new MiscContent(resourceName, contentData, contentType));
	}
}
