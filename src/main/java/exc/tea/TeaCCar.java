package exc.tea;

import exc.com.GRow;
import exc.com.GVector;
import exc.gx.G;
import exc.gx.GCombo;
import exc.gx.GEntry;
import exc.gx.GNumber;
import exc.gx.GPanel;
import exc.gx.GText;
import exc.gx.GXItem;

import java.awt.Color;

//
// Company car expense: distance, car plate and route.
//
class TeaCCar extends TeaExpBase {
    /**
     * Column indexes. MLGRATE is defined in onStart but is not bound to any field.
     */
    public static final int MLGMILES = 55;
    public static final int MLGRATE = 56;

    public static final int PLATE = 65;
    private static final int FROM = 66;
    private static final int TO = 67;
    private GCombo fPlate = null;
    private GEntry fFrom = null;
    private GEntry fTo = null;
    private GNumber fAmt = null;
    private GNumber fMiles = null;
    private GText fMileRateLabel = null;
    private GRow lastCar_ = null;
    private GRow curexp_ = null;
    private GRow cars_ = null;
    private GRow grOut_ = new GRow();
    /**
     * One-element holder: calcCar returns the rate table through grRates_[0], which message 700
     * passes to TeaCarCalc.
     */
    private double grRates_[][][] = new double[1][][];
    private GText fSegs_ = null;

    public TeaCCar() {
    }

    /*********************************************************************/
    private double calc(double mleg, GRow data) throws Exception {
        // Output and rates are cleared first, so the detail view shows only the latest
        // calculation.
        grOut_.deleteAll();
        grRates_[0] = null;
        // The current spread row is passed only for items that are not new.
        return (TccBase.car.calcCar(grRates_, grOut_, true, (e.isNew() ? null : e.getSpread().getCurrent()), e.drExp, TccExpense.getCode(e.drExp),
                data, e.fDate.getDate(), mleg));
    }

    /*********************************************************************/
    private void calcCurrent() throws Exception {
        double amt = calc(fMiles.getNumber(), (GRow) fPlate.getObject());

        // The amount goes to the field (column 3) and to column 4, which getCellIndex and
        // getTotalIndex use.
        fAmt.setNumber(amt);
        e.drExp.setNumber(4, amt);
    }

    /*********************************************************************/
    private GRow getCars() {
        // Computed once and cached. Only cars whose getCarType is "C" are kept.
        if (cars_ == null) {
            GRow cars = TccBase.car.getCars(), grOut = new GRow();
            int sz = cars.count();

            for (int i = 0; i < sz; i++) {
                GRow a = cars.getRow(i);

                if ("C".equals(TccBase.car.getCarType(a.getText(0)))) grOut.addRow(a);
            }
            cars_ = grOut;
        }
        return (cars_);
    }

    /*********************************************************************/
    /**
     * Get the column of the item's cell
     * 
     * @return column index
     */
    public int getCellIndex() {
        return (4);
    }

    /*********************************************************************/
    /**
     * Get cursor object
     */
    protected GXItem getCursorItem() {
        return (fMiles);
    }

    /*********************************************************************/
    /**
     * Define the columns added to the running totals
     * 
     * @param a
     *            Columns to add to
     */
    public void getTotalIndex(int[] a) {
        // All three running totals use column 4.
        a[0] = 4;
        a[1] = 4;
        a[2] = 4;
    }

    /*********************************************************************/
    private void loadPlate() { // If the car plate field isn't set then set it
                               // to the last plate used, or,
                               // if there is only 1 vehicle, then set that
        GRow cars;

        if (fPlate.isBlank()) {
            String currentCar;
            cars = getCars();
            currentCar = G.vars.getText("CPLATE");
            // CPLATE holds the plate saved by the last successful onCheck. It is used only if that
            // plate is still in the company car list.
            if (cars.findRow(2, currentCar) != null) {
                fPlate.setText(currentCar);
            } else if (cars.count() == 1) {
                fPlate.setText(cars.getRow(0).getText(2));
            }
        }
    }

