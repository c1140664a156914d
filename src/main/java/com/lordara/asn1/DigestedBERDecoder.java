/*
 * Decodes BER like its parent but reads through a DigestedInputStream wrapped over a
 * BufferedInputStream, so the bytes consumed while decoding can also be fed to message digests.
 * The public methods only delegate to that stream.
 */
package com.lordara.asn1;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class DigestedBERDecoder extends BERDecoder {

	private DigestedInputStream digestInputStream;

	public DigestedBERDecoder(byte[] der) {
		this(der, 0, der.length);
	}

	public DigestedBERDecoder(byte[] der, int off, int len) {
		super(der, off, len);
		ByteArrayInputStream bais = new ByteArrayInputStream(der, off, len);

		digestInputStream = new DigestedInputStream(new BufferedInputStream(
				bais), 8);
		// Replacing the parent's input after super returns routes all later reads through the
		// digest stream.
		input = digestInputStream;
	}

	public DigestedBERDecoder(InputStream is) {
		super(is);
		digestInputStream = new DigestedInputStream(new BufferedInputStream(is), 8);
		input = digestInputStream;
	}

	/**
	 * DigestedInputStream Interface functions
	 */
	public boolean digestStart() {
		return digestInputStream.digestStart();
	}

	public void digestStop() {
		digestInputStream.digestStop();
	}

	public MessageDigest[] popMessageDigest() {
		return digestInputStream.popMessageDigest();
	}
	
	public void pushMessageDigest(MessageDigest[] md) {
		digestInputStream.pushMessageDigest(md);
	}
}
