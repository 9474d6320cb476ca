package store;

/**
 * Told how many products a category, sub-category, brand or search has, before the first page is asked for.
 */
public interface TotalCountListener {
    /**
     * The boxed Integer admits null, which throws if an implementation unboxes it.
     */
    void onTotalReceived(Integer total);
}
