package aeps;

import app.types.AEPSServiceType;

/**
 * AEPS services as the transaction screens read them from the "AEPSService" extra; the same
 * numbers as {@link AEPSServiceType}, whose menus put them there.
 */
public final class AepsService {
    /**
     * Aliased rather than renumbered, so a value the menus put in always matches the value read
     * here.
     */
    public static final int BALANCE_ENQUIRY = AEPSServiceType.BALANCE_ENQUIRY;
    public static final int CASH_WITHDRAWAL = AEPSServiceType.CASH_WITHDRAWAL;
    public static final int MINI_STATEMENT = AEPSServiceType.MINI_STATEMENT;
    public static final int AADHAAR_PAY = AEPSServiceType.AADHAAR_PAY;
}
