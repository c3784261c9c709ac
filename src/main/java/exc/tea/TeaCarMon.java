package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.com.WCDate;
import exc.fe.FeProfile;
import exc.gx.G;

/**
 * Car rows are GRow lists indexed by the CAR_* columns. carids_ rows use the CARID_* positions,
 * carmlg_ rows the CARMLG_* positions and carrel_ rows the CARREL_* positions.
 */
public class TeaCarMon {

	public static final int CAR_ID = 0;
	public static final int CAR_DESC = 1;
	public static final int CAR_PLATE = 2;
	public static final int CAR_DATE = 3; // Miles date
	public static final int CAR_SMILES = 4; // Miles for the date
	public static final int CAR_EDATE = 5; // Ending date
	public static final int CAR_EXISTS = 6;
	public static final int CAR_TRACK = 7;
	private static final int CAR_OBJECT = 8; // Original Profile Car Object

	// This is cars table
	private static final int CARID_CTY = 0;
	protected static final int CARID_ID = 1;
	private static final int CARID_TYPE = 2;
	private static final int CARID_INPROF = 3;
	protected static final int CARID_DATE = 4;
	protected static final int CARID_PLATE = 5; // Initial plate of car
	protected static final int CARID_TRACK = 6; // Track?Y/N
	private static final int CARID_EXP = 7;
	protected static final int CARID_DESC = 8;

	private static final int CARMLG_ID = 0;
	private static final int CARMLG_DATE = 1;
	private static final int CARMLG_LOW = 2;
	private static final int CARMLG_HIGH = 3;
	private static final int CARMLG_RATE = 4;

	private static final int CARREL_ID = 0;
	private static final int CARREL_IDTO = 1;

	// Rows of the car mileage rates, car ids and car relations tables
	private GVector carmlg_ = null;
	private GVector carids_ = null;
	private GVector carrel_ = null;
	private GRow pcars_ = null;

	// Annual tax dates (default: Jan 1)
	// index==0, two years before the next annual date
	// index==1, one year before the next annual date

	private double[] anndate_ = new double[2];
	private GRow grStarts_ = null;

	private static final int PLATE = 0;
	private static final int DATE = 1;
	private static final int MILES = 2;

