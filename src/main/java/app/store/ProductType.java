package app.store;

/**
 * The product sections of the shop home page, sent by name as the "type" of a products request.
 */
public enum ProductType {
    /**
     * Sent by name, so renaming a constant changes the request's type value.
     */
    FLASH_SALE,
    TOP_PRODUCTS,
    BEST_SELLERS,
    FEATURED
}
