/*
 * Computes and shows VAT for expense records from lookup tables that load() reads once. load()
 * must run before any other method, because the hashtables stay null until then. load() fills rate
 * entries for the home country, per-country lists of tax ids, tax id definitions and a two-way
 * country code map. parseLoc turns a record's location text into country, state and city, and
 * vatpctget finds the best-matching rate entry for those parts and an expense code. doVat ties
 * these together: with sel 0 it answers whether a VAT field should show, and with any other sel it
 * rebuilds the record's VAT child rows and amounts.
 */
package exc.tea;

import exc.com.GRow;
import exc.com.GUtil;
import exc.gx.G;

import java.util.Hashtable;

/** This class handles VAT requirements
 */
public class TeaVatMon
{
    /**
     * Rate entries from TEAVAT, keyed by the '^'-joined tokens 1 to 3 of each home-country row.
     * Each value is an Object[2]: the three option strings from tokens 4 to 6, and a double[4] of
     * percentages from token 7 on.
     */
    private Hashtable vatpct_ = null;
    /**
     * Arrays of tax ids from TEAVATIDS, split on '`' and keyed by the row's first two '^' tokens;
     * doVat looks up country^FORMAT, country^state and country^ here.
     */
    private Hashtable vatctyids_ = null;
    /**
     * TAXID definitions split on '~' and keyed by token 0; token 4 equal to "0" marks a visible
     * tax, and showTax writes into these shared arrays.
     */
    private Hashtable vatids_ = null;
    /**
     * Holds token 0 to token 6, token 6 back to token 0, and "A@" plus token 0 to the whole token
     * array of each TEACTY row.
     */
    private Hashtable vatcty_ = null;
    /**
     * True when any TAXID row has token 4 other than "N", or after showTax.
     */
    private boolean needVat_ = false;
    /**
     * Token 5 of the last visible TAXID row that has one, or true when none does.
     */
    private boolean sumItems_ = true;
    /**
     * Token 3 of each rate row, each preceded by '/', searched by hasVat.
     */
    private String vatcodes_ = null;
    /**
     * Home country id from CTYID; only rate rows starting with it are kept.
     */
    private String hcty_ = null;
    /**
     * Token 2 of a visible tax id, or token 1 when that is empty; set by load and overwritten by
     * doVat in check mode.
     */
    private String label_ = "";


    /**
     * Row flagged for display by the last non-check doVat call, reset at the start of that branch.
     */
    private GRow displayVat_ = null;

