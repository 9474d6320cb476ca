package netbanking;

/**
 * A net banking bank the gateway offers: its name, channel code, icon, and whether it is disabled
 * or has a low success rate now.
 */
public class BankInfo {
    /**
     * Public and mutable; the flags are stored as given and nothing here decides whether a bank
     * can be picked.
     */
    public String bankName;
    public String channelCode;
    public String iconUrl;
    public boolean isDisabled;
    public boolean isLowSuccessRate;

    public BankInfo(String bankName, String channelCode, String iconUrl, boolean isDisabled, boolean isLowSuccessRate) {
        this.bankName = bankName;
        this.channelCode = channelCode;
        this.iconUrl = iconUrl;
        this.isDisabled = isDisabled;
        this.isLowSuccessRate = isLowSuccessRate;
    }
}
