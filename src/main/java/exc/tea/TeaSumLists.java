/*
 * A GPanel subclass that adds a setList entry point taking a GVector.
 */
package exc.tea;

import exc.com.GVector;
import exc.gx.GPanel;

public class TeaSumLists extends GPanel {
  
  public void setList (GVector vector) {
  }
}
