package com.fennotro.data;

import java.io.Serializable;

/**
 * A set-top box package offered for a DTH connection: name, description, amount (as text) and the
 * key the server knows it by.
 */
public class DTHBoxPackage implements Serializable {
    /**
     * All fields are final, so a package cannot change once built.
     */
    private final String name;
    private final String description;
    /**
     * The amount is kept as text, and callers parse it when they need a number.
     */
    private final String amount;
    private final String key;

    public DTHBoxPackage(String name, String description, String amount, String key) {
        this.name = name;
        this.description = description;
        this.amount = amount;
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getAmount() {
        return amount;
    }

    public String getKey() {
        return key;
    }
}
