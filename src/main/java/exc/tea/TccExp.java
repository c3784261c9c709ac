package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.fe.FeProfile;
import exc.gx.G;
import exc.gx.GVarFilter;

import java.awt.Color;

// Expense Class Definition
//
public class TccExp
{

	// IDENTIFICATION
	protected int    index = -1;
	public String code_ = null;// Unique expense class code
	public String text_ = null;// Description
	protected String tip_  = null;// Tip
	protected Color tipfc_ = null;// Tip font color
	protected Color tipbc_ = null;// Tip background color
	protected boolean tipa_ = false;// Tip ActiveX display?
	
	// STORAGE
	private String ledger_ = null;// Ledger
	private String object_ = null;// Accounting object
	protected String image_  = null;// Icon filename

	// RECEIPT TYPE
	protected boolean paydeff_;// Payee def from list?
	protected String paydef_ = null;// Default payee
	protected String[] paylist_ = null;// Payee list
	protected String payname_ = null;// Payee list name

	// FORM CATEGORY
	protected boolean catdeff_;// Category def from list?
	protected String catdef_ = null;// Default cat
	protected String[] catlist_ = null;// Category list
	protected String catname_ = null;// Category list name

	// REASON FOR EXPENSE/ISSUE
	protected boolean redeff_;// Reason def from list?
	protected String redef_ = null;// Default reason
	protected String[] relist_ = null;// Reason list 
	protected String rename_ = null;// Reason list name

	// WORKING LIST (filled by doList)
	private boolean wkdeff_;// Def from list?
	private String wkdef_ = null;// Default entry
	private String[] wklist_ = null;// List entries
	private String wkname_ = null;// List name

	private double   recDate_[] = null;// Alternate date range

	// VENDOR
	protected String venname_ = null;// Vendor list name
	protected String vendorText_ = null;// Vendor description

	// FUNCTIONALITY
	private boolean allowNegC_ = false;// Credits okay:form,ledger,&limit
	private boolean allowNegE_ = false;// Credits okay:entry
	private boolean stop_      = false;// (EXC) Stop accepting claims?
	protected boolean delete_ = false;
	protected boolean total_ = true;// Include in total?
	protected boolean vis_ = true;// Visible in ui?
	protected boolean pop_ = false;// Force popfield entry


	// RECEIPTS FUNCTIONALITY
	protected char rec_    = ' ';// Note as having receipt?
	protected boolean   itemize_[] = null;// Explicit itemize
	protected boolean   itemizeop_[] = null;// Explicit exp/exm opt
	protected boolean itemforce_= false;// Over-ride IR=Y
	// PER/DIEM
	private String perdiemcode_ = null;
	private boolean perdiemprotect_ = false;
	private double perdiemreduce_ = -1;
	// PER/DIEM RECEIPTS FUNCTIONALITY
	protected boolean   pitemize_[]  = null;// Explicit itemize
	protected boolean   pitemizeop_[]= null;// Explicit op
	protected boolean pitemforce_= false;// Over-ride IR=Y
	protected boolean poprec_    = true;// Over-ride NP:RR user config

	protected boolean irec_    = false;
	protected boolean icat_    = false;
	protected boolean child_    = false;
	
	// User-defined prompts/tips/statuses
	protected TccExpAttr attr_[] = null;

	// TEMPLATE for here and above
	private String stempre_ = null;
	protected GVarFilter filter_ = null;
	
