package exc.client;

import exc.com.WCBufferException;
import exc.com.WCBufferedStream;
import exc.com.WCObjectStream;

/**
 * The is the request that is sent to WCProclet. This always means that the
 * data is sent from the client to the server.
 */

public class WCProcletRequest extends WCProcletData implements WCObjectStream {

  protected String request_;

  public WCProcletRequest() {
  }

  public WCProcletRequest(String request) {
    request_ = request;
  }

  /**
   * fromStream Unpacks the data in this class from a buffer.
   */
  public void fromStream(WCBufferedStream buffer) throws WCBufferException {
    buffer.unbufferClassName(); // get the tag & discard
    request_ = buffer.unbufferString();
    super.fromStream(buffer);
  }

  /**
   * Get the request.
   * 
   * @return String
   */
  public String getRequest() {
    return request_;
  }

  /**
   * reset Resets the request.
   */
  public void reset() {
    request_ = "";
    super.setSize(0);
  }

  /**
   * Set the request. Basically an initialization method.
   * 
   * @param request
   */
  public void setRequest(String request) {
    reset();
    request_ = request;
  }

  /**
   * toStream Packs the data in this class to a buffer.
   */
  public WCBufferedStream toStream() {
    WCBufferedStream cb = new WCBufferedStream();
    cb.bufferClassName(this);
    cb.bufferString(request_);
    cb.buffer(super.toStream().toBytes());
    return cb;
  }

  /**
   * Set a request name.
   * 
   * @param newRequest
   *            java.lang.String
   */
  public void updateRequest(String newRequest) {
    request_ = newRequest;
  }
}
