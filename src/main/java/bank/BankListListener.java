package bank;

/**
 * A screen that asks for the DMT bank list through {@link BankListRequest}. It has no callback:
 * the request fills the screen's bank list and bank suggestions itself.
 */
public interface BankListListener {
}
