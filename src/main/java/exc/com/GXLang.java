package exc.com;

/**
 * Regional settings of one language, built from its language info string, e.g.
 * "en_US~English (USA)~mm/dd/yy^1~.^,^3^-^-1.1". The '~' parts are:
 * <br>0 the id ("en_US"),
 * <br>1 the name shown to the user,
 * <br>2 the date format, then after '^' the first day of the week (1 is Sunday),
 * <br>3 the number settings split at '^': decimal symbol, grouping symbol, digits in a group,
 * minus sign and a sample negative number. Numbers are written without grouping (GUtil.format), so
 * only the decimal symbol and the minus sign are kept.
 *
 * <p>A date format is three fields of the letters d, m and y (day, month, year) with one separator
 * between fields, e.g. "dd.mm.yyyy". Per field kind (0 day, 1 month, 2 year) the class keeps the
 * number of digits and the offset in the formatted date, and per position the kind.
 */
public class GXLang
{
  private String id_;
  private String dateFormat_;
  private int firstDay_ = 1;
  private char decSym_ = '.';
  private char minus_ = '-';

  /**
   * Field kind at each position, e.g. {1, 0, 2} for "mm/dd/yy".
   */
  private int[] dateOrder_ = new int[3];
  /**
   * Digits and offset of each field kind, e.g. {2, 2, 2} and {3, 0, 6} for "mm/dd/yy".
   */
  private int[] dateNum_ = new int[3];
  private int[] dateStart_ = new int[3];
  private char[] dateSeps_ = new char[2];
  /**
   * Entry mask and picture of a date: "nnPnnPnn" and "  /  /  " for "mm/dd/yy".
   */
  private String dateMask_;
  private String datePic_;

  public GXLang(String inf)
  {
    String[] parts = GUtil.getTokens(inf, '~');
    id_ = parts[0];
    setDateFormat(GUtil.getToken(2, parts, "mm/dd/yy^1"));
    String[] num = GUtil.getTokens(GUtil.getToken(3, parts, ".^,^3^-"), '^');
    decSym_ = GUtil.getToken(0, num, ".").charAt(0);
    minus_ = GUtil.getToken(3, num, "-").charAt(0);
  }

  /**
   * The date in this language's format. A long date always has four year digits. Zero and
   * negative values give empty text.
   */
  public String formatDate(double date, boolean longstring)
  {
    if( date <= 0 )
      return "";
    int[] val = { WCDate.getDay(date), WCDate.getMonth(date), WCDate.getYear(date) };
    StringBuffer sb = new StringBuffer(10);
    for(int i=0; i < 3; i++)
    {
      int kind = dateOrder_[i];
      int digits = dateNum_[kind];
      int v = val[kind];
      if( kind == 2 )
      {
        if( longstring )
          digits = 4;
        if( digits < 4 )
          v %= 100;
      }
      String s = Integer.toString(v);
      for(int j=s.length(); j < digits; j++)
        sb.append('0');
      sb.append(s);
      if( i < 2 )
        sb.append(dateSeps_[i]);
    }
    return sb.toString();
  }

  /**
   * The date format without the first day, e.g. "mm/dd/yy".
   */
  public String getDateFormat()
  {
    return dateFormat_;
  }

  public String getDateMask()
  {
    return dateMask_;
  }

  public int[] getDateNum()
  {
    return dateNum_;
  }

  public int[] getDateOrder()
  {
    return dateOrder_;
  }

  public char[] getDateSeps()
  {
    return dateSeps_;
  }

  public int[] getDateStart()
  {
    return dateStart_;
  }

  public String getDatePic()
  {
    return datePic_;
  }

  public char getDecSym()
  {
    return decSym_;
  }

  /**
   * First day of the week, 1 for Sunday.
   */
  public int getFirstDay()
  {
    return firstDay_;
  }

  public String getID()
  {
    return id_;
  }

  public char getMinus()
  {
    return minus_;
  }

