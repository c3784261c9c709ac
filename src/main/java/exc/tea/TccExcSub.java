package exc.tea;

// Exception in the submit wizard
//
public class TccExcSub extends TccExcBase
{
	
	public TccExcSub()
	{
		// Every instance gets type code 'S', so a required exception stops the wizard's Next.
		type_ = 'S';
	}
	
}
