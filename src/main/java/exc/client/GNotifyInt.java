package exc.client;

import exc.com.GRow;

/**
 * Told of a network error during a remote call; text 0 of data holds the message.
 */
public interface GNotifyInt {

  public void notify(int code, GRow data);
}
