/*
 * Subinterface of the javax.crypto DH private key interface, adding no methods.
 */
package com.lordara.cryptox.interfaces;

public interface DHPrivateKey extends javax.crypto.interfaces.DHPrivateKey {
}
