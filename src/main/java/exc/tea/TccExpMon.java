package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.gx.G;
import exc.gx.GVar;
import exc.gx.GVarFilter;

import java.util.Hashtable;

/**
 * Keeps every loaded expense in load order in expObjects_ and by code in expHash_. Each expense's
 * index equals its position in the vector, and per-expense flag arrays are indexed the same way.
 */
public class TccExpMon
{                                             // ----------- INITIALIZATION -------------------------
  private GVector expObjects_=null;           // vector list of all expenses
  private Hashtable expHash_=null;            // hashtable resolving code to TccExp objects
  private int expCount_=0;                    // count of expenses
// ---------------------------------------------------------------------------------------------
  protected static final String RECSTOP="%^%";  // recurring stop marker

  protected static final String exp_[]=
  {
    "exc.tea.TccExpense",
    "exc.tea.TccExpense1",
    "exc.tea.TccExpense2",
  };

  protected String lastItemizeCode_="";       // last itemized expense's code
  private TccExp lastItemizeTe_=null;         // last itemized expense object
  private String bitems_=null;                // POP clear expense list
  private boolean blankit_;                   // include/exclude the list
  private Hashtable clist_=null;              // attribute hash for expense browser
// ---------------------------------------------------------------------------------------------
  // check if expense has an itemize list
  protected boolean canItemize(String code,boolean pflow)
  {
    TccExp te;

    te=get(code);
    if (te==null) return false;
    return (pflow?te.pitemize_:te.itemize_)!=null;
  }

  // get expense count
  protected int count()
  {
    return expCount_;
  }

  // enable or disable expense by card filter or code
  protected void enable(GVarFilter ef)
  {
    expOp(ef,null,true);                      // enable by filter
  }

  protected void enable(String expCode,boolean dr)
  {
    expOp(null,expCode,dr);                   // enable by code
  }

  /**
   * With a filter, every expense is tested and the filter result replaces dr for each one. With a
   * code, dr applies to all expenses whose code starts with ecode, so ecode "A" also hits "AB" and
   * an empty ecode hits all.
   */
  private void expOp(GVarFilter ef,String ecode,boolean dr)
  {
    int i,icount;
    boolean wet,match;
    TccExp te;
    TccSpread spread;
    TccCard card;
    TccExpense expense[];

    expense=new TccExpense[exp_.length];      // local ref to all expense panels
    for (i=0; i<exp_.length; i++) expense[i]=(TccExpense)G.getObject(exp_[i]);
    spread=(TccSpread)G.getObject("exc.tea.TccSpread");
    card=(TccCard)G.getObject("exc.tea.TccCard");

    wet=false;
    icount=expObjects_.size();

    for (i=0; i<icount; i++)
    {
      te=(TccExp)expObjects_.elementAt(i);
      if (ef!=null)
      {
        dr=te.filter_.applies(ef);            // expense/version or key
        match=true;
       }
      else match=te.code_.startsWith(ecode);

      if (match)
      {
        // wet is set only when the state really flips. For example, enabling (dr true) changes
        // only entries whose delete_ is still true.
        wet|=(te.delete_==dr);                // as long something was done
        te.delete_=!dr;
      }
    }

    if (wet)                                  // anything changed?
    {
      // Panels not yet started only get reload_ set, so they pick up the change when they start.
      for (i=0; i<expense.length; i++)        // reload all expense panels
       if (expense[i]!=null)                  // this one exists
         if (expense[i].isStarted())          // is it activated?
          expense[i].loadExpenses();          // yes, reload
         else expense[i].reload_=true;        // no, mark for future
      if (spread!=null)
       if (spread.isStarted())
         spread.loadExpenses();
    }
  }
// ---------------------------------------------------------------------------------------------
  // force itemize for new line
  protected void forceItemize(String line,boolean jf,String ab)
  {
    TccExp te;
    int len;

    te=get(line);
    if (te!=null)
    {
      len=ab.length();
      // An empty ab sets both flags; otherwise 'E' selects the expense flag and 'C' the pflow
      // flag.
      if (len==0||ab.indexOf('E')!=-1) te.itemforce_=jf;
      if (len==0||ab.indexOf('C')!=-1) te.pitemforce_=jf;
    }
  }

  // get item objec for index
  protected TccExp get(int i)
  {
    TccExp te;

    // An out-of-range index and a disabled (delete_) entry both yield null.
    try
    {
      te=(TccExp)expObjects_.elementAt(i);
      if (te.delete_) return null;            // has to be visible
      return te;
    }
    catch (Exception e) { return null; }
  }

  // get item object for line key
  protected TccExp get(String key)
  {
    // Unlike get(int), this does not check delete_, so disabled expenses are still returned.
    return (TccExp)expHash_.get(key);
  }

