/*
 * Wraps one PKCS#11 module that is picked by library name. Names ending in ".xml" get a
 * PKCS11JCEImpl, and any other name first loads the native "jpkcs11" wrapper and then gets a
 * PKCS11JNIImpl. The wrapper-loaded flag is static, so it is shared by every Device and by
 * setMutexMethod. initialize, getSlotList and getInfo all pass straight through to the chosen
 * module.
 */
package com.lordara.pkcs.pkcs11;

import com.lordara.pkcs.pkcs11.jce.PKCS11JCEImpl;
import com.lordara.pkcs.pkcs11.jni.PKCS11JNIImpl;

public class Device
{
	private static boolean wrapperLoaded = false;
	private static String pathSeparator 
				= System.getProperty("file.separator","/");
	protected String libPath;
	protected PKCS11 module;
	
	public Device(String libName, PKCS11 m)
	{
		libPath = libName;
		module = m;
	}

    /**
     * Synchronized, so concurrent callers load the library at most once. The flag is set only
     * after a successful load, so a failed load is tried again on the next call.
     */
    private synchronized static void loadWrapper()
        throws PKCS11Exception
    {
        if(!wrapperLoaded)
        {
            try
            {
                System.loadLibrary("jpkcs11");
                wrapperLoaded = true;
            }
            catch(SecurityException se)
            {
                throw new PKCS11Exception("Security Violation : " +se.getMessage());
            }
            catch(UnsatisfiedLinkError ule)
            {
                throw new PKCS11Exception("Failed to link PKCS#11 wrapper : " +
				ule.getMessage());
            }
        }
    }


	public static void setMutexMethod(MutexMethod mm)
		throws PKCS11Exception
	{
		loadWrapper();
		// The native method needs the wrapper library loaded before it can be called.
		setMutexMethod0(mm);
	}

	private static native void setMutexMethod0(MutexMethod mm)
		throws PKCS11Exception;

	public static Device getInstance(String libName)
		throws PKCS11Exception
	{
		PKCS11 module;
		Device device;

		// Only the last four characters are compared, and case matters: "token.xml" goes to the
		// JCE implementation, while "token.XML" goes to the native one.
		if (libName.substring(libName.length() - 4, libName.length()).
			equals(".xml")) {
			module = new PKCS11JCEImpl(libName);
			device = new Device(libName, module);
		}
		else {

			// Only the native path needs the wrapper library.
			loadWrapper();
			module = new PKCS11JNIImpl(libName);
			device = new Device(libName, module);
		}

		return device;
	}

	public void initialize(boolean mtSafe)
		throws PKCS11Exception
	{
		module.C_Initialize(mtSafe);
	}

	public void finalize()
		throws Throwable
	{
		libPath = null;
		module = null;
	}

	public PKCS11 getModule()
	{
		return module;
	}

/**
 * Return the current slot list for the device.
 *
 * @param tokenPresent only accept slots with tokens.
 */
	public Slot[] getSlotList(boolean tokenPresent)
		throws PKCS11Exception
	{
		// Each slot ID returned by the module is wrapped in a Slot that shares this device's
		// module.
		long[] realSlots = module.C_GetSlotList(tokenPresent);
		Slot[] ret = new Slot[realSlots.length];
		for(int i = 0; i < realSlots.length; i++)
			ret[i] = new Slot(module, realSlots[i]);
		return ret;
	}

/**
 * Return information about the device.
 */
	public Info getInfo()
		throws PKCS11Exception
	{
		return new Info(module.C_GetInfo());
	}

/**
 *  Always returns null.
 */
	public String toString()
	{
		return null;
	}
}
