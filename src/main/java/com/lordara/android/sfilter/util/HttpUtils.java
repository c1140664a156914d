/*
 * Reads HTTP entity bodies as separator-delimited name/value text. format rebuilds the body as one
 * string, URL-decoding values when the caller asks or when a Content-Type segment matches
 * strings[4]. parse and rawParse fill NameValuePair lists instead. Both format and parse scan the
 * Content-Type for a strings[0] segment to choose the charset, and otherwise fall back to the
 * SHTTPSystemEnv property named by strings[3]. The static initializer fills the strings table and
 * the request factory once, and every method shares them. The remaining helpers build requests
 * through that factory and convert between pair lists and hash maps.
 */
package com.lordara.android.sfilter.util;

import com.lordara.android.sfilter.core.Logger;
import com.lordara.android.sfilter.core.SHTTPSystemEnv;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Scanner;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.MethodNotSupportedException;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.DefaultHttpRequestFactory;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpUtils {
	public static final String PARAMETER_SEPARATOR = "";
	public static final String NAME_VALUE_SEPARATOR = "";

	private static final DefaultHttpRequestFactory requestFactory;

	/**
	 * Table of decoded constants addressed by position: 0 is the charset parameter name, 1 and 2
	 * are log arguments, 3 is the property key, 4 is the flag token and 5 is an error message.
	 */
	private static final String[] strings;
	
	static {
		strings = new String[] {
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode(""),
		};
		requestFactory = new DefaultHttpRequestFactory();
	}

	// Undoes the XOR applied to the stored strings; the key repeats every five characters.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			// For chars[i] at index 7, i % 5 is 2, so the key is 3; applying the same key twice
			// restores a character, so this routine both encodes and decodes.
			switch (i % 5) {
			case 0:
				key = 1;
				break;
			case 1:
				key = 111;
				break;
			case 2:
				key = 3;
				break;
			case 3:
				key = 95;
				break;
			default:
				key = 31;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public static String format(boolean urlEncoded, HttpEntity entity) throws IOException {
		// The body is read in full before the header is examined, so the entity is consumed
		// whatever the header says.
		String rawString = EntityUtils.toString(entity);

		String defaultCharset = SHTTPSystemEnv.getProperty(strings[3]);

		if (entity.getContentType() != null) {
			String urlEncodedFlag = "";
			String charset = null;
			String contentType = entity.getContentType().getValue();
			String[] split = contentType.split(PARAMETER_SEPARATOR);
			int size = split.length;

			if (size > 0) {
				for (int i = 0; i < split.length; i++) {
					String[] temp = split[i].split(NAME_VALUE_SEPARATOR);
					int depth = temp.length;

					// The first part of each segment is matched as a token and the second part is
					// taken as its value; a strings[0] segment with no value sets the charset to
					// null.
					urlEncodedFlag = temp[0];

					charset = null;
					if (depth > 1) {
						charset = temp[1];
					}

					// Later segments overwrite earlier ones, so the last strings[0] segment
					// decides the charset, and urlEncoded can only be switched on here, never off.
					if (strings[4].equals(urlEncodedFlag)) {
						urlEncoded = true;
					} else if (strings[0].equals(urlEncodedFlag)) {
						defaultCharset = charset;
					}
				}
			}
		}

		StringBuffer sb = new StringBuffer();

		Scanner scanner = new Scanner(rawString);
		// Tokens are handled in input order, and the separator is re-added only between tokens, so
		// no trailing separator is written.
		scanner.useDelimiter(PARAMETER_SEPARATOR);
		while (scanner.hasNext()) {
			String token = scanner.next();
			
			// Only the first name/value separator splits a token, so later occurrences stay inside
			// the value; tokens without a separator are copied unchanged.
			int index = token.indexOf(NAME_VALUE_SEPARATOR);
			if (index != -1) {
				String key = token.substring(0, index);
				String value = token.substring(index + 1, token.length());

				if (urlEncoded) 
					value = URLDecoder.decode(value, defaultCharset);

				sb.append(key);
				sb.append(NAME_VALUE_SEPARATOR);
				sb.append(value);
			} else {
				sb.append(token);
			}
			
			if(scanner.hasNext()) {
				sb.append(PARAMETER_SEPARATOR);
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * The factory picks the request class from the first argument. Only entity-enclosing requests
	 * receive the entity, so a body passed with any other method is dropped. An unsupported method
	 * surfaces as an unchecked RuntimeException.
	 */
	public static HttpRequest newHttpReuqest(String requestLine, String uri, Header[] headers, HttpEntity entity) {
		try {
			HttpRequest request = requestFactory.newHttpRequest(requestLine, uri);
			if (headers != null) request.setHeaders(headers);
			if (request instanceof HttpEntityEnclosingRequest) ((HttpEntityEnclosingRequest)request).setEntity(entity);
			return request;
		} catch (MethodNotSupportedException ex) {
			throw new RuntimeException(ex);
		}
	}

	public static List<NameValuePair> parse(boolean urlEncoded, HttpEntity entity) throws IOException {
		// Starts as the immutable empty list, so an empty or null body returns a list that callers
		// cannot add to.
		List<NameValuePair> parameters = Collections.emptyList();

		String raw = EntityUtils.toString(entity);

		String charset = SHTTPSystemEnv.getProperty(strings[3]);
		
		boolean formEncoded = false;
		if (entity.getContentType() != null) {
			String value = entity.getContentType().getValue();
			String[] split = value.split(PARAMETER_SEPARATOR);
			String[] temp;

			if (split.length > 0) {
				for (int i = 0; i < split.length; i++) {
					temp = Util.split(split[i], NAME_VALUE_SEPARATOR);
					int size = temp.length;
                	String contentType = temp[0];

                	String parameterValue = null;
                	if (size > 1) parameterValue = temp[1];
                	
					if (strings[4].equals(contentType)) {
						formEncoded = true;
					} else if (strings[0].equals(contentType)) {
						charset = parameterValue;
					}
				}
			}
		}

		Logger.debug(strings[2], strings[1], charset + formEncoded);
		if (raw != null && raw.length() > 0) {
			parameters = new ArrayList<NameValuePair>();
			
			// URLEncodedUtils decodes the pairs when the caller asks or the header matched;
			// otherwise rawParse keeps values verbatim, and the charset goes unused.
			if (urlEncoded || formEncoded) URLEncodedUtils.parse(parameters, new Scanner(raw), charset);
			else rawParse(parameters, new Scanner(raw), charset);
		}

		return parameters;
	}
	
	public static List<NameValuePair> rawParse(final String raw) {
		List<NameValuePair> parameters = Collections.emptyList();

		if (raw != null && raw.length() > 0) {
			parameters = new ArrayList<NameValuePair>();
			rawParse(parameters, new Scanner(raw), null);
		}

		return parameters;
	}

    /**
     * Appends one pair per token that contains the name/value separator, splitting at its first
     * occurrence. Unlike format, tokens without a separator are skipped. The local array shadows
     * the static table, which is why the message is read through HttpUtils.strings.
     */
    public static void rawParse(final List<NameValuePair> parameters, final Scanner scanner, final String charset) {
        scanner.useDelimiter(PARAMETER_SEPARATOR);
        while (scanner.hasNext()) {
            final String token = scanner.next();
            final int i = token.indexOf(NAME_VALUE_SEPARATOR);
            if (i != -1) {
            	final String[] strings = new String[] { token.substring(0, i), token.substring(i + 1, token.length()) };
            	if (strings.length == 0 || strings.length > 2) 
            		throw new IllegalArgumentException(HttpUtils.strings[5]);
            	String name = strings[0];
            	String value = strings[1];
                parameters.add(new BasicNameValuePair(name, value));
            }
        }
    }
    
	public static HashMap<String, String> rawParseToHashMap(final String raw) {
		return convertNameValuePairListToHashmap(rawParse(raw));
	}

	/**
	 * Returns null rather than an empty map for null or empty input. With duplicate names the
	 * later pair wins: a=1 followed by a=2 leaves a mapped to 2.
	 */
	public static HashMap<String, String> convertNameValuePairListToHashmap(List<NameValuePair> parameters) {
		if(parameters == null || parameters.size() == 0)
			return null;
		
		HashMap<String, String> hashMap = new HashMap<String, String>();
		for(int i = 0; i < parameters.size(); i++)
		{
			NameValuePair nameValuePair = parameters.get(i);
			
			String key = nameValuePair.getName();
			String value = nameValuePair.getValue();
			
			hashMap.put(key, value);
		}
		
		return hashMap;
	}
	
	/**
	 * Also returns null for null or empty input, and the order of the pairs follows HashMap
	 * iteration rather than insertion order.
	 */
	public static List<NameValuePair> convertNameValuePairMapToList(HashMap<String, String> map) {
		if(map == null || map.size() == 0)
			return null;
		
		List<NameValuePair> pList = new ArrayList<NameValuePair>();
		
		Iterator<Entry<String, String>> iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String,String> entry = (Map.Entry<String, String>) iter.next();

			String key = entry.getKey();
			String value = entry.getValue();
			
			pList.add(new BasicNameValuePair(key, value));
		}

		return pList;
	}

	/**
	 * Returns the content charset taken from the parameters of the supplied 
	 * {@link org.apache.http.HttpEntity#getContentType() Content-Type} header.
	 * 
	 * @param entity HTTP entity to be processed
	 * @return content character set or <code>null</code> if not found
	 */
	public static String getContentCharSet(final HttpEntity entity) {
		String charset = null;
		if(entity == null)
			return charset;
		else if (entity.getContentType() != null) {
			// Only the first header element is inspected, so a charset parameter on any later
			// element is not found.
			HeaderElement values[] = entity.getContentType().getElements();
			if (values.length > 0) {
				NameValuePair param = values[0].getParameterByName(strings[0]);
				if (param != null) {
					charset = param.getValue();
				}
			}
		}
		return charset;
	}
}
