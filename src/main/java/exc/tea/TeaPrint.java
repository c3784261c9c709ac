/*
 * Builds and prints an expense claim in up to three sections. The first is a transaction slip with
 * a barcode bar, an address, totals, directions and numbered receipt lines. The second is a
 * summary with general and total blocks, a list of expenses and their items, tax lines, category
 * subtotals and info blocks loaded by class name. The third is a detail section of label/value
 * blocks. PrintIt opens the print job, loads the claim and expense rows, runs getExpenseData to
 * sort the expenses and gather counts, flags and detail rows, then calls the create methods chosen
 * by the print option, and finally print() draws whichever GTable fields were built, in a fixed
 * order, on 60-row pages. The builders share instance fields, so they depend on getExpenseData
 * having run first, and the static cache of expense objects is shared by every instance.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.WCDate;
import exc.fe.FeProfile;
import exc.gx.G;
import exc.gx.GPanel;
import exc.prt.FormPrint;
import exc.prt.GPrint;
import exc.prt.GTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Hashtable;

/**
 * Print class for the expense claim.
 */
public class TeaPrint implements FormPrint
{
	/**
	 * Print job used by every builder and by print(); PrintIt must set it first, because
	 * calcLineDepth reads its character width.
	 */
	private GPrint PrintJob;
	/**
	 * Serif fonts in 10, 12, 14 and 16 point, each plain, italic, bold and bold italic; the
	 * builders pick from these when styling cells.
	 */
	private Font font10P_ = GTable.getFont("Serif", Font.PLAIN, 10);
	private Font font10PI_ = GTable.getFont("Serif", Font.ITALIC, 10);
	private Font font10B_ = GTable.getFont("Serif", Font.BOLD, 10);
	private Font font10BI_ = GTable.getFont("Serif", Font.BOLD | Font.ITALIC, 10);
	private Font font12P_ = GTable.getFont("Serif", Font.PLAIN, 12);
	private Font font12PI_ = GTable.getFont("Serif", Font.ITALIC, 12);
	private Font font12B_ = GTable.getFont("Serif", Font.BOLD, 12);
	private Font font12BI_ = GTable.getFont("Serif", Font.BOLD | Font.ITALIC, 12);
	private Font font14P_ = GTable.getFont("Serif", Font.PLAIN, 14);
	private Font font14PI_ = GTable.getFont("Serif", Font.ITALIC, 14);
	private Font font14B_ = GTable.getFont("Serif", Font.BOLD, 14);
	private Font font14BI_ = GTable.getFont("Serif", Font.BOLD | Font.ITALIC, 14);
	private Font font16P_ = GTable.getFont("Serif", Font.PLAIN, 16);
	private Font font16PI_ = GTable.getFont("Serif", Font.ITALIC, 16);
	private Font font16B_ = GTable.getFont("Serif", Font.BOLD, 16);
	private Font font16BI_ = GTable.getFont("Serif", Font.BOLD | Font.ITALIC, 16);
	/**
	 * Page heading and footing handed to the print job; the heading's single cell is rewritten in
	 * print() with the title of each section before that section is drawn.
	 */
	private GTable heading = null;
	private GTable footing = null;
	private GTable sprFoot = null;
	private GTable expFoot = null;
	private GTable trBar = null;
	private GTable trAddr = null;
	private GTable trSumm = null;
	private GTable trDirHdr = null;
	/**
	 * One 1x2 table per direction text, each with its own row depth.
	 */
	private GTable[] trDirs = null;
	private GTable trRecHdr1 = null;
	private GTable trRecHdr2 = null;
	private GTable smGen = null;
	private GTable smTot = null;
	private GTable trRec = null;
	/**
	 * One single-row table per receipt line, in the order: receipts, flagged expense rows, tagged
	 * advance items.
	 */
	private GTable[] trRecs = null;
	private GTable smExp1 = null;
	/**
	 * Single-row tables for the summary list, each expense row followed by its items, so the array
	 * length is the expense count plus the item count.
	 */
	private GTable[] smExp1s = null;
	private GTable smTax1 = null;
	/**
	 * Tax list rows; slots stay null for rows without tax lines, and print() skips them.
	 */
	private GTable[] smTax1s = null;
	private GTable[] smInfs = null;

	private GTable dtExp1 = null;
	private GTable[] dtExp1s = null;
	/**
	 * One label/value block per entry that getExpenseData put in expPrt_.
	 */
	private GTable[] dtExps = null;
	private GTable[] dtInfs = null;
	/**
	 * Category subtotal block, built only when at least one configured category has a non-zero
	 * total.
	 */
	private GTable subTots = null;
	private GTable subt = null;

	private GRow gx = null;
	private GRow claim_ = null;
	private GRow profile_ = null;
	private GRow allforms_ = null;
	private GRow theExp_ = null;
	private GRow theItms_ = null;
	private GRow theItm_ = null;
	private GRow theDet_ = null;
	private GRow theAdv_ = null;
	private GRow theAtt_ = null;
	private GRow theCar_ = null;
	private GRow theCmt_ = null;
	private GRow exp_ = null;
	private GRow expItm_ = null;
	private GRow expItmRow_ = null;
	private GRow expPrt_ = null;
	private GRow expDetail_ = null;
	private GRow vatRow_ = null;

	/**
	 * Cache of expense objects keyed by expense code; being static, it is filled once and reused
	 * by every TeaPrint instance.
	 */
	private static final Hashtable expObj_ = new Hashtable(); //EXPENSE BASE OBJECTS
	private TeaExpBase teEB = null;

	/**
	 * Object most recently loaded by loadAndRun; replaced on each call.
	 */
	private TccPrintInt theObj_ = null;
	private TeaSum teSUM_ = null;

	private Graphics pG = null;
	private final Color COLOR_WHITE = Color.white;
	/**
	 * Light blue used for odd rows in the alternating row shading; even rows use white.
	 */
	private final Color COLOR_LTBLU = new Color(230, 230, 255);
	private final Font HDR_FONT = font12B_;
	private FontMetrics fontMetric_;

	private String expCodeP_ = "";
	private String expCodeC_ = "";

	private String fAccounting = "";
	/**
	 * Account text shown in the control-to column when a row has no account value of its own and
	 * this setting is not empty.
	 */
	private String defAcctTxt = G.vars.getText("ACCT_SHOWDEF");
	private String defHeading = G.gs("EA39");
	/**
	 * Page title; PrintIt replaces it with defHeading when the setting is empty, and print()
	 * appends a section name after a '^'.
	 */
	private String prtHeading = G.vars.getText("PRTHEADER");
	/**
	 * Phone and fax joined by '^'; when it is not empty the address block grows from 8 to 11 rows
	 * and shows both.
	 */
	private String pfax = G.vars.getText("PRTFAXNUM");
	/**
	 * Compared with field 25 of each expense row in getExpenseData; any row whose value differs
	 * sets fInter.
	 */
	private String uscode = G.vars.getText("POP_CUR").equals("I") ? "840" : "USD";
	/**
	 * Rows whose field 12 matches this text, ignoring case, are kept out of the category
	 * subtotals.
	 */
	private String nonReim = G.gs("FNRE");
	private String dueDesc = "";
	/**
	 * pgmDetails holds the last result of loadAndRun; printDetail_ holds the label/value rows of
	 * the block being laid out.
	 */
	private String[][] pgmDetails;
	private String[][] printDetail_;

	/**
	 * Rows of depth, label and value after trimArray: ts for the slip summary, sg and st for the
	 * general and total summary blocks.
	 */
	private String[][] ts;
	private String[][] sg;
	private String[][] st;
	private String payCode = "";

	/**
	 * Read once when the object is built; fSpouse, fJointVen and fNonDed only add tags to the
	 * barcode bar, and fForeign takes part in fInterNat.
	 */
	private boolean fSpouse = TccBase.getSpouse();
	private boolean fForeign = TccBase.getForeign();
	private boolean fJointVen = TccBase.getOP2();
	private boolean fNonDed = TccBase.getOP4();
	/**
	 * fInter turns true as soon as one expense row differs from uscode; fInterNat also needs
	 * fForeign and is set at the end of getExpenseData.
	 */
	private boolean fInter = false;
	private boolean fInterNat = false;
	/**
	 * True when any detail block has content; print() skips the whole detail section when it is
	 * false.
	 */
	private boolean haveDet_ = false;
	private boolean dueComp_ = false;
	/**
	 * 1 prints the slip; 2 the slip and summary; 3 all three sections; 4 the summary; 5 the
	 * summary and detail.
	 */
	private int printOpt = 0;
	private int expItmCnt_ = 0;
	/**
	 * trAddrCnt_ is 8 or 11 address rows; trAddrSumCnt_ is the shared row count of the address and
	 * slip summary tables.
	 */
	private int trAddrCnt_ = 0;
	private int trSummCnt_ = 0;
	private int trAddrSumCnt_ = 0;
	private int genCnt = 0;
	private int smGenCnt_ = 0;
	private int smExpCnt_ = 0;
	private int smTotCnt_ = 0;
	private int countP_ = 0;
	private int countC_ = 0;
	/**
	 * trrCount counts expense rows flagged YES in field 16; itmCount counts all items of all
	 * expense rows.
	 */
	private int trrCount =0;
	private int itmCount =0;
	private int trxCount =0;
	/**
	 * Number of advance items tagged YES; together with trrCount and the receipt count it sizes
	 * trRecs.
	 */
	private int advCount =0;
	private int sel = 0;
	private int trSumCnt = 0;

	/**
	 * Slot numbers in the GRow entries of expPrt_ and the info lists: text slot 0 holds the title,
	 * object slot 1 the label/value rows.
	 */
	private final int EXPDESC = 0;
	private final int EXPDETAIL = 1;
	/**
	 * Positions in the sorted expense list of rows flagged YES in field 16; only the first
	 * trrCount entries are used.
	 */
	private int[] trrIndex;
	/**
	 * One slot per expense row: null for ordinary rows, {-1} for a flagged row, or the advance
	 * row's own position followed by one entry per item.
	 */
	private int[][] advIndex;

	/**
	 * One print line; also the depth that calcLineDepth returns for null text.
	 */
	private final double HDR_DEPTH = 1.0;

	// SUB TOTALS BY EXPENSE
	private boolean gotSubTots = false;
	/**
	 * Set by getExpenseData when any expense or item has tax rows under field 103; it enables the
	 * tax table and the VAT tag on the bar.
	 */
	private boolean gotTax = false;
	/**
	 * Parallel arrays of the same length filled by loadExpSubTotals: category code, its
	 * description and the running total.
	 */
	private String [] catSubExp = null;
	private String [] catSubDesc = null;
	private double [] catSubTots = null;

