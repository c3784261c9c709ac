package exc.com;

/**
 * Comparison used by the sorts (GUtil.sortList, WCUtil.sortList). The int picks what is
 * compared, e.g. a column.
 */
public interface WCComparable {
	public boolean isEqualTo(WCComparable comp, int field);
	public boolean isGreaterThan(WCComparable comp, int field);
	public boolean isLessThan(WCComparable comp, int field);
}
