package exc.com;

import java.util.Hashtable;

/**
 * Localized strings of one language table. Each line is KEY=text, split at the first '='; lines
 * without a key are skipped, and a key given twice keeps its last text.
 */
public class GXLangText
{
  private Hashtable text_ = new Hashtable();

  public GXLangText(String[] lines)
  {
    for(int i=0; i < lines.length; i++)
    {
      int k = lines[i].indexOf('=');
      if( k > 0 )
        text_.put(lines[i].substring(0, k), lines[i].substring(k + 1));
    }
  }

  /**
   * The text of key, or null when the table does not have it.
   */
  public Object getObject(String key)
  {
    return text_.get(key);
  }
}
