/*
 * An in-memory byte sink that stores data in a list of arrays, so growing it does not copy earlier
 * data. count is the total written, currentBlock the array being filled and blockStart its offset
 * in the stream, so count - blockStart is the write position inside it. Writers call allocateBlock
 * when the current array is full. reset keeps every array and rewinds to the first, and
 * toByteArray and writeTo join the arrays in order up to count.
 */
package com.lordara.android.sfilter.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ByteArrayOutputStream extends OutputStream {

	private static final String errorMessagePrefix;
	private static final byte[] EMPTY = {};

	static {
		// XOR-decode the message prefix with a repeating 5-byte key
		char[] chars = "".toCharArray();
		int i = 0;
		while (chars.length > i) {
			int key;
			switch (i % 5) {
			case 0:
				key = 57;
				break;
			case 1:
				key = 33;
				break;
			case 2:
				key = 59;
				break;
			case 3:
				key = 35;
				break;
			default:
				key = 21;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		}
		errorMessagePrefix = new String(chars).intern();
	}

	private int blockStart;
	private byte[] currentBlock;
	private int blockIndex;
	private List blocks = new ArrayList();
	private int count;

	public ByteArrayOutputStream() {
		this(1024);
	}

	public ByteArrayOutputStream(int size) {
		if (size < 0) {
			// A negative initial size is rejected, with a message of errorMessagePrefix followed
			// by the size.
			throw new IllegalArgumentException(errorMessagePrefix + size);
		}
		allocateBlock(size);
	}

	private byte[] getBlock(int i) {
		return (byte[]) this.blocks.get(i);
	}

	private void allocateBlock(int minSize) {		
			// When a later array is already in the list, as after reset, it steps onto that array
			// and ignores minSize; the writers loop or need one byte, so a smaller reused array
			// still works.
			if (this.blockIndex < this.blocks.size() - 1) {
				this.blockStart += this.currentBlock.length;
				this.blockIndex++;
				this.currentBlock = getBlock(this.blockIndex);
				
				return;
			}

		int newBlockSize;
		if (this.currentBlock == null) {
			newBlockSize = minSize;
			this.blockStart = 0;
		} else {
			// Doubles the last array, or goes bigger when minSize asks: writing 3000 bytes into a
			// fresh 1024-byte stream fills the first array, then allocateBlock(3000) makes
			// max(2048, 3000 - 0) = 3000 bytes.
			newBlockSize = Math.max(this.currentBlock.length << 1, minSize
					- this.blockStart);
			this.blockStart += this.currentBlock.length;
		}

		this.blockIndex++;
		this.currentBlock = new byte[newBlockSize];
		this.blocks.add(this.currentBlock);
	}

	public void close() throws IOException {
		// Nothing to do
	}

	public synchronized void reset() {
		this.count = 0;
		this.blockStart = 0;
		this.blockIndex = 0;
		// The constructor always adds one array, so block 0 exists here.
		this.currentBlock = getBlock(this.blockIndex);
	}

	public synchronized int size() {
		return this.count;
	}

	public synchronized byte[] toByteArray() {
		int remaining = this.count;
		if (remaining == 0) {
			return EMPTY;
		}
		byte[] newbuf = new byte[remaining];
		int pos = 0;
		for (int i = 0; i < this.blocks.size(); i++) {
			byte[] buf = getBlock(i);
			// Only count bytes are valid, so the last copied array is cut at the remaining length.
			int c = Math.min(buf.length, remaining);
			System.arraycopy(buf, 0, newbuf, pos, c);
			pos += c;
			remaining -= c;
			if (remaining == 0)
				break;
		}

		return newbuf;
	}

	public String toString() {
		return new String(toByteArray());
	}

	public String toString(String enc) throws UnsupportedEncodingException {
		return new String(toByteArray(), enc);
	}

	/**
	 * Reads until end of stream straight into the free tail of currentBlock, adding an array of
	 * the same size whenever one fills; returns the bytes read.
	 */
	public synchronized int write(InputStream in) throws IOException {
		int readCount = 0;
		int inBufferPos = this.count - this.blockStart;
		int n = in.read(this.currentBlock, inBufferPos,
				this.currentBlock.length - inBufferPos);
		while (n != -1) {
			readCount += n;
			inBufferPos += n;
			this.count += n;
			if (inBufferPos == this.currentBlock.length) {
				allocateBlock(this.currentBlock.length);
				inBufferPos = 0;
			}
			n = in.read(this.currentBlock, inBufferPos,
					this.currentBlock.length - inBufferPos);
		}

		return readCount;
	}

	public synchronized void write(int b) {
		int inBufferPos = this.count - this.blockStart;
		if (inBufferPos == this.currentBlock.length) {
			allocateBlock(this.count + 1);
			inBufferPos = 0;
		}
		this.currentBlock[inBufferPos] = (byte) b;
		this.count += 1;
	}

	public void write(byte[] b, int off, int len) {
		if ((off < 0) || (off > b.length) || (len < 0)
				|| (off + len > b.length) || (off + len < 0)) {
			throw new IndexOutOfBoundsException();
		}
		if (len == 0) {
			return;
		}
		synchronized (this) {
			int newcount = this.count + len;
			int remaining = len;
			int inBufferPos = this.count - this.blockStart;
			while (remaining > 0) {
				int part = Math.min(remaining, this.currentBlock.length
						- inBufferPos);
				// off + len - remaining is the next uncopied source byte; count is raised only
				// after all parts are copied.
				System.arraycopy(b, off + len - remaining, this.currentBlock,
						inBufferPos, part);
				remaining -= part;
				if (remaining > 0) {
					allocateBlock(newcount);
					inBufferPos = 0;
				}
			}

			this.count = newcount;
		}
	}

	public synchronized void writeTo(OutputStream out) throws IOException {
		int remaining = this.count;
		for (int i = 0; i < this.blocks.size(); i++) {
			byte[] buf = getBlock(i);
			int c = Math.min(buf.length, remaining);
			out.write(buf, 0, c);
			remaining -= c;
			if (remaining == 0)
				break;
		}
	}
}
