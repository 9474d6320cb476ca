/*
 * Drives the alternative mobile and DTH recharge screens to a submitted recharge against the test
 * server from PaymentTestBase. Each flow opens a screen with intent extras and lets the server
 * look up the operator, circle or customer. It then moves to a confirm screen and pays with
 * confirmWithPin, which returns the submitted dialog's texts as a list string. The tests then
 * check the wallet balance. payWithPin gives the media player info first so the dialog's sound
 * plays, while one test leaves it out to cover a popup whose sound cannot be resolved.
 */
package com.fennotro.recharge;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.fennotro.recharge.adisrecharge.AdisDTHActivity;
import com.fennotro.recharge.adisrecharge.AdisMobileActivity;
import com.fennotro.recharge.adisrecharge.AdisMobilePlansActivity;
import com.google.android.material.tabs.TabLayout;
import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import server.Screens;
import server.State;

/** The alternative mobile and DTH recharge screens, each to a submitted recharge. */
public class AdisRechargeTest extends PaymentTestBase {

    /**
     * Media info is provided for every source, so each sound counts as a 100 ms clip before the
     * PIN is confirmed.
     */
    private String payWithPin(Activity screen, Activity confirm, int button) {
        // the submitted dialog plays its sound
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        return confirmWithPin(screen, confirm, button);
    }

    private AdisMobileActivity openPrepaidFor(State.User u, String number) {
        loginAs(u);
        Intent intent = new Intent().putExtra("ServiceType", "Prepaid-Mobile");
        intent.setClassName("com.sr_plus", AdisMobileActivity.class.getName());
        AdisMobileActivity screen = Robolectric.buildActivity(AdisMobileActivity.class, intent).setup().get();
        settle();
        ((EditText) screen.findViewById(R.id.txtMobileNumber)).setText(number);
        settle();
        return screen;
    }

    @Test
    public void mobileNumberFindsOperatorAndPlanTabsThenRecharges() {
        State.User u = register("9876500001", "pass1234", "1234", 500);
        AdisMobileActivity screen = openPrepaidFor(u, "9412345678");
        assertEquals("BSNL", text(screen, R.id.txtOperator));
        assertEquals("Tamil Nadu", text(screen, R.id.txtCircle));

        screen.findViewById(R.id.btnViewPlan).performClick();
        AdisMobilePlansActivity plans = follow(screen);
        TabLayout tabs = plans.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Talktime", tabs.getTabAt(0).getText().toString());
        ViewPager pager = plans.findViewById(R.id.viewPager);
        // The first plan tab's fragment is built directly through the pager adapter, and settle()
        // lets its plan list load before a row is tapped.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
        settle();
        ListView list = page.getView().findViewById(R.id.lvPlans);
        list.getAdapter().getView(0, null, list).performClick();
        // The chosen plan is returned to the recharge screen as a result, filling the amount field
        // with the plan's 107.
        answer(screen, plans);
        assertEquals("107", text(screen, R.id.txtAmount));

        screen.findViewById(R.id.btnProceed).performClick();
        MobileRechargeConfirm confirm = follow(screen);
        assertEquals("[Recharge request submitted, 9412345678, BSNL, Tamil Nadu, \u20b9 107, OK]", payWithPin(screen, confirm, R.id.btnConfirm));
        // The recharge takes 500 − 107 = 393 from the wallet and records the operator on the
        // newest transaction.
        assertEquals(393.0, u.balance, 0.001);
        assertEquals("BSNL", state.transactionsOf(u).get(0).operator);
    }

    @Test
    public void submittedPopupShowsWhenItsSoundCannotBeResolved() {
        State.User u = register("9876500001", "pass1234", "1234", 500);
        AdisMobileActivity screen = openPrepaidFor(u, "9412345678");
        ((EditText) screen.findViewById(R.id.txtAmount)).setText("107");
        screen.findViewById(R.id.btnProceed).performClick();
        MobileRechargeConfirm confirm = follow(screen);
        // No media info is given, so Robolectric resolves no ringtone for the popup's sound.
        assertEquals("[Recharge request submitted, 9412345678, BSNL, Tamil Nadu, \u20b9 107, OK]", confirmWithPin(screen, confirm, R.id.btnConfirm));
    }

