/*
 * Walks a GVector in index order by reading its elementData and elementCount fields directly
 * instead of going through its methods.
 */
package exc.com;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
*   Enumeration class for GVector.
*
*/
final class GVectorEnumerator implements Enumeration
{

  GVector vector;
  int count;

  GVectorEnumerator(GVector v) {
    vector = v;
    count = 0;
  }

  public final boolean hasMoreElements() {
    return count < vector.elementCount;
  }

  public final Object nextElement() {
    // The live count is checked on each call, so a vector shrunk mid-walk ends the walk early.
    if (count < vector.elementCount) {
      return vector.elementData[count++];
    } else {
      throw new NoSuchElementException("GVectorEnumerator");
    }
  }
}
