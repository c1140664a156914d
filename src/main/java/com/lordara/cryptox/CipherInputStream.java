/*
 * Reads an underlying stream and yields it transformed by a Cipher from this package. Input is
 * pulled in chunks of up to 1024 bytes, each chunk is run through update into outputBuffer, and
 * reads are served from that buffer. When the input ends, doFinal runs once and its output is
 * served last. readPos and bufferedCount mark the unread window shared by every read method.
 */
package com.lordara.cryptox;

import java.io.IOException;
import java.io.InputStream;

public class CipherInputStream extends javax.crypto.CipherInputStream
{
	public CipherInputStream(InputStream in, Cipher cipher)
	{
		super(in);
		this.cipher = null;
		this.cipher = cipher;
		outputBuffer = new byte[cipher.getOutputSize(DEFAULT_BUFFER_SIZE)];
		inputBuffer = new byte[DEFAULT_BUFFER_SIZE];
		readPos = 0;
		bufferedCount = 0;
	}

	/**
	 * Returns the number of new bytes placed in outputBuffer, or -1 at the end. It asks for as
	 * many bytes as super.available reports, capped at the input buffer size and raised to at
	 * least one so the read blocks instead of returning zero. If update yields nothing, it
	 * recurses to pull more input. At end of input it calls doFinal once, guarded by finished, and
	 * later calls return -1.
	 */
	private int fillBuffer()
			throws IOException
	{
		int num;
		num = super.available();
		sizing:
		{
			if (num > inputBuffer.length)
			{
				num = inputBuffer.length;
				if (!CipherSpi.controlFlag)
					break sizing;
			}
			if (num == 0)
				num = 1;
		}
		num = super.read(inputBuffer, 0, num);
		if (num == -1)
		{
			if (!finished)
			{
				finished = true;
				num = cipher.getOutputSize(0);
				// The buffer was sized for 1024 input bytes, so it grows if the final output
				// reported by getOutputSize(0) is larger.
				if (num > outputBuffer.length)
					outputBuffer = new byte[num];
				try
				{
					num = cipher.doFinal(outputBuffer, 0);
				} catch (RuntimeException runtimeException)
				{
					throw runtimeException;
				} catch (Exception exception)
				{
					throw new IOException(exception.toString());
				}
				// A doFinal that produced no bytes is reported as end of stream at once.
				if (num == 0)
				{
					num = -1;
				} else
				{
					bufferedCount = num;
					readPos = 0;
				}
			}
		} else
		{
			try
			{
				num = cipher.update(inputBuffer, 0, num, outputBuffer, 0);
				if (num == 0)
				{
					num = fillBuffer();
				} else
				{
					readPos = 0;
					bufferedCount = num;
				}
			} catch (javax.crypto.ShortBufferException shortBufferException)
			{
				throw new IOException(shortBufferException.getMessage());
			}
		}
		return num;
	}

	/**
	 * Only bytes already transformed are counted; unread source input is not, so 0 does not mean
	 * end of stream.
	 */
	@Override
	public int available()
			throws IOException
	{
		return bufferedCount - readPos;
	}

	@Override
	public void close()
			throws IOException
	{
		// Finishes the cipher if reading never reached the end of the input, and discards that
		// output. If doFinal fails, the IOException is thrown before super.close, so the source
		// stays open.
		if (!finished)
		{
			finished = true;
			int bytes = cipher.getOutputSize(0);
			if (outputBuffer != null)
			{
				if (bytes > outputBuffer.length)
					outputBuffer = new byte[bytes];
				try
				{
					cipher.doFinal(outputBuffer, 0);
				} catch (Exception exception)
				{
					throw new IOException(exception.toString());
				}
			} else
			{
				try
				{
					cipher.doFinal();
				} catch (Exception exception)
				{
					throw new IOException(exception.toString());
				}
			}
		}
		super.close();
	}

	@Override
	public boolean markSupported()
	{
		return false;
	}

	@Override
	public int read()
			throws IOException
	{
		// The byte is masked to 0..255, so 0xFF returns 255 and never collides with the end marker
		// -1.
		return readPos != bufferedCount || fillBuffer() >= 0 ? (int) ( outputBuffer[readPos++] & 0xff) : -1;
	}

	@Override
	public int read(byte data[])
			throws IOException
	{
		return read(data, 0, data.length);
	}

	@Override
	public int read(byte data[], int offset, int length)
			throws IOException
	{
		if (readPos < bufferedCount || fillBuffer() != -1)
		{
			// At most the buffered bytes are returned. With 10 bytes buffered and length 64, only
			// 10 are copied and 10 returned, so callers must loop to read more.
			if (length >= bufferedCount - readPos || CipherSpi.controlFlag)
				length = bufferedCount - readPos;
			// A null data array still advances readPos, so those bytes are consumed without being
			// copied.
			if (length != 0 && data != null)
				System.arraycopy(outputBuffer, readPos, data, offset, length);
			readPos += length;
		} else
		{
			length = -1;
		}
		return length;
	}

	@Override
	public long skip(long count)
			throws IOException
	{
		boolean flag;
		flag = CipherSpi.controlFlag;
		// Skips by reading into a scratch buffer, at most 1024 bytes per call, until count bytes
		// are consumed or the stream ends. It returns the number actually skipped, and 0 for a
		// negative count.
		if (count < 0L)
			return 0L;
		byte buffer[] = new byte[DEFAULT_BUFFER_SIZE];
		long total = 0L;
		while (count > 0L)
		{
			int num;
			if (count > (long) DEFAULT_BUFFER_SIZE)
			{
				num = read(buffer);
				if (flag)
					num = read(buffer, 0, (int) count);
			} else
			{
				num = read(buffer, 0, (int) count);
			}
			if (num == -1)
				break;
			total += num;
			count -= num;
			if (flag)
				break;
		}
		return total;
	}

	protected Cipher cipher;
	private static int DEFAULT_BUFFER_SIZE = 1024;
	private boolean finished;
	private int readPos;
	private byte outputBuffer[];
	private int readPos2;
	private int bufferedCount;
	private byte inputBuffer[];

}
