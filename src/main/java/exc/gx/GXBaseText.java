/*
 * Text item base where pressing Enter while focused first tabs to the next item, then runs normal
 * key handling.
 */
package exc.gx;

import java.awt.event.KeyEvent;

public class GXBaseText extends GXItem
{
    public GXBaseText(int type)
    {
       super(type);

	setResize(80);
    }
    /**
     * Get the text field.
     */
    public final GXTextField getInput()
    {
        // Needs thePan_ to be set.
        return thePan_.input_;
    }

    public boolean handleKeyEvent(KeyEvent ke)
    {
      if (ke.getKeyCode() == 10 && gotFocus_)
	    getGPanel().normalTab(true);

      return super.handleKeyEvent(ke);
    }
}
