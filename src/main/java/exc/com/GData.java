/*
 * Holds named GRow records in a GXHash and moves them between memory, a flat byte form and an
 * encrypted file. getRow returns or creates a row by name, setData replaces content from bytes in
 * the form getDataBytes produces, and save and load write and read length-prefixed key and row
 * records. Row type bits decide what persists: clear keeps rows whose rowtype & 1 is set, and save
 * writes only non-empty rows whose rowtype & 2 is set.
 */
package exc.com;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import exc.enc.WCEncryptedBufferedFileInputStream;
import exc.enc.WCEncryptedBufferedFileOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import netscape.security.PrivilegeManager;

/**
 * Class for storing data.
 *
 */

public class GData {

  private GXHash data_ = null;

  /**
   * Empty constructor.
   */
  public GData() {
    data_ = new GXHash();
  }

  /**
   * Removes all rows whose row type does not have bit 1 set.
   */
  public void clear() {
    String key;
    Enumeration keys = data_.keys();
    while (keys.hasMoreElements()) {
      key = (String)keys.nextElement();
      // For example, a row with rowtype 2 is removed, while one with rowtype 3 is kept because 3 &
      // 1 is 1.
      if ((((GRow)data_.get(key)).rowtype & 1) == 0)
        data_.remove(key);
    }
  }

  public void delete(String name) {
    data_.remove(name);
  }

  public boolean exists(String name) {
    return (data_.containsKey(name));
  }

  /**
   * The whole table is serialized through GXHash.toStream, and setData reads this form back.
   */
  public byte[] getDataBytes() {
    return (data_.toStream().toBytes());
  }

  /**
   * Names come in the table's enumeration order, which is not sorted.
   */
  public String[] getNames() {
    String[] results = new String[data_.size()];
    int ii = 0;

    Enumeration keys = data_.keys();
    while (keys.hasMoreElements()) {
      results[ii++] = (String)keys.nextElement();
    }

    return (results);
  }

  /**
   * Never returns null: a missing name gets an empty GRow that is stored at once, so later lookups
   * return the same object, and setName runs on every call so the row carries the key it was
   * fetched under.
   */
  public GRow getRow(String name) {
    GRow row;

    row = (GRow)data_.get(name);
    if (row == null) {
      row = new GRow();
      data_.put(name, row);
    }
    row.setName(name);

    return (row);
  }

  public void load(String filename) {

    // In an applet, request file access and resolve the name against the home directory.
    if (GUtil.isApplet()) {
      try {
        if (GUtil.ie)
          PolicyEngine.assertPermission(PermissionID.FILEIO);
        else if (GUtil.ns)
          PrivilegeManager.enablePrivilege("UniversalFileAccess");
      }
      catch (Throwable ea) {
        // Without file permission the load stops before anything is cleared.
        return;
      }
      // The home directory is prepended as is, with no separator added.
      filename = GUtil.homedir_ + filename;
    }

    DataInputStream raf;
    WCBufferedStream msg = new WCBufferedStream();
    GRow row;
    int len = 0;
    byte[] buffer = null;
    String key = null;

    try {
      raf = new DataInputStream(new WCEncryptedBufferedFileInputStream(filename, WCBufferedStream.getKey()));
    }
    catch (Exception ex) {
      System.out.println("GData.load() open error: " + ex.getMessage());
      return;
    }
    // Rows are cleared only after the file opens, so a missing file leaves the current rows
    // untouched.
    clear();
    buffer = null;
    try {
      // Each record is an int key length, the key bytes, an int row length and the row bytes; the
      // loop ends only through an exception, normally EOFException at the end of the file.
      do {
        len = raf.readInt();
        buffer = readBytes(raf, len);
        key = new String(buffer);
        len = raf.readInt();
        buffer = readBytes(raf, len);

        // One msg is reused for every row, with its buffer replaced before each GRow is built from
        // it.
        msg.setBuffer(buffer);
        row = new GRow(msg);
        data_.put(key, row);
      } while (true);
    }
    catch (EOFException e) {
    }
    catch (IOException e) {
    }
    catch (WCBufferException e) {
    }
    catch (Exception e) {
    }
    // Every exception from the loop is caught above, so rows read before it stay in the table and
    // the stream is still closed here.
    try {
      raf.close();
    }
    catch (IOException e) {
      System.out.println("GData.load() IOException on close =" + e.getMessage());
    }
  }

