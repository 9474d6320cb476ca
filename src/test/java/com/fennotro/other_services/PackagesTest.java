/*
 * Drives a distributor's package screens, opened from the Settings tile, with Robolectric and the
 * test server. The tests add a package and see it join the list, and check the name and type
 * errors and the package limit. They also edit one service's commission for a package, save it and
 * reopen it. Results between screens are handed back by hand with receiveResult, since Robolectric
 * does not deliver them itself.
 */
package com.fennotro.other_services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.other_services.create_package.CreatePackage;
import com.fennotro.other_services.create_package.EditCommission;
import com.fennotro.other_services.create_package.EditPackage;
import com.fennotro.other_services.create_package.EditPackageDetails;
import com.fennotro.other_services.create_package.Packages;
import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.ServerTestBase;

import static org.robolectric.Shadows.shadowOf;

/** A distributor who may create packages (Settings, "Create package") lists them and adds one. */
public class PackagesTest extends ServerTestBase {

    /**
     * Builds each row view from the adapter in order and collects its package name.
     */
    private static List<String> names(Packages screen) {
        ListView list = screen.findViewById(R.id.lvPackages);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.add(((TextView) row.findViewById(R.id.tvPackageName)).getText().toString());
        }
        return out;
    }

    /**
     * The role is set before loginAs, so the Create package tile is offered and opens Packages.
     */
    private Packages open() {
        server.State.User me = register("9876522000", "pass1234", "1234", 0);
        me.customerType = "Distributor";
        loginAs(me);
        return settingsTile(R.string.create_package);
    }

    @Test
    public void createdPackageJoinsTheList() {
        Packages screen = open();
        // Four packages are listed at first, and this user sees the add button.
        assertEquals(4, names(screen).size());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fabAddPackage).getVisibility());

        screen.findViewById(R.id.fabAddPackage).performClick();
        Intent next = shadowOf(screen).getNextStartedActivityForResult().intent;
        CreatePackage create = Robolectric.buildActivity(CreatePackage.class, next).setup().get();
        ((TextView) create.findViewById(R.id.txtPackageName)).setText("super retail");
        ((TextView) create.findViewById(R.id.txtCustomerType)).setText(create.getString(R.string.retailer));
        // Add asks for confirmation, and only the dialog's positive button sends the package.
        create.findViewById(R.id.btnAdd).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        assertEquals(create.getString(R.string.package_created_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(create.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(create).getResultCode());

        // The list gets the create screen's result by hand and then shows the new package.
        shadowOf(screen).receiveResult(next, android.app.Activity.RESULT_OK, shadowOf(create).getResultIntent());
        settle();
        List<String> names = names(screen);
        assertEquals(5, names.size());
        // "super retail" is stored upper-cased and joins at the end of the list.
        assertEquals("SUPER RETAIL", names.get(4));
    }

    @Test
    public void packageNeedsANameAndATypeAndTheLimitHolds() {
        Packages screen = open();
        screen.findViewById(R.id.fabAddPackage).performClick();
        Intent next = shadowOf(screen).getNextStartedActivityForResult().intent;
        CreatePackage create = Robolectric.buildActivity(CreatePackage.class, next).setup().get();
        create.findViewById(R.id.btnAdd).performClick();
        // The name is checked first as a field error, then the customer type as a toast.
        assertEquals(create.getString(R.string.please_enter_package_name), ((TextView) create.findViewById(R.id.txtPackageName)).getError());
        ((TextView) create.findViewById(R.id.txtPackageName)).setText("P");
        create.findViewById(R.id.btnAdd).performClick();
        assertEquals(create.getString(R.string.please_select_customer_type), ShadowToast.getTextOfLatestToast());

        ((TextView) create.findViewById(R.id.txtCustomerType)).setText(create.getString(R.string.customer));
        // Seven confirmed adds in a row: the last is refused with the limit toast, and the
        // packages table ends at 10 rows.
        for (int i = 0; i < 7; i++) {
            create.findViewById(R.id.btnAdd).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
        }
        assertEquals(create.getString(R.string.package_limit_error), ShadowToast.getTextOfLatestToast());
        assertEquals(10, state.table("packages").size());
    }

    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /** Opens the package's first service (Mobile) from the edit screen. */
    private EditPackageDetails mobile(EditPackage edit) {
        ListView services = edit.findViewById(R.id.lvServices);
        // Clicking the first service row starts the details screen for a result.
        services.getAdapter().getView(0, null, services).performClick();
        return Robolectric.buildActivity(EditPackageDetails.class, shadowOf(edit).getNextStartedActivityForResult().intent).setup().get();
    }

    @Test
    public void editOpensThePackagesServicesGroupedByService() {
        Packages screen = open();
        ListView list = screen.findViewById(R.id.lvPackages);
        // Row 1's edit button opens the package titled RETAILER GOLD.
        list.getAdapter().getView(1, null, list).findViewById(R.id.btnEdit).performClick();
        Intent next = shadowOf(screen).getNextStartedActivityForResult().intent;
        EditPackage edit = Robolectric.buildActivity(EditPackage.class, next).setup().get();
        settle();
        assertEquals("RETAILER GOLD", edit.getSupportActionBar().getTitle().toString());
        ListView services = edit.findViewById(R.id.lvServices);
        assertEquals(2, services.getCount());
        assertEquals("Mobile", ((TextView) services.getAdapter().getView(0, null, services).findViewById(R.id.textView)).getText().toString());
        assertEquals("DTH", ((TextView) services.getAdapter().getView(1, null, services).findViewById(R.id.textView)).getText().toString());

        // Mobile's rows; Airtel's given commission is edited, checked against the user's own, and saved.
        EditPackageDetails mobile = mobile(edit);
        ListView rows = mobile.findViewById(R.id.lvCommission);
        // Airtel's row shows a percent of 2.50 and is active, and the second row shows a flat ₹
        // 2.00.
        assertEquals("2.50 %", text(rows, 0, R.id.tvCommission));
        assertEquals(mobile.getString(R.string.given_commission), text(rows, 0, R.id.tvGivenCommissionLabel));
        assertEquals(mobile.getString(R.string.active), text(rows, 0, R.id.tvStatus));
        assertEquals(mobile.getString(R.string.rupee) + " 2.00", text(rows, 1, R.id.tvGivenCommission));
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.btnEdit).performClick();
        Intent toCommission = shadowOf(mobile).getNextStartedActivityForResult().intent;
        EditCommission commission = Robolectric.buildActivity(EditCommission.class, toCommission).setup().get();
        TextView given = commission.findViewById(R.id.txtGivenCommission);
        // 3 is above the user's own Airtel commission of 2.50 %, so it is refused with a field
        // error; 1.75 is accepted.
        given.setText("3");
        commission.findViewById(R.id.btnOk).performClick();
        assertEquals(commission.getString(R.string.commission_message), given.getError());
        given.setText("1.75");
        commission.findViewById(R.id.btnOk).performClick();
        // After the result is handed back, the row shows 1.75 % with no reload from the server.
        shadowOf(mobile).receiveResult(toCommission, android.app.Activity.RESULT_OK, shadowOf(commission).getResultIntent());
        assertEquals("1.75 %", text(rows, 0, R.id.tvGivenCommission));
        mobile.findViewById(R.id.btnProceed).performClick();
        // Proceed sends the edited rows up to the edit screen, and Update with confirmation saves
        // the package.
        shadowOf(edit).receiveResult(mobile.getIntent(), android.app.Activity.RESULT_OK, shadowOf(mobile).getResultIntent());
        edit.findViewById(R.id.btnUpdate).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(edit.getString(R.string.package_updated_successfully), ShadowToast.getTextOfLatestToast());

        // The same intent is reopened and still shows 1.75 %, so the change was stored on the
        // server.
        EditPackage reopened = Robolectric.buildActivity(EditPackage.class, next).setup().get();
        settle();
        ListView saved = mobile(reopened).findViewById(R.id.lvCommission);
        assertEquals("1.75 %", text(saved, 0, R.id.tvGivenCommission));
    }
}
