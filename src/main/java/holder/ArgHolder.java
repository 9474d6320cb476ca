package holder;

/**
 * Holds the two arguments of the latest call; the owner reuses one instance and overwrites both.
 */
public final class ArgHolder {
    /**
     * Public and mutable: each new call overwrites both fields in place.
     */
    public Object first;
    public Object second;
}
