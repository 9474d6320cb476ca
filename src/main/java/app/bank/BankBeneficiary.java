package app.bank;

/**
 * A bank of a provider's bank list: its id, name (shown in the suggestion list) and short code,
 * which fills the IFSC field when the bank is picked.
 */
public final class BankBeneficiary {
    public String id, name, ifsc;

    public BankBeneficiary(String id, String name, String ifsc) {
        this.id = id;
        this.name = name;
        this.ifsc = ifsc;
    }

    /**
     * An adapter over these objects shows the bank name, because toString returns it.
     */
    @Override
    public final String toString() {
        return name;
    }
}
