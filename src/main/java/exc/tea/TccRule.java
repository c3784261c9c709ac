/*
 * Loads configurable expense rules from the RULE variables, creating each as a TccRule subclass
 * found by name, and runs them over the shared EXC, EXP and CLM data rows to raise exception rows.
 * A pass first marks fresh ('F') exceptions 'X'. Rules re-raise them through setGenException or
 * setExpException, which reuse the row with the same rule id and set it back to 'F'. Rows still
 * marked 'X' are then swept. Rules run at a claim level (RULE), then per expense (WHOE) and per
 * subexpense (PRE). Frequency, filter and an expense-id list decide which rules run. loadRules
 * must run first, since runRules walks only the rules it registered.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;
import exc.com.WCDate;
import exc.fe.FeList;
import exc.gx.G;
import exc.gx.GVar;
import exc.gx.GVarFilter;

import java.util.Hashtable;

class TccRule
{
    protected final static boolean trace = false;

// runtime data:

    private static GVector     route_ = new GVector();

    /**
     * Actions parsed from field 4 by setValues. Each has a type bit (1, 2, 4, 8, 16, 32 or 64) and
     * an optional condition, matched against field 20 of an exception row.
     */
    private GVector            actions  = new GVector();

// result data:

    protected String           ruleid   = null;

    /**
     * Class-name suffix from field 1. loadRules appends it to "exc.tea.TeaRule" to pick the
     * subclass, and createException copies it into field 0 of each exception.
     */
    protected String           rule     = null;

    /**
     * First character of field 2. 'U' rules run only through runUserRule, 'O' rules only at the
     * RULE level, and all others only at expense levels.
     */
    protected char             freq;

    /**
     * Field 2 from index 2 on. runEx requires "/expid/" inside it, so "/A1/B2/" lets only expenses
     * A1 and B2 through.
     */
    protected String           fdata    = null;

    /**
     * One-letter type "E" or "Q", or a blank when field 3 has no second part. It is written to
     * field 18 unless an E action overrides it.
     */
    protected String           distype;

    protected char             disid    = ' ';

    /**
     * Bit mask from G.letters2int. A rule concerns a caller when who & diswho is non-zero.
     */
    protected int              diswho   = 0;

    /**
     * Text after the backtick in a '4'/'5' code. isOk checks whether field 14 occurs in it as a
     * substring.
     */
    protected String           diswhy   = null;

    protected String[]         dislist  = null;

    protected String           dislistname = null;

    protected String           label    = null;

    protected String           text     = null;

    /**
     * Taken from variable stempre_ + '0' when that is non-empty. Otherwise it comes from field 6,
     * where a leading '@' names a variable holding the text.
     */
    protected String           policy   = null;

    /**
     * Set when any H action is parsed. getStop looks at actions only when this is true.
     */
    protected boolean          hasStop  = false;

    protected String           panName_ = null;

// run data:

    private GRow               grExps_  = null;

    /**
     * Expense and parent rows of the current runEx call. setExpException and getExpense read them,
     * so they must be set before a subclass raises an expense exception.
     */
    private GRow               grExp_   = null;

    private GRow               grPar_   = null;

// others    

    protected String[]         user_    = null;

    /**
     * EXC row cached by the first constructor call and refreshed by freeRes. setGenException
     * searches it and appends to it.
     */
    private static GRow        grExcepts = null;

    /**
     * Output list of the current run, set by runEx and runUserRule. Every created exception row is
     * also appended here when it is not null.
     */
    private static GRow        grOut_    = null;

    /**
     * Lists keyed by name, filled on first use. Later rules naming the same list reuse the array.
     */
    private static Hashtable   lists_   = new Hashtable();

    /**
     * One buffer shared by all rules to build the "/expid/" search key in runEx.
     */
    private static StringBuffer sb_     = new StringBuffer();

// revision checking

    private static GVector     revObjectsEx_ = new GVector(40);

    /**
     * Rules by id, filled in loadRules together with the ordered revObjectsEx_ list. Used to
     * reattach a rule to an exception row whose field 16 holds none.
     */
    private static Hashtable   revHash_     = new Hashtable(40);

// stop:

    private static String    sstop = G.vars.getText ("RULE_STOP");

// independent fields:

    protected static boolean hasQ = false;

    protected static boolean hasE = false;

    /**
     * OR of the who masks of E-type exceptions, set by sumRules. A value of -1 makes getWhoE ask
     * FeList instead.
     */
    protected static int whoE_ = 0;

// local records:

    protected final static int   RULE = 0;
    /**
     * Levels passed to runEx. At RULE only 'O' rules run, once for the whole set; at the higher
     * levels the other rules run per expense.
     */
    protected final static int   WHOE = 1;
    private   final static int   PRE  = 2;
    private   final static int   POST = 3;
    private   final static int   WFL  = 4;

// last results

    private static GRow lastExc_ = null;

// others
    
    private String stempre_ = null;

    /**
     * Filter stored by setValues. runEx and runUserRule ask whether it applies to the caller's
     * filter.
     */
    private GVarFilter filter_ = null;

    /**
     * Labels from variable "RULE_LABELS" plus the third part of field 3, split on '~'.
     */
    private String[] ulabs_ = null;

