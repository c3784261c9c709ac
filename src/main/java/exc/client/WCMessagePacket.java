package exc.client;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import exc.com.GUtil;
import exc.com.WCBufferException;
import exc.com.WCBufferedStream;
import exc.com.WCCreateObjectException;
import exc.com.WCObjectStream;
import exc.com.WCUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.zip.DataFormatException;

import netscape.security.PrivilegeManager;

/*****************************************
 * A Web Client Message packet encapsulates a WCObjectStream and information
 * about User Authentication. This class knows how to compress itself into a
 * byte buffer and expand itself from a compressed/uncompressed byte buffer.
 ****************************************/

public class WCMessagePacket {
  /**
   * This flag signifies that the packet is going to be sent through HTTP in
   * ascii. The client will wrap (encode) the packet so that it is ascii
   * characters. The packet will be zipped before the encoding in order to
   * reduce the size of the final packet. The packet is unwrapped (decoded)
   * before it is unzipped when it is received by the servlet.
   */
  public static final int HTTP = 0x00000001;
  /**
   * This flag signifies that the packet is supposed to be encrypted. The packet
   * can already be zipped so no sense in trying to zip it again.
   */
  public static final int ENCRYPTED = 0x00000002;

  // Debug flag.
  private static final boolean debug = false;

  // Flag (tag) for this class.
  private static final byte[] HEADER = { 'R', 'P', 'R', 'C' };
  private static final byte[] TUNNELED = { 'T', 'U', 'N', '=' };
  // is this packet zipped
  private boolean fZipData_;
  // If this is set to true, then the buffer will be encoded to ascii text
  // when this packet is to a stream.
  private boolean fHTTP_; // do we encode this packet
  // Number of invalid sign-in attempts
  protected int passwordAttempts_; // invalid logon attempts
  // The company id for this request
  protected int companyId_; // company id
  // Authorization code.
  protected int auth_; // auth code
  // packet size used in tunneled sockets
  protected int packetSize_; // packet size
  // Hash value for the user specific key at the beginning of the session
  protected long hash_; // hash value for client password
  // User id. This should never be blank.
  protected String userid_; // user's id
  // The user's password that will allow for consistency checking.
  protected String password_; // if the userId has a password
  // A session id. This should always be set.
  protected String sessionId_; // client's session id
  // Name of the client. Used just for debugging.
  protected String client_; // client's name (just used for debugging)
  // The packet's object stream.
  protected WCObjectStream object_; // the packet object
  // Zip encapsulates the zip calls
  protected WCZip zip_; // zip access utility class
  // Used to logon as a different user as it relates to the entire session
  protected String logonAsUserid_; // logon as another user

  /**
   * WCMessagePacket The default constructor initializes internal areas and
   * attempts to get the local client address.
   */
  public WCMessagePacket() {
    if (GUtil.isApplet()) {
      // This will work if trusted is set to true in the html file.
      try {
        if (GUtil.ie)
          PolicyEngine.assertPermission(PermissionID.NETIO);
        else if (GUtil.ns)
          PrivilegeManager.enablePrivilege("UniversalConnect");
      } catch (Throwable t) {
        // Without the privilege the packet is still set up below.
      }
    }
    fZipData_ = true;
    fHTTP_ = false;
    companyId_ = -1;
    auth_ = 0;
    hash_ = 0;
    packetSize_ = 0;
    userid_ = "";
    password_ = "";
    sessionId_ = "";
    logonAsUserid_ = "";
    object_ = null;
    try {
      InetAddress localhost = InetAddress.getLocalHost();
      client_ = localhost.getHostAddress();
    } catch (UnknownHostException e) {
      client_ = "";
    }
  }


