/*
 * Handles room expenses: a day count field lets one new entry be added as one expense per day on
 * consecutive dates, and the day count is shown only while adding.
 */
package exc.tea;

import exc.com.GRow;
import exc.gx.G;
import exc.gx.GNumber;

//=============================================================================
//***** exc/tea/TeaRoom
//=============================================================================
class TeaRoom extends TeaExpBase {

    GNumber fDays;


    TeaRoom() {
        fDays = null;
    }


    //
    // ==== onAdding ====
    // For a new entry, adds one expense per day and cancels the original add.
    protected boolean onAdding(GRow gr, boolean fTyping) {
        int     i, n;
        GRow    grx;
        String  mc;
        double  td;

        // Column 3 is copied into column 55 before any copies are made, so each copy carries it.
        gr.setNumber(55, gr.getNumber(3));
        if (e.isNew()){
            // A start date D with 3 days adds copies dated D, D+1 and D+2, each with the code and
            // its expense text.
            n = (int)fDays.getNumber();
            td = gr.getDate(2);
            mc = gr.getText(0);
            for (i=0; i<n; i++) {
                grx = (GRow)gr.copy();
                grx.setDate(2, td+i);
                grx.setText(0, mc);
                grx.setText(1, TccBase.exp.get(mc).text_);
                // Stops at the first copy the spread rejects; copies already added stay.
                if (!e.getSpread().addExpense(grx, true, true))
                    break;
            }
            // Returning false cancels the original add because the copies replace it; editing an
            // existing entry proceeds normally.
            return false;
        }
        return true;
    }//onAdding


    //
    // ==== onCheck ====
    public boolean onCheck(GRow row) {
        int i;

        i = 0;
        if (super.onCheck(row))
            i++;
        return i>0;
    }//onCheck


    //
    // ==== onDataEntry ====
    protected boolean onDataEntry() {
        return true;
    }//onDataEntry


    //
    // ==== onDisplay ====
    protected void onDisplay(GRow row) {
        super.onDisplay(row);
        fDays.setVisible(e.isNew());
    }//onDisplay


    //
    // ==== onNew ====
    protected void onNew(GRow gr) {
        super.onNew(gr);
        // New entries start at one day.
        fDays.setNumber(1.0);
    }//onNew


    //
    // ==== onStart ====
    protected void onStart(GRow gr) {

        int     xd, yd, cxf;

        super.onStart(gr);
        xd  = 87;
        cxf = 180;
        yd  = TccExpense.line[3];
        fDays   = new GNumber();
        fDays.setLabelc(G.gs("BP75"));
        fDays.setTipText(G.gs("BP76"));
        fDays.setPositive(true);
        fDays.setDecimal(0);
        e.add(xd, yd, 0, 18, fDays);
        // The snapshot of common items is taken after fDays is added, so it includes the day
        // field.
        e.commonFieldsML_ = e.getItems().copy();
    }//onStart

}//class TeaRoom
