package exc.gx;

import exc.com.GUtil;
import exc.com.WCComparable;
import exc.com.WCComparableEx;

/**
 * A GExr packages information unique to each currency.
 * ISO IO (International Standards Organization)
 */
public class GExr implements WCComparableEx {
private String codei_;        // ISO currency code 'XAF'
private String codea_;        // 'CF*'
private int dec_;
private String sym_;          // currency symbol	
private String cty_;        // currency country	
private String cur_;        // currency name
private double low_;        // rate - percent
private double high_;       // rate + percent
private double eurc_;       // euro conversion rate
private double rate_;       // average current rate
private String text_;       // country + currencyName
private int sortSeq_=0;		// sort sequence, lower = sort first
private static boolean isotype_=true;

/**
 * fields supplies code at 0 and 1, decimals at 2, symbol at 5, country at 6, name at 7 and euro
 * rate at 8. rateInfo[1] is the rate and rateInfo[2] a percent spread. The buffer is scratch and
 * is cleared before use.
 */
public GExr (String[] fields,String[] rateInfo, StringBuffer sb) 
{
	try {
		codei_ = fields[0];
		codea_ = fields[1];
		dec_ =  GUtil.str2int(fields[2]);
		sym_ = fields[5];
		cty_ = fields[6];
		
		cur_ = fields[7];
		double rate = GUtil.str2num(rateInfo[1]);
		double percent = GUtil.str2num(rateInfo[2]);
		// Turns the percent into an absolute spread. A rate of 2.00 with 5 percent gives 0.10, so
		// low is 1.90 and high is 2.10, each rounded to 2 places.
		percent = rate *(percent/100);
		
		low_ = GUtil.round(rate - percent,2);
		high_ = GUtil.round(rate + percent,2);
		rate_ = rate;
		sb.setLength(0);
		sb.append(cty_);
		sb.append(" (");
		sb.append(cur_);
		sb.append(')');
		text_ = new String(sb);					
	} catch (Exception e){	// should not happen
			throw new RuntimeException ("Currency object creation failed ="+fields[0], e);
	}
	
	// This has its own try so a row without index 8 still keeps the other fields. A value of -1
	// marks the euro rate as not found.
	try {
		eurc_ = GUtil.str2num(fields[8]);
	} catch (Exception e) { eurc_ = -1.;}	 // not found
}

/**
 * Part of interface WCComparable, compare 2 currency objects by text, then sort sequence.
 * @param cm Other GExr object of comparison.
 */
   private int compareFields(WCComparable cm)
   {         
   		if (this == cm)
      		 return 0;

      	GExr other = (GExr)cm;
      	int cmp = GUtil.compareTo(text_,other.text_);
      	// Equal texts never compare as 0. The lower sort sequence sorts first, and with equal
      	// sequences this object sorts after the other.
      	if (cmp == 0) return getSeq() < other.getSeq() ? -1 : 1; // duplicate entry
      	return(cmp);
  }   
   
/**
 * The choice follows the static setISOType value, which every instance shares.
 */
public String getCode()			{ return(isotype_ ? codei_ : codea_); }
public String getCode(boolean iso)			{ return(iso ? codei_ : codea_); }
public String getCountry()		{ return(cty_); }
public String getCurrency()		{ return(cur_); }
public int    getDecimal()		{ return(dec_); }
public double getEuroRate()		{ return(eurc_); }
public double[] getLowHigh()	{ return(getLowHigh(null)); }
/**
 * Copy results into caller array, return.
 */
public double[] getLowHigh(double[] v)
{
	// A null argument gets a new 2-element array. Otherwise the caller's array is filled and
	// returned, so it must hold at least 2 elements.
	if (v == null) v = new double[2];
	v[0] = low_;
	v[1] = high_;
	return v;
}
public double getRate()			{ return(rate_); }
public int getSeq()				{ return sortSeq_; }
public String getSymbol()		{ return(sym_); }
public String getText()			{ return(text_); }
/**
 * Return whether currency equal item.
 * @param cm object being compared.
 * @param sortMode sort mode.
 * @return always true.
 */
public boolean isEqualTo(WCComparable cm, int sortMode)
{
   return true;
}
/**
 * Return whether currency greater than (item).
 * @param cm object being compared.
 * @param sortMode sort mode.
 * @return true if this currency sorts after the item.
 */
public  boolean isGreaterThan(WCComparable cm, int sortMode)
{
   return (compareFields(cm) > 0);
}
/**
 * Return whether item is less than currency.
 * @param cm object being compared.
 * @param sortMode sort mode.
 * @return true if this currency sorts before the item.
 */
public  boolean isLessThan(WCComparable cm, int sortMode)
{
   return (compareFields(cm) < 0);
}
/**
 * If set then use ISO code for currency.
 */
public static void setISOType(boolean isotype) { isotype_ = isotype; }
/**
 * Set the sort sequence field of this object.
 */
public void setSeq(int seq) { sortSeq_ = seq; }
}
