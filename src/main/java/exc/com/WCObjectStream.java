package exc.com;

/**
 * An object that writes itself to a WCBufferedStream and reads itself back. The stream starts
 * with the class name, so WCUtil.newObject can create the object before it reads the rest;
 * implementers need a public constructor without arguments.
 */
public interface WCObjectStream {
	public WCBufferedStream toStream();
	public void fromStream(WCBufferedStream stream) throws WCBufferException;
}
