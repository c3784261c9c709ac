/*
 * Reviews the receipt status of claim lines. loadList gathers expense lines marked YES in field
 * 16, including those nested under ADV or ADC lines. It also adds each line's receipt sub-rows and
 * the standalone receipts from TccBase.getReceipts. Every list entry is a GRow with display fields
 * 1 to 8, the line kind at TYPE and the source row at DATA. Selecting an entry loads it into
 * grBuffer, to which the edit fields are bound. Update then checks the answer and copies the
 * receipt flag and reason back into the source row.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.com.WCDate;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GDate;
import exc.gx.GEntry;
import exc.gx.GGroupbox;
import exc.gx.GList;
import exc.gx.GNumber;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GText;
import exc.gx.GXItem;
import exc.gx.GYesNo;

import java.awt.Color;

public class TccRec extends GPanel
{
  private static final
  int DATE=0, AMOUNT=1, EXPENSE=2, RECEIPT=3;
  private static final
  int YDELTA=19,
  CXBUT=50;

  // Init
  private GRow grBuffer=null;
  private GRow theData_=null;
  private GRow theRecs_=null;

  //---------------
  // Components

  private GDate fDate=null;
  private GNumber fAmt=null;
  private GEntry fExpense=null;
  private GYesNo fRec=null;
  private GEntry fRecWhy=null;
  private GText fTotal=null;
  private GButton fAdd=null;

  private GList lst=null;

  private boolean fWrite_;
  /**
   * Maps a list column to the row field it is sorted by: column 0 to receipt flag 1, 1 to date 3,
   * 2 to amount 4, 3 to expense text 6.
   */
  private int[] FLDS_ = {1,3,4,6};

  private static final String MSGYESNO=G.gs("PYN");
  /**
   * YES and NO joined by a slash. indexOf on this string is used as a test for whether a receipt
   * answer is a valid yes or no.
   */
  private static final String YESNO=(new StringBuffer(YES).append("/").append(NO)).toString();
  private boolean needInput_;
  private String pcur_=null;

  private static final int TYPE=9;
  private static final int DATA=10;

  private static final int EXP=0;
  private static final int REC=1;

  public TccRec()
  {
    setSize(485,280);
  }

  /**
   * Stops at the first entry whose receipt flag is still "???". It selects that entry, shows the
   * yes/no prompt only when asked to, and returns false.
   */
  private boolean checkList(boolean showerror)
  {
    GRow r=null;
    int nRows=0;

    nRows=lst.count();
    for (int i=0; i<nRows; i++)
    {
      r=(GRow)lst.getObject(i);
      if (r.getText(1).equals("???"))
      {
        lst.select(i);
        if (showerror) error(fRec,MSGYESNO);
        return false;
      }
    }
    return true;
  }

  /**
   * Maps an expense row's fields into the list layout. Field 17 becomes receipt flag 1, date 2
   * becomes 3, amount 3 becomes 4, text 25 becomes 5 (passed to G.formatC with the amount), text 1
   * becomes 6, type code 0 becomes 7 and reason 41 becomes 8.
   */
  private GRow createFromExp(GRow r)
  {
    GRow r2=new GRow();

    r2.setText(1,r.getText(17));
    r2.setText(2,r.getText(16));
    r2.setDate(3,r.getDate(2));
    r2.setText(4,r.getText(3));
    r2.setText(5,r.getText(25));
    r2.setText(6,r.getText(1));
    r2.setText(7,r.getText(0));
    r2.setText(8,r.getText(41));
    r2.setNumber(TYPE,EXP);
    r2.setRow(DATA,r);
    return r2;
  }

  private GRow createFromRec(GRow r)
  {
    // Receipt rows already use the list layout, so a copy only needs the kind and a link to the
    // source row.
    GRow r2=(GRow)r.copy();
    r2.setNumber(TYPE,REC);
    r2.setRow(DATA,r);
    return r2;
  }

  private String[] formatLine(GRow r)
  {
    String s[]=new String[4];
    s[0]=r.getText(1);
    s[1]=WCDate.getMDY(r.getDate(3));

    double d=r.getNumber(4);
    // An amount of zero is shown blank instead of formatted.
    if (d!=0.0)
    {
      s[2]=G.formatC(d,r.getText(5),false);
    }
    else
    {
      s[2]="";
    }
    s[3]=r.getText(6);
    return s;
  }

  /**
   * Every lst access is guarded, so this also serves to count lines and set needInput_ when the
   * list does not exist yet. It returns how many lines qualify.
   */
  private int loadList()
  {
    GRow drLine=null;
    GRow dr=null;
    int count=0;
    int nLines=0;

    theData_=G.data.getRow("EXP");
    count=theData_.count();

    needInput_=false;

    if (lst!=null)
      lst.removeAll();
    for (int i=0; i<count; i++)
    {
      drLine=theData_.getRow(i);
      if (drLine.getText(16).equals(YES))
      {
        if (lst!=null)
        {
          dr=createFromExp(drLine);
          lst.add(formatLine(dr),dr);
        }
        nLines++;
      }
      else if (drLine.getText(0).equals("ADV")
               || drLine.getText(0).equals("ADC"))
      {
        GRow adv=drLine.getRow(46);
        int countadv=adv.count();
        for (int j=0; j<countadv; j++)
        {
          GRow advLine=adv.getRow(j);
          if (advLine.getText(16).equals(YES))
          {
            if (lst!=null)
            {
              dr=createFromExp(advLine);
              lst.add(formatLine(dr),dr);
            }
            nLines++;
          }
        }
      }
      GRow exr=drLine.getRow(106);
      int countexr=exr.count();
      if (countexr>0)
      {
        for (int j=0; j<countexr; j++)
        {
          dr=exr.getRow(j);
          // needInput_ becomes true as soon as any receipt's flag is not found in YESNO.
          needInput_|=(YESNO.indexOf(dr.getText(1))==-1);
          if (lst!=null)
          {
            GRow r=createFromRec(dr);
            lst.add(formatLine(r),r);
          }
          nLines++;
        }
      }
    }

    // count is reused here for the standalone receipts, so the sort below only happens when there
    // is at least one of them.
    theRecs_=TccBase.getReceipts();
    count=theRecs_.count();

    for (int i=0; i<count; i++)
    {
      dr=theRecs_.getRow(i);
      needInput_|=(YESNO.indexOf(dr.getText(1))==-1);
      if (lst!=null)
      {
        GRow r=createFromRec(dr);
        lst.add(formatLine(r),r);
      }
      nLines++;
    }

    if (lst!=null && lst.count()>0)
    {
      if (count>0)
      {
        lst.sort(0,true);
      }
      lst.select(0);
    }

    return nLines;
  }

  /**
   * Message 100 validates the edit fields and writes them back. from may be a Boolean that turns
   * off error prompts, which is how onClose runs it silently.
   */
  public boolean onChange(int msg,Object from,Object obj,Object extra)
  {
    boolean retval=true;

    switch (msg)
    {
      case 100: // Update record.
        {
          boolean promptUser=true;
          if (from instanceof Boolean)
            promptUser=((Boolean)from).booleanValue();

          String sRec=fRec.getText();

          if (YESNO.indexOf(sRec)==-1)
          {
            if (promptUser) error(fRec,MSGYESNO);
            return false;
          }
          // Answering NO is refused for expense types whose code in field 7 is flagged by
          // TccBase.exp.getStop.
          if (sRec.equals(NO))
          {
            GRow dr=(GRow)lst.getSelectedObject();
            if (TccBase.exp.getStop(dr.getText(7)))
            {
              if (promptUser) error(fRec,G.gs("RMB"));
              return false;
            }
          }
          if (fRecWhy.isVisible())
          {
            if (fRecWhy.isBlank())
            {
              if (promptUser) error(fRecWhy,REQUIRED);
              return false;
            }
          }
          else
          {
            // When the reason field is hidden it is cleared, so no earlier reason is written back.
            fRecWhy.clear();
          }

          // Handle line.
          GRow dr=(GRow)grBuffer.copy();
          String line[]=formatLine(dr);

          GRow row=(GRow)lst.getSelectedObject();
          GRow rowOrig=row.getRow(DATA);
          // TYPE holds 0 for expense lines (EXP) and 1 for receipts (REC).
          int lineType=(row.getNumber(TYPE)==0.0?EXP:REC);

          int col;
          String val;
          col=1;
          val=dr.getText(col);
          row.setText(col,val);
          // An expense source row keeps the receipt flag in field 17 and the reason in field 41,
          // while a receipt row uses fields 1 and 8, the same as the list layout.
          col=(lineType==EXP?17:1);
          rowOrig.setText(col,val);

          col=8;
          val=dr.getText(col);
          row.setText(col,val);
          col=(lineType==EXP?41:8);
          rowOrig.setText(col,val);

          if (lineType==EXP)
          {
            // Check for advances.  If this is one then it will be in
            // the advance rows as well as being in the main list.  Set these to
            // the same values.
            GRow adv=rowOrig.getRow(46);
            int nAdv=adv.count();
            String rec=dr.getText(1);
            String why=dr.getText(8);
            for (int i=0; i<nAdv; i++)
            {
              GRow rAdv=adv.getRow(i);
              rAdv.setText(17,rec);
              rAdv.setText(41,why);
            }
          }
          lst.replace(line,row);
          ((TccExpense)G.getObject("exc.tea.TccExpense")).
          reloadBuffer();
          setCursor(fRec);
        }
        break;

      case 101: // Close button.
        // The panel closes only when the current entry saves and no entry is still marked "???".
        if (onChange(100) && checkList(true))
          close();
        break;

      case 200: // Select a line in the list.
        {
          GRow row=(GRow)extra;
          // extra is the row of the clicked entry, so the edit fields show its values.
          grBuffer.load(row);
          fAdd.setEnabled(!G.isProtected());
          setCursor(fRec);
          reset();
        }
        break;

      case 400: // Receipt field changed.
        reset();
        break;

      case 1000: // LOCK
        {
          int nLines;
          nLines=loadList();
          String[] result=(String[])extra;
          // result[0] is always "P". result[1] is "Y" when some receipt still lacks a valid yes/no
          // answer and "N" otherwise. The lock succeeds only when there is at least one line.
          if (needInput_)
          {
            result[0]="P";
            result[1]="Y";
          }
          else
          {
            result[0]="P";
            result[1]="N";
          }
          return nLines>0;
        }
      case 1800: // Title
        {
          String[] info=(String[])from;
          info[0]=G.gs("RE2");
        }
        break;
    }
    return retval;
  }

  public boolean onClose(Object extra)
  {
    // A Boolean extra closes the panel without any checks. Otherwise extra is a boolean array
    // whose first element says whether the user asked to close, and error prompts are shown only
    // in that case.
    if (extra instanceof Boolean)
      return true;
    boolean isUserRequest=((boolean[])extra)[0];
    if (!onChange(100,new Boolean(isUserRequest),null,null))
      return false;
    if (!checkList(isUserRequest))
      return false;
    return true;
  }

  public boolean onOpen()
  {
    fTotal.setText(G.gss("NR1",f(loadList())));
    reset();
    if (isPop())
      setTitle(G.gs("RE2"));
    return true;
  }

  public void onStart()
  {
    pcur_=G.exr.getPCurrency().getCode(G.vars.getText("POP_CUR").equals("I"));

    fWrite_=GUtil.isWrite();

    lst=new GList();
    lst.setSort(true);
    lst.setMessage(200);
    lst.addColumn(75,G.gs("REC"),4);
    lst.addColumn(75,G.gs("DTE"),4);
    lst.addColumn(75,G.gs("AMT"),3);
    lst.addColumn(225,G.gs("EXP"),2);
    lst.setNewLine(false);
    add(8,108,0,165,lst);

    grBuffer=new GRow();

    GXItem box=new GGroupbox();
    box.setBackground(G.COLOR_PANEL_BACKGROUND);
    box.setBorder(Color.black);
    add(10,10,465,100,box);

    GPicture receipt=new GPicture("rec5.gif");
    add(15,15,receipt);

    fTotal=new GText();
    add(10,40,fTotal);

    int y=18;
    int x=150;
    int cy=18;

    // Each field is bound to a grBuffer index that matches the list layout: date 3, amount 4,
    // expense 6, receipt flag 1 and reason 8.
    fDate=new GDate(grBuffer.defineDate(3));
    fDate.setBackground(Color.lightGray);
    fDate.setProtect(true);
    fDate.setMessage(302);
    fDate.setKeyMessage(302);
    fDate.setLabelc(G.gs("DTE"));
    add(x,y,120,cy,fDate);
    y+=YDELTA;
    fAmt=new GNumber(grBuffer.defineNumber(4));
    fAmt.setProtect(true);
    fAmt.setBackground(Color.lightGray);
    fAmt.setMessage(300);
    fAmt.setKeyMessage(300);
    fAmt.setLabelc(G.gs("AMT"));
    add(x,y,120,cy,fAmt);
    // With write access, the amount and expense fields are released from the panel protection; the
    // date field stays protected.
    if (fWrite_) fAmt.setProtectPanel(false);
    y+=YDELTA;
    fExpense=new GEntry(grBuffer.defineText(6));
    fExpense.setProtect(true);
    fExpense.setBackground(Color.lightGray);
    fExpense.setMessage(301);
    fExpense.setKeyMessage(301);
    fExpense.setLabelc(G.gs("EXP"));
    add(x,y,225,cy,fExpense);
    if (fWrite_) fExpense.setProtectPanel(false);
    y+=YDELTA;
    fRec=new GYesNo(grBuffer.defineText(1));
    fRec.setMessage(400);
    fRec.setLabelc(G.gs("RSB"));
    add(x,y,57,18,fRec);
    fRecWhy=new GEntry(grBuffer.defineText(8));
    fRecWhy.setLabelc(G.gs("WHY"));
    add(fRec.right()+30,y,135,18,fRecWhy);

    // Buttonbox.
    {
      int XBUT = 410;
      box=new GGroupbox();
      box.setBackground(Color.lightGray);
      box.setBorder(Color.black);
      add(XBUT-15,10,80,103,box);
      GButton b;
      GButtonGroup g = new GButtonGroup();
      add(g);
      fAdd=new GButton(UPDATE);
      fAdd.setMessage(100);
      add(XBUT,20,CXBUT,20,fAdd);
      fAdd.setEnabled(false);
      g.add(fAdd);
      g.setDefault(fAdd);
      // The Close button exists only when the panel is shown as a pop-up.
      if (isPop())
      {
        b=new GButton(CLOSE);
        b.setMessage(101);
        add(XBUT,45,CXBUT,20,b);
        g.add(b);
      }
    }
    setCursor(fRec);
  }

  private void reset()
  {
    // The reason field is shown only for a NO answer. The cursor moves to it when it is empty, and
    // it is emptied when hidden.
    boolean on=fRec.getText().equals(NO);
    fRecWhy.setVisible(on);
    if (on && fRecWhy.isBlank()) setCursor(fRecWhy);
    else if (!on) fRecWhy.setText("");
  }

  public boolean sortList(GVector v,int col,boolean reverse)
  {
    // col is a list column from 0 to 3, which FLDS_ turns into the row field to sort by.
    GUtil.sortList(v,reverse,FLDS_[col]);
    return true;
  }
}
