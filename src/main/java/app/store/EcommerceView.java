package app.store;

/**
 * The shop's home page, to which the home-page replies (categories, top products, cart count) are handed.
 */
public interface EcommerceView {
}
