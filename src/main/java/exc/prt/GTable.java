package exc.prt;

import java.awt.Color;
import java.awt.Font;

/**
 * GTable class is used to create a table on a print page.
 */

public class GTable {
    
    /**
     * The cell_ array holds rows_ * cols_ cells in row-major order, and getCell maps one-based
     * (row, col) into it.
     */
    private String   name_;
    private boolean  fChangedCellWD_;
    private boolean  fDynamicWD_;
    private int      cols_;
    private int      rows_;
    private PRarray  colWidth_;
    private PRarray  rowDepth_;
    /**
     * There is one more entry than columns: entry i is the sum of the first i widths and the last
     * entry is the table total.
     */
    private PRarray  cumColWidth_;
    private PRarray  cumRowDepth_;

    public  double   zoom_;
    private long     shadow_;

    /**
     * While false, the next draw() resolves -1 sizes and hides covered cells. draw() sets it true
     * at the end and cellWD sets it false again.
     */
    private boolean  fDisplayed_;
    private boolean  fRecorded_;
    private GCell[]  cell_;

    private GAttr    curAttr_ = null;
    /**
     * Field initializers run before the constructor body, so this exists when the cells are built,
     * and every cell starts out sharing this one object.
     */
    private GAttr    defAttr_ = new GAttr();
    private GPrint   PP = null;

    public final static int ALIGN_LEFT    = 0;
    public final static int ALIGN_RIGHT   = 1;
    public final static int ALIGN_CENTER  = 2;
    public final static int ALIGN_TOP     = 3;
    public final static int ALIGN_BOTTOM  = 4;

    public final static int FILL_NONE  = 0;
    public final static int FILL_GRAY  = 1;
    public final static int FILL_BLACK = 2;

    public final static long AT_DEFAULT    = 0x0000L;
    public final static long AT_VISIBLE    = 0x0008L;

    public final static long OUTLINE_NONE   = 0x0000L;
    /**
     * The four edge bits ORed together.
     */
    public final static long OUTLINE_FULL   = 0x000fL;
    public final static long OUTLINE_RIGHT  = 0x0001L;
    public final static long OUTLINE_LEFT   = 0x0002L;
    public final static long OUTLINE_TOP    = 0x0004L;
    public final static long OUTLINE_BOTTOM = 0x0008L;

    public final static int   CUM_TABLE_WIDTH = -99;
    public final static int   CUM_TABLE_DEPTH = -99;

    public final static long SHADOW_NONE     = 0x0000L;
    public final static long SHADOW_TOP      = 0x0001L;
    public final static long SHADOW_BOTTOM   = 0x0002L;
    public final static long SHADOW_LEFT     = 0x0004L;
    public final static long SHADOW_RIGHT    = 0x0008L;
    public final static long SHADOW_OUTLINE  = 0x0010L;
    public final static int  SHADOW_WIDTH    = 3;

    public final static int  ESCAPE_DATA_TOP_RIGHT      = 0;
    public final static int  ESCAPE_DATA_TOP_LEFT       = 1;
    public final static int  ESCAPE_DATA_BOTTOM_LEFT    = 2;
    public final static int  ESCAPE_DATA_BOTTOM_RIGHT   = 3;

    /**
     * cellWD compares against this exactly with ==, so only -99.0 itself is recognised.
     */
    public final static double TOP = -99.0;

    /**
     * The order must match the ESCAPE_DATA_* values, because the matching index is used as the
     * drawing position.
     */
    public static final String[] ESCAPE_CODES = {"DTR", "DTL", "DBL", "DBR"};

    //  Page orientation - Portrait(0) or LANDSCAPE(1)
    public static final int PORTRAIT  = 0;
    public static final int LANDSCAPE = 1;

