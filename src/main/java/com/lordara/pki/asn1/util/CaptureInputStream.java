package com.lordara.pki.asn1.util;

import com.lordara.pki.asn1.ASN1Tag;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Captures a selected region(s) of an <code>InputStream</code>
 * <p>
 * This class buffers the data read from the wrapped
 * <code>InputStream</code>.  It supports a start capture and end capture
 * semantic that allows regions to be conditionally added to
 * the buffer being used by the instance.
 * <p>
 * Once start capture is called, data from the underlying stream
 * is read and buffered until this instance receives an end
 * capture command.  Data that was read before the start capture
 * command or after an the end capture command will not be buffered,
 * but can be read from this instance's <code>read</code> methods.
 */
public class CaptureInputStream extends FilterInputStream {

  // Buffer holding the captured data
  protected ASN1ByteArrayOutputStream buf;
  
  // Whether data read from the stream is appended to the buffer
  private boolean capturing;


/**
 * Creates a new input stream object.
 * The buffered bytes can be retrieved
 * with <code>CaptureInputStream.getCapturedData()</code>
 * @param is <code>InputStream</code> beging wraped
 */
public CaptureInputStream( InputStream is ) {
  super( is );
  // The buffer starts at 1024 bytes and grows as captured data is written to it.
  buf = new ASN1ByteArrayOutputStream( 1024 );
  capturing = false;

  if (ASN1ByteArrayOutputStream.toggle)
    ASN1Tag.toggle = !ASN1Tag.toggle;
}


  /**
   * Returns the number of bytes available for reading
   * from the underlying stream.
   * @return #of bytes available
   * @exception IOException thrown only from underlying stream
   */
  public int available() throws IOException {
    // This reports only the wrapped stream; captured bytes are never re-offered for reading.
    return in.available();
  }


  /**
   * Closes the capture buffer.
   * The underlying stream is left open.
   * @exception IOException declared by the buffer
   */
  public void close() throws IOException {
    // Only the capture buffer is closed. The caller still owns the wrapped stream and must close
    // it.
    buf.close();
  }


  /**
   * Stops the capture
   * All data captured thru this instance is buffered internally and is
   * retreivable by <code>getCapturedData()</code>
   */
  public void endCapture() {
    capturing = false;
  }


  /**
   * Returns the captured data
   * @return buffered content thru captures on this instance
   */
  public byte[] getCapturedData() {
    // Returns a copy holding only the captured bytes, so later captures do not change arrays
    // already returned.
    return buf.toByteArray();
  }


  /**
   * Indicates whether the stream supports marking
   * Always returns <code>false</code>
   * @return <code>false</code>
   */
  public boolean markSupported() {
    // Marking is refused because a reset would replay bytes into the capture buffer a second time.
    return false;
  }


  /**
   * Reads one byte from the stream
   * Byte oriented I/O may not be efficient and as such
   * should only be used sparingly if possible
   * @return 1 byte from stream
   * @exception IOException thrown from underlying stream
   */
  public int read() throws IOException {
    int tmp = in.read();

    // Implicit contract on read() is EOF == -1 instead of 255
    if (tmp < 0) tmp = -1;

    else {
      // Only real data bytes are captured; end of stream adds nothing to the buffer.
      if (capturing) buf.write( tmp );
    }
    return tmp;
  }


  /**
   * Reads up to <code>length</code> bytes from the underlying stream
   * and buffers them while capturing
   * @param b destination byte buffer
   * @param offset start read position
   * @param length length of buffer to be read
   * @exception IOException thrown from underlying stream
   */
  public int read( byte[] b, int offset, int length ) throws IOException {
    boolean tmpToggle = ASN1ByteArrayOutputStream.toggle;
    int tmp = in.read( b, offset, length );

    // Implicit contract on read() is EOF == -1 instead of 255
    if (tmp < 0) tmp = -1;
    else {
      // Only the tmp bytes actually read are captured, which can be fewer than length. On end of
      // stream nothing is written.
      if (capturing) buf.write( b, offset, tmp );

      if (ASN1Tag.toggle) ASN1ByteArrayOutputStream.toggle = !tmpToggle;
    }
    return tmp;
  }


  /**
   * Skips input n bytes
   * @param n bytes to skip
   * @exception IOException thrown from underlying stream
   */
  public long skip( long n ) throws IOException {
    // Skipped bytes bypass the read methods, so they are never captured even while capturing is
    // on.
    return in.skip( n );
  }


  /**
   * Starts the capture
   * Clears the buffer; all data read from this point on in
   * the input stream will be captured and saved internally
   * in this stream until <code>CaptureInputStream.endCapture()</code>
   * is called
   */
  public void startCapture() {
    capturing= true;
    // Any previously captured region is discarded, so only one region is held at a time.
    buf.reset();
  }

}
