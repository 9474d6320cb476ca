package app.core;

import java.util.List;

/**
 * A money-transfer bank: id, name, IFSC code, whether account verification is offered ("1") and
 * whether an IFSC must be typed. The list shows the name.
 */
public class MoneyTransferBank {
    public final String bankId;
    public final String name;
    public final String ifsc;
    public final String verificationEnabled;
    public final String ifscRequired;

    public MoneyTransferBank(String bankId, String name, String ifsc, String verificationEnabled, String ifscRequired) {
        this.bankId = bankId;
        this.name = name;
        this.ifsc = ifsc;
        this.verificationEnabled = verificationEnabled;
        this.ifscRequired = ifscRequired;
    }

    /** True when the list holds a bank with this id and this name. */
    public static boolean isValidBank(String bankId, String name, List<MoneyTransferBank> banks) {
        for (MoneyTransferBank bank : banks) {
            // Both id and name must match on the same entry, so a matching id alone does not
            // count. An empty list gives false.
            if (bank.bankId.equals(bankId) && bank.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // List adapters show each entry's toString, so this makes the name appear in the list.
        return name;
    }
}
