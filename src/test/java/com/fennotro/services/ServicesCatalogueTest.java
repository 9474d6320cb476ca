package com.fennotro.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.GridView;

import com.fennotro.HomeActivity;
import com.fennotro.data.ServiceStatus;
import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.Screens;
import server.ServerTestBase;
import server.State;

/** All services: the FASTag tile, its operators, the form the operator asks for, the payment. */
public class ServicesCatalogueTest extends ServerTestBase {

    @Test
    public void fastagTileLeadsToAFormThatIsPaid() {
        State.User u = register("9876500001", "pass1234", "1234", 1000);
        loginAs(u);
        // PIN entry switched off in the app's settings: the confirm screen pays at once.
        RuntimeEnvironment.getApplication().getSharedPreferences("pin_pref", Context.MODE_PRIVATE).edit()
                .putBoolean("validate_pin", false).commit();
        HomeActivity.serviceStatuses.clear();
        HomeActivity.serviceStatuses.add(new ServiceStatus("FasTag", true));
        HomeActivity.serviceStatuses.add(new ServiceStatus("Google Play", false));

        AllServices all = Robolectric.buildActivity(AllServices.class).setup().get();
        GridLayout utilities = all.findViewById(R.id.glUtilities);
        assertEquals("Fastag", Screens.visibleText(utilities).get(0));
        utilities.getChildAt(0).performClick();

        SelectOperatorNew operators = follow(all);
        GridView list = operators.findViewById(R.id.lvOperators);
        assertEquals(2, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).performClick();

        Service service = follow(operators);
        LinearLayout form = service.findViewById(R.id.parametersLayout);
        assertEquals(2, form.getChildCount());
        ((EditText) form.getChildAt(0).findViewById(R.id.txtParameter)).setText("MH12AB1234");
        ((EditText) form.getChildAt(1).findViewById(R.id.txtParameter)).setText("500");
        service.findViewById(R.id.btnProceed).performClick();

        ServiceConfirm confirm = follow(service);
        confirm.findViewById(R.id.btnConfirm).performClick();
        settle();
        assertTrue(confirm.isFinishing());
        Intent request = shadowOf(service).getNextStartedActivityForResult().intent;
        shadowOf(service).receiveResult(request, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());

        Dialog shown = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.tvOperatorCircle) != null) shown = d;
        }
        assertEquals("[Payment request submitted, MH12AB1234, ICICI FASTag, \u20b9500, OK]", Screens.visibleText(shown).toString());
        assertEquals(500.0, u.balance, 0.001);
        assertEquals("FASTag", state.transactionsOf(u).get(0).service);
        HomeActivity.serviceStatuses.clear();
    }

    private static <T extends android.app.Activity> void answer(android.app.Activity from, T opened) {
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).receiveResult(request, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
    }

    @Test
    public void cableTvFormTakesBoxAndPackageFromTheirLists() {
        State.User u = register("9876500001", "pass1234", "1234", 1000);
        loginAs(u);
        RuntimeEnvironment.getApplication().getSharedPreferences("pin_pref", Context.MODE_PRIVATE).edit()
                .putBoolean("validate_pin", false).commit();
        Intent tile = new Intent().putExtra("ServiceID", "13").putExtra("ServiceName", R.string.cable_tv);
        tile.setClassName("com.sr_plus", SelectOperatorNew.class.getName());
        SelectOperatorNew operators = Robolectric.buildActivity(SelectOperatorNew.class, tile).setup().get();
        settle();
        GridView grid = operators.findViewById(R.id.lvOperators);
        grid.getAdapter().getView(0, null, grid).performClick();
        Service service = follow(operators);
        LinearLayout form = service.findViewById(R.id.parametersLayout);
        assertEquals(4, form.getChildCount());

        form.getChildAt(0).findViewById(R.id.txtParameter).performClick();
        SelectSetTopBox boxes = follow(service);
        ListView boxList = boxes.findViewById(R.id.lvSetTopBox);
        assertEquals(2, boxList.getAdapter().getCount());
        boxList.getAdapter().getView(0, null, boxList).performClick();
        answer(service, boxes);
        settle();
        form.getChildAt(1).findViewById(R.id.txtParameter).performClick();
        SelectDTHBoxPackage packages = follow(service);
        ListView packageList = packages.findViewById(R.id.lvPackage);
        assertEquals(2, packageList.getAdapter().getCount());
        packageList.getAdapter().getView(1, null, packageList).performClick();
        answer(service, packages);
        assertEquals("HD Box", ((EditText) form.getChildAt(0).findViewById(R.id.txtParameter)).getText().toString());
        assertEquals("350", ((EditText) form.getChildAt(3).findViewById(R.id.txtParameter)).getText().toString());

        ((EditText) form.getChildAt(2).findViewById(R.id.txtParameter)).setText("5566778899");
        service.findViewById(R.id.btnProceed).performClick();
        ServiceConfirm confirm = follow(service);
        confirm.findViewById(R.id.btnConfirm).performClick();
        settle();
        assertEquals(650.0, u.balance, 0.001);
        assertEquals("Cable TV", state.transactionsOf(u).get(0).service);
    }
}
