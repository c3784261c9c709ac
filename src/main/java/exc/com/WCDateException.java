/*
 * Checked exception thrown by WCDate.subtract, carrying a message and an integer result code that
 * stays -1 when none is given.
 */
package exc.com;
	  
	 public class WCDateException extends java.lang.Exception {       
		   int result_ = -1;
		
		   public WCDateException(){
		   }
	 
		   public WCDateException(String message) { 
			  super(message);
		   }
		  
		   public WCDateException(String message,int resultcode) { 
			  super(message);
			  result_ = resultcode;
		   }
		   
		   public int getResultCode() {
		      return result_;
		   }		   
	 }
