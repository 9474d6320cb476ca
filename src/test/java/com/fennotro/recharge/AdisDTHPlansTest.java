/*
 * Opens the DTH plans screen for an operator, with the operator id and a zone passed as extras,
 * then reads plans through the ViewPager's fragments: each tab is a package type, each page's
 * ListView holds plan rows, and each row has one price chip per period plus a link to its
 * channels. The tests check the tab order, the channels screen a row opens, the amount a chosen
 * price returns, and the toast shown when a package has no channels.
 */
package com.fennotro.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.fennotro.recharge.adisrecharge.AdisDTHChannelsActivity;
import com.fennotro.recharge.adisrecharge.AdisDTHPlansActivity;
import com.google.android.material.tabs.TabLayout;
import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.ServerTestBase;

/** DTH plans of an operator, grouped by package type, their channels, and choosing a price. */
public class AdisDTHPlansTest extends ServerTestBase {

    private AdisDTHPlansActivity open(String operatorId) {
        // Balance 500 is set, and settle() after setup lets the plans load so the tabs exist when
        // the tests read them.
        loginAs(register("9876500001", "pass1234", "1234", 500));
        Intent intent = new Intent().putExtra("OperatorID", operatorId).putExtra("zone", "North");
        intent.setClassName("com.sr_plus", AdisDTHPlansActivity.class.getName());
        AdisDTHPlansActivity screen = Robolectric.buildActivity(AdisDTHPlansActivity.class, intent).setup().get();
        settle();
        return screen;
    }

    private ListView plansOnPage(AdisDTHPlansActivity screen, int page) {
        ViewPager pager = screen.findViewById(R.id.viewPager);
        // Selecting and settling the page makes the pager create its fragment, so the fragment
        // instantiateItem returns already has a view with the plans list.
        pager.setCurrentItem(page);
        settle();
        Fragment f = (Fragment) pager.getAdapter().instantiateItem(pager, page);
        return f.getView().findViewById(R.id.lvPlans);
    }

    @Test
    public void plansAreGroupedWithComboFirstAndShowTheirChannels() {
        AdisDTHPlansActivity screen = open("21");
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("COMBO", tabs.getTabAt(0).getText().toString());
        assertEquals("BASE", tabs.getTabAt(1).getText().toString());

        ListView base = plansOnPage(screen, 1);
        assertEquals(2, base.getAdapter().getCount());
        // A null convertView makes the adapter inflate a fresh row, so a row can be read without
        // being laid out on screen.
        View row = base.getAdapter().getView(0, null, base);
        assertEquals("Hindi Basic", ((TextView) row.findViewById(R.id.tvPlanName)).getText().toString());
        // 1 month, 3 months and 1 year; the 6-month price is 0 and left out.
        assertEquals(3, ((com.google.android.flexbox.FlexboxLayout) row.findViewById(R.id.amountLayout)).getChildCount());

        // The channels link starts the channels screen, which follow() picks up from the plans
        // screen once settled.
        row.findViewById(R.id.tvViewChannels).performClick();
        settle();
        AdisDTHChannelsActivity channels = follow(screen);
        TabLayout categories = channels.findViewById(R.id.tabLayout);
        // The chosen plan's channels are split by category into two tabs, and the plan name is
        // passed on as the action bar title.
        assertEquals(2, categories.getTabCount());
        assertEquals("Entertainment", categories.getTabAt(0).getText().toString());
        assertEquals("Hindi Basic", channels.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void choosingAPriceReturnsItsAmount() {
        AdisDTHPlansActivity screen = open("21");
        ListView combo = plansOnPage(screen, 0);
        View row = combo.getAdapter().getView(0, null, combo);
        // Child 3 is the fourth chip, so the combo row has at least four priced periods; its label
        // is checked before the click to be sure it is the yearly price.
        View yearly = ((com.google.android.flexbox.FlexboxLayout) row.findViewById(R.id.amountLayout)).getChildAt(3);
        assertEquals("1 Year", ((TextView) yearly.findViewById(R.id.tvMonths)).getText().toString());
        yearly.performClick();

        // Choosing a price finishes the screen with RESULT_OK and the price as a string extra
        // named Amount, so the caller reads it as text.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("4400", shadowOf(screen).getResultIntent().getStringExtra("Amount"));
    }

    @Test
    public void packageWithoutChannelsShowsTheServerMessage() {
        AdisDTHPlansActivity screen = open("21");
        ListView base = plansOnPage(screen, 1);
        // Position 1 on the base tab is the package for which the server answers the channels
        // request with a message instead of a list.
        View row = base.getAdapter().getView(1, null, base);
        row.findViewById(R.id.tvViewChannels).performClick();
        settle();
        assertEquals("No channels found", ShadowToast.getTextOfLatestToast());
    }
}
