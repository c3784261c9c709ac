/*
 * Holds named configuration variables as a table from name to GXNode, each node wrapping one or
 * more GVar entries that are read back through a shared GVarFilter. Config rows from the host are
 * kept in a separate cache, keyed by row key, '^' and language. loadServer pulls each profile's P
 * and D rows from that cache, loadProfs turns their name=value lines into GVar objects ordered by
 * the CRF profile's ORDER line, and loadVars groups them into nodes. reload and reloadUser refill
 * the cache from the host and call clearVars before rebuilding, so only keys starting with SYS@
 * are kept. Lookups return 0, an empty string, an empty array or null instead of throwing when a
 * name is absent.
 */
package exc.gx;

import exc.client.GHost;
import exc.com.GRow;
import exc.com.GUtil;
import exc.com.GVector;

import java.util.Enumeration;
import java.util.Hashtable;

public class
	GXVarMon
extends
	Hashtable
{
	/**
	 * Shared filter used by every one-argument getter; setDate, setForm and setUserFilter change
	 * it in place, so they affect all later lookups.
	 */
	private GVarFilter filter = null;
	/**
	 * Currency passed to GXNode.getCurrency; null until setCurrency is called.
	 */
	private String     cur    = null;
	
	/**
	 * Config rows keyed by column-0 text, '^' and column-2 text, such as P:<profile>^<lang>;
	 * filled by addCache and read by getTable, loadServer, reload and getProfileCtl.
	 */
	private Hashtable cache  = null;
	/**
	 * Column 0 holds the sorted names of the P profiles last loaded; reload compares the requested
	 * list against it.
	 */
	private GRow      instances_ = null;
	
	public  static final boolean trace    = false;
	public  static final boolean tracevar = false;

	
	public
	GXVarMon(int size)
	{
		super(size);

		String[] sets = new String[32];
		// Default filter built from a 0 to Double.MAX_VALUE range, null as the third argument and
		// a new string array.
		filter = new GVarFilter(0, Double.MAX_VALUE, null, sets);
		
		this.cache = new Hashtable();
		this.instances_ = new GRow();
	}
	
	/**
	 * Merges host config rows into cache, walking them from last to first. A row whose column-1
	 * number is -1 removes its key instead of storing it. When profiles is given, D and P rows are
	 * kept only if their name after the two-character prefix is in column 0 of profiles; other
	 * rows always pass.
	 */
	public void
	addCache(
		GRow  cache,
		GRow  profiles
	)
	{
		if (cache == null) return;
		
		String[] profs = (profiles == null) ? null : profiles.getArray(0);
		StringBuffer sb = new StringBuffer(100);
		
		
		for (int ii = cache.count()-1; ii >= 0; ii--) {
			GRow ca = cache.getRow(ii);
			
			sb.setLength(0);
			String key  = ca.getText(0);
			
			
			if (profs != null) {
				char c = key.charAt(0);
				if (c == 'D' || c == 'P') {
					if (GUtil.find(profs, key.substring(2)) == -1) continue;
				}
			}
			
			sb.append(key);
			sb.append('^');
			sb.append(ca.getText(2));
			// Example: key P:SALES and column 2 EN give P:SALES^EN, the same form loadServer and
			// reload look up.
			String rkey = new String(sb); 
			
			if (ca.getNumber(1) != -1)
				this.cache.put(rkey, ca);
			else
				this.cache.remove(rkey);
		}
	}
	
	/**
	 * Splits one name=value line at idx into GVar objects appended to vect; an optional set name
	 * precedes the variable name with '~', as in S1~NAME=value.
	 */
	private void
	addVar(
		GVector vect,
		String  profileNm,
		String  profileName,
		String  varNm,
		int     order,
		int     idx
	)
	{
		String name = varNm.substring(0, idx);
		String set  = null;
		
		
		int i = name.indexOf('~');
		if (i != -1) {
			set = name.substring(0, i);
			name = name.substring(i+1);
		}
		
		String value = varNm.substring(idx + 1);
			
		
		// A D: name with no further colon and exactly one dot, such as D:A.B, is expanded: the
		// value is split on '^' and each non-empty token at index i becomes its own var named
		// name, ':' and i, so skipped empty tokens leave gaps in the numbering.
		if (name.startsWith("D:")) {
			char vchars[] = name.toCharArray();
			i = 0;
			int colons = 0;
			int dots = 0;
			// Counts colons and dots from the end, stopping once two colons are seen.
			for (i = vchars.length - 1; i >= 0 && colons < 2; i--) {
				if      (vchars[i] == ':') colons++;
				else if (vchars[i] == '.') dots++;
			}
			
			if (colons == 1 && dots == 1) {
				String[] values = GUtil.getTokens(value, '^');
				for (i = 0; i < values.length; i++) {
					if (values[i].length() <= 0) continue;
					GVar gvar = new GVar(
					                 profileNm, 
					                 profileName,
					                 set,
					                 name + ':' + i, 
					                 values[i], 
					                 order
					               );

					vect.addElement(gvar);
				}
				
				return;
			}
		}
		
		
		// Any other name keeps the whole value in a single var.
		GVar gvar = new GVar(profileNm, profileName, set, name, value, order);
		vect.addElement(gvar);
	}
	
	/**
	 * Adds a runtime var with empty profile names and order -1; if the name already has a node,
	 * the var is appended to a copy of its array, otherwise a new node is created with true as its
	 * first argument.
	 */
	public GVar
	addVar(
		String 		varNm,
		String 		value,
		String 		setNm
	)
	{
		GVar gvar = new GVar("", "", setNm, varNm, value, -1);
		GXNode node = (GXNode)get(varNm);
		
		if (node != null) {
			GVar[] vars = node.getVars();
			GVar[] nvars = new GVar[vars.length+1];
			System.arraycopy(vars, 0, nvars, 0, vars.length);
			nvars[vars.length] = gvar;
			node.setVars(nvars);
		}
		else
			put(varNm, new GXNode(true, gvar));
		
		return gvar;
	}
	
	/**
	 * Returns the '=' position of a name=value line, or -1 for empty lines, lines starting with
	 * '#' and lines without '='; callers skip -1.
	 */
	private int
	check(String nvpair)
	{
		if (nvpair.length() == 0) return -1;
		if (nvpair.charAt(0) == '#') return -1;
		return nvpair.indexOf('=');
	}
	
	/**
	 * Removes every variable whose key does not start with SYS@; keys are copied into an array
	 * first so the table is not changed while its keys are being enumerated.
	 */
	public void
	clearVars()
	{
		
		String[] keys = new String[size()];
		int i = 0;
		for (Enumeration e = keys(); e.hasMoreElements(); ) {
			String key = (String)e.nextElement();
			
			
			if (!key.startsWith("SYS@"))
				keys[i++] = key;
		}
		
		for (int ii = 0; ii < i; ii++)
			remove(keys[ii]);
	}

	/**
	 * A missing name makes get return null, so the call throws and false is returned; the getters
	 * below use the same catch to return their defaults.
	 */
	public boolean
	exists(String varnm)
	{
	    try {
	    	return ((GXNode)get(varnm)).exists(filter);   
	    } catch (Exception e) {
	    	return false;
	    }
	}

	public String[]
	getArray(String varnm)
	{
		return getArray(varnm, filter);
	}

	public String[]
	getArray(String varnm, GVarFilter filter)
	{
		try {
			String[] values = ((GXNode)get(varnm)).getArray(filter, varnm);
			return values;
		} catch (Exception e) {
			return new String[0];
		}
	}

	/**
	 * Flattens every node's vars into one vector, in the Hashtable's enumeration order.
	 */
	public GVector
	getContents()
	{
		GVector vect = new GVector();

	    GVar[] vars = null;
		int i = 0;
	    for (Enumeration e = elements(); e.hasMoreElements(); i++) {
	    	vars = ((GXNode)e.nextElement()).getVars();
			for (int ii = 0; ii < vars.length; ii++)
				vect.addElement(vars[ii]);
	    }
	    
	    return vect;
	}
	
	public double
	getCurrency(String varnm)
	{
		return getCurrency(varnm, filter);
	}
	
	public double
	getCurrency(String varnm, GVarFilter filter)
	{
	    try {
	    	// Converts with the currency from setCurrency, passed as is even when null.
	    	double value = ((GXNode)get(varnm)).getCurrency(filter, cur); 
			return value;
	    } catch (Exception e) {
	    	return 0.0;
	    }
	}

	public GVarFilter
	getFilter()
	{
		return filter;
	}
	
	/**
	 * Returns filter.copy() instead of the shared filter, for use with the two-argument getters.
	 */
	public GVarFilter
	getFilterInstance()
	{
		return filter.copy();
	}

	private GVar
	getGVar(String varnm)
	{
	    try {
	    	return ((GXNode)get(varnm)).getGVar(filter);
	    } catch (Exception e) {
	    	return null;
	    }
	}

	public GRow
	getInstances()
	{
		return instances_;
	}
	
	public double
	getNumber(String varnm)
	{
		return getNumber(varnm, filter);
	}
	
	public double
	getNumber(String varnm, GVarFilter filter)
	{
	    try {
	    	// Only this getter falls back to the shared filter when null is passed.
	    	if (filter == null) filter = this.filter;
	    	return ((GXNode)get(varnm)).getNumber(filter);
	    } catch (Exception e) {
	    	return 0.0;
	    }
	}
	
	/**
	 * Builds one row per cached config row, each loaded from it with arguments 0 and 3; reloadUser
	 * sends the result to the host. Row order follows the cache's values order.
	 */
	public GRow
	getProfileCtl()
	{
		GRow ctl = new GRow();
		GRow cat = null;                                            
		
		Object[] values = cache.values().toArray();
		
		for (int i  = 0; i < values.length; i++) {
			cat = new GRow();
			cat.load(((GRow)values[i]), 0, 3);
			ctl.addRow(cat);
		}

		return ctl;	
	}

	public String[]
	getTable(String nm)
	{
		return getTable(nm, null);
	}
	
	/**
	 * Looks up table nm, upper-cased, for lang (default: the current language ID) under key
	 * T:NAME^lang. On a cache miss, and only when online, it asks the host for that one table,
	 * caches the reply and takes column 4 of its first row. Returns an empty array, never null,
	 * when nothing is found, when offline or when the host reports an error.
	 */
	public String[]
	getTable(String nm, String lang)
	{
		StringBuffer sb  = new StringBuffer();
		String       nmu = nm.toUpperCase();
		String[]     ret = null;
		
		if (lang == null) {
			lang = GUtil.lang.getID();
		}
		
		sb.append("T:");
		sb.append(nmu);
		sb.append('^');
		sb.append(lang);
	
		String key = new String(sb);
		GRow   gr  = (GRow)cache.get(key);
		if (gr != null) {
			ret = gr.getArray(4);
		} else if (GUtil.getOnline()) {
			GHost host = G.getHost();
			GRow ctls = new GRow();
			GRow g = new GRow();
			g.setText(0, nmu);
			g.setText(1, lang);
			ctls.addRow(g);
		
			int err = host.getConfigTables(ctls);
			if (err == 0) {
				GRow ret1 = (GRow)host.getResult();
				addCache(ret1, null);
				ret = ret1.getRow(0).getArray(4);
			}
		}
		
		
		if (ret == null) ret = new String[0];
		return ret;
	}
	
	public String
	getText(String varnm)
	{
		return getText(varnm, filter);
	}
	
	public String
	getText(String varnm, GVarFilter filter)
	{
	    try {
	    	String value = ((GXNode)get(varnm)).getText(filter);
			return value;
	    } catch (Exception e) {
	    	return "";
	    }
	}

	public Object
	getVar(String varnm)
	{
	    try {
	    	Object value = ((GXNode)get(varnm)).getVar(filter);  
			return value;
	    } catch (Exception e) {
	    	return null;
	    }
	}

	public GVar[]
	getVars(String varnm)
	{
		return getVars(varnm, filter);
	}
	
	public GVar[]
	getVars(String varnm, GVarFilter filter)
	{
	    try {
	    	GVar[] values = ((GXNode)get(varnm)).getVars(filter, varnm);
			return values;
	    } catch (Exception e) {
	    	return new GVar[0];
	    }
	}

	public void
	load(GRow cache)
		throws Exception
	{

	}
	
	/**
	 * Parses name=value lines, skipping comments, into vars with vsys as first profile argument,
	 * an empty profile name and order -1, then groups them with loadVars, which replaces any node
	 * of the same name.
	 */
	public void
	loadIniEx(
		String[] ini_txt,
		String   vsys
	)
	{
		GVector vect = new GVector(ini_txt.length);

		for (int ii=0; ii<ini_txt.length; ii++) {
			
			int idx = check(ini_txt[ii]);
			if (idx != -1)
				addVar(vect, vsys, "", ini_txt[ii], -1, idx);
		}

		loadVars(vect);
	}
	
	/**
	 * Expects rows named after profiles, with column 1 P or D and column 0 holding the lines. The
	 * row named crf is removed and only its ORDER= line is used: its '~' tokens, together with the
	 * first three characters of each remaining row name, build a GXCrfItem stored in GVar.crf_
	 * that gives each profile its order. Without an ORDER line a row's order is its position.
	 */
	private void
	loadProfs(
		GRow   profs,
		String crf,
		String lang
	)
		throws Exception
	{
		int c = profs.count();
			
		
		GVector v = new GVector(c);
		for (int i = 0; i < c; i++) {
			GRow g = profs.getRow(i);
			if (g.getText(1).equals("P"))
				v.addElement(g.getName());
		}
		
		String[] plist = v.toStringArray();
		GUtil.sortList(plist, true);
		// Sorted list kept for reload's comparison.
		this.instances_.setArray(0, plist);
		
		
		Hashtable ctrec = new Hashtable(); 
		GXCrfItem item  = null;
		
		
		int ix = profs.findByName(crf);
		if (ix == -1)
			throw new Exception("CRF Profile not found.");
		
		String[] ord = profs.getRow(ix).getArray(0);
		profs.delete(ix);
		c = profs.count();
		
		
		String profsx = "";
		for (int i = 0; i < c; i++)  {
			GRow g = profs.getRow(i);
			String s = g.getName(); 
			// Example: remaining rows SALES1 and DEPOT give SAL~DEP.
			profsx = profsx + s.substring(0,3);
			if ((i + 1) < c)
				profsx += '~';
		}

		for (int i = 0; i < ord.length; i++) {
			String text = ord[i];
			
			if (text.length() == 0 || text.charAt(0) == '#') continue;
			
			int j = text.indexOf('=');
			
			if (j != -1) {
				String name = text.substring(0, j);
				String value = text.substring(j + 1);		
				
				if (name.equals("ORDER")) {
					String[] order = GUtil.getTokens(value, '~');
					// A later ORDER line replaces an earlier one, since item is reassigned.
					item = new GXCrfItem(profsx, order);
					ctrec.put(name, item);
				}
			}
		}
		
		
		// The vector is emptied and reused for the vars.
		v.removeAllElements();
		
		
		GVar.crf_ = ctrec;
		
		
		for (int i = 0; i < c; i++) {
			
			GRow ixp = profs.getRow(i);
			String profName = ixp.getName();
			// An empty row adds no vars but still holds position i for the default order.
			if (ixp.count() == 0) continue;
			
			int order = i;
			if (item != null) 
				order = item.getOrder(profName.substring(0,3));

			String[] text = ixp.getArray(0);
			
			for (int ii = 0; ii < text.length; ii++) {
			
				int idx = check(text[ii]);
				if (idx != -1)
					addVar(v, null, profName, text[ii], order, idx);
			}
		}
		
		loadVars(v);
	}
	
	/**
	 * Loads the REGINI table for lang as vars with SYS@ as first profile argument; an empty or
	 * missing table throws with the text from G.gss.
	 */
	public void
	loadRegIni(String lang)
		throws Exception
	{
		String[] text = getTable("REGINI", lang);
		if (text.length == 0)
			throw new Exception(G.gss("CLT", "REGINI"));
		
		loadIniEx(text, "SYS@");
		return;
	}
	
	/**
	 * For each profile name builds a P and a D row from the cached P:name^lang and D:name^lang
	 * entries, throwing if either is missing. Names starting with CRF get only a P row and become
	 * the crf passed to loadProfs, the last such name winning. When cmd_url is given, cached rows
	 * in lang whose column-1 number is not -1 are saved there with profiles and lang.
	 */
	public void
	loadServer(
		GRow   profiles,
		String cmd_url,
		String lang
	)
		throws Exception
	{
		
		String[] pnm  = profiles.getArray(0);
		StringBuffer sb = new StringBuffer();
		GRow      ctls  = new GRow();

		final char[] ptype = {'P', 'D'};
		
		
		// Stays empty when no name starts with CRF.
		String crf = "";
		
		
		for (int ii = 0; ii < pnm.length; ii++) {
			String pname = pnm[ii];
			sb.setLength(0);
			sb.append(pname);
			sb.append('^');
			sb.append(lang);
			String key = new String(sb);
			
			for (int i = 0; i<ptype.length; i++) {
				if (pname.startsWith("CRF")) {
					if (ptype[i] == 'D') continue;
					crf = pname;
				}
				
				sb.setLength(0);
				sb.append(ptype[i]);
				sb.append(':');
				sb.append(key);
				String tkey = new String(sb);
				
				GRow gr = (GRow)cache.get(tkey);
				if (gr == null)
					throw new Exception("Config profile not found =" + key);
			
				GRow gx = new GRow(pname);
				gx.setArray(0, gr.getArray(4));
				gx.setText(1, (i == 0) ? "P" : "D");
				ctls.add(gx);
			}
		}

		
		loadProfs(ctls, crf, lang);
		
		if (cmd_url != null) {
			GRow gcc = new GRow();
	
			Enumeration ennc = cache.elements();
			while (ennc.hasMoreElements()) {
				GRow ca = (GRow)ennc.nextElement();
				if ((ca.getNumber(1) != -1) && ca.getText(2).equals(lang)) {
					gcc.addRow(ca);
				}
			}
			
			GRow grx = new GRow();
			grx.setRow(0, gcc);
			grx.setRow(1, profiles);
			grx.setText(2, lang);
			grx.saveFile(cmd_url);
		}
	}

	/**
	 * Fixed sequence: profile vars, then G.loadLists, then the REGINI vars, then G.exr.setPCur.
	 */
	private void
	loadServerEx(
		GRow   lists,
		GRow   profiles,
		String taskfn,
		String lang
	)
		throws Exception
	{
		
		loadServer(profiles, taskfn, lang);
		
		
		G.loadLists(lists);
		
		
		loadRegIni(lang);
				
		G.exr.setPCur();
	
		return;
	}

	/**
	 * Sorts the vars and turns each run of equally named vars into one GXNode under that name,
	 * replacing any existing node; grouping relies on equal names being adjacent after the sort.
	 * Unless the run's first var has a filter, the run ends at the first var from another profile
	 * and the rest of that name is dropped. Example: A/p1, A/p1, A/p2, B/p1 without filters give
	 * node A with the first two and node B; A/p2 is skipped.
	 */
	private void
	loadVars(GVector v)
	{
		GVar vm, vn;

		
		GUtil.sortList(v, true, 0);

		int min = 0;
		int max = v.size();

		GVar[] vars;
		String name_m = "";
		
		boolean fset = false;
		boolean fdif = false;
		
		for (int ii=min; ii<max; ii++) {
			
			vm = (GVar)v.elementAt(ii);
			boolean fkey = (vm.key == null);
			
			
			int start = ii;
			int end   = ii;
			
			name_m = vm.name;
			fset = (vm.getFilter() != null);
			
			ii++;
			
			// a node takes the run of equally named vars; without a filter set it stops at a profile change
			for (; ii < max; ii++) {
				vn = (GVar)v.elementAt(ii);		
				
				fdif = !name_m.equals(vn.name);
				
				
				if (fdif) break;
				end = ii;
				

				if (fset || vm.profile.equals(vn.profile)) continue;
					
				end = ii - 1;
				break;
			}

			
			// After a break, ii sits on the first var outside the run; the scan below moves ii
			// past any dropped same-name vars, or steps back one so the outer ii++ lands on the
			// next name.
			if (ii != max) {
				end = ii - 1;
				
				// skip the remaining vars of the same name
				int endx = end;
				while ((endx < max) && name_m.equals(((GVar)v.elementAt(endx)).name))
					endx++;
				
				if (endx > ii)
					ii = endx - 1;
				else
					ii--;
			}
			
			
			vars = new GVar[end - start+1];
			int iix = 0;
			for (int ix = start; ix <= end; ix++) {
				GVar gvar = (GVar)v.elementAt(ix);
				// Profile is cleared only after the comparisons above have used it.
				gvar.profile = "";
				
				vars[iix++] = gvar;
			}
			
			
			// The node's first argument is true when the run's first var has a null key.
			put(name_m, new GXNode(fkey, vars));
		}
		
	}

	/**
	 * An empty list defers to reloadUser. Returns false and only reloads lists when the requested
	 * names equal, in the same order, the sorted list from the last load. Otherwise profiles whose
	 * P entry for the current language is not cached are fetched from the host first, then all
	 * non-SYS@ vars are rebuilt.
	 */
	public boolean
	reload(
		GRow lists,
		GRow plist,
		String taskfn
	)
		throws Exception
	{
		
		String[] profiles = plist.getArray(0);
		
		if (profiles.length == 0) {
			reloadUser(lists, taskfn);
			return true;
		}
		
		String lang     = GUtil.lang.getID();

		
		String[]     oprofs = instances_.getArray(0);
		boolean same  = (profiles.length == oprofs.length);
		for (int i = 0; i < profiles.length && same; i++)
			same &= profiles[i].equals(oprofs[i]);
		
		
		if (same) {
			G.loadLists(lists);
			return false;
		}
	
		
		
		StringBuffer sb = new StringBuffer();
		GVector vect = new GVector();
		String key = null;
		
		for (int ii = 0; ii < profiles.length; ii++) {
			sb.setLength(0);
			sb.append("P:");
			sb.append(profiles[ii]);
			sb.append('^');
			sb.append(lang);
			key = new String(sb);
			
			if (cache.get(key) == null)
				vect.addElement(profiles[ii]);
		}

		if (vect.size() > 0) {
			GHost host = G.getHost();

			int err = host.getConfig(null, lang, null, vect.toStringArray());
			if (err != 0)
				throw new Exception(host.getText());
		
			addCache((GRow)host.getResult(), null);
		}
		
		
		
		clearVars();
		loadServerEx(lists, plist, null, lang);
		return true;
			
	}
	
	/**
	 * Sends the cached profile control rows to the host with taskfn and the current language, then
	 * rebuilds vars from the returned config rows and the list returned under profiles.
	 */
	public void
	reloadUser(GRow lists_fww, String taskfn)
		throws Exception
	{
		
		String lang = GUtil.lang.getID();
		GHost host    = G.getHost();

		int err = host.getConfig(taskfn, lang, getProfileCtl(), null);
		if (err != 0) throw new Exception(host.getText());

		reloadVars(lists_fww, (GRow)host.getResult(), (GRow)host.getResult("profiles"), lang);	
	}
	
	/**
	 * Caches the new rows before clearVars and loadServerEx, since loadServer reads every profile
	 * from the cache.
	 */
	private void
	reloadVars(
		GRow   lists,
		GRow   crecs,
		GRow   plist,
		String lang
	)		
		throws Exception
	{
		addCache(crecs, null);

		
		clearVars();
		loadServerEx(lists, plist, null, lang);
	}
	
	public void
	setCurrency(String c)
	{
		cur = c;
	}

	/**
	 * Changes the shared filter, so every later one-argument lookup uses the new date.
	 */
	public void
	setDate(double date)
	{
		filter.setDate(date);
	}

	public void
	setForm(String form)
	{
		filter.setForm(form);
	}
	
	public void
	setUserFilter(int idx, String value)
	{
		filter.setUserFilter(idx, value);
	}
	
	/**
	 * Replaces any node under key with one holding a single GVar built from key and value.
	 */
	public void
	setVar(String key, Object value)
	{
		put(key, new GXNode(true, new GVar(key, value)));
	}
}
