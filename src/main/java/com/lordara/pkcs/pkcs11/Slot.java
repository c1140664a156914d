package com.lordara.pkcs.pkcs11;

/**
 * PKCS#11 Slot.
 *
  */
public class Slot
{
	/**
	 * PKCS#11 Module.
	 */
	protected PKCS11 module;

	/**
	 * Slot ID.
	 */
	protected long slotID;

	protected Slot(PKCS11 module, long id)
	{
		this.module = module;
		this.slotID = id;
	}

	/**
	 * Compare the specified object with this <code>Slot</code> for equality.
	 *
	 * Returns true if the given object is also a
	 * <code>Slot</code> and if the two
	 * slots represent the same token slot.
	 *
	 * @param o The object to compare against.
	 * @return true if the objects are the same; false otherwise.
	 */
	@Override
	public boolean equals(Object o)
	{
		boolean bln = false;

		// Slots are equal when their IDs match and they come from equal modules. hashCode is
		// overridden to match this.
		if (o instanceof Slot) {
			Slot slot = (Slot) o;
			if (this.slotID != slot.slotID)
			    bln = false;
			else
			    bln = this.module.equals(slot.module);
		}

		return bln;
	}

	/**
	 * Return a hash code consistent with <code>equals</code>.
	 *
	 * @return the hash code.
	 */
	@Override
	public int hashCode()
	{
		return 31 * (int) (slotID ^ (slotID >>> 32)) + module.hashCode();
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
	 * Return slot configuration information.
	 *
	 * @return the slot configuration information.
	 * @throws PKCS11Exception if a PKCS#11
	 *   operation failed.
	 */
	public SlotInfo getSlotInfo()
		throws PKCS11Exception
	{
		return new SlotInfo(module.C_GetSlotInfo(slotID));
	}

	/**
	 * Return the token located in this slot.
	 *
	 * @return the token located in this slot.
	 * @throws PKCS11Exception if a PKCS#11
	 *   operation failed.
	 */
	public Token getToken()
		throws PKCS11Exception
	{
        // A new Token is built on each call. Tokens compare equal by slot and module, not by
        // identity.
        return new Token(module, slotID);
	}

	/**
	 * No string representation is provided for a slot.
	 *
	 * @return always null.
	 */
	@Override
	public String toString()
	{
		return null;
	}

	/**
	 * Finalize the object.
	 */
	@Override
	protected void finalize()
		throws Throwable
	{
		// Clearing the module reference does not close or free anything on the native side.
		module = null;
	}
}
