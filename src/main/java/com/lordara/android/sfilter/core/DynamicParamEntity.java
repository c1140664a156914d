package com.lordara.android.sfilter.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.util.EntityUtils;

/**
 * A request body held in memory (so it can be read again by each plugin and sent after them) to which plugins
 * can add form parameters: each added parameter is appended as "&name=value", URL-encoded in the body's charset
 * (EUC-KR, the forms' charset, when the content type names none).
 */
public class DynamicParamEntity extends AbstractHttpEntity {
	byte[] content;
	ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

	/** Reads the entity's body and takes over its content type and encoding. */
	public DynamicParamEntity(HttpEntity entity) throws IOException {
		// The whole body is read into memory here, so it can be served again after the source
		// entity is consumed.
		this.content = EntityUtils.toByteArray(entity);
		// toByteArray gives null when the entity has no content stream; an empty array keeps
		// bytes() and the length well defined.
		if (this.content == null) {
			this.content = new byte[0];
		}
		setContentType(entity.getContentType());
		setContentEncoding(entity.getContentEncoding());
	}

	public void addParameter(NameValuePair param) {
		params.add(param);
	}

	/**
	 * Takes the charset parameter of the first content-type element; with no content type or no
	 * charset, EUC-KR.
	 */
	String charset() {
		if (getContentType() != null) {
			HeaderElement[] values = getContentType().getElements();
			if (values.length > 0) {
				NameValuePair cs = values[0].getParameterByName("charset");
				if (cs != null) {
					return cs.getValue();
				}
			}
		}
		return "EUC-KR";
	}

	/**
	 * Rebuilt on every call, so parameters added after construction still appear. Body "a=1" plus
	 * ("b", "x y") gives "a=1&b=x+y".
	 */
	byte[] bytes() throws IOException {
		if (params.isEmpty()) {
			return content;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(content);
		String cs = charset();
		for (int i = 0; i < params.size(); i++) {
			NameValuePair p = params.get(i);
			// No leading '&' when the body is empty, so a lone parameter yields "b=x+y".
			if (out.size() > 0) {
				out.write('&');
			}
			String pair = URLEncoder.encode(p.getName(), cs) + "=" + URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), cs);
			// URLEncoder output is pure ASCII, so US-ASCII bytes match the encoded text exactly.
			out.write(pair.getBytes("US-ASCII"));
		}
		return out.toByteArray();
	}

	public boolean isRepeatable() {
		return true;
	}

	/**
	 * Encodes the whole body just to measure it. An unsupported charset throws from bytes(),
	 * reported here as -1 (unknown length).
	 */
	public long getContentLength() {
		try {
			return bytes().length;
		} catch (IOException e) {
			return -1;
		}
	}

	public InputStream getContent() throws IOException {
		return new ByteArrayInputStream(bytes());
	}

	public void writeTo(OutputStream outstream) throws IOException {
		outstream.write(bytes());
		outstream.flush();
	}

	public boolean isStreaming() {
		return false;
	}
}
