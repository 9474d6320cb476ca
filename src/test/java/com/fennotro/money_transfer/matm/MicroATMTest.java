package com.fennotro.money_transfer.matm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.widget.EditText;

import com.fennotro.money_transfer.matm.teldevik.MATMActivity;
import com.fennotro.money_transfer.matm.teldevik.MATMMenu;
import com.google.android.gms.location.LocationResult;
import com.google.android.material.chip.ChipGroup;
import com.sr_plus.R;
import com.teldevik.microatmlib.activities.HostActivity;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.core.AppHelper;
import server.Screens;
import server.ServerTestBase;
import server.State;

/** Micro-ATM: from the menu card through the card reader (HostActivity) to the receipt. */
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

    @Test
    public void cashWithdrawalEndsOnTheReceipt() {
        State.User me = register("9876500021", "pass1234", "1234", 100);
        MATMActivity screen = open(me);
        screen.findViewById(R.id.btnProceed).performClick();
        settle();

        Intent toDevice = shadowOf(screen).getNextStartedActivity();
        assertEquals(HostActivity.class.getName(), toDevice.getComponent().getClassName());
        assertEquals("jwt-" + me.customerId, toDevice.getStringExtra("apiKey"));
        assertEquals("1500", toDevice.getStringExtra("amount"));
        assertEquals(1, toDevice.getIntExtra("deviceManufacturerId", 0));
        HostActivity.answerNext(new Intent().putExtra("status", true).putExtra("message", "Transaction successful")
                .putExtra("data:transAmount", "1500.00").putExtra("data:balAmount", "8500.00")
                .putExtra("data:bankRrn", "412300001").putExtra("data:txnid", "MATM1001")
                .putExtra("data:transType", "CW").putExtra("data:cardNumber", "XXXXXXXXXXXX4321")
                .putExtra("data:bankName", "State Bank of India"));
        HostActivity device = Robolectric.buildActivity(HostActivity.class, toDevice).setup().get();
        shadowOf(screen).receiveResult(toDevice, shadowOf(device).getResultCode(), shadowOf(device).getResultIntent());

        MATMReceipt receipt = follow(screen);
        List<String> shown = Screens.visibleText(receipt);
        assertTrue(shown.toString(), shown.contains("1500.00"));
        assertTrue(shown.contains("MATM1001"));
        assertTrue(shown.contains(receipt.getString(R.string.success)));
        assertTrue(screen.isFinishing());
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