	/**
	 * Column type codes used by the types arrays; printExpDataLine and printRecDataLine branch on
	 * them, and only printExpDataLine handles TAX.
	 */
	private static final int ALPHA = 0;
	private static final int NUMBER = 1;
	private static final int DESCR = 2;
	private static final int DATE = 3;
	private static final int TAX = 4;
	private static final int CURRENCY = 5;
	private static final int ACCT = 6;
	/**
	* Builds and prints the claim for the given print option.
	* @param preview boolean.
	*/
	public void PrintIt(boolean preview, GPanel obj, int opt)
	{
		//DEFINITIONS
		Component src;
		this.printOpt = opt;

		//Disable EXC Window
		src = G.getWindow(obj.getPanel());
		// The application window stays disabled only while GPrint is being constructed.
		src.setEnabled(false);
		//Process Print
		PrintJob = new GPrint(preview,obj,this,0);
		src.setEnabled(true);
		pG = PrintJob.getPrintGraphics();
		// With no Graphics the call ends here, before any data is read or any table is built, so
		// nothing is printed.
		if(pG == null)
			return;
		fontMetric_ =  pG.getFontMetrics();

		// TeaSum is created by class name and its totals are computed before any table is built.
		teSUM_ = (TeaSum) G.createObject("exc.tea.TeaSum");
		teSUM_.calcTotalExpense();

		profile_ = G.data.getRow("PROFILE");
		claim_ = G.data.getRow("CLM");

		//DETERMINE DUE COMPANY
		dueComp_ = claim_.getNumber(16) != 0;
		// Both values come from claim field 16: non-zero means the company is due and dueDesc
		// holds the CMP text, zero gives the EMP text; createTransAddress compares dueDesc with
		// CMP to pick the address.
		dueDesc = claim_.getNumber(16) == 0 ?
			G.vars.getText("EMP") : G.gs("CMP");

		allforms_ = FeProfile.getPart(profile_,1);
		fAccounting  = claim_.getText(35);
		payCode = G.exr.getPCurrency().getSymbol();

		//DEFINE HEADER
		prtHeading = prtHeading.equals("") ? defHeading : prtHeading;
		theExp_ = G.data.getRow("EXP");
		// The expense count sizes trrIndex and advIndex, giving each expense row one slot.
		countP_ = theExp_.count();
		// Array for Expense row to transaction slip rows...
		trrIndex = new int[countP_];
		// Array for Advances group rows that contain List items that are tagged
		advIndex = new int[countP_][];

		// Must follow the claim load, because the footing shows claim field 0.
		createHeadingFooter();

		// Must run before the builders: it sorts the expenses, fills trrIndex and advIndex, counts
		// items and advances, collects detail rows and sets gotTax and fInterNat.
		getExpenseData();	// Build detail Arrays

		//SEQUENCE ACCORDING TO PRINT OPTION
		if ( printOpt == 1 || printOpt == 2 || printOpt == 3 )	createTrans();
		// Options 1 to 3 build the slip, 2 to 5 the summary, and 3 and 5 the detail; any other
		// value builds nothing, yet print() still runs and ends the job.
		if ( printOpt == 2 || printOpt == 3 || printOpt == 4 ||printOpt == 5 )	createSummary();
		if ( printOpt == 3 || printOpt == 5 )	createDetail();

		//PRINT
		print();
	}


	/**
	* Number of print lines the text needs in a column of the given width.
	*/
	private double calcLineDepth(Font font, GTable grid, double wide, String text)
	{
		// Character width from the print job; column widths in this class are counted in these
		// character units.
		double e_width = PrintJob.getCharWidth();
		int len = 0;
		int lines = 0;
		// Replaces the shared fontMetric_ with the metrics of the given font, which stays in the
		// field after the call.
		fontMetric_ = GUtil.getFontMetrics(font);

		double depth = HDR_DEPTH;
		// Null text counts as one line.
		if(text==null) return depth;
		len = fontMetric_.stringWidth(text);
		// Usable width is the column width less two character units, scaled by the table's zoom; a
		// character width of 7, a column of 30 and a zoom of 1 give 7 * 28 = 196.
		double f_width = e_width*((wide-2)*grid.zoom_);
		// The line count is the text's pixel width over the usable width, rounded up. A 450 px text
		// over 196 px gives a ratio of about 2.3.
		lines = (int)Math.ceil(len/f_width);
		// The line count is formatted with no decimals and read back, giving the same whole number
		// as a double.
		depth = GUtil.str2num(GUtil.format(lines,0));
		// Empty text gives zero lines, returned as 1, so every row is at least one line deep; the
		// width loops in the builders stop on exactly 1.0.
		return (depth==0.0) ? depth+1.0 : depth;
	}


	/**
	 * Relies on loadExpSubTotals having filled catSubExp and catSubTots; createSummaryExp calls it
	 * only when gotSubTots is set. The parameter hides the field of the same name.
	 */
	public void calcSubTotals(GRow exp_)
	{
		//LINE ITEM EXPENSE
		String exp = "";
		exp = exp_.getText(0);
		// Every category whose code equals field 0 gets field 4, the amount in the report currency,
		// added, so a code listed twice is totalled twice.
		for(int x = 0; x < catSubExp.length; x++)
		{
			if(exp.equals(catSubExp[x]) )
				catSubTots[x] = catSubTots[x] + exp_.getNumber(4);
		}
	}



	/**
	 * White with no outline for even rows, light blue with outline mask 0x000f for odd ones,
	 * applied to the given range by cellRef. Callers pass z % 2 == 0 with 1-based table rows, so
	 * table row 2 is white and row 3 blue.
	 */
	private void colorPrintLine(GTable dt, boolean isEven,
				int startRow,int endRow, int startCol, int endCol)
	{
		dt.setBackground(isEven ? COLOR_WHITE :COLOR_LTBLU);
		dt.setOutlineColor(isEven ? COLOR_WHITE :COLOR_LTBLU);
		dt.setOutline(isEven ? 0x0000L :0x000fL);
		dt.cellRef(startRow,endRow,startCol,endCol);
	}


	private void createDetail()
	{
		// Each of the three builders sets haveDet_ only when it has something to show, so print()
		// skips the section when all three are empty.
		haveDet_ = false;
		createDetailExp();
		createDetailExpense();
		createDetailInfo();
	}


	private void createDetailExp()
	{
		// Expense rows plus all their items, as counted by getExpenseData; zero means there is no
		// list to print.
		int cnt = countP_ + itmCount;
		if(cnt==0)
			return;
		haveDet_ = true;
		double nd = 1;
		double wd = 0;
		int lastCol=2;
		int numCols=13;
		int n=0,j=0;
		double[] nds = new double[itmCount+lastCol];
		double[] wds = new double[numCols+1];
		String[] descs = new String[numCols+1];
		// Positions left at 0 in indexs are skipped by printExpDataLine; they fall on the one-unit
		// spacer columns between data columns.
		int[] types = new int[numCols];
		int[] indexs = new int[numCols];
		nds[0]=nd;
		nds[1]=nd;
		//DATE
		types[0]=DATE;      indexs[0]=2;
		//DESCRIPTION
		types[2]=DESCR;     indexs[2]=1;
		// AMOUNT
		types[4]=CURRENCY;  indexs[4]=3;
		// Field 12 fills the column headed EA104, and field 16 at position 12 the last column,
		// headed EA105.
		types[6]=ALPHA;     indexs[6]=12;
		// PURPOSE
		types[8]=ALPHA;     indexs[8]=34;
		// CATEGORY
		types[10]=ALPHA;    indexs[10]=33;
		types[12]=ALPHA;    indexs[12]=16;

		n=0;
		// descs[0] is the table title in row 1; the rest alternate a column heading and an empty
		// spacer heading.
		descs[n++]=G.gs("EA106");
		descs[n++]=G.gs("DTE");
		descs[n++]="";
		descs[n++]=G.gs("EA50");
		descs[n++]="";
		descs[n++]=G.gs("AMT");
		descs[n++]="";
		descs[n++]=G.gs("EA104");
		descs[n++]="";
		descs[n++]=G.gs("PUR");
		descs[n++]="";
		descs[n++]=G.gs("FCAT");
		descs[n++]="";
		descs[n++]=G.gs("EA105");
		// wds[0] is the title cell width; wds[1] to wds[13] become the 13 column widths, data
		// columns 5, 21, 8, 12, 18, 12 and 12 with one-unit spacers, adding up to 94 like the page
		// heading.
		wd  = -99;
		n =0;
		wds[n++] = wd;
		wds[n++] = 5;
		wds[n++] = 1;
		wds[n++] = 21;
		wds[n++] = 1;
		wds[n++] = 8;
		wds[n++] = 1;
		wds[n++] = 12;
		wds[n++] = 1;
		wds[n++] = 18;
		wds[n++] = 1;
		wds[n++] = 12;
		wds[n++] = 1;
		wds[n++] = 12;
		// Two rows: the title and the column headings.
		dtExp1 = new GTable(lastCol,numCols);
		//FOR RE-USE
		double[] nws= createTableHeader(dtExp1,descs,wds,font10B_);
		// The data row tables reuse the header's widths, so their columns line up.
		numCols=nws.length;
		dtExp1s = new GTable[cnt];
		// j advances once for each expense row and once for each item, so each row is followed by
		// its items and j ends at cnt.
		for(int i = 0; i< countP_; i++)
		{
			exp_ = theExp_.getRow(i);
			//SEE IF ITEMIZED
			theItm_ = exp_.getRow(46);
			expItmCnt_ = theItm_.count();
			dtExp1s[j] = new GTable(1,numCols);
			dtExp1s[j].setColWidth(nws);
			dtExp1s[j].setRowDepth(new double[]{nd});
			// Itemized parents print bold and their items italic with an indented description;
			// rows without items print plain.
			printExpDataLine(j,dtExp1s[j],indexs,types,exp_,expItmCnt_==0?font10P_:font10B_);

			if(expItmCnt_ !=0)
			{
				for(int q =0; q < expItmCnt_; q++)
				{
					expItm_ = theItm_.getRow(q);
					dtExp1s[++j] = new GTable(1,numCols);
					dtExp1s[j].setColWidth(nws);
					dtExp1s[j].setRowDepth(new double[]{nd});
					printExpDataLine(j,dtExp1s[j],indexs,types,expItm_,font10PI_,true);
				}
				j++;
			}
			else
			{
				j++;
			}
		}
	}

