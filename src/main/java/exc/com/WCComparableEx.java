package exc.com;

/**
 * A WCComparable that keeps a sort sequence, its position before sorting, so ties keep their
 * order.
 */
public interface WCComparableEx extends WCComparable {
	public int getSeq();
	public void setSeq(int seq);
}
