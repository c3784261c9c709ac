package exc.tea;

/**
 * Constants shared by the expense form.
 */
public class T
{
	/**
	 * Columns of an AAL (account allocation) row: the account name is text, the others numbers.
	 */
	public static final int AAL_ACTNAME = 0;
	public static final int AAL_AMTEXPENSE = 1;
	public static final int AAL_PERCENT = 2;
	public static final int AAL_AMTCREDIT = 3;

	/**
	 * General question codes. A code's index is its character position in the question string
	 * (CLM 32), so there are at most 30; GEN entries with a code not listed here are dropped.
	 */
	public static String[] genCodes_ =
	{
		"GENINT", "GENSPO", "GENDIE", "GENCHG", "GENADV",
		"GENOP1", "GENOP2", "GENOP3", "GENOP4", "GENOP5"
	};
}
