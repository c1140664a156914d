/*
 * Declares one operation by which a tree node shows its own popup, which may raise
 * PKCS11Exception.
 */
package com.lordara.pkcs.pkcs11.demo;

import com.lordara.pkcs.pkcs11.PKCS11Exception;

public interface PKCS11ObjectTreeNode {

    public void showPopup() throws PKCS11Exception;
}