	// CONSTRUCTOR
	//
	public TccExp(GVarFilter filter, String id, String[] rec, String[][] venlist, boolean icat)
	{
		filter_ = filter;

		code_ = rec[0];

		icat_ = icat;
	
		// Set up "D:EXP.xxx:" for search
		stempre_ = "D:EXP."+id+":";
		// Get Description, Tip, and style
		String strs[] = GUtil.getTokens(rec[1], '^');
		try
		{
			// The variable wins over rec[1]. Any exception leaves the text empty.
			text_ = G.vars.getText(stempre_+'8');// Override
			if (text_.length()==0)
			{
				text_ = strs[0];
			}
		}
		catch(Exception e)
		{
			text_ = "";
		}
		try
		{
			tip_ = G.vars.getText(stempre_+'7');// Optional
			if (tip_.length()==0)
			{
				tip_ = strs[1];
			}
		}
		catch(Exception e)
		{
			tip_ = "";
		}
		try
		{
			Object k = null;
			// strs[2] names a variable of the form "r^g^b~r^g^b~Y". A failure partway keeps
			// whatever was already set, so tipfc_ may be set while tipbc_ stays null.
			String style[] = GUtil.getTokens(G.vars.getText(strs[2]), '~');
			String colors[] = GUtil.getTokens(style[0], '^');
			int r = GUtil.str2int(colors[0]);
			int g = GUtil.str2int(colors[1]);
			int b = GUtil.str2int(colors[2]);
			tipfc_ = new Color(r, g, b);
			colors = GUtil.getTokens(style[1], '^');
			r = GUtil.str2int(colors[0]);
			g = GUtil.str2int(colors[1]);
			b = GUtil.str2int(colors[2]);
			tipbc_ = new Color(r, g, b);
			tipa_ = style[2].equals("Y");
		}
		catch(Exception k)
		{
		}
	
		// Each flag sits in its own try so a short flag string keeps the remaining defaults. For
		// example, rec[2]="YN" leaves total_ true.
		try
		{
			allowNegC_ = rec[2].charAt(0) == 'Y';
		}
		catch(Exception exc)
		{
		}
		try
		{
			stop_ = rec[2].charAt(1) == 'Y';
		}
		catch(Exception exc)
		{
		}
		try
		{
			total_ = rec[2].charAt(2) == 'Y';
		}
		catch(Exception exc)
		{
		}
		try
		{
			vis_ = rec[2].charAt(3) == 'Y';
		}
		catch(Exception exc)
		{
		}
		try
		{
			rec_ = rec[2].charAt(4);
		}
		catch(Exception exc)
		{
		}
		// Manual entry
		try
		{
			pop_ = rec[2].charAt(5) == 'Y';
		}
		catch(Exception exc)
		{
		}
		// Negative entries
		try
		{
			allowNegE_ = rec[2].charAt(6) == 'Y';
		}
		catch(Exception exc)
		{
			// With no 7th flag, entry credits follow the form setting.
			allowNegE_ = allowNegC_;// Set for all if only one
		}
	
		// Override?
		String rs = getOverride("10", "");
		if (rs.length()> 0)
		{
			rec_ = rs.charAt(0);
			// Only 'Y' or 'N' is kept. Anything else becomes blank.
			if (rec_!='Y' && rec_!='N')
			{
				rec_=' ';
			}
		}

	
		// Accounting object
		object_ = rec[3];
	
		// Icon image
		image_ = rec[4]+".gif";

		// Attribute lists
		rec[5] = getOverride("6", rec[5]);
		if (rec[5].length()> 0)
		{
			attr_ = TccBase.exp.getCList(rec[5]);
		}

		// Reason list
		rec[6] = getOverride("9", rec[6]);
		doList(rec[6]);
		// doList overwrites the working fields, so they must be copied out before the next call.
		redeff_ = wkdeff_;
		redef_ = wkdef_;
		relist_ = wklist_;
		rename_ = wkname_;

		doList(rec[7]);
		catdeff_ = wkdeff_;
		catdef_ = wkdef_;
		catlist_ = wklist_;
		catname_ = wkname_;

		// Update?
		rec[8] = FeProfile.adjustPay(rec[8]);
		doList(rec[8]);
		paydeff_ = wkdeff_;
		paydef_ = wkdef_;
		paylist_ = wklist_;
		payname_ = wkname_;

		// Vendor List
		if (rec.length> 9)
		{
			strs = GUtil.getTokens(rec[9], '^');
			venname_ = strs[0];
			if (strs.length<=1)
			{
				// venlist rows are [name, text]. An unmatched name leaves the text null, which
				// becomes "" below.
				for(int v=0; v<venlist.length; v++)
				{
					if (venlist[v][0].equals(venname_))
					{
						vendorText_ = venlist[v][1];
						break;
					}
				}
			}
			else
			{
				vendorText_ = strs[1];
			}
		}
		else
		{
			venname_ = "";
		}
		if (vendorText_==null)
		{
		   vendorText_="";
		}

		// Per diem settings
		if (rec.length> 11)
		{
			String sbx[] = GUtil.getTokens(rec[11], '^');
			// Save code
			perdiemcode_ = sbx[0];
			if (perdiemcode_.equals("L") || perdiemcode_.equals("M"))
			{
					perdiemprotect_ = (sbx[1].charAt(0)=='Y');
					// The reduction is read from the third token only when there are at least three
					// tokens. Otherwise it stays -1.
					if (sbx.length> 2)
					{
						perdiemreduce_ = GUtil.str2num(sbx[2]);
					}
			}
		}

	}// constructor

