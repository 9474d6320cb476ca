package com.fennotro.money_transfer.matm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fennotro.HomeActivity;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.User;
import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.money_transfer.matm.teldevik.MATMActivity;
import com.fennotro.money_transfer.matm.teldevik.MATMMenu;
import com.google.android.gms.location.LocationResult;
import com.google.android.material.chip.ChipGroup;
import com.sr_plus.R;
import com.teldevik.microatmlib.activities.HostActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.core.AppHelper;
import server.Screens;
import server.ServerTestBase;
import server.State;

/** Micro-ATM balance enquiry: from the banking screen's tile to a receipt without an amount, and its print. */
public class MicroATMRulesTest extends ServerTestBase {

    @Test
    public void balanceEnquiryFromTheBankingTileEndsOnTheReceipt() {
        State.User me = register("9876500024", "pass1234", "1234", 100);
        loginAs(me);
        AppHelper.currentUser = new User();
        AppHelper.currentUser.setId("RT" + me.customerId);
        AppHelper.currentUser.setMobile(me.mobile);
        HomeActivity.serviceStatuses = new ArrayList<>();
        // The banking screen opens for a retailer with AEPS; its micro-ATM card needs both flags.
        for (String s : new String[]{"AEPS", "AePS", "Micro ATM", "MATM"}) HomeActivity.serviceStatuses.add(new ServiceStatus(s, true));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        MoneyTransferAEPSNew banking = Robolectric.buildActivity(MoneyTransferAEPSNew.class).setup().get();
        settle();
        ViewGroup grid = banking.findViewById(R.id.glMATM);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (Screens.visibleText(grid.getChildAt(i)).contains(banking.getString(R.string.micro_atm))) grid.getChildAt(i).performClick();
        }
        MATMMenu menu = follow(banking);
        menu.findViewById(R.id.balanceEnquiryFrame).performClick();
        MATMActivity screen = follow(menu);
        assertEquals(View.GONE, screen.amountLayout.getVisibility());

        Location here = new Location("gps");
        here.setLatitude(28.61);
        here.setLongitude(77.2);
        screen.locationCallback.onLocationResult(LocationResult.create(Collections.singletonList(here)));
        ((EditText) screen.findViewById(R.id.txtMobileNumber)).setText("9123456780");
        ((EditText) screen.findViewById(R.id.txtRemark)).setText("Balance");
        ((ChipGroup) screen.findViewById(R.id.chip_group)).check(R.id.chip2);
        screen.termsCheckBox.setChecked(true);
        screen.findViewById(R.id.btnProceed).performClick();
        settle();
        Intent toDevice = shadowOf(screen).getNextStartedActivity();
        assertEquals("0", toDevice.getStringExtra("amount"));
        assertEquals(2, toDevice.getIntExtra("deviceManufacturerId", 0));

        HostActivity.answerNext(new Intent().putExtra("status", true).putExtra("message", "Balance fetched")
                .putExtra("data:transAmount", "0.00").putExtra("data:balAmount", "8500.00")
                .putExtra("data:bankRrn", "412300002").putExtra("data:txnid", "MATM1002")
                .putExtra("data:transType", "BE").putExtra("data:cardNumber", "XXXXXXXXXXXX4321")
                .putExtra("data:bankName", "State Bank of India"));
        HostActivity device = Robolectric.buildActivity(HostActivity.class, toDevice).setup().get();
        shadowOf(screen).receiveResult(toDevice, shadowOf(device).getResultCode(), shadowOf(device).getResultIntent());
        MATMReceipt receipt = follow(screen);
        List<String> shown = Screens.visibleText(receipt);
        assertTrue(shown.toString(), shown.contains("8500.00"));
        assertTrue(shown.contains(receipt.getString(R.string.balance_enquiry)));
        assertFalse(shown.contains("0.00"));

        // Print draws the receipt for its PDF (the PDF itself needs Android's native PDF writer,
        // which Robolectric lacks; the code logs that and goes on).
        receipt.findViewById(R.id.btnPrint).performClick();
        assertTrue(receipt.receiptBitmap.getHeight() > 0);
    }
}
