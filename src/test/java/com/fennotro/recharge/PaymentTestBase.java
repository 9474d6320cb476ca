package com.fennotro.recharge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.fennotro.EnterPIN;
import com.sr_plus.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import server.Screens;
import server.ServerTestBase;

/** The steps the recharge and bill tests share: operator, fields, proceed, confirm with the PIN. */
public abstract class PaymentTestBase extends ServerTestBase {

    /**
     * Reads the text from a screen; the overload below reads it from a row or dialog view.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(android.view.View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void set(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /** Hands the result of the screen that `from` opened last back to `from`. */
    static void answer(Activity from, Activity opened) {
        // Taking the next request removes it from the queue, so each screen opened for a result
        // must be answered once, in the order it was opened.
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        // The opened screen must already have set its result code and intent.
        shadowOf(from).receiveResult(request, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
    }

    /** Picks the operator at that place of the screen's operator grid. */
    void chooseOperator(Activity screen, int operator) {
        screen.findViewById(R.id.txtOperator).performClick();
        SelectOperator select = follow(screen);
        GridView grid = select.findViewById(R.id.gvOperators);
        // The row is built outside the grid's own layout, so the click only works if the row has
        // its own listener rather than the grid's item click.
        grid.getAdapter().getView(operator, null, grid).performClick();
        answer(screen, select);
    }

    <T extends Activity> T openWithOperator(Class<T> k, int operator) {
        // setup runs the screen through create, start and resume; settle then lets its server
        // calls finish before the grid is used.
        T screen = Robolectric.buildActivity(k).setup().get();
        settle();
        chooseOperator(screen, operator);
        return screen;
    }

    /** Fills a screen's fields (id, value pairs), proceeds; the screen it opens. */
    <T extends Activity> T proceed(Activity screen, Object... fields) {
        // Fields must alternate an Integer id with a String value. An odd count or a wrong type
        // throws before proceed is pressed.
        for (int i = 0; i < fields.length; i += 2) set(screen, (Integer) fields[i], (String) fields[i + 1]);
        screen.findViewById(R.id.btnProceed).performClick();
        settle();
        return follow(screen);
    }

    /** Presses the confirm screen's button, enters the PIN and hands its result to the confirm screen. */
    void enterPin(Activity confirm, int button) {
        confirm.findViewById(button).performClick();
        EnterPIN pin = follow(confirm);
        set(pin, R.id.otp_view, "1234");
        settle();
        // The PIN result is handed to the confirm screen first. The settle after it lets the
        // payment call finish.
        answer(confirm, pin);
        settle();
    }

    /** A prepaid recharge of a number on the Prepaid screen, with the promocode at that place of the list unless it is -1. */
    protected void recharge(String number, String amount, int promocode) {
        Intent intent = new Intent().putExtra("ServiceType", "Prepaid-Mobile");
        // The class name is set under the app's package so the intent addresses the screen.
        intent.setClassName("com.sr_plus", MobileActivity.class.getName());
        MobileActivity screen = Robolectric.buildActivity(MobileActivity.class, intent).setup().get();
        settle();
        set(screen, R.id.txtMobileNumber, number);
        // Lets whatever entering the number starts finish before the amount is set.
        settle();
        set(screen, R.id.txtAmount, amount);
        screen.findViewById(R.id.btnProceed).performClick();
        MobileRechargeConfirm confirm = follow(screen);
        // -1 skips the promocode list entirely.
        if (promocode >= 0) {
            confirm.findViewById(R.id.tvApplyPromocode).performClick();
            SelectPromocode promos = follow(confirm);
            android.widget.ListView list = promos.findViewById(R.id.lvPromocode);
            list.getAdapter().getView(promocode, null, list).performClick();
            settle();
            answer(confirm, promos);
        }
        confirmWithPin(screen, confirm, R.id.btnConfirm);
    }

    /** Pays with the PIN and hands the result back; the texts of the dialog the screen then shows. */
    String confirmWithPin(Activity screen, Activity confirm, int button) {
        enterPin(confirm, button);
        // The calling screen is answered only after the confirm screen has handled the PIN.
        answer(screen, confirm);
        // Older dialogs stay in the shown list, so only one still showing that has the operator
        // circle view counts as the receipt. If there is none, null is returned.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.tvOperatorCircle) != null) return Screens.visibleText(d).toString();
        }
        return null;
    }
}
