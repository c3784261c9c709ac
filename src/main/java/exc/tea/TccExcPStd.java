package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.gx.G;
import exc.gx.GCombo;
import exc.gx.GPanel;
import exc.gx.GTextArea;
import exc.gx.GXBaseEntry;
import exc.gx.GXItem;

// Standard Exception
//
public class TccExcPStd extends TccExcPBase {

	// ENTRY: Consistent with TccRule display types
	private GTextArea fExplain  = null;// Explain (no label)
	
	private GCombo  fChoice  = null;// Choice of predefined answers
	
	private GTextArea fChoiceE  = null;// Choice explanation
	
	private GCombo  fYN      = null;// Yes/No
	
	private GTextArea  fYNE      = null;// YN explanation
	
	// ROW
	private GRow    gr_   = null;

	// DEFAULTS
	private static final String slc_ = G.gs("SLC");
	private static String syn_ = null;

	// DISPLAY
	private static GXItem[] ia_ = null;
	private static boolean labmod_ = true;

	// *********************************************************** CAT-SPECIFIC

	protected String getStatus(GRow pt, TccRule rule)
	{
		String status = "";
		// A row counts as filled when column 14 is non-blank, for every display type.
		boolean fill = !pt.isBlank(14);
		switch(rule.disid) {
			// Info
			case '1':
			status = COMPLETE;
			break;
			// Free Entry [dis='2':opt, dis='3':required]
			case '2': case '3':
			status = fill ? COMPLETE : (rule.disid=='3' ? REQUIRED : OPTIONAL);
			break;
			// Multiple Choice [dis='4':one+, dis='5':one+other]
			case '4': case '5':
			status = fill ? COMPLETE : REQUIRED;
			break;
			// Yes/No
			case '6':
			status = !fill ? REQUIRED : COMPLETE;
			break;
			// Yes/No+Explain [dis='7':no, dis='8':yes]
			case '7': case '8':
			if (!fill)
			{
				status = REQUIRED;
			}
			else
			{
				// '7' needs an explanation for NO and '8' needs one for YES. Any other answer is
				// complete without column 21.
				String req = rule.disid=='7' ? GUtil.NO : GUtil.YES;
				status = !pt.getText(14).equals(req) ?
					COMPLETE : // no explanation needed
					( pt.isBlank(21) ? REQUIRED : COMPLETE);
			}
			break;
		}
		return(status);
	}

	protected void loadData(GRow pt)
	{
		// pt must not be empty
		gr_ = pt;
		fExplain.setText(pt.getText(14));
		// The row stores the list tag, but the combo shows the list text. saveData converts the
		// text back to a tag.
		fChoice.setText(G.getListText(getRule().dislistname, pt.getText(14)));
		fYN.setText(pt.getText(14));
		fChoiceE.setText(pt.getText(21));
		fYNE.setText(pt.getText(21));
	}

	public boolean onChange(int mode, Object o1, Object o2, Object o3)
	{
		switch(mode) {
			// Explicit change by user
			case 600:
			// The order matters: the row is saved first so the rule flag and the redisplay see the
			// new answer. Message 600 comes from fChoice and fYN via setMessage.
			saveData(gr_);// To row
			getRule().setFlag(gr_);// To rule
			onDisplay(gr_);// Refresh display
			break;
		}
		return(true);
	}

	protected boolean onCheck(TccRule rule, GRow pt, boolean important)
	{
		GXBaseEntry e = null;
		String lab = REQUIRED;
		boolean ok = true;
		char disid = rule.disid;
		String answer = pt.getText(14);
		boolean blank = (answer.length() == 0);
		switch (disid) {
			// '9' always fails, so such a rule can never pass the check.
			case '9':
			// Never passes the check
			ok = false;
			break;
			case '2':
			// Optional free entry may be blank if not important
			if ( blank && important )
			{
				setInfo(fExplain, "");
				ok = false;
			}
			break;
			case '3':
			// Free entry must always be filled
			if ( blank )
			{
				ok = false;
				e = fExplain;
			}
			break;
			case '4': case '5':
			// Multiple choice must not be blank
			ok = true;
			if ( blank )
			{
				ok = false;
				e = fChoice;
				lab = slc_;
			}
			else // Not blank
			{
				// Special case, explain cause
				if (rule.diswhy!=null
					&& rule.diswhy.indexOf("/"+answer+"/")!=-1
					&& pt.isBlank(21)
				)
				{
					ok = false;
					e = fChoiceE;
				}
			}
			break;
			case '6':
			// Yes/No must not be blank
			if ( blank )
			{
				ok = false;
				e = fYN;
				lab = syn_;
			}	
		  break;
			case '7': case '8':
			// Must not be blank
			if ( blank )
			{
				ok = false;
				e = fYN;
				lab = syn_;
			}
			// Special explain cause
			if ( disid != '6' )
			{
				// This can override e from the blank check above. Only one field is reported, and
				// it is the last one set.
				String req = disid=='7' ? GUtil.NO : GUtil.YES;
				if (answer.equals(req) && pt.isBlank(21))
				{
					ok = false;
					e = fYNE;
				}
			}
			break;
	  }//end switch
		if (!ok) {setError(e, lab);}
		return(ok);
	}

