/*
 * Plain holder for session information: slot, state, flags and device error.
 */
package com.lordara.pkcs.pkcs11.data;

public class CK_SESSION_INFO
{
	public long slotID;
	public long state;
	public long flags;
	public long ulDeviceError;
}
