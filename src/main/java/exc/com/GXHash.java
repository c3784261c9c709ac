package exc.com;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * WCObjectStream representing a classic Hashtable <br>
 *
 * This class stores strings as keys and GRow objects as values.
 * Only non-empty modified rows are written to the stream.
 *
 */
public class GXHash extends Hashtable
implements WCObjectStream
{
  public  GXHash()
  {
  }

  public  GXHash(WCBufferedStream b)
  {
    try
    {
      // Any read failure is turned into a RuntimeException carrying the original message.
      fromStream(b);
    }
    catch(Exception e)
    {
      throw new RuntimeException("Corrupted form data. msg=" + e.getMessage());
    }
  }

  public void fromStream(WCBufferedStream b)
  throws WCBufferException
  {
    GRow row = null;
    String nam;
    int cnt, len;

    cnt = 0;
    len = 0;
    try
    {
      // If the header cannot be read, the exception is passed on to the caller.
      b.unbufferClassName();
      len = b.unbufferInt();
    }
    catch(WCBufferException e){ throw e; }
    // Loop until all data is unbuffered:
    try
    {
      // A failure partway through stops reading and is reported to the caller.
      for(int ii=0; ii < len; ii++)
      {
        nam = b.unbufferString();
        row = new GRow(b);
        this.put(nam, row);
      }
    }
    catch(Exception ex2){ throw new RuntimeException("Corrupted form data. msg=" + ex2.getMessage()); }
  }

  public WCBufferedStream toStream()
  {
    WCBufferedStream b = new WCBufferedStream(1024);
    Enumeration enu_names, enu_gxrows;
    Object ob;
    byte[] buffer;
    String ky;

    b.bufferClassName(this);

    // The count covers only the rows written below.
    int cnt = 0;
    for(enu_gxrows = this.elements(); enu_gxrows.hasMoreElements(); )
    {
      ob = enu_gxrows.nextElement();
      if( ((GRow)ob).count() > 0 && (((GRow)ob).rowtype & 2) > 0 )
        cnt++;
    }
    enu_names = this.keys();
    b.bufferInt(cnt);
    // Keys and values are read in step, which relies on both enumerations walking the table in the
    // same order.
    enu_gxrows = this.elements();
    while( enu_gxrows.hasMoreElements() )
    {
      ky = (String)enu_names.nextElement();
      ob = enu_gxrows.nextElement();
      // only non-empty rows flagged as modified are written
      if( ((GRow)ob).count() > 0 && (((GRow)ob).rowtype & 2) > 0 )
      {
        buffer = ((GRow)ob).toStream().toBytes();
        // Rows whose stream yields no bytes are left out, together with their key.
        if( buffer != null )
        {
          b.bufferString(ky);
          b.buffer(buffer);
        }
      }
    }
    return b;
  }
}
