package bank;

/**
 * A bank in a provider's bank list: its name (shown in the suggestion list), id and code (the
 * default IFSC where the provider gives one).
 */
public final class BankItem {
    public String bankName, bankID, bankCode;

    public BankItem(String bankName, String bankID, String bankCode) {
        this.bankName = bankName;
        this.bankID = bankID;
        this.bankCode = bankCode;
    }

    /**
     * ArrayAdapter shows and filters suggestions by toString, so this must stay the bank name.
     */
    @Override
    public final String toString() {
        return bankName;
    }
}
