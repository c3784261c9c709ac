/*
 * Edits a table of company cars. An entry area (car type combo, plate, date, odometer) is bound to
 * the scratch row drCom, and a list shows one line per car row. setData must be called before
 * onOpen, which fills the list from cars_, and onStart builds the controls the other methods use.
 * Messages drive the flow: 200 selects a list line, 100 adds or updates, 101 deletes, 102 closes,
 * and 800 and 850 refresh the fields after a type or plate change. theCom_ refers to the same
 * table as cars_, so adds, updates and deletes go straight into the caller's table.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.com.WCDate;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GButtonGroup;
import exc.gx.GCombo;
import exc.gx.GDate;
import exc.gx.GEntry;
import exc.gx.GGroupbox;
import exc.gx.GList;
import exc.gx.GNumber;
import exc.gx.GPanel;
import exc.gx.GPicture;
import exc.gx.GTextMsg;
import exc.gx.GXItem;

import java.awt.Color;

/*-----------------------------------------------------------------------------
Company car(s) screen: a list of cars, each identified by a profile car
type, license plate, date and odometer reading.
-----------------------------------------------------------------------------*/

public class TeaMCars extends GPanel {
  /**
   * Column indexes within a car row. Column 6 holds the accumulated-miles flag.
   */
  private static final int ID      = 0;
  private static final int DESC    = 1;
  private static final int PLATE   = 2;
  private static final int DATE    = 3;
  private static final int MILES   = 4;
  private static final int TRACK   = 7;

  private static final int col1 = 200, cxcol1 = 180, cySpace = 1, cyMargin = 8, yDelta = 19, cxBut = 50;

  private GRow cars_ = null; //REF to main car table
  private GVector types_ = null; //REF to the profile car types
  private GRow drCom = null; //row behind the entry fields
  private GRow theCom_ = null; //for saving items.
  //items
  private GCombo fType = null;
  private GEntry fPlate = null;
  private GDate fDate = null;
  private GNumber fMiles = null;
  private GButton fAdd = null, fDelete = null, fDone = null;
  private GList lst = null;
  // layout
  private int[] line = new int[12];
  private String userName_ = null;
  private String subject_ = null;
  private boolean changed_ = false;
  private GRow profile_ = null;

  public TeaMCars() { setSize(520, 310); }

  private void clearComment() {
    drCom.clear();
  }

  /**
   * Builds the three list columns: type description, plate, and date as M/D/Y. The date is blank
   * when it is zero.
   */
  private String[] formatLine(GRow dw) {
    String[] ss = new String[3];
    ss[0] = dw.getText(DESC);
    ss[1] = dw.getText(PLATE);
    double dt = dw.getDate(DATE);
    ss[2] = dt != 0.0 ? WCDate.getMDY(dt) : "";
    return ss;
  }

