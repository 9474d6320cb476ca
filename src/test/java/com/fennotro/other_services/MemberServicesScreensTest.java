/*
 * Opens the customer care, bank details, rewards and commission screens with Robolectric. It
 * checks that their lists show the rows and totals held by the test server. Two recharges made
 * first earn the rewards that the Rewards screen totals. The commission screen's chips narrow its
 * list to one service.
 */
package com.fennotro.other_services;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotro.recharge.PaymentTestBase;
import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.State;

/** The settings screen's customer care, bank details, rewards and commission lists, filled from the server. */
public class MemberServicesScreensTest extends PaymentTestBase {

    /**
     * Builds a fresh row view from the adapter and reads one TextView in it by id.
     */
    private static String rowText(ListView list, int row, int id) {
        View v = list.getAdapter().getView(row, null, list);
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void listsShowWhatTheServerSends() {
        State.User me = register("9876555000", "pass1234", "1234", 1000);
        loginAs(me);
        recharge("9812345678", "199", 0);  // FLAT20: 20
        recharge("7012345678", "600", 1);  // JIO5: 5% of 600

        DTHCustomerCare care = Robolectric.buildActivity(DTHCustomerCare.class).setup().get();
        BankDetails banks = Robolectric.buildActivity(BankDetails.class).setup().get();
        Rewards rewards = settingsTile(R.string.rewards);
        settle();

        ListView operators = care.findViewById(R.id.listView);
        // Three operators are listed, and the first row shows its name and care number.
        assertEquals(3, operators.getCount());
        assertEquals("Tata Play", rowText(operators, 0, R.id.tvOperatorName));
        assertEquals("18002086633", rowText(operators, 0, R.id.tvCustomerCare));

        ListView accounts = banks.findViewById(R.id.lvBankDetails);
        assertEquals(2, accounts.getCount());
        assertEquals("HDFC Bank", rowText(accounts, 1, R.id.tvBankName));
        assertEquals("HDFC0000007", rowText(accounts, 1, R.id.tvIFSCCode));

        android.widget.GridView grid = rewards.findViewById(R.id.gvRewards);
        assertEquals(2, grid.getCount());
        // Rewards from the two recharges: 20 + 5% of 600 = 20 + 30 = 50.00.
        assertEquals("50.00", ((TextView) rewards.findViewById(R.id.tvTotalRewards)).getText().toString());
    }

    @Test
    public void commissionListIsFilteredByServiceChip() {
        loginAs(register("9876555001", "pass1234", "1234", 0));
        MyCommission screen = settingsTile(R.string.my_commission);
        com.google.android.material.chip.ChipGroup chips = screen.findViewById(R.id.chip_group);
        // Two chips, one per service; before any chip is changed, the list holds two rows.
        assertEquals(2, chips.getChildCount());
        ListView list = screen.findViewById(R.id.lvCommission);
        assertEquals(2, list.getCount());
        assertEquals("Airtel", rowText(list, 0, R.id.tvOperator));
        assertEquals("2.5 %", rowText(list, 0, R.id.tvCommission));
        // A flat commission shows as the rupee sign, the amount and the flat label, unlike the
        // percent row above it.
        assertEquals(screen.getString(R.string.rupee) + " 2 " + screen.getString(R.string.flat), rowText(list, 1, R.id.tvCommission));

        ((com.google.android.material.chip.Chip) chips.getChildAt(1)).setChecked(true);
        list = screen.findViewById(R.id.lvCommission);
        assertEquals(1, list.getCount());
        assertEquals("Tata Play", rowText(list, 0, R.id.tvOperator));
        assertEquals(screen.getString(R.string.rupee) + " 3 " + screen.getString(R.string.surcharge), rowText(list, 0, R.id.tvCommission));
    }
}
