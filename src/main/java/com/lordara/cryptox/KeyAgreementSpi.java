/*
 * Empty subclass of javax.crypto.KeyAgreementSpi; unlike the other engine bases here, nothing is
 * gated.
 */
package com.lordara.cryptox;

public abstract class KeyAgreementSpi extends javax.crypto.KeyAgreementSpi {
}