    @Test
    public void dthNumberFindsOperatorAndCustomerThenRecharges() {
        State.User u = register("9876500001", "pass1234", "1234", 500);
        loginAs(u);
        Intent intent = new Intent().putExtra("OperatorName", "Dish TV").putExtra("OperatorID", "22");
        intent.setClassName("com.sr_plus", AdisDTHActivity.class.getName());
        AdisDTHActivity screen = Robolectric.buildActivity(AdisDTHActivity.class, intent).setup().get();
        settle();
        // Opened with operator extras, the DTH screen shows the check-operator button.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnCheckOperator).getVisibility());
        screen.findViewById(R.id.btnCustomerInfo).performClick();
        // An empty customer id is rejected with a field error before any lookup.
        assertEquals("Please enter Customer id", ((EditText) screen.findViewById(R.id.txtCustomerNumber)).getError().toString());
        ((EditText) screen.findViewById(R.id.txtCustomerNumber)).setText("0123456789");

        screen.findViewById(R.id.btnCustomerInfo).performClick();
        settle();
        LinearLayout rows = screen.findViewById(R.id.billLayout);
        // The customer lookup fills five key/value rows, customer name first, and sets the amount
        // to 399.
        assertEquals(5, rows.getChildCount());
        View first = rows.getChildAt(0);
        assertEquals("Customer Name", ((TextView) first.findViewById(R.id.tvKey)).getText().toString());
        assertEquals("Sita Devi", ((TextView) first.findViewById(R.id.tvValue)).getText().toString());
        assertEquals("399", text(screen, R.id.txtAmount));

        screen.findViewById(R.id.btnPlan).performClick();
        // The plan dialog's heavy-refresh button sends a request, and its reply is shown in a
        // newer dialog that includes the customer's name.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnHeavyRefresh).performClick();
        settle();
        String refreshed = Screens.visibleText(ShadowDialog.getLatestDialog()).toString();
        assertEquals(true, refreshed.contains("Heavy refresh request accepted") && refreshed.contains("Sita Devi"));

        screen.findViewById(R.id.btnProceed).performClick();
        DTHCustomerInfo pay = follow(screen);
        assertEquals("[Recharge request submitted, 0123456789, Dish TV, \u20b9 399, OK]", payWithPin(screen, pay, R.id.btnPay));
        // Paying the DTH amount leaves 500 − 399 = 101.
        assertEquals(101.0, u.balance, 0.001);
    }

    @Test
    public void postpaidBillIsViewedAndPaid() {
        State.User u = register("9876500001", "pass1234", "1234", 1000);
        loginAs(u);
        // Opened as a repeat of a postpaid payment (its operator picker is handed no list).
        Intent intent = new Intent().putExtra("ServiceType", "Postpaid-Mobile").putExtra("Number", "9812345678")
                .putExtra("Operator", "Airtel Postpaid").putExtra("OperatorID", "11").putExtra("Circle", "Delhi NCR")
                .putExtra("CircleID", "1").putExtra("Amount", "");
        intent.setClassName("com.sr_plus", AdisMobileActivity.class.getName());
        AdisMobileActivity screen = Robolectric.buildActivity(AdisMobileActivity.class, intent).setup().get();
        settle();
        // Viewing the postpaid bill goes straight to the confirm screen, which shows the bill as
        // 499.00.
        screen.findViewById(R.id.btnViewPostpaidBill).performClick();
        settle();
        MobileRechargeConfirm confirm = follow(screen);
        assertEquals("499.00", text(confirm, R.id.tvBillAmount));
        assertEquals(true, payWithPin(screen, confirm, R.id.btnConfirm).startsWith("[Recharge request submitted, 9812345678, Airtel Postpaid"));
        // Paying the bill leaves 1000 − 499 = 501.
        assertEquals(501.0, u.balance, 0.001);
    }
}