	private void createDetailExpense()
	{
		// Entries come from getExpenseData; with none, no block is built and haveDet_ is left as
		// it was.
		int j= expPrt_.count();
		if(j==0)
			return;
		int n=0,m=0,w=0;
		dtExps = new GTable[j];
		haveDet_ = true;
		// These widths are declared outside the loop, so the label column only grows from one
		// block to the next; zw is the full 94-unit width.
		double nd = 1;
		double dw = 1;
		double nw = 1;
		double vw = 1;
		double zw = 94;
		String key = "";
		for(int q = 0; q<j; q++)
		{
			expDetail_ = expPrt_.getRow(q);
			key= expDetail_.getText(0);
			printDetail_= (String[][]) expDetail_.getObject(EXPDETAIL);
			n = printDetail_.length;
			// One title row plus one row per label/value pair.
			m = n+1;
			double[] ds = new double[m];
			String[] head = new String[m];
			String[] val = new String[m];

			ds[0] = nd;
			head[0] = key;
			val[0]= " ";

			// Placeholder widths, set before the width loop, which passes this table to
			// calcLineDepth.
			dtExps[q] = new GTable (m, 3);
			dtExps[q].setColWidth(new double[] {dw, nw, vw });

			// load the header and values into arrays
			for (int t=0; t<n; ++t)
			{
				ds[t+1] = nd;
				// Blank labels stay blank; any other label gets a colon.
				head[t+1] = printDetail_[t][0].trim().equals("") ? "" : printDetail_[t][0] + ":";
				val[t+1] = printDetail_[t][1];
			}
			// widen the label column until every label fits on one line
			for (int t=1; t<m; ++t)
			{
				// Starts at 7 units and widens one unit at a time until the label fits on one
				// line; labels needing 7, 12 and 9 units give dw 12 and a value width of 94 - (12
				// + 1) = 81.
				w=7;
				double dz = calcLineDepth(font12P_, dtExps[q],w,head[t] );
				while ( dz != 1.0 ) dz = calcLineDepth(font12P_, dtExps[q],++w,head[t] );
				dw = Math.max(dw,(double)w );
				vw = zw - (dw + nw);
			}
			// determine row depth...
			for (int t=1; t<m; ++t)
			{
				// Each value row is as deep as its text needs at the value width, and at least one
				// line.
				ds[t]= Math.max(calcLineDepth(font12P_, dtExps[q],vw,val[t]),ds[t]);
			}

			dtExps[q].setColWidth(new double[] {dw, nw, vw });
			dtExps[q].setRowDepth(ds );
			dtExps[q].setBackground(G.COLOR_PANEL_BACKGROUND);
			dtExps[q].setAlign(2,2);
			dtExps[q].setFont(HDR_FONT);
			// Row 1 is the title, styled with the header font across the block.
			dtExps[q].cellWD(1,1,-99,1);
			dtExps[q].cellRef(1,1,1,1);
			// Rows 2 to m: bold label in column 1, plain value in column 3, with column 2 as a
			// spacer and rows shaded alternately.
			for(int z=2; z<=m; z++)
			{
				colorPrintLine(dtExps[q], z % 2==0,z,z,1,3);
				dtExps[q].setAlign(1,3);
				dtExps[q].setFont(font10B_);
				dtExps[q].cellRef(z,z,1,1);
				dtExps[q].setFont(font10P_);
				dtExps[q].setAlign(0,3);
				dtExps[q].cellRef(z,z,3,3);
			}
			// Entry 0 of each array fills row 1, so the title and its blank value take the first
			// row.
			dtExps[q].cellData(1,m,1,1,head);
			dtExps[q].cellData(1,m,3,3,val);
		}
	}

	private void createDetailInfo()
	{
		int j=0;
		int n=0,m=0,w=0;
		double nd = 1;
		double dw = 1;
		double nw = 1;
		double vw = 1;
		double zw = 94;
		String key = "";
		//LOAD XL
		GRow infs = new GRow("DETAILINFO");
		String xlInfo;
		String[] xlInfos;
		String[] words;
		xlInfos = G.vars.getArray("PRTDETINF");
		for(int q=0; q < xlInfos.length; q++)
		{
			xlInfo =xlInfos[q];
			words = GUtil.getTokens(xlInfo, '~');
			//GET TITLE
			pgmDetails = loadAndRun(words[0]);
			// A class that cannot be loaded or returns no rows adds no block.
			if(pgmDetails==null || pgmDetails.length==0)
				continue;
			GRow info =  new GRow();
			info.setText(0,words[1]);
			info.setObject(1,pgmDetails);
			infs.addRow(info);
		}

		//CHECK IF NEED TO PRINT
		j = infs.count();
		if(j==0)
			return;

		dtInfs = new GTable[j];
		// Set only when at least one block has rows.
		haveDet_ = true;
		// Layout follows createDetailExpense, including the label width that carries over from
		// block to block.
		for(int q = 0; q<j; q++)
		{
			GRow info = infs.getRow(q);
			key= info.getText(0);
			printDetail_= (String[][]) info.getObject(EXPDETAIL);
			n = printDetail_.length;
			m = n+1;
			double[] ds = new double[m];
			String[] head = new String[m];
			String[] val = new String[m];

			ds[0] = nd;
			head[0] = key;
			val[0]= " ";

			dtInfs[q] = new GTable (m, 3);
			dtInfs[q].setColWidth(new double[] {dw, nw, vw });

			// load the header and values into arrays
			for (int t=0; t<n; ++t)
			{
				ds[t+1] = nd;
				head[t+1] = printDetail_[t][0].trim().equals("") ? "" : printDetail_[t][0] + ":";
				val[t+1] = printDetail_[t][1];
			}
			// widen the label column until every label fits on one line
			for (int t=1; t<m; ++t)
			{
				w=7;
				double dz = calcLineDepth(font12P_, dtInfs[q],w,head[t] );
				while ( dz != 1.0 ) dz = calcLineDepth(font12P_, dtInfs[q],++w,head[t] );
				dw = Math.max(dw,(double)w );
				vw = zw - (dw + nw);
			}
			// determine row depth...
			for (int t=1; t<m; ++t)
			{
				ds[t]= Math.max(calcLineDepth(font12P_, dtInfs[q],vw,val[t]),ds[t]);
			}

			dtInfs[q].setColWidth(new double[] {dw, nw, vw });
			dtInfs[q].setRowDepth(ds );
			dtInfs[q].setBackground(G.COLOR_PANEL_BACKGROUND);
			dtInfs[q].setAlign(2,2);
			dtInfs[q].setFont(HDR_FONT);
			dtInfs[q].cellWD(1,1,-99,1);
			dtInfs[q].cellRef(1,1,1,1);
			for(int z=2; z<=m; z++)
			{
				colorPrintLine(dtInfs[q], z % 2==0,z,z,1,3);
				dtInfs[q].setAlign(1,3);
				dtInfs[q].setFont(font10B_);
				dtInfs[q].cellRef(z,z,1,1);
				dtInfs[q].setFont(font10P_);
				dtInfs[q].setAlign(0,3);
				dtInfs[q].cellRef(z,z,3,3);
			}
			dtInfs[q].cellData(1,m,1,1,head);
			dtInfs[q].cellData(1,m,3,3,val);
		}
	}


	private void createHeadingFooter()
	{
		// A single 94-wide cell three rows deep; print() sets its text per section.
		heading = new GTable(1, 1);

		heading.setOutlineColor(G.COLOR_PANEL_BACKGROUND);
		heading.setBackground(G.COLOR_PANEL_BACKGROUND);
		heading.setColWidth(new double[] {94 });
		heading.setRowDepth(new double[] {(double)3 });
		heading.setShadow(10);
		heading.setFont(font16B_);
		heading.setAlign(2, 2);
		heading.cellRef(1, 1, 1, 1);

		footing = new GTable(1, 3);
		footing.setColWidth(new double[] {46, 10, 46});

		footing.setRowDepth(new double[] {HDR_DEPTH });

		// Outline off for the whole footing row before each cell gets its own font and alignment.
		footing.setOutline(0x0000);
		footing.cellRef(1, 1, 1, 3);

		footing.setFont(font12P_);
		footing.setAlign(2, 2);
		footing.cellRef(1, 2);
		// The PG1 text followed by the literal \PAGE\ token goes in the centre cell.
		footing.cellData(1, 2, G.gs("PG1")+" \\PAGE\\");

		footing.setAlign(1, 2);
		footing.setFont(font12PI_);
		footing.cellRef(1, 3);
		// Right cell: today's date through the PON message.
		footing.cellData(1, 3, G.gss("PON", WCDate.getMDY(WCDate.today())));

		footing.setAlign(0, 2);
		footing.cellRef(1, 1);

		// Left cell: claim field 0 through the RF1 message, which is why claim_ must already be
		// loaded.
		footing.cellData(1, 1, G.gss("RF1", claim_.getText(0)));
	}

	private void createSummary()
	{
		String[][]sg1;
		// Rows from Tea.getSummGen hold depth, label and value; trimArray drops rows whose depth
		// is "0".
		sg1 = Tea.getSummGen(G.vars.getText("PRTSUMGEN"));
		sg = trimArray(sg1);
		smGenCnt_ = sg.length;

		String[][]st1;
		st1 = Tea.getSummGen(G.vars.getText("PRTSUMTOT"));
		st = trimArray(st1);
		smExpCnt_ = st.length;



		// Both blocks get the longer list's length plus a title and a blank row, so they are the
		// same height side by side; 5 general and 8 total rows give 10 rows each.
		smTotCnt_ = Math.max(smGenCnt_,smExpCnt_)+2;
		// createSummaryExp must run before createSummarySubt, because the category totals are
		// added up while the expense list is built.
		createSummaryGen();
		createSummaryTot();
		createSummaryExp();
		createSummaryTax();
		createSummarySubt();
		createSummaryInfo();
	}

	private void createSummaryExp()
	{
		double nd = 1;
		double wd = 0;
		int lastCol=2;
		int numCols=15;
		int n=0,j=0;

		// With no expense rows and no items there is nothing to list, and no subtotals are added
		// up either.
		int cnt = countP_ + itmCount;
		if(cnt ==0)
			return;
		double[] nds = new double[itmCount+lastCol];
		double[] wds = new double[numCols+1];
		String[] descs = new String[numCols+1];
		int[] types = new int[numCols];
		int[] indexs = new int[numCols];
		nds[0]=nd;
		nds[1]=nd;
		//DATE
		types[0]=DATE;      indexs[0]=2;
		//DESCRIPTION
		types[2]=DESCR;     indexs[2]=1;
		// AMOUNT
		types[4]=CURRENCY;  indexs[4]=3;
		// Field 20, field 26 under CITY, field 27 under EXCHANGE RATE and field 24 under
		// CONTROL-TO fill the middle columns.
		types[6]=ALPHA;     indexs[6]=20;
		// CITY
		types[8]=ALPHA;     indexs[8]=26;
		// EXCHANGE RATE
		types[10]=NUMBER;   indexs[10]=27;
		// CONTROL-TO
		types[12]=ACCT;     indexs[12]=24;
		// AMOUNT IN PAYMENT CURRENCY
		types[14]=NUMBER;   indexs[14]=4;

		n=0;
		descs[n++]=G.gs("EA49");
		descs[n++]=G.gs("DTE");
		descs[n++]="";
		descs[n++]=G.gs("EA50");
		descs[n++]="";
		descs[n++]=G.gs("AMT");
		descs[n++]="";
		descs[n++]=G.gs("EA51");
		descs[n++]="";
		descs[n++]=G.gs("CTY");
		descs[n++]="";
		descs[n++]=G.gs("ERT");
		descs[n++]="";
		descs[n++]=G.gs("CTO");
		descs[n++]="";
		// The last heading is the payment currency symbol, and field 4 beneath it is printed as a
		// plain number.
		descs[n++]= payCode;
		wd  = -99;
		n =0;
		wds[n++] = wd;
		wds[n++] = 5;
		wds[n++] = 1;
		wds[n++] = 21;
		wds[n++] = 1;
		wds[n++] = 8;
		wds[n++] = 1;
		wds[n++] = 10;
		wds[n++] = 1;
		wds[n++] = 14;
		wds[n++] = 1;
		wds[n++] = 9;
		wds[n++] = 1;
		wds[n++] = 12;
		wds[n++] = 1;
		wds[n++] = 8;
		smExp1 = new GTable(lastCol,numCols);
		//FOR RE-USE
		double[] nws= createTableHeader(smExp1,descs,wds,font10B_);
		numCols=nws.length;
		smExp1s = new GTable[cnt];
		for(int i = 0; i< countP_; i++)
		{
			exp_ = theExp_.getRow(i);
			//SEE IF ITEMIZED
			theItm_ = exp_.getRow(46);
			expItmCnt_ = theItm_.count();
			// A row without items, or an HTL row with or without items, goes into the subtotals
			// unless its field 12 matches nonReim; an itemized row of any other code is left out
			// and only its items count.
			if((expItmCnt_==0 || exp_.getText(0).equals("HTL"))  && gotSubTots && !exp_.getText(12).equalsIgnoreCase(nonReim))
				calcSubTotals(exp_);
			smExp1s[j] = new GTable(1,numCols);
			smExp1s[j].setColWidth(nws);
			smExp1s[j].setRowDepth(new double[]{nd});
			printExpDataLine(j,smExp1s[j],indexs,types,exp_,expItmCnt_==0?font10P_:font10B_);

			if(expItmCnt_ !=0)
			{
				for(int q =0; q < expItmCnt_; q++)
				{
					expItm_ = theItm_.getRow(q);
					// Each item is added unless its own field 12 matches nonReim.
					if(gotSubTots && ! expItm_.getText(12).equalsIgnoreCase(nonReim))
						calcSubTotals(expItm_);
					smExp1s[++j] = new GTable(1,numCols);
					smExp1s[j].setColWidth(nws);
					smExp1s[j].setRowDepth(new double[]{nd});
					printExpDataLine(j,smExp1s[j],indexs,types,expItm_,font10PI_,true);
				}
				j++;
			}
			else
			{
				j++;
			}
		}
	}


