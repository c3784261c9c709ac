package exc.client;

import exc.com.WCBufferException;
import exc.com.WCBufferedStream;
import exc.com.WCObjectStream;

public class WCProcletResponse extends WCProcletData implements WCObjectStream {

  protected int rc_ = 0;
  protected int rc2_ = -1;
  protected String msg_ = "";

  public WCProcletResponse() {
  }

  /**
   * fromStream Unpacks the data in this class from a buffer.
   */
  public void fromStream(WCBufferedStream buffer) throws WCBufferException {
    buffer.unbufferClassName(); // get the tag & discard
    rc_ = buffer.unbufferInt();
    rc2_ = buffer.unbufferInt();
    msg_ = buffer.unbufferString();
    super.fromStream(buffer);
  }

  /**
   * getMessage Returns the message if there is one that was set by the setter.
   * 
   * @return java.lang.String
   */
  public String getMessage() {
    return msg_;
  }

  /**
   * getResultCode Returns the result if there is one that was set by the
   * setter.
   * 
   */
  public int getResultCode() {
    return rc_;
  }

  /**
   * getSecondaryResultCode Returns the secondary result if there is one that was
   * set by the setter.
   * 
   */
  public int getSecondaryResultCode() {
    return rc2_;
  }

  /**
   * isSuccessful Determine if this resonse is successful.
   */
  public boolean isSuccessful() {
    return rc_ == 0;
  }

  /**
   * reset Resets the result, message, and super data.
   */
  public void reset() {
    rc_ = 0;
    rc2_ = 0;
    msg_ = "";
    super.setSize(0);
  }

  /**
   * setMessage sets the message.
   * 
   */
  public void setMessage(String message) {
    msg_ = message;
  }

  /**
   * setResult sets the result.
   */
  public void setResult(int aResultCode) {
    rc_ = aResultCode;
  }

  /**
   * setSecondaryResult sets the secondary result.
   */
  public void setSecondaryResult(int aResultCode) {
    rc2_ = aResultCode;
  }

  /**
   * toStream Packs the data in this class to a buffer.
   */
  public WCBufferedStream toStream() {
    WCBufferedStream cb = new WCBufferedStream(32768);
    cb.bufferClassName(this);
    cb.bufferInt(rc_);
    cb.bufferInt(rc2_);
    cb.bufferString(msg_);
    cb.buffer(super.toStream().toBytes());
    return cb;
  }
}