  // get item object for line key, visibility required
  protected TccExp get(String key,boolean[] kx)
  {
    TccExp te;

    te=get(key);
    if (te!=null)
     if (kx==null||kx[te.index]) return te;
    return null;
  }

  // return expense custom attribute list for type
  protected TccExpAttr[] getCList(String type)
  {
    int i,i2,i3,j,jcount;
    GRow crows;
    GRow crow;
    TccExpAttr attr,attrs[];
    String vn,ec;
    String[] al;

    // Results are cached per type string. A type whose list is empty returns null before the put,
    // so it is rebuilt on every call.
    attrs=(TccExpAttr[])clist_.get(type);
    if (attrs==null)
    {
      // Each '^' token names one list. Column 0 is the attribute slot. In column 1, 'N' as the
      // first char hides it and 'N' as the second makes it optional. A missing char leaves the
      // default true.
      al=GUtil.getTokens(type,'^');
      attrs=new TccExpAttr[2];
      attr=null;

      for (j=0; j<al.length; j++)
      {
        crows=G.getList(al[j]);
        jcount=crows.count();
        if (jcount==0) return null;

        attr=new TccExpAttr();
        for (i=0; i<jcount; i++)
        {
          crow=crows.getRow(i);
          i2=(int)crow.getNumber(0);
          ec=crow.getText(1);
          attr.vis_[i2]=true;
          try { attr.vis_[i2]=(ec.charAt(0)!='N'); } catch (Exception e1) {};
          attr.req_[i2]=true;
          try { attr.req_[i2]=(ec.charAt(1)!='N'); } catch (Exception e1) {};
          // A hidden attribute is never required.
          if (!attr.vis_[i2]) attr.req_[i2]=false;
          i3=crow.count();
          if (i3>2)
          {
            vn=crow.getText(2);
            if (vn.length()>0) attr.str_[i2][0]=vn;
            if (i3>3)
            {
              vn=crow.getText(3);
              if (vn.length()>0) attr.str_[i2][1]=vn;
            }
           }
           // Slot 16 always follows the visibility of slot 9.
           if (i2==9) attr.vis_[16]=attr.vis_[i2];
        }
        attrs[j]=attr;
      }
      // With a single token, both slots share the same attribute object.
      if (j==1) attrs[1]=attr;
      clist_.put(type,attrs);
    }
    return attrs;
  }

  // return expense pop card visibility
  protected TccExp getCard(String line,boolean[] visible)
  {
    TccExp expense;

    expense=get(line);
    if (expense!=null)
     if (!visible[expense.index])           // visible already
      if (!expense.pop_)                    // not popable
        expense=null;                       // then no
    return expense;
  }

  /**
   * POP<item[0]> lists codes as /code/, and a leading '!' turns the list into an exclusion list.
   * Only non-null entries of visible are written. An empty POP value makes everything visible and
   * returns false.
   */
  protected boolean getCard(String[] item,boolean[] visible)
  {
    TccExp expense,tee;
    String str,code;
    boolean wet,inclusive,drop,listed;
    int i,len,visibles;

    str=G.vars.getText("POP"+item[0]);         // what does card require?
    wet=false;
    visibles=0; expense=null; tee=null;
    drop=false;

    if (str.length()>0)
    {
      inclusive=(str.charAt(0)!='!');          // exclude requires !
      len=expCount_;                           // visibility count
      for (i=0; i<len; i++)
      {
        expense=get(i);
        if (expense!=null)
        {
          code=expense.code_;
          drop|=item[2].equals(code);
          visible[i]=(expense!=null&&(expense.vis_||expense.pop_));
          visible[i]&=(inclusive!=(str.indexOf("/"+code+"/")==-1));
          if (visible[i])
          {
            if (tee==null) tee=expense;
            visibles++;
          }
          wet|=visible[i];
        }
      }
      // tee is set whenever visibles is 1. A lone category expense means the card is dropped.
      if (visibles==1&&tee.icat_)             // singular category model
      {
        item[1]=""; item[0]="";               // not a card
        return true;
      }
      if (visibles==1&&!tee.icat_)
      {
        item[0]=tee.code_;
        item[1]=tee.text_;
        return wet;
      }

      if (wet)
      {
        str="";
        if (!drop) str="Y";                    // current item is not an expense
        else
        {
          // A missing POP_CLREXP list counts as containing every code.
          listed=(bitems_==null||bitems_.indexOf(item[2])!=-1);
          // Clearing only happens when item[4] equals item[1]. blankit_ clears listed codes;
          // otherwise unlisted codes are cleared, but only when a list exists.
          if (item[4].equals(item[1]))
          {
            if (blankit_&&listed) str="Y";
            if (!blankit_&&!listed&&bitems_!=null) str="Y";
          }
        }
        if (str.equals("Y"))
        { item[1]=""; item[0]=""; }
        else
        { item[0]=item[2]; item[1]=item[3]; }
      }
    }
    else for (i=0; i<visible.length; i++) visible[i]=true;
    return wet;
  }

