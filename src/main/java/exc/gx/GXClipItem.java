/*
 * Wraps any object as clipboard content under one flavor, built from the object's class when the
 * item is created. The StringSelection base only receives the given string. This class's own
 * flavor methods offer only that flavor, return the wrapped object for it and reject every other
 * flavor. Losing ownership does nothing.
 */
package exc.gx;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 Clipboard item wrapper.
*/
public class GXClipItem extends java.awt.datatransfer.StringSelection
  implements Transferable, ClipboardOwner
  {
  private DataFlavor[] flavors = new DataFlavor[]{null};
  private Object data_ = null;
  
  public GXClipItem(Object data, String mime)
    {
    super(mime);
    data_ = data;
    // A null data argument fails here on getClass(). The library uses the string argument as the
    // flavor's human-readable name.
    flavors[0] = new DataFlavor(data.getClass(),mime);
    }
  
  public Object getData()
    {
    return data_;
    }
  
  // ---------------------- INTERFACE -------------------------
  
  public synchronized Object getTransferData(DataFlavor f)
    throws UnsupportedFlavorException
    {
    // Other flavors throw UnsupportedFlavorException.
    if (f.equals(flavors[0]))
      return data_;
    throw new UnsupportedFlavorException(f);
    }

  public synchronized DataFlavor[] getTransferDataFlavors()
    {
    return flavors;
    }

  public boolean isDataFlavorSupported(DataFlavor f)
    {
    return f.equals(flavors[0]);
    }

  public void lostOwnership(Clipboard cb, Transferable t)
    {
    }

  }
