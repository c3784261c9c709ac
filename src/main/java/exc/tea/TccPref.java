/*
 * Lets the user choose which visible expense types go into a preference list and in what order.
 * onStart must run first: it builds the two lists, the buttons and drOptions, the OPTIONS row of
 * profile part 2. onOpen then fills the left list from TccBase.exp and the right list from the
 * codes stored in row 2 of drOptions. The buttons and list clicks arrive as messages in onChange,
 * and each one ends in setButtons. onClose writes the right list's codes back into row 2.
 */
package exc.tea;

import exc.com.GRow;
import exc.fe.FePref;
import exc.fe.FeProfile;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GList;
import exc.gx.GPanel;
import exc.gx.GText;

import java.awt.Color;
import java.awt.Font;

public class TccPref extends GPanel
{
  static final int cySpace=3;
  static final int cxNumber=120;
  static final int cxYesNo=57;
  static final int cxCol1=300;

  /**
   * Filled in onStart with y positions 21 apart, starting at 30: line[0]=30, line[1]=51,
   * line[2]=72.
   */
  int[] line=new int[12];

  private GRow drOptions=null;

  GList lst1=null;
  GList lst2=null;
  GButton fAdd=null;
  GButton fRemove=null;
  GButton fApply=null;
  GButton fUp=null;
  GButton fDown=null;

  private int lastSelected_=-1;
  GRow allforms_=null;
  private int lastCount_=-1;

  private void applyChanges()
  {
    // A fresh row is built so that removed entries do not survive. Position i takes the code of
    // the i-th entry in the right list, so the stored order is the order shown.
    GRow drtemp=new GRow();
    int nSel=lst2.count();
    for (int i=0; i<nSel; i++)
    {
      TccExp e=(TccExp)lst2.getObject(i);
      drtemp.setText(i,e.code_);
    }
    drOptions.setRow(2,drtemp);
  }

  public boolean onChange(int msg, Object from, Object obj, Object extra)
  {
    boolean result=true;
    switch(msg)
    {
      // The chosen entry is appended to the right list. If something there was already selected,
      // the new entry is moved to just below that selection, unless the selection already sits
      // there. For example, with three entries and index 0 selected, the new entry goes from index
      // 3 to 1 and becomes the selection.
      case 100: // add
        {
          int sel=lst2.getSelectedIndex();
          if (lst1.getSelectedIndex()!=-1)
          {
            lst2.add(lst1.getSelectedItem(),lst1.getSelectedObject());
            if (sel!=-1 && sel+1!=lst2.getSelectedIndex())
            {
              lst2.move(lst2.count()-1,sel+1);
              lst2.select(sel+1);
            }
            setButtons();
          }
        }
        break;

      case 200: // Remove
        lst2.delete(lst2.getSelectedIndex());
        setButtons();
        break;

      // A double click in the left list works like the Add button; a single selection only
      // refreshes which buttons are enabled.
      case 300: // Selection or double click in lst1
        if (GPanel.getText(obj).equals("DCLICK"))
        {
          onChange(100);
        }
        else
        {
          setButtons();
        }
        break;

      case 400: // Selection or double click in lst2
        if (GPanel.getText(obj).equals("DCLICK"))
        {
          onChange(200);
        }
        else
        {
          setButtons();
        }
        break;

      // No bounds check is made here, because setButtons enables Up only when the selection index
      // is above 0.
      case 500: // Up
        {
          int sel=lst2.getSelectedIndex();
          lst2.move(sel,sel-1);
          lst2.select(sel-1);
          setButtons();
        }
        break;

      // setButtons enables Down only when the selection is above -1 and below count-1, which keeps
      // sel+1 inside the list.
      case 600: // Down
        {
          int sel=lst2.getSelectedIndex();
          lst2.move(sel,sel+1);
          lst2.select(sel+1);
          setButtons();
        }
        break;

      // Whether the panel may be locked depends on G.hasRights("U").
      case 1000: // lock
        result=G.hasRights("U");
        break;
    }
    return result;
  }