  /**
   * Reads exactly len bytes in chunks of at most 8192, so a corrupt large length does not allocate
   * a huge array up front. For len 20000 it reads 8192, 8192 and then 3616. A length of 0 returns
   * an empty array, a negative one is rejected, and a stream that ends early raises EOFException.
   */
  private static byte[] readBytes(DataInputStream in, int len) throws IOException {
    if (len < 0)
      throw (new IOException("Invalid length: " + len));
    byte[] chunk = new byte[Math.min(len, 8192)];
    ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
    while (len > 0) {
      int cnt = in.read(chunk, 0, Math.min(len, chunk.length));
      if (cnt < 0)
        throw (new EOFException());
      out.write(chunk, 0, cnt);
      len -= cnt;
    }
    return (out.toByteArray());
  }

  /**
   * Returns false if permission, opening, writing or closing fails; after a write failure the file
   * is closed and left partly written.
   */
  public boolean save(String filename) {
    DataOutputStream raf;
    WCBufferedStream msg;

    // In an applet, request file access and resolve the name against the home directory.
    if (GUtil.isApplet()) {
      try {
        if (GUtil.ie)
          PolicyEngine.assertPermission(PermissionID.FILEIO);
        else if (GUtil.ns)
          PrivilegeManager.enablePrivilege("UniversalFileAccess");
      }
      catch (Throwable ea) {
        return (false);
      }
      filename = GUtil.homedir_ + filename;
    }

    raf = null;
    try {
      raf = new DataOutputStream(new WCEncryptedBufferedFileOutputStream(filename, WCBufferedStream.getKey()));
    }
    catch (Exception ex) {
      return (false);
    }
    // keys() and elements() are walked in step, relying on the Hashtable enumerating both in the
    // same order so that each key pairs with its row.
    Enumeration keys = data_.keys();
    Enumeration rows = data_.elements();
    GRow row;
    String key;

    while (rows.hasMoreElements()) {
      key = (String)keys.nextElement();
      row = (GRow)rows.nextElement();
      // Only non-empty rows with row type bit 2 set are saved.
      if ((row.rowtype & 2) > 0) {
        if (row.count() != 0) {
          msg = row.toStream();
          try {
            // The key's char count is written and writeBytes writes the low byte of each char,
            // which matches load reading that many bytes and decoding them with the platform
            // charset.
            raf.writeInt(key.length());
            raf.writeBytes(key);
            raf.writeInt(msg.size());
            raf.write(msg.toBytes());
          }
          catch (IOException ex) {
            try {
              raf.close();
            }
            catch (IOException e) {
            }
            return (false);
          }
        }
      }
    }
    try {
      raf.close();
    }
    catch (IOException e) {
      return (false);
    }
    return (true);
  }

  /**
   * Sets data values from buffered data.
   * @param data the data.
   */
  public void setData(byte[] data) {
    WCBufferedStream msg = new WCBufferedStream();
    Hashtable data1;
    String key;
    Object obj;

    msg.setBuffer(data);
    // The bytes are parsed into a separate table first and copied in after clear, so rows that
    // clear keeps survive unless the data holds the same name, which overwrites them.
    data1 = new GXHash(msg);

    // Copy data from data1 to data.
    clear();
    Enumeration keys = data1.keys();
    while (keys.hasMoreElements()) {
      key = (String)keys.nextElement();
      obj = data1.get(key);
      data_.put(key, obj);
    }
  }

  /**
   * Unlike getRow, the row is stored as given without setting its name, and any existing entry
   * under that name is replaced.
   */
  public GRow setRow(String name, GRow row) {
    data_.put(name, row);
    return (row);
  }

}
