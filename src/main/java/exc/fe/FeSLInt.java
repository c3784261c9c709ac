/*
 * Hooks FeSLCore calls on its child editor for columns, lines, validation, fields.
 */
package exc.fe;

import exc.com.GRow;

public interface FeSLInt {
 public boolean checkFields() ;
 public void clearRecord(boolean fCrit) ;
 public String[] formatLine(GRow drLine) ;
 public String[][] getLabels() ;
 public String getPicture() ;
 public void loadFields() ;
}
