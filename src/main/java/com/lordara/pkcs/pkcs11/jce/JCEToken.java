/*
 * Represents one configured slot backed by a file-based JCE key store and a set of JCE provider
 * classes. The setters record provider class names, the key store path and the key store type, and
 * they must all run before init. init(pin) turns the names into Provider instances, registers any
 * that are not yet installed in java.security.Security, loads the key store with the PIN, and
 * builds a JCEObjectManager over it. finalize later writes the in-memory key store back to the
 * same path with the same PIN, but only if init got far enough to create the key store.
 */
package com.lordara.pkcs.pkcs11.jce;

import com.lordara.pkcs.pkcs11.PKCS11Exception;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;

public class JCEToken 
{
	/**
	 * Key under which JCETokenManager files this token and reports it in the slot list.
	 */
	public long slotID;
	
	/**
	 * Each *ProviderName field holds a fully qualified Provider class name; initProvider loads the
	 * class and then sets the field to null.
	 */
	public String keyStoreProviderName;
	/**
	 * The file that init reads and that finalize overwrites.
	 */
	public String keyStorePath;
	/**
	 * Key store type passed to KeyStore.getInstance.
	 */
	public String keyStoreAlg;
	public String signatureProviderName;
	public String messageDigestProviderName;
	public String keyPairGeneratorProviderName;
	public String cipherProviderName;
	public String keyGeneratorProviderName;
	public String secureRandomProviderName; 
	
	/**
	 * Null until init has loaded the key store; sessions reach the token's objects through it.
	 */
	public JCEObjectManager objManager;
	public KeyStore keyStore;
	/**
	 * The caller's array is held as given and is reused as the store password in finalize.
	 */
	public char[] pin;
	
	/**
	 * Instances created by initProvider; each one's getName() is used for registration and lookup.
	 */
	public Provider keyStoreProvider;
	public Provider signatureProvider;
	public Provider messageDigestProvider;
	public Provider keyPairGeneratorProvider;
	public Provider cipherProvider;
	public Provider keyGeneratorProvider;
	public Provider secureRandomProvider;
	
	public JCEToken()
	{
	
	}
	
	/**
	 * Any failure is printed and rethrown as a PKCS11Exception that carries only the exception's
	 * toString text, not the cause; a second call fails because initProvider has already cleared
	 * the class names.
	 */
	public void init(char[] pin) throws PKCS11Exception
	{
		try
		{
			this.pin = pin;
			this.initProvider();
			// Registration must come before getInstance, because the key store provider is looked
			// up by name among installed providers.
			this.checkAndSetProvider();
			this.keyStore = KeyStore.getInstance(keyStoreAlg, this.keyStoreProvider.getName());
			// The stream is closed even when load throws, for example on a wrong PIN.
			try (FileInputStream fis = new FileInputStream(keyStorePath))
			{
				keyStore.load(fis, pin);
			}
			// Created after load so that the manager sees the loaded entries.
			objManager = new JCEObjectManager();
			objManager.init(keyStore, pin);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw new PKCS11Exception(ex.toString());
		}
	}
	
	/**
	 * Because it overrides Object.finalize, the garbage collector may also call it.
	 */
	public void finalize() throws PKCS11Exception
	{
		// nothing was loaded, so the key store file must not be overwritten
		if (keyStore == null)
			return;
		// Opening the stream truncates the existing file before store writes, so if store fails
		// the file may be left empty or partial.
		try (FileOutputStream fos = new FileOutputStream(keyStorePath))
		{
			keyStore.store(fos, pin);
		}
		catch (Exception ex)
		{
			throw new PKCS11Exception(ex.toString());
		}
	}
	
	// instantiates each configured provider class and clears its class name
	public void initProvider() throws Exception
	{
		Class c = Class.forName(keyStoreProviderName);
		// Each name is cleared before its class is instantiated, so a failing instantiation still
		// loses the name. A null name, a class that is not a Provider, or one without an
		// accessible no-argument constructor throws here.
		this.keyStoreProviderName = null;
		this.keyStoreProvider = (Provider)c.newInstance();
		c = Class.forName(signatureProviderName);
		this.signatureProviderName = null;
		this.signatureProvider = (Provider)c.newInstance();
		c = Class.forName(messageDigestProviderName);
		this.messageDigestProviderName = null;
		this.messageDigestProvider = (Provider)c.newInstance();
		c = Class.forName(keyPairGeneratorProviderName);
		this.keyPairGeneratorProviderName = null;
		this.keyPairGeneratorProvider = (Provider)c.newInstance();
		c = Class.forName(cipherProviderName);
		this.cipherProviderName = null;
		this.cipherProvider = (Provider)c.newInstance();
		c = Class.forName(keyGeneratorProviderName);
		this.keyGeneratorProviderName = null;
		this.keyGeneratorProvider = (Provider)c.newInstance();
		c = Class.forName(secureRandomProviderName);
		this.secureRandomProviderName = null;
		this.secureRandomProvider = (Provider)c.newInstance();
	}
	
	/**
	 * A provider is added only when no provider of the same name is installed; otherwise the
	 * installed one is used, not this instance. If the signature and cipher roles name the same
	 * class, both instances are created but only the first is registered.
	 */
	public void checkAndSetProvider()
	{
		if(Security.getProvider(this.keyStoreProvider.getName())==null)
		   Security.addProvider(this.keyStoreProvider);
		
		if(Security.getProvider(this.signatureProvider.getName())==null)
		   Security.addProvider(this.signatureProvider);
	
		if(Security.getProvider(this.messageDigestProvider.getName())==null)
			Security.addProvider(this.messageDigestProvider);
		
		if(Security.getProvider(this.keyPairGeneratorProvider.getName())==null)
			Security.addProvider(this.keyPairGeneratorProvider);
		
		if(Security.getProvider(this.cipherProvider.getName())==null)
			Security.addProvider(this.cipherProvider);
		
		if(Security.getProvider(this.keyGeneratorProvider.getName())==null)
			Security.addProvider(this.keyGeneratorProvider);
		
		if(Security.getProvider(this.secureRandomProvider.getName())==null)
			Security.addProvider(this.secureRandomProvider);
	}
	
	public void setSlotID(String strSlotID)
	{
		// Text such as "2" gives 2; non-numeric text throws NumberFormatException.
		this.slotID = Long.parseLong(strSlotID);
	}
	
	/**
	 * The argument order matches the provider, path and algorithm parameter indices bound in
	 * JCETokenManager.addRules.
	 */
	public void setKeyStore(String prov, String path, String alg)
	{
		keyStoreProviderName = prov;
		keyStorePath = path;
		keyStoreAlg = alg;
	}
	
	public void setSignature(String prov)
	{
		this.signatureProviderName = prov;
	}
	
	public void setMessageDigest(String prov)
	{
		this.messageDigestProviderName = prov;
	}
	
	public void setKeyPairGenerator(String prov)
	{
		this.keyPairGeneratorProviderName = prov;
	}
	
	public void setCipher(String prov)
	{
		this.cipherProviderName = prov;
	}
	
	public void setKeyGenerator(String prov)
	{
		this.keyGeneratorProviderName = prov;
	}
	
	public void setSecureRandom(String prov)
	{
		this.secureRandomProviderName = prov;
	}
}