  // return itemize dynamics
  private void getItemInfo(String str,boolean[] items,boolean[] dash)
  {
    int i,k,l2;
    TccExp te;
    boolean item_esc;

    item_esc=(str.indexOf('!')!=-1);
    l2=expCount_;
    for (i=0; i<l2; i++)
    {
      te=get(i); k=-1;
      dash[i]=true;
      if (te!=null)
      {
        if (te.child_&&item_esc)
        {
          items[i]=false;
          continue;
        }
        k=str.indexOf("/"+te.code_+"/"); // search for expense token
      }
      items[i]=(k==-1?item_esc:!item_esc);

      if (items[i])
       dash[i]=!(k>0&&str.charAt(k-1)=='-'); // '-' before the token clears the flag
    }
  }

  // get itemize line for D&S
  protected void getItemize(String ecode,boolean[] itemVisible,boolean pflow,TccExpBase teb,GRow expRow)
  {
    int i;
    TccExp tee;
    boolean[] itemFlags;

    // Special engines fill itemVisible themselves and bypass the flag arrays.
    if (teb.itemizeSelect(expRow,expObjects_,itemVisible)) // check special engines
      return;

    if (lastItemizeCode_.equals(ecode))      // was it recent
     tee=lastItemizeTe_;                     // use the cache
    else
      tee=get(ecode);                        // get the expense object

    // The cache is only updated for a known expense.
    if (tee==null) return;                   // unknown expense

    itemFlags=(pflow?tee.pitemize_:tee.itemize_); // array of flags
    if (itemFlags==null)
      for (i=0; i<itemVisible.length; i++) itemVisible[i]=true;
    else System.arraycopy(itemFlags,0,itemVisible,0,itemVisible.length); // length should be same as expCount
    lastItemizeCode_=ecode;                  // cache expense object for speed
    lastItemizeTe_=tee;
  }

  // get expense stop flag
  protected boolean getStop(String key)
  {
    TccExp expense;

    expense=get(key);
    if (expense!=null)
      return expense.getStop();

    // For an unknown key, only the recurring stop marker counts as a stop.
    return (key.equals(RECSTOP));
  }

  // get visibility array
  protected boolean[] getVisible()
  {
    int k;
    boolean[] v;

    v=new boolean[expCount_];
    for (k=0; k<v.length; k++)
     v[k]=((TccExp)expObjects_.elementAt(k)).vis_;
    return v;
  }

  // get code index
  protected int indexOf(String code)
  {
    TccExp expense;

    expense=get(code);
    if (expense!=null) return expense.index;
    return -1;
  }

  // get index with visibility detection
  protected int indexOf(String code,boolean[] v)
  {
    TccExp expense;

    expense=get(code);
    if (expense!=null)
     if (v==null||v[expense.index])
      return expense.index;
    return -1;
  }