  public boolean onChange(int msg, Object o1, Object o2, Object o3) {
    switch (msg) {
      case 200: {
        changed_ = false;
        // The list's new line arrives as the list itself in o3. Any other selection arrives as the
        // car row.
        boolean neww = o3 instanceof GList;
        boolean bOk = !isProtected();
        String s = ENTER;
        if (neww) { clearComment(); }
        else {
          GRow dw = (GRow)o3;
          // The selected row is loaded into drCom so the entry fields show its values.
          drCom.load(dw);
          s = UPDATE;
        }
        fDelete.setEnabled(!neww && !isProtected());
        fAdd.setText(s);
        fAdd.setEnabled(bOk);
        String id = fType.getText();
        int c = types_.size();
        String[] items = null;
        // Finds the profile type whose element 8 matches the combo text. When nothing matches,
        // items stays null and setCarFields hides the date, miles and plate fields.
        for (int i = 0; i < c; i++) {
          String[] ss = (String[])types_.elementAt(i);
          if (id.equals(ss[8])) { items = ss; break; }
        }
        setCarFields(items);
        setCursor(fType);
        break;
      }
      case 100: {
        // check for space left
        if (fAdd.getText().equals(ENTER) && cars_.count() >= 5) { errorBox(G.gss("ADO", "" + 5)); return false; }
        // Copied so that later edits in drCom do not change the stored row.
        GRow dw = (GRow)drCom.copy();
        String[] ss = formatLine(dw);
        // save action
        if (fAdd.getText().equals(ENTER)) {
          if (fType.isBlank()) {
            error(fType, GTextMsg.getText(16));
            return false;
          }
          String[] items = (String[])fType.getObject();
          if (fPlate.isBlank()) {
            error(fPlate, GTextMsg.getText(16));
            return false;
          }
          // check for required date
          if (items[4].equals("Y") && fDate.isBlank()) {
            error(fDate, GTextMsg.getText(16));
            return false;
          }
          theCom_.add(dw);
          lst.add(ss, dw);
          lst.forceVisible(lst.count());
          lst.selectNew();
        } else {
          // do update
          GRow sel = (GRow)lst.getSelectedObject();
          // The updated copy replaces the selected row at the same position in the table.
          int irow = theCom_.find(sel);
          theCom_.setRow(irow, dw);
          lst.replace(ss, dw);
        }
        setCursor(fType);
        changed_ = false;
        break;
      }
      case 101: {
        if (GUtil.cdel) {
          yesNoBox(G.gs("CD1"), G.gs("AYS"), -1);
          // A confirmation is asked only when GUtil.cdel is set. Any answer not starting with Y
          // cancels the delete.
          if (!getClose().startsWith("Y")) { break; }
        }
        int row = lst.getSelectedIndex();
        lst.delete(row);
        // Math.max keeps the selection at index 0 or above after the removal.
        lst.select(Math.max(0, lst.getSelectedIndex()));
        // The same index is removed from the table, which relies on the list keeping the table's
        // order from onOpen.
        theCom_.delete(row);
        setCursor(fType);
        break;
      }
      case 102:
        close();
        break;
      case 800: // car type
        // With no type selected, nothing changes. Otherwise the date, miles and plate are cleared
        // and execution falls through to the plate refresh.
        if ((String[])o3 == null) { break; }
        fDate.clear();
        fMiles.clear();
        fPlate.clear();
        // refresh from the plate as well
      case 850: { // plate
        // get the profile car
        GRow dw = TccBase.car.findCarFromPlate(TccBase.car.getCars(), getText(o1));
        if (dw != null) { drCom.load(dw); }
        else { drCom.clear(6); }
        // column 6 flags whether the miles are accumulated
        double[] miles = new double[1];
        // getAccumMiles fills miles[0]. Its result is stored in column 6 as "Y" or "N", and
        // setCarFields protects the miles field when it is "Y".
        drCom.setText(6, TccBase.car.getAccumMiles(profile_, miles, getText(o1)) ? "Y" : "N");
        drCom.setNumber(MILES, miles[0]);
        String[] items = null;
        // A failed cast is treated the same as having no type.
        try { items = (String[])fType.getObject(); }
        catch (Exception cex) { items = null; }
        // get the setings for the car..
        setCarFields(items);
        if (items != null) {
          // place tracking data if it exists
          drCom.setText(ID, items[1]);
          drCom.setText(TRACK, items[6]);
        }
        break;
      }
      default: break;
    }
    return true;
  }

  public boolean onOpen() {
    theCom_ = cars_;
    int count = theCom_.count();
    lst.removeAll();
    for (int i = 0; i < count; i++) { 
      GRow dw = theCom_.getRow(i);
      lst.add(formatLine(dw), dw);
    }
    // default to new item if modifiable
    if (!isProtected()) { lst.selectNew(); }
    else { lst.select(0); }
    setTitle(G.gs("MCR"));
    setCursor(fType);
    return true;
  }

