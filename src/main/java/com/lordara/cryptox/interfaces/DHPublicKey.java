/*
 * Subinterface of the javax.crypto DH public key interface, adding no methods.
 */
package com.lordara.cryptox.interfaces;

public interface DHPublicKey extends javax.crypto.interfaces.DHPublicKey {
}
