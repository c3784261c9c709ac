/*
 * Holds an ordered, growable list of typed fields (text, numbers, dates, string and byte arrays,
 * objects and nested rows) and lets callers read, write, search, compare, copy, merge and
 * serialize them. Many index-based getters and define methods create or replace the field at that
 * index when it is missing or of another type, so a read can grow the row. Nested rows form trees:
 * copy, load and toStream pass a vector of the rows on the current path, so a row pointing back to
 * an ancestor is not followed again. toStream writes a header of type, version, rowtype, name and
 * count, then each field's bytes, and fromStream reads the same layout back.
 */
package exc.com;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import netscape.security.PrivilegeManager;

public class GRow extends GXDAdapter implements GField, WCComparableEx
{
	private static final byte version_ = 0;
	/**
	 * Written first by toStream and equal to getType(), so a parent's fromStream recognises a
	 * nested row by this byte.
	 */
	private static final byte type_ = 4;
	private GVector v_ = new GVector();
	private String name_ = "";
	/**
	 * Serialized as the third header byte; setRowType rebuilds it from the KEEP, SAVE and LOAD
	 * bits.
	 */
	public byte rowtype = (byte)0xfe;
	
	public static final byte KEEP = 1;  // da se poslouzit
	public static final byte SAVE = 2;  // ulozat do rowbase
	public static final byte LOAD = 4;   // nacist

