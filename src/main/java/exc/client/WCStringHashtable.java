/*
 * Hashtable of strings that writes itself to a WCBufferedStream as class name, entry count and
 * then key/value pairs in enumeration order, and reads the same layout back.
 */
package exc.client;

import exc.com.WCBufferException;
import exc.com.WCBufferedStream;
import exc.com.WCObjectStream;

import java.util.Enumeration;
import java.util.Hashtable;

public class WCStringHashtable
  extends Hashtable
	implements WCObjectStream {

// Constructors
	public WCStringHashtable() {
		super();
	}
	public WCStringHashtable(int initialCapacity) {
		super(initialCapacity);
	}


// Public methods
	public void fromStream(WCBufferedStream bs) 
    		throws WCBufferException {
		// Adds to any existing entries rather than replacing them, so a duplicate key keeps the
		// last value read.
		bs.unbufferClassName();
		int size = bs.unbufferInt();
		for(int idx = 0; idx < size; idx++) {
			String key = bs.unbufferString();
			String value = bs.unbufferString();
			this.put(key, value);
		}
	}
	public WCBufferedStream toStream() {
		WCBufferedStream bs = new WCBufferedStream(32768);
		bs.bufferClassName(this);
		bs.bufferInt(this.size());
		for(Enumeration e = this.keys();
				e.hasMoreElements();
				) {
			// Keys and values must be Strings, or these casts throw ClassCastException.
			String key = (String) e.nextElement();
			bs.bufferString(key);
			bs.bufferString((String)this.get(key));
		}
		return bs;
	}
}
