package app.store;

/**
 * The shop home page's featured products section, to which the featured products reply is handed.
 */
public interface FeaturedProductsListener {
}