	private void createSummaryGen()
	{
		// No general rows means no general block.
		if(smGenCnt_==0)
			return;
		// Sized to the shared smTotCnt_; rows past the end of this list keep depth 0 and null
		// text.
		double[] ds  = new double[smTotCnt_];
		String[] head = new String[smTotCnt_];
		String[] val  = new String[smTotCnt_];
		int j=0;
		ds[0] = 1;
		head[j] = G.gs("EA47");
		val[j++] = " ";
		ds[1] = 1;
		head[j] = "";
		val[j++] = "";
		for(int z=0; z<smGenCnt_; z++)
		{
			// The depth comes from the row's first string, so "2" gives a two-line row.
			ds[j] = GUtil.str2num(sg[z][0]);
			head[j] = sg[z][1];
			val[j] = sg[z][2];
			j++;
		}
		smGen = new GTable(smTotCnt_,3);
		// 22 + 2 + 22 = 46 units, half the page; print() draws this block at indent 1 and smTot at
		// indent 49.
		smGen.setColWidth(new double[] {22, 2, 22});
		smGen.setRowDepth(ds);
		smGen.setBackground(G.COLOR_PANEL_BACKGROUND);
		smGen.setAlign(2,2);
		smGen.setFont(HDR_FONT);
		smGen.cellWD(1,1,-99,1);
		smGen.cellRef(1,1,1,1);
		for(int z=2; z<=smTotCnt_; z++)
		{
			colorPrintLine(smGen, z % 2==0,z,z,1,3);
			smGen.setAlign(1,3);
			smGen.setFont(font10B_);
			smGen.cellRef(z,z,1,1);
			smGen.setFont(font10P_);
			smGen.setAlign(0,3);
			smGen.cellRef(z,z,3,3);
		}
		smGen.cellData(1,smTotCnt_,1,1,head);
		smGen.cellData(1,smTotCnt_,3,3,val);
	}

	private void createSummaryInfo()
	{
		int j=0;

		int n=0,m=0,w=0;
		double nd = 1;
		double dw = 1;
		double nw = 1;
		double vw = 1;
		double zw = 94;
		String key = "";
		//LOAD XL
		GRow infs = new GRow("SUMMARYINFO");
		String xlInfo;
		String[] xlInfos;
		String[] words;
		// Entries take the same class~title form as PRTDETINF.
		xlInfos = G.vars.getArray("PRTSUMINF");
		for(int q=0; q < xlInfos.length; q++)
		{
			xlInfo =xlInfos[q];
			words = GUtil.getTokens(xlInfo, '~');
			//GET TITLE
			pgmDetails = loadAndRun(words[0]);
			if(pgmDetails==null || pgmDetails.length==0)
				continue;
			GRow info =  new GRow();
			info.setText(0,words[1]);
			info.setObject(1,pgmDetails);
			infs.addRow(info);
		}

		//CHECK IF NEED TO PRINT
		j = infs.count();
		if(j==0)
			return;

		// Unlike the detail blocks this does not set haveDet_; print() draws these blocks when
		// smInfs is not null.
		smInfs = new GTable[j];
		for(int q = 0; q<j; q++)
		{
			GRow info = infs.getRow(q);
			key= info.getText(0);
			printDetail_= (String[][]) info.getObject(EXPDETAIL);
			n = printDetail_.length;
			m = n+1;
			double[] ds = new double[m];
			String[] head = new String[m];
			String[] val = new String[m];

			ds[0] = nd;
			head[0] = key;
			val[0]= " ";

			smInfs[q] = new GTable (m, 3);
			smInfs[q].setColWidth(new double[] {dw, nw, vw });

			// load the header and values into arrays
			for (int t=0; t<n; ++t)
			{
				ds[t+1] = nd;
				head[t+1] = printDetail_[t][0].trim().equals("") ? "" : printDetail_[t][0] + ":";
				val[t+1] = printDetail_[t][1];
			}
			// widen the label column until every label fits on one line
			for (int t=1; t<m; ++t)
			{
				w=7;
				double dz = calcLineDepth(font12P_, smInfs[q],w,head[t] );
				while ( dz != 1.0 ) dz = calcLineDepth(font12P_, smInfs[q],++w,head[t] );
				dw = Math.max(dw,(double)w );
				vw = zw - (dw + nw);
			}
			// determine row depth...
			for (int t=1; t<m; ++t)
			{
				ds[t]= Math.max(calcLineDepth(font12P_, smInfs[q],vw,val[t]),ds[t]);
			}

			smInfs[q].setColWidth(new double[] {dw, nw, vw });
			smInfs[q].setRowDepth(ds );
			smInfs[q].setBackground(G.COLOR_PANEL_BACKGROUND);
			smInfs[q].setAlign(2,2);
			smInfs[q].setFont(HDR_FONT);
			smInfs[q].cellWD(1,1,-99,1);
			smInfs[q].cellRef(1,1,1,1);
			for(int z=2; z<=m; z++)
			{
				colorPrintLine(smInfs[q], z % 2==0,z,z,1,3);
				smInfs[q].setAlign(1,3);
				smInfs[q].setFont(font10B_);
				smInfs[q].cellRef(z,z,1,1);
				smInfs[q].setFont(font10P_);
				smInfs[q].setAlign(0,3);
				smInfs[q].cellRef(z,z,3,3);
			}
			smInfs[q].cellData(1,m,1,1,head);
			smInfs[q].cellData(1,m,3,3,val);
		}
	}


	private void createSummarySubt()
	{
		int t=1;
		int j=0;
		// No configured categories means no block.
		if(!gotSubTots)
			return;
		double nd = 1;
		double dw = 1;
		double nw = 1;
		double vw = 1;
		double zw = 94;

		int n=0;
		int m=0;
		// SUB TOTAL
		for(int x=0; x < catSubExp.length; x++)
		{
			// Only categories with a non-zero total get a row; totals of 40, 0 and 25 give two
			// rows plus the title, so m is 3.
			if(catSubTots[x]!=0)
				n++;
		}
		if(n==0)
			return;
		m= n+t;
		double[] ds = new double[m];
		String[] head = new String[m];
		String[] val = new String[m];

		ds[0] = nd;
		head[0] = G.gs("EA94");
		val[0]= " ";

		for(int x=0; x < catSubExp.length; x++)
		{
			if(catSubTots[x] != 0 )
			{
				ds[j+t] = nd;
				head[j+t]=catSubDesc[x];
				// Totals are formatted as plain numbers, without a currency.
				val[j+t] = G.format(catSubTots[x]);
				j++;
			}
		}
		subTots = new GTable(m,3);
		subTots.setColWidth(new double[] {dw, nw, vw });
		// Same widening loop as the detail blocks, starting each label at 7 units.
		for (int z=1; z<m; ++z)
		{
			int w=7;
			double dz = calcLineDepth(font12P_, subTots,w,head[z]);
			while ( dz != 1.0 )
				dz = calcLineDepth(font12P_, subTots,++w,head[z] );

			dw = Math.max(dw,(double)w );
			vw = zw - (dw + nw);
		}
		for (int z=1; z<m; ++z)
			ds[z]= Math.max(calcLineDepth(font12P_, subTots,vw,val[z]),ds[z]);

		subTots.setColWidth(new double[] {dw, nw, vw });
		subTots.setRowDepth(ds );
		subTots.setBackground(G.COLOR_PANEL_BACKGROUND);
		subTots.setAlign(2,2);
		subTots.setFont(HDR_FONT);
		subTots.cellWD(1,1,-99,1);
		subTots.cellRef(1,1,1,1);
		for(int z=2; z<=m; z++)
		{
			colorPrintLine(subTots, z % 2==0,z,z,1,3);
			subTots.setAlign(1,3);
			subTots.setFont(font10B_);
			subTots.cellRef(z,z,1,1);
			subTots.setFont(font10P_);
			subTots.setAlign(0,3);
			subTots.cellRef(z,z,3,3);
		}
		subTots.cellData(1,m,1,1,head);
		subTots.cellData(1,m,3,3,val);
	}


