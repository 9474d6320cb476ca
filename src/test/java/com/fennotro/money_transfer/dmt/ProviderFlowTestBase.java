package com.fennotro.money_transfer.dmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import java.util.Collections;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import server.ServerTestBase;

/** Steps the DMT providers' flow tests share: screens opened for a result, typing, a location fix, paying. */
public abstract class ProviderFlowTestBase extends ServerTestBase {

    /** Opens the screen the given one started for a result. */
    protected <T extends Activity> T openForResult(Activity from, Class<T> type) {
        // Robolectric removes the intent it returns, so a later call reaches the next screen
        // started for a result.
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        // Fails here, before anything is built, if the screen started some other activity than the
        // expected type.
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        T a = Robolectric.buildActivity(type, next.intent).setup().get();
        settle();
        return a;
    }

    /** Hands a finished screen's result back to the one that opened it. */
    protected void returnResult(Activity from, Activity to) {
        // A screen that rejected its input and stayed open fails here, rather than passing back an
        // empty result.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        settle();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Delivers one fixed location straight to the screen's callback, with no location service
     * involved.
     */
    protected static void locate(LocationCallback callback) {
        Location here = new Location("gps");
        here.setLatitude(18.5204);
        here.setLongitude(73.8567);
        callback.onLocationResult(LocationResult.create(Collections.singletonList(here)));
    }

    /** After the transfer click: confirms, answers the PIN screen and opens what follows (the receipt, or an OTP screen). */
    protected <T extends Activity> T confirmWithPin(Activity transfer) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The PIN screen (its own tests) answers with Status true once the PIN is right.
        Intent pin = shadowOf(transfer).getNextStartedActivityForResult().intent;
        // Only the Status extra is sent back; the PIN screen itself never runs.
        shadowOf(transfer).receiveResult(pin, Activity.RESULT_OK, new Intent().putExtra("Status", true));
        settle();
        return follow(transfer);
    }
}
