/*
 * Holds form descriptors in static tables, each descriptor being a '~'-separated string split into
 * tokens indexed by the FORM_ constants. loadForms builds the filtered forms_ that clearForms
 * walks. setAllForms builds the unfiltered allforms_ that getFormA searches.
 */
package exc.fe;

import exc.com.GUtil;
import exc.gx.G;
import exc.tea.Tea;

public class FeControl {

  /**index numbers for each line of prop descs**/
  protected static final int
    FORM_TYPE     = 0;
  private static final int
    FORM_SUBTYPE  = 1;
  protected static final int
    FORM_PACKAGE  = 2,
    FORM_START    = 3,
    FORM_NAME     = 4,
    FORM_DESCR    = 5,
    FORM_NOTE     = 6,
    FORM_NLS      = 7;

  public static String[][] forms_     =  null;
  public static String[][] allforms_  = null;

  public static final int
    ORG   = 0,
    ORG_TEXT   = 1,
    USER = 2;

  /**clears form instances--saves mem**/
  public static void clearForms(){
    // For each form, clears the objects named by the qualifier plus its package token (column 2).
    // Any exception is swallowed, including the one raised while forms_ is still null before
    // loadForms.
    try{
      String form;
      String[][] fm = forms_;
      String qal   = G.getQualifier();
      if(qal==null) qal = "";
      for(int i=0;i<fm.length;i++){
        form = fm[i][2];
        G.clearObjects(qal+form);
      }
    }
    catch(Exception e){}
  }

 /**
  * Returns the FORM_NAME token (column 4) of the first entry whose column 0 equals formId, or an
  * empty string when none matches.
  */
 public static String getFormA(String formId){
     String res = "";
     String fmid = "";
     String[][] allforms =allforms_;
     for(int i=0;i<allforms.length;i++){
        fmid=allforms[i][0];
        if(fmid.equals(formId))
           return allforms[i][4];
     }
     return(res);
  }
  public static void loadForms(){
    String[] fv = G.vars.getArray("FORM");

    if (fv== null)
      fv = new String[0];
    forms_ =new String[fv.length][];
    int nforms=0;
    boolean f=false;
    boolean demo=GUtil.de;
    for(int i=0;i<fv.length;i++){
       //sort out forms matching de flag setting
       String fvx  =fv[i];
       String[] ln  =GUtil.getTokens(fvx,'~');
       // A subtype starting with D marks a demo form; with GUtil.de true only those are kept, and
       // with it false they are dropped.
       boolean fdemo = ln[FeControl.FORM_SUBTYPE].charAt(0)=='D';
        if( (demo && !fdemo)||(!demo && fdemo))
            continue;
       f=Tea.filterForm(ln);
       if(!f) continue;
       forms_[nforms++]=ln;
    }
    // condense the forms array
    if(nforms<fv.length){
      String[][] templ = new String[nforms][];
      for(int i=0;i<templ.length;i++)
        templ[i] =forms_[i];
      forms_=templ;
    }
  }

public static void setAllForms(String[] f){
    allforms_ = new String[f.length][];
    for(int i=0;i<f.length;i++)
      allforms_[i]  = GUtil.getTokens(f[i],'~');
  }
}