    /**
      * Constructor for GTable class.
      * @param rows (rows)
      * @param cols (columns of the table)
      */
    public GTable(int rows, int cols) {
        rows_    = rows;
        cols_    = cols;

        // Initialize current attributes for new user.
        curAttr_ = new GAttr();
        
        // Example with three columns: the widths are 10,10,10 and cumColWidth_ becomes 0,10,20,30.
        // Rows default to one line each.
        colWidth_ = new PRarray(cols_,10.0);  // Column Size
        cumColWidth_ = new PRarray(cols_+1);          // Cumulative Cell Size
        cumColWidth_.accumValues(colWidth_.getValues());
        rowDepth_ = new PRarray(rows_,1.0);   // Row Size
        cumRowDepth_ = new PRarray(rows_+1);          // Cumulative Cell Size
        cumRowDepth_.accumValues(rowDepth_.getValues());
        
        // The cells' own width and depth start from the default column widths and row depths
        // until setColWidth, setRowDepth or cellWD assigns them.
        cell_    = new GCell[rows_ * cols_];
        for (int ii=0; ii < rows_ * cols_; ii++) {
            cell_[ii] = new GCell();
            cell_[ii].setColWidth(colWidth_.valueAt(ii % cols_));
            cell_[ii].setRowDepth(rowDepth_.valueAt(ii / cols_));
        }
        zoom_ = 0.75;
        fDisplayed_ = false;
        fRecorded_ = false;
        shadow_ = SHADOW_NONE;
    }

    /**
      * Method for checking Escape Code and taking the appropriate action.
      * The text following a backslash separator is kept as the new cell text.
      * @param cell
      */
    private void CheckEscapeCode(GCell cell,int xLL,int yLL,int cx,int cy,double zoom) {

        boolean  fDataCell = false;
        // If no code matches, this default stays, so any escaped text is still drawn top-left.
        int      ii = ESCAPE_DATA_TOP_LEFT;  // Escape Code index
        String   WCode = null;  // Remaining text after the separator
        String   WText = null;  // Working Text Data

        // The text must have at least four characters, or substring throws
        // StringIndexOutOfBoundsException.
        WText = cell.text_.substring(1,4);
        for (int ss=0; ss < ESCAPE_CODES.length; ss++) {
            if (WText.equals(ESCAPE_CODES[ss])) {
                fDataCell = true;
                ii = ss;
                WText = cell.text_.substring(4);
            }
        }
        if (!fDataCell) {WText = cell.text_.substring(1);}
        // 92 is the backslash character. Because the test is sep > 0, a separator at position 0
        // does not split the text and the remainder becomes null.
        int sep = WText.indexOf(92);
        if (sep > 0) {
            WCode = WText.substring(sep+1);
            WText = WText.substring(0,sep);
        }
        else {WCode = null;}
        
        switch (ii) {
            case ESCAPE_DATA_TOP_RIGHT:
            case ESCAPE_DATA_TOP_LEFT:
            case ESCAPE_DATA_BOTTOM_LEFT:
            case ESCAPE_DATA_BOTTOM_RIGHT:
                // The font is reduced, for example size 12 becomes (int)(12/1.2) = 10. draw()
                // restores the cell font afterwards.
                PP.setFont( cell.attr.fontName_,
                            cell.attr.fontStyle_,
                           (int)(cell.attr.fontSize_/1.2),
                            zoom);
                PP.drawText(
                    (ii == ESCAPE_DATA_TOP_LEFT || ii == ESCAPE_DATA_BOTTOM_LEFT)?
                        ALIGN_LEFT : ALIGN_RIGHT,
                    (ii == ESCAPE_DATA_TOP_LEFT || ii == ESCAPE_DATA_TOP_RIGHT)?
                        ALIGN_TOP : ALIGN_BOTTOM,
                    WText, xLL, yLL, cx, cy,
                    cell.attr.fontUnderline_,
                    cell.attr.background_,
                    cell.attr.foreground_,
                    zoom,cell.attr.wordWrap_);
                break;
        }
        // This replaces the cell text for good. draw() then prints the remainder with the cell's
        // own alignment, and later draws no longer see the escape code.
        cell.setText(WCode);
    }

