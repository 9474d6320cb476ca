package app.core;

/**
 * Which wallet a settlement goes to (the "SettlementType" extra; 0 when absent).
 */
public final class SettlementType {
    /**
     * An absent extra reads as 0 and matches neither wallet. Every alias equals 1 or 2.
     */
    public static final int RECHARGE = 1;
    public static final int RECHARGE_WALLET = RECHARGE;
    public static final int Recharge = RECHARGE;
    public static final int ONE = RECHARGE;
    public static final int DMT = 2;
    public static final int DMT_WALLET = DMT;
    public static final int TWO = DMT;

    private SettlementType() {
    }
}