// constants

   public final static int EMPID = 0;
   public final static int FIRST = 1;
   public final static int MIDDLE = 2;
   public final static int LAST = 3;
   public final static int ROLE = 4;
   public final static int ORDER = 5;
   public final static int WHO = 6;

   static Class tccRuleClass;

/**
 * Caches the EXC row only on the first construction; a later replacement of that row needs
 * freeRes.
 */
public
   TccRule()
   {
      if (grExcepts == null) { grExcepts = G.data.getRow ("EXC"); }
   }

protected static boolean
   anyApply
   (
      GRow exceptions,
      int who
   )
   {
      // Returns true on the first exception whose rule, attached in field 16 or found by id in
      // field 17, shares a bit with who. Rows with no rule are skipped, and unlike getApplies
      // nothing is reattached.
      for (int i = exceptions.count() - 1; i >= 0; i--)
      {
         GRow grExc = exceptions.getRow(i);
         TccRule rule = getRule(grExc);
         if ((rule == null) && ((rule = (TccRule) revHash_.get(grExc.getText(17))) == null)) continue;
         if ((who & rule.diswho) != 0) { return true; }
      }
      return false;
   }

protected static void
   checkExp
   (
      GRow applies,
      GRow expenses,
      GRow expense,
      GRow clm,
      GRow exp
   )
   {
      GRow exceptions = expense.getRow (44);
      // Marking this expense's fresh exceptions 'X' means only those that WHOE-level rules raise
      // again get 'F' back. The rest are deleted below, and applies is rebuilt from what remains.
      for (int i = exceptions.count() - 1; i >= 0; i--)
      {
         GRow exception = exceptions.getRow (i);
         if (exception.getText (2).equals("F"))
         {
            exception.setText (2, "X");				// X to do not apply again
         }
      }
      int who = GUtil.getWho();
      // The null output list sets grOut_ to null, so raised exceptions land only in the expense's
      // field 44 or in the EXC row.
      runRules (who, WHOE, expenses, expense, exp, null, clm, G.vars.getFilter());
      for (int i = exceptions.count() - 1; i >= 0; i--)
      {
         GRow exception = exceptions.getRow (i);
         if (exception.getText (2).equals("X")) exceptions.delete (i);
      }
      applies.setSize (0);
      getApplies (applies, exceptions, who);
   }

protected static void
   checkRules
   (
      GRow   expenses,
      GRow   applies,
      GVarFilter filter
   )
   {
      // Claim-level ('O') rules collect their exceptions in gr through grOut_. getApplies then
      // keeps only those whose rule matches who.
      GRow gr = new GRow();
      int who = GUtil.getWho();
      runRules (who, RULE, expenses, null, null, gr, null, filter);
      applies.setSize (0);
      getApplies (applies, gr, who);
   }

static Class 
   classForName 
   (
      String className
   )
   {
      // A missing class is rethrown as NoClassDefFoundError, an unchecked error, so callers need
      // no catch.
      try
      {
         return Class.forName (className);
      }
      catch (ClassNotFoundException ex)
      {
         throw new NoClassDefFoundError (ex.getMessage());
      }
   }

/**
 * Sweeps the 'X' rows left after a pass from EXC and from the expense lists.
 */
private static void cleanUp (int who)
{
   GRow rows = G.data.getRow("EXC");
   for (int i = rows.count() - 1; i >= 0; i--)
   {
      GRow row = rows.getRow(i);
      if (row.getText (2).equals("X")) rows.delete (i);
   }
   cleanUpExp (G.data.getRow("EXP"), true);   
}

/**
 * Visits each expense's field 44 and, on the first level only, recurses into its subexpenses
 * (field 46). Deeper nesting is not swept.
 */
private static void cleanUpExp (GRow gr, boolean first_level)
{
   for (int i = 0, count = gr.count(); i < count; i++)
   {
      GRow expense = gr.getRow(i);
      GRow exceptions = expense.getRow(44);
      for (int j = exceptions.count() - 1; j >= 0; j--)
      {
         GRow exception = exceptions.getRow(j);
         if (exception.getText (2).equals("X")) exceptions.delete (j);
      }
      if (first_level && !expense.isBlank(46)) cleanUpExp (expense.getRow(46), false);
   }   
}

/**
 * Fills a new or reused row. Status 'F' makes the sweep keep it, and params are substituted into
 * label and text by GUtil.parseText. The rule itself goes in field 16 and the id (rule_id when
 * given, else ruleid) in field 17, then setFlags sets the flags.
 */
private GRow
   createException
   (
      GRow gr,
      String[] params,
      String rule_id
   )
   {
      gr.setText (0, rule);
      gr.setText (2, "F");
      gr.setText (3, (params == null) ? label : GUtil.parseText (label, params));
      gr.setText (4, (params == null) ? text : GUtil.parseText (text, params));
      gr.setText (15, (params == null) ? "" : parms2string (params));
      gr.getRow (16).setObject (0, this);
      gr.setText (17, rule_id != null ? rule_id : ruleid);
      setFlags (gr);
      return gr;
   }

/**
 * The row is tied to no data row. It reaches callers only through grOut_.
 */
protected GRow
   createException
   (
      String[] params
   )
   {
      GRow gr = createException (new GRow(), params, null);
	  if (grOut_ != null) { grOut_.add (gr); }
	  return gr;
   }

