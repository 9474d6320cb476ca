package app.store;

import java.util.ArrayList;

/**
 * Shows a page of a product's reviews.
 */
public interface ReviewsListView {
    /**
     * Called with one page of a product's reviews at a time.
     */
    void setReviews(ArrayList<Review> reviews);
}