	private void createSummaryTax()
	{
		int cnt = countP_ + itmCount;
		// Needs at least one tax row found by getExpenseData.
		if(cnt ==0 || gotTax ==false)
			return;
		double nd = 1;
		double wd = 0;
		int n=0;
		//NUMBER OF COLUMNS
		int lastCol=2;
		// TAX 1, TAX 2, TAX 3
		int numCols=11;
		int j=0;
		double[] nds = new double[itmCount+lastCol];
		double[] wds = new double[numCols+1];
		String[] descs = new String[numCols+1];
		int[] types = new int[numCols];
		int[] indexs = new int[numCols];

		nds[0]=nd;
		nds[1]=nd;
		//DATE
		types[0]=DATE;      indexs[0]=2;
		//DESCRIPTION
		types[2]=DESCR;     indexs[2]=1;
		// AMOUNT
		types[4]=CURRENCY;  indexs[4]=3;
		// "TAX 1"
		types[6]=TAX;       indexs[6]=103;
		// "TAX 2"
		types[8]=TAX;       indexs[8]=103;
		// "TAX 3"
		types[10]=TAX;      indexs[10]=103;

		// All three TAX positions read field 103; printExpDataLine fills columns 7, 9 and 11 from
		// the first of them, so the other two add nothing.
		n=0;
		descs[n++]="EXPENSE TAX SUMMARY";
		descs[n++]=G.gs("DTE");
		descs[n++]="";
		descs[n++]=G.gs("EA50");
		descs[n++]="";
		descs[n++]=G.gs("AMT");
		descs[n++]="";
		descs[n++]="TAX 1";
		descs[n++]="";
		descs[n++]="TAX 2";
		descs[n++]="";
		descs[n++]="TAX 3";
		wd  = -99;
		n =0;
		wds[n++] = wd;
		wds[n++] = 5;
		wds[n++] = 1;
		wds[n++] = 22;
		wds[n++] = 1;
		wds[n++] = 11;
		wds[n++] = 1;
		wds[n++] = 17;
		wds[n++] = 1;
		wds[n++] = 17;
		wds[n++] = 1;
		wds[n++] = 17;
		smTax1 = new GTable(lastCol,numCols);
		//FOR RE-USE
		double[] nws= createTableHeader(smTax1,descs,wds,font10B_);

		numCols=nws.length;

		// Slots for rows without tax lines stay null.
		smTax1s = new GTable[cnt];
		j=0;
		for(int i = 0; i< countP_; i++)
		{
			exp_ = theExp_.getRow(i);
			//SEE IF HAVE VAT'S
			GRow vr = exp_.getRow(103);
			//SEE IF ITEMIZED
			theItm_ = exp_.getRow(46);
			expItmCnt_ = theItm_.count();
			// The parent gets a table only when it has its own tax rows.
			if(vr.count() > 0)
			{
				smTax1s[j] = new GTable(1,numCols);
				smTax1s[j].setColWidth(nws);
				smTax1s[j].setRowDepth(new double[]{nd});
				printExpDataLine(j,smTax1s[j],indexs,types,exp_,expItmCnt_==0?font10P_:font10B_);
			}
			if(expItmCnt_ !=0)
			{
				for(int p =0; p < expItmCnt_; p++)
				{
					expItm_ = theItm_.getRow(p);
					if(expItm_.getRow(103).count() > 0)
					{
						// ++j moves on even when the parent's slot was left empty; items without
						// tax rows do not move j.
						smTax1s[++j] = new GTable(1,numCols);
						smTax1s[j].setColWidth(nws);
						smTax1s[j].setRowDepth(new double[]{nd});
						printExpDataLine(j,smTax1s[j],indexs,types,expItm_,font10PI_,true);
					}
				}
				j++;
			}
			else
			{
				j++;
			}
		}
	}

	private void createSummaryTot()
	{
		int italic = 0; // ITALIC FLAG FOR THE NEXT ROW
		String amTxt = G.gs("CRD");

		// No total rows means no total block.
		if(smExpCnt_==0)
			return;
		double[] ds  = new double[smTotCnt_];
		String[] head = new String[smTotCnt_];
		String[] val  = new String[smTotCnt_];
		int j=0;
		ds[0] = 1;
		head[j] = G.gs("EA48");
		val[j++] = " ";
		ds[1] = 1;
		head[j] = "";
		val[j++] = "";
		for(int z=0; z<smExpCnt_; z++)
		{
			ds[j] = GUtil.str2num(st[z][0]);
			head[j] = st[z][1];
			val[j] = st[z][2];
			j++;
		}
		smTot = new GTable(smTotCnt_,3);
		smTot.setColWidth(new double[] {22, 2, 22});
		smTot.setRowDepth(ds);
		smTot.setBackground(G.COLOR_PANEL_BACKGROUND);
		smTot.setAlign(2,2);
		smTot.setFont(HDR_FONT);
		smTot.cellWD(1,1,-99,1);
		smTot.cellRef(1,1,1,1);
		for(int z=2; z<=smTotCnt_; z++)

		{
			colorPrintLine(smTot, z % 2==0,z,z,1,3);
			smTot.setAlign(1,3);
			smTot.setFont(italic!=0?font10BI_:font10B_);
			smTot.cellRef(z,z,1,1);
			smTot.setFont(italic!=0?font10PI_:font10P_);
			smTot.setAlign(0,3);
			smTot.cellRef(z,z,3,3);
			italic=0;
			// z is 1-based while head is 0-based, so head[z] fills table row z + 1, which the next
			// pass draws; a row is italic when its own label starts with the CRD text and " (".
			// The z < head.length test covers the last pass.
			if(z<head.length && head[z]!=null && head[z].startsWith(amTxt+" ("))
				italic = 1;
		}
		smTot.cellData(1,smTotCnt_,1,1,head);
		smTot.cellData(1,smTotCnt_,3,3,val);
	}

	/**
	 * Uses the header font for the column headings too.
	 */
	private double[] createTableHeader(GTable aTable, String[] hText, double[] hVal)
	{
		return createTableHeader(aTable, hText, hVal, HDR_FONT);
	}


	/**
	 * Puts hText[0] as the title in row 1 and hText[1..] as column headings in row 2, with
	 * hVal[1..] as the column widths, which are returned so each data row table can reuse them.
	 */
	private double[] createTableHeader(GTable aTable, String[] hText, double[] hVal, Font theFont)
	{
		int cols = hText.length;
		// One width per heading after the title: 14 headings give 13 columns.
		double[] dees= new double[cols-1];

		for(int j=1; j<cols; j++)
			dees[j-1] = hVal[j];
		aTable.setColWidth(dees);
		aTable.setBackground(G.COLOR_PANEL_BACKGROUND);
		aTable.setAlign(2,2);
		// The title always uses HDR_FONT, whatever theFont is.
		aTable.setFont(HDR_FONT);
		aTable.cellWD(1,1,hVal[0],1);
		aTable.cellRef(1,1,1,1);
		//ALWAYS FIRST COL
		aTable.cellData(1,1,hText[0]);
		for(int j=1; j<cols; j++)
		{
			// Each shaded heading cell is widened by one unit, except in the last column.
			int pad = j==cols-1 ? 0:1;
			// Odd columns are data headings, shaded with an outline; even ones are white spacers.
			switch(j%2)
			{
				case 0:
					aTable.setBackground(Color.white);
					aTable.setOutline(0x0000);
					aTable.setFont(theFont);
					aTable.cellRef(2,2,j,j);
					aTable.cellData(2,j,hText[j]);
					break;
				default:
					aTable.setBackground(G.COLOR_PANEL_BACKGROUND);
					aTable.setOutline(0x000f);
					aTable.setFont(theFont);
					aTable.cellWD(2,j,hVal[j]+pad,1);
					aTable.cellRef(2,2,j,j);
					aTable.cellData(2,j,hText[j]);
				break;
			}
		}
		// Resets the style so later cell settings on this table start plain.
		aTable.setBackground(Color.white);
		aTable.setOutline(0x0000);
		aTable.setUnderline(false);
		return dees;
	}


	private void createTrans()
	{
		// Get the transaction slip info...
		ts = Tea.getTransSum(G.vars.getText("PRTTRNSUM"));
		ts = trimArray(ts);
		trSumCnt = ts.length;
		// ADDRESS ROWS, MORE WHEN PHONE/FAX IS SET
		trAddrCnt_ = pfax.equals("") ? 8:11;
		// Address and summary share this row count; no fax and 6 summary rows give max(6, 8) + 2 =
		// 10.
		trAddrSumCnt_ = Math.max(trSumCnt,trAddrCnt_)+2;
		// Runs after getExpenseData, because the bar reads gotTax and fInterNat and the receipt
		// list reads trrIndex, advIndex and the counts.
		createTransBar();
		createTransAddress();
		createTransSummary();
		createTransDirections();
		createTransReceipts();
	}


	private void createTransAddress()
	{
		char whoPays ;
		// 'C' selects the company address when the company is due, 'E' otherwise.
		whoPays  = dueDesc.equals(G.gs("CMP")) ? 'C':'E';
		String addr[] = TccBase.getAddr(whoPays);
		double[] aea= {1,1,1,1,1,1,1,1,1,1};
		double[] aep= {1,1,1,1,1,1,1,1,1,1,1,1,1};
		trAddr = new GTable(trAddrSumCnt_,2);
		trAddr.setColWidth(new double[] {5,41});
		// Ten one-line rows without a phone/fax setting, thirteen with one.
		trAddr.setRowDepth(pfax.equals("")? aea:aep);
		trAddr.setBackground(G.COLOR_PANEL_BACKGROUND);
		trAddr.setAlign(2,2);
		trAddr.setFont(HDR_FONT);
		trAddr.cellWD(1,1,-99,1);
		trAddr.cellRef(1,1,1,1);
		for(int z=2; z<=trAddrSumCnt_; z++)
		{
			colorPrintLine(trAddr, z % 2==0,z,z,1,2);
			// Rows 3, 6 and 12, the first row of each group, print bold.
			trAddr.setFont(z==3||z==6||z==12?font14B_:font14P_);
			trAddr.setAlign(0,3);
			trAddr.cellRef(z,z,1,2);
		}

		trAddr.cellData(1,1,G.gs("EA41"));
		// addr[5] and addr[6] go in rows 3 and 4; addr[0] to addr[4] in rows 6 to 10, all but the
		// first of each group in upper case.
		trAddr.cellData(3,2,addr[5]);
		trAddr.cellData(4,2,addr[6].toUpperCase());

		trAddr.cellData(6,2,addr[0]);
		trAddr.cellData(7,2,addr[1].toUpperCase());
		trAddr.cellData(8,2,addr[2].toUpperCase());
		trAddr.cellData(9,2,addr[3].toUpperCase());
		trAddr.cellData(10,2,addr[4].toUpperCase());
		if(!pfax.equals(""))
		{
			String phone = "";
			String fax = "";
			// Needs at least two '^'-separated parts: phone goes in row 12, fax in row 13.
			String[] pf = GUtil.getTokens(pfax,'^');
			phone = pf[0];
			fax = pf[1];
			trAddr.cellData(12,2,phone);
			trAddr.cellData(13,2,fax);
		}
	}


	private void createTransBar()
	{
		//ID NUMBER
		String id = claim_.getText(0);
		//FLAGS
		if(fInterNat || fSpouse || gotTax || dueComp_)
		{
			// The tags are added only when one of the four flags in the test is set; JV and NON
			// alone never open the brackets.
			id = id +" (";
			id = dueComp_ ?  id +"DUE ":id;
			id = fInterNat?  id+"INT ":id;
			id = fSpouse?    id+"SPO ":id;
			id = fJointVen?  id+"JV " :id;
			id = fNonDed?    id+"NON ":id;
			id = gotTax?     id+"VAT ":id;
			// The trailing space is trimmed before closing: a company-due claim with tax rows
			// shows "id (DUE VAT)".
			id = id.trim() + ")";
		}
		trBar = new GTable(2,1);
		trBar.setColWidth(new double[] {94});
		// Row 1, two lines deep, carries the tagged text; row 2 the plain claim id as a barcode.
		trBar.setRowDepth(new double[] {2,1});
		trBar.setOutline(0x0000);
		trBar.setFont(font14P_);
		trBar.cellRef(1,2,1,1);
		trBar.setBarcode(true, false);
		trBar.cellRef(2,2,1,1);
		trBar.cellData(1,1,id);
		trBar.cellData(2,1,claim_.getText(0));
	}


