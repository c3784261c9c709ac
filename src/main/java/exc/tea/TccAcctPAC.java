package exc.tea;

import exc.gx.G;

public class TccAcctPAC extends TccAcctPA implements TccPrintInt {

public TccAcctPAC() {
	super();
	// Must be set before onStart, which picks fld_ and the heading from this flag; the parent
	// constructor only loads rows.
	isExpense_ = false;	// credits
}

public String[][] getPrintData() {
	return super.getPrintData();
}

public boolean onChange(int meth, Object obj1, Object obj2, Object obj3) {
	switch (meth) {

	// Credit version sets N in the list; it applies only with TOTAL
	// accounting and a nonzero credit total.
	
	case 1000:
		String[] list = (String[]) obj3;
		list[0] = "P";
		list[1] = "N";
		boolean ok = false;
		if (TccBase.getAccounting("TOTAL"))
			ok = ((TeaSum) G.createObject(
				"exc.tea.TeaSum")).getTotal()[1] != 0d;
		return ok;
	
	default:
		return super.onChange(meth, obj1, obj2, obj3);

	}
}

}