    /** Do VAT processing
     * @param sel Select for delete<br>
     * 0=CHECK,1=DELETE
     * @param rec Expense record
     * @param itemRec Itemize record
     * @param cir Reimbursable or CIR record
     * @param locactty Location action
     * @param ded Deductible?
     * @param tea TEA object
     */
    public boolean doVat(int sel, GRow rec, GRow itemRec, boolean cir,
        String locactty, boolean ded, int dir, TccExpBase tea,
        boolean locDir, double amt)
    {
        /* string array to hold location parts */
        /* 0=country,1=state,2=city */
        String[] locs = parseLoc(rec,ded,dir,locDir);
        // cty, st and cit pick the id list, while the vat copies feed rate lookups, and vatst may
        // be blanked below.
        String cty = locs[0];
        String st = locs[1];
        String cit = locs[2];
        String vatcty = locs[0];
        String vatst = locs[1];
        String vatcit = locs[2];
        /* keys may not match record, use to search for tax% */
        rec.setText(32,locs[0]);
        rec.setText(31,locs[1]);
        rec.setText(105,locs[2]);
        /* check vat country list for specifics */
        StringBuffer sb = new StringBuffer(100);
        sb.append(cty);
        sb.append('^');
        sb.append("FORMAT");
        // A country^FORMAT entry lists the ids that country allows, and positions in it index the
        // percentage array.
        String hctyid = sb.toString();
        /* check vat state specifics in VAT country */
        String[] ctyidsarr = (String[]) vatctyids_.get(hctyid);
        sb.setLength(0);
        sb.append(cty);
        sb.append('^');
        // With a FORMAT list the state is dropped from rate lookups, though it still selects the
        // id list under country^state.
        if (ctyidsarr != null)
            vatst = "";
        sb.append(st);
        String skey = sb.toString();
        String[] stidsarr = (String[]) vatctyids_.get(skey);
        /* if try only country */
        if (stidsarr == null)
        {
            StringBuffer qstatestring = new StringBuffer(cty); // Query String
            qstatestring.append('^');
            stidsarr = (String[]) vatctyids_.get(qstatestring.toString());
        }

        String vatcode = rec.getText(0);  // expense code is default vat code
        /* calculate taxes on children in Split2Item implementation when
         * parent itself is taxable.
         */
        if (itemRec != null)
        {
            // For an itemized child, the parent's code replaces the child's only when the parent
            // has a rate entry whose first option is "Y".
            String parcode = itemRec.getText(0);
            Object o[] = vatpctget(vatcty, vatst, vatcit, parcode);
            if (o != null)
            {
                /* Parent's vat option is above 0 */
                String vatpar[] = (String[])o[0];
                if (vatpar[0].equals("Y"))
                    vatcode = parcode;
                // In update mode any parent rate entry switches the hook object to the parent
                // expense, whatever that option holds.
                if (sel == 1)
                    tea = ((TccItemize)G.createObject("exc.tea.TccItemize")).getParentExpense();
            }
        }
        
        if (stidsarr != null)
        {
            if (sel == 0)
            {
                // Check mode returns on the first id in the FORMAT list whose definition has token
                // 4 "0"; if none qualifies it falls through to return false.
                for(int i = 0; i < stidsarr.length; i++)
                {
                    int x;
                    if (ctyidsarr == null)
                        x = i;
                    else
                        x = GUtil.find(ctyidsarr,stidsarr[i]);
                    if (x == -1)
                        continue;
                    String tid = stidsarr[i];
                    /* got a real vatid for hcty_, show */
                    String[] parr = (String[]) vatids_.get(tid);
                    if (!parr[4].equals("0"))
                        continue;
                    Object o[] = vatpctget(vatcty,vatst,vatcit,vatcode);
                    // The label changes before the rate lookup, so it is updated even when false
                    // is returned for a missing rate.
                    label_ = parr[1];
                    if(parr[2].length()>0)
                        label_ = parr[2];

                    if (o == null)
                        return false;
                    String[] vatpar = (String[]) o[0];
                    boolean b = true;
                    // A second option that contains the code hides the field: for code "C" and
                    // option "A/C" the result is false. The tea hook can only narrow a true
                    // result.
                    if(vatpar.length >= 2 && vatpar[1].indexOf(vatcode) != -1)
                        b = false;
                    if (tea != null)
                        b &= tea.isVatVisible(rec, itemRec, cir, locactty, cty,
                                              vatcode);
                    return b;
                }
            }
            else
            {
                // With no rate entry this branch falls to the end, where sel 1 clears child row
                // 103.
                displayVat_ = null;
                Object o[] = vatpctget(vatcty,vatst,vatcit,vatcode);
                if (o != null)
                {
                    double[] vatpsar = (double[])o[1];
                    GRow vatg = rec.getRow(103);
                    vatg.setName("VAT");
                    /* delete if rid does not exist in stids */
                    for(int i = vatg.count()-1; i >= 0; i--)
                        if(GUtil.find(stidsarr,vatg.getRow(i).getText(0)) == -1)
                        {
                            // The loop walks backwards so deletions don't shift rows still to be
                            // checked; rows whose id is not in the current list go.
                            vatg.delete(i);
                        }
                    boolean b = false;
                    double exdbuildamt = amt;
                    // Double.MAX_VALUE means no amount was passed, so the record's field 3 is
                    // used.
                    if ( amt == Double.MAX_VALUE)
                    {
                        exdbuildamt = rec.getNumber(3);
                    }
                    int vamtdecp = rec.number(3).getDecimal();
                    int vepdecp = rec.number(4).getDecimal();
                    double vamt = rec.getNumber(27);

                    for(int i = 0; i < stidsarr.length; i++)
                    {
                        int r = 0;
                        double d = 0;
                        GRow newrec = vatg.findRow(0,stidsarr[i]);
                        /* index of this id in the country format list */
                        int x;
                        // x indexes vatpsar: the id's place in the FORMAT list, or in the id list
                        // when the country has none.
                        if (ctyidsarr == null)
                            x = i;
                        else
                            x = GUtil.find(ctyidsarr,stidsarr[i]);
                        if (x == -1)
                            continue;
                        boolean isnew = (newrec == null);
                        if (isnew)
                            newrec = new GRow();
                        newrec.setText(0,stidsarr[i]);
                        Object[] o0 = (String[]) vatids_.get(stidsarr[i]);
                        String[] vatoparr = (String[])o0;
                        // A blank column 1 marks an unset row, so columns 1 to 6 are filled only
                        // once and kept on later calls.
                        if (newrec.isBlank(1))
                        {
                            newrec.setText(1,vatoparr[1]);
                            newrec.setNumber(4, vatpsar[x]);
                            newrec.setText(5,vatoparr[3]);
                            newrec.setText(6,vatoparr[4]);
                            newrec.setText(2, vatcty);
                            newrec.setText(3, st);
                        }

                        // Each id is judged on its own, and b records whether any id applied.
                        boolean ok = vatoparr[2].equals("Y")&rec.getText(17).equals(GUtil.YES)&rec.getText(13).equals("REIM");
                        b |= ok;
                        if(ok)
                        {
                            if (isnew)
                            {
                                vatg.addRow(newrec);
                                r = 0;
                                d = 0;
                            }
                            else
                            {
                                d = newrec.getNumber(7);
                            }
                            // The visible id's row copies the amount and field 85 and becomes the
                            // display tax; an existing display row keeps field 85 as its VAT
                            // amount.
                            if (needVat_ && newrec.getText(6).equals("0"))
                            {
                                newrec.setNumber(7,exdbuildamt);
                                newrec.setNumber(8,rec.getNumber(85));
                                displayVat_ = newrec;
                                /* only a new record gets its amount recalculated */
                                r = isnew ? 1 : 0;
                            }
                            else
                            {
                                r = 1;
                            }
                            newrec.setNumber(7,exdbuildamt);
                            if ((vatpsar[x] > 0 ) && r == 1)
                            {
                                // Extracts the VAT contained in a gross amount: 120 at a rate of
                                // 20 gives 120*0.2/1.2 = 20, rounded to the places of field 3.
                                d = GUtil.round(exdbuildamt*(vatpsar[x]/100)/(1+(vatpsar[x]/100)),vamtdecp);
                                newrec.setNumber(8,d);
                            }
                            else
                            {
                                // Zero rates and kept display rows reuse the stored column 8
                                // amount.
                                d = newrec.getNumber(8);
                            }
                            // Column 9 is the VAT amount divided by field 27; with doubles, a zero
                            // there yields Infinity or NaN rather than an exception.
                            newrec.setNumber(9,GUtil.round(d/vamt,vepdecp));
                            if (tea != null)
                                tea.adjustVat(newrec,rec,itemRec,hcty_,cty,vatcode,vamtdecp,vepdecp,vamt);
                        }

                        else
                        {
                            // A row that no longer applies is removed; a new one was never added,
                            // so it needs nothing.
                            if (!isnew)
                                vatg.delete(vatg.find(newrec));
                        }
                    }
                    return b;
                }
            }
        }
        // Reached when no id list was found, when check mode found no visible id, or when update
        // mode found no rate entry.
        if (sel == 1)
            rec.setRow(103, null);
        return false;
    }