/**
 * Returns null when the class is missing, is not a TccRule subclass, or cannot be created with its
 * no-argument constructor. loadRules skips such names.
 */
private static TccRule createRule (String tccName)
{
   TccRule rule = null;
   try
   {
      Class tnClass = Class.forName (tccName);
      Class t = (tccRuleClass != null) ? tccRuleClass : (tccRuleClass = classForName("exc.tea.TccRule"));
      if (t.isAssignableFrom (tnClass))
      {
         try
         {
            rule = (TccRule) tnClass.newInstance();
         }
         catch (InstantiationException e) {}
         catch (IllegalAccessException e) {}
      }
   }
   catch (ClassNotFoundException e) { rule = null; }
   return rule;
}

/**
 * Turns each entry starting with route into a row. It skips the entry when any entry starts with
 * ruta plus the same id. The rows get level in field 4 and 2 in field 6. They are sorted by order
 * before being appended to gr.
 */
private static void extractRoute
   (
      GRow gr,
      GRow gr2,
      String[] array,
      String route,
      String ruta,
      int level
   )
   {
      GRow gr3 = new GRow();
      for (int i = 0; i < array.length; i++)
      {
         if (array [i].startsWith (route))
         {
            String[] tokens = null;
            GRow row = null;
            String ids = "";
            int orden = 0;
            tokens = GUtil.getTokens (array [i], '/');
            int ncount = tokens.length;
            if (ncount > 1) { ids = tokens [1]; orden = 1; }
            // Tokens split on '/': "RA/K/3" gives id "K" and order 3. The order is raised to at
            // least 1, and stays 0 when there is a single token.
            if (ncount > 2) { orden = (int) Math.max (1.0, GUtil.str2num (tokens [2])); }
            if (GUtil.startsWith (array, ruta + ids) != -1) continue;
            // An empty id copies fields 7 to 10 of gr2. Otherwise variable id must split on '^'
            // into exactly two parts, or the entry is dropped.
            if (ids.length() == 0)
            {
               row = new GRow();
               row.setText (0, gr2.getText (7));
               row.setText (1, gr2.getText (8));
               row.setText (2, gr2.getText (9));
               row.setText (3, gr2.getText (10));
               row.setNumber (5, orden);
            }
            else 
            {
               tokens = GUtil.getTokens (G.vars.getText (ids), '^');
               if (tokens.length == 2)
               {
                  row = new GRow();
                  row.setText (0, tokens [0]);
                  row.setText (1, tokens [1]);
                  row.setText (2, "");
                  row.setText (3, "");
                  row.setNumber (5, orden);
               }
            }
            if (row == null) continue;
            row.setNumber (4, level);
            row.setNumber (6, 2.0);
            gr3.addRow (row);
         }    
      }
      gr3.sort (5, true);
      for (int i = 0, count = gr3.count(); i < count; i++) gr.addRow (gr3.getRow (i));
   }

/**
 * Walks backwards so deletions do not shift rows not yet visited. A row is removed when its rule
 * misses who, when it is Q and includeQ is false, or when labels is given and lacks its field 17.
 */
protected static void
   filterOut
   (
      GRow exceptions,
      int who,
      boolean includeQ,
      String[] labels
   )
   {
      for (int i = exceptions.count() - 1; i >= 0; i--)
      {
         GRow exception = exceptions.getRow (i);
         // Rows with status 'C' are always kept and forced to type E.
         if (exception.getText (2).equals("C")) 
		 { 
			 exception.setText (18, "E");
		 }
         else
         {
            char what = exception.getText (18).charAt(0);
            if
			(      ((who & TccRule.getRule (exception).diswho) == 0)
			    || ((what == 'Q') && !includeQ)
			    || ((labels != null) && (GUtil.find (labels, exception.getText (17)) == -1))
            )
			{
               exceptions.delete (i);
			}
         }
      }
   }

/**
 * Re-reads the EXC row so setGenException writes into the current data, not the row cached at
 * construction.
 */
protected static void freeRes()
{
   grExcepts = G.data.getRow("EXC");
}

/**
 * Resets hasE and hasQ. Each exception whose rule is attached, or found by id and then attached,
 * and matches who sets the flag for its type and is appended to applies. With applies null it only
 * sets the flags, returning null once both are seen.
 */
protected static GRow
   getApplies
   (
      GRow   applies,
      GRow      ex,
      int      who
   )
   {
      int count = ex.count();
      hasE = hasQ = false;
      for (int i = 0; i < count; i++)
      {
         GRow exception = ex.getRow (i);
         TccRule rule = getRule (exception);
         if (rule == null)
         {
            rule = (TccRule) revHash_.get(exception.getText (17));
            if (rule == null) continue;
            setRule (exception, rule);
         }
         if ((who & rule.diswho) != 0)
         {
            char what = exception.getText (18).charAt(0);
            if      (what == 'E') hasE = true;
            else if (what == 'Q') hasQ = true;
            if      (applies != null) { applies.add (exception); }
            else if (hasE && hasQ)
            {
               return applies;
            }
         }
      }
      return applies;
   }

/**
 * Collects getCommand of each action whose type shares a bit with options and whose condition is
 * absent or equals field 20, walking from last to first.
 */
