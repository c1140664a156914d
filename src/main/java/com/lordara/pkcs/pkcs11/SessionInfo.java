/*
 * Copies slot ID, session state, flags and device error from a CK_SESSION_INFO for display.
 */
package com.lordara.pkcs.pkcs11;

import com.lordara.pkcs.pkcs11.data.CK_SESSION_INFO;

/**
 * Slot, state and flags of an open session.
 */
public class SessionInfo
{
	private long slotID;
	private long state;
	private long flags;
	private long deviceError;

	public SessionInfo(CK_SESSION_INFO ck)
	{
		slotID = ck.slotID;
		state = ck.state;
		flags = ck.flags;
		deviceError = ck.ulDeviceError;
	}

	public String toString()
	{
		// CKS_RO_PUBLIC_SESSION .. CKS_RW_SO_FUNCTIONS
		String[] states = { "RO public", "RO user", "RW public", "RW user", "RW SO" };
		StringBuffer buf = new StringBuffer();
		buf.append("Slot ID : ").append(slotID).append('\n');
		// States 0 to 4 index the names, so state 3 prints "RW user"; any other value, negative
		// included, prints as its number, which also keeps the int cast in range.
		buf.append("State : ").append(state >= 0 && state < states.length ? states[(int) state] : Long.toString(state)).append('\n');
		buf.append("Flags : 0x").append(Long.toString(flags, 16)).append('\n');
		buf.append("Device Error : ").append(deviceError).append('\n');
		return new String(buf);
	}
}