	private void createTransDirections()
	{
		double wdt = 89;
		// GET THE DIRECTIONS!!!!
		String[] dirs= G.vars.getArray("PRTTRNDIR");
		// No direction texts means no header and no direction tables.
		int cnt = dirs.length;
		double tempValue = 0;
		Font useFont = font12P_;
		// NOTHING TO PRINT
		if(cnt==0) return;
		trDirHdr = new GTable(1,1);
		trDirHdr.setColWidth(new double[] {94});
		trDirHdr.setRowDepth(new double[] {1});
		trDirHdr.setBackground(G.COLOR_PANEL_BACKGROUND);
		trDirHdr.setAlign(2,2);
		trDirHdr.setFont(HDR_FONT);
		trDirHdr.cellWD(1,1,-99,1);
		trDirHdr.cellRef(1,1,1,1);
		trDirHdr.cellData(1,1,G.gs("DF2"));
		trDirs= new GTable[cnt];
		for(int j1=0; j1 < dirs.length; j1++)
		{
			// A blank 5-unit column and an 89-unit text column, 94 in all.
			trDirs[j1]= new GTable(1,2);
			trDirs[j1].setColWidth(new double[] {5,wdt});
			// Even indexes pass false, so the first direction is light blue, the second white.
			colorPrintLine(trDirs[j1],j1%2==0?false:true,1,1,1,2);
			trDirs[j1].setAlign(0,2);
			trDirs[j1].setFont(useFont);
			trDirs[j1].cellRef(1,1,2,2);
			// The row is as deep as the text needs at 89 units.
			tempValue = calcLineDepth(useFont,trDirs[j1],wdt,dirs[j1]); // width...
			trDirs[j1].setRowDepth(new double[]{tempValue});
			trDirs[j1].cellData(1,2,dirs[j1]);
		}
	}


	private void createTransReceipts()
	{
		int nCols = 9;
		int nRows = 0;
		int numCols=nCols;
		double dw;
		double zw;
		double wd = 0;
		//RECEIPT DESCRIPTION
		dw = 28;
		//RECEIPT OVERFLOW
		zw = 37;
		double R = 0;
		int dtFmt = 2;
		int n=0; //INDEX TO DESC
		gx = TccBase.getReceipts();
		trxCount = gx.count();
		// Receipts, flagged expense rows and tagged advance items each take one slot: 2, 3 and 1
		// give 6 slots.
		nRows = trrCount + advCount+trxCount;
		if(nRows==0)
			return;
		double[] ds = new double[nRows];
		double[] wds = new double[numCols+1];
		String[] descs = new String[numCols+1];
		int[] types = new int[nCols];
		int[] indexs = new int[nCols];
		// Columns are row number 5, date 7, description 28, amount 13 and overflow 37 units, with
		// four spacers, 94 in all.
		descs[0]=G.gs("EA43");
		descs[1]=G.gs("EA44");
		descs[2]="";
		descs[3]=G.gs("DTE");
		descs[4]="";
		descs[5]=G.gs("EA45");
		descs[6]="";
		descs[7]=G.gs("AMT");
		descs[8]="";
		descs[9]=G.gs("EA46");
		wd  = -99;
		n =0;
		wds[n++] = wd;
		wds[n++] = 5;
		wds[n++] = 1;
		wds[n++] = 7;
		wds[n++] = 1;
		wds[n++] = dw;
		wds[n++] = 1;
		wds[n++] = 13;
		wds[n++] = 1;
		wds[n++] = zw;
		trRec = new GTable(dtFmt,nCols);

		double[] nws= createTableHeader(trRec,descs,wds,font10B_);
		numCols=nws.length;
		trRecs = new GTable[nRows];

		//PRINT OUT TRIP DETAIL
		// ROW NUMBER
		types[0]=ALPHA;     indexs[0]=-99;
		// DATE
		types[2]=DATE;      indexs[2]=3;
		// DESCRIPTION
		types[4]=ALPHA;     indexs[4]=6;
		// OVERFLOW NOTES
		types[8]=ALPHA;     indexs[8]=8;
		// Receipts use field 3 for the date, field 6 for the description and field 8 for overflow
		// notes; the amount column is not set yet, so receipt rows show no amount.
		for(int q = 0; q< trxCount; q++)
		{
			double Z1 = 0;
			GRow row = gx.getRow(q);
			//GET RECEPT DESCRIPTION
			String descText = row.getText(6);
			trRecs[q] = new GTable(1,numCols);
			trRecs[q].setColWidth(nws);
			// SHORT RECEIPT BASED ON RECEIPT DESCR
			R = calcLineDepth(font12P_,trRecs[q],dw,descText);
			// SEE IF OVERFLOW NOTES
			if(row.getText(1).equalsIgnoreCase(GUtil.NO))
			{
				// Overflow notes add depth only when field 1 reads NO, ignoring case.
				String ovText = row.getText(8);
				Z1 = calcLineDepth(font12P_,trRecs[q],zw,ovText);
			}
			trRecs[q].setRowDepth(new double[]{1});
			// The later depth replaces the first, so the row takes the deeper of its description
			// and its notes.
			trRecs[q].setRowDepth(new double[]{Math.max(R,Z1)});
			// Slot q also numbers the row, so numbering runs on from one phase to the next.
			printRecDataLine(q,trRecs[q],indexs,types,row,font12P_);
		}
		// DATE
		types[2]=DATE;      indexs[2]=2;
		// DESCRIPTION
		types[4]=ALPHA;     indexs[4]=1;
		// AMOUNT
		types[6]=CURRENCY;  indexs[6]=3;
		// OVERFLOW NOTES
		types[8]=ALPHA;     indexs[8]=41;
		//PRINT RECEIPT DETAIL HERE
		int z = trxCount;
		// Flagged expense rows use field 2 date, field 1 description, field 3 amount and field 41
		// notes, shown when field 17 reads NO; after 2 receipts they are numbered from 3).
		for(int i = 0; i< trrCount; i++)
		{
			double R1 = 0;
			double Z1 = 0;
			GRow row = theExp_.getRow(trrIndex[i]);
			//GET RECEPT DESCRIPTION
			String descText = row.getText(1);
			trRecs[i+z] = new GTable(1,numCols);
			trRecs[i+z].setColWidth(nws);
			// SHORT RECEIPT BASED ON RECEIPT DESCR
			R1 = calcLineDepth(font12P_,trRecs[i+z],dw,descText);
			// SEE IF OVERFLOW NOTES
			if(row.getText(17).equalsIgnoreCase(GUtil.NO))
			{
				String ovText = row.getText(41);
				Z1 = calcLineDepth(font12P_,trRecs[i+z],zw,ovText);
			}
			trRecs[i+z].setRowDepth(new double[]{Math.max(R1,Z1)});
			printRecDataLine(i+z,trRecs[i+z],indexs,types,row,font12P_);
		}
		//CHECK ADVANCES FOR TAGGED
		int k=trrCount+z;
		// Null slots are ordinary rows and {-1} marks a flagged row already listed; for an
		// advance, the item indexes that are not -1 are read from the advance's field 46 rows.
		for(int p=0;p<advIndex.length;p++)
		{
			if(advIndex[p]==null)
				continue;
			// Long row (complete advance amount) index
			double R1 = 0;
			double Z1 = 0;
			int[] tmpa = advIndex[p];
			// Check for zero row first
			if(tmpa[0]==-1)
				continue;
			// Here get the child rows and print...
			GRow expRows = theExp_.getRow(tmpa[0]).getRow(46);
			for(int u=1; u < tmpa.length; u++)
			{
				if(tmpa[u]==-1)
					continue;
				//ADV DATA
				GRow adv = expRows.getRow(tmpa[u]);
				String descText = adv.getText(1);
				trRecs[k] = new GTable(1,numCols);
				trRecs[k].setColWidth(nws);
				// SHORT RECEIPT BASED ON RECEIPT DESCR
				R1 = calcLineDepth(font12P_,trRecs[k],dw,descText);
				// SEE IF OVERFLOW NOTES
				if(adv.getText(17).equalsIgnoreCase(GUtil.NO))
				{
					String ovText = adv.getText(41);
					Z1 = calcLineDepth(font12P_,trRecs[k],zw,ovText);
				}
				trRecs[k].setRowDepth(new double[]{Math.max(R1,Z1)});
				printRecDataLine(k,trRecs[k],indexs,types,adv,font12P_);
				// k ends at nRows, because advCount counted exactly these tagged items.
				k++;
			}
		}
	}


	private void createTransSummary()
	{
		int offset = 2;
		// No summary rows means no slip summary, while the address block still prints.
		if(trSumCnt == 0)
			return;
		int j=0;
		// Sized to the shared address row count; entries after the list stay at depth 0 with null
		// text.
		double[] ds = new double[trAddrSumCnt_];
		String[] head = new String[trAddrSumCnt_];
		String[] val = new String[trAddrSumCnt_];
		ds[0] = 1;
		head[j] = G.gs("EA42");
		val[j++] = " ";
		ds[1] = 1;
		head[j] = "";
		val[j++] = "";
		for(int z=0; z<trSumCnt; z++)
		{
			// The rows start after the title and the blank row.
			ds[z+offset] = GUtil.str2num(ts[z][0]);
			head[z+offset] = ts[z][1];
			val[z+offset] = ts[z][2];
		}
		trSumm = new GTable(trAddrSumCnt_,3);
		// 24 + 2 + 20 = 46 units, drawn at indent 49 beside the address.
		trSumm.setColWidth(new double[] {24, 2, 20});
		trSumm.setRowDepth(ds);
		trSumm.setBackground(G.COLOR_PANEL_BACKGROUND);
		trSumm.setAlign(2,2);
		trSumm.setFont(HDR_FONT);
		trSumm.cellWD(1,1,-99,1);
		trSumm.cellRef(1,1,1,1);
		for(int z=2; z<=trAddrSumCnt_; z++)
		{
			colorPrintLine(trSumm, z % 2==0,z,z,1,3);
			trSumm.setAlign(1,3);
			trSumm.setFont(font12B_);
			trSumm.cellRef(z,z,1,1);
			trSumm.setFont(font12P_);
			trSumm.setAlign(0,3);
			trSumm.cellRef(z,z,3,3);
		}
		trSumm.cellData(1,trAddrSumCnt_,1,1,head);
		trSumm.cellData(1,trAddrSumCnt_,3,3,val);
	}


	/**
	 * Returns the first child row of list whose field 1 equals find exactly, or null when none
	 * does.
	 */
	private GRow find(GRow list, String find)
	{
		Object o = null;
		for(int q=0; q < list.count(); q++)
		{
			o = list.getRow(q);
			GRow lr = (GRow) o;
			if(lr.getText(1).equals(find))
				return lr;
		}
		return null;
	}