	// Calculate the car amount for the car matching the plate
	protected double calcCar(Object[] callRet, GRow grFinal, boolean relOnly,
			GRow grCar2, GRow grExp2, String exp2, GRow grExp3, double amt,
			double mlg) throws Exception {
		// relOnly restricts the search to profile cars. Otherwise the cars that are not in the
		// profile are searched too.
		GRow tcars = relOnly ? getCars() : getCarsAll();
		int ncars = tcars.count();
		String carPlate = grExp3.getText(2);
		boolean found = false;
		double rtot = 0;
		for (int ii = 0; ii < ncars; ii++) {
			GRow grCar = tcars.getRow(ii);
			String plate = grCar.getText(TeaCarMon.CAR_PLATE); // Get plate of car row
			if (plate.equals(carPlate)) {
				String carid = grCar.getText(TeaCarMon.CAR_ID);  // car Id from car row
				found = true;
				// callRet[0] hands these rates back to the caller. The loop below also rereads
				// them from there for expenses of this plate.
				double[][] rates = findRates(carid); // Function findRates(car id) return rate array
				callRet[0] = rates;
				// Get the starting miles from the grCar miles amount point to the 
				// date amount was incurred for the same Relationship.  
				double rmlg = getStartMiles(grCar, amt);
				// The first row of grFinal holds only the starting miles, at column 1. The
				// breakdown rows from calcCarAmt follow it.
				GRow grMlg = new GRow();
				grMlg.setNumber(1, rmlg);
				grFinal.add(grMlg);
				
				// With several rate rows, the tier depends on the miles already driven. Every
				// expense of the same type on a related car is therefore recalculated in date
				// order.
				if (rates.length > 1) {
					String relids = getRelatedIds(carid);
					GRow gr = G.data.getRow("EXP");
					int n = gr.count();
					// Get the associated expenses
					GRow grtmp = new GRow();					
					for (int ij = 0; ij < n; ij++) {
						//Check of ASSOCIATED car for mileage
						GRow tgr = gr.getRow(ij);
						if (tgr.getText(0).equals(exp2) && tgr != grCar2) {
							String ccid = tgr.getText(65);
							for (int kk = 0; kk < ncars; kk++) {
								GRow gr2 = tcars.getRow(kk);
								// An expense counts only if its plate column (65) belongs to a car
								// related to carid. A plate with no car row is skipped.
								if (ccid.equals(gr2.getText(TeaCarMon.CAR_PLATE))) {
									if ((relids + "/")
											.indexOf("/" + gr2.getText(TeaCarMon.CAR_ID) + "/") != -1)
										grtmp.addRow(tgr);
									break;
								}
							}
						}
					}
					
					// Add the starting car expense to the list of associated
					//  expenses, then sort.
					grtmp.addRow(grExp2);
					n = grtmp.count();
					// Sorting by column 2, the expense date, lets each expense start its tiers at
					// the miles of all earlier expenses.
					grtmp.sort(2, true);
					// Calculate the mileage or car amount
					
					double rtmp = 0;
					for (int jj = 0; jj < n; jj++) {
						GRow gr2 = grtmp.getRow(jj);
						double rmlg1;
						if (gr2 != grExp2)
							rmlg1 = gr2.getNumber(55);
						else
							rmlg1 = mlg;
						rates = (double[][]) callRet[0]; // Get first rate 
						carPlate = gr2.getText(65);
						if (!carPlate.equals(grExp3.getText(2))) {
							rates = findRates(tcars, carPlate);
						}
						// actual amount 
						rtmp = calcCarAmt(grFinal, 0, rates, rmlg1, gr2.getDate(2), rmlg);						
						// Columns 3 and 4 of every related expense are overwritten, including
						// grExp2. rtot is later read back from grExp2.
						gr2.setNumber(3, rtmp);
						gr2.setNumber(4, rtmp);
						rmlg += rmlg1;
					}
					rtot = grExp2.getNumber(3);
				} else
				// Calculate amount from the passing in amt
				{
					rtot = calcCarAmt(grFinal, 0, rates, mlg, amt, rmlg);
				}
				break;
			}
		}
		if (!found) {
			// Only reached when no car row has the plate in grExp3 column 2.
			throw new Exception("Car plate(" + carPlate
					+ ") not found in profile.");
		}
		return rtot;

	}

	// Generates the GRow array containing the rate structure applied.
	// grFinal will contain the mileage breakdown

	// grFinal contains rows of mileage breakdown
	// curramt = amount accumulated so far
	// rates = array of mileage rates related to the car
	// rmlg = miles to be charged
	// amt = expense date
	// tmlg = accumulative mileage
	private double calcCarAmt(GRow grFinal, double curramt, double rates[][],
			double rmlg, double amt, double tmlg) throws Exception 
	{
		// run through the rate to find matching mileage rates
		double maxdate = 0.0;
		int currr = -1;
		double cr[] = null;

		// next mile to be charged
		double actlimit = tmlg+1;
		for (int ii = 0; ii < rates.length; ii++) {
			double d[] = rates[ii];
			// latest rate starting on or before the date whose mileage range
			// contains the next mile
			if (amt >= d[0] && d[0] >= maxdate 
					&& actlimit >= d[1] && actlimit <= d[2]) {
				maxdate = d[0];
				currr = ii;
				cr = d;
			}
		}
		if (cr != null) {
			// Find the actual max for the car		
			double ctmlg = Math.min(rmlg, (cr[2] - tmlg));
			double tot = ctmlg * cr[3];
			tot = G.round(tot);
			double t = curramt + tot;
			GRow grMlg = new GRow();
			grMlg.setDate(0, amt);
			grMlg.setNumber(1, ctmlg);
			grMlg.setNumber(2, cr[3]);
			grMlg.setNumber(3, tot);
			grFinal.addRow(grMlg);

			rmlg -= ctmlg;
			if (rmlg > 0)
				t = calcCarAmt(grFinal, t, rates, rmlg, amt, tmlg + ctmlg);
			return t;
		} else // no rate matches the expense date and mileage
		{
			throw new Exception(G.gs("EA89"));		
		}

	}

