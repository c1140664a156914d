package com.lordara.pkcs.pkcs11;

import com.lordara.pkcs.pkcs11.data.CK_SLOT_INFO;
import com.lordara.pkcs.pkcs11.data.CK_VERSION;

import java.io.UnsupportedEncodingException;

/**
 * Slot configuration and capablities.
 *
  */
public class SlotInfo
{
	private String desc;
	private String manufacturerID;
	private long flags;
	private CK_VERSION hardwareVersion;
	private CK_VERSION firmwareVersion;

	/**
	 * Instantiate SlotInfo corresponding to a CK_SLOT_INFO.
	 */
	public SlotInfo(CK_SLOT_INFO ck)
	{
		// A missing description or manufacturer ID leaves the field null, and toString() then
		// prints "null".
		if (ck.slotDescription != null) {
			try {
				// The fixed-width description is padded with blanks, so trim() removes the
				// padding. If UTF8 were unsupported, the field would stay null.
				this.desc = new String(ck.slotDescription, "UTF8").trim();
			}
			catch (UnsupportedEncodingException ignore) { }
		}

		if (ck.manufacturerID != null) {
			try {
				this.manufacturerID = new String(ck.manufacturerID, "UTF8").trim();
			}
			catch (UnsupportedEncodingException ignore) { }
		}

		this.flags = ck.flags;
		this.hardwareVersion = ck.hardwareVersion;
		this.firmwareVersion = ck.firmwareVersion;
	}

	/**
	 * Get the slot description of this slot.
	 *
	 * @return the slot description of this slot.
	 */
	public String getSlotDescription()
	{
		return desc;
	}

	/**
	 * Get the manufacturer ID of this slot.
	 *
	 * @return the manufacturer ID of this slot.
	 */
	public String getManufacturerID()
	{
		return manufacturerID;
	}

	/**
	 * Get the flags for the slot type.
	 *
	 * @return the flags for the slot type.
	 */
	public long getFlags()
	{
		return flags;
	}

	/**
	 * Is the token present in the slot.
	 *
	 * @return true if the token is present in the slot; false
	 * otherwise.
	 */
	public boolean isTokenPresent()
	{
	    // CKF_TOKEN_PRESENT
	    return ((flags & 1L) != 0);
	}

	/**
	 * Is this slot a removable device.
	 *
	 * @return true if the slot is a removable device; false
	 * otherwise.
	 */
	public boolean isRemovable()
	{
		// CKF_REMOVABLE_DEVICE
		return ((flags & 2L) != 0);
	}

	/**
	 * Is the slot a hardware slot device.
	 *
	 * @return true if the slot is a hardware slot device; false
	 * otherwise.
	 */
	public boolean isHardwareSlot()
	{
		// CKF_HW_SLOT
		return ((flags & 4L) != 0);
	}

	/**
	 * Returns a string representation of this slot information.
	 *
	 * @return A string representation of this slot information.
	 */
	@Override
	public String toString()
	{
		StringBuffer buf = new StringBuffer();

		buf.append("Description : ");
		buf.append(desc);
		buf.append('\n');
		buf.append("Manufacturer ID : ");
		buf.append(manufacturerID);
		buf.append('\n');
		buf.append("Flags : 0x");
		// The flags are printed in hexadecimal, so a value of 7 appears as "0x7", meaning present,
		// removable and hardware.
		buf.append(Long.toString(flags, 16));
		buf.append('\n');
		buf.append("Hardware Version : ");
		buf.append(hardwareVersion);
		buf.append('\n');
		buf.append("Firmware Version : ");
		buf.append(firmwareVersion);
		buf.append('\n');

		return new String(buf);
	}

}
