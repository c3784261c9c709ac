/*
 * Contract for button hit tests, setting text from a chosen item, mouse events and sub-item
 * visibility.
 */
package exc.gx;

import java.awt.event.MouseEvent;

/*package*/ interface GXCalCtlInt
{
	boolean buttonContains(int x, int y);
	boolean controlSetText(Object selItem,boolean fSetPosition);
	boolean handleMouseEvent(Object theObject,MouseEvent me);
	void setSubVisible(Object item,boolean visible);
}