	/**
	 * seek[0] is true if any profile car has type "C". seek[1] is true if any profile car has its
	 * CARID_EXP flag set to "Y". Cars that are missing from carids_ are ignored.
	 */
	protected boolean[] carInfo() {
		GRow grCars = getCars();
		int ncars = grCars.count();
		GVector cs = carids_;
		int n = cs.size();
		boolean seek[] = new boolean[2];
		seek[0] = seek[1] = false;
		// see if any car is of type C and any is marked as expense
		for (int ii = 0; ii < ncars; ii++) {
			String carid = grCars.getRow(ii).getText(0);
			for (int c = 0; c < n; c++) {
				String ss[] = (String[]) cs.elementAt(c);
				if (ss[1].equals(carid)) {
					seek[0] |= ss[2].equals("C");
					seek[1] |= ss[7].equals("Y");
					break;
				}
			}
		}
		return seek;
		
	}

	/**
	 * Returns a title and text message for the first expense of this type whose plate is either
	 * not a profile car or has no car id for the current country. Returns null otherwise.
	 */
	protected String[] checkCars(String expense) {
		GRow grcars = getCars();
		String ctyid = G.vars.getText("CTYID"); // country ID
		int ncars = grcars.count();
		GRow gr = G.data.getRow("EXP"); // get expense gr
		int n = gr.count();
		GVector cs = carids_;
		int n2 = cs.size();
		for (int ii = 0; ii < n; ii++) {
			GRow gr2 = gr.getRow(ii);
			if (gr2.getText(0).equals(expense)) { // add to the gRow only if
													// expense equals.
				String plate = gr2.getText(65);
				boolean pfound = false;
				// Get exp car id and see if it is found in the car table
				// for this country
				for (int jj = 0; jj < ncars; jj++) {
					GRow grprof = grcars.getRow(jj);
					if (grprof.getText(2).equals(plate)) {
						String carid = grprof.getText(0);// Carid of plate
						for (int c = 0; c < n2; c++) {
							String ss[] = (String[]) cs.elementAt(c);
							// Check if car id exists in table for this country
							if (ss[1].equals(carid) && ss[0].equals(ctyid)) {
								pfound = true;
								break;
							}
						}
						break;
					}
				}
				if (!pfound) {
					String mes2[] = { G.gs("EA87"),
							G.gss("EA88", new String[] { 
									G.format(gr2.number(3)), 
									WCDate.getMDY(gr2.getDate(2)),
									plate }) };
					return mes2;
				}
			}
		}
		return null;
	}

	/**
	 * Returns a message only when no car of type "P" exists and at least one "MLG" expense does.
	 * The message uses the first such expense.
	 */
	protected String[] checkForPCar() {
		GRow grCars = getCars("P");
		if (grCars.count() > 0)
			return null;

		GRow grExp = G.data.getRow("EXP");
		GRow grMlg = grExp.findRow(0, "MLG");
		if (grMlg != null) {
			String tmes[] = { G.gs("EA87"),
					G.gss("EA100", new String[] { G.format(grMlg.number(3)),
							WCDate.getMDY(grMlg.getDate(2)) }) };
			return tmes;
		} else
			return null;

	}

	// Find car plate and returns the corresponding carEnty row object to caller.
	protected GRow findCarFromPlate(GRow tcars, String carPlate) {
		int ncars = tcars.count();
		// Searched from the end, so the last row with the plate wins. In getCarsAll() that is a
		// non-profile car before a profile car.
		for (int ii = tcars.count() - 1; ii >= 0; ii--) {
			GRow gr = tcars.getRow(ii);
			String plate = gr.getText(CAR_PLATE);
			if (plate.equals(carPlate)) {
				return gr;
			}
		}		

		return null;

	}

