/*
 * Declares what a composite input control exposes: its text field, button and panel, getting and
 * setting its string value, a button hit test, and handlers for keys, mouse, visibility, selection
 * and text changes.
 */
package exc.gx;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

interface GXControlInt
  {
  
  public GXTextField getInput();
  
  public GButton getButton();
  
  public GPanel getGPanel();
  
  public String getValue();
  
  public void setValue(String s);
  
  public boolean buttonContains(int x, int y);
  
  public boolean handleKeyEvent(KeyEvent e);
  
  public boolean handleMouseEvent(Object c, MouseEvent e);
  
  public void setSubVisible(Object vis, boolean enabled);
  
  public boolean itemSelected(boolean open);
  
  public boolean controlSetText(Object c, boolean multi);
  
  }
