/*
 * Pairs one token object with the session it was found in, so the tree can display the object and
 * later actions such as removal can reach both.
 */
package com.lordara.pkcs.pkcs11.demo;

import com.lordara.pkcs.pkcs11.PKCS11Exception;
import com.lordara.pkcs.pkcs11.Session;
import com.lordara.pkcs.pkcs11.objects.PKCS11Object;
import com.lordara.pkcs.pkcs11.objects.Storage;

public class ObjectNode {

    private Session session;
    private PKCS11Object object;

    public ObjectNode(Session session, PKCS11Object obj) throws PKCS11Exception {
        this.session = session;
        object = obj;
    }

    public PKCS11Object getObject() {
        return object;
    }

    public Session getSession() {
        return session;
    }

    /**
     * Only storage objects supply a label. A null or empty label, or an object of any other kind,
     * is shown as (Unknown).
     */
    public String toString() {
        String ret = null;

        if (object instanceof Storage) {
            ret = ((Storage) object).getLabel().getStringValue();
        }

        return ret != null && ret.length() != 0 ? ret : "(Unknown)";
    }
} // END OF ObjectNode CLASS