private String
   []
   getCommands
   (
      GRow gr,
      int options
   )
   {
      GVector v = new GVector(actions.size());
      for (int i = actions.size() - 1; i >= 0; i--)
      {
         TccAction ta = (TccAction) actions.elementAt (i);
         if ((ta.type & options) > 0)
         {
            if (ta.cond == null) { v.addElement (ta.getCommand ()); }
            else if (ta.cond.equals (gr.getText (20))) { v.addElement (ta.getCommand ()); }
         }
      }
      return v.toStringArray();
   }

/**
 * The variable name is stempre_ plus the sum index + 5: key K1 and index 0 give "D:RULE.K1:5".
 * getNumber and getText use the same naming.
 */
protected double getCurrency (int index)
{
   return G.vars.getCurrency (stempre_ + (index + 5));
}

/**
 * Returns null when no expense row is set, as at the RULE level.
 */
protected TccExp getExpense()
{
   TccExp result = null;
   if (grExp_ != null)
   {
      result = TccBase.exp.get (grExp_.getText(0));
   }
   return result;
}

protected GVarFilter getFilter()
{
   return filter_;
}

protected String[] getLabels()
{
   return ulabs_;
}

private String[] getList (String listName)
{
   return (String[]) lists_.get (listName);
}

protected double getNumber (int index)
{
   return G.vars.getNumber (stempre_ + (index + 5));
}

/**
 * Returns the list from the last runRuleEx, or an empty row before any pass.
 */
protected static GRow getResult() 
{ 
  return (lastExc_ != null) ? lastExc_ : new GRow();
}

/**
 * Builds rows from the routes sumRules gathered. RA routes get level 2 unless a route starts with
 * BA plus the same id. RC routes get level 8 unless one starts with RA plus that id.
 */
protected static GRow
   getRouting
   (
      GRow gr2
   ) 
   {
      GRow gr = new GRow();
      String[] route = route_.toStringArray();
      extractRoute (gr, gr2, route, "RA", "BA", 2);
      extractRoute (gr, gr2, route, "RC", "RA", 8);
      return gr;
   }

public static TccRule getRule (GRow row) 
{
   return (TccRule) row.getRow(16).getObject (0);
}

/**
 * Scans actions from last to first for a stop action (bit 1) whose condition is absent or equals
 * field 20, returning its halfway text. Returns null when hasStop is false or nothing matches.
 */
protected static String getStop (TccRule tr, GRow exception)
{
   if (tr.hasStop) 
   {
      GVector actions = tr.actions;
      for (int i = actions.size() - 1; i >= 0; i--)
      {
         TccAction ta = (TccAction) actions.elementAt(i);
         if ((ta.type & 1) > 0)
         {
            if (ta.cond == null || ta.cond.equals (exception.getText (20))) return ta.wtext;
         }
      }
   }
   return null;
}

protected String getText (int index)
{
   return G.vars.getText (stempre_ + (index + 5));
}

protected static int getWhoE()
{
   int r = whoE_;
   if (r == -1) r = ((FeList) G.getObject ("exc.fe.FeList")).getWhoE();
   return r;
}

/**
 * Matches like getCommands but returns on the first hit. setFlags passes 118 (2+4+16+32+64) to ask
 * for any routing action.
 */
private boolean
   hasActions
   (
      GRow gr,
      int options
   )
   {
      for (int i = actions.size() - 1; i >= 0; i--)
      {
         TccAction ta = (TccAction) actions.elementAt (i);
         if ((ta.type & options) > 0)
         {
            if (ta.cond == null) { return true; }
            else if (ta.cond.equals (gr.getText (20))) { return true; }
         }
      }
      return false;
   }

/**
 * Decides by disid and the answer in field 14. For '4'/'5', an answer found in diswhy fails unless
 * field 21 is filled. For '7' an answer equal to GUtil.NO fails likewise, and for '8' one equal to
 * GUtil.YES. Other codes pass this part, but a matching stop action makes the result false.
 */
protected static boolean
   isOk
   (
      TccRule rule,
      GRow    ex
   )
   {
      boolean result = true;
      char id = rule.disid;
      String why = ex.getText (14);
      boolean empty = ((why.length() != 0) ? false : true);
      switch (id)
      {
        case '3':                             // must not be empty
           if (empty) result = false;         
           break;
        case '4':                             // must be in list
        case '5':                             // must not be in list
           if (empty)                         // empty
           {
              result = false;
           }
           else if (rule.diswhy != null && rule.diswhy.indexOf (why) != -1)
           {
              if (ex.isBlank (21)) result = false;
           }
           break;
        case '6':                             // must not be empty
        case '7':                             // must be 'yes'
        case '8':                             // must be 'no'
           if (empty) { result = false; }
           if (id != '6' && why.equals ((id == '7') ? GUtil.NO : GUtil.YES))
           {
              if (ex.isBlank (21)) result = false;
           }
           break;
      }
		boolean result2 = getStop (rule, ex) == null;
		return (result && result2);                  // rule, no halfway
   }

/**
 * Rebuilds the registry from every RULE variable, split on '~' into fields. Only rules whose
 * setValues succeeds are kept, in variable order. With a duplicate id the hash keeps the later
 * rule, while both stay in the list.
 */
