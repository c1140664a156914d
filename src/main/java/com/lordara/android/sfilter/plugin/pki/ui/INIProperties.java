/*
 * Properties replacement that keeps the file's layout for writing back. It holds three structures:
 * keys in first-seen order, lines holding comments, blanks and bare key names in file order, and a
 * sorted TreeMap from key to value. load fills all three, and setProperty adds keys and optional
 * comment lines. save and list rebuild each key line as key=value from the map. Lookups use the
 * TreeMap rather than the inherited table.
 */
package com.lordara.android.sfilter.plugin.pki.ui;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

// Properties that keep the file's line order, blank lines and comments for saving.
public class INIProperties extends Properties {

	/**
	 * propertyNames enumerates this order, while keySet returns the TreeMap's sorted keys.
	 */
	private Vector keys = new Vector();
	/**
	 * Key entries hold only the name; save appends "=" and the value from values.
	 */
	private Vector lines = new Vector();
	private TreeMap values = new TreeMap();

	public INIProperties() {
		super();
	}

	/**
	 * Copies only keys with non-null values, and lines stays empty, so save writes nothing for
	 * these defaults.
	 */
	public INIProperties(Properties defaultProperties) {
		super();

		if (defaultProperties != null) {
			Object[] keyArray = defaultProperties.keySet().toArray(new String[0]);
			int i = 0;
			do {
				if (i >= keyArray.length) {
					break;
				}
				String value = defaultProperties.getProperty((String) keyArray[i]);

				if (value != null) {
					keys.addElement(keyArray[i]);
					values.put(keyArray[i], value);
				}
				if (PasswordConfirmView.controlFlag) {					
				} else {					
				i++;
				}
			} while (!PasswordConfirmView.controlFlag);
		}
	}

	public void clear() {
		keys.clear();
		lines.clear();
		values.clear();
	}

	public synchronized boolean containsKey(Object value) {
		return values.containsKey(value);
	}

	public synchronized boolean containsValue(Object value) {
		return values.containsValue(value);
	}

	public Object get(Object key) {
		return values.get(key);
	}

	public String getProperty(String key) {
		return (String) values.get(key);
	}

	public String getProperty(String key, String defaultValue) {
		String rtValue = (String) values.get(key);

		return rtValue == null ? defaultValue : rtValue;
	}

	public Set keySet() {
		return values.keySet();
	}

	/**
	 * Unlike save, blank and comment lines are skipped here.
	 */
	public void list(PrintWriter out) {
		try {
			for (int i = 0; i < lines.size(); i++) {
				String line = (String) lines.elementAt(i);
				if (!line.equals("") && line.charAt(0) != '#') {
					// A line that is not a key, such as text without "=", is printed unchanged.
					if (keys.indexOf(lines.elementAt(i)) >= 0)
						line += ("=" + (String) values.get(line));
					out.println(line);
				}
				if (PasswordConfirmView.controlFlag) {
					break;
				}
			}
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lines are trimmed and split at the first "=": "a=b=c" gives key "a" and value "b=c". A line
	 * starting with "=" or lacking one is kept as text with no key. A repeated key adds a second
	 * key entry and line, but the map keeps the last value.
	 */
	public void load(InputStream inStream) {
		String line;
		try {
			// Uses the platform default charset; closing buf also closes inStream.
			BufferedReader buf = new BufferedReader(new InputStreamReader(inStream));
			do {
				if ((line = buf.readLine()) == null) {
					break;
				}
				line = line.trim();
				if (line.equals("") || line.charAt(0) == '#') {
					lines.addElement(line);
					if (!PasswordConfirmView.controlFlag) {
						continue;
					}					
				}
						
				int sepPos = line.indexOf("=");
				if (sepPos > 0) {
					String key = line.substring(0, sepPos);
					String value = line.substring(sepPos + 1);
					keys.addElement(key);
					lines.addElement(key);
					values.put(key, value);
					if (PasswordConfirmView.controlFlag) {
						lines.addElement(line);
						break;
					}
				} else {
					lines.addElement(line);
				}
			} while (!PasswordConfirmView.controlFlag);
			buf.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Enumeration propertyNames() {
		return keys.elements();
	}

	public Object put(Object key, Object value) {
		return values.put(key, value);
	}

	/**
	 * Scans backwards so removals don't shift unvisited indices. The key's entry in lines remains,
	 * so save later writes it as a bare name without "=".
	 */
	public Object remove(Object key) {
		for (int i = keys.size() - 1; i >= 0; i--) {
			if (key.equals(keys.elementAt(i))) keys.removeElementAt(i);
			if (PasswordConfirmView.controlFlag) {
				break;
			}					
		}
		return values.remove(key);
	}

	/**
	 * Closing the writer also closes the given stream.
	 */
	public void save(OutputStream stream) {
		try {
			PrintWriter out = new PrintWriter(new OutputStreamWriter(stream));
			for (int i = 0; i < lines.size(); i++) {
				String line = (String) lines.elementAt(i);
				if (!line.equals("") && line.charAt(0) != '#') {
					if (keys.indexOf(lines.elementAt(i)) >= 0)
						line += ("=" + (String) values.get(line));
				}
				out.println(line);
				if (PasswordConfirmView.controlFlag) {
					break;
				}					
			}
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Object setProperty(String key, String value) {
		return setProperty(key, value, null);
	}

	/**
	 * A new key is appended, preceded by a blank line and "#comment" when a comment is given. For
	 * an existing key, the comment replaces a comment line directly above it, or is inserted
	 * before it.
	 */
	public Object setProperty(String key, String value, String comment) {
		try {
			int i = 0;
			do {
				if (i >= keys.size()) {
					break;
				}
				if (key.equals(keys.elementAt(i))) {
					break;
				}
				i++;
				if (PasswordConfirmView.controlFlag) {
					break;
				}					
			} while (!PasswordConfirmView.controlFlag);
			if (i == keys.size()) {
				keys.addElement(key);
				if (comment != null) {
					lines.addElement("");
					lines.addElement("#" + comment);
				}
				lines.addElement(key);
				
				if (!PasswordConfirmView.controlFlag) {
				values.put(key, value);
				return values.get(key);
				}
			}
			if (comment != null) {
				int p = lines.indexOf(keys.elementAt(i));
				// Key on the first line: the comment goes in front with no blank line.
				if (p == 0) {
					lines.insertElementAt("#" + comment, 0);

					if (!PasswordConfirmView.controlFlag) {
					values.put(key, value);
					return values.get(key);
					}
				}
				String s = (String) lines.elementAt(p - 1);
				if (!s.equals("") && s.charAt(0) == '#') {
					lines.setElementAt("#" + comment, p - 1);

					if (!PasswordConfirmView.controlFlag) {
					values.put(key, value);
					return values.get(key);
					}
				}
				lines.insertElementAt("#" + comment, p);
				// Example: lines [x, k] with k at 1 become [x, #c, k], then, since x is not blank,
				// [x, "", #c, k].
				if (!((String) lines.elementAt(p - 1)).equals(""))
					lines.insertElementAt("", p);
			}
			// Returns the newly stored value, not the previous one.
			values.put(key, value);
			return values.get(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public int size() {
		return values.size();
	}

	public void store(OutputStream stream) {
		this.save(stream);
	}

}
