/*
 * Exercises the DTH heavy refresh screen. The class extends ServerTestBase directly, so it reads
 * views by hand rather than through the payment helpers. Each test logs in a user with 500, picks
 * an operator from the three-cell grid, enters a customer number and proceeds. The server's answer
 * comes back in a dialog whose OK button closes the screen on success and leaves it open on
 * failure. A missing operator or number is refused before any refresh request is recorded.
 */
package com.fennotro.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ServerTestBase;

/** DTH heavy refresh: pick the operator, enter the customer number, see the server's answer. */
public class HeavyRefreshTest extends ServerTestBase {

    private HeavyRefresh open() {
        loginAs(register("9876500001", "pass1234", "1234", 500));
        HeavyRefresh screen = Robolectric.buildActivity(HeavyRefresh.class).setup().get();
        settle();
        return screen;
    }

    /**
     * Clicks the grid cell at that position to select the operator, then fills the number and
     * proceeds; settle lets the request's answer reach the dialog.
     */
    private void choose(HeavyRefresh screen, int position, String number) {
        GridView grid = screen.findViewById(R.id.gvOperators);
        grid.getAdapter().getView(position, null, grid).performClick();
        ((EditText) screen.findViewById(R.id.txtCustomerNumber)).setText(number);
        screen.findViewById(R.id.btnProceed).performClick();
        settle();
    }

    @Test
    public void refreshOfAKnownCustomerShowsTheCustomer() {
        HeavyRefresh screen = open();
        GridView grid = screen.findViewById(R.id.gvOperators);
        assertEquals(3, grid.getAdapter().getCount());

        // Position 1 is Dish TV, and 0123456789 is a customer the server knows.
        choose(screen, 1, "0123456789");

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Heavy refresh request accepted", ((TextView) dialog.findViewById(R.id.tvDescription)).getText().toString());
        assertEquals("Sita Devi", ((TextView) dialog.findViewById(R.id.tvCustomerName)).getText().toString());
        assertEquals("Dish TV", ((TextView) dialog.findViewById(R.id.tvOperator)).getText().toString());
        dialog.findViewById(R.id.btnOk).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void unknownCustomerShowsTheServerMessageAndStays() {
        HeavyRefresh screen = open();
        choose(screen, 0, "5550001111");

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Customer number not found", ((TextView) dialog.findViewById(R.id.tvDescription)).getText().toString());
        dialog.findViewById(R.id.btnOk).performClick();
        // Pressing OK after a failed refresh leaves the screen running.
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void proceedWithoutOperatorOrNumberIsRefused() {
        HeavyRefresh screen = open();
        screen.findViewById(R.id.btnProceed).performClick();
        assertEquals("Please select operator", ShadowToast.getTextOfLatestToast());

        GridView grid = screen.findViewById(R.id.gvOperators);
        grid.getAdapter().getView(0, null, grid).performClick();
        screen.findViewById(R.id.btnProceed).performClick();
        assertEquals("Please enter customer number", ((EditText) screen.findViewById(R.id.txtCustomerNumber)).getError().toString());
        // server.calls records each request name; no HEAVY_REFRESH entry shows both checks happen
        // before any request.
        assertTrue(!server.calls.contains("HEAVY_REFRESH"));
    }
}