protected static void
   loadRules()
   {
      revObjectsEx_.removeAllElements();
      revHash_.clear();
      GVar[] vars = G.vars.getVars ("RULE");
      revObjectsEx_.setSize (0);
      for (int i = 0, count = vars.length; i < count; i++)
      {
         String s = (String) vars[i].getValue();
         String[] fields = GUtil.getTokens (s, '~');
         TccRule rule = createRule ("exc.tea.TeaRule".concat (fields [1]));
         if (rule != null)
         {
            if (rule.setValues (vars[i].getFilter(), vars[i].getKey(), fields))
            {
               revObjectsEx_.addElement (rule);
               revHash_.put (rule.ruleid, rule);
            }
         }
      }
   }

/**
 * Each parameter is followed by ':', so {"x","12"} gives "x:12:" and an empty array gives "".
 */
private String parms2string (String[] params)
{
   StringBuffer sb = new StringBuffer();
   for (int i = 0; i < params.length; i++) { sb.append (params[i]); sb.append (':'); }
   return new String (sb);
}

/**
 * Does nothing here. runEx calls the four-argument form, which by default forwards here without
 * the claim row, so subclasses override either one.
 */
public void run
   (
      GRow gr_expenses,
      GRow gr_expense,
      GRow gr_parent
   )
   {
   }

public void run
   (
      GRow gr_expenses,
      GRow gr_expense,
      GRow gr_parent,
      GRow gr_target
   )
   {
      run (gr_expenses, gr_expense, gr_parent);
   }

/**
 * Returns early for 'U' rules, unmatched filters, a level not suiting freq, or an expense id
 * missing from fdata. Otherwise it publishes the output list and the current rows in grOut_,
 * grExps_, grExp_ and grPar_ for the exception setters.
 */
protected void runEx
   (
      int who,
      int level,
      GRow gr_expenses,
      GRow gr_expense,
      GRow gr_parent,
      String expid,
      GRow exception,
      GRow gr_clm,
      GVarFilter filter
   )
   {
      if (freq == 'U') { return; }
      // With both filters, the rule's own filter must apply to the caller's. With only the
      // caller's, an exact one skips the rule. With none from the caller, an exact rule filter
      // skips it.
      if (filter != null && filter_ != null) { if (!filter_.applies (filter)) { return; } }
	  else if (filter != null) { if (filter.isExact()) { return; } }
	  else if (filter_.isExact()) { return; }
      // Example: an 'O' rule runs at RULE (0) and is skipped at WHOE or PRE. Any other frequency
      // is the reverse.
      if ((level == RULE && (freq != 'O')) || (level > RULE && (freq == 'O'))) { return; }
      if (fdata != null)
      {
         StringBuffer sb = this.sb_;
         sb.setLength(0); sb.append ('/'); sb.append (expid); sb.append ('/');
         if (fdata.indexOf (new String (sb)) == -1) { return; }
      }
      TccRule.grOut_ = exception;
      grExps_ = gr_expenses; grExp_ = gr_expense; grPar_ = gr_parent;
      run (gr_expenses, gr_expense, gr_parent, gr_clm);
   }

protected static GRow
   runRuleEx
   (
      int who,
      boolean forAll,
      String[] labels,
      GVarFilter filter
   )
   {
      TccRule tccExcept = null;
      // In mode 32, non-fresh exceptions are kept in applies as type E, level 1. They are attached
      // to a rule built here with id "-1", frequency 'O' and type E1.
      boolean esystem = (GUtil.getWho() == 32);
      if (esystem)
      {
         tccExcept = new TccRule(); 
         tccExcept.setValues (null, "", new String[] { "-1", "_EX", "O", "*^E1", "", "^" });
      }
      GRow applies = new GRow();
      GRow gr = G.data.getRow ("EXC");      
      for (int i = gr.count() - 1; i >= 0; i--)
      {
         GRow grExc = gr.getRow (i);
         // Fresh rows become 'X' and are deleted by cleanUp unless a rule raises them again in
         // this pass.
         if (grExc.getText (2).equals("F")) { grExc.setText (2, "X"); }
         else if (esystem)
         {
            grExc.setText (18, "E");
            grExc.setText (19, "1");
            TccRule.setRule (grExc, tccExcept);
            applies.add (grExc);
         }         
      }  
      gr = G.data.getRow ("EXP");
      int count = gr.count();
      for (int j = 0; j < count; j++)
      {
         // Pass 0 handles the expense itself, and pass 1 each subexpense from its field 46.
         for (int i = 0; i < 2; i++)
         {
            GRow expense = gr.getRow(j);
            int count2 = 1;
            GRow gr2 = null;
            if (i == 1)
            {
               gr2 = expense.getRow (46);
               count2 = gr2.count();
            }
            for (int j2 = 0; j2 < count2; j2++)
            {
               if (i == 1) { expense = gr2.getRow(j2); }
               GRow exceptions = expense.getRow (44);
               for (int i2 = exceptions.count() - 1; i2 >= 0; i2--)
               {
                  GRow exception = exceptions.getRow (i2);
                  if (exception.getText (2).equals("F")) { exception.setText (2, "X"); }
                  else if (esystem)
                  {
                     applies.add (exception);
                     exception.setObject (7, expense);
                  }         
               }  
            }
         }
      }
      // Claim rules run first. Then each expense gets the WHOE rules with the filter date set to
      // its date (field 2), and each subexpense gets the PRE rules with the expense as parent. A
      // single filter copy is redated each time.
      TccRule.runRules (who, RULE, gr, null, null, applies, null, filter);
      GVarFilter   copia_ = filter.copy();
      for (int i = 0; i < count; i++)
      {
         GRow expense = gr.getRow (i);
         copia_.setDate (expense.getDate(2));
         TccRule.runRules (who, WHOE, gr, expense, null, applies, expense, copia_);
         if (expense.hasField (46))
         {
            GRow subexp = expense.getRow (46);
            int count2 = subexp.count();
            for (int ii = 0; ii < count2; ii++)
            {
               GRow gr2 = subexp.getRow (ii);
               copia_.setDate (gr2.getDate(2));
               TccRule.runRules (who, PRE, gr, gr2, expense, applies, gr2, copia_);
            }
         }
      }
      // The result is narrowed by who, Q and labels, then the sweep runs and the list is kept for
      // getResult.
      filterOut (applies, who, forAll, labels);
      cleanUp (who);
      lastExc_ = applies;
      return applies;
   }

