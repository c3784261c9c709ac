/*
 * Holds the print settings for one drawn item: font, underline, outline, colours, alignment, word
 * wrap and barcode mode. Setters change single fields, and copy pushes every field of this object
 * into another instance.
 */
package exc.prt;

import java.awt.Color;
import java.awt.Font;

public class GAttr {
  public String fontName_ = new String("Helvetica");	//font name

  public int fontStyle_ = Font.PLAIN;					//font style
  public int fontSize_ = 14;							//font size

  /**
   * defFont_ is static, so it is set when the class loads, before any constructor runs; every new
   * instance therefore starts with the same shared Font object.
   */
  public Font font_ = defFont_;

  public boolean fontUnderline_ = false;					//underline font?
  public long outline_ = 15;
  public Color outlineColor_;
  public Color background_ = null;
  public Color foreground_ = null;

  public int alignCX_;											//align center x?
  public int alignCY_;											//align center y?

  public boolean wordWrap_;									//word wrap
  public boolean barcode_;									//barcode print?
  public boolean bartext_;									//barcode/text print?

  private static Font defFont_ = GPrint.getFont("SansSerif", Font.PLAIN, 14);


  public GAttr() {
	  outlineColor_ = null;
	  alignCX_ = 0;
	  alignCY_ = 2;
	  barcode_ = false;
	  bartext_ = false;
	  wordWrap_ = true;
  }


  /**
   * Copies from this object into attr and overwrites all of its fields; the name is a new String,
   * but the Font and Colors are shared references, and a null attr throws NullPointerException.
   */
  public void copy(GAttr attr) {
    attr.fontName_ = new String(fontName_);
    attr.fontStyle_ = fontStyle_;
    attr.fontSize_ = fontSize_;
    attr.font_ = font_;
    attr.fontUnderline_ = fontUnderline_;
    attr.outline_ = outline_;
    attr.outlineColor_ = outlineColor_;
    attr.background_ = background_;
    attr.foreground_ = foreground_;
    attr.alignCX_ = alignCX_;
    attr.alignCY_ = alignCY_;
    attr.barcode_ = barcode_;
    attr.bartext_ = bartext_;
    attr.wordWrap_ = wordWrap_;
  }


  public void setAlign(int ax, int ay) {
    alignCX_ = ax;
    alignCY_ = ay;
  }


  public void setBackground(Color c) {
    background_ = c;
  }


  public void setBarcode(boolean barflag, boolean barText) {
    barcode_ = barflag;
    bartext_ = barText;
  }


  public void setFont(Font font) {
    font_ = font;
  }


  /**
   * Updates only the name, style and size fields and leaves font_ as it was, just as setFont(Font)
   * leaves these three untouched.
   */
  public void setFont(String fontname, int style, int size) {
    fontName_ = new String(fontname);
    fontStyle_ = style;
    fontSize_ = size;
  }


  public void setForeground(Color c) {
    foreground_ = c;
  }


  public void setOutline(long len) {
    outline_ = len;
  }


  public void setOutlineColor(Color c) {
    outlineColor_ = c;
  }


  public void setUnderline(boolean flag) {
    fontUnderline_ = flag;
  }


  public void setWordWrap(boolean flag) {
    wordWrap_ = flag;
  }
}