    /*********************************************************************/
    /**
     * Command processor, supplied by mediator's sub class.
     * 
     * @param id
     *            ID of message (many natures)
     * @param data
     *            Data of message
     * @param pod
     *            Data of message
     * @param e
     *            Data of message
     */
    public boolean onChange(int id, Object data, Object pod, Object e) {
        switch (id) {
        // Recalculating the previous car with 0 distance first means its earlier distance no
        // longer counts. If either calculation throws, the amount keeps its previous value.
        case 400: // Car has changed: recalculate the old car, then the new one
            try {
                calc((double) 0, lastCar_);
            } catch (Exception ec) {
            }
            lastCar_ = (GRow) fPlate.getObject();
            try {
                calcCurrent();
            } catch (Exception ec) {
            }
            break;
        case 700: // Show the calculation details
            // Details are shown only after a calculation has produced output.
            if (grOut_.count() != 0) {
                TeaCarCalc tcc = (TeaCarCalc) G.createObject("exc.tea.TeaCarCalc");

                tcc.setData(grOut_, grRates_[0]);
                // this.e is needed because the parameter e hides the field.
                G.pop(this.e, tcc, "", -1, 0, 0);
            }
            break;
        // 15001 is the distance field's key message. Errors are ignored here and reported by
        // onCheck.
        case 10010:
        case 15001: // Calculate mileage and set fAmt to new value
            try {
                calcCurrent();
            } catch (Exception ec) {
            }
            resetDetail();
            break;
        }

        // Process as before
        //
        return (super.onChange(id, data, pod, e));
    }

    /*********************************************************************/
    /**
     * Validity check.
     * 
     * @param dataRow
     *            Row holding the entered data
     * @return FALSE if invalid (no update)
     */
    public boolean onCheck(GRow dataRow) {
        boolean ok = false;

        if (!super.onCheck(dataRow)) {
            return (ok);
        }

        // Insure the distance is set
        //
        if (fMiles.isBlank())
        {
            e.error(fMiles, GPanel.REQUIRED);
        }

        // Insure the car was selected
        //
        else if (fPlate.isVisible() && fPlate.isBlank()) {
            e.error(fPlate, GPanel.REQUIRED);
        } else if (fFrom.isVisible() && fFrom.isBlank()) {
            e.error(fFrom, GPanel.REQUIRED);
        } else if (fTo.isVisible() && fTo.isBlank()) {
            e.error(fTo, GPanel.REQUIRED);
        }

        // OK
        //
        else {
            // Recalculated on save. A failure shows its message and rejects the item.
            try {
                calcCurrent();
            }
            catch (Exception ec) {
                e.errorBox(ec.getMessage());
                return (false);
            }
            // Remembered so loadPlate can offer this plate for the next new item.
            G.vars.setVar("CPLATE", fPlate.getText());
            ok = true;
        }
        return (ok);
    }

    /*********************************************************************/
    /**
     * Recalculate with zero distance when the item is deleted.
     */
    protected boolean onDelete(GRow row) {
        try {
            // Zero distance removes this item's share. Deletion is always allowed, even if the
            // calculation fails.
            calc((double) 0, (GRow) fPlate.getObject());
        } catch (Exception e) {
        }
        return (true);
    }

    /*********************************************************************/
    /**
     * Display the item.
     * 
     * @param row
     *            Row to display
     */
    public void onDisplay(GRow row) {
        super.onDisplay(row);
        // Recorded so that message 400 can zero out the car displayed here.
        lastCar_ = (GRow) fPlate.getObject();
        resetRate();
        resetDetail();
    }

    /*********************************************************************/
    /**
     * Reset the fields for a new item.
     * 
     * @param row
     *            Row of the new item
     */
    protected void onNew(GRow row) {
        super.onNew(row);
        loadPlate();
    }

