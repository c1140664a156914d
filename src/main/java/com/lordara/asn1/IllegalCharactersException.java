package com.lordara.asn1;

/**
 * An <code>IllegalCharactersException</code> signals illegal characters
 * are found in the content octets of a packet.
 */

public class IllegalCharactersException extends ASN1Exception
{
    private static final String[] decodedStrings;
	
	static {
		String[] ss = { "", "" };
		for (int n = 0; n < ss.length; n++) {
			char[] array = ss[n].toCharArray();
			for (int i = 0; i < array.length; i++) {
				int key;
				switch (i % 5) {
					case 0: {
						key = 29;
						break;
					}
					case 1: {
						key = 87;
						break;
					}
					case 2: {
						key = 83;
						break;
					}
					case 3: {
						key = 15;
						break;
					}
					default: {
						key = 122;
						break;
					}
				}
				array[i] = (char)(array[i] ^ key);
			}
			ss[n] = new String(array).intern();
		}
		decodedStrings = ss;
	}





    /**
     * Constructs a new <code>IllegalCharactersException</code>
     *
     * @param  cs  text placed in the middle of the detail message
     * @param  diff  text that begins the detail message
     */

    public IllegalCharactersException(String cs, String diff)
    {
	super(new StringBuilder().append(diff).append(decodedStrings[0]).append(cs).append(decodedStrings[1]).toString());
    }
}
