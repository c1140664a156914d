package com.lordara.pkcs.pkcs11;

class Misc
{
	/**
	 * Eight upper-case hex digits, leading zeros kept: 6 gives "00000006".
	 */
	static String toFullHexString(int value)
	{
		String s = Integer.toHexString(value).toUpperCase();
		// Pads short strings up to eight digits; a negative value already has eight, e.g. -1 gives
		// "FFFFFFFF".
		return "00000000".substring(s.length()) + s;
	}
}
