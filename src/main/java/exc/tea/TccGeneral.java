/*
 * Builds a checklist of general items from TccBase.genObjectsEx_ and opens a tab holding each
 * checked item's panel. Each item's flag is one character, at the item's index, of the text in
 * column 32 of the "CLM" row. gen2work copies those flags into the grWork fields behind the
 * checkboxes, and work2gen writes them back after each change. Checkbox changes arrive as message
 * 100, which enforces the GENEXC exclusion rules, reports to Tea.genChanged and adds or removes
 * tabs. Tab selections arrive as message 200. onStart creates fReport_, so it must run before
 * onOpen.
 */
package exc.tea;

import exc.com.GField;
import exc.com.GRow;
import exc.com.GVector;
import exc.gx.G;
import exc.gx.GButton;
import exc.gx.GCheckbox;
import exc.gx.GPanel;
import exc.gx.GTabs;
import exc.gx.GText;
import exc.gx.GXItem;

import java.awt.Color;
import java.awt.Font;

/**
  The Expense Report Components:

  - The Tabs
  - The Check List
  - Report button

*/

public class TccGeneral extends GPanel
  {
    //Modules
    private GTabs theTabs	= null;

    //Colors
    private Color instColor = Color.blue.darker( );		// main

    /**
     * Panel of the tab that was selected before the current change; it is asked to close before
     * another panel is shown.
     */
    private GPanel lastOpen = null;

    //Temporary storage, grouped for ease
    private GRow grWork = null;
    private GRow grGen = null;
    protected GButton fReport_ = null;

    /**
     * Each string is one exclusion rule; any item whose code occurs in it (by indexOf) may not be
     * checked together with another such item.
     */
    private String[] exc_ = null;
    /**
     * Sized for every item, but only the first chkCount_ slots are filled, because items whose
     * object refuses message 1000 get no checkbox.
     */
    private GCheckbox[] chk_ = null;
    private int chkCount_ = 0;

    public TccGeneral( )
    {
      grWork = new GRow( );
      grGen = G.data.getRow( "CLM" );
      exc_ = G.vars.getArray( "GENEXC" );
    }

    //
    // gen2work ( )
    //
    protected void gen2work( )
    {
      // Each item reads the single character at its own index, so a stored 'X' at index 3 puts "X"
      // into grWork field 3; any other character is copied as is and never counts as checked.
      String sb = TccBase.ensureQuesSize( grGen.getText( 32 ) );

      GVector genObjectsEx_ = TccBase.genObjectsEx_;
      int size = genObjectsEx_.size( );
      for ( int i = 0; i < size; i++ )
	{
	  TccGen gen = ( TccGen )genObjectsEx_.elementAt( i );
	  grWork.setText( gen.index, sb.substring( gen.index , gen.index + 1 ) );
	}
    }

    //
    // lockChecks ( )
    //
    protected void lockChecks( boolean locklock )
    {
      for ( int i = 0, l = chkCount_; i < l; i++ )
	{
	  // Each checkbox carries its item's position in genObjectsEx_ as an Integer, set in onStart.
	  int ix = ( ( Integer )chk_[i].getObject( ) ).intValue( );
	  TccGen g = ( TccGen )TccBase.genObjectsEx_.elementAt( ix );
	  // A once item is locked as soon as it is checked; an oncev item is locked whenever locklock
	  // is true.
	  if ( (g.once && chk_[i].getText( ).equals( "X" ) )
	       || ( g.oncev && locklock ) )
	    chk_[i].setEnabled( false );
	}
    }


    //
    // Tab Bar items
    // Tab bar selected item
    //

    public boolean onChange( int ocode, Object changed, Object selected,
			     Object extra )
    {
      // Tab tips, one message per general item
      if ( ocode >= 300 && ocode < 350 )
	{
	  // Tabs are added with message 300 plus the item index, so ocode 305 shows the tip of item 5.
	  showTipText(
	  (( TccGen )TccBase.genObjectsEx_.elementAt( ocode - 300 )).tabtip );
	  return true;
	}

      switch ( ocode )
	{
	case 1000:
          String[] chkin = ( String[] )extra;
	  chkin[0] = "P";
	  chkin[1] = "N";
	  break;

	case 1800:
	  String opens[] = ( String[] )changed;
	  opens[0] = G.gs( "GQ1" );
	  break;

	case 2500:
	  fReport_.setVisible( true );
	  break;

	//RI - Report Events

	case 800:
	  // Opens a pop-up titled with TeaStart's name and 801 as its follow-up message; 801 then
	  // refreshes the title.
	  pop( ( ( TeaStart )G.createObject(
	         "exc.tea.TeaStart" ) ).teaName_,
	    "", 801 );
	  break;

	case 801:
	  (( TeaStart )G.createObject(
	           "exc.tea.TeaStart" ) ).updateTitle( );
	  break;

	//End of RI events


	  //
	  // General Checkbox messages
	  //

	case 100:

	  boolean newexp = false;

	  String Tchanged = GPanel.getText( changed );
	  int id = ( ( Integer )extra ).intValue( );

	  GVector go = TccBase.genObjectsEx_;
	  TccGen gen  = ( TccGen )go.elementAt( id );

	  if ( theTabs == null )
	    lastOpen = null;
	  else
	    lastOpen = ( GPanel )theTabs.getSelectedObject( );

	  // Only the exact text "X" counts as checked; an empty or space value means unchecked.
	  boolean checked = Tchanged.equals( "X" );

	  // With rule "AB", checking A while B's field is "X" clears A again, shows the error naming
	  // both labels and returns false.
	  if ( checked ) // Check rules for illegal simultaneous
	    for ( int i = 0, l = exc_.length; i < l; i++ )
	      {
		if ( exc_[i].indexOf( gen.code ) != -1 )
		  {
		    for ( int j = 0, c = go.size( ); j < c; j++ )
		      {
			TccGen t = ( TccGen )go.elementAt( j );
			if ( exc_[i].indexOf( t.code ) != -1
			      && t != gen
			      && grWork.getText( t.index ).equals( "X" ) )
			  {
			    grWork.setText( gen.index, "" );

			    String subs[] = { gen.chklabel, t.chklabel };

			    errorBox( G.gs( "IS1" ),
				      G.gss( "ISC", subs ) );
			    return false;
			  }
		      }
		  }
	      }

	  // The change is reported first and then written back to the claim string, so every rollback
	  // below repeats both steps.
	  Tea.genChanged( gen.code, checked );

	  work2gen( );

	  if ( gen.objectname != null )
	    {
	      GPanel theobj = gen.object;

	      if ( checked && theobj != null )
		{
		  // The panel is attached under the tabs only the first time, while it has no parent
		  // panel.
		  if ( theobj.getGPanel( ) == null )
		    {
		      theobj.setVisible( false );
		      theobj.setResize( 2 );
		      add( 35, theTabs.top( ) + 25,
			   547,
			   TccBase.TEA_EXPENSE_CY - 22, theobj );
		    }
		  // The panel's reply to 1001 decides whether a tab is opened for it; if it is false, no
		  // tab is added.
		  newexp = theobj.onChange( 1001 );
		}

	      String label = gen.tablabel;
	      if ( checked )
		{
		  if ( newexp )
		    {
		      if ( lastOpen != null )
			{
			  // If the previous panel refuses to close, the check is undone: the field becomes ""
			  // because checked is true.
			  if ( !lastOpen.sendonClose( "T" ) )
			    {
			      grWork.setText( gen.index,
					      ( !checked ) ? "X" : "" );
			      Tea.genChanged( gen.code, !checked );
			      work2gen( );
			      return false;
			    }
			  showPanel( lastOpen, false );
			}

		      showPanel( theobj, true );

		      if ( theobj.isTabable( ) )
			setCursor( theobj );
		    }
		}
	      else
		{
		  if ( theobj != null )
		    {
		      // Unchecking asks the panel to close with "DELETE"; a refusal restores the "X" and
		      // cancels the change.
		      if ( !theobj.sendonClose( "DELETE" ) )
			{
			  grWork.setText( gen.index, "X" );
			  Tea.genChanged( gen.code, true );
			  work2gen( );
			  return false;
			}

		      showPanel( theobj, false );
		    }
		}

	      if ( theTabs != null )
		{
		  if ( checked )
		    {
		      // The new tab sends 200 when selected and 300 plus the item index for its tip.
		      if ( newexp )
			theTabs.setTab( theTabs.add( label, 200,
						     300 + id,
						     theobj ) );
		    }
		  else
		    {
		      theTabs.delete( label );
		      lastOpen = ( GPanel )theTabs.getSelectedObject( );
		      if ( lastOpen != null ) // make sure still pres
			showPanel( lastOpen, true );
		    }

		  // The tab bar appears when its first tab is added and hides when its last tab is
		  // removed.
		  boolean t = ( ( checked && theTabs.count( ) == 1 )
				|| ( !checked && theTabs.count( ) == 0 ) );

		  if ( t ) // First Expense Report for this claim?
		    theTabs.setVisible( checked );
		}
	    }

	  break;

	  //
	  // General TabBar messages
	  //

	case 200:
	  // extra is the panel being selected; a refusal by the old panel to close keeps the current
	  // selection and returns false.
	  GPanel newSel = ( GPanel )extra;
	  GPanel oldsel = ( GPanel )theTabs.getSelectedObject( );

	  lastOpen = oldsel;
	  if ( newSel != null )
	    {
	      if ( ( lastOpen != null ) && ( newSel != lastOpen ) )
		{
		  if ( !lastOpen.sendonClose( "T" ) )
		    return false;

		  showPanel( lastOpen, false );
		}

	      if ( newSel != null )
	        showPanel( newSel, true );
	    }

	  break;

	default:
	  break;

	} // end  ( ocode )

      return true;
    }

    //
    // onClose ( )
    //

    public boolean onClose( Object closeit )
    {
      // Only a true Boolean locks the checks, through lockChecks.
      if ( ( ( Boolean )closeit ).booleanValue( ) )
        lockChecks( true );
      return true;
    }

    //
    // onOpen ( )
    //

    public boolean onOpen( )
    {
      // The report button shows only when column 3 of the "CLM" row is not empty.
      fReport_.setVisible(
        G.data.getRow( "CLM").getText( 3 ).length( )
			      > 0 );
      return true;
    }


    //
    // Building the top
    //

    public void onStart( )
    {
      // Clears earlier content so the checklist can be rebuilt.
      removeAll( );

      // Start of tab row

      Font dlgFont = G.getFont( "Helvetica", Font.BOLD, 12 );

      // I'm an Expense Report
      GXItem ailmentClaim
        = new GText( G.gs( "UAA" ) );
      ailmentClaim.setForeground( Color.black );
      ailmentClaim.setFont( G.FONT_BOLD );
      add( 8, 6, ailmentClaim );

      //////////
      int rowts = TccBase.toolbar_ ? 35 : 50;
      int rowheight = TccBase.toolbar_ ? 21 : 22;

      int labelX = 70;

      // Fills grWork before the checkbox fields are defined on it, so each checkbox starts with
      // the stored flag.
      gen2work( );

      theTabs = new GTabs( );
      theTabs.setResize( 2 );

      if ( TccBase.toolbar_ )
	{
	  add( 30, 143, 558,
	       TccBase.TEA_EXPENSE_CY + 6, theTabs );
	}
      else
	{
	  add( 30, 170, 558,
	       TccBase.TEA_EXPENSE_CY + 10, theTabs );
	}

      theTabs.setVisible( false );		// until select is clicked

      ///////////////////////////////////////////////////
      //   Build CHECKBOX LIST PART from file           /
      ///////////////////////////////////////////////////

      GText label;
      GField field;
      GVector gv = TccBase.genObjectsEx_;

      boolean newClaim = true;
      int count = 0;
      chk_ = new GCheckbox[ gv.size( ) ];
      chkCount_ = 0;

      GXItem gn = null;
      TccGen gb = null;
      GCheckbox ckob;

      // Only select anysort if no expenses
      newClaim = G.data.getRow( "EXP" ).count( ) == 0;

      for ( int i = 0, l = gv.size( ); i < l; i++ )    // Cboxes
        {
	  gb = ( TccGen )gv.elementAt( i );
	  gn = gb.getObject( );
	  // An item gets a row only if it has no object or its object accepts message 1000 with the
	  // item's key.
	  if ( gn == null || gn.onChange( 1000, gb.key, null, null ) )
	    {
	      label = new GText( gb.chklabel );
	      label.setResize( 0 );
	      add( labelX, rowts - 1, 150, 18, label );
	      label.setFont( dlgFont );
	      label.setJustify( 4 );
	      label.setBackground( G.COLOR_PANEL_BACKGROUND );
	      label.setBorderStyle( 3 );

	      field = grWork.defineText( gb.index );

	      chk_[chkCount_++] = ckob = new GCheckbox( field );
	      ckob.setResize( 0 );
	      ckob.setLabel( gb.chktext );
	      ckob.setMessage( 100 );
	      ckob.setObject( new Integer( i ) );
	      add( label.right( ) + 10, rowts - 3, ckob );

	      // Default selection applies only while the "EXP" row has no entries.
	      if ( gb.select && newClaim )
	        field.setText( "X" );

	      if ( gb.protect )
	        ckob.setProtect( true );

	      // Apply the initial state, opening the tab if checked
	      onChange( 100, field.getText( ), "",
	          ckob.getObject( ) );

	      count++;
	      rowts += rowheight;
	    }
        }

      //
      //  TABS BOTTOM
      //

      if ( theTabs.top( ) < rowts )
        theTabs.moveTo( theTabs.left( ), rowts );

      // Report button
      fReport_ = new GButton( G.gs( "RI1" ) );
      // Message 800 is handled in onChange to open the report pop-up.
      fReport_.setMessage( 800 );
      if ( TccBase.genpop_ )
        add( 533, 11, 80, 16, fReport_ );

      // Any exception from selecting the first tab is caught and ignored.
      try
        {
          // Select the first tab, if any
          onChange( 200,
	            "", "", theTabs.getObject( 0 ) );
	  theTabs.setTab( 0 );
	}
      catch ( Exception e ) { };

      // Set up for new or read-only claim, mark as appropriate
      lockChecks( G.data.getRow( "EXP" ).count( ) > 0 );

    }

    //
    // sendonClose ( )
    //

    public boolean sendonClose( )
    {
      // The panel's own check runs first; only if it passes is the selected tab's panel asked as
      // well.
      boolean sendit = super.sendonClose( );
      if ( sendit )
	if ( theTabs != null )
	  {
	    GPanel temp = ( GPanel )theTabs.getSelectedObject( );
	    if ( temp != null )
	      sendit = temp.sendonClose( );
	  }

      return sendit;
    }

    //
    // setCheck ( )
    //

    protected boolean setCheck( String code, boolean on )
    {
      boolean modified = false;
      // An unknown code gives -1 and returns false; otherwise the change takes the same path as a
      // click, exclusion rules included.
      int ix = TccBase.getGenIndex( code );

      if ( ix != -1 )
        modified = onChange( 100, on ? "X" : "",
			     null, new Integer( ix ) );

      return modified;
    }

    //
    // setEnabled ( )
    //

    protected void setEnabled( String code, boolean enabled )
    {
      // Only the first checkbox whose item code matches is changed; items without a checkbox are
      // ignored.
      for ( int i = 0, l = chkCount_; i < l; i++ )
	{
	  int ix = ( ( Integer )chk_[i].getObject( ) ).intValue( );
	  TccGen t = ( TccGen )TccBase.genObjectsEx_.elementAt( ix );
	  if ( t.code.equals( code ) )
	    {
	      chk_[i].setEnabled( enabled );
	      return;
	    }
	}
    }

    //
    // work2gen ( )
    //

    protected void work2gen( )
    {
      //Transfer between the new and the old checklist info

      char[] chars = TccBase.ensureQuesSize(
              grGen.getText( 32 ) ).toCharArray( );

      GVector genObjectsEx_ = TccBase.genObjectsEx_;
      int size = genObjectsEx_.size( );
      for ( int i = 0; i < size; i++ )
	{
	  TccGen gen = ( TccGen )genObjectsEx_.elementAt( i );
	  String t = grWork.getText( gen.index );
	  // Writes 'X' or a space at each item's index and leaves every other character of the string
	  // as it was.
	  chars[ gen.index ] = ( t.equals( "X" ) ? 'X' : ' ' );
	}

      grGen.setText( 32, new String( chars ) );
    }

  }
