package app.core;

import java.util.List;

/**
 * A bank of a suggestion list: its id, name and (for some lists) branch IFSC. The list shows the name.
 */
public class Bank {
    public final String id;
    public final String bankId;
    public final String name;
    public final String ifsc;

    public Bank(String id, String name) {
        // The two-argument form stores an empty ifsc, never null.
        this(id, name, "");
    }

    public Bank(String id, String name, String ifsc) {
        this.id = id;
        // bankId always holds the same value as id.
        this.bankId = id;
        this.name = name;
        this.ifsc = ifsc;
    }

    /** True when the list holds a bank with this id and this name, i.e. the typed name is the picked bank's. */
    public static boolean isValidBank(String id, String name, List<Bank> banks) {
        for (Bank bank : banks) {
            // Both id and name must match exactly and case-sensitively, so a typed name that only
            // resembles the picked bank's gives false.
            if (bank.id.equals(id) && bank.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same check as isValidBank.
     */
    public static boolean contains(String id, String name, List<Bank> banks) {
        return isValidBank(id, name, banks);
    }

    @Override
    public String toString() {
        return name;
    }
}
