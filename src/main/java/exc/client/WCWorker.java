package exc.client;

import exc.com.WCBufferException;
import exc.com.WCBufferedStream;
import exc.com.WCObjectStream;
import exc.com.WCUtil;

/**
 * Keeps worker (user) data.
 *
 */

public class WCWorker implements WCObjectStream {

  /**
   * Format version written by toStream(). fromStream() reads the employee number and email only
   * when the stored version is above 1.
   */
  private static final byte VERSION = 2;
  private byte version_;

  // Worker Data
  private String userId_;
  private String lastName_ = "";
  private String firstName_ = "";
  private String middleInitial_ = "";
  private String emailAddress_ = "";
  private String empNo_ = "";
  private String uid_ = "";
  private int role_;
  private boolean resolved_ = false;
  private int level_ = 0; // Level info.

  /**
   * Constructs a worker.
   */
  public WCWorker() {
  }

  /**
   * Constructs a worker from a WCBufferedStream.
   * @param msg a buffered stream.
   * @exception WCBufferException thrown if an error occurs while buffering stream.
   */
  public WCWorker(WCBufferedStream msg) throws WCBufferException {
    fromStream(msg);
  }

  /**
   * Constructs a worker from a user ID and the role
   * the user plays.
   * @param alias the user ID.
   * @param role the role.
   */
  public WCWorker(String alias, int role) {
    // resolved_ stays false and the name fields keep their empty-string defaults.
    userId_ = alias;
    role_ = role;
  }

  /**
   * Constructs a worker.
   * @param alias the user ID.
   * @param role the role the user plays.
   */
  public WCWorker(
      String alias,
      int role,
      String firstName,
      String middleInitial,
      String lastName,
      String empNo,
      String uid,
      String emailAddress) {

    // Unlike the setters, this constructor stores the arguments as given, with no null check or
    // trimming.
    userId_ = alias;
    role_ = role;
    firstName_ = firstName;
    middleInitial_ = middleInitial;
    lastName_ = lastName;
    empNo_ = empNo;
    uid_ = uid;
    emailAddress_ = emailAddress;
    resolved_ = true;
  }

  /**
   * Two workers are equal when their user IDs match ignoring case, and no other field is compared.
   * userId_ must not be null.
   */
  public boolean equals(Object obj) {
    WCWorker rhs;

    if (obj instanceof WCWorker) {
      rhs = (WCWorker)obj;
      return (userId_.equalsIgnoreCase(rhs.getUserId()));
    }
    return (false);
  }

  /**
   * @see WCObjectStream#fromStream
   */
  public void fromStream(WCBufferedStream msg) throws WCBufferException {
    // The fields are read in exactly the order toStream() writes them, so the two must change
    // together.
    msg.unbufferClassName();
    version_ = msg.unbuffer();
    userId_ = msg.unbufferString();
    role_ = msg.unbufferInt();
    level_ = msg.unbufferInt();
    resolved_ = msg.unbufferBoolean();
    uid_ = msg.unbufferString();
    lastName_ = msg.unbufferString();
    firstName_ = msg.unbufferString();
    middleInitial_ = msg.unbufferString();
    // A version 1 stream has no employee number or email. Those fields keep their current values,
    // which are empty strings for a worker built from a stream.
    if (version_ > 1) {
      empNo_ = msg.unbufferString();
      emailAddress_ = msg.unbufferString();
    }
  }

  /**
   * Get the user's email address.
   * @return the email address.
   */
  public final String getEmailAddress() {
    return (emailAddress_);
  }

  /**
   * Get the employee number.
   * @return the employee number.
   */
  public final String getEmpNo() {

    return (empNo_);
  }

  /**
   * Get the user's first name.
   * @return the first name.
   */
  public final String getFirstName() {

    return (firstName_);
  }

  /**
   * Get the user's full name. The full name
   * consists of the first name, the middle initial,
   * and the last name.
   * @return the full name.
   */
  public final String getFullName() {
    // The parts are joined with single spaces even when a part is empty, so "Ann", "" and "Lee"
    // give "Ann  Lee".
    StringBuffer sb = new StringBuffer(64);

    sb.append(firstName_);
    sb.append(" ");
    sb.append(middleInitial_);
    sb.append(" ");
    sb.append(lastName_);
    return (sb.toString());
  }

  /**
   * Get the user's last name.
   * @return the last name.
   */
  public final String getLastName() {

    return (lastName_);
  }

  /**
   * Get the user's middle initial.
   * @return the middle initial.
   */
  public final String getMiddleInitial() {

    return (middleInitial_);
  }

  /**
   * Get the role the user plays.
   * @return the role.
   */
  public final int getRole() {

    return (role_);
  }

  /**
   * Get the user's unique ID.
   * @return the UID.
   */
  public final String getUID() {

    return (uid_);
  }

  /**
   * Get the user's ID.
   * @return the ID.
   */
  public final String getUserId() {

    return (userId_);
  }

  /**
   * Has the worker object data been resolved.
   * @return true if the worker data has all been resolved.
   */
  public final boolean isResolved() {

    return (resolved_);
  }

  /**
   * Sets the user's email address.
   * @param emailAddress the emailAddress.
   */
  public final void setEmailAddress(String emailAddress) {
    // A null argument is ignored and the old value kept. Any other value is trimmed before it is
    // stored.
    if (emailAddress != null) {
      emailAddress_ = emailAddress.trim();
    }
  }

  /**
   * Sets the employee number.
   * @param empNo the employee number.
   */
  public final void setEmpNo(String empNo) {
    // The employee number is stored untrimmed, unlike the names and email.
    if (empNo != null) {
      empNo_ = empNo;
    }
  }

  /**
   * Sets the user's first name.
   * @param firstName the first name.
   */
  public final void setFirstName(String firstName) {
    if (firstName != null) {
      firstName_ = firstName.trim();
    }
  }

  /**
   * Sets the user's last name.
   * @param lastName the last name.
   */
  public final void setLastName(String lastName) {
    if (lastName != null) {
      lastName_ = lastName.trim();
    }
  }

  /**
   * Sets the user's middle initial.
   * @param middleInitial the middle initial.
   */
  public final void setMiddleInitial(String middleInitial) {
    if (middleInitial != null) {
      middleInitial_ = middleInitial.trim();
    }
  }

  /**
   * Sets the "resolved" status of the worker object.
   * @param resolved the resolved status.
   */
  public final void setResolved(boolean resolved) {
    resolved_ = resolved;
  }

  /**
   * Sets the user's unique ID.
   * @param uid the UID.
   */
  public final void setUID(String uid) {
    // The UID is stored as returned by WCUtil.padRight with width 8 and space fill, not as given.
    uid_ = WCUtil.padRight(uid, 8, ' ');
  }

  /**
   * @see WCObjectStream#toStream
   */
  public WCBufferedStream toStream() {
    // VERSION is always written, so the employee number and email are always included.
    WCBufferedStream msg = new WCBufferedStream(128);

    msg.bufferClassName(this);
    msg.buffer(VERSION); // Version
    // userId_ is trimmed on write, so a round trip can change the ID. It must not be null here.
    msg.bufferString(userId_.trim());
    msg.bufferInt(role_);
    msg.bufferInt(level_);
    msg.bufferBoolean(resolved_);
    msg.bufferString(uid_);
    msg.bufferString(lastName_);
    msg.bufferString(firstName_);
    msg.bufferString(middleInitial_);
    msg.bufferString(empNo_);
    msg.bufferString(emailAddress_);

    return (msg);
  }

}
