/*
 * Holds one spreadsheet row: its code, text and total, display settings, and an expense object
 * that the constructor casts to TeaExpBase.
 */
package exc.tea;

import java.awt.Image;

/**
 * A row in the spreadsheet.
 */
class TccSpreadRow
{
  protected double dTotal=0;
  protected String text_=null, code_=null, picture_=null;
  protected Image image_=null;
  protected int type_=2, dec_=2;
  protected boolean total_=true;
  protected TeaExpBase object_=null;
  
  public TccSpreadRow(String code, String text, Object object) 
  {
    text_=text;
    code_=code;
    object_=(TeaExpBase)object;
  }
}
