/*
 * Registers and logs in a user against the test server, opens the charges screen, and checks the
 * sample listing it shows before any amount is entered. It then enters an amount, searches, and
 * checks the per-mode rows. Each value is read as text from a view inside one row of the list.
 */
package com.fennotro.money_transfer.dmt;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.ServerTestBase;
import server.State;

/** DMT charges: the server's slabs for each mode, and the net charge the screen works out. */
public class DMTChargesTest extends ServerTestBase {

    /**
     * Reads the text of a TextView inside one charges row; it throws ClassCastException if the id
     * names another kind of view, and NullPointerException if the row has no view with that id.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void chargesForTheAmountEnteredShowEachModeWithItsNetCharge() {
        State.User me = register("9876500001", "pass1234", "1234", 5000);
        loginAs(me);

        DMTCharges screen = Robolectric.buildActivity(DMTCharges.class).setup().get();
        settle();
        LinearLayout rows = screen.findViewById(R.id.chargesLayout);
        // No amount yet: two sample amounts for each of the two modes, and the closing divider.
        assertEquals(5, rows.getChildCount());

        ((TextInputEditText) screen.findViewById(R.id.txtAmount)).setText("2000");
        screen.findViewById(R.id.btnSearch).performClick();
        settle();

        // The search replaces the sample listing rather than adding to it: one row for each of the
        // two modes plus the divider, 3 in all.
        assertEquals(3, rows.getChildCount());
        View imps = rows.getChildAt(0);
        assertEquals("IMPS", text(imps, R.id.tvMode));
        assertEquals("2000.00", text(imps, R.id.tvAmount));
        // The charge is 1% of the amount: 2000 × 0.01 = 20.00.
        assertEquals("20.00", text(imps, R.id.tvCCF));
        // Commission is 40% of the charge with GST taken out: 20.00 × 0.40 / 1.18 = 6.78.
        assertEquals("6.78", text(imps, R.id.tvCommissionWithoutGST));
        // The net charge is the charge less the commission: 20.00 − 6.78 = 13.22.
        assertEquals("13.22", text(imps, R.id.tvNetCharges));
        assertEquals("NEFT", text(rows.getChildAt(1), R.id.tvMode));
    }
}