  // initialize itemize engines
  protected void initItemize()
  {
    TccExp expense;
    boolean[] p,pp;
    boolean on,flag;
    Object v;
    String str1,str2,str3,itemrec[],itemrec2[];
    int i,j,l2;

    // A generic record with "/XXX/" is specialised per code. Example: "Y/XXX/B/" gives "Y/A/B/"
    // for code A. Without the marker, the generic text is used unchanged.
    str1=G.vars.getText("ITEMXXX");          // generic itemize record break down
    j=str1.indexOf("/XXX/");                 // this is for generic itemize params
    itemrec=null;
    if (j!=-1)
    {
      itemrec=new String[2];
      itemrec[0]=str1.substring(0,j);
      itemrec[1]=(str1.substring(j+4));
    }

    str2=G.vars.getText("PITEMXXX");         // generic PPP itemize record break down
    j=str2.indexOf("/XXX/");                 // this is for generic itemize params
    itemrec2=null;
    if (j!=-1)
    {
      itemrec2=new String[2];
      itemrec2[0]=str2.substring(0,j);
      itemrec2[1]=(str2.substring(j+4));
    }

    l2=expCount_;

    p=null;
    pp=null;
    for (i=0; i<l2; i++)
    {
      expense=get(i);
      if (expense!=null)
      {
        v=G.vars.getVar("ITEM"+expense.code_);
        if (v==null)                         // no own record, use the generic one
        {
          str3=str1;
          if (itemrec!=null) str3=itemrec[0]+"/"+expense.code_+itemrec[1];
          if (str3.length()==0) str3=null;   // empty record means no itemize
        }
        else
        {
          str3=(String)v;
          if (str3.length()==0) str3=null;   // empty record means no itemize
        }
        if (str3!=null)
        {
          p=new boolean[l2];
          pp=new boolean[l2];
          getItemInfo(str3,p,pp);
          expense.itemize_=p; expense.itemizeop_=pp;
          // A record starting with 'Y' forces itemizing.
          expense.itemforce_=(str3.charAt(0)=='Y');
        }

        v=G.vars.getVar("PITEM"+expense.code_);
        if (v==null)                         // no own record, use the generic one
        {
          str3=str2;
          if (itemrec2!=null) str3=itemrec2[0]+"/"+expense.code_+itemrec2[1];
          if (str3.length()==0) str3=null;   // empty record means no itemize
        }
        else
        {
          str3=(String)v;
          if (str3.length()==0) str3=null;   // empty record means no itemize
        }
        if (str3!=null)
        {
          p=new boolean[l2];
          pp=new boolean[l2];
          getItemInfo(str3,p,pp);
          expense.pitemize_=p; expense.pitemizeop_=pp;
          expense.pitemforce_=(str3.charAt(0)=='Y');
        }
      }
    }

    str1=G.vars.getText("POPREC");
    if (str1.length()!=0)
    {
      // A first char of 'Y' turns the flag on by default. Any code found in the text flips it, by
      // plain substring search.
      on=(str1.charAt(0)=='Y');
      for (i=0; i<l2; i++)
      {
        expense=get(i);
        if (expense!=null)
        {
          flag=on;
          if (str1.indexOf(expense.code_)!=-1) flag=!flag;
          expense.poprec_=flag;
        }
      }
    }

    str1=G.vars.getText("INTERREC");
    if (str1.length()!=0)
    {
      on=(str1.charAt(0)=='Y');
      for (i=0; i<l2; i++)
      {
        expense=get(i);
        if (expense!=null)
        {
          flag=on;
          if (str1.indexOf(expense.code_)!=-1) flag=!flag;
          expense.irec_=flag;
        }
      }
    }
  }

  // load expenses
  protected void load()
  {
    int i,j;
    TccExp te;
    String str1,st2[][],st3[],st4[];
    GVar var[];
    StringBuffer catd;

    // Each load starts a fresh attribute cache, so getCList rebuilds from the current lists.
    clist_=new Hashtable(40);                // attribute hash for expense browser
    blankit_=true; bitems_=null;
    str1=G.vars.getText("POP_CLREXP");
    if (str1.length()>0)
    {
      // A 'Y' first char sets blankit_, and the text after '~' is the code list used by getCard.
      blankit_=(str1.charAt(0)=='Y');
      j=str1.indexOf('~');
      if (j!=-1)
       bitems_=str1.substring(j+1);
    }
    lastItemizeCode_="";

    var=(G.vars.getVars("EXP"));
    str1=G.vars.getText("VLABELS");
    st3=GUtil.getTokens(str1,'~');
    st2=new String[st3.length][];
    for (i=0; i<st2.length; i++) st2[i]=GUtil.getTokens(st3[i],'^');

    expObjects_=new GVector(var.length+10);            // initialize array of objects
    expObjects_.removeAllElements();
    // The hash is reused across loads but cleared. With a duplicate code, the later expense wins
    // in the hash while both stay in the vector.
    if (expHash_==null) expHash_=new Hashtable(var.length+10); // exp hash, if needs be
    expHash_.clear();
    expCount_=0;

    st4=null;
    G.vars.getText("DEPAY");
    catd=new StringBuffer();
    try
    {
      for (i=0; i<var.length; i++)
      {
        st4=GUtil.getTokens((String)var[i].getValue(),'~');
        str1=G.vars.getText("CAT"+st4[0]);
        // A non-empty CAT<code> variable marks the expense as a category; its value lists child
        // codes separated by '/'.
        te=new TccExp(var[i].getFilter(),var[i].getKey(),st4,st2,str1.length()>0);
        te.index=expCount_;
        expObjects_.addElement(te);
        expHash_.put(te.code_,te);
        expCount_++;
        if (te.icat_)
        {
          catd.append(str1);
          catd.append('/');
        }
      }
    }
    catch (Exception e) { GUtil.abort("Can not create expense="+st4[0]); return; }

    // prepare parent/children categories
    if (catd.length()>0)
    {
      // Every code named by any category becomes a child, which getItemInfo excludes in '!' mode.
      st3=GUtil.getTokens(catd.toString(),'/');
      for (i=0; i<st3.length; i++)
       if (st3[i].length()>0)
       {
        te=get(st3[i]);
        if (te!=null) te.child_=true;
       }
    }
  }
}
