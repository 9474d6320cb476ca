package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import server.ServerTestBase;

/** The home screen: balances and services from the server, its tiles, its bottom navigation. */
public class HomeScreenTest extends ServerTestBase {

    private HomeActivity openHome(double balance) {
        loginAs(register("9876500001", "pass1234", "1234", balance));
        HomeActivity h = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        return h;
    }

    private static Fragment shown(HomeActivity h) {
        return h.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void homeShowsTheWalletBalanceAndAPrepaidTileOpensMobileRecharge() {
        HomeActivity h = openHome(1234.5);
        HomeFragment home = (HomeFragment) shown(h);
        assertEquals("1234.50", home.walletBalanceView.getText().toString());
        assertEquals("Test User", home.memberNameView.getText().toString());

        View prepaid = home.rechargeGrid.getChildAt(0);
        assertEquals(h.getString(R.string.prepaid), ((TextView) prepaid.findViewById(R.id.textView)).getText().toString());
        prepaid.performClick();
        Intent next = shadowOf(h).getNextStartedActivity();
        assertEquals(MobileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Prepaid-Mobile", next.getStringExtra("ServiceType"));
    }

    @Test
    public void bottomNavigationSwitchesBetweenReportsSettingsAndHome() {
        HomeActivity h = openHome(0);
        HomeActivity.bottomNavigationView.setSelectedItemId(R.id.navigation_reports);
        settle();
        ReportsFragment reports = (ReportsFragment) shown(h);
        GridView menu = reports.menuGrid;
        assertEquals(8, menu.getAdapter().getCount());
        assertEquals("Reports", h.getSupportActionBar().getTitle().toString());

        HomeActivity.bottomNavigationView.setSelectedItemId(R.id.navigation_settings);
        settle();
        SettingsFragment settings = (SettingsFragment) shown(h);
        View help = settings.settingsList.getChildAt(0);
        assertEquals(h.getString(R.string.help), ((TextView) help.findViewById(R.id.textView)).getText().toString());
        assertEquals(h.getString(R.string.help_subheading), ((TextView) help.findViewById(R.id.tvHelp)).getText().toString());

        HomeActivity.bottomNavigationView.setSelectedItemId(R.id.navigation_home);
        settle();
        assertTrue(shown(h) instanceof HomeFragment);
    }

    @Test
    public void addMoneyTileShowsItsOptionsAndEachOpensItsScreen() {
        HomeActivity h = openHome(0);
        HomeFragment home = (HomeFragment) shown(h);
        Object[][] ways = {{R.id.upi_layout, AddMoney.class}, {R.id.bank_layout, FundRequest.class},
                {R.id.upi_apps_layout, SelectUPIApp.class}, {R.id.upi_gateway_layout, UpiPayment.class}};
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
}
