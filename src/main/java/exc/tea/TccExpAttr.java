package exc.tea;

// Per-field visibility, requirement and text attributes
public class TccExpAttr
{
	// Visible or required?  Defaults = visible and required
	protected boolean vis_[] = null;
	protected boolean req_[] = null;
	// String representation, two per field
	protected String str_[][] = null;

	public TccExpAttr()
	{
		// Covers 21 fields, all visible and required by default. str_ entries start null.
		int no = 21;
		vis_ = new boolean[no];
		set(vis_);
		req_ = new boolean[no];
		set(req_);
		str_ = new String[no][2];
	}

	// Set a list of things true
	private void set(boolean list[])
	{
		for(int i=0; i<list.length; i++)
		{
			list[i]=true;
		}
	}

} // class
