package modes;

/**
 * Bank transfer modes, sent to the server as the "txn_mode" number.
 */
public final class TransferModes {
    /**
     * The server reads these numbers; changing one changes the mode sent.
     */
    public static final int IMPS = 1;
    public static final int NEFT = 2;
    public static final int UPI = 3;
    public static final int RTGS = 4;
}
