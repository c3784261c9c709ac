package exc.client;

import java.io.IOException;

/**
 * Transport to the server: one request is written and its reply read between connect() and
 * disconnect().
 */
public interface WCCommunication {

  public void connect() throws IOException;

  public void disconnect();

  public String getHost();

  public boolean isConnected();

  public byte[] read() throws IOException;

  /**
   * Reads the reply, reporting to prog while it arrives; prog may be null.
   */
  public byte[] read(GProgressInt prog) throws IOException;

  public void write(byte[] data) throws IOException;
}
