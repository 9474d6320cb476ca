package app.store;

/**
 * The shop home page's best sellers section, to which the best sellers reply is handed.
 */
public interface BestSellersListener {
}
