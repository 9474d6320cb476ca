package app.store;

import com.fennotro.ecommerce.data.Address;

/**
 * The billing screen, which shows the delivery address the order will go to.
 */
public interface BillingView {
    /**
     * Called with the address the order will be delivered to.
     */
    void showAddress(Address address);
}
