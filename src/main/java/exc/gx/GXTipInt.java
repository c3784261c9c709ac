package exc.gx;

/*package*/ interface GXTipInt
{
	/**
	 * Called by the tip watcher thread; shows a tip once the mouse has stayed in place.
	 */
	void mouseCheck();
}
