package store;

/**
 * What a product page or count is asked for by, sent by name as the "type" parameter: the id sent
 * with it is a category, sub-category, brand or product id.
 */
public enum DataLoadListener {
    /**
     * Renaming a constant changes the type value the server receives.
     */
    CATEGORY,
    SUBCATEGORY,
    BRAND,
    PRODUCT,
    DETAILS
}
