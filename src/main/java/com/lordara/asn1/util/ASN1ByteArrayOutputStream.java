package com.lordara.asn1.util;

import java.io.ByteArrayOutputStream;

/**
 * ASN.1 Output Stream
 * This supports the ASN.1 encoding.
 * After encoding, this provides methods for retrieving valid bytes and
 * to reset the buffer.
 * 
 */
public class ASN1ByteArrayOutputStream extends ByteArrayOutputStream
{
	/**
	 *  Creates a new byte array output stream, with a buffer capacity of
	 *  32 bytes. 
	 */
	public ASN1ByteArrayOutputStream() {
		super();
	}
	
	/**
	 *  Creates a new byte array output stream, with a buffer capacity of
	 *  the specified size, in bytes.
	 */
	public ASN1ByteArrayOutputStream(int size) {
		super(size);
	}
	
	
  /**
   *  This returns the buffer used by this object.  The buffer can
   *  hold more bytes then the size returned by size().
   *  @return The internal buffer used by this object.
   */
  public byte[] getBuffer() {
  	// Returns the live internal array, not a copy. Only the first getValidBytes() entries are
  	// meaningful; later writes may grow or replace this array.
  	return buf;
  }
  
   
  /**
   * This returns the number of valid bytes in this buffer.  To access the
   * valid bytes conventional <code>toByteArray()</code> style calls can
   * be used, or the <code>buf</code> field is valid for <code>getValidBytes()</code>
   * bytes.
   * @return The number of valid bytes in this buffer
   */
  public int getValidBytes() {
  	// This is the same count that toByteArray() and size() use.
  	return count;
  }
  
	public static boolean toggle = false;
	
}
