package exc.gx;

import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

/**
 Clipboard wrapper. GXClipItem objects allowed only.
*/
public class GXClipboard
  {
  private Transferable data_ = null;
    
  public synchronized Transferable getContents(Object o)
    {
    return data_;
    }
    
  public synchronized void setContents(Transferable t, ClipboardOwner clp)
    {
    // t must not be null. Contents whose flavors are all plain text or string, or empty, are
    // dropped and the previous contents stay.
    DataFlavor[] f = t.getTransferDataFlavors();
    for (int i=0; i<f.length; i++)
      {
      // accept the contents as soon as one flavor is not plain text
      if (!f[i].equals(DataFlavor.plainTextFlavor) &&
        !f[i].equals(DataFlavor.stringFlavor))
        {
        data_ = t;
        return;
        }
      }
    }

  }
