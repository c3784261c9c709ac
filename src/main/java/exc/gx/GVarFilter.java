package exc.gx;

import exc.com.GUtil;

/**
GVarFilter represents a G variable search filter.
*/
public class GVarFilter
{
	private double		sdate;
	private double		edate;
	private String		form			=null;
	private String[]	ufilter			=null;
	private boolean		exact_			=false;

/**
 * Creates a filter covering all dates.
 */
public GVarFilter()
{
	super();

	// The default range runs from 0 to Double.MAX_VALUE, so any date range that reaches zero or
	// above overlaps it.
	setDates(0,Double.MAX_VALUE);
}
/**
 * @param sdate double
 * @param edate double
 * @param form java.lang.String
 * @param ufilter java.lang.String[]
 */
public GVarFilter(double sdate, double edate, String form, String[] ufilter)
{
	super();

	this.sdate	=sdate;
	this.edate	=edate;
	this.form	=form;

	this.ufilter=ufilter;
}
/**
 * Checks whether the given filter matches this one by date range, form and
 * user filter segments.
 */
public boolean applies(GVarFilter rhs)
{
	boolean	rc		=false;

	int	fsize,tfsize;

	boolean fuser,tuser;

	// fsize is 1 when either filter is exact; a form or user value set on only one side then fails
	// the match.
	fsize	=exact_||rhs.exact_ ? 1: 0;

	// The ranges miss each other only when this range lies wholly before or wholly after rhs. Ends
	// that touch still overlap, e.g. 1..5 against 5..9.
	if((sdate < rhs.sdate &&
        edate < rhs.sdate) ||
 	   (sdate > rhs.edate &&
        edate > rhs.edate))
	{}
	else
	{
		fuser=rhs.form==null ? false : true;
		tuser=form==null ? false : true;

		if(fuser && tuser)
		{
			// Forms match when either contains the other, e.g. "AB" and "ABC".
			if(rhs.form.indexOf(form) == -1 &&
			   form.indexOf(rhs.form) == -1)
			{
				return rc;
			}
		}
		else if(fsize==1 && fuser != tuser) return rc;

		fuser=rhs.ufilter==null ? false : true;
		tuser=ufilter==null ? false : true;

		if(fuser && tuser)
		{
			boolean fmatch;

			String[] from	=rhs.ufilter;
			String[] to		=ufilter;

			// Only the segments both arrays have are compared; extra segments on the longer side
			// are ignored.
			tfsize			=from.length;

			if(to.length < tfsize) tfsize=to.length;

			for(int j=0; j < tfsize; j++)
			{
				fuser=from[j]==null ? false : true;
				tuser=to[j]==null ? false : true;

				if(fuser && tuser)
				{
					String value	=from[j];
					String ref		=to[j];

					fmatch=false;

					// A backquote in ref splits it into alternatives. The segment matches if any
					// alternative equals the value, or equals one of the value's own backquote
					// parts.
					if(ref.indexOf((int)'`') != -1)
					{
						String[] subs=GUtil.getTokens(ref,'`');

						for(int i=0; i < subs.length; i++)
						{
							ref=subs[i];

							if(value.indexOf((int)'`') != -1)
							{
								String[] vsubs=GUtil.getTokens(value,'`');

								for(int k=0; k < vsubs.length; k++)
								{
									if(vsubs[k].equals(ref))
									{
										fmatch=true;
										break;
									}
								}
							}
							else if(value.equals(ref))
							{
								fmatch=true;
								break;
							}

						}

						if(!fmatch) return rc;
					}
					else if(!(value.equals(ref)||value.indexOf(ref) != -1))
					{
						return rc;
					}

				}
				else if(fsize==1 && fuser != tuser)
				{
					return rc;
				}
			}
		}
		else if(fsize==1 && fuser != tuser)
		{
			return rc;
		}

		rc=true;
	}

    return rc;
}
/**
 * @return a copy of this filter with its own user filter array.
 */
	public GVarFilter copy()
	{
		String[] uf=null;

		if(ufilter != null)
		{
			uf=new String[ufilter.length];
			// The new array can be changed without touching this filter's array.
			System.arraycopy(ufilter,0,uf,0,ufilter.length);
		}

		GVarFilter rc=new GVarFilter(sdate,edate,form,uf);

		rc.setExact(exact_);

		return rc;
	}
/**
 * @return double[]
 */
protected double[] getDates()
{
	double[] dates	=new double[2];

	dates[0]=sdate;
	dates[1]=edate;

	return dates;
}
/**
 * @return java.lang.String
 */
protected java.lang.String getForm()
{
	return form;
}
/**
 * @return java.lang.String[]
 */
protected String[] getUserFilter()
{
	return ufilter;
}
/**
 * @return java.lang.String
 * @param ndx int
 */
public String getUserFilter(int ndx)
{
	String rc;

	try
	{
		// An index out of range, or no array, gives null.
		rc=ufilter[ndx];
	}
	catch(Exception e)
	{rc=null;}

	return rc;
}
/**
 * Returns matching requirements.
 *
 * @return true -> a form or user filter value set in only one of the two
 * filters prevents a match.
 */
public boolean isExact()
{
    return exact_;
}
/**
 * Sets exact date.
 * @param newDate double
 */
public void setDate(double newDate)
{
	// Both ends are set to the same date.
	edate	=newDate;
	sdate	=edate;
}
/**
 * Sets date range.
 * @param sdate double
 * @param edate double
 */
public void setDates(double sdate,double edate)
{
	this.sdate=sdate;
	this.edate=edate;
}
/**
 * Sets matching requirements.
 *
 * @param b if true then a form or user filter value set in only one of the
 * two filters prevents a match.
 */
public void setExact(boolean b)
{
    exact_=b;
}
/**
 * @param newForm java.lang.String
 */
public void setForm(String newForm)
{
	form=newForm;
}
/**
 * @param ndx int
 * @param newUserFilter java.lang.String
 */
public void setUserFilter(int ndx, String newUserFilter)
{
	try
	{
		// An index out of range, or no array, is ignored.
		ufilter[ndx]=newUserFilter;
	}
	catch(Exception e)
	{return;}
}
/**
 * @param newUserFilter java.lang.String[]
 */
public void setUserFilter(String[] newUserFilter)
{
	ufilter=newUserFilter;
}
}
