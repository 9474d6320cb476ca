package app.core;

/**
 * The fund transfer screen, as the member pickers that fill it know it.
 */
public interface ValidityOfferClickListener {
}
