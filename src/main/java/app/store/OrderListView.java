package app.store;

/**
 * The orders list, whose chips the order count reply labels before the first page is loaded.
 */
public interface OrderListView {
}
