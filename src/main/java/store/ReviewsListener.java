package store;

/**
 * The reviews screen, which pages through a product's reviews.
 */
public interface ReviewsListener {
}
