package app.types;

/**
 * AEPS services, passed to the transaction screen as the "AEPSService" extra.
 */
public final class AEPSServiceType {
    /**
     * These numbers are the extra's value; changing one changes what the transaction screen does.
     */
    public static final int BALANCE_ENQUIRY = 1;
    public static final int CASH_WITHDRAWAL = 2;
    public static final int MINI_STATEMENT = 3;
    public static final int AADHAAR_PAY = 4;
}
