/*
 * Walks service payments from the offers screen or an operator list through the service form, the
 * confirm screen and the PIN screen, then checks the receipt dialog and the balance. It also buys
 * a VIP number and fills a cable TV form from its pick lists. Each step follows the activity the
 * last click started, and answer() hands a screen's result back to the screen that started it.
 * payWithPin() chains the PIN, confirm and service steps in that order and returns the receipt's
 * visible texts.
 */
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

import com.fennotro.EnterPIN;
import com.fennotro.HomeActivity;
import com.fennotro.OffersActivity;
import com.fennotro.data.ServiceStatus;
import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.Screens;
import server.ServerTestBase;
import server.State;

/** All services: a tile, its operators, the form the operator asks for, the payment with the PIN; VIP numbers. */
public class ServicesCatalogueTest extends ServerTestBase {

    /** Pays the confirm screen's amount with the PIN; the texts of the dialog the service screen then shows. */
    private String payWithPin(Service service, ServiceConfirm confirm) {
        // Confirm starts the PIN screen; 1234 is the value each test registers its user with.
        confirm.findViewById(R.id.btnConfirm).performClick();
        EnterPIN pin = follow(confirm);
        ((EditText) pin.findViewById(R.id.otp_view)).setText("1234");
        settle();
        // The PIN result must reach the confirm screen first; only then does the confirm screen
        // finish and pass its own result to the service screen.
        answer(confirm, pin);
        settle();
        assertTrue(confirm.isFinishing());
        answer(service, confirm);
        Dialog shown = null;
        // Keeps the last showing dialog that holds an operator circle view, which picks out the
        // receipt among the dialogs shown in the test.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.tvOperatorCircle) != null) shown = d;
        }
        return Screens.visibleText(shown).toString();
    }

    @Test
    public void electricityTileLeadsToAFormPaidWithThePin() {
        State.User u = register("9876500001", "pass1234", "1234", 1000);
        loginAs(u);
        // serviceStatuses is static, so it is cleared here and again at the end; Electricity is
        // set as available and GAS as not.
        HomeActivity.serviceStatuses.clear();
        HomeActivity.serviceStatuses.add(new ServiceStatus("Electricity", true));
        HomeActivity.serviceStatuses.add(new ServiceStatus("GAS", false));

        OffersActivity offers = Robolectric.buildActivity(OffersActivity.class).setup().get();
        settle();
        LinearLayout cards = offers.findViewById(R.id.offerLayout);
        // The last card on the offers screen opens all services.
        cards.getChildAt(cards.getChildCount() - 1).performClick();  // a promo card
        AllServices all = follow(offers);
        GridLayout bills = all.findViewById(R.id.glBillPayment);
        assertEquals("Electricity", Screens.visibleText(bills).get(0));
        // Electricity is the first visible tile in the bill payment grid.
        bills.getChildAt(0).performClick();

        SelectOperatorNew operators = follow(all);
        GridView list = operators.findViewById(R.id.lvOperators);
        assertEquals(2, list.getAdapter().getCount());
        // Two operators are listed; the second is chosen.
        list.getAdapter().getView(1, null, list).performClick();

        Service service = follow(operators);
        LinearLayout form = service.findViewById(R.id.parametersLayout);
        assertEquals(2, form.getChildCount());
        // Proceeding with an empty form puts an error on the first field instead of moving on.
        service.findViewById(R.id.btnProceed).performClick();
        assertEquals("Please enter Consumer Number.", ((EditText) form.getChildAt(0).findViewById(R.id.txtParameter)).getError().toString());
        ((EditText) form.getChildAt(0).findViewById(R.id.txtParameter)).setText("100200300");
        ((EditText) form.getChildAt(1).findViewById(R.id.txtParameter)).setText("842");
        service.findViewById(R.id.btnProceed).performClick();

        assertEquals("[Payment request submitted, 100200300, State Electricity Board, \u20b9842, OK]", payWithPin(service, follow(service)));
        // 1000 − 842 = 158.
        assertEquals(158.0, u.balance, 0.001);
        assertEquals("Electricity", state.transactionsOf(u).get(0).service);
        HomeActivity.serviceStatuses.clear();
    }

    @Test
    public void googlePlayAndCreditCardTilesListTheirOperatorsAndPay() {
        State.User u = register("9876500001", "pass1234", "1234", 1000);
        loginAs(u);
        HomeActivity h = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        String[][] tiles = {{"Google play store", "9812345678", "250", "Google Play Gift Card"}, {"Credit card", "4111222233334444", "300", "SBI Card"}};
        for (String[] tile : tiles) {
            // Each round starts again from the offers item in the home menu.
            shadowOf(h).clickMenuItem(R.id.miOffers);
            OffersActivity offers = follow(h);
            LinearLayout cards = offers.findViewById(R.id.offerLayout);
            cards.getChildAt(cards.getChildCount() - 1).performClick();
            AllServices all = follow(offers);
            // The tile may sit in either grid, so both grids are searched by visible text and the
            // match is clicked.
            for (int grid : new int[]{R.id.glUtilities, R.id.glOthers}) {
                GridLayout g = all.findViewById(grid);
                for (int i = 0; i < g.getChildCount(); i++) if (Screens.visibleText(g.getChildAt(i)).contains(tile[0])) g.getChildAt(i).performClick();
            }
            SelectOperatorNew operators = follow(all);
            GridView list = operators.findViewById(R.id.lvOperators);
            assertEquals(2, list.getAdapter().getCount());
            list.getAdapter().getView(1, null, list).performClick();
            Service service = follow(operators);
            LinearLayout form = service.findViewById(R.id.parametersLayout);
            ((EditText) form.getChildAt(0).findViewById(R.id.txtParameter)).setText(tile[1]);
            ((EditText) form.getChildAt(1).findViewById(R.id.txtParameter)).setText(tile[2]);
            service.findViewById(R.id.btnProceed).performClick();
            // The receipt lists the entered number, the operator's name and the amount.
            assertEquals("[Payment request submitted, " + tile[1] + ", " + tile[3] + ", \u20b9" + tile[2] + ", OK]", payWithPin(service, follow(service)));
        }
        // 1000 − 250 − 300 = 450 after both rounds.
        assertEquals(450.0, u.balance, 0.001);
    }

    @Test
    public void vipNumberIsBoughtAtItsPrice() {
        State.User u = register("9876500001", "pass1234", "1234", 2000);
        loginAs(u);
        SelectVIPNumber numbers = Robolectric.buildActivity(SelectVIPNumber.class).setup().get();
        settle();
        GridView grid = numbers.findViewById(R.id.lvVIPNumber);
        // Two VIP numbers are offered; the first is bought.
        assertEquals(2, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).performClick();
        SelectOperatorNew operators = follow(numbers);
        GridView list = operators.findViewById(R.id.lvOperators);
        list.getAdapter().getView(0, null, list).performClick();

        Service service = follow(operators);
        LinearLayout form = service.findViewById(R.id.parametersLayout);
        // The form opens with the chosen VIP number already filled in.
        assertEquals("9999912345", ((EditText) form.getChildAt(0).findViewById(R.id.txtParameter)).getText().toString());
        service.findViewById(R.id.btnProceed).performClick();
        assertEquals("[Payment request submitted, 9999912345, Airtel VIP, \u20b91500, OK]", payWithPin(service, follow(service)));
        // 2000 − 1500 = 500.
        assertEquals(500.0, u.balance, 0.001);
    }

    /**
     * Takes the next intent that from started for a result and delivers opened's result code and
     * intent under it. Each call uses up that intent, so calls must follow the order the screens
     * were started in.
     */
    private static <T extends android.app.Activity> void answer(android.app.Activity from, T opened) {
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).receiveResult(request, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
    }

    @Test
    public void cableTvFormTakesBoxAndPackageFromTheirLists() {
        State.User u = register("9876500001", "pass1234", "1234", 1000);
        loginAs(u);
        // PIN checking is turned off in the preferences, so confirming pays without a PIN screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("pin_pref", Context.MODE_PRIVATE).edit()
                .putBoolean("validate_pin", false).commit();
        // Opens the operator list directly with service id 13 and the cable TV name.
        Intent tile = new Intent().putExtra("ServiceID", "13").putExtra("ServiceName", R.string.cable_tv);
        tile.setClassName("com.sr_plus", SelectOperatorNew.class.getName());
        SelectOperatorNew operators = Robolectric.buildActivity(SelectOperatorNew.class, tile).setup().get();
        settle();
        GridView grid = operators.findViewById(R.id.lvOperators);
        grid.getAdapter().getView(0, null, grid).performClick();
        Service service = follow(operators);
        LinearLayout form = service.findViewById(R.id.parametersLayout);
        // Four fields: the box, the package, a number typed by hand, and the amount.
        assertEquals(4, form.getChildCount());

        // Clicking the first field opens the set-top box list instead of taking typed input.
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
        // Package row 1 is picked; its result fills the amount field with 350.
        packageList.getAdapter().getView(1, null, packageList).performClick();
        answer(service, packages);
        assertEquals("HD Box", ((EditText) form.getChildAt(0).findViewById(R.id.txtParameter)).getText().toString());
        assertEquals("350", ((EditText) form.getChildAt(3).findViewById(R.id.txtParameter)).getText().toString());

        ((EditText) form.getChildAt(2).findViewById(R.id.txtParameter)).setText("5566778899");
        service.findViewById(R.id.btnProceed).performClick();
        ServiceConfirm confirm = follow(service);
        confirm.findViewById(R.id.btnConfirm).performClick();
        settle();
        // 1000 − 350 = 650, paid straight from the confirm screen.
        assertEquals(650.0, u.balance, 0.001);
        assertEquals("Cable TV", state.transactionsOf(u).get(0).service);
    }
}