    /**
      * Method for clearing contents of cell in table.
      * @param iRow: row number from which clearing is started.
      * @param jRow: row number at which clearing ends.
      * @param iCol: column number from which clearing is started.
      * @param jCol: column number at which clearing ends.
      */
    public void cellClear(int iRow, int jRow, int iCol, int jCol) {
        // Bounds are one-based and inclusive. Attributes and sizes are left untouched.
        for (int ii=iRow; ii <= jRow; ii++) {
            for (int jj=iCol; jj <= jCol; jj++) {
                GCell cell = getCell(ii, jj);
                if (cell.text_ != null) {
                  cell.setText(null);
                }
            }
        }
    }

    /**
      * Method for entering data in cell(s) of table.
      * @param iRow: one-based row number from which data entry is started.
      * @param jRow: one-based row number at which data entry ends.
      * @param iCol: one-based column number from which data entry is started.
      * @param jCol: one-based column number at which data entry ends.
      * @param Data: Array containing Data to be placed in table.
      */
    public void cellData(int iRow, int jRow, int iCol, int jCol, String[] Data) {
        
        // Data is consumed row by row. For rows 1..2 and columns 1..3 it needs six entries, and
        // Data[3] goes to (2,1).
        int ii = 0;
        for (int row2=iRow; row2 <= jRow; row2++) {
            for (int col2=iCol; col2 <= jCol; col2++) {
                getCell(row2, col2).setText(Data[ii]);       // Set text.
                ii++;
            }
        }
    }

    /**
      * Method for entering data in cell of table.
      * @param ii: one-based row number from which data entry is started.
      * @param jj: one-based column number from which data entry is started.
      * @param data: Data to be placed in table.
      */
    public void cellData(int ii, int jj, String data) {
        getCell(ii, jj).setText(data);
    }

    /**
      * Method for assigning print attributes to a cell in table.
      * @param row: one-based row number to which print attributes will apply.
      * @param col: one-based column number to which print attributes will apply.
      */
    public void cellRef(int row, int col) {
        cellRef(row, row, col, col);
    }

    /**
      * Method for assigning print attributes to cell(s) in table.
      * @param iRow: one-based row number from which print attributes will apply.
      * @param jRow: one-based row number at which print attributes will stop.
      * @param iCol: one-based column number from which print attributes will apply.
      * @param jCol: one-based column number at which print attributes will stop.
      */
    public void cellRef(int iRow, int jRow, int iCol, int jCol) {
        for (int ii=iRow; ii <= jRow; ii++) {
            for (int jj=iCol; jj <= jCol; jj++) {
                // Every cell in the range gets the same GAttr object.
                getCell(ii, jj).setAttr(curAttr_);
            }
        }
        // The cells keep the old object, so later setters act on a fresh curAttr_ and do not
        // change cells already assigned.
        GAttr Temp = curAttr_;
        curAttr_ = new GAttr();
        Temp.copy(curAttr_);
    }

    /**
      * Method for changing dimensions of a cell in table.
      * @param ii: one-based row number which needs dimensioning.
      * @param jj: one-based column number which needs dimensioning.
      * @param x: new value of cell width.
      * @param y: new value of cell depth.
      */
    public void cellWD(int ii, int jj, double x, double y) {
        cellWD(ii, ii, jj, jj, x, y);
    }

