package exc.com;

import java.util.Enumeration;

/**
 * Vector for storing GField or GXDRow objects.
 * It includes a copy method based on a clone of the element array.
 * This class is very similar to a java.util.Vector and includes specific methods.
 * The default constructor creates it with a capacity of 100.
 * It also includes a toStringArray method for getting the vector as an array of strings.
 *
 */
public class GVector implements Cloneable
{
  /**
   * Live elements occupy indices 0 to elementCount-1. Slots past that are kept null by the removal
   * and shrink paths.
   */
  protected Object elementData[];

  protected int elementCount;

  /**
   * When this is zero or negative, growth doubles the array instead of adding a fixed amount.
   */
  protected int capacityIncrement;

    /** Dispatcher: ensure capacity = 100, increment = 50. */
  public GVector()
  {
    this(100, 50);
  }

    /** Dispatcher: ensure capacity = first param, increment = 0  */
  public GVector(int i)
  {
    this(i, 0);
  }

    /** Constructor: defines the vector capacity and sets the default increment
@param   i   current capacity of the vector
@param   j   default increment
  */
  public GVector(int i, int j)
  {
    elementData = new Object[i];
    capacityIncrement = j;
  }
    /** Adds a field to the vector.
@param obj   AnObject defined by his superclass.
  */
  public final void addElement(Object obj)
  {
    ensureCapacity(elementCount + 1);
    elementData[elementCount++] = obj;
  }

  public Object clone()
  {
    try
    {
      GVector gvector = (GVector)super.clone();
      // The clone gets its own array, trimmed to elementCount, so adding to one copy never writes
      // into the other's storage. The element objects themselves are shared.
      gvector.elementData = new Object[elementCount];
      System.arraycopy(elementData, 0, gvector.elementData, 0, elementCount);
      return gvector;
    }
    catch(CloneNotSupportedException clonenotsupportedexception)
    {
      // This cannot happen, because the class implements Cloneable.
      throw new InternalError();
    }
  }

    /** creates a clone GVector of an existing one.
@return GVector new vector clone.
  */
  public GVector copy()
  {
    return (GVector)clone();
  }

  /**
   * The target must hold at least size() slots. Copying runs from the last element down to index
   * 0.
   */
  public final void copyInto(Object aobj[])
  {
    int i = elementCount;
    while(i-- > 0)
      aobj[i] = elementData[i];
  }

  /**
   *  Returns the element stored at the given index.
   *  @param i index of the element.
   */
  public final Object elementAt(int i)
  {
    try
    {
      return elementData[i];
    }
    catch(ArrayIndexOutOfBoundsException arrayindexoutofboundsexception)
    {
      String s;
      // The message shows which bound was crossed, for example "120>=3" or "-1<0".
      if( i >= elementCount )
       s = new String(new StringBuffer(String.valueOf(i)).append(">=").append(elementCount).toString());
      else
       s = new String(new StringBuffer(String.valueOf(i)).append("<0").toString());
      throw new ArrayIndexOutOfBoundsException(s);
    }
  }

    /** Return an enumeration over the vector's fields.
@return Enumeration over the vector fields. */
  public final Enumeration elements()
  {
    return new GVectorEnumerator(this);
  }

    /** Extends the vector capacity to store new objects.
@param i new capacity.*/
  public final void ensureCapacity(int i)
  {
    int j = elementData.length;
    if(i > j)
    {
      Object aobj[] = elementData;
      // Example: length 100 with increment 50 grows to 150, and length 10 with increment 0 grows
      // to 20. If the result is still below the request, the request itself is used, which also
      // covers a zero-length array.
      int k = capacityIncrement > 0 ? j + capacityIncrement :
      j * 2;
      if(k < i)
        k = i;
      elementData = new Object[k];
      // Only the live elements are copied, and the new tail stays null.
      System.arraycopy(aobj, 0, elementData, 0, elementCount);
    }
  }

  public final int indexOf(Object obj)
  {
    return indexOf(obj, 0);
  }

  public final int indexOf(Object obj, int i)
  {
    // obj must be non-null whenever any element is searched, since equals is called on it.
    for(int j = i; j < elementCount; j++)
      if(obj.equals(elementData[j]))
        return j;

    return -1;
  }

  public final void insertElementAt(Object obj, int i)
  {
    // An index equal to elementCount appends. A negative index reaches System.arraycopy, which
    // throws IndexOutOfBoundsException.
    if(i >= elementCount + 1)
      throw new ArrayIndexOutOfBoundsException(new StringBuffer(String.valueOf(i)).append(">").append(elementCount).toString());
    ensureCapacity(elementCount + 1);
    // Shifts the tail right by one to open slot i. System.arraycopy handles the overlapping
    // ranges.
    System.arraycopy(elementData, i, elementData, i + 1, elementCount - i);
    elementData[i] = obj;
    elementCount++;
  }

  public final void removeAllElements()
  {
    // Nulling the slots drops the array's references to the removed objects.
    for(int i = elementCount - 1; i >= 0; i--)
      elementData[i] = null;

    elementCount = 0;
  }

  public final synchronized boolean removeElement(Object obj)
  {
    int i = indexOf(obj);
    if(i >= 0)
    {
      removeElementAt(i);
      return true;
    }
    return false;
  }

  public final void removeElementAt(int i)
  {
    if(i >= elementCount)
      throw new ArrayIndexOutOfBoundsException(new StringBuffer(String.valueOf(i)).append(">=").append(elementCount).toString());
    if(i < 0)
      throw new ArrayIndexOutOfBoundsException(i);
    // j is the number of elements after i. For example, removing index 1 of 4 elements moves 2.
    int j = elementCount - i - 1;
    if(j > 0)
      System.arraycopy(elementData, i + 1, elementData, i, j);
    elementCount--;
    // Clears the vacated last slot so it holds no stale reference.
    elementData[elementCount] = null;
  }

    /** Assigns a new object to an element of the vector.
@param  obj   object storing the vector
@param  i     index of the element to assign the value.
  */
  public final void setElementAt(Object obj, int i)
  {
    // A negative index is rejected by the array access itself.
    if(i >= elementCount)
      throw new ArrayIndexOutOfBoundsException(new StringBuffer(String.valueOf(i)).append(">=").append(elementCount).toString());
    elementData[i] = obj;
  }

  public final void setSize(int i)
  {
    // Shrinking nulls the dropped slots. Growing leaves the added slots null.
    if(i <= elementCount)
    {
      for(int j = i; j < elementCount; j++)
        elementData[j] = null;

    } else
    {
      ensureCapacity(i);
    }
    elementCount = i;
  }

    /** Returns the number of elements storing the vector */
  public final int size()
  {
    return elementCount;
  }

    /**
     * Return the vector fields as a String array.
     * Note all the elements must be Strings, otherwise null is returned.
     *
     * @return Array of existing strings.
     */
  public final String[] toStringArray()
  {
    // If any element is not a String, the cast fails and the whole result is null. Null elements
    // stay as null entries.
    String as[] = new String[elementCount];
    try
    {
      for(int i = 0; i < elementCount; i++)
        as[i] = (String)elementData[i];

      return as;
    }
    catch(Exception _ex)
    {
      return null;
    }
  }
}
