/*
 * Interface for a field value with paired getters and setters for text, numbers, dates, decimals
 * and GXRef references, plus copying, comparison, clearing, loading from another field and
 * serialization to a WCBufferedStream.
 */
package exc.com;

public interface GField {
  public void clear();
  public GField copy();
  public Object getDataAsObject(Object data);
  public double getDate();
  public int getDecimal();
  public double getNumber();
  public GXRef[] getRef();
  public String getText();
  public String getText(Object data);
  public int getType();
  public boolean isBlank();
  public boolean isEqual(GField field);
  public void load(GField field);
  public void setDate(double data);
  public void setDecimal(int data);
  public void setNumber(double data);
  public void setRef(GXRef data);
  public void setText(String data);
  public void setText(String data, Object data2);
  public String setTextChk(String data);
  public void setTrans(GXTrans data);
  public WCBufferedStream toStream();
}