    /**
     * Translates either way between the two TEACTY country codes, returning null when unknown;
     * parseLoc treats non-null as a known code.
     */
    public String getCty(String sd)
    {
        return (String)vatcty_.get(sd);
    }

    protected String getCurs(String st)
    {
        // An absent country makes the lookup null and the index throws, which is caught so the
        // input comes back.
        try
        {
            String[] sarr = (String[]) vatcty_.get("A@"+st);
            return sarr[3];
        }
        catch (Exception e)
        {
        }
        return st;
    }

    public GRow getDisplayTax()
    {
        return displayVat_;
    }

    public String getLabel()
    {
        return label_;
    }

    public boolean hasVat(String vatid)
    {
        // Substring test over the '/'-joined rate codes, so any code containing vatid also
        // matches.
        return vatcodes_.indexOf(vatid) != -1;
    }

    protected void load()
    {
        /* TEAVAT */
        String sa[] = G.vars.getTable("TEAVAT");
        vatpct_ = new Hashtable(sa.length);
        String[] kid = new String[3];
        String[] sarr = null;
        double[] vatpsarr = null;
        hcty_ = G.vars.getText("CTYID");
        StringBuffer vb = new StringBuffer();
        // Tokens 7 onward fill the four percentage slots in order.
        for(int i = 0; i < sa.length; i++)
            if (sa[i].startsWith(hcty_))
            {
                sarr = GUtil.getTokens(sa[i],'^');
                vatpsarr = new double[4];
                for(int j = 7; j < sarr.length; j++)
                    vatpsarr[j-7] = GUtil.str2num(sarr[j]);
                System.arraycopy(sarr,1,kid,0,3);
                String[] sv = new String[3];
                System.arraycopy(sarr,4,sv,0,3);
                vb.append('/');
                vb.append(sarr[3]);
                Object o[] = new Object[2];
                o[0] = sv;
                o[1] = vatpsarr;
                vatpct_.put(GUtil.array2str(kid,'^'),o);
            }
        vatcodes_ = new String(vb);
        /* TEAVATIDS */
        sa = G.vars.getTable("TEAVATIDS");
        vatctyids_ = new Hashtable(sa.length);
        vb.setLength(0);
        String[] sarr2 = null;
        kid = new String[2];
        // Unlike rate rows, id lists are kept for every country.
        for(int i = 0; i < sa.length; i++)
        {
            sarr2 = GUtil.getTokens(sa[i],'^');
            sarr = GUtil.getTokens(sarr2[2],'`');
            if (sa[i].startsWith(hcty_))
            {
                vb.append('`');
                vb.append(sarr2[2]);
            }
            System.arraycopy(sarr2,0,kid,0,2);
            vatctyids_.put(GUtil.array2str(kid,'^'),sarr);
        }
        String vatids = new String(vb);
        /* TAXID */
        sa = G.vars.getArray("TAXID");
        vatids_ = new Hashtable(sa.length);
        // Both flags are reset first, so a reload reflects only the current TAXID rows.
        needVat_ = false;
        sumItems_ = true;//Default
        for(int i = 0; i < sa.length; i++)
        {
            sarr = GUtil.getTokens(sa[i],'~');
            if (!sarr[4].equals("N"))
                needVat_ = true;
            
            if (sarr[4].equals("0") && sarr.length>5){
                sumItems_ = sarr[5].equals("Y");
            }
            
            if(sarr[4].equals("0"))
            {
                label_ = sarr[1];
                if(sarr[2].length() > 0)
                    label_ = sarr[2];
            }
            vatids_.put(sarr[0],sarr);
        }
        /* TEACTY */
        sa = G.vars.getTable("TEACTY");
        vatcty_ = new Hashtable(sa.length);
        for(int i = 0; i < sa.length; i++)
        {
            sarr = GUtil.getTokens(sa[i],'^');
            // Three entries per row let getCty translate both ways and getCurs reach the full row.
            vatcty_.put(sarr[0],sarr[6]);
            vatcty_.put(sarr[6],sarr[0]);
            vatcty_.put("A@"+sarr[0],sarr);
        }
    }