  public boolean onClose(Object extra)
  {
    applyChanges();
    return true;
  }

  public boolean onOpen()
  {
    int nEx=TccBase.exp.count();
    int sel=lastCount_;
    lst1.removeAll();
    // Only non-null entries whose vis_ flag is set are offered for choosing.
    for (int i=0; i<nEx; i++)
    {
      TccExp e=TccBase.exp.get(i);
      if (e!=null && e.vis_)
        lst1.add(e.text_,e);
    }

    lst2.removeAll();
    GRow dr_opt=drOptions.getRow(2);
    int count=dr_opt.count();
    int found=0;
    // Each stored code is looked up in TccBase.exp, and codes that are no longer found are
    // skipped. Because of this, the next onClose rewrites row 2 without them.
    for (int i=0; i<count; i++)
    {
      int index=TccBase.exp.indexOf(dr_opt.getText(i));
      if (index!=-1)
      {
        TccExp e=TccBase.exp.get(index);
        if (e!=null)
          lst2.add(e.text_,e);
      }
    }
    setButtons();
    return true;
  }

  public void onStart()
  {
    TccBase.onStartEx();

    int d=21,y=30;
    // drOptions is taken from profile part 2 here; onOpen and applyChanges both depend on it being
    // set.
    drOptions=FeProfile.getPart(FePref.getData(),2).getRow("OPTIONS");
    allforms_=FeProfile.getPart(FePref.getData(),1);
    for (int i=0; i<line.length; i++)
    {
      line[i]=y;
      y+=d;
    }

    GText ct=new GText();
    ct.setText(G.gs("CSE"));
    ct.setFont(G.getFont("Helvetica",Font.BOLD,12));
    ct.setForeground(G.COLOR_SELECTED);
    add(20,4,ct);

    y=30;
    int height=162;
    int x=50;
    int width=70;
    lst1=new GList();
    lst1.setBorder(Color.black);
    lst1.addColumn(cxNumber,G.gs("EX1"));
    lst1.setMessage(300);
    add(x,y,0,height,lst1);

    x=lst1.right()+20;
    fAdd=new GButton(new StringBuffer(ADD).append(" >>").toString());
    fAdd.setMessage(100);
    add(x,y+15,width,20,fAdd);

    String s="<< ";
    fRemove=new GButton(new StringBuffer(s).append(G.gs("REM")).toString());
    fRemove.setMessage(200);
    add(x,y+45,width,20,fRemove);

    // The arrows sit 17 pixels left of where the right list starts, at lst1.right()+cxNumber. Up
    // is at y=90 and Down at y=106.
    x=lst1.right()+cxNumber-17;
    y=y+60;
    fUp=new GButton();
    fUp.setPicture("miniuar.gif");
    fUp.setMessage(500);
    add(x,y,16,16,fUp);

    y=y+16;
    fDown=new GButton();
    fDown.setPicture("minidar.gif");
    fDown.setMessage(600);
    add(x,y,16,16,fDown);

    x=lst1.right()+cxNumber;
    y=30;
    lst2=new GList();
    lst2.setBorder(Color.black);
    lst2.addColumn(cxNumber,G.gs("STE"));
    lst2.setMessage(400);
    add(x,y,0,height,lst2);
  }

  private void setButtons()
  {
    String selected=lst1.getSelectedItem();
    // Add is enabled only when the left list has a selection whose text is not already in the
    // right list, which keeps the same entry from being added twice.
    boolean enable=selected==null?false:lst2.find(selected)==-1;
    fAdd.setEnabled(enable);
    // Remove depends only on the right list being non-empty, not on whether an entry in it is
    // selected.
    enable=lst2.count()>0;
    fRemove.setEnabled(enable);
    int sel=lst2.getSelectedIndex();
    fDown.setEnabled(sel>=0&&sel<lst2.count()-1);
    fUp.setEnabled(sel>0);
  }
}
