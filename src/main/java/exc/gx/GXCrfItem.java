package exc.gx;

import exc.com.GUtil;

/** Maps each name in an order list to its position in a '~' separated id. */
public class GXCrfItem
{
int ordctl[] = null;
String order[] = null;
/**
 * Example: id "a~b~c" and order {"c","x"} give ordctl {2, 9999}.
 */
public GXCrfItem(String id, String order[])
  {
  this.order = order;
  String ida[] = GUtil.getTokens(id, '~');
  int n  = order.length;
  int ni = ida.length;
  ordctl = new int[n];
  for (int i=0;i<n;i++)
    {
    String s = order[i];
    int j;
    for (j=0;j<ni;j++)
      {
      if (s.equals(ida[j]))
        {
        ordctl[i] = j;
        break;
        }
      }
    // Names not in the id get 9999, so they sort after all found names.
    if (j >= ni) ordctl[i] = 9999;
    }
  }
public int getOrder(String id)
  {
  int i = GUtil.find(order, id);
  // Names not in the order list also give 9999.
  return((i == -1) ? 9999 : ordctl[i]);
  }
}