    public boolean needVat()
    {
        return needVat_;
    }

    /** Get country,state,city string array. exc assumes it is home
     * @param rec Record
     * @param ded Is this deductible
     * @param dir 0 is DEDU
     */
    protected String[] parseLoc(GRow rec, boolean ded, int dir, boolean locfld)
    {
        /* get country,state,city parts of destination */
        String str = rec.getText(25);
        // Country stays null until found, so the record's field 25 can fill it below; state and
        // city default to empty.
        String cty_ = null, st_ = "", cit_ = "";
        String citiesStatesT = rec.getText(30);
        boolean hcty = dir == 0;
        boolean cisabbr = getCty(str) != null;
        // Field 30 is parsed only for deductible records, as comma-separated parts whose meaning
        // depends on their count and on dir.
        if (ded && citiesStatesT.length() > 0)
        {
            String[] sarr = GUtil.getTokens(citiesStatesT,',');
            int len = sarr.length;
            if (len == 3)
            {
                /* cty,st,cit */
                String s = getCty(sarr[0]);
                if (s != null)
                    cty_ = s;
                st_ = sarr[1];
                cit_ = sarr[2];
            }
            else if (len == 2)
            {
                /* st,cit for home */
                if (hcty)
                {
                    // With dir 0, two parts are state and city in the home country: "S1,C1" gives
                    // {hcty_, S1, C1}.
                    cty_ = hcty_;
                    st_ = sarr[0];
                    cit_ = sarr[1];
                }
                else
                /* cty,cit */
                {
                    String s = getCty(sarr[0]);
                    if(s!=null)
                        cty_ = s;
                    cit_ = sarr[1];
                }
            }
            else if (len == 1)
            {
                /* st for home */
                if (hcty)
                    cty_ = hcty_;
                // A single part is a state when locfld is set, otherwise a city.
                if (locfld)
                    st_ = sarr[0];
                else
                    cit_ = sarr[0];
            }
        }
        if (cty_ == null)
        {
            // Field 25 becomes the country only when getCty knows it; otherwise an empty country
            // still forms lookup keys.
            if (cisabbr)
                cty_ = str;
            else
                cty_ = "";
        }

        return new String[]{cty_,st_,cit_};
    }