    /**
      * Method for changing dimensions of cell(s) range in table.
      * @param iRow: one-based row number from which cell dimensioning will start.
      * @param jRow: one-based row number at which cell dimensioning will stop.
      * @param iCol: one-based column number from which cell dimensioning will start.
      * @param jCol: one-based column number at which cell dimensioning will stop.
      * @param x: new value of cell width.
      * @param y: new value of cell depth.
      */
    public void cellWD(int iRow, int jRow, int iCol, int jCol, double x, double y) {
        
        // Generate special flag values (-1.0) to indicate that the
        // whole table width or depth is to be used for the cell.

        if (x == TOP){
            // A -1.0 flag tells draw() to replace this size with the whole table width or depth.
            // Other negative sizes are clamped to 0.
            x = -1.0;
            fDynamicWD_ = true;
        }
        else {x = Math.max(0.0, x);}
        if (y == TOP){
            y = -1.0;
            fDynamicWD_ = true;
        }
        else {y = Math.max(0.0, y);}
        
        // Cell spans are only worked out in draw() while fDisplayed_ is false, so both flags are
        // needed here.
        fChangedCellWD_ = true;
        fDisplayed_ = false;

        for (int ii=iRow; ii <= jRow; ii++) {
            for (int jj=iCol; jj <= jCol; jj++) {
                GCell cell = getCell(ii, jj);
                  // ii corresponds to row number
                  // jj corresponds to column number
                cell.setColWidth(x);
                cell.setRowDepth(y);
            }
        }
    }

    /**
      * Method for returning depth of GTable object
      */
    public int depth() {
        // The cast truncates: three rows of 1.5 give 4.5, which is reported as 4.
        return (int) cumRowDepth_.valueAt(rows_);
    }