	private void getExpenseData()
	{
		String cd;
		// Category totals must be ready before createSummaryExp adds to them.
		loadExpSubTotals();
		expPrt_ = new GRow("PRTDETAIL");
		// The sort comes before any positions are stored, so trrIndex and advIndex refer to the
		// sorted order that later reads of theExp_ use.
		theExp_.sort(2,true);
		// Builds sprFoot with the NCD text; it is not drawn in print().
		sprFoot = new GTable(1,1);
		sprFoot.setColWidth(new double[] {50});
		sprFoot.setFont(font12BI_);
		sprFoot.setOutline(0x0000);
		sprFoot.cellRef(1,1);
		sprFoot.cellData(1,1,G.gs("NCD"));
		for(int i = 0; i< countP_; i++)
		{
			exp_ = theExp_.getRow(i);
			vatRow_ = exp_.getRow(103);
			if(vatRow_.count() > 0)
				gotTax = true;
			// Any row whose field 25 differs from uscode marks the claim as having another
			// currency.
			fInter |= !exp_.getText(25).equals(uscode);
			// A row flagged YES goes to the receipt list first, so a flagged advance has its items
			// left unchecked.
			if(exp_.getText(16).equalsIgnoreCase(GUtil.YES))
			{
				trrIndex[trrCount] = i;
				// {-1} tells createTransReceipts the row is already listed.
				advIndex[i] = new int[1];
				advIndex[i][0] = -1;
				++trrCount;
			}
			else
			if(exp_.getText(0).equals("ADV") ||
			   exp_.getText(0).equals("ADC") )
			{
				// Each expense row has its own advIndex slot: {-1} for a flagged expense row, or
				// {expense row, then for each item its own index when tagged with YES, else -1}.
				GRow gc = exp_.getRow(46);
				int c =  gc.count();
				// 0th Index is long row ...
				advIndex[i] = new int[c+1];
				advIndex[i][0] = i;
				for(int ya = 0; ya < c; ya++)
				{
					if(gc.getRow(ya).getText(16).equals(GUtil.YES))
					{
						advIndex[i][ya+1] = ya;
						++advCount;
					}
					else
					{
						advIndex[i][ya+1] = -1;
					}
				}
			}
			expCodeP_ = exp_.getText(0);
			// The cache is tried first; on a miss the class named by the code's expense definition
			// is loaded under exc.tea and stored.
			teEB = (TeaExpBase)expObj_.get(expCodeP_);
			if(teEB == null)
			{
				// A code with no expense definition stores nothing, so the lookup repeats for each
				// such row.
				TccExp texp = TccBase.exp.get(expCodeP_);
				if(texp != null)
				{
					cd = texp.getObject();
					teEB = (TeaExpBase)TccBase.loadObject("exc.tea."+cd);
					expObj_.put(expCodeP_,teEB);
				}
			}
			if(teEB != null)
			{
				// A null result means the row has no detail block.
				printDetail_ =  teEB.getPrintData(exp_);
				if(printDetail_ != null)
				{
					//GET TITLE
					expDetail_ =  new GRow();
					expDetail_.setText(0,exp_.getText(1));
					expDetail_.setObject(1,printDetail_);
					expPrt_.addRow(expDetail_);
				}
			}

			expItm_ = exp_.getRow (46);
			countC_ = expItm_.count();
			if(countC_ >0)
			{
				//TOTAL LINE ITEMS
				itmCount+=countC_;
				// Items get the same tax check, object lookup and detail block as their parent.
				for(int j = 0; j < countC_; j++)
				{
					expItmRow_ = expItm_.getRow(j);
					//SEE IF HAVE VAT'S
					vatRow_ = expItmRow_.getRow(103);
					if(vatRow_.count() > 0)
						gotTax = true;
					expCodeC_ = expItmRow_.getText(0);
					teEB = (TeaExpBase)expObj_.get(expCodeC_);
					if(teEB == null)
					{
						TccExp texp = TccBase.exp.get(expCodeC_);
						if(texp != null)
						{
							cd = texp.getObject();
							teEB = (TeaExpBase)TccBase.loadObject("exc.tea."+cd);
							expObj_.put(expCodeC_,teEB);
						}
					}
					if(teEB != null)
					{
						printDetail_ =  teEB.getPrintData(expItmRow_);
						if(printDetail_ != null)
						{
							//GET TITLE
							String[] q1 = new String[]{expItmRow_.getText(1),
									 expItmRow_.getText(1)};
							// The item title comes from the EA67 message with the item's
							// description passed twice.
							expDetail_ =  new GRow();
							expDetail_.setText(0,G.gss("EA67",q1));
							expDetail_.setObject(1,printDetail_);
							expPrt_.addRow(expDetail_);
						}
					}
				}
			}
		}
		// Set once after every row has been seen.
		fInterNat  = fForeign && fInter;

	}


	/**
	 * Returns field 1 of the first MF2 list row whose field 0 equals code, as a number: a row
	 * holding "12.5" returns 12.5; no match returns -1.0.
	 */
	public static double getMeal(String code)
	{
		GRow list = G.getList("MF2");
		int cnt = list.count();
		for(int q=0; q < cnt; q++)
		{
			GRow lr = list.getRow(q);
			if(lr.getText(0).equals(code))
				return GUtil.str2num(lr.getText(1));
		}
		return -1.0;
	}


	/**
	 * Fills the category arrays from the '~'-separated PRTDETSUBTOT setting and zeroes the totals;
	 * createSummaryExp adds to them.
	 */
	public void loadExpSubTotals()
	{
		// GET SUB TOTAL CATEGORIES FROM XL
		catSubExp = GUtil.getTokens(G.vars.getText("PRTDETSUBTOT"),'~');
		int cnt = catSubExp.length;
		// No tokens leaves gotSubTots false, so no subtotals are added up or printed.
		if(cnt==0)
			return;
		gotSubTots = true;
		catSubDesc = new String[cnt];
		catSubTots = new double[cnt];
		for(int x = 0; x < catSubExp.length; x++)
		{
			//GET CATEGORY INFORMATION
			TccExp ec = TccBase.exp.get(catSubExp[x]);
			// A code with no expense definition keeps a null description.
			if(ec!=null)
			{
				catSubDesc[x] = ec.getDescription();
			}
			catSubTots[x] = 0;
		}
	}



	public void print()
	{
		//TOP MARGIN - ONE INCH - FIVE ROWS
		int spc=5;
		// SKIP PAST THE ADDRESS AND SUMMARY BLOCK
		int trackHead = spc+trAddrSumCnt_+1;
		// 60 rows per page; all layout below is counted in rows and 94-unit widths.
		int crs = 60; //ROWS PER PAGE
		boolean cs = false;
		// SEE HOW MANY LINES PER PAGE
		PrintJob.setPageDepth(crs);
		// TOP BOTTOM MARGIN SHOULD BE IN ROWS
		PrintJob.setTopMargin(0);
		// The heading and footing are set before any section is drawn.
		PrintJob.setBottomMargin(0);
		PrintJob.setHeading(heading);
		PrintJob.setFooting(footing);
		/*****************************************************************************
		PRINT CLAIM STUFF
		*****************************************************************************/
		if(printOpt ==1||printOpt ==2||printOpt==3)
		{
			PrintJob.skipLines(-99);
			PrintJob.setHeading(heading);
			// The same heading table is reused, with only its text changed for each section.
			heading.cellData(1,1,1,1,new String[]{prtHeading+"^"+G.gs("TP1")});
			//SPC
			PrintJob.indent(7);
			// The bar is drawn at indent 7.
			PrintJob.skipLines((double)2);
			trBar.draw();
			PrintJob.indent(1);
			// Address and slip summary each follow the same two skipLines calls, one at indent 1
			// and one at indent 49, so they sit side by side.
			PrintJob.skipLines(-99);
			PrintJob.skipLines(spc);
			trAddr.draw();
			PrintJob.skipLines(-99);
			PrintJob.skipLines(spc);
			PrintJob.indent(49);
			if(trSumm!=null)trSumm.draw();

			PrintJob.skipLines(-99);
			// trackHead clears the five top rows, the shared block height and one more: 5 + 10 + 1
			// = 16.
			PrintJob.skipLines(trackHead);

			PrintJob.indent((double)1);
			if(trDirHdr!=null)trDirHdr.draw();
			PrintJob.skipLines((double)1);

			// Each direction table is followed by skipLines(0), as every row table in this method
			// is.
			for(int t = 0; trDirs!=null && t < trDirs.length; t++)
			{
				trDirs[t].draw();
				PrintJob.skipLines(0);
			}
			PrintJob.skipLines((double)1);
			if(trRec!=null)trRec.draw();
			PrintJob.skipLines(0);

			if(trRecs!=null)
			{
				for(int i = 0; i < trRecs.length;i++)
				{
					if(trRecs[i] != null)
					{
						trRecs[i].draw();
						PrintJob.skipLines(0);
					}
				}
			}
			// Marks that a section was drawn, so the next section starts on a new page.
			cs = true;
		}
		if(printOpt ==2||printOpt ==3||printOpt == 4||printOpt==5)
		{
			// The summary heading is set before newPage, so the new page shows the summary title.
			PrintJob.skipLines(-99);
			PrintJob.setHeading(heading);
			heading.cellData(1,1,1,1,new String[]{prtHeading+"^"+G.gs("EA65")});

			if(cs) PrintJob.newPage();
			PrintJob.indent(1);
			if(smGen!=null)smGen.draw();
			PrintJob.skipLines(-99);
			PrintJob.indent(49);
			if(smTot!=null)smTot.draw();
			PrintJob.indent((double)1);
			PrintJob.skipLines((double)1);
			if(smExp1!=null)smExp1.draw();
			PrintJob.skipLines(0);
			if(smExp1s!=null)
			{
				for(int i = 0; i < smExp1s.length;i++)
				{
					// No null check here: createSummaryExp fills every slot.
					smExp1s[i].draw();
					PrintJob.skipLines(0);
				}
			}
			if(smTax1!=null)
			{
				PrintJob.skipLines((double)1);
				smTax1.draw();
			}
			PrintJob.skipLines(0);

			if(smTax1s!=null)
			{
				for(int i = 0; i < smTax1s.length;i++)
				{
					if(smTax1s[i] != null)
					{
						smTax1s[i].draw();
						PrintJob.skipLines(0);
					}
				}
			}
			if(subTots!=null)
			{
				PrintJob.skipLines((double)1);
				subTots.draw();
			}
			if(smInfs!=null)
			{
				PrintJob.skipLines((double)1);
				for(int q = 0; q < smInfs.length; q++)
				{
					smInfs[q].draw();
					PrintJob.skipLines((double)1);
				}
			}
			cs = true;
		}
		// The detail section needs both the option and at least one detail block.
		if(haveDet_ && (printOpt==3 ||printOpt==5))
		{
			PrintJob.skipLines(-99);
			PrintJob.setHeading(heading);
			heading.cellData(1,1,1,1,new String[]{prtHeading+"^"+G.gs("EA66")});
			if(cs) PrintJob.newPage();
			if(dtExp1!=null)dtExp1.draw();
			PrintJob.skipLines(0);
			if(dtExp1s!=null)
			{
				for(int i = 0; i < dtExp1s.length;i++)
				{
					dtExp1s[i].draw();
					PrintJob.skipLines(0);
				}
				PrintJob.skipLines((double)(printOpt==3?1:1));
			}
			if(dtExps!=null)
			{
				for(int w = 0; w < dtExps.length; w++)
				{
					dtExps[w].draw();
					PrintJob.skipLines((double)(printOpt==3?1:1));
				}
			}
			if(dtInfs!=null)
			{
				for(int y = 0; y < dtInfs.length; y++)
				{
					dtInfs[y].draw();
					PrintJob.skipLines((double)(printOpt==3?1:1));
				}
			}
		}
		// Ends the job after whichever sections were drawn, even when none were.
		PrintJob.end();
	}


