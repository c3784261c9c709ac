package exc.prt;

/**
 * PRarray class is used in computing offsets for objects in GPrint page
 * objects.
 */

class PRarray {

  double[] arr;

  public PRarray(int len) {

    arr = new double[len];
  }

  public PRarray(int len, double val) {

    arr = new double[len];
      for (int ii=0; ii < len; ii++) {
        arr[ii] = val;
      }
  }

  /**
   * The arr array needs at least valArr.length + 1 entries. For example, 10,10,10 becomes
   * 0,10,20,30, and an empty valArr leaves only arr[0] = 0.
   */
  public void accumValues(double[] valArr) {
        
        arr[0] = 0.0;
        for (int ii=1; ii <= valArr.length; ii++) {
          arr[ii] = arr[ii-1]+valArr[ii-1];
        }
  }

  public double[] getValues() {
        // This returns the backing array itself.
        return arr;
  }
  
  /**
    * Method to repeat values in PRarray contents
    * @param row1: one-based number where copied segment starts
    * @param times: number of times segment is repeated
    * @param periodLen: length in elements in each segment copied
    */

  public void repeat(int row1, int times, int periodLen) {
    
    int ii = 0;
    int jj = 0;

    // bstart is the index where the tail lands. If it is past the array length, arraycopy throws
    // IndexOutOfBoundsException.
    int bstart = row1 + periodLen - 1 + periodLen*times;
    int len = arr.length;
    System.arraycopy(arr,row1+periodLen-1,arr,bstart,len-bstart);  // src --> dest
    int copylen = row1-1;
    int segLen = periodLen;
    // The length is fixed, so values pushed beyond the end are dropped. With row1 = 2, periodLen =
    // 2 and times = 1, arr[3] and arr[4] take arr[1] and arr[2].
    for (jj=0; jj < times; jj++){
      for (ii=0; ii < segLen; ii++){
        arr[copylen + segLen*(jj+1) + ii] = arr[copylen + ii];
      }
    }
  }

  public void setValues(double[] valArr) {
        int ii;
        for (ii=0; ii < arr.length && ii < valArr.length; ii++) {
          arr[ii] = valArr[ii];
        }
        // Missing entries repeat the last copied value: {5,8} into length 4 gives 5,8,8,8. An
        // empty valArr makes arr[-1] throw.
        for (;ii < arr.length; ii++) {
          arr[ii] = arr[ii-1];
        }
  }

  public double valueAt(int ii) {
    return arr[ii];
  }
}
