package com.fennotro.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import server.ServerTestBase;
import server.State;

/** Fund request: the user's bank, the company's bank, date, mode, reference, amount and remark sent and recorded. */
public class FundRequestTest extends ServerTestBase {

    private FundRequest open() {
        State.User me = register("9876500111", "pass1234", "1234", 0);
        // The user's two banks; position 1 is Canara Bank.
        for (String[] b : new String[][]{{"11", "Axis Bank - 9100"}, {"12", "Canara Bank - 4412"}}) {
            Map<String, Object> bank = new LinkedHashMap<>();
            bank.put("customer_id", me.customerId);
            bank.put("bank_id", b[0]);
            bank.put("name", b[1]);
            state.table("customer_banks").add(bank);
        }
        loginAs(me);
        FundRequest screen = Robolectric.buildActivity(FundRequest.class).setup().get();
        settle();
        return screen;
    }

    /** Picks an item of a drop-down as a tap on it does: its text in the field, then the field's item listener. */
    private static void pick(AutoCompleteTextView field, int position) {
        // false keeps the text from filtering the drop-down.
        field.setText(field.getAdapter().getItem(position).toString(), false);
        // Parent and view are passed as null, so this works only while the listener reads position
        // and id.
        field.getOnItemClickListener().onItemClick(null, null, position, position);
    }

    private void fill(FundRequest screen, String utr, String remark) {
        pick(screen.findViewById(R.id.txtFromBank), 1);
        // Position 1 of the company's banks is the HDFC account sent below.
        pick(screen.findViewById(R.id.txtToBank), 1);
        ((EditText) screen.findViewById(R.id.txtPaymentDate)).setText("05/12/2026");
        // Mode position 2 is sent as "3", one more than the position.
        pick(screen.findViewById(R.id.txtPaymentMode), 2);
        ((EditText) screen.findViewById(R.id.txtTransactionNumber)).setText(utr);
        ((EditText) screen.findViewById(R.id.txtAmount)).setText("2500");
        ((EditText) screen.findViewById(R.id.txtRemark)).setText(remark);
        screen.findViewById(R.id.btnSendRequest).performClick();
        settle();
    }

    @Test
    public void requestIsRecordedAndTheScreenCloses() {
        FundRequest screen = open();
        assertEquals("Minimum amount is ₹ 100", ((TextInputLayout) screen.findViewById(R.id.ipAmount)).getHelperText().toString());

        fill(screen, "NEFT77001", "Deposit at branch");

        Map<String, Object> sent = state.fundRequests.get(0);
        assertEquals("Canara Bank - 4412", sent.get("from_bank"));
        assertEquals("HDFC Bank - Current A/c 50200012345678", sent.get("to_bank"));
        assertEquals("3", sent.get("payment_mode"));
        assertEquals("2026-12-05", sent.get("payment_date"));
        assertEquals("2500.00", sent.get("amount"));
        assertEquals("PROCESSING", sent.get("status"));
        assertEquals("Fund request sent successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aReferenceSentBeforeIsRefused() {
        fill(open(), "NEFT77001", "First");
        // Same user still logged in, so the second request reuses the same reference.
        FundRequest again = Robolectric.buildActivity(FundRequest.class).setup().get();
        settle();
        fill(again, "NEFT77001", "Second");

        // The duplicate reference is refused by the server, leaving one request.
        assertEquals(1, state.fundRequests.size());
        assertEquals("A fund request with this Bank UTR number already exists", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
    }

    @Test
    public void emptyRemarkShowsTheAppsMessage() {
        FundRequest screen = open();
        fill(screen, "NEFT77002", "");
        // An empty remark is stopped on the field, before anything reaches the server.
        assertEquals("Please enter remark", ((EditText) screen.findViewById(R.id.txtRemark)).getError().toString());
        assertTrue(state.fundRequests.isEmpty());
    }
}