	// Find the rates of the car with the given plate
	private double[][] findRates(GRow tcars, String cp) throws Exception {
		GRow car1 = findCarFromPlate(tcars, cp);
		double[][] M = findRates(car1.getText(TeaCarMon.CAR_ID));
		return M;
	}

	/**
	 * Builds the {date, low, high, rate} rows used by calcCarAmt. Dates in the table are YYYYMMDD
	 * strings.
	 */
	private double[][] findRates(String carid) throws Exception {
		int n = 0;
		GVector cs = carmlg_;
		int n2 = cs.size();
		// Count the number of rows that have the carid

		for (int ii = 0; ii < n2; ii++) {
			String tmp[] = (String[]) cs.elementAt(ii);
			if (tmp[0].equals(carid)) {
				n++;
			}
		}
		double M[][] = new double[n][4];
		n = 0; // resets n
		for (int ii = 0; ii < n2; ii++) {
			String tmp[] = (String[]) cs.elementAt(ii);
			if (tmp[0].equals(carid)) {
				// Found matching car id
				String date = tmp[1];
				// Year month day
				int y = GUtil.str2int(date.substring(0, 4));
				int m = GUtil.str2int(date.substring(4, 6));
				int d = GUtil.str2int(date.substring(6));
				// date
				M[n][0] = WCDate.getDate(y, m, d);
				M[n][1] = GUtil.str2num(tmp[2]); // low
				double high = GUtil.str2num(tmp[3]);
				// A high value of 0 means the tier has no upper limit.
				if (high == 0)
					high = Double.MAX_VALUE;
				M[n][2] = high; // high
				M[n][3] = GUtil.str2num(tmp[4]); // rate
				n++;
			}
		}
		if (n == 0) {
			throw new Exception("Car ID(" + carid
					+ ") not found in car mileage table");
		}
		return M;
	}

	// Builds the accumulated mileage rows (CAR, plate, annual date, miles)
	// from the mileage expenses of tracked cars
	protected GRow getAccum() {
		GRow accum = new GRow();
		GRow gr = G.data.getRow("EXP");
		int n = gr.count();
		GRow tcars = getCars();
		for (int ii = 0; ii < n; ii++) {
			GRow geData = gr.getRow(ii);

			String type = geData.getText(0);
			// Expense types MLC and MLG are the ones collected.
			if ("/MLC/MLG/".indexOf(type) != -1) { // If type present in string

				// only tracked cars
				GRow carGr = findCarFromPlate(tcars, geData.getText(65));
				if (carGr != null && carGr.getText(7).equals("Y")) {
					GRow grAccum = new GRow();
					grAccum.setText(0, geData.getText(65));//car plate
					grAccum.setNumber(2, geData.getNumber(55));// miles
					double amt = geData.getDate(2);// Expense Date
					int index=0;
					// Finds the latest annual date that is on or before the expense date. Example:
					// a date between anndate_[0] and anndate_[1] gives index 0, and a date before
					// anndate_[0] gives -1, so that row is dropped.
					for (; index<2 &&!(amt<anndate_[index]); index++);
					index--;
					if (index>=0) {
						grAccum.setDate(1, anndate_[index]);
						accum.addRow(grAccum);
					}
				}
			}
		}
		// The plate sort runs last so that it is the primary key. The loop below merges only
		// adjacent rows with the same plate and date.
		accum.sort(1, true);
		accum.sort(0, true);
		GRow gr2 = new GRow();
		
		String lastPlate = "";
		double lastDate = -1;
		GRow grAccum = null;
		for (int ii = 0, max = accum.count(); ii < max; ii++) {
			GRow grAccum1 = accum.getRow(ii);
			String plate = grAccum1.getText(0);//car plate
			double date = grAccum1.getDate(1);
			double mlg = grAccum1.getNumber(2);
			if (!plate.equals(lastPlate) || date != lastDate) {
				if (grAccum != null)
					gr2.addRow(grAccum);;
				grAccum = new GRow();
				grAccum.setText(0, "CAR");
				grAccum.setText(1, plate);
				grAccum.setDate(2, date);
			}
				grAccum.setNumber(3, grAccum.getNumber(3) + mlg);
				lastPlate = plate;
				lastDate = date;
		}
		if (grAccum != null)
			gr2.addRow(grAccum);
		
		return gr2;
	}

