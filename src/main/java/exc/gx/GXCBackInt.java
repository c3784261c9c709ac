package exc.gx;

/*package*/ interface GXCBackInt
{
	/**
	 * Called by a button with its label when it is pressed.
	 */
	void callBack(Object arg);
}
