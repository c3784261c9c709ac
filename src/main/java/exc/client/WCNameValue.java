/*
 * Holds one name with one typed value (a GRow, raw bytes, a string, a stream object or an array of
 * stream objects) and writes it to or reads it from a WCBufferedStream. Each record is a class
 * tag, the name, one type byte, then a body shaped by that type. toStream writes and fromStream
 * reads in the same order. Nested objects are rebuilt by peeking at their class tag, creating an
 * instance and letting it read itself.
 */
package exc.client;

import exc.com.GRow;
import exc.com.WCBufferException;
import exc.com.WCBufferedStream;
import exc.com.WCCreateObjectException;
import exc.com.WCObjectStream;
import exc.com.WCUtil;

public class WCNameValue implements WCObjectStream {
  // exc.com.GRow class
  public static final byte GROW_TYPE = 0;
  // byte[]
  private static final byte BYTE_ARRAY_TYPE = 1;
  // String
  private static final byte STRING_TYPE = 2;
  // WCObjectStream object
  private static final byte OBJECT_TYPE = 3;
  // WCObjectStream array
  private static final byte OBJECT_ARRAY_TYPE = 4;

  protected String name_ = null;
  protected Object value_ = null;
  /**
   * A no-argument instance starts as GROW_TYPE with a null value until fromStream fills it.
   */
  protected byte valueType_ = GROW_TYPE;

  public WCNameValue() {
  }

  /**
   * WCNameValue Creates the Name and Value using the data type of the object
   * passed in.
   */
  public WCNameValue(String name, Object val) {
    name_ = name;
    value_ = val;
    // The first matching test wins, so a value that is both a GRow and a WCObjectStream gets
    // GROW_TYPE. A null or any other type falls through to the exception.
    if (val instanceof byte[]) {
      valueType_ = BYTE_ARRAY_TYPE;
    } else if (val instanceof exc.com.GRow) {
      valueType_ = GROW_TYPE;
    } else if (val instanceof exc.com.WCObjectStream) {
      valueType_ = OBJECT_TYPE;
    } else if (val instanceof java.lang.String) {
      valueType_ = STRING_TYPE;
    } else if (val instanceof exc.com.WCObjectStream[]) {
      valueType_ = OBJECT_ARRAY_TYPE;
    } else {
      throw new IllegalArgumentException(
          "WCNameValue: Unsupported value type.");
    }
  }

  /**
   * WCNameValue Creates the Name and Value using the data type that is passed
   * in.
   */
  public WCNameValue(String name, byte[] val, byte valueType) {
    // Only GROW_TYPE is accepted here. The bytes are stored as they are, and toStream later copies
    // them unchanged where a serialized GRow would go.
    if (valueType != GROW_TYPE)
      throw new IllegalArgumentException(
          "WCNameValue: Value type must bye GROW_TYPE.");
    name_ = name;
    value_ = val;
    valueType_ = valueType;
  }

  /**
   * Caches the WCObjectStream class, loaded on the first nested-object read and reused after that.
   * If the class cannot be found, the load throws NoClassDefFoundError.
   */
  static Class objectStreamClass;

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new java.lang.NoClassDefFoundError(e.getMessage());
    }
  }

  public void fromStream(WCBufferedStream buffer) throws WCBufferException {
    String className;
    // The record's own class tag is read only to move past it. className is reused below for
    // nested objects.
    className = buffer.unbufferClassName(); // get the tag & discard
    name_ = buffer.unbufferString();
    // A type byte outside 0 to 4 reaches the default branch and throws.
    valueType_ = buffer.unbuffer(); // get 1 byte for the valueType
    switch (valueType_) {
    case GROW_TYPE:
      GRow row = new GRow();
      row.fromStream(buffer);
      value_ = row;
      break;
    case BYTE_ARRAY_TYPE:
      // Buffer content is defined as Name, Type, Length, bytes
      value_ = buffer.unbuffer(buffer.unbufferInt());
      break;
    case STRING_TYPE:
      value_ = buffer.unbufferString();
      break;
    case OBJECT_TYPE:
      // Mark and reset put the stream back before the nested class tag, so the created object's
      // fromStream still finds that tag at its start.
      buffer.markPosition();
      className = buffer.unbufferClassName();
      buffer.resetPosition();
      try {
        WCObjectStream object = (WCObjectStream) WCUtil.newObject(className,
            objectStreamClass != null ? objectStreamClass
                : (objectStreamClass = classForName("exc.com.WCObjectStream")));
        object.fromStream(buffer);
        value_ = object;
      } catch (WCCreateObjectException e) {
        throw new WCBufferException(getClass().getName()
            + " error creating object " + className + " Error=" + e.getMessage());
      }
      break;
    case OBJECT_ARRAY_TYPE:
      // An int count is followed by that many self-describing objects. A failed creation reports
      // the index, for example "object[2]" for the third element.
      int cnt = buffer.unbufferInt();
      WCObjectStream[] objectArray = new WCObjectStream[cnt];
      for (int i = 0; i < cnt; i++) {
        buffer.markPosition();
        className = buffer.unbufferClassName();
        buffer.resetPosition();
        try {
          WCObjectStream object = (WCObjectStream) WCUtil.newObject(className,
              objectStreamClass != null ? objectStreamClass
                  : (objectStreamClass = classForName("exc.com.WCObjectStream")));
          object.fromStream(buffer);
          objectArray[i] = object;
        } catch (WCCreateObjectException e) {
          throw new WCBufferException(getClass().getName()
              + " error creating object[" + i + "] class=" + className
              + " Error=" + e.getMessage());
        }
      }
      value_ = objectArray;
      break;
    default:
      throw new WCBufferException(getClass().getName()
          + " unknown value type=" + valueType_);
    }
  }

  public final String getName() {
    return name_;
  }

  public final Object getValue() {
    return value_;
  }

  public WCBufferedStream toStream() {
    WCBufferedStream buffer = new WCBufferedStream(32768);
    buffer.bufferClassName(this);
    buffer.bufferString(name_);
    switch (valueType_) {
    case GROW_TYPE:
      buffer.buffer(GROW_TYPE);
      // A value built from raw bytes is written as they are, otherwise the GRow serializes itself.
      // Either way, fromStream reads this body back as a GRow.
      if (value_ instanceof byte[])
        buffer.buffer((byte[]) value_);
      else
        buffer.buffer(((GRow) value_).toStream().toBytes()); // wcGRow
      break;
    case BYTE_ARRAY_TYPE:
      buffer.buffer(BYTE_ARRAY_TYPE);
      // Buffer content is defined as name, type, Length, bytes.
      buffer.bufferInt(((byte[]) value_).length);
      buffer.buffer((byte[]) value_);
      break;
    case STRING_TYPE:
      buffer.buffer(STRING_TYPE);
      buffer.bufferString((String) value_);
      break;
    case OBJECT_TYPE:
      buffer.buffer(OBJECT_TYPE);
      buffer.buffer(((WCObjectStream) value_).toStream().toBytes());
      break;
    case OBJECT_ARRAY_TYPE:
      WCObjectStream[] objectArray = (WCObjectStream[]) value_;
      buffer.buffer(OBJECT_ARRAY_TYPE);
      buffer.bufferInt(objectArray.length);
      for (int i = 0; i < objectArray.length; i++) {
        // Each element writes its own class tag, which lets fromStream pick the right class per
        // element.
        buffer.buffer(((WCObjectStream[]) value_)[i].toStream().toBytes());
      }
      break;
    }
    return buffer;
  }
}