	// Sum the accumulated mileage of a car plate since the annual date
	// tmlg[0] = cummulative mileage
	protected boolean getAccumMiles(GRow gr, double[] tmlg, String plate) {
		return getAccumMiles(gr, tmlg, plate, getSinceDate(), Double.MAX_VALUE);
	}

	/**
	 * Only rows dated in [date1, date2) are summed. The return value is true if the plate has any
	 * CAR row, even one outside that window.
	 */
	private boolean getAccumMiles(GRow gr, double[] tmlg, String plate,
			double date1, double date2) {
		boolean isFound = false;
		GRow acc = FeProfile.getAccum(gr);
		int n = acc.count();
		// Add CAR mileages dated between date1 and before date2
		double mlg = 0;
		for (int ii = 0; ii < n; ii++) {
			GRow gr2 = acc.getRow(ii);
			if (gr2.getText(0).equals("CAR") && gr2.getText(1).equals(plate)) {
				isFound = true;
				double d = gr2.getDate(2);
				if (d >= date1 && d < date2) {
					mlg += gr2.getNumber(3);
				}
			}
		}
		tmlg[0] = mlg;
		return isFound;
	}

	// Get new cars added in profile to acc
	protected void getAccumNew(GRow gr, GRow acc) {
		GRow tcars = getCars(gr);
		int n = tcars.count();
		for (int ii = 0; ii < n; ii++) {
			GRow tcar = tcars.getRow(ii);
			String ExistFlag = tcar.getText(TeaCarMon.CAR_EXISTS);
			// Check whether NEW car with starting mileage
			if (!ExistFlag.equals("Y")) {
				double mlg = tcar.getNumber(TeaCarMon.CAR_SMILES);
				if (mlg > 0) {
					GRow acc2 = new GRow();
					acc2.setText(0, "CAR");
					acc2.setText(1, tcar.getText(TeaCarMon.CAR_PLATE));
					acc2.setDate(2, anndate_[anndate_.length - 1]);
					acc2.setNumber(3, mlg);
					acc.addRow(acc2);
				}
			}
		}

	}

	// given cardid, return an array of String
	protected String[] getCar(String carid)
	{
		String[] result = null;
		int row = indexOf(carid);

		if (row != -1) {
			result = (String[]) carids_.elementAt(row);
		}
		return result;
	}

	// if carid exist, return string type, if not exist return empty string
	protected String getCarType(String carid) 
	{
		String type = "";
		String[] result = getCar(carid);
		if (result != null) {
			type = result[2];
		}
		return type;
	}

	public GRow getCars() 
	{
		GRow gr = G.data.getRow("PROFILE");
		return getCars(gr);
	}

	public GRow getCars(GRow gr) 
	{
		GRow grPart = FeProfile.getPart(gr, 7);
		return grPart.getRow("CARS");
	}

	protected GRow getCars(String carType) 
	{
		GRow tcars = getCarsAll();
		int n = tcars.count();
		GRow rc = new GRow();
		for (int ii = 0; ii < n; ii++) 
		{
			GRow grCar = tcars.getRow(ii);
			// A car id missing from carids_ has type "", so it matches only an empty carType.
			if (carType.equals(getCarType(grCar.getText(0)))) 
			{
				rc.addRow(grCar);
			}
		}
		return rc;
	}

	// Return all cars profile row
	protected GRow getCarsAll() 
	{
		GRow car = (GRow) getCars().copy();
		// Add cars not in profile
		int n = pcars_.count();
		for (int ii = 0; ii < n; ii++) 
		{
			car.addRow(pcars_.getRow(ii));
		}
		return car;
	}

