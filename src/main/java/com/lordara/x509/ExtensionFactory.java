/*
 * Builds X.509 v3 extensions for certificates and CRLs from a properties configuration. A static
 * initializer fills the shared strings table and loads two static OID-to-class tables from
 * class-path resources, one for certificates and one for CRLs. Each constructor then walks both
 * tables and instantiates an extension for every OID that has a non-empty configured value,
 * keeping the results in certExtensions and crlExtensions. The setExtensions overloads later copy
 * these prepared extensions onto an Extensions list, an X509CRLImpl or an X509CertImpl, so a
 * constructor must have run before any of them.
 */
package com.lordara.x509;

import com.lordara.asn1.OIDDictionary;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.Extensions;
import com.lordara.x509.extensions.MultiValueExtension;
import com.lordara.x509.extensions.SettableExtension;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class ExtensionFactory {
    /**
     * Holds seven strings filled by the static initializer, used as property prefixes, resource
     * paths and value markers; the static initializer must finish before any constructor reads
     * them.
     */
    private static final String[]	strings;
    private X509Certificate			certificate;
    private Properties				properties;
    /**
     * Extensions built for certificates; the constructors fill it, and setExtensions(Extensions)
     * and setExtensions(X509Certificate) read it.
     */
    private Extensions				certExtensions  = new Extensions();
    private Extensions				crlExtensions   = new Extensions();
    /**
     * Maps OID strings to extension classes; it is static, so every factory instance shares it.
     */
    private static Hashtable		certExtensionClasses;
    private static Hashtable		crlExtensionClasses;

    static {
        String[] result = new String[7];
        String encoded = "";
        int state = -1;
        int index = 0;
        // Walks a state machine that fills result in the order 0, 1, 2, 3, 4, 5, 6, decoding one
        // string per pass.
        do {
            String decoded = decodeChars(toXorChars(encoded));
            switch (state) {
                case 0:
                    result[index] = decoded;
                    encoded = "";
                    index = 2;
                    state = 1;
                    continue;
                case 1:
                    result[index] = decoded;
                    encoded = "";
                    index = 3;
                    state = 2;
                    continue;
                case 2:
                    result[index] = decoded;
                    encoded = "";
                    index = 4;
                    state = 3;
                    continue;
                case 3:
                    result[index] = decoded;
                    encoded = "";
                    state = 4;
                    index = 5;
                    continue;
                case 4:
                    result[index] = decoded;
                    encoded = "";
                    state = 5;
                    index = 6;
                    continue;
                // After the last slot is stored, the table is published and the class tables are
                // built before the outer loop breaks.
                case 5:
                    result[index] = decoded;
                    strings = result;
                    certExtensionClasses = new Hashtable();
                    crlExtensionClasses = new Hashtable();
                    String encodedName = "";
                    int step = -1;
                    // The first pass, with step -1, loads the certificate table, and the second
                    // pass loads the CRL table; any exception ends loading, which can leave one or
                    // both tables partly filled.
                    do {
                        String resourceName = decodeChars(toXorChars(encodedName));
                        try {
                            switch (step) {
                                case 0:
                                    loadExtensionClasses(resourceName,
                                            crlExtensionClasses);
                                    break;
                                default:
                                    loadExtensionClasses(resourceName,
                                            certExtensionClasses);
                                    encodedName = "";
                                    step = 0;
                                    continue;
                            }
                        } catch (Exception exception) {
                            break;
                        }
                        break;
                    } while (true);
                    break;
                default:
                    result[index] = decoded;
                    encoded = "";
                    index = 1;
                    state = 0;
                    continue;
            }
            break;
        } while (true);
    }

    /**
     * ExtensionFactory Constructor.
     * @param String fileName - name of the file that contains the properties
     *      for building X.509 v3 extensions.
     * @param X509Certificate cert - certificate passed to the extensions
     *      when they are loaded.
     */
    public ExtensionFactory(String fileName, X509Certificate cert)
            throws IOException {
        // The file is read fully before certificate is set, and the extension loading that follows
        // depends on both.
        properties = new Properties();
        FileInputStream fileinputstream = new FileInputStream(fileName);
        properties.load(fileinputstream);
        fileinputstream.close();
        certificate = cert;
        // The certificate table is loaded first, with strings[1] as its key prefix, and the CRL
        // table second, with strings[0].
        loadExtensions(strings[1], certExtensionClasses, certExtensions);
        loadExtensions(strings[0], crlExtensionClasses, crlExtensions);
    }

    /**
     * Constructor.
     * @param props X.509 v3 extension configuration properties
     * @param cert certificate
     */
    public ExtensionFactory(Properties props, X509Certificate cert) {
        properties = props;
        certificate = cert;
        loadExtensions(strings[1], certExtensionClasses, certExtensions);
        loadExtensions(strings[0], crlExtensionClasses, crlExtensions);
    }

    /**
     * loadExtensionClasses
     * @param String name - resource that maps OIDs to class names
     * @param Hashtable table - to be loaded with classes
     */
    private static void loadExtensionClasses(String name, Hashtable table)
            throws IOException {
        // Class.getResourceAsStream resolves a name without a leading slash relative to this
        // class's package.
        InputStream in = ExtensionFactory.class
                .getResourceAsStream(strings[4] + name);
        Properties propertyList = new Properties();
        propertyList.load(in);
        in.close();
        // The entry keyed strings[2] gives the package prefix for class names, and strings[3] is
        // used when it is absent; that key is then skipped as an OID below.
        String packageName = propertyList.getProperty(strings[2],
                strings[3]);
        Enumeration enumeration = propertyList.propertyNames();
        while (enumeration.hasMoreElements()) {
            String oid = (String) enumeration.nextElement();
            if (oid.equals(strings[2]))
                continue;
            String classtype = propertyList.getProperty(oid);
            if (classtype != null) {
                // Concatenating the empty string adds nothing, so a package value "p." with class
                // "K" yields "p.K".
                String className = packageName + "" + classtype;
                Class e = null;
                try {
                    e = Class.forName(className);
                } catch (ClassNotFoundException classnotfoundexception) {
                }
                // A class that cannot be found on either attempt is left out of the table
                // silently, so its OID is never configured.
                if (e == null) {
                    try {
                        e = Class.forName(className);
                    } // end of try
                    catch (Exception exception) {
                    } // end of catch
                } // end of if (e == null)
                if (e != null)
                    table.put(oid, e);
            } // end of if (classtype != null)
        } // end of while (enumeration.hasMoreElements())
    }

    /**
     * Loads the extensions from the properties.
     * @param String type - property name prefix
     * @param Hashtable table - extension classes by OID
     * @param Extensions exts - the Extensions object to load with
     *  Extension objects.
     */
    private void loadExtensions(String type, Hashtable table,
            Extensions exts) {
        // Every remaining OID is processed only while controlFlag is 0; otherwise the loop ends
        // after the first OID that has a configured value.
        int flag = X509CertImpl.controlFlag;
        Enumeration enumeration = table.keys();
        while (enumeration.hasMoreElements()) {
            String oid = (String) enumeration.nextElement();
            // The property key is type followed by the dictionary name, or by the raw OID when the
            // dictionary has none; for example, an unknown OID 1.2.3 gives key type + "1.2.3".
            String extName = OIDDictionary.getNamebyOID(oid);
            if (extName == null)
                extName = oid;
            String property = properties.getProperty(type + extName);
            // A missing or empty value means the extension is not configured, so no instance is
            // created.
            if (property != null && property.length() > 0) {
                Class classtype = (Class) table.get(oid);
                Extension extension = null;
                try {
                    // Each extension class needs a public no-argument constructor; when
                    // instantiation fails and controlFlag is 0, the OID is skipped.
                    extension = (Extension) classtype.newInstance();
                } catch (Exception exception) {
                    if (flag == 0) {
                        continue;
                    }
                    extension = null;
                }
                String text = property.trim();
                boolean prefixed = false;
                // A value that starts with strings[6] has its first 9 characters removed and is
                // trimmed again, and prefixed is set.
                if (text.startsWith(strings[6])) {
                    text = text.substring(9).trim();
                    prefixed = true;
                }
                // The strings[5] marker is checked only when the first marker did not match, or
                // when controlFlag is nonzero, and it removes 8 characters without trimming.
                if (!(prefixed && flag == 0) && text.startsWith(strings[5])) {
                    prefixed = true;
                    try {
                        text = text.substring(8);
                    }
                    // end of try
                    catch (Exception exception1) {
                        text = null;
                    }
                }
                if (extension instanceof MultiValueExtension) {
                    String prefix = type + extName + "";
                    // A multi-value extension gets the key prefix and the whole properties object
                    // so it can read further keys under that prefix; it is added only when loading
                    // reports success.
                    if (((MultiValueExtension) extension).loadExtension(prefixed,
                            text, certificate, prefix, properties))
                        exts.add(extension);
                    if (flag == 0)
                        continue;
                }
                // Otherwise, an extension that implements SettableExtension is configured from the
                // text alone and added when it reports success.
                if (extension instanceof SettableExtension
                        && ((SettableExtension) extension).loadExtension(prefixed, text,
                        certificate))
                    exts.add(extension);
                if (flag == 0)
                    continue;
                break;
            }
        }
    }

    /**
     * Decodes "characters".
     * @param char chars[] - encoded characters
     * @return String
     */
    private static String decodeChars(char chars[]) {
        // Each character is XORed with a key chosen by its position modulo 5, and positions where
        // i % 5 is 4 keep the default key.
        int length = chars.length;
        int i = 0;
        do {
            char ch = chars[i];
            char key = ',';
            switch (i % 5) {
                case 0:
                    key = 'y';
                    break;
                case 1:
                    key = '7';
                    break;
                case 2:
                    key = '\'';
                    break;
                case 3:
                    key = '\021';
                    break;
            }
            chars[i] = (char) (ch ^ key);
            i++;
        } while (length > i);
        String result = new String(chars);
        // Interning makes equal decoded strings share one instance.
        return result.intern();
    }

    /**
     * Converts a String to characters, masking a single character.
     * @param String s
     * @return char[]
     */
    private static char[] toXorChars(String s) {
        // Arrays of two or more characters are returned unchanged, and a one-character array has
        // its character XORed with ','.
        char[] chars = s.toCharArray();
        do {
            int length = chars.length;
            if (length >= 2) {
                return chars;
            }
            if (length != 0) {
                chars[0] = (char) (chars[0] ^ ',');
                return chars;
            }
        } while (true);
    }

    /**
     * setExtensions
     * @param Extensions exts - will be loaded with Extension objects.
     */
    public void setExtensions(Extensions exts) {
        // Adds the prepared certificate extensions to exts, going past the first only while
        // controlFlag is 0.
        int flag = X509CertImpl.controlFlag;
        Enumeration enumeration = certExtensions.elements();
        do {
            if (!enumeration.hasMoreElements())
                break;
            Extension extension = (Extension) enumeration.nextElement();
            exts.add(extension);
            if (flag == 0)
                continue;
            break;
        } while (true);
    }

    /**
     * setExtensions
     * @param X509CRL crl - set the extensions on a CRL.
     */
    public void setExtensions(X509CRL crl) {
        int flag = X509CertImpl.controlFlag;
        // Only X509CRLImpl accepts extensions here; any other X509CRL is left untouched without an
        // error.
        if (!(crl instanceof X509CRLImpl)) {
            return;
        }
        X509CRLImpl x509crlimpl = (X509CRLImpl) crl;
        // Each prepared CRL extension is added with addExtension, which also marks the CRL as
        // changed if it behaves like X509CRLEntryImpl.addExtension.
        Enumeration enumeration = crlExtensions.elements();
        do {
            if (!enumeration.hasMoreElements())
                return;
            Extension extension = (Extension) enumeration
                    .nextElement();
            x509crlimpl.addExtension(extension);
            if (flag == 0)
                continue;
            return;
        } while (true);
    }

    /**
     * setExtensions
     * @param X509Certificate cert - set the extensions on a Certificate.
     */
    public void setExtensions(X509Certificate cert) {
        int flag = X509CertImpl.controlFlag;
        // Only X509CertImpl instances receive extensions; any other certificate type is ignored.
        if (cert instanceof X509CertImpl) {
            X509CertImpl x509certimpl = (X509CertImpl) cert;
            Enumeration enumeration = certExtensions.elements();
            do {
                if (!enumeration.hasMoreElements())
                    return;
                Extension extension = (Extension) enumeration
                        .nextElement();
                x509certimpl.addExtension(extension);
                if (flag == 0)
                    continue;
                return;
            } while (true);
        }
    }
}