    /**
      * Method for drawing contents of GTable object
      */
    public void draw() {
        
        // Stage 1.  INITIALIZE
        
        int        xLL=0;             // (x_LL) Coordinates of lower-left corner of:
        int        yLL=0;             // (y_LL) Bounding box of a cell
        int        checkLine=-1;      // Y value to check if (yLL < checkLine)
        int        cx=0;              // Width of bounding box of a cell.
        int        cy=0;              // Depth of bounding box of a cell.
        int        row=0;             // Cell row number in GTable object
        int        col=0;             // Cell column number in GTable object
        Font       lastFont = null;   // Remember font of a preceding cell
        Color      lastColor = null;  // Remember font color of a preceding cell
        double     tableZoom;         // Adjusted zoom for drawing GTable object
        GBarcode   bcObj = null;      // Bar code drawer, created on first use
         
        // Retrieve GPrint object for text printing.

        if (PP == null) {PP = GPrint.PP;};
        
        // Scale factors used for x and y coordinates.
        
        double     yDivisor = PP.getLineSpace();
        double     xDivisor = PP.getCharWidth( );
        
        // Indent GTable object in number of characters.
        
        double     ixIndent = PP.getIndent();
        
        // Recognize special case of dynamic-width GTable object.
        
        if (!fDisplayed_) {
          if (fDynamicWD_) {
            for (int ii=0; ii < rows_ * cols_; ii++) {
              GCell cellWD = cell_[ii];
              // The -1.0 flag is matched after an int cast.
              if ((int)cellWD.cellCX_ == -1) {
                cellWD.setColWidth(cumColWidth_.valueAt(cols_));
              }
              if ((int)cellWD.cellCY_ == -1) {
                cellWD.setRowDepth(cumRowDepth_.valueAt(rows_));
              }
            }
          }
          
        // Recognize any cells which intersect with others.
        
          if (fChangedCellWD_) {
            for (int ii=0; ii < rows_; ii++) {
              for (int jj=0; jj < cols_; jj++) {
                // ii corresponds to row number
                // jj corresponds to column number
                int nn = ii+1;
                int mm = jj+1;
                int bottom = 0;
                int right = 0;
                GCell cell = getCell(nn, mm);// Get next cell to be drawn.
                // The span is rounded up to whole rows. For row depths 1,1,1 and a cell depth of
                // 2.5, rows 2 and 3 are hidden and bottom ends at index 2. Columns are handled the
                // same way below.
                double cellSizeY = rowDepth_.valueAt(ii);
                double cellSizeX = cell.cellCY_;
                for (int kk=ii+1; kk < rows_ && !(cellSizeX <= cellSizeY); kk++) {
                  getCell(kk+1,mm).setVisible(false);
                  cellSizeY = cellSizeY+rowDepth_.valueAt(kk);
                  bottom = kk;
                }
                cellSizeY = colWidth_.valueAt(jj);
                cellSizeX = cell.cellCX_;
                for (int kk=jj+1; kk < cols_ && !(cellSizeX <= cellSizeY); kk++) {
                  getCell(nn,kk+1).setVisible(false);
                  cellSizeY = cellSizeY+colWidth_.valueAt(kk);
                  right = kk;
                }
            // Hide cells covered by the multiple-cell.
                for (int kk=ii+1; kk <= bottom; kk++) {
                  for (int mm2=jj+1; mm2 <= right; mm2++) {
                    getCell(kk+1,mm2+1).setVisible(false);
                  }
                }
              }
            }
          }
        }
        
        // Stage 2.  DRAW CELLS OF TABLE
    
        tableZoom = zoom_;
        
        // The page break is decided first, then the zoom is fitted for the page the table lands
        // on.
        PP.checkNewPage(this.depth());
        tableZoom = PP.checkPageZoom(this, this.depth(), tableZoom);
    
        // Traverse cells in GTable object.
    
        for (int ii=0; ii < rows_; ii++) {
          for (int jj=0; jj < cols_; jj++) {
            // ii corresponds to zero-based row index
            // jj corresponds to zero-based column index
            row = ii+1;
            col = jj+1;
            GCell cell = getCell(row,col);     // Get next cell to be drawn.
            
            // Check if current cell is visible.
            
            if (cell.fVisible_) {
              
              // Check if font change is needed.
              
              if (cell.attr.font_ != lastFont) {
                // Fonts are compared by reference. Cells sharing a GAttr share its font, so
                // repeated setFont calls are skipped.
                lastFont = cell.attr.font_;
                PP.setFont(lastFont,tableZoom);
              }
              
              // Establish bounding box for the multiple-cell.
              
              xLL    = (int) ((cumColWidth_.valueAt(jj) + ixIndent) * xDivisor);
              // Example: with 10-character columns, an indent of 5 and a character width of 6,
              // column 2 starts at (10+5)*6 = 90. Rows use the line space in the same way.
              yLL    = (int) (cumRowDepth_.valueAt(ii) * yDivisor);
              // The cell's own size is used here, so a spanning cell covers the neighbours hidden
              // in Stage 1.
              cx     = (int) (cell.cellCX_ * xDivisor);
              cy     = (int) (cell.cellCY_ * yDivisor);
        
              // Draw box with or without background color.
        
              if (cell.attr.outline_ > 0L || cell.attr.background_ != null) {
                  // A box is drawn only when some outline bit is set or a background color exists.
                  PP.drawBox( xLL,
                              yLL, 
                              cx, 
                              cy, 
                              cell.attr.outline_,
                              cell.attr.outlineColor_,
                              cell.attr.background_,
                              tableZoom);
              }
        
              // Draw bar code, if required.
        
              if (cell.attr.barcode_){
                // The bar code drawer is created once per draw() and reused for later bar code
                // cells.
                if (null == bcObj){ bcObj = new GBarcode();}
                // Only bar codes are offset by the printer's current line. Boxes and text use the
                // table-relative yLL.
                yLL += (int) (PP.getCurrentLine()*yDivisor);
                bcObj.drawBarcode(
                    PP,                 // GPrint object used for text printing
                    xLL,                // x-coordinate of lower-left corner of bar code
                    yLL,                // y-coordinate of lower-left corner of bar code
                    3.5,                // size of bar code
                    0.5,                // length of bar code
                    cell.text_,         // string with the bar code data
                    tableZoom,          // zoom factor to control size of bar code
                    cell.attr.bartext_);
                      // bartext: if false, do not show symbols at bottom of bar code;
                      // bartext: if true, show symbols at bottom of bar code.
              }
              else {
                // Process text in cell.
                // Recognize Escape Code and take the appropriate action.
          
                if (cell.text_ != null && cell.text_.startsWith("\\")){
                  // The escape text must be at least four characters long, counting the backslash.
                  CheckEscapeCode(cell,xLL,yLL,cx,cy,tableZoom);
                  // CheckEscapeCode set a smaller font, so the cell font is put back before the
                  // remaining text.
                  PP.setFont(lastFont,tableZoom);
                }
                
                // Print text in cell.
                
                if (cell.text_ != null) {
                    PP.drawText(
                        cell.attr.alignCX_,
                        cell.attr.alignCY_,
                        cell.text_, 
                        xLL, 
                        yLL, 
                        cx, 
                        cy,
                        cell.attr.fontUnderline_, 
                        cell.attr.background_, 
                        cell.attr.foreground_, 
                        tableZoom,
                        cell.attr.wordWrap_);
                }
              }
            }
          }
        }
        
        // Stage 3.  PRINT SHADOWS
        
        // Draw right-side shadow, if needed.
        
        if ((shadow_ & SHADOW_RIGHT) == SHADOW_RIGHT) {
          // Shadow thickness is SHADOW_WIDTH in output units and is not scaled by the divisors.
          xLL    = (int) ((cumColWidth_.valueAt(cols_) + ixIndent) * xDivisor);
          // Entry 0 of a cumulative array is always 0.0 after accumValues.
          yLL    = (int) (cumRowDepth_.valueAt(0) * yDivisor);
          if ((shadow_ & SHADOW_TOP) == SHADOW_TOP){
            yLL = yLL - SHADOW_WIDTH;
          }
          else {
            yLL = SHADOW_WIDTH;
          }
          cx     = SHADOW_WIDTH;
          cy     = (int) (cumRowDepth_.valueAt(rows_) * yDivisor);
          PP.drawBox( xLL, 
                      yLL, 
                      cx, 
                      cy, 
                      OUTLINE_FULL, 
                      Color.black, 
                      Color.black,
                      tableZoom);
        }
        
        // Draw bottom shadow, if needed.
        
        if ((shadow_ & SHADOW_BOTTOM) == SHADOW_BOTTOM) {
          xLL = (int) ((cumColWidth_.valueAt(0) + ixIndent) * xDivisor);
          yLL = (int) (cumRowDepth_.valueAt(rows_) * yDivisor);
          if ((shadow_ & SHADOW_RIGHT) == SHADOW_RIGHT){
            xLL = xLL + SHADOW_WIDTH;
          }
          else {
            xLL = SHADOW_WIDTH;
          }
          cx  = (int) (cumColWidth_.valueAt(cols_) * xDivisor);
          cy  = SHADOW_WIDTH;
          PP.drawBox( xLL, 
                      yLL, 
                      cx, 
                      cy, 
                      OUTLINE_FULL, 
                      Color.black, 
                      Color.black,
                      tableZoom);
        }
        
        // Draw left-side shadow, if needed.
        
        if ((shadow_ & SHADOW_LEFT) == SHADOW_LEFT) {
          // The left and top shadow blocks adjust the xLL/yLL left by earlier code, so reordering
          // these blocks moves them.
          xLL    = -SHADOW_WIDTH;
          if ((shadow_ & SHADOW_TOP) == SHADOW_TOP){
            yLL = yLL - SHADOW_WIDTH;
          }
          else {
            yLL = SHADOW_WIDTH;
          }
          cx     = SHADOW_WIDTH;
          cy     = (int) (cumRowDepth_.valueAt(rows_) * yDivisor);
          PP.drawBox( xLL, 
                      yLL, 
                      cx, 
                      cy, 
                      OUTLINE_FULL, 
                      Color.black, 
                      Color.black,
                      tableZoom);
        }
        
        // Draw top shadow, if needed.
        
        if ((shadow_ & SHADOW_TOP) == SHADOW_TOP) {
          yLL    = -SHADOW_WIDTH;
          if ((shadow_ & SHADOW_RIGHT) == SHADOW_RIGHT){
            xLL = xLL + SHADOW_WIDTH;
          }
          else {
            xLL = SHADOW_WIDTH;
          }
          cx     = (int) (cumColWidth_.valueAt(cols_) * xDivisor);
          cy     = SHADOW_WIDTH;
          PP.drawBox( xLL, 
                      yLL, 
                      cx, 
                      cy, 
                      OUTLINE_FULL, 
                      Color.black, 
                      Color.black,
                      tableZoom);
        }

        // The printer moves on by the unrounded total depth, not by depth().
        PP.advanceLines(cumRowDepth_.valueAt(rows_));
        
        // Later draws skip Stage 1 until cellWD is called again.
        fDisplayed_ = true;
    }

