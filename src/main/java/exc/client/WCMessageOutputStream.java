package exc.client;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class WCMessageOutputStream extends DataOutputStream {
  // Output stream to write the buffer to
  protected OutputStream output;
  protected DataOutputStream dataO;
  protected ByteArrayOutputStream byteO;

  // Instantiates a new message output stream.
  public WCMessageOutputStream(OutputStream output) {
    super(new ByteArrayOutputStream());
    this.output = output;
    dataO = new DataOutputStream(output);
    byteO = (ByteArrayOutputStream) out; // shorthand
  }

  // Writes the internal buffer out to the output stream. field output.
  public void send() throws IOException {
    // Write the number of bytes that will be sent.
    // An int (4 bytes) that is the size of all bytes that will be sent.
    dataO.writeInt(byteO.size() + 4);
    // An int (4 bytes) that is the size of the message.
    int buffSize = byteO.size();
    dataO.writeInt(buffSize);
    byteO.writeTo(output);
    byteO.reset();
    output.flush();
  }

  /**
   * Writes the buffer out to the network in maxChunkSize chunks. If the
   * maxChunkSize is 0 or less then it sends the buffer in one message.
   * 
   */
  public void send(byte[] msg, int maxChunkSize) throws IOException {
    int offset = 0;
    if (maxChunkSize > 0 && msg.length > 0) {
      int chunkSize;
      while (offset < msg.length) {
        chunkSize = (msg.length - offset) > maxChunkSize ? maxChunkSize
            : (msg.length - offset);
        // An int (4 bytes) that is the size of all bytes that will be sent.
        dataO.writeInt(chunkSize + 4);
        // An int (4 bytes) that is the size of the buffer.
        dataO.writeInt(msg.length);
        dataO.write(msg, offset, chunkSize);
        output.flush();
        offset += chunkSize;
      }
    } else {
      dataO.writeInt(msg.length + 4);
      dataO.writeInt(msg.length);
      dataO.write(msg, 0, msg.length);
      output.flush();
    }
  }
}
