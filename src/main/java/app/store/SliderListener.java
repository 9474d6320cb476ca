package app.store;

/**
 * The shop home page's banner slider.
 */
public interface SliderListener {
}
