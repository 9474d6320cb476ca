/*
 * Tests the banking entry screens under Robolectric against the ServerTestBase state. It covers
 * service activation requests, the banking screens' wallet balances, tiles and menus, the DMT hub,
 * and the internal transfer between the recharge and DMT wallets. Most tests prepare the user
 * through retailer(), which also sets the static AppHelper.currentUser and
 * HomeActivity.serviceStatuses for screens opened on their own. bankingFromHome() instead goes
 * through the home screen, whose load supplies them. Each click that starts a screen is checked
 * with opened(), which consumes one started intent, or followed with follow().
 */
package com.fennotro.money_transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennotro.HomeActivity;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.User;
import com.fennotro.money_transfer.aeps.AEPSBeneficiaries;
import com.fennotro.money_transfer.aeps.instant_pay.AEPSMenu;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSMenu;
import com.fennotro.money_transfer.dmt.DMTMobileVerification;
import com.fennotro.money_transfer.dmt.DMTTransactionHistory;
import com.fennotro.money_transfer.dmt.DMTTransactionHistory1;
import com.fennotro.money_transfer.dmt.DMTWalletSummary;
import com.fennotro.ui.HomeFragment;
import com.fennotro.wallet.AddMoneyOptions;
import com.sr_plus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.AppHelper;
import server.Screens;
import server.ServerTestBase;
import server.State;

/** The banking entry screens: activation request, the banking hubs and their tiles, internal transfer. */
public class MoneyTransferEntryTest extends ServerTestBase {

    /**
     * Set by retailer() or directly in a test. The server state changes this same object's
     * balances, so assertions on it see the effect of payments and transfers.
     */
    private State.User me;

    /** A logged-in retailer with the profile the home screen loads and the given services switched on. */
    private void retailer(String kyc, String... services) {
        // Gives 5000 in the recharge wallet and 750 in the AEPS wallet, the figures the balance
        // checks expect.
        me = register("9876500001", "pass1234", "1234", 5000);
        me.aepsBalance = 750;
        loginAs(me);
        // A new User replaces whatever an earlier test left in the static field. Its id is "RT"
        // followed by the customer id, and its KYC status is the one passed in.
        AppHelper.currentUser = new User();
        AppHelper.currentUser.setId("RT" + me.customerId);
        AppHelper.currentUser.setMobile(me.mobile);
        AppHelper.currentUser.setKyc_status(kyc);
        // Each named service is listed as switched on; a service that is not named is absent from
        // the list.
        HomeActivity.serviceStatuses = new ArrayList<>();
        for (String s : services) HomeActivity.serviceStatuses.add(new ServiceStatus(s, true));
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // A null intent lets Robolectric supply a default one for the screen.
        T a = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return a;
    }