    private GCell getCell(int ii, int jj) {
        // Example with cols_ = 4: (2,3) maps to 1*4+2 = 6. A column outside 1..cols_ lands in a
        // neighbouring row, because only the array bound is checked.
        return cell_[(ii-1) * cols_ + (jj-1)];
    }
    
    /**
      * Accessor   (Static Method)   Method to return Font reference
      */

    public static Font getFont(
        String name, 
        int    style,
        int    size)
    {
        return GPrint.getFont(name,style,size);
    }
    
    /**
      * Method to duplicate row(s) of rows
      */
    
    public void repeatRow(int iRow, int n) {
        repeatRow(iRow,iRow,n);
    }

    public void repeatRow(int iRow, int jRow, int n) {
        
        // This is the number of rows in the block, from iRow to jRow inclusive.
        int rowsPerRepeat = jRow+1 - iRow;
        int repeatCount = n;

        // Array sizes and rows_ never change, so trailing rows are pushed off the end. The block
        // plus n copies must fit within rows_.
        rowDepth_.repeat(iRow,n,rowsPerRepeat);      // Row Depth Array
        cumRowDepth_.accumValues(rowDepth_.getValues());

        // Shift the cells following the repeated block towards the end.
        
        int ix1 = cols_*(iRow + rowsPerRepeat - 1);
        // Example with rows 6, cols 2 and repeatRow(2,3,1): the cell at ix1 = 6 (row 4) moves to
        // ix2 = 10 (row 6), and the original rows 5 and 6 are lost. The final order is
        // 1,2,3,2,3,4.
        int ix2 = ix1 + rowsPerRepeat*repeatCount*cols_;
        int len2 = cell_.length - ix2 - 1;
        int src = ix1 + len2;
        int dest = ix2 + len2;
        
        if (dest < cell_.length) {
            int nn = src;
            int mm = dest;
            for (int ii=0; ii <= len2; ii++){
                // copy writes cell_[nn] into cell_[mm]. Walking backwards keeps the overlapping
                // source cells from being overwritten before they are read.
                cell_[nn].copy(cell_[mm]);
                nn--;
                mm--;
            }
        }

        // Copy the block into each repeat position.

        int nn0 = (iRow - 1)*cols_;               // 1->0-based index
        // Each copy k starts k block-lengths after the block, and every cell is copied from the
        // original block.
        for (int kk=1; kk <= repeatCount; kk++){
            int mm0 = nn0 + kk*(rowsPerRepeat*cols_);
            int nn = nn0;
            int mm = mm0;
            for (int ii=0; ii < rowsPerRepeat*cols_; ii++){
                cell_[nn].copy(cell_[mm]);
                nn++;
                mm++;
            }
        }
    }

