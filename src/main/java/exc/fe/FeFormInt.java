/*
 * Contract for a form: get and set its key, name and status; read its descriptor row.
 */
package exc.fe;

import exc.com.GRow;

public interface FeFormInt{
    String  getFormKey(); 
    String  getFormName();
    GRow    getDesc();
     void   setFormName(String name);
     void   setFormStatus(String status);
     void   setFormKey(String  key);
    String  getFormStatus();
}