    /*********************************************************************/
    /**
     * Start-up
     */
    protected void onStart(GRow dataRow) {
        super.onStart(dataRow);

        // Amount, calculated
        //
        fAmt = new GNumber(dataRow.defineNumber(3));
        fAmt.setLabelc(G.gs("AMT"));
        fAmt.setTipText(G.gs("AOT"));
        // Calculated from distance and car, so it cannot be edited.
        fAmt.setProtect(true);
        fAmt.setBackground(Color.lightGray);
        e.add(87, TccExpense.line[2], 120, 18, fAmt);
        fAmt.setVisible(true);

        // Text field for calculation details
        //
        fSegs_ = new GText("<L>700/" + G.gs("BP39") + "</L>");
        fSegs_.setForeground(Color.blue.darker());
        fSegs_.setTipText(G.gs("BP40"));
        e.add(fAmt.right() + 2, TccExpense.line[2] - 2, fSegs_);

        // Distance
        //
        fMiles = new GNumber(dataRow.defineNumber(MLGMILES));
        String miled = G.vars.getText("UDMEAS");

        fMiles.setLabelc(G.gss("MD1", miled));
        fMiles.setTipText(G.gss("ENO", miled));
        fMiles.setDecimal(1);
        fMiles.setPositive(true);
        fMiles.setKeyMessage(15001); // Update after
        e.add(87, TccExpense.line[3], 120, 18, fMiles);

        // Persistence definition of unseen fields
        //
        dataRow.defineNumber(MLGRATE);

        fMileRateLabel = new GText();
        // Placed directly to the right of the amount field, with zero width.
        e.add(87 + fAmt.cx + 1, TccExpense.line[2], 0, 18, fMileRateLabel);
        fMileRateLabel.setVisible(true);

        // Load the car plate (license)
        //
        fPlate = new GCombo(dataRow.defineText(PLATE));
        fPlate.setEntry(false);
        fPlate.setMessage(400);
        fPlate.setSearch(true);
        fPlate.setLabelc(G.gs("MK1"));
        e.add(87, TccExpense.line[4], 180, 18, fPlate);

        GRow cars = getCars();

        loadPlate();
        for (int i = 0, sz = cars.count(); i < sz; i++) {
            GRow a = cars.getRow(i);

            // Each item carries its car row, which fPlate.getObject() returns to calc.
            fPlate.add(a.getText(2), a);
        }

        // Save the left-hand fields, start the right-hand ones
        //
        e.commonFieldsML_ = e.getItems().copy();
        e.removeAll(false);

        // From and To places
        //
        fFrom = new GEntry(dataRow.defineText(FROM));
        fFrom.setLabelc(G.gs("BP41"));
        e.add(356, TccExpense.line[2], 180, 18, fFrom);

        fTo = new GEntry(dataRow.defineText(TO));
        fTo.setLabelc(G.gs("BP42"));
        e.add(356, TccExpense.line[3], 180, 18, fTo);

        e.commonFieldsMR_ = (GVector) e.getItems().clone();

        // Remove the multi-currency
        //
        e.delete(e.fAmt);
        e.delete(e.fUSAmt);
    }

    /*********************************************************************/
    /**
     * Protect fields from editing
     * 
     * @param check
     *            Not used here
     * @param emp
     *            True to protect route and car on the parent's line
     */
    protected void protectData(boolean check, boolean emp) {
        GRow par = e.getParent();
        // True when the parent's column 0 equals this item's column 0.
        boolean isCar = (par != null && par.getText(0).equals(e.drExp.getText(0)));

        // Distance is summed from itemized entries when there are any
        //
        fMiles.setProtect(e.drExp.getRow(46).count() > 0);

        // Lock route and car when the item is the parent's own line
        //
        fFrom.setProtect(emp && isCar);
        fTo.setProtect(emp && isCar);
        fPlate.setProtect(emp && isCar);
    }

    /*********************************************************************/
    private void resetDetail() { // Show the detail link only when there is an amount

        // The detail link is hidden for a zero or negative amount.
        fSegs_.setVisible(fAmt.getNumber() > 0);
    }

    /*********************************************************************/
    private void resetRate() { // Nothing to reset
    }

    /*********************************************************************/
    /**
     * Sums the distance of itemized entries with the same code.
     * 
     * @param res
     *            Row to add up totals to
     */
    protected void sumItemize(GRow res) {
        GRow its = res.getRow(46);
        String glb = TccExpense.getCode(res);
        int sz = its.count();
        double miles = 0;
        GRow itC;

        // With no itemized entries, MLGMILES keeps its entered value.
        if (sz == 0) return;

        for (int i = 0; i < sz; i++) {
            itC = its.getRow(i);
            // Only entries with the same code count. For example, 12.5 and 7.5 with the same code
            // plus 4 with another code give 20.
            if (TccExpense.getCode(itC).equals(glb)) miles += itC.getNumber(MLGMILES);
        }
        res.setNumber(MLGMILES, miles);
    }

}