    /**
      * Mutators   Methods to set Align Flags for current text attributes.
      */

    public void setAlign(int alignCX, int alignCY)
    {
        curAttr_.setAlign(alignCX, alignCY);
    }
    
    /**
      * Mutator    Method to set background color for current text attributes
      */

    public void setBackground(Color background)
    {
        curAttr_.setBackground(background);
    }
    
    /**
      * Mutators   Methods to request Bar Code using Text Attributes
      */

    public void setBarcode(boolean fBarCode)
    {
        setBarcode(fBarCode, true);
    }

    public void setBarcode(boolean fBarCode, boolean fText)
    {
        curAttr_.setBarcode(fBarCode, fText);
    }
    
    /**
      * Mutator    Method to set column widths.
      */

    public void setColWidth(double[] pval)
    {
        // A shorter pval repeats its last value for the rest. Every cell width is reset, which
        // overwrites cellWD sizes and -1 flags, but spans are not recomputed because fDisplayed_
        // is unchanged.
        colWidth_.setValues(pval);
        cumColWidth_.accumValues(colWidth_.getValues());
        for (int ii=0; ii < rows_; ii++) {
          for (int jj=0; jj < cols_; jj++) {
            getCell(ii+1,jj+1).setColWidth(colWidth_.valueAt(jj));
          }
        }
    }
    
