package exc.client;

/**
 * Told how much of a reply has arrived.
 */
public interface GProgressInt {

  /**
   * @param total bytes of the whole reply
   * @param sent bytes received so far
   * @return false to cancel the call, which then fails with "CANCEL"
   */
  public boolean progress(int total, int sent);
}
