package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fennotro.recharge.MobileActivity;
import com.fennotro.ui.HomeFragment;
import com.fennotro.ui.ReportsFragment;
import com.fennotro.ui.SettingsFragment;
import com.sr_plus.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.Screens;
import server.ServerTestBase;
import server.State;

/** The home screen: balances and services from the server, its tiles, its bottom navigation. */
public class HomeScreenTest extends ServerTestBase {

    private HomeActivity openHome(double balance, String accountType) {
        State.User u = register("9876500001", "pass1234", "1234", balance);
        u.customerType = accountType;
        loginAs(u);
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
        HomeActivity h = openHome(1234.5, "Retailer");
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
        // A distributor: its display id's prefix (DT) gives it the member reports and, with its access codes, the member services.
        HomeActivity h = openHome(0, "Distributor");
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
}