    /**
      * Mutator    Method to set Font attributes info.
      */

    public void setFont(Font pFont)
    {
        curAttr_.setFont(pFont);
    }

    /**
      * Mutator    Method to set Foreground color for current text attributes
      */

    public void setForeground(Color color){
        curAttr_.setForeground(color);
    }


    /**
      * Mutator    Method to set OUTLINE BOX Feature for current text attributes
      */

    public void setOutline(long cfg)
    {
        curAttr_.setOutline(cfg);
    }
    
    /**
      * Mutator    Method to set OUTLINE BOX color for current text attributes
      */

    public void setOutlineColor(Color color)
    {
        curAttr_.setOutlineColor(color);
    }
    
    /**
      * Mutator    Method to set row depths.
      */

    public void setRowDepth(double[] pval)
    {
        // The same rules as setColWidth apply, for depths.
        rowDepth_.setValues(pval);
        cumRowDepth_.accumValues(rowDepth_.getValues());
        for (int ii=0; ii < rows_; ii++) {
          for (int jj=0; jj < cols_; jj++) {
            getCell(ii+1,jj+1).setRowDepth(rowDepth_.valueAt(ii));
          }
        }
    }

    /**
      * Mutator    Method to set Shadow Feature for Display
      */

    public void setShadow(long cfg)
    {
        // SHADOW_* bits are ORed together. draw() tests TOP, BOTTOM, LEFT and RIGHT.
        shadow_ = cfg;
    }
    
    /**
      * Mutator    Method to set Underline Feature for current text attributes
      */

    public void setUnderline(boolean fUnderline)
    {
        curAttr_.setUnderline(fUnderline);
    }
    
    /**
      * Mutator    Method to set WordWrap Feature for current text attributes
      */
    public void setWordWrap(boolean fWordWrap)
    {
        curAttr_.setWordWrap(fWordWrap);
    }
    
    /**
      * Mutator    Method to set Zoom Feature - GTable
      */
    public void setZoom(double pct)
    {
        // This is used as a scale factor (default 0.75). draw() passes it through PP.checkPageZoom
        // for that drawing only, without changing zoom_.
        zoom_ = pct;
    }


    /**
      * Inner class "GCell"
      */
    public class GCell {
        
        private String  text_;
        private boolean fVisible_;
        private double  cellCX_;
        private double  cellCY_;
        private GAttr   attr;

        public GCell() {
            // The cell starts with the table's shared default attributes.
            attr = defAttr_;
            fVisible_ = true;
        }

        /**
          * Method to copy contents of current GCell object to target GCell
          * object (cell2).
          */
    
        private void copy(GCell cell2) {
    
          if (text_ != null) {
            // This copies the current cell into cell2. The attr object is shared, not duplicated.
            cell2.text_ = new String(text_);
          }
          else {
            cell2.text_ = null;
          }
          cell2.fVisible_ = fVisible_;
          cell2.cellCX_ = cellCX_;
          cell2.cellCY_ = cellCY_;
          cell2.attr = attr;
        }

        private void setAttr(GAttr attr) {
            this.attr = attr;
        }

        private void setColWidth(double colWidth) {
            cellCX_ = colWidth;
        }

        private void setRowDepth(double rowDepth) {
            cellCY_ = rowDepth;
        }

        private void setText(String text) {
            if (text != null) {
                text_ = new String(text);
            }
            else {
                text_ = null;
            }
        }

        private void setVisible(boolean yes) {
            fVisible_ = yes;
        }
    } /* GCell */


} /* GTable */
