/*
 * A Vector of WCObjectStream elements that is written to and read from a WCBufferedStream as a
 * class name, an element count, and then each element's own serialized bytes.
 */
package exc.client;

import exc.com.WCBufferException;
import exc.com.WCBufferedStream;
import exc.com.WCCreateObjectException;
import exc.com.WCObjectStream;
import exc.com.WCUtil;

import java.util.Vector;

public class WCVector extends Vector implements WCObjectStream {

  public WCVector() {
    super();
  }

  public WCVector(int n) {
    super(n);
  }

  public void fromStream(WCBufferedStream msg) throws WCBufferException {
    int ii, n;

    msg.unbufferClassName();

    n = msg.unbufferInt();
    for (ii = 0; ii < n; ii++) {
      try {
        addElement((WCObjectStream)WCUtil.newObject(msg));
      }
      catch (WCCreateObjectException e) {
        // A failure to create an element is reported as a WCBufferException prefixed with this
        // class name, and elements added before it stay in the vector.
        throw (new WCBufferException(
          new StringBuffer(getClass().getName()).append(":").append(e.getMessage()).toString()));
      }
    }
  }

  public WCBufferedStream toStream() {
    WCBufferedStream msg = new WCBufferedStream(1024 * 4 * 8);

    msg.bufferClassName(this);
    msg.bufferInt(size());

    for (int ii = 0; ii < size(); ii++) {
      msg.buffer(((WCObjectStream)elementAt(ii)).toStream().toBytes());
    }

    return (msg);
  }
}
