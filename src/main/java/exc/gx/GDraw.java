/*
 * An item that takes no focus, is disabled and protected, and hands its painting to the panel by
 * passing the Graphics to onChange when msg_ is set.
 */
package exc.gx;

import java.awt.Graphics;

public class GDraw extends GXItem
{
	public GDraw()
	{
		super(13);
		setTabable(false);
		setEnabled(false);
		setProtect(true);
		setTabClick(false);
	}
	public void drawIt(Graphics g, boolean cached)
	{
		if (msg_ != -1)
			getGPanel().onChange(msg_, g, null, null);
	}
}