	// Column numbers, named by the type of field held and the column.
	public static final int _Text0 = 0;
	public static final int _Mni1 = 1;
	public static final int _Text1 = 1;
	public static final int _Number2 = 2;
	public static final int _EDate2 = 2;
	public static final int _EmoCloc3 = 3;
	public static final int _Mni4 = 4;
	public static final int _Text24 = 24;
	public static final int _XCurr25 = 25;
	/**
	 * Tie-breaker in compareFields when two rows hold equal values in the compared column.
	 */
	private int sortSeq_;

public GRow()
{

}

public GRow(WCBufferedStream r) throws WCBufferException
{
	this();
	// The stream must be positioned at this row's type byte, since fromStream skips the first two
	// bytes as type and version.
	fromStream(r);
}

public GRow(String name)
{
	// Names are stored upper-cased, which findByName relies on.
	this.setName(name);
}

public final void add(GRow r)
{
	// A negative index makes setRow append, even when r is null.
	setRow(-1, r);
}

public final void addDate(double d)
{
	GXDDate n = new GXDDate();
	n.setData(d);
	v_.addElement(n);
}

public final void addField(GField f)
{
	v_.addElement(f);
}

public final void addNumber(double d)
{
	v_.addElement(new GXDNumber(d));
}

public final void addRow(GRow r)
{
	setRow(-1, r);
}

public final void addText(String c)
{
	v_.addElement(new GXDText(c));
}

public final void clear()
{
	// On an empty row iLast is -1, so the loop does not run.
	clear(0, v_.size() - 1);
}

public final void clear(int iElement)
{
	// An index out of range or a null slot throws, and the exception is swallowed, leaving the row
	// unchanged.
	try
	{
		((GField)v_.elementAt(iElement)).clear();
	}
	catch (Exception e)
	{
	}
}

public final void clear(int iFirst, int iLast)
{
	for (int iElement = iFirst; iElement <= iLast; iElement++)
	{
		try
		{
			((GField)v_.elementAt(iElement)).clear();
		}
		catch (Exception e)
		{
		}
	}
}

/**
 * Orders two rows by the field at iElement: numbers by difference, dates by whole part only,
 * everything else by text. For example, dates 10.2 and 10.9 both truncate to 10, so r is 0 and the
 * sort sequence decides.
 */
private final double compareFields(WCComparable comp, int iElement)
{
	// Identity returns 0 before the sequence tie-break.
	if (this == comp) return 0;
	double r = 0;
	GField f = field(iElement);
	GField g = ((GRow)comp).field(iElement);
	try
	{
		switch (f.getType())
		{
		case 2: // number
			r = f.getNumber() - g.getNumber();
			break;
		case 3: // date
			r = (int)f.getNumber() - (int)g.getNumber();
			break;
		default:
			r = GUtil.compareTo(f.getText(), g.getText());
			break;
		}
	}
	catch (Exception e)
	{
		// f nebo g muze byt NULL!
		if (f == null) r = (g == null) ? 0 : -1;
		else if (g == null) r = 1;
	}
	// Equal values fall back to setSeq order, so ties have a fixed order.
	if (r == 0) r = this.getSeq() - ((WCComparableEx) comp).getSeq();
	return r;
}

public final GField copy()
{
	return copy(new GVector());
}

/**
 * Deep-copies every field; vRows lists the rows on the current copy path, and a nested row already
 * on that path is copied as null to stop endless recursion.
 */
public final GField copy(GVector vRows)
{
	GRow r = null;
	r = new GRow(name_);
	GVector v = r.v_;
	int iMax = v_.size();
	for (int i = 0; i < iMax; i++)
	{
		GField f = (GField)v_.elementAt(i);
		GField g = null;
		if (f != null)
		if (f.getType() != 4)
		{
			g = f.copy();
		}
		else
		{
			// The current row is pushed while copying the child and popped afterwards, so vRows
			// only ever holds ancestors.
			if (vRows.indexOf(f) < 0)
			{
				vRows.addElement(this);
				int j = vRows.size() - 1;
				g = ((GRow)f).copy(vRows);
				vRows.removeElementAt(j);
			}
		}
		v.addElement(g);
	}
	return r;
}

public final int count() { return v_.size(); }

public final GField defineDate(int iElement)
{
	// Growing pads with null slots, so the following elementAt cannot go out of range.
	if (iElement >= v_.size()) v_.setSize(iElement + 1);
	GField f = (GField)v_.elementAt(iElement);
	// A field of any other type is discarded and replaced by a date.
	if (f == null || !(f instanceof GXDDate))
	{
		f = new GXDDate();
		v_.setElementAt(f, iElement);
	}
	
	return f;
}

public final GField defineDate(int iElement, double dDate)
{
	GField f = defineDate(iElement);
	f.setDate(dDate);
	return f;
}

public final GField defineNumber(int iElement)
{
	return defineNumber(iElement, 0.0, GUtil.getDecimal(), false);
}

public final GField defineNumber(int iElement, double d) 
{ 
	return defineNumber(iElement, d, GUtil.getDecimal(), true);
}

public final GField defineNumber(int iElement, double d, int iDecimal) 
{ 
	return defineNumber(iElement, d, iDecimal, true);
}

/**
 * A field that is neither number nor date is replaced by a number parsed from its text. For
 * example, text "12" becomes 12. When bSet is true, d is written only if the current value is 0,
 * so defineNumber(i, 5) leaves that 12 in place.
 */
private final GField defineNumber(int iElement, double d, int iDecimal, boolean bSet)
{
	if (iElement >= v_.size()) v_.setSize(iElement + 1);
	GField f = (GField)v_.elementAt(iElement);
	if (f == null || !(f instanceof GXDNumber || f instanceof GXDDate))
	{
		double dx = (f == null) ? 0 : GUtil.str2num(f.getText());
		f = new GXDNumber(dx);
		f.setDecimal(iDecimal);
		v_.setElementAt(f, iElement);
	}
	if (bSet && f.getNumber() == 0)
	{
		f.setNumber(d);
	}
	return f;
	
}

public final GField defineNumber(int iElement, int iDecimal) { return defineNumber(iElement, 0.0, iDecimal, false);}


public final GField defineText(int iElement) 
{ 
	return defineText(iElement, "");
}

public final GField defineText(int iElement, String c)
{
	if (iElement >= v_.size()) v_.setSize(iElement + 1);
	GField f = (GField)v_.elementAt(iElement);
	// An existing text field keeps its value and c is ignored; c only seeds a newly created field.
	if (f == null || !(f instanceof GXDText))
	{
		f = new GXDText(c);
		v_.setElementAt(f, iElement);
	}
	return f;
}

public final void delete(int iElement)
{
	try
	{
		v_.removeElementAt(iElement);
	}
	catch (Exception e)
	{
	}
}

public final void deleteAll()
{
	v_.removeAllElements();
}

/**
 * Grows the vector with null slots so that iRef becomes a valid index.
 */
private final void ensure(int iRef)
{
	if (iRef < v_.size()) return;
	v_.setSize(iRef + 1);
}

public final GField field(int iElement)
{
	try
	{
		return (GField)v_.elementAt(iElement);
	}
	catch (Exception e)
	{
		// Reading past the end grows the row and returns null; a negative index also returns null
		// without growing.
		ensure(iElement);
	}
	return null;
}

public final int find(GField f)
{
	return v_.indexOf(f);
}

public final int find(GRow r)
{
	if (r == null) return -1;
	return v_.indexOf(r);
}

/**
 * The argument is upper-cased to match stored names, and the search runs from the end, so the last
 * match wins. getRow replaces any non-row element it visits with an empty row.
 */
public final int findByName(String cName)
{
	int j = count();
	cName = cName.toUpperCase();
	for (int i = j - 1; i >= 0; i--)
	{
		if (getRow(i).getName().equals(cName)) return(i);
	}
	return -1;
}

public final GRow findRow(int iElement, String cText)
{
	// Returns the first child row whose text at iElement equals cText, or null.
	GRow r = findRows(iElement, new GXDText(cText));
	if (r.count() == 0) return null;
	else return r.getRow(0);
}

public final int findRowEqual(GRow rowA)
{
	// Compares each child row against rowA over all of rowA's columns.
	return findRowEqual(rowA, 0, rowA.count() - 1);
}

public final int findRowEqual(GRow rowA, int iFirst, int iLast)
{
	GRow rx = null;
	try
	{
		for (int i = 0, j = v_.size(); i < j; i++)
		{
			Object o = v_.elementAt(i);
			if (o instanceof GRow)
			{
				rx = (GRow)o;
				if (rowA.isEqual(rx, iFirst, iLast)) return i;
			}
		}
		return -1;
	}
	catch (Exception e)
	{
	}
	return -1;
}

public final GRow findRows(int iElement, GField f)
{
	int[] ai = new int[1];
	GField[] af = new GField[1];
	ai[0] = iElement;
	af[0] = f;
	return findRows(ai, af);
}

public final GRow findRows(int iElement, String sText) { return findRows(iElement, new GXDText(sText)); }

/**
 * Collects the child rows whose fields at every given index equal the matching value into a new
 * row. The children are added as they are, not copied. As with findByName, non-row elements are
 * turned into empty rows.
 */
public final GRow findRows(int[] aiElement, GField[] afValue)
{
	GRow rx = null;
	GRow r = new GRow();
	boolean b = false;
	int iValue = aiElement.length;
	int j = count();
	for (int i = 0; i < j; i++)
	{
		rx = getRow(i);
		b = true;
		for (int il = 0; b && il < iValue; il++)
		{
			// hasField is checked first, so a row that is too short fails the test without being
			// grown.
			b = b && rx.hasField(aiElement[il]) &&
				rx.field(aiElement[il]) != null &&
				rx.field(aiElement[il]).isEqual(afValue[il]);
		}
		if (b) r.addField(rx);
	}
	return r;
}

public final void fromStream(WCBufferedStream r) throws WCBufferException
{ 
	GField f = null;
	int j;
	try
	{
		// Skips the type and version bytes that toStream writes before rowtype.
		r.unbuffer(1);
		r.unbuffer(1);
		rowtype = r.unbuffer();
		String name = r.unbufferString();
		if (name == null)   name_ = "";
         else   this.setName(name);

		j = r.unbufferInt();
	}
	catch (WCBufferException e)
	{
		// Any read failure surfaces as an unchecked exception, so callers do not get a half-read
		// header silently.
		throw new RuntimeException("Corrupted data GRow: " + e.getMessage());
	}
	try
	{
		for (int i = 0; i < j; i++)
		{
			// The type byte is only peeked; mark and reset let each field's stream constructor
			// read its own header.
			r.markPosition();
			byte bd = r.unbuffer();
			r.resetPosition();
			switch (bd)
			{
			case 1: f = new GXDText(r); break;
			case 2: f = new GXDNumber(r); break;
			case 3: f = new GXDDate(r); break;
			case 4: f = new GRow(r); break;
			case 5: f = new GXDArray(r); break;
			case 6: // GRef
				// Type 6 is a single marker byte that toStream writes for skipped rows and failed
				// fields; it comes back as a null slot.
				r.unbuffer(1);
				f = null;
				break;
			case 7: f = new GXDBytes(r); break;
			}
			v_.addElement(f);
		}
	}
	catch (Exception e1)
	{
		throw new RuntimeException("Corrupted data GRow: " + e1.getMessage());
	}
	
}

public final String[] getArray(int iElement)
{
	try
	{
		// A missing element, or one of another type, is replaced below by an empty array, and that
		// same array is returned.
		return ((GXDArray)v_.elementAt(iElement)).sa_;
	}
	catch (Exception e)
	{
	}
	ensure(iElement);
	String[] s = new String[0];
	GXDArray ao = new GXDArray(s);
	v_.setElementAt(ao, iElement);
	return s;
}

public final byte[] getBytes(int iElement)
{
	try
	{
		// Works like getArray: any other element at this index is replaced by an empty byte array.
		return ((GXDBytes)v_.elementAt(iElement)).ba_;
	}
	catch (Exception e)
	{
	}
	ensure(iElement);
	byte[] b = new byte[0];
	GXDBytes ao = new GXDBytes(b);
	v_.setElementAt(ao, iElement);
	return b;
}

public double getDate(int iElement) { return defineDate(iElement).getDate(); }

public final String getName() { return name_;}

public double getNumber(int iElement) { return defineNumber(iElement).getNumber(); }

public final Object getObject(int iElement)
{
	try
	{
		// Works like getArray, but the slot gets an object holder wrapping null.
		return ((GXDObject)v_.elementAt(iElement)).obj_;
	}
	catch (Exception e)
	{
	}
	ensure(iElement);
	GXDObject ao = new GXDObject(null);
	v_.setElementAt(ao, iElement);
	return ao.obj_;
}

public final GRow getRow(int iElement)
{
	// A non-row element, including null, is replaced by a new empty row, so the result is never
	// null.
	if (iElement >= v_.size()) v_.setSize(iElement + 1);
	Object o = v_.elementAt(iElement);
	if (!(o instanceof GRow))
	{
		o = new GRow();
		v_.setElementAt(o, iElement);
	}
	return (GRow)o;
}

public final GRow getRow(String cName)
{
	int i = findByName(cName);
	if (i >= 0) return getRow(i);
	else
	{
		// An unknown name adds a new named child row at the end.
		GRow r = new GRow(cName);
		addRow(r);
		return r;
	}
}

public int getSeq() { return sortSeq_; }

public String getText(int iElement)
{
	// A null slot gets an empty text field, so the result is never null.
	ensure(iElement);
	GField f = field(iElement);
	if (f == null) return defineText(iElement, "").getText();
	else return f.getText();
}

public int getType() { return 4; }

public final boolean hasField(int iElement)
{
	// The count check runs first, so the call never grows the row.
	return (iElement < count() && field(iElement) != null);
}

public final boolean isBlank()
{
	int j = v_.size();
	GField f;
	for (int i = 0; i < j; i++)
	{
		f = (GField) v_.elementAt(i);
		// Null slots count as blank, so an empty row or one full of nulls is blank.
		if (f != null && !f.isBlank()) return false;
	}
	return true;
}

public final boolean isBlank(int iElement)
{
	try
	{
		return field(iElement).isBlank();
	}
	catch (Exception e)
	{
	}
	return true;
}

public final boolean isEqual(GField f)
{
	GRow r = null;
	try
	{
		// A non-row argument gives false; a null argument matches only a blank row.
		r = (GRow)f;
	}
	catch (ClassCastException e)
	{
		return false;
	}
	if (r == null) return isBlank();
	else if (count() != r.count()) return false;
	return isEqual(f, 0, v_.size() - 1);
}

public final boolean isEqual(GField f, int iFirst, int iLast)
{
	return isEqualRange(f, iFirst, iFirst, iLast - iFirst + 1);
}

/**
 * Compares iCount field pairs, starting at iFirst here and iFirst1 in f. A null field equals a
 * null or blank one. field() grows either row when an index is past its end.
 */
public final boolean isEqualRange(GField f, int iFirst, int iFirst1, int iCount)
{
	GField f1, f2;
	GRow r = (GRow)f;
	int i1 = iFirst;
	int i2 = iFirst1;
	for (int i = 0; i < iCount; i++)
	{
		f1 = field(i1);
		f2 = r.field(i2);
		if (f1 != null && f2 != null)
		{
			if (!f1.isEqual(f2)) return false;
		}
		else if (!(f1 == null && f2 == null) && !(f1 == null && f2.isBlank()) && !(f2 == null && f1.isBlank())) return false;
		i1++;
		i2++;
	}
	return true;
}

public final boolean isEqualTo(WCComparable comp, int iField) { return true; }

public final boolean isGreaterThan(WCComparable comp, int iField) { return compareFields(comp, iField) > 0; }

public final boolean isLessThan(WCComparable comp, int iField) { return compareFields(comp, iField) < 0; }

// Vraci true: pokud je vse radek
public final boolean isRowRow()
{
	int iType = 4;
	for (int i = v_.size() - 1; i >= 0; i--)
	{
		GField f = (GField) v_.elementAt(i);
		// An empty row also returns true.
		if (f == null || f.getType() != iType) return false;
	}
	return true;
}

public final void load(GField f) { load(f, 0, -1, new GVector(), true); }

public final void load(GField f, int iFirst) { load(f, iFirst, -1); }

public final void load(GField f, int iFirst, int iLast)
{
	load(f, iFirst, iLast, new GVector(), true);
}

/**
 * Merges f's fields into this row: a field of another type is replaced by a copy, a field of the
 * same type loads in place, and child rows load recursively. When this row holds only rows it
 * takes the source's size, which can truncate it; otherwise it keeps the larger size. For example,
 * 5 text fields loaded from a 3-field source keep size 5, and slots 3 and 4 are cleared below.
 */
private final void load(GField f, int iFirst, int iLast, GVector vRows, boolean bLoad)
{
	if (!(f instanceof GRow)) return;
	GVector vOld = ((GRow)f).v_;
	int j2 = vOld.size();
	int j = j2;
	GField f1, f2;
	if (!isRowRow())	j = Math.max(j, count());
	setSize(j);
	GVector vNew = v_;
	int iEnd = iLast;
	if (iEnd == -1 || iEnd > (j2 - 1)) iEnd = j2 - 1;

	int i = iFirst;

	for (; i <= iEnd; i++)
	{
		f2 = (GField)vOld.elementAt(i);
		f1 = (GField)vNew.elementAt(i);
		if (f2 == null)
		{
			// When the source slot is null, a target field whose getRef is non-null is kept but
			// cleared; otherwise the slot becomes null.
			if (f1 != null && f1.getRef() != null) f1.clear();
			else vNew.setElementAt(null, i);
		}
		else
		{
			if (f1 == null || f1.getType() != f2.getType())	vNew.setElementAt(f2.copy(), i);
			else if (f1.getType() != 4) f1.load(f2);
			else
			{
				// With bLoad false the vRows lookup is short-circuited, which is why loadBase can
				// pass null.
				if (bLoad && vRows.indexOf(f1) < 0)
				{
					vRows.addElement(this);
					int iRow = vRows.size() - 1;
					((GRow)f1).load(f2, 0, -1, vRows, bLoad);
					vRows.removeElementAt(iRow);
				}
				else vNew.setElementAt(null, i);
			}
		}
	}
	j = count();
	if (iLast == -1)
	{
		// A full load empties the trailing slots: rows and nulls become null and other fields are
		// cleared.
		for (; i < j; i++)
		{
			f1 = (GField) v_.elementAt(i);
			if (f1 == null || f1.getType() == 4) vNew.setElementAt(null, i);
			else f1.clear();
		}
	}
	// Each loaded row stays in vRows, so if the same target row turns up again in this call, its
	// slot is set to null instead of being loaded twice.
	if (bLoad) vRows.addElement(this);
}

public final void loadBase(GField f)
{
	// Nested rows of the same type are not loaded; their slots are set to null.
	load(f, 0, -1, null, false);
}

public static GRow loadFile(String cFile)
{
	// In applet mode, file access is first requested through the browser security API chosen by
	// the flags, and the path is resolved under the home directory. A refused request returns
	// null.
	if (GUtil.isApplet())
	{
		try
		{
			if (GUtil.ie) PolicyEngine.assertPermission(PermissionID.FILEIO);
			else if (GUtil.ns) PrivilegeManager.enablePrivilege("UniversalFileAccess");
		}
		catch (Throwable e)
		{
			return null;
		}
		cFile = GUtil.homedir_ + cFile;
	}
	WCBufferedStream r;
	try
	{
		r = new WCBufferedStream();
		r.readFile(cFile);
		// A missing file or bad data also gives null, because all exceptions are swallowed here.
		return new GRow(r);
	}
	catch (Exception e)
	{
	}
	return null;
}

public GXDNumber number(int iElement)
{
	return (GXDNumber)defineNumber(iElement);
}

public boolean saveFile(String cFile) { return saveFile(cFile, true);}

public boolean saveFile(String cFile, boolean bDel)
{
	if (GUtil.isApplet())
	{
		try
		{
			if (GUtil.ie) PolicyEngine.assertPermission(PermissionID.FILEIO);
			else if (GUtil.ns) PrivilegeManager.enablePrivilege("UniversalFileAccess");
		}
		catch (Throwable e)
		{
			return false;
		}
		cFile = GUtil.homedir_ + cFile;
	}
	try
	{
		// Any write failure is reported as false.
		this.toStream().writeFile(cFile, false);
      return true;
	}
	catch (Exception e)
	{
	}
	return false;
}

public final void setArray(int iElement, String[] s)
{
	// An index of -1 appends at the end; an existing array holder is updated in place.
	if (iElement == -1) iElement = v_.size();
	ensure(iElement);
	Object o = v_.elementAt(iElement);
	if (o instanceof GXDArray) ((GXDArray)o).sa_ = s;
	else v_.setElementAt(new GXDArray(s), iElement);
}

public final void setBytes(int iElement, byte[] b)
{
	if (iElement == -1) iElement = v_.size();
	ensure(iElement);
	Object o = v_.elementAt(iElement);
	if (o instanceof GXDBytes) ((GXDBytes)o).ba_ = b;
	else v_.setElementAt(new GXDBytes(b), iElement);
}

public void setDate(int iElement, double d) { defineDate(iElement).setDate(d); }

public final void setName(String cName)
{
	try
	{
		// A null name makes toUpperCase throw, which leaves name_ null.
		name_ = cName.toUpperCase();
	}
	catch (Exception e)
	{
		name_ = null;
	}
}

/**
 * defineNumber without a value never overwrites, so setNumber writes d in every case.
 */
public void setNumber(int iElement, double d) { defineNumber(iElement).setNumber(d); }

public final void setObject(int iElement, Object o)
{
	if (iElement == -1) iElement = v_.size();
	ensure(iElement);
	Object oo = v_.elementAt(iElement);
	if (oo instanceof GXDObject) ((GXDObject)oo).obj_ = o;
	else v_.setElementAt(new GXDObject(o), iElement);
}

public final void setRow(int iElement, GRow r)
{
	if (iElement < 0)
	{
		// A negative index appends; otherwise the row is padded with nulls as needed and the slot
		// is overwritten.
		v_.addElement(r);
	}
	else
	{
		ensure(iElement);
		v_.setElementAt(r, iElement);
	}
}

public final void setRow(String cName, GRow r)
{
	// An empty name is ignored. An existing child with the same name is replaced, and an unknown
	// name is appended because findByName returns -1.
	if (cName.length() == 0) return;
	r.setName(cName);
	int j = findByName(cName);
	setRow(j, r);
}

public void setRowType(boolean bKeep, boolean bSave, boolean bLoad) 
{
	// Builds the bits from zero. For example, true, false, true gives 1 | 4 = 5.
	this.rowtype = 0;
	if (bKeep) this.rowtype = GRow.KEEP;
	if (bSave) this.rowtype |= GRow.SAVE;
	if (bLoad) this.rowtype |= GRow.LOAD;
}

public void setSeq(int iSeq) { sortSeq_ = iSeq; }

public final void setSize(int iSize)
{
	v_.setSize(iSize);
}

public void setText(int iElement) { defineText(iElement); }

public void setText(int iElement, String cText) 
{ 
	// Null is stored as empty text.
	if (cText == null) cText = "";
	defineText(iElement).setText(cText); 
}

public final void sort(int iField, boolean bAsc)
{
	GUtil.sortList(v_, bAsc, iField);
}

public final WCBufferedStream toStream() { return toStream(new GVector()); }

public final WCBufferedStream toStream(GVector vRows)
{
	WCBufferedStream r = null;
	r = new WCBufferedStream(1024);
	r.buffer(type_);
	r.buffer(version_);
	// The header order type, version, rowtype, name, count must match what fromStream reads.
	r.buffer(rowtype);
	r.bufferString(name_);
	int i, j;
	GField f;
	j = v_.size();
	r.bufferInt(j);

	for (i = 0; i < j; i++)
	{
		try
		{
			f = (GField) v_.elementAt(i);
			if (f instanceof GRow)
			{
				GRow row = (GRow)f;
				// An empty row, or one already on the current path, is written as the single byte
				// 6 and is read back as null.
				if (row.count() > 0 && vRows.indexOf(row) < 0)
				{
					vRows.addElement(this);
					int iRow = vRows.size() - 1;
					r.buffer(row.toStream(vRows).toBytes());
					vRows.removeElementAt(iRow);
				}
				else r.buffer(6);
			}
			else
			{
				r.buffer(f.toStream().toBytes());
			}
		}
		catch (Exception e)
		{
			// A null field throws on toStream and is also written as the byte 6.
			r.buffer(6); // GRef
		}
	}
	return r;
}

public String toString(int iElement) 
{ 
	try
	{
		// A null or missing field gives an empty string.
		return field(iElement).getText();
	}
	catch (Exception e)
	{
	}
	return "";
	
}

}
