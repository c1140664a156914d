/*
 * Describes a certificate-backed credential: callers get its X509Certificate and private key
 * algorithm name, sign or encrypt byte arrays with a named algorithm, and change the password or
 * remove the token. The crypto methods report failures through the listed JCA exceptions, while
 * doChangePassword and doRemove report their outcome as a boolean.
 */
package com.lordara.android.sfilter.core;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public abstract interface X509Token
{
  public abstract boolean doChangePassword(char[] oldPassword, char[] newPassword);

  public abstract boolean doRemove();

  public abstract byte[] encrypt(String algorithm, byte[] data)
    throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException;

  public abstract X509Certificate getCertificate();

  public abstract String getPrivateKeyAlgorithm();

  public abstract byte[] getVIDR();

  public abstract byte[] pkcs1Sign(String algorithm, byte[] data)
    throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, SignatureException;

  /**
   * Unlike pkcs1Sign, takes an AlgorithmParameterSpec for schemes that need parameters, hence the
   * extra InvalidAlgorithmParameterException.
   */
  public abstract byte[] sign(String algorithm, AlgorithmParameterSpec params, byte[] data)
    throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, SignatureException, InvalidAlgorithmParameterException;
}
