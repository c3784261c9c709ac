package exc.ss;

import exc.com.GRow;
import exc.com.WCDate;
import exc.com.WCUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

//==============================================
// ssUtil utility methods
//==============================================
public class ssUtil
{

//----------------------------------------------
// loadFile() loads configuration file
//----------------------------------------------
public static GRow loadFile(final String fileName)
{
  GRow          res = new GRow();
  GRow          row = new GRow();
  BufferedReader  file = null;
  int           sep;
  String        line, name;

  // open file
  try
  {
    file = new BufferedReader(new InputStreamReader(
           new FileInputStream(fileName)));

    // loop through lines
    do
    {
      // read next line
      line = file.readLine();

      // skip end of file and comment lines
      if (line == null  ||  line.startsWith("#"))
        continue;

      // extract field name
      // (parse name from content)
      sep  = line.indexOf('=');
      // A line without '=' gives sep -1, and substring throws, so loadFile returns null. Empty
      // lines do the same. Everything after the first '=' is kept as the value, including any
      // further '='.
      name = line.substring(0, sep);

      // get or create row with this name
      row = res.getRow(name);

      // set content
      row.setText(0, line.substring(sep + 1));
    } while (line != null);

    // return row
    return res;
  }
  // exception trying to read or parse file
  catch (Exception e)
  {
    // Any read or parse failure returns null rather than a partial result.
    return null;
  }
  // close file
  finally
  {
    if (file != null)
    {
      try
      {
        file.close();
      }
      catch (Exception ce)
      {
      }
    }
  }
}
//----------------------------------------------
// parseArray() parses array of strings
//----------------------------------------------
private static String[] parseArray(final String s)
{
  // declare variables
  int       len, tot;
  char[] 	orig, temp;
  String[] 	restemp;

  // init
  len  	  = 0;
  tot    	= 0;
  orig   	= s.toCharArray();
  temp    = new char[s.length()];
  // Each element needs one delimiter character, so s.length() slots always suffice.
  restemp = new String[s.length()];

  // parse string
  for (int i = 0; i < s.length(); i++)
  {
    // skip 1st character ( '[' )
    if (orig[i] == '[')
      continue;

    // at either ( '^' went to start a new element )
    // or ']' for final element of array
    if (orig[i] == '^'  ||  orig[i] == ']')
    {
      // Each '^' or ']' closes an element, so "[a^b]" gives {"a","b"} and "[]" gives {""}.
      // Characters after the last delimiter are dropped.
      restemp[tot++] = new String(temp, 0, len);
      temp = new char[s.length()];
      len  = 0;
    }

    // other, just add to current element
    else
    {
      temp[len++] = orig[i];
    }
  }

  // create result string of correct length
  String[] res = new String[tot];
  System.arraycopy(restemp, 0, res, 0, tot);

  // return string
  return res;
}

//----------------------------------------------
// parseDate() parses braced year, month, day string
//----------------------------------------------
private static double parseDate(final String s)
{
  // declare objects
  WCDate d;

  // expecting 12 characters
  if (s.length() != 12)
    return 0;

  // create date
  d = new WCDate(WCUtil.str2int(s.substring(1,5)),
                 WCUtil.str2int(s.substring(6,8)),
                 WCUtil.str2int(s.substring(9,11)));

  // return date
  return d.getDate();
}

//----------------------------------------------
// parseLine() parses line of data points
//----------------------------------------------
private static GRow parseLine(final String line)
{
  // declare variables
  int  i, next, offset;
  String s;
  GRow row;

  // init
  offset = 0;
  row    = new GRow();

  // check for empty line
  if (line == null)
    return row;

  // process until next = < 0
  for (i = 0, next = 0;next >= 0 ;offset = next + 1, i++)
  {
    // get position of next tilde
    next = line.indexOf('~', offset);

    // extract current element
    if (next >= 0)
      s = line.substring(offset, next);
    else
      s = line.substring(offset);

    // processing depends on first character
    if (s.startsWith("("))
      row.setNumber(i, parseNumber(s));
    else if (s.startsWith("{"))
      row.setDate(i, parseDate(s));
    else if (s.startsWith("["))
      row.setArray(i, parseArray(s));
    else
      row.setText(i, s);
  }

  return row;
}

//----------------------------------------------
// parseNumber() parses number w/ ( ) markers
//----------------------------------------------
private static double parseNumber(final String s)
{
  // declare variables
  boolean  doubleFlag;
  char[]   ca, orig;
  int      j;

  // init
  doubleFlag = false;
  ca    	   = new char[s.length()];
  orig   	   = s.toCharArray();
  j          = 0;

  // cycle through string to resolve
  for (int i = 0;i < ca.length;i++)
  {
    // bypass formatting
    if (orig[i] == '(' || orig[i] == ')');

    // check for decimals, note transfer
    else
    {
      if (orig[i] == '.')
        doubleFlag = true;

      ca[j++] = orig[i];
    }
  }
  // convert string back to double
  if (doubleFlag)
    return WCUtil.str2double(new String(ca, 0, j));

  // convert to integer
  return WCUtil.str2int(new String(ca, 0, j));
}

//----------------------------------------------
}
