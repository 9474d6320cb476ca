package com.fennotro.money_transfer.matm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotro.money_transfer.matm.teldevik.MATMActivity;
import com.fennotro.money_transfer.matm.teldevik.MATMMenu;
import com.fennotro.money_transfer.matm.teldevik.MATMTransactionHistoryDetails;
import com.google.android.gms.location.LocationResult;
import com.google.android.material.chip.ChipGroup;
import com.sr_plus.R;
import com.teldevik.microatmlib.activities.HostActivity;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.core.AppHelper;
import server.Screens;
import server.ServerTestBase;
import server.State;

/** Micro-ATM: from the menu card through the card reader (HostActivity) to the receipt, and the transaction history. */
public class MicroATMTest extends ServerTestBase {

    private MATMActivity open(State.User me) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        loginAs(me);
        AppHelper.currentUser.setId(me.customerId);
        MATMMenu menu = Robolectric.buildActivity(MATMMenu.class).setup().get();
        menu.findViewById(R.id.cashWithdrawalFrame).performClick();
        MATMActivity screen = follow(menu);
        Location here = new Location("gps");
        here.setLatitude(28.61);
        here.setLongitude(77.2);
        screen.locationCallback.onLocationResult(LocationResult.create(Collections.singletonList(here)));
        ((EditText) screen.findViewById(R.id.txtMobileNumber)).setText("9123456780");
        ((EditText) screen.findViewById(R.id.txtAmount)).setText("1500");
        ((EditText) screen.findViewById(R.id.txtRemark)).setText("Rent");
        ((ChipGroup) screen.findViewById(R.id.chip_group)).check(R.id.chip1);
        screen.termsCheckBox.setChecked(true);
        return screen;
    }

    private Intent toDevice;

    /** A cash withdrawal of 1500 through the form and the card reader, which reads this card and answers this id. */
    private MATMReceipt withdraw(State.User me, String txnId, String card, String bank) {
        MATMActivity screen = open(me);
        screen.findViewById(R.id.btnProceed).performClick();
        settle();
        toDevice = shadowOf(screen).getNextStartedActivity();
        HostActivity.answerNext(new Intent().putExtra("status", true).putExtra("message", "Transaction successful")
                .putExtra("data:transAmount", "1500.00").putExtra("data:balAmount", "8500.00")
                .putExtra("data:bankRrn", "4123" + txnId).putExtra("data:txnid", txnId).putExtra("data:transType", "CW")
                .putExtra("data:cardNumber", card).putExtra("data:cardType", "RuPay").putExtra("data:bankName", bank));
        HostActivity device = Robolectric.buildActivity(HostActivity.class, toDevice).setup().get();
        shadowOf(screen).receiveResult(toDevice, shadowOf(device).getResultCode(), shadowOf(device).getResultIntent());
        MATMReceipt receipt = follow(screen);
        assertTrue(screen.isFinishing());
        return receipt;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void cashWithdrawalEndsOnTheReceipt() {
        State.User me = register("9876500021", "pass1234", "1234", 100);
        MATMReceipt receipt = withdraw(me, "MATM1001", "XXXXXXXXXXXX4321", "State Bank of India");

        assertEquals(HostActivity.class.getName(), toDevice.getComponent().getClassName());
        assertEquals("jwt-" + me.customerId, toDevice.getStringExtra("apiKey"));
        assertEquals("1500", toDevice.getStringExtra("amount"));
        assertEquals(1, toDevice.getIntExtra("deviceManufacturerId", 0));
        List<String> shown = Screens.visibleText(receipt);
        assertTrue(shown.toString(), shown.contains("1500.00"));
        assertTrue(shown.contains("MATM1001"));
        assertTrue(shown.contains(receipt.getString(R.string.success)));
    }

    @Test
    public void theHistoryListsBothWithdrawalsAndOpensOne() {
        State.User me = register("9876500024", "pass1234", "1234", 100);
        withdraw(me, "MATM1001", "XXXXXXXXXXXX4321", "State Bank of India");
        withdraw(me, "MATM1002", "XXXXXXXXXXXX8765", "Canara Bank");

        MATMTransactionHistory history = Robolectric.buildActivity(MATMTransactionHistory.class).setup().get();
        settle();
        String today = new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).format(new Date());
        history.fromDateInput.setText(today);
        history.toDateInput.setText(today);
        history.findViewById(R.id.btnSearch).performClick();
        settle();
        ListView list = history.transactionList;
        assertEquals(2, list.getAdapter().getCount());
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("MATM1002", text(newest, R.id.tvTransactionID));
        assertEquals("XXXXXXXXXXXX8765", text(newest, R.id.tvCardNumber));
        assertEquals("MATM1001", text(list.getAdapter().getView(1, null, list), R.id.tvTransactionID));

        newest.performClick();
        MATMTransactionHistoryDetails details = follow(history);
        assertEquals("4123MATM1002", details.rrnView.getText().toString());
        assertEquals("Canara Bank", details.bankView.getText().toString());
        assertEquals("RuPay", details.cardTypeView.getText().toString());
        assertEquals("CW", details.transactionTypeView.getText().toString());
        assertEquals("1500.00", details.amountView.getText().toString());
        assertEquals(details.getString(R.string.success), details.statusView.getText().toString());

        history.transactionIdInput.setText("MATM1001");
        history.findViewById(R.id.btnSearch).performClick();
        settle();
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void aDeclinedCardStaysOnTheFormWithTheDevicesMessage() {
        MATMActivity screen = open(register("9876500022", "pass1234", "1234", 100));
        screen.findViewById(R.id.btnProceed).performClick();
        settle();
        Intent toDevice = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(toDevice, Activity.RESULT_OK,
                new Intent().putExtra("status", false).putExtra("message", "Card declined"));
        assertEquals("Card declined", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void anEmptyRemarkIsAskedFor() {
        MATMActivity screen = open(register("9876500023", "pass1234", "1234", 100));
        ((EditText) screen.findViewById(R.id.txtRemark)).setText("");
        screen.findViewById(R.id.btnProceed).performClick();
        assertEquals(screen.getString(R.string.please_enter_remark), screen.remarkInput.getError().toString());
    }
}