	// Get miles for car at this car on this date
	// 
	// d=miles date

	protected double getMiles(String carPlate, double d) 
	{
		GRow car1 = grStarts_;
		for (int ii = 0, len = car1.count(); ii < len; ii++) 
		{
			GRow gr3 = car1.getRow(ii);
			if (carPlate.equals(gr3.getText(CAR_PLATE))) 
			{
				if (d >= gr3.getDate(CAR_DATE) && d < gr3.getDate(CAR_EDATE)) 
				{
					double mlg = gr3.getNumber(CAR_SMILES);
					return mlg;
				}
			}
		}
		return 0;
	}

	// Get cars to be shown in profile
	protected GVector getProfileCars() 
	{
		GVector cs = carids_;
		int n = cs.size();
		GVector cars = new GVector(n);
		for (int ii = 0; ii < n; ii++) 
		{
			String car[] = (String[]) cs.elementAt(ii);
			if (car[3].equals("Y"))
				cars.addElement(car);
		}
		return cars;
	}

	// Get the ids that are to be considered as the same car, separated by '/'
	private String getRelatedIds(String carid) 
	{
		GVector tva = carrel_;
		StringBuffer sb = new StringBuffer();
		sb.append('/');
		sb.append(carid);
		for (int jj = tva.size() - 1; jj >= 0; jj--) 
		{
			String ss[] = (String[]) tva.elementAt(jj);
			if (ss[0].equals(carid)) 
			{
				sb.append('/');
				sb.append(ss[1]);
			}
		}
		return new String(sb);

	}

	protected double getSinceDate() {
		return anndate_[1];
	}

	// the current starting mileage at a given point in time

	// if car exist in Profile, return the miles
	// if car not exist in profile, return 0

	private double getStartMiles(GRow grCur, double d) 
	{
		double miles = 0;
		GRow tcars = getCars();
		int ncars = tcars.count();
		String relids = getRelatedIds(grCur.getText(0));
		for (int ii = 0; ii < ncars; ii++) 
		{
			GRow gr1 = tcars.getRow(ii);
			if ((relids + "/").indexOf("/" + gr1.getText(0) + "/") != -1) 
			{
				miles += getMiles(gr1.getText(2), d);
			}
		}

		return miles;
	}

	// index of the car table row with carid, else -1
	private int indexOf(String carid) 
	{
		GVector cs = carids_;
		for (int ii = 0, len = cs.size(); ii < len; ii++) 
		{
			String[] strings1 = (String[]) cs.elementAt(ii);
			String carid2 = strings1[1];
			if (carid2.equals(carid)) 
			{
				return ii;
			}
		}
		return -1;
	}

