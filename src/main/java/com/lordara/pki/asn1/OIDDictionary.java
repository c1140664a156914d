/*
 * Keeps static lookup tables linking object identifier strings, names and OIDCategory codes,
 * filled from properties resources. The class initializer loads OIDDictionary.properties next to
 * this class and prints a message to standard error if loading throws. loadDictionary can merge in
 * further resources later, and entries for a key already present are replaced.
 */
package com.lordara.pki.asn1;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

public class OIDDictionary
    implements OIDCategory
{
    private static Hashtable name2id = new Hashtable();
    private static Hashtable id2name = new Hashtable();
    private static Hashtable id2category = new Hashtable();

    static
    {
        try {
            loadDictionary("OIDDictionary.properties");
        } catch (Exception e) { System.err.println("Failed to load default OID Dictionary"); }
    }

    public static void loadDictionary(String prop)
        throws Exception
    {
        loadDictionary(OIDDictionary.class, prop);
    }

    /**
     * Each property key is an OID, and its value is a ':'-separated list of tokens. The first
     * token is the canonical name and is mapped both ways; later tokens starting with '<' set the
     * category from their second character, and any other token is an extra name that maps to the
     * OID. Example: 1.2.3=foo:bar:<S maps foo and bar to 1.2.3, 1.2.3 to foo, and 1.2.3 to
     * SIGNATURE.
     */
    public static synchronized void loadDictionary(Class provider, String prop)
        throws Exception
    {
        InputStream is = provider.getResourceAsStream(prop);
        Properties dict = new Properties();
        if (is != null)
        {
            try { dict.load(is); is.close(); }
            catch (Exception e) {}
        }

        Enumeration e = dict.propertyNames();
        while (e.hasMoreElements())
        {
            String oid = (String)e.nextElement();
            String names = dict.getProperty(oid);
            StringTokenizer st = new StringTokenizer(names, ":");
            if (st.hasMoreTokens())
            {
                String name = st.nextToken();
                id2name.put(oid, name);
                name2id.put(name, oid);
            }
            while (st.hasMoreTokens())
            {
                String name = st.nextToken();
                if (name.charAt(0) == '<')
                {
                    int rt = -1;
                    char t = name.charAt(1);
                    // An unrecognized letter stores -1, the same value getCategorybyOID returns
                    // for an OID with no category.
                    if (t == 'A')
                        rt = ATTRIBUTE;
                    else if (t == 'E')
                        rt = EXTENSION;
                    else if (t == 'C')
                        rt = CIPHER;
                    else if (t == 'S')
                        rt = SIGNATURE;
                    else if (t == 'H')
                        rt = MD;
                    else if (t == 'M')
                        rt = MAC;
                    else if (t == 'K')
                        rt = PUBLIC_KEY_ALGORITHM;
                    id2category.put(oid, new Integer(rt));
                }
                else
                    name2id.put(name, oid);

            }
        }
    }


    public static String getOIDbyName(String name)
    {
        return (String)name2id.get(name);
    }

    public static String getNamebyOID(String oid)
    {
        return (String)id2name.get(oid);
    }

    public static int getCategorybyOID(String oid)
    {
        Integer i = (Integer)id2category.get(oid);
        return (i == null)?-1:i.intValue();
    }
}
