/*
 * Posts a request to a server program located relative to a code base URL and reads the whole
 * reply as a byte array. connect resolves the URL and opens the URLConnection kept in conn_; write
 * enables output and sends the bytes, and read then drains the reply into a WCBufferedStream.
 * connect must come before both, and write must come before read, because output settings cannot
 * change once reading has opened the connection.
 */
package exc.client;

import exc.com.WCBufferedStream;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class WCUrlCommunication implements WCCommunication {

  private String name_ = getClass().getName();
  static final boolean debug = false;
  protected URL codeBase_;
  protected String serverProgram_;
  protected URLConnection conn_;

  public WCUrlCommunication(URL codeBase, String serverProgram) {
    if (codeBase == null) throw new IllegalArgumentException("Code base is null.");
    if (serverProgram == null) throw new IllegalArgumentException("Server program is null.");
    codeBase_ = codeBase;
    serverProgram_ = serverProgram;
    conn_ = null;
  }

  public void connect() throws IOException {
    URL url;
    // A relative program name replaces the last path segment of the code base, following standard
    // URL resolution.
    url = new URL(codeBase_, serverProgram_);
    conn_ = url.openConnection();
  }

  private void dbg(String message) {
  }

  public void disconnect() {
    conn_ = null;
  }

  public String getHost() {
    return codeBase_.toString();
  }

  public boolean isConnected() {
    return (false);
  }

  public byte[] read() throws IOException {
    int b = 0;
    WCBufferedStream msg;
    BufferedInputStream inBuffer;

    msg = new WCBufferedStream();
    dbg("Waiting to receive response.");
    inBuffer = new BufferedInputStream(conn_.getInputStream());
    try {
      while (b != -1) {
        b = inBuffer.read();
        // The break keeps the end-of-stream marker -1 out of the buffer.
        if (b == -1)
          break;
        msg.buffer((byte)b);
      }
    } finally {
      inBuffer.close();
    }
    dbg("Closed connection.");
    dbg("Received " + msg.size() + " bytes.");
    return (msg.toBytes());
  }

  public byte[] read(GProgressInt prog) throws IOException {
    // The progress argument is not used.
    return (read());
  }

  public void write(byte[] msg) throws IOException {
    DataOutputStream outBuffer;

    conn_.setDoOutput(true);
    conn_.setUseCaches(false);
    outBuffer =  new DataOutputStream(conn_.getOutputStream());
    dbg("Sending the data. Length=" + msg.length);
    outBuffer.write(msg, 0, msg.length);
    outBuffer.flush();
    dbg("Flushed the data.");
  }

}
