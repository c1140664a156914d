/*
 * Builds a CBC wrapper around the DES cipher obtained by name from this library's provider; the
 * constructor fails with the lookup's exception when that cipher is unavailable.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.Cipher;
import com.lordara.provider.crypto.LordaraProvider;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.NoSuchPaddingException;

/**
 * This class is CBC mode wrapper of DES.
 */
public class DEScbc extends CBCWrapper {
	public DEScbc() throws NoSuchAlgorithmException, NoSuchPaddingException,
			NoSuchProviderException {
		super(Cipher.getInstance("DES", LordaraProvider.NAME));
	}
}
