/*
 * Pairs an int id with a display name, readable directly through the public fields or through the
 * getters.
 */
package app.core;

public final class IdLabel {
    public int id;
    public String name;

    public IdLabel(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