    private static View tile(ViewGroup grid, String label) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            // The label must equal one whole visible text of a tile, and the first matching tile
            // wins.
            if (Screens.visibleText(grid.getChildAt(i)).contains(label)) return grid.getChildAt(i);
        }
        throw new AssertionError("no tile " + label + " in " + Screens.visibleText(grid));
    }

    private static String opened(Activity a) {
        // Pops the next started intent, so each call consumes one start. A click that opened
        // nothing fails here with a NullPointerException, because there is no intent.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void activationRequestIsFiledAndTheRequestScreenShowsIt() {
        retailer("VERIFIED", "Money Transfer", "AEPS", "Micro ATM");
        // The home screen opens the instructions when no request is on file.
        MoneyTransferInstructions instructions = open(MoneyTransferInstructions.class, null);
        List<String> shown = Screens.visibleText(instructions);
        // The charges are shown in the instructions before anything is requested.
        assertTrue(shown.contains("PAN verification charges: ₹ 107"));
        assertTrue(shown.contains("Domestic money transfer (Charges: ₹ 0)"));

        instructions.dmtCheckBox.setChecked(true);
        instructions.findViewById(R.id.btnProceed).performClick();
        settle();
        // Each proceed files one row. DMT alone is filed as type "1", while the AEPS request later
        // in this test and the rows seeded in other tests use type "2".
        assertEquals(1, state.table("activation_requests").size());
        assertEquals("1", state.table("activation_requests").get(0).get("type"));

        MoneyTransferRequest request = follow(instructions);
        assertEquals("Activation request submitted successfully for Domestic money transfer", ((TextView) request.findViewById(R.id.text1)).getText().toString());
        // With DMT already requested, the request screen hides its DMT button and still offers
        // AEPS.
        assertEquals(View.GONE, request.dmtButton.getVisibility());
        assertEquals(View.VISIBLE, request.aepsButton.getVisibility());

        // Its menu checks the AEPS registration with the server: not active until AEPS is requested.
        shadowOf(request).clickMenuItem(R.id.miCheckAEPSStatus);
        settle();
        assertEquals(request.getString(R.string.service_not_active), ShadowToast.getTextOfLatestToast());
        request.aepsButton.performClick();
        MoneyTransferInstructions aeps = follow(request);
        aeps.aepsCheckBox.setChecked(true);
        aeps.findViewById(R.id.btnProceed).performClick();
        settle();
        // The request screen that follows the second proceed is a new one, and its menu check now
        // reports AEPS as active.
        shadowOf((MoneyTransferRequest) follow(aeps)).clickMenuItem(R.id.miCheckAEPSStatus);
        settle();
        assertEquals(request.getString(R.string.aeps_active), ShadowToast.getTextOfLatestToast());
        // server.calls records call names in order, and the last one must be the AEPS status
        // check.
        assertEquals("aepsCheckUrl", server.calls.get(server.calls.size() - 1));
    }

    @Test
    public void instructionsAskForAServiceAndForVerifiedKyc() {
        // KYC is PENDING while the services are on, so the request must stop at the KYC dialog.
        retailer("PENDING", "Money Transfer", "AEPS", "Micro ATM");
        // Opened for DMT only, as the request screen's DMT button opens it.
        Intent dmtOnly = new Intent(RuntimeEnvironment.getApplication(), MoneyTransferInstructions.class).putExtra("DMTStatus", true);
        MoneyTransferInstructions instructions = open(MoneyTransferInstructions.class, dmtOnly);
        assertEquals(View.GONE, instructions.aepsCheckBox.getVisibility());

        // Proceeding with no box checked is refused with a toast before KYC is looked at.
        instructions.findViewById(R.id.btnProceed).performClick();
        assertEquals(instructions.getString(R.string.please_select_the_services_you_want_to_activate), ShadowToast.getTextOfLatestToast());

        instructions.dmtCheckBox.setChecked(true);
        instructions.findViewById(R.id.btnProceed).performClick();
        List<String> dialog = Screens.visibleText(org.robolectric.shadows.ShadowDialog.getLatestDialog());
        assertTrue(dialog.toString(), dialog.contains(instructions.getString(R.string.kyc_not_verified)));
        // No request is filed while KYC is not verified.
        assertTrue(state.table("activation_requests").isEmpty());
    }

    /** The banking screen as the home screen's banking tile opens it, with the services HOME_DETAILS gives. */
    private MoneyTransferAEPSNew bankingFromHome() {
        // Each call builds a new home screen, so any change to the state since the last call is
        // loaded again.
        HomeActivity h = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        // The home fragment is the nav host's primary navigation fragment, reached through the
        // host's child fragment manager.
        HomeFragment home = (HomeFragment) h.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        home.moneyTransferLayout.performClick();
        return follow(h);
    }

    @Test
    public void bankingScreenShowsWalletsAndOpensItsTiles() {
        // There is no retailer() call here: the home load supplies the user and services, so the
        // static fields are not set by hand.
        me = register("9876500001", "pass1234", "1234", 5000);
        me.aepsBalance = 750;
        loginAs(me);
        // Not yet activated for AEPS: the second AEPS and micro-ATM show; the menu offers AEPS activation and its check.
        MoneyTransferAEPSNew banking = bankingFromHome();
        // Both balances appear with the rupee sign and two decimals.
        assertEquals("₹ 5000.00", banking.dmtWalletBalance.getText().toString());
        assertEquals("₹ 750.00", banking.aepsWalletBalance.getText().toString());
        assertEquals(View.VISIBLE, banking.findViewById(R.id.matm_layout).getVisibility());
        assertFalse(Screens.visibleText(banking.aepsGrid).contains(banking.getString(R.string.aeps_1)));
        Menu menu = shadowOf(banking).getOptionsMenu();
        assertTrue(menu.findItem(R.id.miActivateAEPS).isVisible() && menu.findItem(R.id.miCheckAEPSStatus).isVisible());
        assertFalse(menu.findItem(R.id.miActivateDMT).isVisible());
        // Each tile click is checked by the class of the screen it started.
        tile(banking.dmtGrid, banking.getString(R.string.add_money)).performClick();
        assertEquals(AddMoneyOptions.class.getName(), opened(banking));
        tile(banking.aepsGrid, banking.getString(R.string.aeps_2)).performClick();
        assertEquals(TeldevikAEPSMenu.class.getName(), opened(banking));

        // Once the AEPS activation request is on file, the first AEPS shows too.
        Map<String, Object> aeps = new HashMap<>();
        aeps.put("customer", me.customerId);
        aeps.put("type", "2");
        state.table("activation_requests").add(aeps);
        banking = bankingFromHome();
        assertFalse(shadowOf(banking).getOptionsMenu().findItem(R.id.miCheckAEPSStatus).isVisible());
        tile(banking.dmtGrid, banking.getString(R.string.transaction_history)).performClick();
        assertEquals(DMTTransactionHistory.class.getName(), opened(banking));
        tile(banking.aepsGrid, banking.getString(R.string.aeps_1)).performClick();
        assertEquals(AEPSMenu.class.getName(), opened(banking));
        tile(banking.aepsGrid, banking.getString(R.string.settlement_1)).performClick();
        // The settlement tile opens a dialog first, and its bank option starts the beneficiaries
        // screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.bank_layout).performClick();
        assertEquals(AEPSBeneficiaries.class.getName(), opened(banking));

        // DMT and AEPS both off: the screen says so instead.
        me.services.remove("DMT");
        state.table("activation_requests").clear();
        MoneyTransferAEPSNew off = bankingFromHome();
        assertEquals(View.GONE, off.activatedLayout.getVisibility());
        assertTrue(Screens.visibleText(off).contains("Money transfer and AEPS are not activated on your " + off.getString(R.string.app_name) + " account"));
    }

    @Test
    public void secondBankingScreenOpensThePagedHistory() {
        retailer("VERIFIED", "Money Transfer", "DMT", "AEPS", "AePS");
        // Set after retailer() and before the screen opens, so the screen shows 1200.
        me.dmtBalance = 1200;
        // The all-services screen opens it for the second bank's DMT when the first is active.
        MoneyTransferAEPS3 banking = open(MoneyTransferAEPS3.class, null);
        assertEquals("₹ 1200.00", ((TextView) banking.findViewById(R.id.tvDMTWalletBalance)).getText().toString());
        // This screen's history tile starts DMTTransactionHistory1, not the DMTTransactionHistory
        // that the other banking screen starts.
        tile(banking.findViewById(R.id.glDMT), banking.getString(R.string.transaction_history)).performClick();
        assertEquals(DMTTransactionHistory1.class.getName(), opened(banking));
    }

    @Test
    public void moneyTransferHubShowsTheBalanceAndOpensTheDmtScreens() {
        // Only DMT is on, and the fund transfer area stays hidden.
        retailer("VERIFIED", "DMT");
        MoneyTransfer hub = open(MoneyTransfer.class, null);
        assertEquals("₹ 5000.00", hub.walletBalanceText.getText().toString());
        assertEquals(View.GONE, hub.fundTransferLayout.getVisibility());
        hub.moneyTransferLayout.performClick();
        assertEquals(DMTMobileVerification.class.getName(), opened(hub));
        hub.walletSummaryLayout.performClick();
        assertEquals(DMTWalletSummary.class.getName(), opened(hub));
    }

    /** Sends the amount from the internal transfer screen the menu's option opened, confirmed with the PIN. */
    private void transfer(MoneyTransferAEPSNew banking, int option, String amount) {
        // Precondition: the internal transfer dialog is already open from its tile, and `option`
        // picks the direction of the transfer.
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        // The transfer screen is built from the intent the banking screen started, so it gets the
        // same extras.
        InternalPaymentTransfer transfer = open(InternalPaymentTransfer.class, shadowOf(banking).getNextStartedActivity());
        transfer.amountInput.setText(amount);
        // The handler is called with a null view in place of a real click.
        transfer.onTransferClick(null);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Answers the PIN screen with RESULT_OK and Status true; the success toast checked next
        // follows this result.
        shadowOf(transfer).receiveResult(shadowOf(transfer).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("Status", true));
        settle();
        assertEquals("Amount transferred successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(transfer.isFinishing());
    }

    @Test
    public void internalTransferMovesMoneyBetweenTheRechargeAndDmtWallets() {
        // There is no retailer() call: the home load supplies the services, and only the AEPS
        // request row is added by hand.
        me = register("9876500001", "pass1234", "1234", 5000);
        loginAs(me);
        Map<String, Object> aeps = new HashMap<>();
        aeps.put("customer", me.customerId);
        aeps.put("type", "2");
        state.table("activation_requests").add(aeps);
        MoneyTransferAEPSNew banking = bankingFromHome();
        // Until the fetch option finds the access code, the menu offers only the reverse transfer.
        tile(banking.dmtGrid, banking.getString(R.string.internal_payment_transfer)).performClick();
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.recharge_layout).getVisibility());
        // The AEPS option here is the fetch; after it, the tile's dialog also shows the
        // recharge-to-DMT option.
        ShadowDialog.getLatestDialog().findViewById(R.id.aeps_layout).performClick();
        settle();

        tile(banking.dmtGrid, banking.getString(R.string.internal_payment_transfer)).performClick();
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.recharge_layout).getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.recharge_layout).performClick();
        // This screen is used only for the balance and limit checks and is left open; the
        // transfers below open new ones.
        InternalPaymentTransfer forward = open(InternalPaymentTransfer.class, shadowOf(banking).getNextStartedActivity());
        assertEquals("Recharge wallet to DMT wallet", forward.getSupportActionBar().getTitle().toString());
        assertEquals("5000.00", forward.rechargeBalanceText.getText().toString());
        assertEquals("Charges: ₹ 0.00", forward.chargesText.getText().toString());
        forward.amountInput.setText("6000");
        forward.onTransferClick(null);
        // 6000 is above the 5000 recharge balance, so the amount field gets the error and nothing
        // moves.
        assertEquals(forward.getString(R.string.amount_should_be_less_than_or_equal_to_balance), forward.amountInput.getError().toString());

        tile(banking.dmtGrid, banking.getString(R.string.internal_payment_transfer)).performClick();
        // Forward 1000: the recharge wallet goes from 5000 to 4000 and the DMT wallet from 0 to
        // 1000, at no charge.
        transfer(banking, R.id.recharge_layout, "1000");
        assertEquals(4000, me.balance, 0.001);
        assertEquals(1000, me.dmtBalance, 0.001);
        tile(banking.dmtGrid, banking.getString(R.string.internal_payment_transfer)).performClick();
        // Back 400: the recharge wallet goes from 4000 to 4400 and the DMT wallet from 1000 to
        // 600, shown on a freshly opened transfer screen.
        transfer(banking, R.id.dmt_layout, "400");
        tile(banking.dmtGrid, banking.getString(R.string.internal_payment_transfer)).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dmt_layout).performClick();
        InternalPaymentTransfer after = open(InternalPaymentTransfer.class, shadowOf(banking).getNextStartedActivity());
        assertEquals("4400.00", after.rechargeBalanceText.getText().toString());
        assertEquals("600.00", after.dmtBalanceText.getText().toString());
    }
}
