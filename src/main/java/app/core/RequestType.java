package app.core;

/**
 * Which service a money-transfer activation request is for (the "RequestType" extra).
 */
public final class RequestType {
    public static final int DMT = 1;
    /**
     * The aliases share values: MONEY_TRANSFER equals DMT (1) and MICRO_ATM equals MATM (3).
     */
    public static final int MONEY_TRANSFER = DMT;
    public static final int AEPS = 2;
    public static final int MATM = 3;
    public static final int MICRO_ATM = MATM;

    private RequestType() {
    }
}
