/*
 * Opens the mobile and DTH plan screens and checks that a chosen plan's amount comes back to the
 * screen that asked for it. The catalogue path runs through Offers, a promo card, All services,
 * the operator picker and the Service form. Postpaid-Mobile is enabled for it through the static
 * HomeActivity.serviceStatuses list. The DTH plans screen is built straight from an OperatorID
 * extra.
 */
package com.fennotro.recharge;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.fennotro.HomeActivity;
import com.fennotro.OffersActivity;
import com.fennotro.data.ServiceStatus;
import com.fennotro.services.AllServices;
import com.fennotro.services.SelectOperatorNew;
import com.fennotro.services.Service;
import com.google.android.material.tabs.TabLayout;
import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.Screens;

/**
 * The plan screens: the catalogue's "View plan" (Offers, a promo card, All services, Postpaid) opens the
 * operator's plans by type for the circle chosen; nothing opens DTH's, so it gets the extras its code reads.
 */
public class PlansTest extends PaymentTestBase {

    @Test
    public void catalogueViewPlanShowsTheOperatorsPlansForTheCircleAndReturnsTheAmountChosen() {
        loginAs(register("9876500001", "pass1234", "1234", 500));
        // The static status list is shared across tests, so it is cleared and set here and cleared
        // again at the end.
        HomeActivity.serviceStatuses.clear();
        HomeActivity.serviceStatuses.add(new ServiceStatus("Postpaid-Mobile", true));
        OffersActivity offers = Robolectric.buildActivity(OffersActivity.class).setup().get();
        settle();
        LinearLayout cards = offers.findViewById(R.id.offerLayout);
        cards.getChildAt(cards.getChildCount() - 1).performClick();  // a promo card
        AllServices all = follow(offers);
        ((GridLayout) all.findViewById(R.id.glRecharge)).getChildAt(0).performClick();
        SelectOperatorNew operators = follow(all);
        GridView list = operators.findViewById(R.id.lvOperators);
        list.getAdapter().getView(0, null, list).performClick();
        Service service = follow(operators);
        View viewPlan = ((GridLayout) service.findViewById(R.id.glButton)).getChildAt(0).findViewById(R.id.button);
        viewPlan.performClick();
        // View plan before a circle is chosen only shows a toast.
        assertEquals(service.getString(R.string.please_select_circle), ShadowToast.getTextOfLatestToast());

        LinearLayout form = service.findViewById(R.id.parametersLayout);
        // Child 1 of the parameter form is the circle field; clicking it opens SelectCircle, and
        // row 1 returns Mumbai.
        form.getChildAt(1).findViewById(R.id.txtParameter).performClick();
        settle();
        SelectCircle circles = follow(service);
        ListView circleList = circles.findViewById(R.id.lvCircle);
        circleList.getAdapter().getView(1, null, circleList).performClick();
        answer(service, circles);
        viewPlan.performClick();
        MobilePlansActivity screen = follow(service);
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        assertEquals("Postpaid", tabs.getTabAt(0).getText().toString());
        ViewPager pager = screen.findViewById(R.id.viewPager);
        // The pager's first page fragment is instantiated by hand and settled so its plan list is
        // filled before it is read.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
        settle();
        ListView plans = page.getView().findViewById(R.id.lvPlans);
        assertEquals(2, plans.getAdapter().getCount());
        plans.getAdapter().getView(1, null, plans).performClick();
        // Row 1 is the 549 plan; answer hands it back, which fills the amount field in child 2 and
        // the plan text with its validity.
        answer(service, screen);
        assertEquals("Mumbai", ((EditText) form.getChildAt(1).findViewById(R.id.txtParameter)).getText().toString());
        assertEquals("549", ((EditText) form.getChildAt(2).findViewById(R.id.txtParameter)).getText().toString());
        assertEquals("75 GB, unlimited calls, monthly rental\nValidity: 1 month", text(service, R.id.tvPlan));
        // Cleared again so later tests do not see the Postpaid entry.
        HomeActivity.serviceStatuses.clear();
    }

    @Test
    public void dthPlansShowTheirValiditiesAndReturnTheAmountChosen() {
        loginAs(register("9876500001", "pass1234", "1234", 500));
        // The DTH screen is started directly with an OperatorID extra.
        Intent intent = new Intent().putExtra("OperatorID", "21");
        intent.setClassName("com.sr_plus", DTHPlansActivity.class.getName());
        DTHPlansActivity screen = Robolectric.buildActivity(DTHPlansActivity.class, intent).setup().get();
        settle();
        ListView plans = screen.findViewById(R.id.lvPlans);
        assertEquals(3, plans.getAdapter().getCount());
        View row = plans.getAdapter().getView(1, null, plans);
        // Each row lists amount, description, pack name and the validity chips.
        assertEquals("[399, 220 channels with sports, Family Combo, 1 month, 3 months, 6 months, 12 months]",
                Screens.visibleText(row).toString());
        ((android.view.ViewGroup) row.findViewById(R.id.chipGroup)).getChildAt(1).performClick();
        // Chip 1, 3 months, is chosen before the row is clicked, so the result carries 1150 for
        // that validity instead of the row's 399.
        row.performClick();
        assertEquals("1150", org.robolectric.Shadows.shadowOf(screen).getResultIntent().getStringExtra("Amount"));
    }
}
