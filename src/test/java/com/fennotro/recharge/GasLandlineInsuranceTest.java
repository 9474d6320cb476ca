/*
 * Pays gas, landline and insurance bills. Each test opens a screen with an operator already picked
 * by grid position, fills its fields and confirms with the PIN. It then checks the receipt dialog
 * text, the wallet and the newest recorded transaction.
 */
package com.fennotro.recharge;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.sr_plus.R;

import org.junit.Before;
import org.junit.Test;

import server.State;

/** Gas, landline and insurance bills from their home tiles: operator, confirm, PIN, wallet debited. */
public class GasLandlineInsuranceTest extends PaymentTestBase {

    private State.User user;

    /**
     * Registers the user with 2000 and logs in before every test, so each test starts from that
     * balance.
     */
    @Before
    public void logIn() {
        user = register("9876500001", "pass1234", "1234", 2000);
        loginAs(user);
    }

    @Test
    public void gasBillIsFetchedAndPaid() {
        Gas screen = openWithOperator(Gas.class, 2);
        assertEquals("Metro Gas", text(screen, R.id.txtOperator));
        set(screen, R.id.txtCustomerID, "5001234567");
        // The bill fetch is started by calling the handler directly with a null view rather than
        // by clicking a button.
        screen.onViewBillClick(null);
        settle();
        GasBillConfirm confirm = follow(screen);
        assertEquals("Ravi Kumar", text(confirm, R.id.tvName));
        assertEquals("615.00", text(confirm, R.id.txtAmount));

        assertEquals("[Bill payment request submitted, 5001234567, Metro Gas, \u20b9 615.00, OK]", confirmWithPin(screen, confirm, R.id.btnConfirm));
        // 2000 less the 615.00 bill leaves 1385.
        assertEquals(1385.0, user.balance, 0.001);
    }

    @Test
    public void landlineBillIsPaid() {
        Landline screen = openWithOperator(Landline.class, 0);
        assertEquals("BSNL Landline", text(screen, R.id.txtOperator));
        screen.findViewById(R.id.btnProceed).performClick();
        // Proceeding with an empty STD code sets an error on that field.
        assertEquals("Please enter std code", ((EditText) screen.findViewById(R.id.txtSTDCode)).getError().toString());
        LandlineBillConfirm confirm = proceed(screen, R.id.txtSTDCode, "022", R.id.txtLandlineNumber, "24567890", R.id.txtAmount, "350");
        assertEquals("24567890", text(confirm, R.id.tvLandlineNumber));

        // The receipt shows the STD code and number joined by a hyphen, 022-24567890; 2000 less
        // 350 leaves 1650.
        assertEquals("[Bill payment request submitted, 022-24567890, BSNL Landline, \u20b9 350, OK]", confirmWithPin(screen, confirm, R.id.btnConfirm));
        assertEquals(1650.0, user.balance, 0.001);
        assertEquals("Landline", state.transactionsOf(user).get(0).service);
    }

    @Test
    public void insurancePremiumIsPaid() {
        Insurance screen = openWithOperator(Insurance.class, 1);
        assertEquals("HDFC Life", text(screen, R.id.txtOperator));
        InsuranceConfirm confirm = proceed(screen, R.id.txtPolicyID, "POL778899", R.id.txtBirthDate, "05/03/1990",
                R.id.txtMobileNumber, "9876500001", R.id.txtAmount, "1200");
        assertEquals("POL778899", text(confirm, R.id.tvPolicyID));

        String dialog = confirmWithPin(screen, confirm, R.id.btnConfirm);
        assertEquals(true, dialog.contains("POL778899"));
        // 2000 less the 1200 premium leaves 800.
        assertEquals(800.0, user.balance, 0.001);
        assertEquals("Insurance", state.transactionsOf(user).get(0).service);
    }
}