  public void onStart() {
    // general
    int y = 18;
    // The list gets 260 for the type column and splits the rest evenly. With cx 520 the width is
    // 485, leaving 225, so each of the other two columns is 112.
    int cx = this.cx - 35;
    // set the columns of the list
    lst = new GList();
    lst.setMessage(200);
    lst.setNewLine(!isProtected());
    lst.addColumn(260, G.gs("FMV"));
    cx -= 260;
    lst.addColumn(cx / 2, G.gs("MK1"));
    lst.addColumn(cx / 2, G.gs("DRG"));
    int _y = 105;
    add(10, _y, 0, this.cy - _y - 10, lst);
    // row behind the entry fields
    drCom = new GRow();
    // field layout
    GXItem groupBox = new GGroupbox();
    groupBox.setBackground(G.COLOR_PANEL_BACKGROUND);
    groupBox.setBorder(Color.black);
    add(10, 10, this.cx - 20, 90, groupBox);
    GPicture pic = new GPicture("car2.gif");
    add(15, 15, pic);
    // do layout...
    fType = new GCombo(drCom.defineText(DESC));
    fType.setLabelc(G.gs("FMV"));
    fType.setMessage(800);
    fType.setEntry(false);
    types_ = TccBase.car.getProfileCars();
    int count = types_.size();
    for (int i = 0; i < count; i++) {
      String[] s = (String[])types_.elementAt(i);
      fType.add(s[8], s);
    }
    add(col1, y, cxcol1, 18, fType);
    // plate, date, mile/odometer
    y += yDelta;
    fPlate = new GEntry(drCom.defineText(PLATE));
    fPlate.setCase('U');
    fPlate.setVisible(false);
    fPlate.setMessage(850);
    fPlate.setLabelc(G.gs("MK1"));
    add(col1, y, 120, 18, fPlate);
    y += yDelta;
    fDate = new GDate(drCom.defineDate(DATE));
    // Only dates within the last ten years up to today are accepted.
    fDate.setDateRange(G.today() - 365.0 * 10, G.today());
    fDate.setPopUp(false);
    fDate.setVisible(false);
    fDate.setLabelc(G.gs("DOL"));
    add(col1, y, 120, 18, fDate);
    y += yDelta;
    fMiles = new GNumber(drCom.defineNumber(MILES));
    // The label is filled with the distance unit and the date from which miles are counted.
    String[] args = {G.vars.getText("UDMEAS"), WCDate.getMDY(TccBase.car.getSinceDate())};
    fMiles.setLabelc(G.gss("BP69", args));
    fMiles.setDecimal(0);
    fMiles.setPositive(true);
    fMiles.setVisible(false);
    add(fDate.right() - 60, y, 60, 0, fMiles);
    // button column
    int x = this.cx - 20 - cxBut;
    GXItem g1 = new GGroupbox();
    g1.setBackground(Color.lightGray);
    g1.setBorder(Color.black);
    add(x - 15, 10, 80, 90, g1);
    // place the BUTTONS
    GButtonGroup group = new GButtonGroup();
    add(group);
    // add button
    fAdd = new GButton(ENTER);
    fAdd.setMessage(100);
    add(x, 20, cxBut, 20, fAdd);
    fAdd.setEnabled(!isProtected());
    group.add(fAdd);
    group.setDefault(fAdd);
    // delete button
    fDelete = new GButton(G.gs("DEL"));
    fDelete.setMessage(101);
    add(x, 45, cxBut, 20, fDelete);
    fDelete.setEnabled(false);
    group.add(fDelete);
    // close button
    fDone = new GButton(CLOSE);
    fDone.setMessage(102);
    add(x, 70, cxBut, 20, fDone);
    group.add(fDone);
    clearComment();
  }

  private void setCarFields(String[] items) {
    // date mileage
    boolean bDate = items != null && items[4].equals("Y");
    fDate.setVisible(bDate);
    if (!bDate) { fDate.clear(); }
    boolean bMiles = items != null && items[6].equals("Y");
    fMiles.setVisible(bMiles);
    if (!bMiles) { fMiles.clear(); }
    fMiles.setProtect(drCom.getText(6).equals("Y"));
    // plate
    boolean bPlate = items != null && items[5].equals("Y");
    fPlate.setVisible(bPlate);
    // When the type hides the plate, the plate takes the type's element 8 text. This keeps the
    // required-plate check in message 100 from failing.
    if (!bPlate) {
      fPlate.setText((items == null ? "" : items[8]));
    }
  }

  /**
   * Only references are kept. The rows are read when onOpen runs and edited in place after that.
   */
  public void setData(GRow cars, GRow profile) {
    cars_ = cars;
    profile_ = profile;
  }
}
