/*
 * Lays out paged output either on a printer job or on in-memory page images shown in a preview
 * window, using a line cursor (currentLine_) measured in line-space units. drawBox and drawText
 * turn that cursor and zoomed cell coordinates into pixels on the current Graphics pG.
 * checkNewPage breaks pages through newPage, which draws the footing, obtains a fresh Graphics,
 * bumps the page number and draws the heading. end() then closes the print job or opens the
 * preview, whose Print button calls play() to rewind the state and print for real. A static font
 * cache is shared by all instances, and init() stores each new instance in PP.
 */
package exc.prt;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import exc.com.GUtil;
import exc.com.GVector;
import exc.gx.G;
import exc.gx.GPanel;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.PrintJob;
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.StringTokenizer;

import netscape.security.PrivilegeManager;

public class GPrint
    extends Frame
    implements ActionListener, WindowListener {
  /**
   * Half the pixel width of "Av" in the 14-point Helvetica set by setPrintGraphics.
   */
  private double charWidth_;
  /**
   * Pixel height (height plus leading) of that font; multiplies line counts into pixels.
   */
  private double lineSpace_;
  /**
   * Line cursor in lines, possibly fractional; drawing methods add it to each cell's y.
   */
  private double currentLine_;
  private boolean firstPage_;
  /**
   * True only while the footing is being drawn, so checkNewPage cannot start a page break from
   * inside drawFooting.
   */
  private boolean botOfPage_;
  private GTable heading_;
  private GTable footing_;
  private int pageDepth_; //lines per page
  private int pageTopMargin_; //top margin
  private int pageBotMargin_; //bottom margin
  private int pageNumber_;
  private int orientation_; // 0 = Portrait, else Landscape
  private boolean fPrint_;
  /**
   * One Image per preview page in creation order; curPage_ indexes it when painting.
   */
  private GVector pageImages_;
  /**
   * Cache of PFont entries searched linearly by name, style and size; shared by every instance.
   */
  private static GVector fonts_ = null;
  private int curPage_;
  private int res_;
  private FormPrint form_;
  private ScrollPane sp_ = null;
  private Button closeButton_;
  private Button nextButton_;
  private Button prevButton_;
  private Button printButton_;
  private int fontHeight_;
  private FontMetrics fontMetric_;
  private double indent_;
  /**
   * Lines added to the cursor at the next checkNewPage, after which it is reset to 1.
   */
  private double skip_;
  /**
   * Zoom recorded by checkPageZoom; drawBox and drawText scale the line cursor by it.
   */
  private double tableZoom_;
  FontMetrics pFM = null;
  Graphics pG = null;
  PrintJob pJob = null;
  PrintCanvas c = null;
  Image pImage = null;
  Frame frame;
  // The print zoom of GTable: 60 lines at 0.80 ran past the 780-pixel page image, footing and all.
  double previewZoom = 0.75;
  String jVersion_ = null;
  public static GPrint PP = null;
  /**
   * Set from G.isOS(3); when true the indent minimum is 4 and setPageDepth removes 3 lines.
   */
  private boolean sun_ = false;

  private static final String TESTVER = "1.1.7A/1.1.8";

  /**
   * If the permission or privilege call throws, the constructor returns before any state is set.
   * In print mode getPrintJob opens the print dialog, and a null result leaves pG null. In preview
   * mode the first blank page image is created, 620x780 in portrait or 815x640 in landscape.
   */
  public GPrint(boolean fPrint, GPanel panel, FormPrint form, int orientation) {
    super();
    // The preview may open from a modal popup, which would otherwise block its window.
    setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
    try {
      try {
        if (GUtil.ie) {
          PolicyEngine.assertPermission(PermissionID.PRINTING);
        }
        else if (GUtil.ns) {
          PrivilegeManager.enablePrivilege("UniversalPrintJobAccess");
        }
      }
      catch (Throwable t) {
        return;
      }
      fPrint_ = fPrint;
      form_ = form;
      orientation_ = orientation;
      jVersion_ = System.getProperty("java.version");
      frame = G.getFrame(panel.getPanel());
      init();
      setBackground(Color.white);
      setForeground(Color.black);
      if (fPrint_) {
        pJob = this.getToolkit().getPrintJob(G.getFrame(panel.getPanel()), "", null);
        if (pJob != null) {
          if (pG == null)
            pG = setPrintGraphics();
          res_ = pJob.getPageResolution();
        }
      }
      else {
        // The owner frame is white only for the createImage call, and its own background is
        // restored afterwards.
        Color fRb = frame.getBackground();
        frame.setBackground(Color.white);
        if (orientation_ == 0)
          pImage = frame.createImage(620, 780);
        else
          pImage = frame.createImage(815, 640);
        // The image is stored even when null, but a Graphics is taken from it only when it exists.
        pageImages_.addElement(pImage);
        if (pImage != null) {
          if (pG == null) {
            pG = setPrintGraphics();
          }
        }
        frame.setBackground(fRb);
      }
      setIconImage(G.getImage("minical7.gif"));

    }
    catch (Throwable t) {
      // Any failure is only printed, leaving the frame partly set up.
      System.out.println(t.getMessage());
    }
    sun_ = G.isOS(3);
  }

  /**
   * Dispatches on the button label text. Next and Previous move curPage_ and toggle the buttons at
   * the ends: with 3 pages, going from index 1 to 2 disables Next. Both scroll the view back to
   * the top before repainting.
   */
  public void actionPerformed(ActionEvent evt) {
    String sCmd = evt.getActionCommand();
    if (sCmd.equals(GUtil.CLOSE)) {
      close();
    }
    else if (sCmd.equals(G.gs_("PRT") + "...")) {
      play();
      c.repaint();
    }
    else if (sCmd.equals(G.gs_("NPG"))) { //Next Page
      curPage_++;
      if (curPage_ == pageNumber_ - 1) {
        nextButton_.setEnabled(false);
      }
      prevButton_.setEnabled(true);
      sp_.setScrollPosition(0, 0);
      c.repaint();
    }
    else if (sCmd.equals(G.gs_("PPG"))) {
      curPage_--;
      if (curPage_ == 0) {
        prevButton_.setEnabled(false);
      }
      nextButton_.setEnabled(true);
      sp_.setScrollPosition(0, 0);
      c.repaint();
    }
  }

  public void advanceLines(double number) {
    currentLine_ += number;
  }

  /**
   * Called before placing content of the given height in lines. The first call draws the heading,
   * then the pending skip is added and clamped at 0. Example: pageDepth 60, bottom margin 0 and
   * footing depth 3 give 57; cursor 50 plus skip 1 is 51, height 5.2 rounds up to 6, and 57 >= 57
   * starts a new page.
   */
  public void checkNewPage(double height) {
    if (botOfPage_)
      return;
    if (firstPage_) {
      firstPage_ = false;
      drawHeading();
    }
    currentLine_ += skip_;
    currentLine_ = Math.max(0, currentLine_);
    skip_ = 1.0;
    if (currentLine_ + Math.ceil(height) >= getPageDim()) {
      newPage();
    }
  }

  /**
   * In preview the zoom is forced to previewZoom, and tableZoom_ keeps that starting value rather
   * than the returned one. The zoom then drops by 0.05 until the scaled bottom fits. Example: dim
   * 57 at 0.75 gives a limit of 42.75; cursor 10 and height 50 give 61*0.75 = 45.75, and at 0.70
   * it is 42.7, so 0.70 is returned.
   */
  public double checkPageZoom(GTable t, int height, double zoom) {
    int dim = (int) getPageDim();
    int depth = (int) Math.ceil(height);
    if (!fPrint_)
      zoom = previewZoom;
    tableZoom_ = zoom;
    double temp = (currentLine_ + depth + 1) * zoom;
    // limit is taken from the starting zoom and stays fixed while shrinking
    double limit = (double) dim * zoom;

    if (temp > limit) {
      while (temp >= limit) {
        zoom = zoom - .05;
        temp = (currentLine_ + depth + 1) * zoom;
      }
    }
    return zoom;
  }

  //Close the frame for the print form.
  private void close() {
    // Undoes the frame.setEnabled(false) done when end() opened the preview.
    frame.setEnabled(true);
    dispose();
  }

  /**
   * The cursor becomes pixels as currentLine_*lineSpace_*tableZoom_, e.g. 10*17*0.75 = 127, and is
   * added to the zoomed y. Style is a bitmask: 15 draws a full rectangle, otherwise 4 top, 1
   * right, 8 bottom and 2 left, so 12 gives top and bottom only. A style of 0 or less draws no
   * border, but fbkg still fills 1 pixel inside the edges.
   */
  public void drawBox(int x, int y, int w, int h, long style,
                      Color bkg, Color fbkg, double zoom
                      ) {
    int i;
    Color temp = null;
    i = (int) (currentLine_ * lineSpace_ * tableZoom_);
    x = (int) ( (double) x * zoom);
    y = (int) ( (double) y * zoom);
    h = (int) ( (double) h * zoom);
    w = (int) ( (double) w * zoom);
    y = y + i;
    // Tests whether the running java.version string occurs inside the literal, e.g. "1.1.8", and
    // then shifts by fixed pixel offsets.
    if(fPrint_ && "1.1.7A/1.1.8".indexOf(jVersion_)!=-1){
      x += 18;
      y += 14;
    }
    else
    if (GUtil.isApplet() && (GUtil.ie || sun_) && fPrint_ )
      y += 5;
    if (style > 0) {
      if (bkg != null) {
        temp = pG.getColor();
        pG.setColor(bkg);
      }
      else {
        // With no border colour the pen is left black afterwards instead of being restored.
        pG.setColor(Color.black);
      }
      if ( (style & 15) == 15) { //Box
        pG.drawRect(x, y, w, h);
      }
      else {
        if ( (style & 4) == 4) {
          pG.drawLine(x, y, x + w - 1, y); //top
        }
        if ( (style & 1) == 1) {
          pG.drawLine(x + w, y, x + w, y + h); //right
        }
        if ( (style & 8) == 8) {
          pG.drawLine(x, y + h, x + w, y + h); //bottom
        }
        if ( (style & 2) == 2) {
          pG.drawLine(x, y, x, y + h); //left
        }
      }
      if (bkg != null) {
        pG.setColor(temp);
      }
    }
    if (fbkg != null) {
      Color fbkg_temp = pG.getColor();
      pG.setColor(fbkg);
      pG.fillRect(x + 1, y + 1, w - 1, h - 1);
      pG.setColor(fbkg_temp);
    }
  }

  public void drawFooting() {
    // Puts the cursor at getPageDim() so the footing fills the last lines above the bottom margin;
    // footing_ must have been set.
    currentLine_ = pageDepth_ - pageBotMargin_ - footing_.depth();
    botOfPage_ = true;
    // Indent is reset just for the footing and restored after, so table content keeps its own
    // indent.
    double ind = indent_;
    indent_ = sun_ ? 4 : 1;
    footing_.draw();
    indent_ = ind;
    botOfPage_ = false;
  }

  public void drawHeading() {
    if (heading_ != null) {
      currentLine_ = pageTopMargin_;
      double ind = indent_;
      indent_ = sun_ ? 4 : 1;
      heading_.draw();
      indent_ = ind;
      // Leaves the cursor two lines below the heading; a null heading leaves the cursor untouched.
      currentLine_ = pageTopMargin_ + heading_.depth() + 2;
    }
  }

  /**
   * Lines are split on '^', then each too wide for w-6 pixels is cut at its last space, or
   * mid-word when it has none. With wrapText the rest becomes a new line checked later in the same
   * loop; without it the rest is dropped. Line k sits k*fontHeight_ below the first, and alignment
   * places each line in the cell.
   */
  public void drawText(int hAlign, int vAlign, String text, int x, int y, int w,
                       int h, boolean underline, Color bg, Color fg,
                       double zoom, boolean wrapText) {

    int idx; //index
    int i;
    int len; //total height of all text lines
    Color temp = null;
    GVector vText;
    GVector sLen;
    GVector sOfs;
    boolean bSplitWord = false;
    i = (int) (currentLine_ * lineSpace_ * tableZoom_);
    x = (int) ( (double) x * zoom);
    y = (int) ( (double) y * zoom);
    h = (int) ( (double) h * zoom);
    w = (int) ( (double) w * zoom);
    y = y + i;

    vText = new GVector();
    sLen = new GVector();
    sOfs = new GVector();

    // The marker search is case-insensitive through toUpperCase.
    idx = text.toUpperCase().indexOf("\\PAGE\\");

    // The first \PAGE\ marker is replaced by the current page number, wherever it
    // occurs in the text.
    if (idx >= 0) { //If it contains PAGE#
      text = new String(text.substring(0, idx) + GUtil.format(pageNumber_, 0) +
                        text.substring(idx + 6));
    }

    // StringTokenizer skips empty tokens, so a leading space keeps a blank first line; "^^" inside
    // the text still collapses.
    if (text.startsWith("^"))
      text = new String(" " + text);
    StringTokenizer st = new StringTokenizer(text, "^");
    int count = st.countTokens();   //Get the number of tokens
    for (i = 0; i < count; i++) {
      vText.addElement(st.nextToken());
    }

    idx = 0;
    for (i = 0; i < count; i++) {
      String str = (String) vText.elementAt(i);   //Get a token from vText
      int width = fontMetric_.stringWidth(str); //width is the width of str
      int pos = 0;
      if (width > w - 6) {
        bSplitWord = false;
        int length = str.length();
        while (pos < length) {
          // Prefixes grow one character at a time until one exceeds the width.
          String check = str.substring(0, pos);
          int chkWidth = fontMetric_.stringWidth(check);
          if (chkWidth > w - 6) {
            bSplitWord = check.lastIndexOf(" ") != -1;
            int temp_pos = pos;
            pos = check.lastIndexOf(" "); //get the last space before the chkWidth
            if (pos == -1)
              pos = temp_pos;
            break;
          }
          pos++;
        }
        String s2Width = str.substring(0, pos);
        width = fontMetric_.stringWidth(s2Width);
        vText.setElementAt(s2Width, i);
        if (wrapText) {
          vText.insertElementAt(str.substring(pos + (bSplitWord ? 1 : 0)), i + 1);
          count++;
        }
        width = fontMetric_.stringWidth(s2Width);
      }
      sLen.addElement(new Integer(width));
      if (i > 0)
        idx += fontHeight_;
      sOfs.addElement(new Integer(idx));
    }
    int ofsX = x;
    int ofsY = y;

    len = count * fontHeight_;
    for (idx = 0; idx < count; idx++) {
      int strLen = ( (Integer) sLen.elementAt(idx)).intValue();
      int strOfs = ( (Integer) sOfs.elementAt(idx)).intValue();
      // hAlign 0 is left plus 2 px, 1 is right minus 2 px, 2 is centred, and any other value
      // starts at x.
      switch (hAlign) {
        case 0:
          ofsX = x + 2;
          break;
        case 1:
          ofsX = x + w - strLen - 2;
          break;
        case 2:
          ofsX = x + Math.max(0, (w - strLen) / 2);
          break;
        default:
          ofsX = x;
          break;
      }

      // vAlign 2 centres the block: h 40 with two 12-px lines gives (40-24-2)/2 = 7, so the lines
      // start at y+7 and y+19. vAlign 3 stacks from the top, 4 from the bottom, and any other
      // value puts every line at y.
      switch (vAlign) {
        case 2:
          ofsY = y + Math.max(0, (h - len - 2) / 2) + strOfs;
          break;
        case 3:
          ofsY = y + strOfs;
          break;
        case 4:
          ofsY = Math.max(y, y + h - len + strOfs);
          break;
        default:
          ofsY = y;
          break;
      }

      // Moves from the line's top to its baseline; print uses the full font height plus 3, preview
      // never goes past the cell height.
      if (fPrint_)
        ofsY = ofsY + (fontHeight_ + 3);
      else {
        ofsY = ofsY + Math.min(fontHeight_, h);
      }

      if (fg != null) {
        temp = pG.getColor();
        pG.setColor(fg);
      }
      else {
        pG.setColor(Color.black);
      }
      if(fPrint_ && "1.1.7A/1.1.8".indexOf(jVersion_)!=-1){
        ofsX += 18;
        ofsY += 14;
        }
      pG.drawString( (String) vText.elementAt(idx), ofsX, ofsY);
      if (fg != null) {
        pG.setColor(temp);
      }
      if (underline) {
        // The underline sits 2*zoom pixels above the baseline when printing and below it in
        // preview.
        if(fPrint_)
          i = (int) ( (double) ofsY - (2 * zoom));
        else
          i = (int) ( (double) ofsY + (2 * zoom));

        if (GUtil.isApplet() && (GUtil.ie || sun_) && fPrint_ ){
          i += 2;
        }
        int lineWidth = ( (Integer) sLen.elementAt(idx)).intValue();
        pG.drawLine(ofsX, i, ofsX + lineWidth - 1, i);
      }
    }
  }

  /**
   * Draws the last footing, then in print mode releases the graphics and ends the job so the pages
   * are sent. Otherwise it builds the preview window with a scroll pane, the page canvas and the
   * buttons. The owner frame is disabled until close().
   */
  public void end() {
    drawFooting();
    if (fPrint_) {
      pG.dispose();
      pJob.end();
    }
    else {
      Dimension sSize = null;
      addWindowListener(this);
      sp_ = new ScrollPane();
      sp_.setBackground(Color.lightGray);
      c = new PrintCanvas(this);

      Dimension scrSize = GUtil.getScreenSize();
      int scrWidth = scrSize.width ;
      int scrHeight = scrSize.height ;

      if (orientation_ == 0) {
        sp_.setSize(Math.min(800, scrWidth), Math.min(715, scrHeight - 53));
        setLocation( (scrSize.width - scrWidth) / 2, 0);
        c.setSize(620, 800);
      }
      else {
        sp_.setSize(Math.min(scrWidth, 870), Math.min(scrHeight, 680));
        c.setSize(815, 640);
      }
      sp_.add(c);
      this.add(sp_, BorderLayout.CENTER);
      sp_.getParent().validate();
      this.pack();
      Panel buttonPanel = new Panel();
      printButton_ = new Button(G.gs_("PRT") + "...");
      buttonPanel.add(printButton_);
      printButton_.addActionListener(this);

      prevButton_ = new Button(G.gs_("PPG")); //View the previous page
      buttonPanel.add(prevButton_);
      prevButton_.addActionListener(this);

      nextButton_ = new Button(G.gs_("NPG")); //View the next page
      buttonPanel.add(nextButton_);
      nextButton_.addActionListener(this);

      closeButton_ = new Button(GUtil.CLOSE);
      buttonPanel.add(closeButton_);
      closeButton_.addActionListener(this);

      prevButton_.setEnabled(false);
      // A single page leaves Next disabled from the start, as Previous already is.
      if (pageNumber_ == 1)
        nextButton_.setEnabled(false);

      add(buttonPanel, BorderLayout.NORTH);
      frame.setEnabled(false);
      setTitle(" ");
      show();
    }
  }

  public double getCharWidth() {
    return charWidth_;
  }

  public double getCurrentLine() {
    return currentLine_;
  }

  /**
   * Returns the cached font for the name, style and size, adding a new PFont on a miss, including
   * when the cache is empty.
   */
  public static Font getFont(String s, int style, int size) {
    PFont f = null;
    boolean bEqual = false;

    if (fonts_ == null) {
      fonts_ = new GVector();
    }
    int count = fonts_.size();
    for (int i = 0; i < count; i++) {
      f = (PFont) fonts_.elementAt(i);
      bEqual = f.equals(s, style, size);
      if (bEqual)
        break;
    }
    if (!bEqual) {
      f = new PFont(s, style, size);
      fonts_.addElement(f);
    }

    return f.font_;

  }

  public double getIndent() {
    return indent_;
  }

  public double getLineSpace() {
    return lineSpace_;
  }

  /**
   * Lines usable above the footing; getting it requires footing_ to be set.
   */
  public double getPageDim() {
    return (pageDepth_ - pageBotMargin_ - footing_.depth());
  }

  public Graphics getPrintGraphics() {
    return pG;
  }

  public PrintJob getPrintJob() {
    return pJob;
  }

  /**
   * On sun_ any indent under 4 is raised to 4.
   */
  public void indent(double in) {
    indent_ = in;
    if(sun_&& in < 4)
      indent_ = 4;
  }

  /**
   * Resets the layout for a new document; the page defaults to 60 lines with no margins.
   */
  public void init() {
    PP = this;
    currentLine_ = 0;
    firstPage_ = true;
    botOfPage_ = false;
    heading_ = null; // Printed at top of each page
    footing_ = null; // Printed near bottom of each page
    pageDepth_ = 60; // Total number of lines on page
    pageTopMargin_ = 0; //top margin
    pageBotMargin_ = 0; //bottom margin
    pageNumber_ = 1;
    pageImages_ = new GVector();
    curPage_ = 0;
    indent_ = sun_ ? 4 : 1;
    skip_ = 1;
  }

  public boolean isPrint() {
    return fPrint_;
  }

  /**
   * The current page gets its footing before its Graphics is released. pG is cleared first because
   * setPrintGraphics returns an existing one unchanged. In print mode a new PrintJob Graphics
   * starts the next page, and in preview a new image is added to pageImages_. The page number
   * rises before drawHeading, so a \PAGE\ marker in the heading shows the new number.
   */
  public void newPage() {
    drawFooting();
    if (fPrint_) {
      pG.dispose();
      pG = null;
      pG = setPrintGraphics();
    }
    else {
      pG.dispose();
      pG = null;
      Color fRb = frame.getBackground();
      frame.setBackground(Color.white);
      if (orientation_ == 0)
        pImage = frame.createImage(620, 780);
      else
        pImage = frame.createImage(815, 640);
      pageImages_.addElement(pImage);
      if (pImage != null) {
        if (pG == null)
          pG = setPrintGraphics();
      }
      frame.setBackground(fRb);
    }
    pageNumber_++;
    drawHeading();
  }

  /**
   * Rewinds the layout state and switches to print mode, then opens the print dialog over this
   * window. If it is cancelled nothing prints, and fPrint_ stays true with pG null. Otherwise
   * form_.print() runs the form's output again on the printer.
   */
  public void play() {
    currentLine_ = 0;
    firstPage_ = true;
    botOfPage_ = false;
    pageNumber_ = 1;
    fPrint_ = true;
    pG = null;
    try {
      if (GUtil.ie) {
        PolicyEngine.assertPermission(PermissionID.PRINTING);
      }
      else if (GUtil.ns) {
        PrivilegeManager.enablePrivilege("UniversalPrintJobAccess");
      }
    }
    catch (Throwable t) {
      return;
    }
    pJob = getToolkit().getPrintJob(this, getTitle(), null);
    if (pJob != null) {
      pG = setPrintGraphics();
      res_ = pJob.getPageResolution();
      form_.print();
    }
  }

  public void setBottomMargin(int mb) {
    pageBotMargin_ = mb;
  }

  public void setFont(Font f, double f_zoom) {
    String sFontName = null;
    int iFontStyle = 0;
    int iFontSize = 0;
    PFont fnt = null;
    boolean bEqual = false;

    if (fonts_ == null) {
      fonts_ = new GVector();
    }
    int count = fonts_.size();

    // At zoom 1 the font is used as given; otherwise its size is scaled with ceil and the result
    // is cached.
    if (f_zoom != 1) {
      int fnt_zoom = (int) Math.ceil( (double) f.getSize() * f_zoom);
      iFontStyle = f.getStyle();
      for (int i = 0; i < count; i++) {
        fnt = (PFont) fonts_.elementAt(i);
        bEqual = fnt.equals(f.getName(), iFontStyle, fnt_zoom);
        if (bEqual)
          break;
      }
      if (!bEqual) {
        fnt = new PFont(f.getName(), iFontStyle, fnt_zoom);
        fonts_.addElement(fnt);
      }
      f = fnt.font_;
    }

    pG.setFont(f);
    fontMetric_ = pG.getFontMetrics();
    // fontHeight_ is metric height plus leading, scaled by f_zoom and truncated: 17 at 0.75 gives
    // 12.
    fontHeight_ = fontMetric_.getHeight() + fontMetric_.getLeading();
    fontHeight_ = (int) ( (double) fontHeight_ * f_zoom);

  }

  public void setFont(String sFontName, int style, int size, double f_zoom) {
    PFont f = null;
    boolean bEqual = false;

    if (fonts_ == null) {
      fonts_ = new GVector();
    }
    int count = fonts_.size();
    // Size is scaled with ceil, e.g. 10 at 0.75 becomes 8, and here the cache is searched even at
    // zoom 1.
    int fnt_zoom = (int) Math.ceil( (double) size * f_zoom);
    for (int i = 0; i < count; i++) {
      f = (PFont) fonts_.elementAt(i);
      bEqual = f.equals(sFontName, style, fnt_zoom);
      if (bEqual)
        break;
    }
    if (!bEqual) {
      f = new PFont(sFontName, style, fnt_zoom);
      fonts_.addElement(f);
    }

    pG.setFont(f.getFont());
    fontMetric_ = pG.getFontMetrics();
    fontHeight_ = fontMetric_.getHeight() + fontMetric_.getLeading();
    fontHeight_ = (int) ( (double) fontHeight_ * f_zoom);
  }

  public void setFooting(GTable f) {
    footing_ = f;
  }

  public void setHeading(GTable h) {
    heading_ = h;
  }

  public void setPageDepth(int d) {
    pageDepth_ = d;
    if(sun_)
    	pageDepth_ -= 3 ;
  }

  /**
   * Returns pG unchanged when one exists. A new Graphics is set to black 14-point Helvetica, and
   * lineSpace_ and charWidth_ are recomputed from it; if "Av" measures 18 px, charWidth_ is 9.0.
   */
  private Graphics setPrintGraphics() {
    if (pG != null)
      return pG;
    Graphics g;
    if (fPrint_)
      g = pJob.getGraphics();
    else
      g = pImage.getGraphics();
    if (g != null) {
      Font f = new Font("Helvetica", Font.PLAIN,
                        14);
      g.setColor(Color.black);
      g.setFont(f);
      FontMetrics fm = g.getFontMetrics();
      lineSpace_ = (double) fm.getHeight() + fm.getLeading();
      charWidth_ = fm.stringWidth("Av") / 2.0;
    }
    return g;
  }

  public void setTopMargin(int mt) {
    pageTopMargin_ = mt;
  }

  public void skipLines(double lines) {
    // -99 moves the cursor back to two lines below the heading and needs heading_ set. Any other
    // value replaces the pending skip rather than adding to it.
    if (lines == -99) {
      currentLine_ = pageTopMargin_ + heading_.depth() + 2;
      skip_ = 1;
    }
    else
      skip_ = lines;
  }

  public void windowActivated(WindowEvent e) {}

  public void windowClosed(WindowEvent e) {
  }

  public void windowClosing(WindowEvent e) {
    this.close();
  }

  public void windowDeactivated(WindowEvent e) {}

  public void windowDeiconified(WindowEvent e) {
  }

  public void windowIconified(WindowEvent e) {}

  public void windowOpened(WindowEvent e) {
  }

  static class PrintCanvas
      extends Canvas {
    PrintCanvas(GPrint p) {
      owner = p;
    }

    /**
     * Draws the page at index curPage_ 10 px from the top, centred horizontally when the viewport
     * is wider, inside a two-pixel black frame.
     */
    public void paint(Graphics g) {
      int xOfs = 5;
      int yOfs = 10;
      Dimension d = owner.sp_.getViewportSize();
      // Also updates the owner's pImage field to the page being shown.
      owner.pImage = (Image) owner.pageImages_.elementAt(owner.curPage_);
      int iWidth = owner.pImage.getWidth(this);
      int iHeight = owner.pImage.getHeight(this);

      if (d.width > iWidth) {
        xOfs = (d.width - iWidth) / 2;
      }
      setBackground(Color.lightGray);
      g.drawImage(owner.pImage, xOfs, yOfs, iWidth, iHeight, null);
      g.setColor(Color.black);
      g.drawRect(xOfs - 1, yOfs - 1, iWidth + 2, iHeight + 2);
      g.drawRect(xOfs - 2, yOfs - 2, iWidth + 4, iHeight + 4);
    }

    /**
     * Skips the default clear before painting, so the page is drawn straight over the previous
     * one.
     */
    public void update(Graphics g) {
      paint(g);
    }

    private final GPrint owner;
  }
}
