package com.lordara.pkcs.pkcs11;

/**
 * Mutex callbacks handed to the PKCS#11 module through Device.setMutexMethod; the module calls
 * them when it is initialised for multi-threaded use.
 */
public interface MutexMethod
{
	/**
	 * The returned object is the handle the module later passes to destroy, lock and unlock.
	 */
	Object createMutex() throws PKCS11Exception;
	void destroyMutex(Object mutex) throws PKCS11Exception;
	void lockMutex(Object mutex) throws PKCS11Exception;
	void unlockMutex(Object mutex) throws PKCS11Exception;
}
