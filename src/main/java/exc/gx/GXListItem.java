package exc.gx;

import exc.com.GUtil;
import exc.com.WCComparable;
import exc.com.WCComparableEx;

import java.awt.Color;

/**
 * Intended for internal use from within the GList G.ITEM.
 * Overwrites certain methods from WCComparable and WCComparableEx.
 */
class GXListItem implements WCComparableEx {

  /**
   * When true and when a WCComparable is set, then its WCComparable methods are
   * used.
   */
  public static boolean sortn= true;

  protected String[] s_;

  protected Color[] fc_;

  protected Color[] bc_;

  protected boolean select_;

  protected Color frontcolor_= null;

  protected Color backcolor_= null;

  Object obj_;

  private int sortSeq_;
  
  /**
   * @param val - an array of values
   */
  public GXListItem(String[] val, boolean fSeledted, Object obj) {
    s_= val;
    select_= fSeledted;
    obj_= obj;
  }
  
  /**
   * @param val - the string value
   */
  public GXListItem(String val, boolean fSelected, Object obj) {
    this( new String[] { val }, fSelected, obj);
  }

  public int getSeq() {
    return sortSeq_;
  }

  /**
   * Equality is always reported, so ordering relies only on isGreaterThan and isLessThan.
   */
  public final boolean isEqualTo(WCComparable wc, int col) {
    return true;
  }

  /**
   * When sortn is set and both items carry objects, the comparison is delegated to obj_, which
   * must then be a WCComparable. Otherwise the column strings are compared, and ties fall back to
   * the sort sequence so equal texts keep a fixed order.
   */
  public final boolean isGreaterThan(WCComparable wc, int col) {
    if (this==wc)
      return false;

    GXListItem ci= (GXListItem)wc;
    
    // An item holding a GList is never ordered relative to this item.
    if (ci.obj_ instanceof GList)
      return false;

    if (!sortn || this.obj_==null || ci.obj_==null ) {
      int z= GUtil.compareTo(s_[col], ci.s_[col]);
      if (z==0)
        z= getSeq()-((WCComparableEx)wc).getSeq();
      return (z>0);
    }
    else {
      return ((WCComparable)this.obj_).isGreaterThan( (WCComparable)ci.obj_, col);
    }
  }

  public final boolean isLessThan(WCComparable wc, int col) {
    if (this==wc)
      return false;

    GXListItem ci= (GXListItem)wc;
    
    if (ci.obj_ instanceof GList)
      return false;

    if (!sortn || this.obj_==null || ci.obj_==null ) {
      int z= GUtil.compareTo(s_[col], ci.s_[col]);
      if (z==0)
        z= getSeq()-((WCComparableEx)wc).getSeq();
      return (z<0);
    }
    else {
      return ((WCComparable)this.obj_).isLessThan( (WCComparable)ci.obj_, col);
    }
  }

  /**
   * The sequence is forwarded to obj_ so that delegated comparisons can break ties the same way.
   */
  public void setSeq(int seq) {
    // save the sequence
    sortSeq_= seq;
    // check if object supports WCComparableEx, and if, also set its sequence
    Object o= obj_;
    if (o!=null && o instanceof WCComparableEx)
      ((WCComparableEx)o).setSeq(seq);
  }
}