    /** Set tax as visible. used in display
     * @param id ID
     */
    public void showTax(String id)
    {
        try
        {
            String[] sa = (String[]) vatids_.get(id);
            // Marks the shared definition visible for later doVat checks; an unknown id throws and
            // is ignored.
            sa[4] = "0";
            needVat_ = true;
        }
        catch (Exception e)
        {
        }
    }

    public boolean sum2parent()
    {
        return sumItems_;
    }
    /** Get percentages and builds string array
     * @param cty Country
     * @param st State
     * @param cit City
     * @param vatc VAT code
     * @return Percentages array
     */
    private Object[] vatpctget(String cty, String st, String cit, String vatc)
    {
        // Keys are tried from most to least specific, first with the code and then without; for X,
        // Y, Z, C the keys are X^Y^Z^C, X^Y^^C, X^^^C, X^Y^Z, X^Y^, X^^.
        String[][] sdarr = new String[][]{{cty,st,cit,vatc}, {cty,st,"",vatc}, {cty,"","",vatc},
                {cty,st,cit,""}, {cty,st,"",""}, {cty,"","",""}};
        Object o = null;
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < sdarr.length; i++)
        {
            String[] sa = sdarr[i];
            sb.setLength(0);
            sb.append(sa[0]);
            sb.append('^');
            sb.append(sa[1]);
            sb.append('^');
            sb.append(sa[2]);
            // An empty code leaves a three-part key, the shape load stores.
            if(sa[3].length()>0) {
                sb.append('^');
                sb.append(sa[3]);
            }
            o = vatpct_.get(new String(sb));
            if (o != null)
                break;
        }
        // Null when no key matched, else the stored {options, percentages} pair.
        return (Object[]) o;
    }
}
