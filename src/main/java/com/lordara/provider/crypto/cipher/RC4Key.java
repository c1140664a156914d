/*
 * Holds raw key bytes as a secret key behind both the javax.crypto interface and the library's own
 * SecretKey interface, and writes its own serial form. The array is cloned on the way in and on
 * the way out, so no caller shares it with the key.
 */
package com.lordara.provider.crypto.cipher;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class RC4Key implements javax.crypto.SecretKey,
		com.lordara.cryptox.SecretKey, Externalizable {

	private byte[] key;

	/**
	 * Externalizable deserialization creates the object with this constructor and then calls
	 * readExternal; key is null until that runs.
	 */
	public RC4Key() {

	}

	public RC4Key(byte[] key) {
		this.key = (byte[]) key.clone();
	}

	public String getAlgorithm() {
		return RC4Key.strings[0];
	}

	public byte[] getEncoded() {
		return (byte[]) key.clone();
	}

	public String getFormat() {
		return RC4Key.strings[1];
	}

	public void readExternal(ObjectInput input) throws IOException {
		// The length is one unsigned byte, 0 to 255; readFully throws if the stream ends before
		// that many bytes follow.
		int length = input.read();
		key = new byte[length];
		input.readFully(key, 0, length);
	}

	public void writeExternal(ObjectOutput output) throws IOException {
		// Only the low eight bits of the length are written, to match the one-byte read in
		// readExternal, so only keys of at most 255 bytes round-trip.
		output.write((byte) key.length);
		output.write(key);
	}

	private static final String strings[];

	// Decodes the obfuscated string table.
	static {
		// Builds each table entry by XOR-ing every char with a value picked by its position modulo
		// 5, filling index 0 and then index 1.
		String nameX = "",
				nameY[] = new String[2];
		String nameZ[] = nameY;
		int i = -1,
				j = 0;
		tryBlock: while (true) {
			char tempCharArray1[] = nameX.toCharArray();
			int element;
			int pos = 0,
					k = 0,
					length = tempCharArray1.length;
			if (length > 1 || length == 0)
				k = 1;
			while (true) {
				if (k == 0) {
					char chars[] = tempCharArray1;
					int at = pos;
					while (true) {
						char tempChar = tempCharArray1[at];
						switch (pos % 5) {
							case 0:
								element = 81;
								break;
							case 1:
								element = 74;
								break;
							case 2:
								element = 51;
								break;
							case 3:
								element = 78;
								break;
							default:
								element = 72;
								break;
						}
						tempCharArray1[at] = (char) (tempChar ^ element);
						pos++;
						if (length != 0)
							break;
						tempCharArray1 = chars;
						at = length;
					}
					tempCharArray1 = chars;
					k = 1;
					continue;
				}
				if (length <= pos) {
					String name = new String(tempCharArray1).intern();
					switch (i) {
						case 0:
							nameZ[j] = name;
							break tryBlock;
						default:
							nameZ[j] = name;
							nameX = "";
							j = 1;
							nameZ = nameY;
							i = 0;
							continue tryBlock;
					}
				}
				k = 0;
			}
		}
		strings = nameY;
	}
}
