package com.lordara.asn1;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * The <code>OIDDictionary</code> class provides mappings between
 * names and Oids. This static class loads a file containing 
 * mappings of names and OIDs upon firstly used by an application.
 * The file is in a  Java property file format.
 * For example, the description for `sha1` is:
 * <BR>
 * 1.3.14.3.2.26	sha-1	<H>
 * 
 * All the names here are case sensitive for searches.
 *
 *
 * @see OIDCategory
 */
public class OIDDictionary implements OIDCategory
{

    /** Table of names mapped to Object Identifiers */
    private static Hashtable oidByName = new Hashtable();

    /** Table of Object Identifiers mapped to names */
    private static Hashtable nameByOid = new Hashtable();

    /** Table of OIDs mapped to category values */
    private static Hashtable categoryByOid = new Hashtable();

    /**
     * Static class initialization method.
     * Reads a file containing all names and OIDs.
     */
    static {
	String resourceName = decode(toChars(""));
	try {
	    loadDictionary(resourceName);
	} catch (Exception e) { 
	    System.err.println(decode(toChars("")));
	}
    }

    public static int getCategorybyOID(String oid)
    {
	Integer ints;
	
	ints = (Integer)categoryByOid.get(oid);
	
	return ints == null ? -1 : ints.intValue();
    }


    public static String getNamebyOID(String oid)
    {
	return (String)nameByOid.get(oid);
    }


    public static String getOIDbyName(String name)
    {
	return (String)oidByName.get(name);
    }


    public static synchronized void loadDictionary(Class c, String resourceName)
	throws Exception
    {
	InputStream dictionary;
	Properties props;
	Enumeration e;
	
	dictionary = c.getResourceAsStream(resourceName);
	
	props = new Properties();
	
	if (dictionary != null) {
	    try {
		props.load(dictionary);
		dictionary.close();
	    } catch (Exception ex) { }
	}
	
	for (e = props.propertyNames(); e.hasMoreElements();) {
	    String name;
	    String oid;
	    String value;
	    StringTokenizer st;
	    
	    name = (String)e.nextElement();
	    value = props.getProperty(name);
	    st = new StringTokenizer(value, "");
	    
	    if (st.hasMoreTokens()) {
		oid = st.nextToken();
		
		nameByOid.put(name, oid);
		oidByName.put(oid, name);
	    }
	    
	    while (st.hasMoreTokens()) {
		String attr;
		int category = -1;
				
		attr = st.nextToken();
		if (attr.charAt(0) == '<') {
		    switch (attr.charAt(1)) {
			case 'A': category = ATTRIBUTE; break;
					
			case 'E': category = EXTENSION; break;
					
			case 'C': category = CIPHER; break;
					
			case 'H': category = MD; break;
					
			case 'K': category = PUBLIC_KEY_ALGORITHM; break;
					
			case 'M': category = MAC; break;
					
			case 'S': category = SIGNATURE; break;
			    
			default: category = -1;
		    }
		    categoryByOid.put(name, new Integer(category));
		} else {
		    oidByName.put(attr, name);
		}
	    }
	}
    }


    /**
     * Loads a file containing names and OIDs into this
     * <code>OIDDictionary</code> class. Input format must be in a Java
     * property list.
     *
     * @param  resourceName  a file containing names and OIDs corresponding
     * to names.
     */
    public static void loadDictionary(String resourceName)
        throws Exception
    {
	loadDictionary(OIDDictionary.class, resourceName);
    }


    /**
     * Reverses the character masking of an encoded string.
     */
    private static String decode(char[] cs)
    {
	for (int i = 0; i < cs.length; i++) {
	    int key;
	    switch (i % 5) {
		case 0: key = 33; break;

		case 1: key = 42; break;

		case 2: key = 73; break;

		case 3: key = 25; break;

		default: key = 92; break;
	    }
	    cs[i] = (char)(cs[i] ^ key);
	}
	return new String(cs).intern();
    }


    /**
     * Converts an encoded string to characters; a single character is
     * additionally masked with 0x5c.
     */
    private static char[] toChars(String s)
    {
	char[] cs = s.toCharArray();
	if (cs.length == 1) {
	    cs[0] ^= 0x5c;
	}
	return cs;
    }
}