	private void printExpDataLine(int rn, GTable dt, int[] ind,
				      	int[] typ, GRow r, Font printFont)
	{
		// Prints without indenting the description.
		printExpDataLine(rn,dt,ind,typ,r,printFont,false);
	}

	/**
	 * Fills one row table from row r: column i1 of ind and typ goes to table column i1 + 1, and
	 * the row is shaded by the parity of rn.
	 */
	private void printExpDataLine(int rn, GTable dt, int[] ind,
				      	int[] typ, GRow r, Font printFont, boolean doIndent)
	{
		double dbl = 0;
		String tex ="";
		int cols = ind.length;
		int vatIndexTax1 = 0;
		int vatIndexTax2 = 0;
		int vatIndexTax3 = 0;
		int vatIndexTax4 = 0;
		// A local flag; the gotTax field is left untouched.
		boolean gotTax = false;
		// Even rn gives white and no outline, odd rn light blue with an outline.
		dt.setOutlineColor(rn%2==0 ? COLOR_WHITE:COLOR_LTBLU);
		dt.setOutline(rn%2==0 ? 0x0000:0x000f);
		dt.setBackground(rn%2==0 ? COLOR_WHITE:COLOR_LTBLU);
		dt.setFont(printFont);
		// Word wrap off, so each list row stays one line deep.
		dt.setWordWrap(false);
		dt.cellRef(1,1,1,cols);

		for(int i1 = 0; i1 < cols; i1++)
		{
			// DON'T CARE ABOUT EMPTY COLUMNS
			if(ind[i1]==0)
					continue;
			// TAX DATA
			if(typ[i1]==TAX)
			{
				// All tax rows of r are placed from this column; each of VAT, GST, HST and QST
				// prints at most once per call, and other types never print.
				GRow vr = r.getRow(103);
				int vc = vr.count();
				for(int in = 0; in < vc; in++)
				{
					GRow vrw = vr.getRow(in);
					String tax1 = vrw.getText(1);
					gotTax = false;
					// EACH TAX TYPE PRINTS ONCE
					if(tax1.equalsIgnoreCase("VAT") && vatIndexTax1 ==0)
					{
						gotTax = true;
						vatIndexTax1 = 1;
					}
					if(tax1.equalsIgnoreCase("GST") && vatIndexTax2 ==0)
					{
						gotTax = true;
						vatIndexTax2 = 1;
					}
					if(tax1.equalsIgnoreCase("HST") && vatIndexTax3 ==0)
					{
						gotTax = true;
						vatIndexTax3 = 1;
					}
					if(tax1.equalsIgnoreCase("QST") && vatIndexTax4 ==0)
					{
						gotTax = true;
						vatIndexTax4 = 1;
					}
					if(gotTax==false)
						continue;
					gotTax = false;
					// The tax type from field 1 in brackets, then the amount from field 8
					// formatted in the currency in field 25 of r.
					tex = "("+vrw.getText(1)+") "+G.formatC(vrw.getNumber(8), r.getText(25));
					dt.setAlign(1,3);
					// Placed by the tax row's position: from column 6, rows VAT, VAT, GST give VAT
					// in column 7, the second VAT skipped and GST in column 11; a fourth row would
					// reach column 13, beyond 11, and is dropped.
					int i2 = i1+(2*in)+1;
					if(i2 > cols)
						continue;
					dt.cellRef(1,1,i2,i2);
					dt.cellData(1,i2,tex);
				}
				// Later TAX positions find every type already marked, so they print nothing.
				continue;
			}

			if(typ[i1]==DATE)
			{
				dbl = r.getNumber(ind[i1]);
				// Dates are formatted with WCDate.format using '/'.
				tex = WCDate.format(dbl,2,'/');
				dt.setAlign(0,3);
				dt.cellRef(1,1,i1+1,i1+1);
				dt.cellData(1,i1+1,tex);
				continue;
			}
			if(typ[i1]==CURRENCY)
			{
				dbl = r.getNumber(ind[i1]);
				// Amounts are formatted in the currency in field 25 of the same row.
				tex = G.formatC(dbl, r.getText(25));
				dt.setAlign(1,3);
				dt.cellRef(1,1,i1+1,i1+1);
				dt.cellData(1,i1+1,tex);
				continue;
			}
			if(typ[i1]==NUMBER)
			{
				dbl = r.getNumber(ind[i1]);
				tex = G.format(dbl);
				dt.setAlign(1,3);
				dt.cellRef(1,1,i1+1,i1+1);
				dt.cellData(1,i1+1,tex);
				continue;
			}
			if(typ[i1]==DESCR)
			{
				tex = r.getText(ind[i1]).trim();
				// Items get five leading spaces.
				tex = (doIndent ? "     " : "")+tex;
				dt.setAlign(0,3);
				dt.cellRef(1,1,i1+1,i1+1);
				dt.cellData(1,i1+1,tex);
				continue;
			}
			if(typ[i1]==ACCT)
			{
				// The account text falls back to defAcctTxt when empty, and is blanked when field
				// 13 is NORE.
				String acctText = r.getText(13);
				tex = r.getText(ind[i1]);
				tex = tex.equals("") && !defAcctTxt.equals("") ? defAcctTxt : tex;
				tex = acctText.equals("NORE") ? "" : tex;
				dt.setAlign(0,3);
				dt.cellRef(1,1,i1+1,i1+1);
				dt.cellData(1,i1+1,tex);
				continue;
			}
			if(i1<cols)
			{
				tex = r.getText(ind[i1]).trim();
				dt.setAlign(0,3);
				dt.cellRef(1,1,i1+1,i1+1);
				dt.cellData(1,i1+1,tex);
			}
		}
	}

	private void printRecDataLine(int rn, GTable dt, int[] ind,
				      	int[] typ, GRow r, Font printFont)
	{
		// Every caller in this class uses this form, so descriptions are never indented.
		printRecDataLine(rn,dt,ind,typ,r,printFont,false);
	}

	private void printRecDataLine(int rn, GTable dt, int[] ind,
				      	int[] typ, GRow r, Font printFont, boolean doIndent)
	{
		double dbl = 0;
		String tex ="";
		int cols = ind.length;
		dt.setOutlineColor(rn%2==0 ? COLOR_WHITE:COLOR_LTBLU);
		dt.setOutline(rn%2==0 ? 0x0000:0x000f);
		dt.setBackground(rn%2==0 ? COLOR_WHITE:COLOR_LTBLU);
		dt.setFont(printFont);
		// Word wrap on, since createTransReceipts sets the row depth from the text length.
		dt.setWordWrap(true);
		dt.cellRef(1,1,1,cols);
		for(int i1 = 0; i1 < cols; i1++)
		{
			// DON'T CARE ABOUT EMPTY COLUMNS
			if(ind[i1]==0)
					continue;
			// -99 in ind marks the row number column: rn 0 prints "1)".
			if(ind[i1] == -99)
			{
				// ROW NUMBER
				tex = "" + GUtil.format((rn+1),0)+")";
				dt.setAlign(1,3);
				dt.cellRef(1,1,i1+1,i1+1);
				dt.cellData(1,i1+1,tex);
			}
			else
			if(typ[i1]==DATE)
			{
				dbl = r.getNumber(ind[i1]);
				// Receipt dates use WCDate.getMDY, not the format used in the expense lists.
				tex = WCDate.getMDY(dbl);
				dt.setAlign(0,3);
				dt.cellRef(1,1,i1+1,i1+1);
				dt.cellData(1,i1+1,tex);
				continue;
			}
			else if(typ[i1]==NUMBER)
			{
				dbl = r.getNumber(ind[i1]);
				tex = G.format(dbl);
				dt.setAlign(1,3);
				dt.cellRef(1,1,i1+1,i1+1);
				dt.cellData(1,i1+1,tex);
				continue;
			}
			else if(typ[i1]==CURRENCY)
			{
				dbl = r.getNumber(ind[i1]);
				tex = G.formatC(dbl, r.getText(25));
				dt.setAlign(1,3);
				dt.cellRef(1,1,i1+1,i1+1);
				dt.cellData(1,i1+1,tex);
				continue;
			}
			else
			if(typ[i1]==DESCR)
			{
				tex = r.getText(ind[i1]).trim();
				tex = (doIndent ? "   " : "")+tex;
				dt.setAlign(0,3);
				dt.cellRef(1,1,i1+1,i1+1);
				dt.cellData(1,i1+1,tex);
				continue;
			}
			else
			{
				tex = r.getText(ind[i1]).trim();
				dt.setAlign(0,3);
				dt.cellRef(1,1,i1+1,i1+1);
				dt.cellData(1,i1+1,tex);
			}
		}
	}
	/**
	* Drops the rows whose depth is "0".
	*/

	private String[][] trimArray(String [][] ra)
	{
		int nRowsNew = 0;
		// First pass counts the rows to keep, so the result can be sized exactly.
		for(int q=0; q < ra.length; q++)
		{
			if(ra[q][0].equals("0"))
				continue;
			nRowsNew++;
		}

		String[][] ras= new String[nRowsNew][3];
		int z = 0;
		for(int y=0; y < ra.length; y++)
		{

			if(ra[y][0].equals("0"))
				continue;
			// Kept rows are shared with the input, not copied, and keep their order: depths "1",
			// "0" and "2" give two rows.
			ras[z] = ra[y];
			// move over one array spot in return array

			z++;
		}
		return ras;
	}

	private String[][] loadAndRun(String clsnm )
	{
		String[][] pd = null;

		try
		{
			// The class name is resolved under exc.tea; the result must implement TccPrintInt.
			theObj_ = (TccPrintInt)TccBase.loadObject("exc.tea."+clsnm);
			// A class that fails to load is reported on standard output and gives null.
			if (theObj_==null)  System.out.println("TeaPrint: Unable to load Object (" + clsnm + ")");
			else pd = theObj_.getPrintData( );
		}
		catch(ClassCastException e1)
		{

			// A class without TccPrintInt is reported and gives null; callers skip null results.
			System.out.println("TeaPrint: TccPrintInt Interface not implemented in (" + clsnm + ")");
		}
		return pd;
	}

}