	// Load car mileage row based on the gr profile incoming
	public void load(GRow gr) 
	{
		String ctyid = G.vars.getText("CTYID");
		String ss[] = G.vars.getTable("TEACARID");
		GVector vs = new GVector(ss.length);
		String fullcarids = "";

		GRow pcars = new GRow();
		for (int ii = 0; ii < ss.length; ii++) 
		{
			String tmp[] = GUtil.getTokens(ss[ii], '^');
			// Verify its from matching country
			if (tmp[0].equals(ctyid)) 
			{
				// Install the car key
				fullcarids += "/" + tmp[1];
				vs.addElement(tmp);
				// check if it's not inprofile

				if (tmp[3].equals("N")) 
				{
					// Add only pcars that are not in profile
					GRow pcar = new GRow();
					String carid = tmp[1];
					pcar.setText(CAR_ID, carid);
					pcar.setText(CAR_DESC, tmp[8]);//desc
					pcar.setText(CAR_PLATE, "(" + tmp[8] + ")");//cardplate
					pcar.setDate(CAR_DATE, 0);//miles date
					pcar.setNumber(CAR_SMILES, 0);
					pcars.addRow(pcar);
				}
			}
		}
		carids_ = vs;
		pcars_ = pcars;

		// TEACARMLG table 
		ss = G.vars.getTable("TEACARMLG");
		vs = new GVector(ss.length);
		for (int ii = 0; ii < ss.length; ii++) {
			String tmp[] = GUtil.getTokens(ss[ii], '^');
			String cid = tmp[0];
			// Keeps only the mileage rates of cars from this country.
			if (fullcarids.indexOf(cid) != -1)// car id
				vs.addElement(tmp);
		}
		carmlg_ = vs;

		ss = G.vars.getTable("TEACARREL");
		vs = new GVector(ss.length);
		for (int ii = 0; ii < ss.length; ii++) {
			String tmp[] = GUtil.getTokens(ss[ii], '^');
			vs.addElement(tmp);
		}
		carrel_ = vs;

		// Tax date stuff
		// CurrentAnnualDate, OneYearPtr, TwoYearPtr
		String datestr = G.vars.getText("TAXDATE");
		// Only the month and day are used. A value that is not 8 characters falls back to January
		// 1.
		if (datestr.length() != 8)
			datestr = "20000101";
		double today = G.today();
		int theyear = WCDate.getYear(today);
		int m = GUtil.str2int(datestr.substring(4, 6));
		int d = GUtil.str2int(datestr.substring(6));
		double thedate = WCDate.getDate(theyear, m, d); // Set date with new year
		// Advances to the first tax date on or after today. Example: if that date falls in year Y,
		// anndate_ becomes the dates in Y-2 and Y-1.
		while (thedate < today) // Passed current-- get new tax-date
		{
			theyear++;
			thedate = WCDate.getDate(theyear, m, d); // Set date with new
														// year
		}
		anndate_[0] = WCDate.getDate(theyear - 2, m, d);
		anndate_[1] = WCDate.getDate(theyear - 1, m, d);

		// Car Monthly Mileage starting points
		// Iterate through each car, then iterate through annual dates
		GRow tcars = getCars(gr);
		int n = tcars.count();
		GRow gr2 = new GRow();
		int m1 = anndate_.length;
		for (int ii = 0; ii < n; ii++) {
			GRow grCar = tcars.getRow(ii);
			// Each car gets one row per annual window: [anndate_[0], anndate_[1]) and
			// [anndate_[1], max).
			for (int jj = 0; jj < m1; jj++) {
				GRow gr3 = (GRow) grCar.copy(); // Creates copy of row
				gr3.setDate(CAR_DATE, anndate_[jj]);
				double d2;
				if (jj + 1 < m1) {
					d2 = anndate_[jj + 1];
				} else {
					d2 = Double.MAX_VALUE;
				}
				gr3.setDate(CAR_EDATE, d2);
				gr3.setText(CAR_PLATE, gr3.getText(CAR_PLATE));
				if (jj + 1 == m1) { // Only need for the last one
					// Only the last window links back to the car row from getCars(gr). That row
					// receives the miles since anndate_[1] and the CAR_EXISTS flag below.
					gr3.setObject(CAR_OBJECT, grCar);
					// grCar will be referenced for setting
					// the final milage and CarExists flag.
				}
				gr2.addRow(gr3);
			}

		}
		FeProfile.getAccum(gr).count();

		n = gr2.count(); 
		double[] tmlg = new double[1]; // Get miles level
		for (int ii = 0; ii < n; ii++) 
		{
			GRow gr3 = gr2.getRow(ii);
			boolean exists; // Where car exist
			// fill array tmlg which is passed
			exists = getAccumMiles(gr, tmlg, gr3.getText(CAR_PLATE), gr3
					.getDate(CAR_DATE), gr3.getDate(CAR_EDATE));
			gr3.setNumber(CAR_SMILES, tmlg[0]);
			GRow grCar = (GRow) gr3.getObject(CAR_OBJECT);
			if (grCar != null) {
				grCar.setNumber(CAR_SMILES, tmlg[0]);
				grCar.setText(CAR_EXISTS, exists ? "Y" : "N");
			}
		}
		this.grStarts_ = gr2;
	}
}
