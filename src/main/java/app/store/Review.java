package app.store;

/**
 * One customer review of a product: who wrote it, when (yyyy-MM-dd HH:mm:ss), the stars and the text.
 */
public final class Review {
    public final String customerName;
    public final String date;
    /**
     * The stars are kept as the text sent, not as a number.
     */
    public final String rating;
    public final String review;

    public Review(String customerName, String date, String rating, String review) {
        this.customerName = customerName;
        this.date = date;
        this.rating = rating;
        this.review = review;
    }
}