/**
 * These shortcuts all use the current who and include Q exceptions. They differ only in filter and
 * labels.
 */
protected static GRow runRules()
{
   return runRuleEx (GUtil.getWho(), true, null, G.vars.getFilter());
}

/**
 * Runs every loaded rule in load order through runEx. The expense id comes from field 0 of
 * gr_expense and is null at the claim level.
 */
protected static void
   runRules
   (
      int who,
      int ceval,
      GRow gr_expenses,
      GRow gr_expense,
      GRow gr_parent,
      GRow exceptions,
      GRow gr_clm,
      GVarFilter filter
   )
   {
      int count = revObjectsEx_.size();
      String expid = null;
      if (gr_expense != null) { expid = gr_expense.getText(0); }
      for (int i = 0; i < count; i++)
      {
         ((TccRule) revObjectsEx_.elementAt(i)).runEx 
		 (who, ceval, gr_expenses, gr_expense, gr_parent, expid, exceptions, gr_clm, filter);
      }
   }

protected static GRow runRules (GVarFilter filter)
{
   return runRuleEx (GUtil.getWho(), true, null, filter);
}

protected static GRow runRules (String label)
{
   return runRules (new String[] { label });
}

protected static GRow runRules (String[] labels)
{
   return runRuleEx (GUtil.getWho(), true, labels, G.vars.getFilter());
}

protected static void runUserRule (String label)
{
   runUserRule (new String[] { label });
}

/**
 * Runs each rule whose user_ names one of labels, ignoring case, and whose filter applies to the
 * current filter. run gets null rows. Output collects in a new grOut_, and getApplies then keeps
 * the rows matching who.
 */
protected static GRow runUserRule (String[] labels)
{
   int count = TccRule.revObjectsEx_.size();
   boolean  found = false;
   int who = GUtil.getWho();
   grOut_ = new GRow();
   grOut_.setSize(0);
   GVarFilter filter = G.vars.getFilter();
   for (int j = 0; j < count; j++)
   {
      TccRule rule = (TccRule) TccRule.revObjectsEx_.elementAt(j);
      String[] us = rule.user_;
      if (us != null)
      {
         for (int i = labels.length - 1; i >= 0; i--)
         {
            for (int k = us.length - 1; k >= 0; k--)
            {
               if (found = labels [i].equalsIgnoreCase (us [k]) && rule.filter_.applies (filter)) break;
            }
            if (found) break;
         }
         if (found) rule.run (null, null, null);
      }
   }
   return getApplies (new GRow(), grOut_, who);
}

protected void setExpException () { setExpException (null); }

protected void setExpException (String[] params)
{
   setExpException (params, null);
}

/**
 * Needs grExp_ set by runEx. Parameters start with the expense's field 1, its formatted amount
 * (field 3) and its date as MDY, then the caller's, so {"a"} gives four. A row with the same id in
 * field 44 is reused, so the sweep keeps it. Field 19 is 1 for an expense and 2 for a subexpense.
 */
protected void setExpException (String[] params, String rule_id)
   {
      String xid = (rule_id != null) ? rule_id : ruleid;
      String[] extraParams = null;
      if (params != null)
      {
         extraParams = new String [3 + params.length];
      }
      else
      {
         extraParams = new String [3];
      }
      extraParams [0] = grExp_.getText (1);
      extraParams [1] = G.format (grExp_.number(3));
      extraParams [2] = WCDate.getMDY (grExp_.getDate (2));
      for (int i = 3; i < extraParams.length; i++) { extraParams [i] =  params [i - 3]; }
      GRow subexp = grExp_.getRow(44);
      GRow gr = subexp.findRow (17, xid);
      boolean is_new = (gr != null) ? false : true;
      if (is_new) gr = new GRow();
      gr = createException (gr, extraParams, xid);							// (object) TccRule available
      gr.setObject (7, grExp_);
      gr.setNumber (19, (grPar_ == null) ? 1 : 2);
      if (grOut_ != null) { grOut_.add (gr); }
      if (is_new) { subexp.add (gr); }
   }

