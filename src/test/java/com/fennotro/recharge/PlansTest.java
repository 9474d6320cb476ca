package com.fennotro.recharge;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.Screens;

/**
 * The plan screens as the catalogue's "View plan" (mobile) and nothing (DTH) open them, with the
 * extras their code reads: the operator's plans by type, a DTH operator's packages by validity.
 */
public class PlansTest extends PaymentTestBase {

    @Test
    public void mobilePlansOfTheOperatorAndCircleAreShownByType() {
        loginAs(register("9876500001", "pass1234", "1234", 500));
        Intent intent = new Intent().putExtra("OperatorID", "1").putExtra("Operator", "Airtel").putExtra("OperatorImage", new byte[0])
                .putExtra("CircleID", "1").putExtra("Circle", "Delhi NCR").putExtra("IsDynamicService", true);
        intent.setClassName("com.sr_plus", MobilePlansActivity.class.getName());
        MobilePlansActivity screen = Robolectric.buildActivity(MobilePlansActivity.class, intent).setup().get();
        settle();
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        assertEquals(1, tabs.getTabCount());
        assertEquals("Unlimited", tabs.getTabAt(0).getText().toString());
        ViewPager pager = screen.findViewById(R.id.viewPager);
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
        settle();
        String shown = Screens.visibleText(page.getView()).toString();
        assertEquals(true, shown.contains("199") && shown.contains("479"));
    }

    @Test
    public void dthPlansShowTheirValiditiesAndReturnTheAmountChosen() {
        loginAs(register("9876500001", "pass1234", "1234", 500));
        Intent intent = new Intent().putExtra("OperatorID", "21");
        intent.setClassName("com.sr_plus", DTHPlansActivity.class.getName());
        DTHPlansActivity screen = Robolectric.buildActivity(DTHPlansActivity.class, intent).setup().get();
        settle();
        ListView plans = screen.findViewById(R.id.lvPlans);
        assertEquals(3, plans.getAdapter().getCount());
        View row = plans.getAdapter().getView(1, null, plans);
        assertEquals("[399, 220 channels with sports, Family Combo, 1 month, 3 months, 6 months, 12 months]",
                Screens.visibleText(row).toString());
        ((android.view.ViewGroup) row.findViewById(R.id.chipGroup)).getChildAt(1).performClick();
        row.performClick();
        assertEquals("1150", org.robolectric.Shadows.shadowOf(screen).getResultIntent().getStringExtra("Amount"));
    }
}
