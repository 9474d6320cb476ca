/*
 * Checks the wrong-recharge report form. Each test first records a 300 DTH debit to a number for
 * operator 22, then picks an operator from the grid, fills in the wrong number, the correct number
 * and a description, and submits. A report matching that recharge is stored and closes the form;
 * one naming the other operator is refused and stores nothing; empty or identical fields are
 * caught on the form without any request.
 */
package com.fennotro.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.GridView;

import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.ServerTestBase;
import server.State;

/** Wrong DTH recharge: report a recharge sent to a wrong customer number. */
public class DTHWrongRechargeTest extends ServerTestBase {

    private DTHWrongRecharge open() {
        State.User u = register("9876500001", "pass1234", "1234", 500);
        State.Txn t = state.debit(u, "DTH", "Dish TV", "0123456788", 300);
        // The recharge is found by operator as well as number, so the operator id is put on the
        // transaction; the same number under grid position 0 is refused.
        t.extra.put("operator_id", "22");
        loginAs(u);
        DTHWrongRecharge screen = Robolectric.buildActivity(DTHWrongRecharge.class).setup().get();
        settle();
        return screen;
    }

    /**
     * operator is a grid position, not an operator id.
     */
    private void submit(DTHWrongRecharge screen, int operator, String wrong, String right, String description) {
        GridView grid = screen.findViewById(R.id.gvOperators);
        grid.getAdapter().getView(operator, null, grid).performClick();
        ((EditText) screen.findViewById(R.id.txtWrongNumber)).setText(wrong);
        ((EditText) screen.findViewById(R.id.txtRightNumber)).setText(right);
        ((EditText) screen.findViewById(R.id.txtDescription)).setText(description);
        screen.findViewById(R.id.btnSubmit).performClick();
        // settle() lets the submit request finish before the caller checks the toast.
        settle();
    }

    @Test
    public void reportOfARechargeMadeIsSubmitted() {
        DTHWrongRecharge screen = open();
        assertEquals(3, ((GridView) screen.findViewById(R.id.gvOperators)).getAdapter().getCount());

        submit(screen, 1, "0123456788", "0123456789", "Last digit typed wrong");

        assertEquals("Submitted", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // open() stores no reports, so the first row of the table is the one just submitted.
        Map<String, Object> row = state.table("wrong_recharges").get(0);
        assertEquals("0123456789", row.get("correct_number"));
    }

    @Test
    public void reportOfANumberNeverRechargedIsRefused() {
        DTHWrongRecharge screen = open();
        submit(screen, 0, "0123456788", "0123456789", "Wrong operator");

        assertEquals("Recharge of incorrect number not found", ShadowToast.getTextOfLatestToast());
        assertTrue(!screen.isFinishing());
        assertTrue(state.table("wrong_recharges").isEmpty());
    }

    @Test
    public void sameNumbersOrEmptyFieldsAreCaughtBeforeSending() {
        DTHWrongRecharge screen = open();
        screen.findViewById(R.id.btnSubmit).performClick();
        // With no operator chosen the form stops with a toast before checking any field.
        assertEquals("Please select operator", ShadowToast.getTextOfLatestToast());

        submit(screen, 1, "0123456788", "0123456788", "Same");
        assertEquals("Incorrect and correct number cannot be same",
                ((EditText) screen.findViewById(R.id.txtRightNumber)).getError().toString());
        // server.calls lists the request names sent, so the absence of the submit name shows the
        // checks stopped the request.
        assertTrue(!server.calls.contains("DTH_WRONG_RECHARGE_SUBMIT"));
    }
}