  static Class objectStreamClass;

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new java.lang.NoClassDefFoundError(e.getMessage());
    }
  }

  protected void dbg(String s) {
  }

  /**
   * fromStream Initializes internal areas from a buffered stream. A tunneled
   * packet is Base64 decoded first and a zipped packet is inflated.
   * 
   * A zipped packet looks like:
   * 
   * Number of Byte Description
   * ------------------------------------------------------------------------
   * 4 Size of buffer
   * 4 Size of packed buffer
   * N Packed buffer
   * ------------------------------------------------------------------------
   * 
   * Once the buffer is unpacked, the data looks like:
   * 
   * Number of Byte Description
   * ------------------------------------------------------------------------
   * 4 Header, 4 Authorization, 4 Company ID, 4 Packet Size,
   * 4 Password Attempts, 8 Hash, N User Id, N Password, N Session Id,
   * N Client Name, N Logon As User Id, N Object Data
   * ------------------------------------------------------------------------
   */
  public void fromStream(WCBufferedStream buffer) throws WCBufferException {
    int origSize, packSize;
    byte[] origBuf, packBuf;
    String className = "";
    try {
      buffer.markPosition();
      byte[] headBuf;
      // check to see if this packet was sent in a tunneled http packet
      headBuf = buffer.unbuffer(4);
      // if this is not the tunnled header, then put the stream back where it
      // was
      if (0 == WCUtil.compare(headBuf, TUNNELED)) {
        fHTTP_ = true;
        byte[] remaining = buffer.restToBytes();
        byte[] byteRet = WCBase64.decode(remaining);
        buffer.setBuffer(byteRet);
      } else {
        buffer.resetPosition();
      }
      if (isZipped(buffer)) {
        origSize = buffer.unbufferInt();
        packSize = buffer.unbufferInt();
        packBuf = buffer.unbuffer(packSize);
        try {
          origBuf = getZip().unzip(packBuf, origSize);
        } catch (DataFormatException e) {
          throw new WCBufferException("Error inflating stream. Msg="
              + e.getMessage());
        }
        buffer.setBuffer(origBuf);
      }
      // first 4 bytes should be headbuf
      buffer.unbuffer(4);
      auth_ = buffer.unbufferInt();
      companyId_ = buffer.unbufferInt();
      packetSize_ = buffer.unbufferInt();
      passwordAttempts_ = buffer.unbufferInt();
      hash_ = buffer.unbufferLong();
      userid_ = buffer.unbufferString();
      password_ = buffer.unbufferString();
      sessionId_ = buffer.unbufferString();
      client_ = buffer.unbufferString();
      logonAsUserid_ = buffer.unbufferString();
      // buffer contains a different class so create a new object
      buffer.markPosition();
      // Peek at the class name so we can create an object
      className = buffer.unbufferClassName();
      buffer.resetPosition();
      object_ = (WCObjectStream) WCUtil.newObject(className,
          objectStreamClass != null ? objectStreamClass
              : (objectStreamClass = classForName("exc.com.WCObjectStream")));
      object_.fromStream(buffer);
    } catch (WCBase64Exception e) {
      throw new WCBufferException(getClass().getName() + " error decoding data."
          + " Error=" + e.getMessage());
    } catch (WCCreateObjectException e) {
      throw new WCBufferException(getClass().getName() + " error creating "
          + className + " Error=" + e.getMessage());
    }
  }

  /**
   * getAuth Returns the internal authorization field.
   */
  public int getAuth() {
    return auth_;
  }

  /**
   * Gets the client (computer) name.
   * 
   */
  public String getClient() {
    return client_;
  }

  /**
   * getCompanyId Returns the company id associated with this packet. Only valid
   * if the class that gets the buffer has used the setCompanyId member.
   */

  public int getCompanyId() {
    return companyId_;
  }

  public String getLogonAsUserid() {
    return logonAsUserid_;
  }

  /**
   * Get the object associated with this packet.
   * 
   * @return WCObjectStream
   */
  public WCObjectStream getObject() {
    return object_;
  }

  /**
   * Gets the packet size
   * 
   */
  public int getPacketSize() {
    return packetSize_;
  }

  /**
   * getPassword Returns the user's password field.
   */
  public String getPassword() {
    return password_;
  }

  /**
   * getPasswordCount Returns the internal invalid password count field.
   */
  public int getPasswordAttempts() {
    return passwordAttempts_;
  }

  /**
   * getSessionId Returns the internal sessio id field.
   */
  public String getSessionId() {
    return sessionId_;
  }

  /**
   * getUserId Returns the internal user id field.
   */
  public String getUserid() {
    return userid_;
  }

  /**
   * getZip Returns the Zip object. If the object is null then is will be
   * created before returning the object.
   */
  private final WCZip getZip() {
    if (zip_ == null) {
      zip_ = new WCZip();
    }
    return zip_;
  }

  /**
   * incrPasswordAttempts Increments the passwordAttempts_ field.
   */
  public void incrPasswordAttempts() {
    passwordAttempts_++;
  }

  /**
   * isZipped Examines the header of a buffer and returns true if it is zipped.
   * The buffer remains unchanged after this call.
   *
   */
  private boolean isZipped(WCBufferedStream buffer) throws WCBufferException {
    // save the current position so it can be reset
    buffer.markPosition();
    boolean fZip_ = true;
    if (0 == WCUtil.compare(buffer.unbuffer(4), HEADER)) {
      fZip_ = false;
    }
    buffer.resetPosition();
    return fZip_;
  }

  /**
   * 
   * @param auth
   *            int
   */
  public void setAuth(int auth) {
    auth_ = auth;
  }

  /**
   * Sets the client (computer) name
   * 
   */
  protected void setClientName(String c) {
    client_ = c;
  }

  /** Marks the packet for HTTP encoding when the communication is URL based. */
  protected void setCommMethod(WCCommunication comm) {
    if (comm instanceof WCUrlCommunication) {
      fHTTP_ = true;
    }
  }

  /**
   * Sets the company id in the packet.
   */
  public void setCompanyId(int companyId) {
    companyId_ = companyId;
  }

  public void setLogonAsUserid(String luid) {
    if (luid != null) {
      logonAsUserid_ = luid;
    }
  }

  /**
   * Set the object associated with this packet
   */
  public void setObject(WCObjectStream object) {
    object_ = object;
  }

  /**
   * Sets the packet size that we are supposed to send to the servlet
   * 
   */
  protected void setPacketSize(int ps) {
    if (ps >= 0)
      packetSize_ = ps;
  }

  /**
   * setPassword Sets the internal password fields if the password passed is not
   * null.
   */
  protected void setPassword(String password) {
    if (password != null) {
      password_ = password;
    }
  }

  /**
   * setPasswordAttempts Sets the internal password attempt field.
   */
  protected void setPasswordAttempts(int cnt) {
    passwordAttempts_ = cnt;
  }

  /**
   * setSessionId Sets the internal session Id field if passed session Id
   * parameter is not null.
   */
  public void setSessionId(String id) {
    if (id != null) {
      sessionId_ = id;
    }
  }

  /**
   * setUserId Sets the internal user id field if passed user id parameter is
   * not null.
   */
  public void setUserid(String userid) {
    if (userid != null) {
      userid_ = userid;
    }
  }

  /**
   * setZip Set internal zip flag.
   */
  public void setZip(boolean b) {
    fZipData_ = b;
  }

  /**
   * toBytes Returns the byte representation of this packet as built by
   * toStream. If the packet is sent through HTTP, the bytes are Base64 encoded
   * and prefixed with the tunnel tag.
   * 
   * @return a byte array of this packet.
   */
  public byte[] toBytes() {
    // store the data
    WCBufferedStream buffer = toStream();
    byte[] packBuf;
    // check to see if this packet is sent in a tunneled http packet
    if (fHTTP_) {
      byte[] byteRet = WCBase64.encode(buffer.toBytes());
      packBuf = new byte[4 + byteRet.length];
      packBuf[0] = TUNNELED[0];
      packBuf[1] = TUNNELED[1];
      packBuf[2] = TUNNELED[2];
      packBuf[3] = TUNNELED[3];
      // append encoded data
      int startPos = 4;
      System.arraycopy(byteRet, 0, packBuf, startPos, byteRet.length);
    } else {
      packBuf = buffer.toBytes();
    }
    return (packBuf);
  }

  /**
   * This is the same format that fromStream expects.
   * 
   * Data Packet Description:
   * 
   * Number of Byte Description
   * ------------------------------------------------------------------------
   * 4 Header, 4 Authorization, 4 Company ID, 4 Packet Size,
   * 4 Password Attempts, 8 Hash, N User Id, N Password, N Session Id,
   * N Client Name, N Logon As User Id, N Object Data
   * ------------------------------------------------------------------------
   * 
   * If the zip flag is set, the data is packed and looks like:
   * 
   * Number of Byte Description
   * ------------------------------------------------------------------------
   * 4 Size of buffer
   * 4 Size of packed buffer
   * N Packed buffer
   * ------------------------------------------------------------------------
   */
  public WCBufferedStream toStream() {
    WCBufferedStream buffer = new WCBufferedStream(32768);
    buffer.buffer(HEADER);
    buffer.bufferInt(auth_);
    buffer.bufferInt(companyId_);
    buffer.bufferInt(packetSize_);
    buffer.bufferInt(passwordAttempts_);
    buffer.bufferLong(hash_);
    buffer.bufferString(userid_);
    buffer.bufferString(password_);
    buffer.bufferString(sessionId_);
    buffer.bufferString(client_);
    buffer.bufferString(logonAsUserid_);
    // append the packet object
    buffer.buffer(object_.toStream().toBytes());
    if (fZipData_) {
      int origLength = buffer.size();
      byte[] origBuf = buffer.getBuf();
      byte[] packBuf;
      packBuf = getZip().zip(origBuf, 0, origLength);
      // build buffer header
      buffer.reset();
      buffer.bufferInt(origLength);
      buffer.bufferInt(packBuf.length);
      // append zipped data
      buffer.buffer(packBuf);
    }
    return (buffer);
  }
}
