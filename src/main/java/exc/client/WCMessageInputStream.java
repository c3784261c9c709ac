package exc.client;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class WCMessageInputStream extends DataInputStream {
  protected InputStream input;
  private byte[] buffer;
  protected DataInputStream dataI;

  public WCMessageInputStream(InputStream input) {
    super(null); // to set the in variable in super to null.
    this.input = input;
    dataI = new DataInputStream(input);
  }

  /**
   * Get the buffer.
   */
  public byte[] getBuffer() {
    return buffer;
  }

  public void receive() throws IOException {
    receive(null);
  }

  /**
   * Read data from the input stream and put it in the field buffer. Sets the
   * ByteArrayInputStream to the buffer.
   */
  public void receive(GProgressInt gpi) throws IOException {
    // first 4 bytes should be the chunk size
    int chunk = dataI.readInt() - 4;
    // The next 4 bytes contain the buffer size.
    int length = dataI.readInt();
    if (length < 1) {
      // nothing to read; input is set to an empty buffer.
      buffer = new byte[0];
    } else {
      buffer = new byte[length];
      if (chunk == length) // just read it in.
        dataI.readFully(buffer);
      else {
        // Loop until we've read the entire buffer.
        int total = 0;
        while (true) {
          if (total >= length)
            break;
          dataI.readFully(buffer, total, chunk);
          total += chunk;
          if (total < length) {
            chunk = dataI.readInt() - 4;
            // another 4 bytes that are currently not used. supposed to be the
            // total buffer
            dataI.readInt();
          }
          if (gpi == null || gpi.progress(length, total))
            continue;
          throw new IOException("CANCEL");
        }
      }
    }

    // Reset the internal input stream of this class
    in = new ByteArrayInputStream(buffer);
  }
}
