package exc.gx;

import exc.com.GUtil;
import exc.com.WCComparable;
import exc.com.WCComparableEx;
import exc.com.WCDate;

import java.util.Hashtable;

/**
 * 
 * GVars are methods of maintaining variables throughout the application.<br>
 * Names starting with "D:" are not split into name and key.
 */
public class GVar implements WCComparableEx
{
	protected static Hashtable 	crf_ 		= null;
	protected String			name		= null;
	private GVarFilter			filter		= null;
	protected Object			value		= null;
	protected String			key			= null;
	protected String			profile		= null;
	private int                     order           = 0;
	private int			sortSeq_	= 0;
	// Sort worker.
	private static StringBuffer	work_			= new StringBuffer();

public GVar(String varname, Object val)
{
	name = varname;
	value = val;
	profile = "";
}
/**
 * fields is "value^min date^max date^extra...", with dates as yyyyMMdd. An unparseable date keeps
 * 0 or Double.MAX_VALUE.
 */
public GVar(String cmd, String profile, String fields, String frname, String toname, int order)
{
	double dmin = 0D;
	double dmax = Double.MAX_VALUE;
	String strvalue = null;
	String[] svals = null;
	this.profile = profile;
	// fields: value^min date^max date^further values
	if (fields != null){
		int cntFields;
		int ix = 0;
		String[] Fltval = GUtil.getTokens(fields, '^');
		int Fltvalcount = Fltval.length;
		if (Fltvalcount > 0 && Fltval[0].length() > 0){
			strvalue = Fltval[ix];
		}
		if (Fltvalcount > ++ix ){
			dmin = parseDate(Fltval[ix], dmin);
		}
		if (Fltvalcount > ++ix ){
			dmax = parseDate(Fltval[ix], dmax);
		}
		cntFields = Fltvalcount - 3;
		if (cntFields > 0){
			svals = new String[cntFields];
			// Extra values start at token 3; empty ones stay null.
			for (ix = 0; ix < cntFields; ++ix){
				if (Fltval[ix + 3].length() > 0){
					svals[ix] = Fltval[ix + 3];
				}
			}
		}
	}

	int ix;
	// "name.key" splits at the first '.', but names starting "D:" keep the dot.
	if ((ix = frname.indexOf('.')) != -1 && !frname.startsWith("D:")){
		key = frname.substring(ix + 1);
		frname = frname.substring(0, ix);
	}

	value = G.varSub(toname);
	
	// -1 becomes 9999, which is never mapped through ordctl.
	this.order = (order != -1) ? order : 9999;

	// With nothing set the filter stays null, and applies() then accepts everything.
	if (dmin == 0D && dmax == Double.MAX_VALUE && strvalue == null && svals == null){
		filter = null;
	}else{
		filter = new GVarFilter(dmin, dmax, strvalue, svals);
	}
	this.name = frname;

	if(cmd!=null){
		// cmd is prefixed only after the key was split off.
		this.name = cmd +frname; 
	}
}

protected boolean applies(GVarFilter vf)
{
	return (this.filter == null || vf == null) ? true : this.filter.applies(vf);
}

private int compareFields(WCComparable comp)
{
	// Only the same object gives 0; otherwise the result is -1 or 1.
	if (this == comp) return 0;
	int rc;
	GVar gv = (GVar)comp;
	if ((rc = GUtil.compareTo(name, gv.name)) != 0){
		return rc;
	}
	int myseq = order;
	int seq = gv.order;
	GXCrfItem crf = null;
	Object obj = null;

	// If there is a CRF assigned, specific order may be of value
	// for variables.
	if (crf_ != null) {
		int ini;
		int colon;
		String str = null;
		StringBuffer	sb = work_;
		str = name;	// May be just a name, but may be changed (see below).
		// "D:a.b:c" is tried as is, then as "D:a.*:c", then "D:a.b", then "D:a".
		if (str.startsWith("D:"))	{
			// Check for the bigger CRF, then make further guesses.
			if ((obj = crf_.get(str)) == null && (colon = str.lastIndexOf(':')) != -1){
				if ((ini = str.lastIndexOf('.')) != -1){

					// Look for a CRF item that has a header name in it.
					sb.setLength(0);
					sb.append(str.substring(0, ini+1));
					sb.append('*');
					sb.append(str.substring(colon));
					obj = crf_.get(sb.toString());
				}
				// If didn't find it, make a second guess by trimming
				// off the part from the last colon.
				if (obj == null){
					str = str.substring(0, colon);
					obj = crf_.get(str);
					// If didn't find it, make a third guess by trimming
					// off the last part of the header name (if there is more to trim).
					if (obj == null && (ini = str.lastIndexOf('.')) != -1){
						str = str.substring(0, ini);
						obj = crf_.get(str);
					}
				}
			}
		}else if (key != null && key.length() > 0 && key.equals(gv.key)){
			// A key shared by both items is tried as "name.key" before the plain name.
			if ((obj = crf_.get(new StringBuffer(String.valueOf(name)).append('.').append(key).toString())) == null){
				obj = crf_.get(name);
			}
		}else{
			obj = crf_.get(name);
		}
		if (obj != null){
			crf = (GXCrfItem)obj;
			int[] seqs = crf.ordctl;
			// ordctl maps an order to a position, so any order other than 9999 must lie within its
			// length.
			myseq = (order != 9999) ? seqs[order] : order;
			seq = (gv.order != 9999) ? seqs[gv.order] : 9999;
		}
	}

	// Equal orders fall back to the sequence numbers.
	if (myseq == seq){
		// Equal positions fall back to the sequence set by setSeq.
		myseq = getSeq();
		seq = gv.getSeq();
	}

	// The order is the integer sequence.
	return myseq < seq ? -1 : 1;
}

public GVarFilter getFilter()
{
	return filter;
}

public String getKey()
{
	return key;
}

public String getName()
{
	return name;
}
public int getSeq()
{
	return sortSeq_;
}
public Object getValue()
{
	return value;
}
public boolean isEqualTo(WCComparable obj, int options)
{
	return true;
}

public boolean isGreaterThan(WCComparable obj, int options)
{
	return compareFields(obj) > 0;
}

public boolean isLessThan(WCComparable obj, int options)
{
	return compareFields(obj) < 0;
}
/**
 * Parses a yyyyMMdd date; returns val if it cannot be parsed.
 */
private double parseDate(String datestr, double val)
{
	try{
		// A string shorter than 8 characters, or any other exception, returns val.
		return WCDate.getDate(GUtil.str2int(datestr.substring(0, 4)),
				GUtil.str2int(datestr.substring(4, 6)),
				GUtil.str2int(datestr.substring(6, 8)));
	}catch(Exception ex){
	}
	return val;
}

protected void setFilter(GVarFilter filter)
{
	this.filter = filter;
}
public void setSeq(int seq)
{
	sortSeq_ = seq;
}

protected void setValue(Object value)
{
	this.value = value;
}
}
