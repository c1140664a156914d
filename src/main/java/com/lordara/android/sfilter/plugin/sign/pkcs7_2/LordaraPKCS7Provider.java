/*
 * Defines a JCA security provider whose constructor also loads an OID dictionary resource located
 * relative to this class. addAsProvider installs a new instance at preference position 2, and main
 * prints one fixed message.
 */
package com.lordara.android.sfilter.plugin.sign.pkcs7_2;

import com.lordara.pki.asn1.OIDDictionary;

import java.security.Provider;
import java.security.Security;

public final class LordaraPKCS7Provider extends Provider {

    private static final String[] strings;

    // the strings are stored XOR-masked and unmasked when the class is loaded
    static{
        String[] encoded = { "", "", "", "" };
        char[] mask = {14, 21, 41, 73, 97};
        String[] _strings = new String[encoded.length];
        for(int i=0;i<encoded.length;i++) {
            char[] target = encoded[i].toCharArray();
            for(int j=0;j<target.length;j++) {
                target[j] ^= mask[j % 5];
            }
            _strings[i] = new String(target).intern();
        }
        
        strings = _strings;
    }

    /** Creates a new instance of LordaraPKCS7Provider */
    public LordaraPKCS7Provider() {
        // The provider's name and info text come from the unmasked table, and its version is 2.0.
        super(strings[1], 2.0, strings[2]);

        try {
            // Construction still succeeds if the dictionary cannot be loaded.
            OIDDictionary.loadDictionary(LordaraPKCS7Provider.class, strings[0]);
        } catch (Exception e) {
        }
    }

    public static void addAsProvider() {
        // Positions are 1-based, so this provider is tried second. Security makes no change and
        // returns -1 if a provider with the same name is already installed.
        Security.insertProviderAt(new LordaraPKCS7Provider(), 2);
    }

    public static void main(String[] args) {
        System.out.println(strings[3]);
    }
}
