/*
 * The parent preparer panel, working on entries of type S.
 */
package exc.fe;

public class FePref3 extends FePref2
{
	public FePref3()
	{
		super();
		prepfor_ = "S";
	}
}//////////////////////////////////////////////////////////////
