package exc.tea;

/**
 * A panel whose data TeaPrint prints in a summary or detail block (PRTSUMINF, PRTDETINF).
 */
public interface TccPrintInt
{
	/**
	 * Label and value pairs to print; null or empty prints nothing.
	 */
	public String[][] getPrintData();
}
