package app.store;

/**
 * The shop home page's category strip.
 */
public interface CategoriesListener {
}
