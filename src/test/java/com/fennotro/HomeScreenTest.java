/*
 * Drives HomeActivity against the test server that ServerTestBase provides. Each test registers a
 * State.User with a given balance, logs in, builds the activity and calls settle() so pending
 * server replies are handled before any view is read. shown() digs through the navigation host to
 * the fragment currently displayed, which tests cast to HomeFragment, ReportsFragment or
 * SettingsFragment to read their views. The tests then click tiles, menu items and dialog options
 * and check the next started activity, toasts, or dialog text.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fennotro.recharge.MobileActivity;
import com.fennotro.wallet.AddMoney;
import com.fennotro.wallet.FundRequest;
import com.fennotro.wallet.SelectUPIApp;
import com.fennotro.payment_gateway.upi_gateway.UpiPayment;
import com.fennotro.ui.HomeFragment;
import com.fennotro.ui.ReportsFragment;
import com.fennotro.ui.SettingsFragment;
import com.sr_plus.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Screens;
import server.ServerTestBase;
import server.State;

/** The home screen: balances and services from the server, its tiles, its bottom navigation. */
public class HomeScreenTest extends ServerTestBase {

    /**
     * The account type is stored on the user before login and before the activity is built, so the
     * screen created here sees that type.
     */
    private HomeActivity openHome(double balance, String accountType) {
        State.User u = register("9876500001", "pass1234", "1234", balance);
        u.customerType = accountType;
        loginAs(u);
        HomeActivity h = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        return h;
    }

    /**
     * Destinations live in the nav host's child fragment manager, and its primary navigation
     * fragment is the destination on screen now.
     */
    private static Fragment shown(HomeActivity h) {
        return h.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void homeShowsTheWalletBalanceAndAPrepaidTileOpensMobileRecharge() {
        HomeActivity h = openHome(1234.5, "Retailer");
        HomeFragment home = (HomeFragment) shown(h);
        // A balance of 1234.5 must be shown with two decimals, as "1234.50".
        assertEquals("1234.50", home.walletBalanceView.getText().toString());
        assertEquals("Test User", home.memberNameView.getText().toString());

        // The first child of the recharge grid is the prepaid tile. Tapping it must start
        // MobileActivity with ServiceType "Prepaid-Mobile".
        View prepaid = home.rechargeGrid.getChildAt(0);
        assertEquals(h.getString(R.string.prepaid), ((TextView) prepaid.findViewById(R.id.textView)).getText().toString());
        prepaid.performClick();
        Intent next = shadowOf(h).getNextStartedActivity();
        assertEquals(MobileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Prepaid-Mobile", next.getStringExtra("ServiceType"));
    }

    @Test
    public void bottomNavigationSwitchesBetweenReportsSettingsAndHome() {
        // A distributor: its display id's prefix (DT) gives it the member reports and, with its access codes, the member services.
        HomeActivity h = openHome(0, "Distributor");
        // Selecting a bottom navigation item swaps the destination; settle() lets the new fragment
        // finish its server loads before it is inspected.
        HomeActivity.bottomNavigationView.setSelectedItemId(R.id.navigation_reports);
        settle();
        ReportsFragment reports = (ReportsFragment) shown(h);
        GridView menu = reports.menuGrid;
        assertEquals(13, menu.getAdapter().getCount());
        assertEquals(h.getString(R.string.member_report), menu.getAdapter().getItem(9));
        assertEquals("Reports", h.getSupportActionBar().getTitle().toString());

        HomeActivity.bottomNavigationView.setSelectedItemId(R.id.navigation_settings);
        settle();
        SettingsFragment settings = (SettingsFragment) shown(h);
        // containsAll is used because other services may appear and the order does not matter; the
        // full list is printed if the check fails.
        List<String> services = Screens.visibleText(settings.serviceGrid);
        assertTrue(services.toString(), services.containsAll(Arrays.asList(h.getString(R.string.add_debit_fund),
                h.getString(R.string.member_registration), h.getString(R.string.create_package))));
        View help = settings.settingsList.getChildAt(0);
        assertEquals(h.getString(R.string.help), ((TextView) help.findViewById(R.id.textView)).getText().toString());
        assertEquals(h.getString(R.string.help_subheading), ((TextView) help.findViewById(R.id.tvHelp)).getText().toString());

        HomeActivity.bottomNavigationView.setSelectedItemId(R.id.navigation_home);
        settle();
        assertTrue(shown(h) instanceof HomeFragment);
    }

    @Test
    public void addMoneyTileShowsItsOptionsAndEachOpensItsScreen() {
        HomeActivity h = openHome(0, "Retailer");
        HomeFragment home = (HomeFragment) shown(h);
        // Each pair maps an option's layout id in the add-money dialog to the activity that option
        // must start.
        Object[][] ways = {{R.id.upi_layout, AddMoney.class}, {R.id.bank_layout, FundRequest.class},
                {R.id.upi_apps_layout, SelectUPIApp.class}, {R.id.upi_gateway_layout, UpiPayment.class}};
        // The dialog is reopened on every pass because choosing an option closes it, which the
        // last assertion of the loop checks.
        for (Object[] way : ways) {
            home.addMoneyLayout.performClick();
            settle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("Add money by UPI", ((TextView) dialog.findViewById(R.id.tvUPIMsg)).getText().toString());
            assertEquals("UPI gateway", ((TextView) dialog.findViewById(R.id.tvUPIGatewayMsg)).getText().toString());
            dialog.findViewById((Integer) way[0]).performClick();
            assertEquals(((Class<?>) way[1]).getName(), shadowOf(h).getNextStartedActivity().getComponent().getClassName());
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void shareSendsTheReferImageWithTheUsersCodeUntilItsRegistrationsReachTheMaximum() {
        register("9876500002", "pass1234", "1111", 0).extra.put("refer_code", "SR500001");
        state.settings.put("refer.max_refer", "2");
        // Picasso (which loads the refer image) takes its context from its provider, made only on request.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.sr_plus.com.squareup.picasso");
        HomeActivity h = openHome(0, "Retailer");
        shadowOf(h).clickMenuItem(R.id.miShare);
        settle();
        // The share is started wrapped in a chooser; the real share intent is its EXTRA_INTENT.
        Intent chooser = awaitStarted(h);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The referrer parameter appears URL-encoded in the shared text, with %3D standing for
        // '='.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("referrer%3DSR500001"));
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        register("9876500003", "pass1234", "2222", 0).extra.put("refer_code", "SR500001");
        shadowOf(h).clickMenuItem(R.id.miShare);
        settle();
        assertEquals(h.getString(R.string.you_have_exceeded_max_referrals), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAddMoneyPopupClosesWithOk() {
        openHome(500, "Retailer");
        // The push of a UPI payment to the wallet, while the app is open. Robolectric resolves no
        // sound unless a test gives it media info, so the popup's ringtone is null here.
        Robolectric.buildService(com.fennotro.data.MyFirebaseMessagingService.class).create().get()
                .broadcastPaymentPopup("PAYMENT ADDED", "500 added to wallet", "Ravi Kumar", "ravi@ybl", "500");
        settle();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Ravi Kumar", ((TextView) popup.findViewById(R.id.tvPayeeName)).getText().toString());
        popup.findViewById(R.id.btnOk).performClick();
        settle();
        // OK must close the popup even though no ringtone was resolved for it.
        assertFalse(popup.isShowing());
    }
}
