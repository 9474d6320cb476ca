package app.core;

/**
 * Which extra field an electricity provider asks for; the provider list sends the code in its
 * decimal form ("0" when the provider asks for none).
 */
public final class ElectricityParameterType {
    /**
     * A provider sending "0" maps to NONE, meaning no extra field is asked.
     */
    public final static Integer NONE = 0;
    public final static Integer SUBDIVISION = 1;
    public final static Integer CYCLE_NUMBER = 2;
    public final static Integer BILLING_UNIT = 3;
    public final static Integer ACCOUNT_NUMBER = 4;
    public final static Integer CITY = 5;
}
