/*
 * Specializes TccExcBase only by setting the inherited type code to 'A' on construction.
 */
package exc.tea;

// Exception
//
public class TccExcept extends TccExcBase
{
	
	public TccExcept()
	{
		type_ = 'A';
	}
	
}