protected void setFlag (GRow gr)
{
   gr.setText (18, hasActions (gr, 8) ? "E" : distype);
}

/**
 * An X action marks sub-row field 2 and a U action field 3. Commands of A and C actions (112 =
 * 16+32+64) go to field 4, and sumRules folds all three into the claim. For type E the who mask
 * goes to sub-row field 1.
 */
protected void setFlags (GRow gr)
{
   GRow gr2 = gr.getRow (16);
   if (hasActions (gr, 118))
   {
      if (hasActions (gr, 2)) { gr2.setText (2,   "X"); }
      if (hasActions (gr, 4)) { gr2.setText (3,   "X"); }
      gr2.setArray (4, getCommands (gr, 112));
   }
   String s = hasActions (gr, 8) ? "E" : distype;
   gr.setText (18, s);
   if (s.equals ("E")) { gr2.setNumber (1, diswho); }
}

protected void setGenException () { setGenException (null, null); }

protected void setGenException (String[] params) { setGenException (params, null); }

/**
 * Reuses by id like setExpException, but against the EXC row, so a general exception raised again
 * keeps its row.
 */
protected void setGenException (String[] params, String rule_id)
{
   String xid = (rule_id != null) ? rule_id : ruleid;
   GRow gr = grExcepts.findRow (17, xid);
   GRow gr2 = G.data.getRow ("EXC");
   boolean is_new = (gr != null) ? false : true;
   if (is_new) gr = new GRow();
   gr = createException (gr, params, xid);
   if (is_new) grExcepts.add (gr);
   if (grOut_ != null) grOut_.add (gr);
}

private void setList (String id_list, String[] data)
{
   lists_.put (id_list, data);
}

protected void setReceipt (boolean is_setting, String[] pans) 
{ 
   if (is_setting) { TccBase.setReceipt (ruleid, pans, hasStop, grExp_); }
   else            { TccBase.deleteReceipt (ruleid, grExp_); }
}

private static void setRule (GRow gr, TccRule tr)
{
   gr.getRow (16).setObject (0, tr);
}

/**
 * Parses one definition. Any exception, including a short array, is caught, printed with field 1
 * and returned as false, so loadRules drops the rule.
 */
protected boolean
   setValues
   (
      GVarFilter filter,
      String key,
      String[] fields
   )
   {
      try
      {
		 this.filter_ = filter;
         ruleid = fields [0];
         String what = fields [1];
		 rule = what;
   	   what = fields [2];
         freq = what.charAt (0);
         // Example: "U:APPROVE^CHECK" gives freq 'U', fdata "APPROVE^CHECK" and user_
         // {"APPROVE","CHECK"}. The character at index 1 is skipped.
         if (what.length() > 2)
		 {
			fdata = what.substring (2);
			if (freq == 'U') { user_ = GUtil.getTokens (fdata, '^'); }
		 }
         String[] dif = GUtil.getTokens (fields [3], '^');
		 what = dif [0];
		 if (what.length() > 0) { diswho = G.letters2int (what); }
		 distype = " ";
		 if (dif.length > 1)
		 {
			 what = dif [1];
			 // "Q4:LIST`R1" gives distype "Q", disid '4', list name "LIST" and diswhy "R1". A code
			 // without a second character fails.
			 if      ("EQ".indexOf (what.charAt(0)) ==  -1) { throw new Exception ("Not E or Q"); }
			 int count = what.length();
			 if (count == 1) { throw new Exception ("No Interaction type"); }
			 distype = what.substring(0, 1);
			 disid = what.charAt(1);
			 int index = 0;
			 if     ("45".indexOf (disid) !=  -1) 
			 {
				 if (count < 4) { throw new Exception ("Missing list"); }
				 what = what.substring(3);
				 String listName = null, listWhy = null;
				 if     ((index = what.indexOf ('`')) != -1)
				 {
					listWhy = what.substring (index + 1);
					listName = what.substring(0, index);
				 }
				 else 
				 {
					listName = what;
				 }
				 // The cache is checked first, so each named list is read once and shared by every
				 // rule naming it.
				 dislist = getList (listName);
				 if (dislist == null)
				 {
					GRow ras = G.getList (listName);
					int count2 = ras.count();
					dislist = new String [count2];
					for (int i = 0; i < count2; i++) { dislist [i] = ras.getRow(i).getText (0); }
					setList (listName, dislist);
				 }
				 dislistname = listName;
				 diswhy = listWhy;
			 }
			 else if (disid == 'U') 
			 {
				 if (count < 4) { throw new Exception ("Missing custom class"); }
	             panName_ = what.substring (3);
			 }
			 if (dif.length > 2)
			 {
                String labs = G.vars.getText ("RULE_LABELS" + dif [2]);
                if (labs.length() > 0) { ulabs_ = GUtil.getTokens (labs, '~'); }
			 }
		 }
		 // Action codes: R/B with X→2, U→4, A→16 for R or 64 for B, C→32, the text after index 1
		 // (up to a backtick) as route data and the text after the backtick as condition; H→1
		 // (stop); E→8. A backtick splits in message parameters.
		 actionsLoop: for (int i = 0, n = (dif = GUtil.getTokens (fields [4], '^')).length; i < n; i++)
		 {
			 String re = dif [i];
             if (re.length() == 0) { continue actionsLoop; }
			 TccAction ta = null;
			 char ch = re.charAt (0);
			 String[] param = null;
			 String action_msg = null;
			 String halfway_msg = null;
			 if (re.indexOf ('`') != -1)
			 {
			    param = GUtil.getTokens (re, '`');
			 }
			 int type = 0;
			 switch (ch)
			 {
			    case 'R':
				case 'B':
                   if (re.length() > 1)
                   {
                      type = 0;
					  char sub = re.charAt (1);
                      if (param != null) { action_msg = param [1]; }
                      switch (sub)
                      {
                      case 'X': type = 2; break;
                      case 'U': type = 4; break;
                      case 'A': type = (ch == 'R') ? 16 : 64; break;
                      case 'C': type = 32; break;
                      }
                      // An unknown second letter, or a bare R or B, adds no action.
                      if (type > 0) { ta = new TccAction (type, action_msg, (re.length() > 2) ? ((param != null) ? param [0] : re).substring(2) : null, null); }
                   }
				   break;
				case 'H':
                   // A stop defaults to the RULE_STOP text. A non-empty second backtick part
                   // replaces it, and a third part becomes the action message.
                   halfway_msg = sstop;
				   hasStop = true;
				   if (param != null)
                   {
                      if (param.length > 1 && param [1].length() > 0) { halfway_msg = param [1]; }
					  if (param.length > 2) { action_msg = param [2]; }
                   }
				   ta = new TccAction (1, action_msg, null, halfway_msg); 
				   break;
				case 'E':
                   if (param != null) { action_msg = param[1]; }
				   ta = new TccAction (8, action_msg, null, halfway_msg);
				   break;
			 }
			 if (ta != null) { actions.addElement (ta); }
		 }

		 // Five fields leave label and text empty, six set them from '^' parts, and the policy is
		 // read only with seven or more.
		 if (fields.length < 6)
		 {
		    text = "";
		    label = "";
            stempre_ = "D:RULE." + key + ":";
            return true;
		 }
         dif = GUtil.getTokens (fields [5], '^');
         label = dif [0];
		 text = (dif.length > 1) ? dif [1] : "";
         stempre_ = "D:RULE." + key + ":";

         if (fields.length < 7) { return true; }

         // Example: key K1 looks first at variable "D:RULE.K1:0".
         what = G.vars.getText (stempre_ + '0');
		 if (what.length() > 0) 
		 {
			policy = what;
		 }
         else 
		 {
		    what = fields [6];
            if (what.length() > 0 && what.charAt(0) == '@') { what = G.vars.getText (what.substring(1)); }
		    policy = what;
         }
         return true;
      }
      catch (Exception e)
      {
		 System.out.println ("Rule " + fields [1] + " creation failed. msg=" + e.getMessage());
		 return false;
      }
   }   

