/*
 * Exposes a static per-diem interface: integer codes 0 to 3 for calculation modes, one-letter
 * category codes, two shared flags and a set of static operations, each of which either does
 * nothing or returns a fixed value (null, false, true or 0.0), so calling code sees no per-diem
 * effect.
 */
package exc.pd;

import exc.com.GRow;
import exc.com.GVector;
import exc.tea.TccExpense;
import exc.tea.TccSpread;

public class TccPerDiem {
  static public final int STRAIGHT = 0;
  static public final int ACTUAL_UPTO_PERDIEM = 1;
  static public final int ACTUAL_AND_REASONABLE = 2;
  static public final int PERCENT_OF_PERDIEM = 3;
  
  static public final String MEALS = "M";
  static public final String LODGING ="L";
  static public final String LODGINGTAX ="T";
  
  /**
   * Process-wide flags shared by every caller; both start false and change only by direct
   * assignment.
   */
  static public boolean fPerdiem_ = false;
  static public boolean on_ = false;
  
  public static void init() {
  
  }
 
  public static void buildCountryIndex(String[] str) {
  
  }
  
  public static void buildStateIndex(String[] str) {
  
  }
  
  public static String getLocation(int index) {
	  return null;
  }
  
  public static String[] checkLocations() {
  	return null;
  }
  
  public static boolean checkNewDates() {
  
  	return false;
  }
  
  public static void insertDate() {

  }
  
  /**
   * The spread and expense arguments are not read; the call only delegates to the no-argument
   * overload.
   */
  public static void insertDate(TccSpread tr, TccExpense ex) {
  	insertDate();
  }
    
  public static void pop(String lab, TccSpread tr, TccExpense ex) {
 	
  }
  
  public static boolean updateRec(String sign) {
   	return true;
  }
  
  public static String calcExcess() { 
   	return null;
  }
  
  public static void addExcess(GVector vec, double[] excess_ce) { 
  	
  }
  
  public static double getStack() {
  	return 0.0;
  }
  
  public static String checkDelete(GRow graph) { 
   	return null;  
  }
  
  public static void deleteDay(int index) {
  
  }  
  
  public static void set(boolean val) {
  }  
}
