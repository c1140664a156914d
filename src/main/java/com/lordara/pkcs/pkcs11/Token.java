package com.lordara.pkcs.pkcs11;

import java.io.UnsupportedEncodingException;

/**
 * PKCS#11 Token.
 *
  */
public class Token
{
	/**
	 * Module.
	 */
	protected PKCS11 module;

	/**
	 * Slot ID.
	 */
	protected long slotID;

	/**
	 * Sensitive key flag.
	 */
	protected boolean alwaysSensitive;


	protected Token(PKCS11 module, long id)
	{
		this.module = module;
		this.slotID = id;
	}

	/**
	 * Compare the specified object with this <code>Token</code> for equality.
	 *
	 * Returns true if the given object is also a
	 * <code>Token</code> and if the two
	 * tokens represent the same token slot.
	 *
	 * @param o The object to compare against.
	 * @return true if the objects are the same; false otherwise.
	 */
	@Override
	public boolean equals(Object o)
	{
		boolean bln = false;

		if (o instanceof Token) {
			Token token = (Token) o;
			if (this.slotID != token.slotID)
			    bln = false;
			else
			    bln = this.module.equals(token.module);
		}

		return bln;
	}

	/**
	 * Initialize the token to be used.
	 *
	 * @param pass admin password for the token.
	 * @param label label for new token.
	 * @throws PKCS11Exception if a PKCS#11
	 *   operation failed.
	 */
	public void initToken(byte[] pass, String label)
		throws PKCS11Exception
	{
		try {
			// A null label throws a NullPointerException here before the module is called. The
			// catch below is empty because every Java platform supports UTF8.
			module.C_InitToken(slotID, pass, label.getBytes("UTF8"));
		}
		catch (UnsupportedEncodingException ex) {
			// this will never throw since UTF8 is required
		}
	}

	/**
	 * Return the list of supported mechanisms by this
	 * token.
	 *
	 * @return the list of supported mechanisms.
	 * @throws PKCS11Exception error occurred.
	 */
	public Mechanism[] getMechanismList()
		throws PKCS11Exception
	{
		long[] list = module.C_GetMechanismList(slotID);
		// The mechanism wrappers are in the order the module listed them.
		Mechanism[] mechs = new Mechanism[list.length];
		for (int i = 0; i < list.length; i++) {
			mechs[i] = new Mechanism(list[i]);
		}
		return mechs;
	}

	/**
	 * Return information about the supplied mechanism.
	 *
	 * @param mech PKCS#11 mechanism.
	 * @return information about the supplied mechanism.
	 * @throws PKCS11Exception error occurred.
	 */
	public MechanismInfo getMechanismInfo(Mechanism mech)
		throws PKCS11Exception
	{
		return new MechanismInfo(module.C_GetMechanismInfo(slotID,
			mech.getMechanismCode()));
	}

	/**
	 * Return the slot number.
	 *
	 * @return the slot number.
	 */
	public long getSlotID()
	{
		return slotID;
	}

	/**
	 * Return token configuration information.
	 *
	 * @return the token configuration information.
	 * @throws PKCS11Exception if a PKCS#11
	 *   operation failed.
	 */
	public TokenInfo getTokenInfo()
		throws PKCS11Exception
	{
		return new TokenInfo(module.C_GetTokenInfo(slotID));
	}

	/**
	 * No string representation is provided for a token.
	 *
	 * @return always null.
	 */
	@Override
	public String toString()
	{
		return null;
	}

	/**
	 * Open a new session on this token.
	 *
	 * @param serial Should this session be serial?
	 * @param rw Should this session be read/write?
	 * @return the new session.
	 */
	public Session openSession(boolean serial, boolean rw)
		throws PKCS11Exception
	{
		long flags = 0;
		if (serial) {
			// These flag values are added together, so opening a serial read/write session uses a
			// value of 6.
			flags |= 4L; // CKF_SERIAL_SESSION
		}
		if (rw) {
			flags |= 2L; // CKF_RW_SESSION
		}

		long sid = module.C_OpenSession(slotID, flags, null, null);

		// The session keeps a reference to this token, and its equals() compares against that
		// token.
		return new Session(module, this, sid);
	}


	/**
	 * Closes all sessions connections to token.
	 *
	 * @throws PKCS11Exception if operation failed.
	 */
	public void closeAllSessions()
		throws PKCS11Exception
	{
		// This closes the native sessions for this slot but does not mark any Session object as
		// closed. Later close() calls on those objects still call the module.
		module.C_CloseAllSessions(slotID);
	}

	/**
	 * Set the always-sensitive flag.
	 *
	 * @param on the new flag value.
	 */
	public void setAlwaysSensitive(boolean on)
	{
		alwaysSensitive = on;
	}

	/**
	 * Always sensitive boolean.
	 *
	 * @return the always-sensitive flag.
	 */
	public boolean isAlwaysSensitive()
	{
		return alwaysSensitive;
	}

    /**
     * Get the hash code for this object.
     * This is computed by the module hash code
     * and the slot ID.
     *
     * @return the hash code.
     */
    @Override
    public int hashCode()
    {
        // This is consistent with equals because it uses only the slot ID and the module. For
        // example, slot 2 gives 9 times the module's hash code. Adding 1 first keeps slot 0 from
        // always hashing to 0. Overflow only wraps, and the long result is narrowed to int.
        return (int) ((this.slotID + 1) * (this.slotID + 1) * this.module.hashCode());
    }

	/**
	 * Finalize the object.
	 */
	@Override
	protected void finalize()
		throws Throwable
	{
		module = null;
	}
}