  /**
   * Splits a typed date into num[0] day, num[1] month and num[2] year. The text is either the
   * digits alone, as an entry without its separators gives them ("122524" for "mm/dd/yy"), or the
   * digits with separators ("12/25/24"): a field ends after its number of digits or at any other
   * character. A missing field gives 0, which WCDate.isValidDate refuses.
   */
  public void parseDateRaw(String text, int[] num)
  {
    int len = text.length();
    int i = 0;
    for(int f=0; f < 3; f++)
    {
      int kind = dateOrder_[f];
      int v = 0, digits = 0;
      for(int n=0; n < dateNum_[kind] && i < len; n++, i++)
      {
        char c = text.charAt(i);
        if( c >= '0' && c <= '9' )
        {
          v = v * 10 + (c - '0');
          digits++;
        }
        else if( c != ' ' )
          break;
      }
      // skip the separator after the field
      if( i < len && text.charAt(i) != ' ' && (text.charAt(i) < '0' || text.charAt(i) > '9') )
        i++;
      // As GDate.checkVal: one digit counts as tens, and two digits lie in 1951 to 2050.
      if( kind == 2 && digits == 1 )
        v *= 10;
      if( kind == 2 && digits > 0 && digits <= 2 )
      {
        v += 1900;
        if( v <= 1950 )
          v += 100;
      }
      num[kind] = v;
    }
  }

  /**
   * Reads a number from position start: an optional minus sign, digits and one decimal symbol,
   * nothing else. With plain set, '-' and '.' are taken as well, so numbers written by a program
   * (config values, Double.toString) read in any language. Throws NumberFormatException on any
   * other character or when there is no digit.
   */
  public double parseNum(String text, int start, boolean plain)
  {
    StringBuffer sb = new StringBuffer(text.length() + 1);
    int len = text.length();
    int i = start;
    boolean digits = false, point = false;
    if( i < len && (text.charAt(i) == minus_ || (plain && text.charAt(i) == '-')) )
    {
      sb.append('-');
      i++;
    }
    for(; i < len; i++)
    {
      char c = text.charAt(i);
      if( c >= '0' && c <= '9' )
      {
        sb.append(c);
        digits = true;
      }
      else if( !point && (c == decSym_ || (plain && c == '.')) )
      {
        sb.append('.');
        point = true;
      }
      else
        throw new NumberFormatException("Invalid number: " + text);
    }
    if( !digits )
      throw new NumberFormatException("Invalid number: " + text);
    return Double.parseDouble(sb.toString());
  }

  /**
   * Takes a date format, optionally followed by '^' and the first day of the week; an empty or
   * missing first day keeps the current one.
   */
  public void setDateFormat(String format)
  {
    String[] parts = GUtil.getTokens(format, '^');
    if( parts.length > 1 && parts[1].length() > 0 )
      firstDay_ = GUtil.str2int(parts[1]);
    String fmt = parts[0];
    dateFormat_ = fmt;
    char[] mask = new char[fmt.length()];
    char[] pic = new char[fmt.length()];
    int field = -1;
    char last = 0;
    for(int i=0; i < mask.length; i++)
    {
      char c = Character.toLowerCase(fmt.charAt(i));
      int kind = "dmy".indexOf(c);
      if( kind >= 0 )
      {
        if( c != last && field < 2 )
        {
          field++;
          dateOrder_[field] = kind;
          dateStart_[kind] = i;
          dateNum_[kind] = 0;
        }
        dateNum_[dateOrder_[field]]++;
        mask[i] = 'n';
        pic[i] = ' ';
      }
      else
      {
        if( field >= 0 && field < 2 )
          dateSeps_[field] = c;
        mask[i] = 'P';
        pic[i] = c;
      }
      last = c;
    }
    dateMask_ = new String(mask);
    datePic_ = new String(pic);
  }

  public void setDecSym(char decSym)
  {
    decSym_ = decSym;
  }
}