	/**
	 * repl is "listName^defaultIndex^Y". An empty repl gives an empty name and a null list. A
	 * missing or out-of-range index gives default "".
	 */
	private void doList(String repl)
	{
		wklist_ = null;
		wkdef_ = null;
		wkdeff_ = false;
	
		if (repl.length() == 0)
		{
			wkname_ = repl;
			return;
		}
		// The loop body runs once and always ends at the break.
		for(int ndef = -1; ndef == -1;)
		{
			String tokens[] = GUtil.getTokens(repl, '^');
			if (tokens.length> 1 && tokens[1].length()> 0)
			{
				ndef = (int)GUtil.str2num(tokens[1]);
			}
			wkname_ = tokens[0];
			GRow data = G.getList(tokens[0]);
			int len = data.count();
			wklist_ = new String[len];
			for(int i = 0; i < len; i++)
			{
				GRow pt = data.getRow(i);
				wklist_[i] = pt.getText(0);
				if (ndef == i)
				{
					wkdef_ = wklist_[i];
				}
			}
			if (wkdef_ == null)
			{
				wkdef_ = "";
			}
		
			if (tokens.length> 2)
			{
				wkdeff_ = tokens[2].equals("Y");
			}
			break;
		}
	
	}
	
	protected double getAmt(char cat)
	{
		return getAmt(cat, -1);
	}
	protected double getAmt(char cat, double date)
	{
		double amt = -1.0;
		// E, A, X and U map to suffixes 1 to 4. For example, 'A' with "D:EXP.TX:" gives
		// "D:EXP.TX:2". Any other cat throws StringIndexOutOfBoundsException.
		String key = stempre_+"1234".charAt("EAXU".indexOf(cat));
		amt = !G.vars.exists(key) ?
			-1.0 :// no error
			G.vars.getCurrency(key, getDateFilter(date));

		// A missing or negative amount is treated as unbounded.
		if (amt < 0.0)
		{
			amt = Double.MAX_VALUE;
		}
		return(amt);
	
	}

	protected TccExpAttr getAttr(boolean c)
	{
		// true selects entry 0 and false selects entry 1.
		return(attr_==null ?
			(TccExpAttr)null :
			attr_[c ? 0 : 1]
		);
	}

	private GVarFilter getDateFilter(double date)
	{
		GVarFilter filter = null;
		// A date of -1 means no date filter.
		if (date != -1)
		{
			filter = G.vars.getFilterInstance();
			filter.setDate(date);
		}
		return(filter);
	}
	
	protected final String getDescription()
	{
		return(text_);
	}
	
	protected final String getLedger()
	{
		return G.vars.getText(stempre_+'0');
	}
	 
	protected final boolean getNegative(char form)
	{
	
		// Only form 'C' uses the form setting. Every other form uses the entry setting.
		return(form=='C' ?
			allowNegC_ :
			allowNegE_
		);
	}
 
	protected final String getObject()
	{
		// Accounting object
		return(object_);
	}

	private String getOverride(String cat, String rs)
	{
		// Lookup order is the id-specific value, then the "D:EXP.*:" value, then rs unchanged.
		String temp = stempre_+cat;
		if (G.vars.exists(temp))// Local value
		{
			rs = G.vars.getText(temp);
		}
		else
		{
			temp = "D:EXP.*:"+cat;// Generic value
			if (G.vars.exists(temp))
			{
				rs = G.vars.getText(temp);
			}
		}
		return(rs);
	}

	public final String getPDCode()
	{
		return(perdiemcode_);
	}

	public final boolean getPDProtect()
	{
		return(perdiemprotect_);
	}

	public final double getPDReduce()
	{
		return(perdiemreduce_);
	}

	public boolean getStop()
	{
		String caption = G.vars.getText(stempre_+'5');
		// A non-empty variable overrides the flag from rec. Any value other than "Y" means false.
		return(caption.length() == 0 ? stop_ : caption.equals("Y"));
	}

} // class
