/*
 * Builds the receipt screen from a Transaction passed as the Transaction extra and checks which
 * values reach which views. Going by the two cases tested, status code 1 shows as Success and 2 as
 * Failed, and the consumer-name row is shown when a name is given and hidden when it is empty.
 */
package com.fennotro.recharge;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fennotro.data.Transaction;
import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.ServerTestBase;

/** The receipt of a bill payment, as the transaction history opens it. */
public class BillPaymentReceiptTest extends ServerTestBase {

    private BillPaymentReceipt open(Transaction t) {
        loginAs(register("9876500001", "pass1234", "1234", 500));
        // putExtra accepts an object only through its Parcelable or Serializable overload, so
        // Transaction must be one of these.
        Intent intent = new Intent().putExtra("Transaction", t);
        intent.setClassName("com.sr_plus", BillPaymentReceipt.class.getName());
        BillPaymentReceipt screen = Robolectric.buildActivity(BillPaymentReceipt.class, intent).setup().get();
        settle();
        return screen;
    }

    /**
     * Any view at that id that is not a TextView fails the cast with ClassCastException.
     */
    private static String text(BillPaymentReceipt screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void paidBillShowsItsDetailsAndStatus() {
        // The fourth argument is the status code and the last is the consumer name, as the asserts
        // below read them back.
        BillPaymentReceipt screen = open(new Transaction("31", "City Power", "100200300", "1", "842.50", "TXN1001",
                "12/12/2026 10:15:00 AM", "OPREF77", "0", "", "Electricity", "Bill paid", "citypower.png", "Asha Rao"));

        assertEquals("City Power", text(screen, R.id.tvOperatorName));
        assertEquals("100200300", text(screen, R.id.tvConsumerNumber));
        assertEquals("842.50", text(screen, R.id.tvAmount));
        assertEquals("TXN1001", text(screen, R.id.tvTransactionID));
        assertEquals("Asha Rao", text(screen, R.id.tvConsumerName));
        assertEquals("Success", text(screen, R.id.tvStatus));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.consumerNameLayout).getVisibility());
    }

    @Test
    public void failedPaymentWithoutConsumerNameHidesTheNameRow() {
        // Status 2 with an empty consumer name should give a Failed status and no name row.
        BillPaymentReceipt screen = open(new Transaction("31", "City Power", "100200300", "2", "842.50", "TXN1002",
                "12/12/2026 10:20:00 AM", "", "0", "", "Electricity", "Biller down", "citypower.png", ""));

        assertEquals("Failed", text(screen, R.id.tvStatus));
        assertEquals(View.GONE, screen.findViewById(R.id.consumerNameLayout).getVisibility());
    }
}
