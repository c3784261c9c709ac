package exc.gx;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.Graphics;

/**
popup control
*/
class GXCanvas extends Canvas implements GXPopInt
{
	private GXItem control_ = null;

public final GXItem getControl()
{
	return control_;
}
public Component getNative()
{
	return this;
}
/**
 * Draws the control off-screen, then copies the image to the canvas.
 * @param g java.awt.Graphics
 */
public final void paint(Graphics g)
{
	if(g == null) return;

	GXItem obj = control_;

	// control_ must be set. It is drawn into the buffer from G.getGr, then copied at 0,0.
	obj.drawItEx(G.getGr(this),false);

	g.drawImage(G.getGri(),0,0,null);
}
/**
 * @param control GXItem
 */
public final void setControl(GXItem control)
{
	control_ = control;
}
public final void update(Graphics g)
{
	// Skips the default background clear and paints directly.
	paint(g);
}
}
