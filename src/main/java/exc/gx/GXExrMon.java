/*
 * Holds exchange-rate entries loaded from two tables, with each rate put under two code keys, and
 * formats amounts and text against them. load fills the table once, pairing each config row with
 * its rate row by the first column. setPCur calls load and then fixes the payment currency that
 * dec, format and parseText use when no code is given.
 */
package exc.gx;

import exc.com.GUtil;
import exc.com.GVector;

import java.util.Enumeration;
import java.util.Hashtable;

/** Table of exchange rates keyed by currency code. */
public class GXExrMon extends Hashtable
{
private GExr    pexr_     = null;
private GVector contents_ = null;
public GXExrMon(int size)
{
super(size);
}
public int dec() {return(getPCurrency().getDecimal());}
public String format(double value, int decimal, String code, boolean fmon)
{
StringBuffer sb = new StringBuffer();
// A null code means the payment currency, so setPCur must have run first.
GExr exr = (code == null) ? getPCurrency() : (GExr) get(code);
sb.append(GUtil.format(value,decimal));
// The symbol is added when fmon asks for it or the code is not the payment currency; with a null
// code and fmon false only the number is returned.
if (fmon || code != null && !code.equals(getPCurrency().getCode()))
  {sb.append(' '); sb.append(exr.getSymbol());}
return(new String(sb));
}
public GVector getContents()
  {
  // Built on the first call and reused after that, so entries put later do not show up.
  if (contents_ == null)
    {
    GVector v = new GVector(size());
    Enumeration keys  = keys();
    Enumeration elems = elements();
    // Keys and elements are walked in step so that each key is paired with its rate.
    while (elems.hasMoreElements())
      {
      String searchKey = (String)keys.nextElement();
      GExr exr = (GExr) elems.nextElement();
      if (Character.isDigit(searchKey.charAt(0)))
        v.addElement(exr);
      }
    GUtil.sortList(v, true, 0);
    contents_ = v;
    }
  return(contents_);
  }
public String getCurSymbol(String code)
{
try
{
return (((GExr)get(code)).getSymbol());
}
catch (Exception ee) {return("");}
}
public GExr getPCurrency(){ return(pexr_);}
public void load() throws Exception
{
// A table that is already filled is not loaded again.
if (size() != 0) return;
try
{
String sa[][] = GUtil.parseArray(G.vars.getTable("TEAERATES"));
Hashtable hRates = new Hashtable(sa.length);
int i;
for(i=0;i<sa.length;i++)
   hRates.put(sa[i][0], sa[i]);
String sa2[][] = GUtil.parseArray(G.vars.getTable("TEAECFG"));
String s[];
StringBuffer sb = new StringBuffer();
for(i=0;i<sa2.length;i++)
   {
   s = (String[])hRates.get(sa2[i][0]);
   if (s == null)
     {
     System.out.println("No Exchange Rate for: (" + sa2[i][0] +
       ") " + sa2[i][6]);
     continue;
     }
   GExr exr = new GExr(sa2[i], s, sb);
   String codei = exr.getCode(true);
   String codea = exr.getCode(false);
   // A clash on the first key gets the row index added to both keys, so a repeat of code X at row
   // 4 is stored as X4.
   if (get(codei) != null)
     {
     codei = codei + i;
     codea = codea + i;
     }
   put(codei,exr); put(codea,exr);
   }
}
catch (Exception e) 
{
// Any failure while parsing or building is reported with this single message.
throw new Exception("Exchange rate load failed.");
}
}
public String parseText(String text, String converted)
{
return(parseText(text,converted,null));
}
private String parseText(String text, String converted,String code)
{
try
{
String sa[] = new String[4];
GExr exr = (code == null) ? getPCurrency() : (GExr) get(code);
sa[0] = converted + " " + exr.getSymbol();
sa[1] = exr.getCountry();
sa[2] = exr.getCurrency();
// Any failure here, such as no payment currency, yields an empty string.
return(GUtil.parseText(text, sa, '&'));
}
catch (Exception ee) {return("");}
}
public void setPCur()  throws Exception
{
String s = G.vars.getText("PCUR");
load();
pexr_ = (GExr)get(s);
if (pexr_ == null) throw new Exception("PCUR Payment currency not found");
G.vars. setCurrency(s);
GUtil.setDecimal(pexr_.getDecimal());
// ISO codes are used unless POP_CUR is "S".
GExr.setISOType(!G.vars.getText("POP_CUR").equals("S"));
}
}