/**
 * For each row, yn[0] or yn[1] becomes "X" when sub-row field 2 or 3 is "X". Route commands not
 * yet in route_ are added, and the sub-row who mask is ORed into whos[0]. The arrays carry results
 * back.
 */
private static void
   sumRule
   (
      GRow gr,
      String[] yn,
      int[] whos
   )
   {
      int count2 = gr.count();
      for (int ii = count2 - 1; ii >= 0; ii--)
      {
         GRow gr2 = gr.getRow (ii);
         GRow gr3 = gr2.getRow (16);
         if (gr3.getText (2).equals("X")) yn [0] = "X";
         if (gr3.getText (3).equals("X")) yn [1] = "X";
         String[] routes = gr3.getArray (4);         
         for (int jj = 0; jj < routes.length; jj++)
         {
            boolean found = false;
            for (int ii2 = route_.size() - 1; ii2 >= 0; ii2--)
            {
               if (((String)route_.elementAt(ii2)).equals (routes [jj])) { found = true; break; }
            }
            if (!found) route_.addElement (routes [jj]);
         }
         whos[0] |= (int) gr3.getNumber (1);
      }
   }

/**
 * Clears route_ and aggregates over EXC and every expense and subexpense list. The marks go to
 * claim fields 54 and 55 and the mask to whoE_. getRouting and getWhoE depend on it, so call it
 * first.
 */
protected static void sumRules()
{
   String[] yn = new String [2];
   yn [1] = yn [0] = "";
   route_.removeAllElements();
   int[] who = new int [1];
   who [0] = 0;
   sumRule (G.data.getRow ("EXC"), yn, who);
   GRow pgr = G.data.getRow ("EXP");
   int pcount = pgr.count();
   for (int i = pcount - 1; i >= 0; i--)
   {
      GRow sgr = pgr.getRow (i);
      sumRule (sgr.getRow(44), yn, who);
      GRow gr_subexp = sgr.getRow(46);
      int count = gr_subexp.count();
      for (int j = count - 1; j >= 0; j--) 
	  {
		 sumRule (gr_subexp.getRow(j).getRow(44), yn, who);
	  }
   }
   GRow agr = G.data.getRow ("CLM");
   agr.setText (54, yn [0]);
   agr.setText (55, yn [1]);
   whoE_ = who [0];
}

}
