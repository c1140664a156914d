/*
 * Secret key type that this package's factories and SecretKeySpec share.
 */
package com.lordara.cryptox;

public interface SecretKey extends javax.crypto.SecretKey {
}
