package exc.gx;

import exc.com.GUtil;

/**
 * Holds the data of an item as an array of GVar.
 */
public class GXNode {

  /**
   * A node with isVar_ set answers the single-value lookups. getVars with a filter returns an
   * empty array for such a node.
   */
  private boolean isVar_;

  /** The stored variables. */
  private GVar[] data_= null;

  public GXNode(boolean isVar, GVar data) {
    isVar_= isVar;
    data_= new GVar[1];
    data_[0]= data;
  }

  public GXNode(boolean isVar, GVar[] data) {
    isVar_= isVar;
    data_= data;
  }
  
  /**
   * @param filter 
   */
  protected boolean exists(GVarFilter filter) {
    boolean r= false;
    if (isVar_) {
      for (int i=0; i<data_.length; i++)
        if (data_[i].applies(filter))
          return true;
    }
    return r;
  }

  /** returns an array, possibly empty */
  protected String[] getArray(GVarFilter filter, String sortKey) {
    // Each value is cast to String, so a non-String value makes the filtered lookup fail and
    // return empty.
    GVar[] gVars= getVars(filter, sortKey);
    String[] strings= new String[gVars.length];
    for (int i=0; i<strings.length; i++)
      strings[i]= (String)gVars[i].value;
    return strings;
  }

  /**
   * Returns first amt for given filter and currency.
   * @param filter the filter to apply
   * @param cur default currency; set NULL if no currency checking wished.
   */
  protected double getCurrency(GVarFilter filter, String cur) {
    // A first matching "{...}" list is parsed once and the parsed array is written back to the GVar,
    // so later calls skip parsing. A null cur returns the first amount, and any failure returns 0.
    double r= 0;
    if (!isVar_)
      return r;
    try {
      Object o= null;
      int i;
      for (i=0; i<data_.length; i++)
        if (data_[i].applies(filter)) {
          o= data_[i].value;
          break;
        }
      if (o!=null) {
        if (o instanceof String) {
          String s= (String)o;
          o= parseCurrency(s, cur);
          if (s.startsWith("{"))
            data_[i].value= o;
        }
        GXCurrency[] curs= (GXCurrency[])o;
        for (int j=0; j<curs.length; j++) {
          if (cur==null || curs[j].cur.equals(cur)) {
            return curs[j].amt;
          }
        }
      }
    } catch (Exception e) {
    }
    return r;
  }
  
  protected GVar getGVar(GVarFilter filter) {
    if (isVar_) {
      for (int i=0; i<data_.length; i++)
        if (data_[i].applies(filter))
          return data_[i];
    }
    return null;  
  }

  /** 
   * Returns first number for given filter.
   */
  protected double getNumber(GVarFilter filter) {
    double r= 0;
    if (isVar_) {
      for (int i=0; i<data_.length; i++)
        if (data_[i].applies(filter)) {
          Object o= data_[i].value;
          if (o instanceof String)
            return GUtil.str2num((String)o);
          else if (o instanceof Double) 
            return ((Double)o).doubleValue();
          else
            return r;
        }
    }
    return r;
  }

  /**
   * Returns first String-value for given filter.
   */
  protected String getText(GVarFilter filter) {
    // gets the first of the items listed, even though it might belong to more then one (filter)
    try {
      // A non-String value throws on the cast and ends up as "".
      Object o= getVar(filter);
      if (o!=null) {
        return (String)o;
      }
    } catch (Exception e){
    }
    return "";
  }

  /**
   * Returns the first contained object for the given filter.
   * @see GXNode#getGVar
   */
  protected Object getVar(GVarFilter filter) {
    GVar gvar= getGVar(filter);
    if (gvar!=null)
      return gvar.value;
    return null;
  }

  protected GVar[] getVars() {
    return data_;
  }

  /**
   * Method: GXNode.getVars
   *
   * @param filter
   * @return data
   */
  protected GVar[] getVars(GVarFilter filter, String sortKey) {
    // Any exception yields an empty array rather than propagating.
    try {
      if (isVar_) {
        return new GVar[0];
      }
      else {
        String[] arem= null;
        // A stored order under "S:"+sortKey, split on '^', fixes the column slots. Example:
        // "a^b^c" with data keys c and a gives [a, c].
        String r= G.vars.getText("S:"+sortKey);
        if (r.length()>0)
          arem= GUtil.getTokens(r, '^');
        // With no stored order, matches keep data order and the array is trimmed to the number
        // found.
        if (arem==null) {
          int jj= data_.length;
          GVar[] tdata= new GVar[jj];
          int i= 0;
          for (int j=0; j<jj; j++) {
            if (data_[j].applies(filter))
              tdata[i++]= data_[j];
          }
          if (i<jj) {
            GVar[] shrtdata= new GVar[i];
            System.arraycopy(tdata, 0, shrtdata, 0, i);
            tdata= shrtdata;
          }
          return tdata;
        }
        else {
          // insert them in the right column
          int jj= data_.length;
          GVar[] tdata= new GVar[arem.length];
          for (int j=0; j<jj; j++) {
            if (data_[j].applies(filter)) {
              // Keys missing from the order are dropped. A duplicate key overwrites the earlier
              // one in its slot.
              int i= GUtil.find(arem, data_[j].key);
              if (i!=-1) {
                tdata[i]= data_[j];
              }
            }
          }
          int i= tdata.length;
          for (int j=0; j<tdata.length; j++) {
            if (tdata[j]==null)
              i--;
          }
          if (i!=tdata.length) {
            GVar[] shrtddata= new GVar[i];
            for (int j=0, h=0; j<tdata.length; j++)
              if (tdata[j]!=null)
                shrtddata[h++]= tdata[j];
            return shrtddata;
          }
          return tdata;
        }
      }
    } catch (Exception e) {
      return new GVar[0];
    }
  }

  /**
   * The input is either a plain number, taken in defCur, or a list like "{A=1.5,B=2}", which gives
   * two entries. The array size is the comma count plus one.
   */
  private GXCurrency[] parseCurrency(String in, String defCur) {
    int jj= in.length();
    if (jj==0)
      return new GXCurrency[0];

    int k= 0;
    for (int i=jj-1; i>=0; i--)
      if (in.charAt(i)==',')
        k++;
    k++;
    GXCurrency[] curss= new GXCurrency[k];
    k= 0;

    int start= 0;
    String acur= null;
    double amt= 0.0;

    int i;
    if (in.charAt(0)!='{') {
      curss[0]= new GXCurrency(defCur, GUtil.str2num(in));
      return curss;
    }

    for (i=0; i<jj; i++) {
      switch (in.charAt(i)) {
      case '{':
        start= i+1;
        break;
      case '=':
        acur= in.substring(start, i);
        start= i+1;
        break;
      case ',':
      case '}':
        amt= GUtil.str2num(in.substring(start, i));
        curss[k]= new GXCurrency(acur, amt);
        start= i+1;
        k++;
        break;
      }
    }
    return curss;
  }

  /** 
   * Method:  GXNode.setVars
   * @param inData
   */
  protected void setVars(GVar[] inData) {
    data_= inData;
  }
}
