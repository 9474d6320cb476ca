/*
 * Drives the dispute screens with Robolectric against the test server's state. A registered user
 * is debited for a recharge, and the dispute summary is opened. openDispute follows the summary's
 * add button into a Dispute screen and enters a transaction id. One test submits a comment and
 * passes the dispute's result back to the summary, which then lists a pending row. The other test
 * covers an unknown id, an empty comment and a second dispute on the same recharge.
 */
package com.fennotro.other_services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.ServerTestBase;
import server.State;

/** A retailer raises a dispute on a recharge from the dispute summary and sees it listed. */
public class DisputeTest extends ServerTestBase {

    /**
     * Builds Dispute from the intent the summary started for a result, so the summary is the
     * screen that later receives the result. The focus listener is called directly with hasFocus
     * false because setText alone never fires a focus change. settle runs before the screen is
     * returned, so callers see the outcome of the lookup.
     */
    private Dispute openDispute(DisputeSummary summary, String txnId) {
        summary.findViewById(R.id.fabDispute).performClick();
        Intent next = shadowOf(summary).getNextStartedActivityForResult().intent;
        Dispute dispute = Robolectric.buildActivity(Dispute.class, next).setup().get();
        EditText txn = dispute.findViewById(R.id.txtTransactionID);
        txn.setText(txnId);
        // the field losing focus looks the transaction up
        txn.getOnFocusChangeListener().onFocusChange(txn, false);
        settle();
        return dispute;
    }

    @Test
    public void raisedDisputeIsListedAsPending() {
        State.User me = register("9876533000", "pass1234", "1234", 500);
        loginAs(me);
        State.Txn recharge = state.debit(me, "Mobile Recharge", "Airtel", "9876500000", 199);

        DisputeSummary summary = Robolectric.buildActivity(DisputeSummary.class).setup().get();
        settle();
        // The user was registered just above, so no disputes exist yet and the list starts empty.
        assertEquals(0, ((ListView) summary.findViewById(R.id.lvDisputeList)).getCount());

        Dispute dispute = openDispute(summary, recharge.id);
        // The submit button is visible for a known id; the second test shows it stays GONE for an
        // unknown one.
        assertEquals(View.VISIBLE, dispute.findViewById(R.id.btnSubmit).getVisibility());
        ((TextView) dispute.findViewById(R.id.txtComment)).setText("Recharge not received");
        dispute.findViewById(R.id.btnSubmit).performClick();
        settle();
        assertEquals(dispute.getString(R.string.dispute_raised_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(dispute.isFinishing());

        // Robolectric does not pass results between activities on its own, so the dispute's result
        // intent is handed to the summary by hand. After settle, the summary's list holds the new
        // row.
        shadowOf(summary).receiveResult(dispute.getIntent(), Activity.RESULT_OK, shadowOf(dispute).getResultIntent());
        settle();
        ListView list = summary.findViewById(R.id.lvDisputeList);
        assertEquals(1, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        // Each row prefixes the id with "Tx. ID ", and the status reads as the pending string for
        // a new dispute.
        assertEquals("Tx. ID " + recharge.id, ((TextView) row.findViewById(R.id.tvTransactionID)).getText().toString());
        assertEquals(summary.getString(R.string.pending), ((TextView) row.findViewById(R.id.tvStatus)).getText().toString());
        assertEquals("Recharge not received", ((TextView) row.findViewById(R.id.tvMessage)).getText().toString());
    }

    @Test
    public void unknownTransactionAndMissingCommentAreCaught() {
        State.User me = register("9876533001", "pass1234", "1234", 500);
        loginAs(me);
        State.Txn recharge = state.debit(me, "Mobile Recharge", "Airtel", "9876500000", 99);
        DisputeSummary summary = Robolectric.buildActivity(DisputeSummary.class).setup().get();
        settle();

        // TXN9999 is not one of this user's transactions, so the lookup hides submit and puts an
        // error on the id field.
        Dispute dispute = openDispute(summary, "TXN9999");
        assertEquals(View.GONE, dispute.findViewById(R.id.btnSubmit).getVisibility());
        assertEquals(dispute.getString(R.string.transaction_id_not_available), ((EditText) dispute.findViewById(R.id.txtTransactionID)).getError());

        dispute = openDispute(summary, recharge.id);
        // The comment is still empty here, so submit stops at the comment field's error.
        dispute.findViewById(R.id.btnSubmit).performClick();
        assertEquals(dispute.getString(R.string.please_enter_comment), ((EditText) dispute.findViewById(R.id.txtComment)).getError());

        ((TextView) dispute.findViewById(R.id.txtComment)).setText("again");
        dispute.findViewById(R.id.btnSubmit).performClick();
        settle();
        // The dispute just submitted is the first for this recharge; a new screen with the same id
        // is refused with the already-raised toast.
        dispute = openDispute(summary, recharge.id);
        ((TextView) dispute.findViewById(R.id.txtComment)).setText("again");
        dispute.findViewById(R.id.btnSubmit).performClick();
        settle();
        assertEquals(dispute.getString(R.string.dispute_already_raised), ShadowToast.getTextOfLatestToast());
    }
}
