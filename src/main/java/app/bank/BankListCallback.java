package app.bank;

import java.util.ArrayList;

/**
 * Receives a provider's bank list.
 */
public interface BankListCallback {
    /**
     * Gets the complete list in one call rather than bank by bank.
     */
    void onBanksLoaded(ArrayList<BankBeneficiary> banks);
}
