package exc.gx;

import java.awt.Component;

/*package*/ interface GXPopInt
{
	/**
	 * A component that can pop a menu: the control it shows and the component itself.
	 */
	GXItem getControl();
	Component getNative();
}
