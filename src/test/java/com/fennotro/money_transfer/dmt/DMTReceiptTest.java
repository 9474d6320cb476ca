/*
 * Opens the receipt screen straight from an intent carrying the extras the transfer screen would
 * send, with no server call. It then checks the total, the fee, and which rows are hidden. Only
 * the beneficiary code, bank, amount, success amount and fee vary between cases; the other extras
 * are fixed.
 */
package com.fennotro.money_transfer.dmt;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.ServerTestBase;

/** The DMT receipt: the total it shows and the rows it hides, from what the transfer screen hands it. */
public class DMTReceiptTest extends ServerTestBase {

    /**
     * Builds the intent with every receipt extra as a string, then creates, starts and resumes the
     * activity through setup() and returns it ready to read.
     */
    private DMTReceipt open(String beneficiaryCode, String bank, String amount, String success, String ccf) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DMTReceipt.class);
        intent.putExtra("BeneficiaryCode", beneficiaryCode);
        intent.putExtra("BeneficiaryName", "Ravi Kumar");
        intent.putExtra("AccountNumber", "123456789012");
        intent.putExtra("Bank", bank);
        intent.putExtra("IFSCode", "SBIN0000001");
        intent.putExtra("Mode", "IMPS");
        intent.putExtra("Amount", amount);
        intent.putExtra("ReferenceNumber", "100000000001");
        intent.putExtra("RequestID", "TXN1001");
        intent.putExtra("Message", "");
        intent.putExtra("SuccessAmount", success);
        intent.putExtra("FailedAmount", "0");
        intent.putExtra("CCF", ccf);
        // Status comes from the app's own resources, so it equals R.string.success whatever text
        // that resource holds.
        intent.putExtra("Status", RuntimeEnvironment.getApplication().getString(R.string.success));
        return Robolectric.buildActivity(DMTReceipt.class, intent).setup().get();
    }

    private static String text(DMTReceipt r, int id) {
        return ((TextView) r.findViewById(id)).getText().toString();
    }

    @Test
    public void totalIsTheAmountSentPlusTheFee() {
        DMTReceipt full = open("B1001", "State Bank of India", "1000", "1000.00", "10.00");
        // The total is the success amount plus the fee, 1000.00 + 10.00, and a whole result is
        // shown without decimals as "1010"; the fee likewise shows as "10".
        assertEquals("1010", text(full, R.id.tvTotalAmount));
        assertEquals("10", text(full, R.id.tvCCF));
        assertEquals("State Bank of India", text(full, R.id.tvBank));

        // Nothing reported as sent: the total falls back to the amount asked for.
        DMTReceipt none = open("B1001", "State Bank of India", "2500.50", "0", "25.01");
        // With a success amount of "0" the amount asked for is used instead: 2500.50 + 25.01 =
        // 2525.51.
        assertEquals("2525.51", text(none, R.id.tvTotalAmount));
    }

    @Test
    public void missingBeneficiaryCodeAndBankHideTheirRows() {
        // The literal string "null" as the code and an empty bank both count as missing; the IFSC,
        // which is still set, keeps its row.
        DMTReceipt r = open("null", "", "500", "500", "10");
        assertEquals(View.GONE, r.findViewById(R.id.beneCodeLayout).getVisibility());
        assertEquals(View.GONE, r.findViewById(R.id.bankLayout).getVisibility());
        assertEquals(View.VISIBLE, r.findViewById(R.id.ifscLayout).getVisibility());
    }
}
