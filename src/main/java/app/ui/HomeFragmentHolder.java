package app.ui;

/**
 * Marks the home fragment as the target of the dashboard replies that change its views.
 */
public interface HomeFragmentHolder {
}
