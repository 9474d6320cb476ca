/*
 * Checks that AddMoneyMenu shows only the add-money ways the test server leaves on, and that each
 * tile starts the expected screen. A user is registered and logged in before the screen is built,
 * and settle() runs before the tiles are read.
 */
package com.fennotro.wallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.fennotro.payment_gateway.razorpay.AddMoneyPG;
import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.ServerTestBase;

/** Add money menu: the ways the server has on, each tile opening its screen. */
public class AddMoneyMenuTest extends ServerTestBase {

    private AddMoneyMenu open() {
        loginAs(register("9876500151", "pass1234", "1234", 0));
        AddMoneyMenu screen = Robolectric.buildActivity(AddMoneyMenu.class).setup().get();
        settle();
        return screen;
    }

    /**
     * Returns the class name of the activity the tile's click started, read from the shadow's next
     * started intent.
     */
    private static String opened(AddMoneyMenu screen, int tile) {
        screen.findViewById(tile).performClick();
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void tilesShowTheServersWaysAndOpenTheirScreens() {
        // Setting add_money_off to cashfree_vpa before open() is expected to hide the cf_vpa tile
        // while the other tiles show.
        state.settings.put("add_money_off", "cashfree_vpa");
        AddMoneyMenu screen = open();

        assertEquals(View.VISIBLE, screen.findViewById(R.id.upi_layout).getVisibility());
        assertEquals("Pay by any UPI app", ((TextView) screen.findViewById(R.id.tvUPIMsg)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.payment_gateway_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.cf_vpa_layout).getVisibility());

        assertEquals(AddMoney.class.getName(), opened(screen, R.id.upi_layout));
        assertEquals(SelectUPIApp.class.getName(), opened(screen, R.id.upi_apps_layout));
        assertEquals(AddMoneyPG.class.getName(), opened(screen, R.id.payment_gateway_layout));
        assertEquals(FundRequest.class.getName(), opened(screen, R.id.bank_layout));
    }
}
