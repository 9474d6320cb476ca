package app.core;

/**
 * A state in the state picker: its code (sent to the server) and name (shown).
 */
public final class StateItem {
    public String code, name;

    public StateItem(String code, String name) {
        this.code = code;
        this.name = name;
    }

    /**
     * The picker shows name, and code is read from the chosen item.
     */
    @Override
    public final String toString() {
        return name;
    }
}
