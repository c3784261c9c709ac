package exc.prt;

import java.awt.Font;

/**
 * PFont class is used to keep track of fonts already allocated during Page
 * processing.
 */

class PFont {

  String name_;
  int    style_;
  int    size_;
  Font   font_;

  /**
    * Constructor for PFont Class
    */
  public PFont(String name, int style, int size) {

    // new String(name) throws NullPointerException on null, so name_ is never null.
    name_  = new String(name);
    style_ = style;
    size_  = size;

    font_  = new  Font(name,style,size);
  }

  /**
    * Comparison function for PFont Class
    */
  protected boolean equals(String name, int style, int size) {

    // This overload takes three arguments and does not override Object.equals, so hash-based
    // collections ignore it.
    if ( (style_ == style) && (size_  == size) &&
         (name_.equals(name)) ) return true;
    return false;
  }

  /**
    * Accessor   Method to return Font
    */
  protected Font getFont() {
    return font_;
  }
}
