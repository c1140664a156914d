/*
 * Wraps a token for the device tree and fills its node with the token's objects. The session is
 * opened lazily on the first build and reused by every later refresh. Each ObjectNode also keeps
 * that session for actions such as removal. Objects are gathered by several searches, each driven
 * by a template, and are appended in search order.
 */
package com.lordara.pkcs.pkcs11.demo;

import com.lordara.pkcs.pkcs11.PKCS11Exception;
import com.lordara.pkcs.pkcs11.Session;
import com.lordara.pkcs.pkcs11.Token;
import com.lordara.pkcs.pkcs11.TokenInfo;
import com.lordara.pkcs.pkcs11.objects.PKCS11Object;
import com.lordara.pkcs.pkcs11.objects.X509PublicKeyCertificate;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

/**
 * present Token class to Object Tree
 */
public class TokenNode {

    private Session session;
    private Token token;
    private TokenInfo info;

    public TokenNode(Token tk) throws PKCS11Exception {
        token = tk;
        info = token.getTokenInfo();
    }

    public MutableTreeNode getTreeNode() throws PKCS11Exception {
        return getTreeNode(null);
    }

    /**
     * Runs one complete search: init with the template, pull matches one at a time until an empty
     * array comes back, then finalize. The final call has to come before the next search on the
     * same session, since PKCS#11 allows only one active find operation per session.
     */
    private void fetchObjects(DefaultMutableTreeNode node, PKCS11Object tmpl) throws PKCS11Exception {
        session.findObjectsInit(tmpl);
        PKCS11Object[] foundObjects = session.findObjects(1L);
        while (foundObjects.length > 0) {
            ObjectNode on = new ObjectNode(session, foundObjects[0]);
            DefaultMutableTreeNode ton = new DefaultMutableTreeNode(on);
            node.add(ton);

            foundObjects = session.findObjects(1L);
        }
        session.findObjectsFinal();
    }

    public MutableTreeNode getTreeNode(DefaultMutableTreeNode tokenNode) throws PKCS11Exception {
        if (tokenNode == null) {
            tokenNode = new DefaultMutableTreeNode(this);
        }
        // Clearing first lets a refresh of an existing node replace its children rather than
        // duplicate them.
        tokenNode.removeAllChildren();

        if (session == null) {
            session = token.openSession(true, true);
        }

        // Fetch objects by object class; certificates use a dedicated template
        fetchObjects(tokenNode, new PKCS11Object(0L));
        // The searches run in this fixed order, so objects appear grouped by template. An object
        // that matched more than one template would be listed once per match.
        fetchObjects(tokenNode, new X509PublicKeyCertificate());
        fetchObjects(tokenNode, new PKCS11Object(2L));
        fetchObjects(tokenNode, new PKCS11Object(3L));
        fetchObjects(tokenNode, new PKCS11Object(5L));

        return tokenNode;
    }

    public Token getToken() {
        return token;
    }

    /**
     * Null until getTreeNode has run once.
     */
    public Session getSession() {
        return session;
    }

    /**
     * The label followed by the model in parentheses; for example, label L and model M give L(M).
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(info.getLabel());
        buf.append('(');
        buf.append(info.getModel());
        buf.append(')');

        return new String(buf);
    }

    /**
     * Closes the shared session when the node is collected. Any exception is swallowed, including
     * the one thrown when no session was ever opened.
     */
    public void finalize() throws Throwable {
        try {
            session.close();
        } catch (Exception ex) {
        }
    }
} // END OF TokenNode CLASS
