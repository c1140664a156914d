/*
 * Abstracts a listening endpoint: report its port, block in accept for the next Socket, and close
 * it.
 */
package com.lordara.android.sfilter.core;

import java.io.IOException;
import java.net.Socket;

public interface SocketAcceptor {
  public int getPort();
  public void close() throws IOException;
  public Socket accept() throws IOException;
}
