package exc.gx;

/*package*/ interface GXPostInt
{
	/**
	 * Called by GXPost once its wait is over.
	 */
	void post();
}