	 protected void onDisplay(GRow pt)
	{
		// Show items based on policy
		
		TccRule rule = getRule();		
		GXItem scroll = null;
		boolean fyne      = false;
		boolean fyn       = false;
		boolean fchoicee  = false;
		boolean fchoice   = false;
		boolean fexplain  = false;
		switch(rule.disid)
		{
			// Free Entry
			case '2': case '3':
			fexplain = true;
			scroll = fExplain;
			break;
			// Multiple Choice
			case '4': case '5':
			fchoice = true;
			scroll = fChoice;
			// Special case, explain cause?
			if (rule.diswhy!=null
				&& rule.diswhy.indexOf("/"+G.getListTag(getRule().dislistname, fChoice.getText())+"/")!=-1
			)
			{
				fchoicee = true;
				if ( fChoiceE.isBlank() )
				{
					scroll = fChoiceE;
				}
			}
			else
			{
				// Cleared while hidden, so old text does not come back when another answer shows
				// it again.
				fChoiceE.clear();
			}
			// Set choices
			fChoice.setChoices(rule.dislist);
			fChoice.adjustWidth();
			// Set dis=='5' entry mode
			fChoice.setEntry(rule.disid=='5');
						
			break;
			// Yes/No
			case '6':
			fyn = true;
			scroll = fYN;
			fyne = false;
			// Clear text to ensure empty on return
			fYNE.clear();
			break;
			// Yes/No plus explain
			case '7': case '8':
			// Focus goes to the Yes/No field until it is answered, then to the explanation.
			scroll = fYN.isBlank() ? (GXItem)fYN : fYNE;
			String yes = (rule.disid=='8' ? GUtil.YES : GUtil.NO);
			// Make this visible only when value entered
			fyne = fYN.getText().equals(yes);
			if (!fyne)
			{
				fYNE.clear();
			}
			fyn = true;
			break;
		}

		// Hide/show
		fExplain.setVisible(fexplain);
		fChoice .setVisible(fchoice);
		fChoiceE.setVisible(fchoicee);
		fYN     .setVisible(fyn);
		fYNE    .setVisible(fyne);

		// Set focus
		if (scroll!=null && scroll.isBlank())
		{
			setCursor(scroll);
		}
		
		// Adjust labels to template and policy, if required
		int i=0;
		// labmod_ is static and shared by all panels. When set, all 7 labels are reset to the
		// template first, so overrides from an earlier rule do not stay behind.
		if (labmod_) // Force through
		{
			int nlab = 7;
			for(i=0; i<nlab; i++)
			{
				ia_[i].setLabelc(getLabel(i));
			}
			labmod_ = false;
		}
		// After the template, so the problem line is labelled by its type (EXC or QUE) every time.
		super.onDisplay(pt);
		String[] labels = rule.getLabels();
		if (labels != null)
		{
			// labels must not be longer than ia_ (7). An empty entry keeps the template label.
			for(i=0; i<labels.length; i++)
			{
				if ( labels[i].length() > 0 )
				{
					ia_[i].setLabelc(labels[i]);
				}
			}
			labmod_ = true;
		}
	}

	public void onStart()
	{
		super.onStart();
		labmod_ = true;
		// ia_ is built only once, alongside syn_, so it must exist before indices 2 to 6 are
		// filled below.
		if ( syn_ == null )
		{
			// Message to be displayed when YN not responded
			String[] tokens = new String[2];
			tokens[0] = GPanel.YES;
			tokens[1] = GPanel.NO;
			syn_ = G.gss("SYN", tokens);
			ia_ = new GXItem[7];
			ia_[0] = fCat;
			ia_[1] = fText;
		}
		gr_ = new GRow();
		int y = 36;
		fExplain = new GTextArea(1);
		fExplain.setResize(4);
		fExplain.setMaxLength(255);
		ia_[2] = fExplain;
		add(col1, line[2], cx-25-100, y, fExplain);
		fChoice = new GCombo();
		fChoice.setResize(4);
		fChoice.setMaxLength(255);
		// Message 600 routes combo changes to onChange.
		fChoice.setMessage(600);
		fChoice.setPopUp(false);
		ia_[3] = fChoice;
		add(col1, line[2], fExplain.cx/2, 18, fChoice);
		fChoiceE = new GTextArea(1);
		fChoiceE.setResize(4);
		fChoiceE.setMaxLength(255);
		ia_[4] = fChoiceE;
		add(col1, line[3], cx-25-100, y, fChoiceE);
		fYN = new GCombo();
		fYN.setResize(4);
		fYN.setEntry(false);
		fYN.setChoices(new String[] {GUtil.YES, GUtil.NO});
		fYN.setMessage(600);
		ia_[5] = fYN;
		add(col1, line[2], 57, 18, fYN);
		fYNE = new GTextArea(1);
		fYNE.setResize(4);
		fYNE.setMaxLength(255);
		ia_[6] = fYNE;
		// Placed to the right of fYN and stretched to near the panel's right edge.
		add(fYN.right()+35, line[2], cx-fYN.right()-90, 36, fYNE);
	}

	protected void saveData(GRow pt)
	{
		// Save ONLY visible display items
		if (fExplain!=null && fExplain.isVisible()) {pt.setText(14, fExplain.getText());}
		if (fChoice!=null && fChoice.isVisible()) {
			pt.setText(14, G.getListTag(getRule().dislistname, fChoice.getText()));}
		if (fYN!=null && fYN.isVisible()) {pt.setText(14, fYN.getText());}
		if (fChoiceE!=null && fChoiceE.isVisible()) {pt.setText(21, fChoiceE.getText());}
		if (fYNE!=null && fYNE.isVisible()) {pt.setText(21, fYNE.getText());}
		// Copy answer to 20
		pt.setText(20, pt.getText(14));
	}
	
}
