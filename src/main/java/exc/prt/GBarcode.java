/*
 * Draws Code 39 barcodes onto a print graphics context. drawBarcode scales the start position,
 * then calls drawBarLine for a start '*', each character of the code and a stop '*', feeding each
 * returned x into the next call; it can finish by centring the plain text under the bars.
 */
package exc.prt;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

//----------------------------------------------------------------------
public class GBarcode {
  // Code 39 bar/space patterns, 9 elements per character (bit set = wide)
  private final static int[]  bit39   = {
  0x034,0x121,0x061,0x160,0x031,0x130,0x070,0x025,   // 0-7
  0x124,0x064,0x109,0x049,0x148,0x019,0x118,0x058,   // 8-F
  0x00d,0x10c,0x04c,0x01c,0x103,0x043,0x142,0x013,   // G-N
  0x112,0x052,0x007,0x106,0x046,0x016,0x181,0x0c1,   // O-V
  0x1c0,0x091,0x190,0x0d0,0x085,0x184,0x0c4,0x094,   // W-Z - . sp *
  0x0a8,0x0a2,0x08a,0x02a                            // $ / + %
  };
  private final static char[] ascii39 = {
//  0   1   2   3   4   5   6   7   8   9   A   B
    '0','1','2','3','4','5','6','7','8','9','A','B',
//  C   D   E   F   G   H   I   J   K   L   M   N
    'C','D','E','F','G','H','I','J','K','L','M','N',
//  O   P   Q   R   S   T   U   V   W   X   Y   Z
    'O','P','Q','R','S','T','U','V','W','X','Y','Z',
//  -   .  sp   *   $   /   +   %
    '-','.',' ','*','$','/','+','%'
  };

  private int THIN = 1;
  private int WIDE = 3;
  private final static int DARK = 1;
  private final static int LITE = 0;
  private final static int BIT_CODE39_SIZE = 9;
  private final static int LENGTH_CHAR_RATIO = 1;
  private final static int LOGICALPIXELS_PER_CHAR = 13;

  /**
  * Draws a one dimentional CODE 3 OF 9 bar at this position.
  * @return Resulting 'left'.
  */
  public int drawBarLine(Graphics g, int left, int height, int top, char ascii) {
    int k;

    // Linear search for the character's index, which also indexes bit39; a character not in the
    // table draws nothing and only advances one THIN gap.
    for (k = 0; k < ascii39.length && ascii39[k] != ascii; k++) {
    }
    if (k >= ascii39.length) {
      return left+THIN;
    }
    Color color = null;
    int state = LITE;
    for (int i = 0; i < BIT_CODE39_SIZE; i++) {
      state = (state == LITE) ? DARK : LITE;
      color = (state == LITE) ? Color.white : Color.black;
      // Bits are read from the highest of the nine down, elements alternate bar then space
      // starting with a bar, and a set bit means WIDE; a pattern with three set bits spans 3*3 +
      // 6*1 = 15 units, and the trailing THIN gap makes 16.
      int w = ((bit39[k] >> (BIT_CODE39_SIZE-(i+1)))&0x1) == 1? WIDE: THIN;
      if (state == DARK) {
		  // height is passed as the y coordinate and top as the bar height.
		  g.fillRect(left,height,w,top);
      }

      left = left + w;
    }
	  return left+THIN;
  }

  public void drawBarcode(GPrint print, int left, int height, double sy, double ty, String code, double decimate, boolean barText) {
  if (sy != 0) {
    THIN = 1;
    WIDE = 3;
  }

  Graphics g = print.getPrintGraphics();
  FontMetrics fm = g.getFontMetrics();

  // Outside real printing, the scale is forced to 0.75, so a left of 100 becomes 75.
  if (!print.isPrint()) {
    decimate = 0.75;
  }

  left = (int)(left*decimate);
  height = (int)(height*decimate);
    int line_space = (int)((12 + print.getLineSpace()) * decimate);
    int left0 = drawBarLine(g,left,height,line_space,'*');
    int rightEdge = left0;

    for (int i = 0; i < code.length(); i++) {
      rightEdge = drawBarLine(g,rightEdge, height, line_space, code.charAt(i));
    }
    rightEdge = drawBarLine(g,rightEdge, height, line_space, '*');
    if (barText) {
        g.drawString(code,left0+Math.max(0,(rightEdge-left0+1-fm.stringWidth(code))/2),height+line_space+(int)(print.getLineSpace()*decimate)+5);
    }
  }
}
//----------------------------------------------------------------------
