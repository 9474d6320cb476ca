/*
 * Opens the plan chart screen for an operator id and checks that the image shows when the server
 * has a chart for that operator and the empty view shows when not; in the test data operator 21
 * has a chart and 22 does not.
 */
package com.fennotro.recharge;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.ServerTestBase;

/** The plan chart of a DTH operator, as the DTH screen opens it. */
public class DTHPlanImageTest extends ServerTestBase {

    private DTHPlanImage open(String operatorId) {
        loginAs(register("9876500001", "pass1234", "1234", 500));
        // Picasso.get() takes its context from its provider, which Robolectric creates only on
        // request.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.sr_plus.com.squareup.picasso");
        Intent intent = new Intent().putExtra("OperatorID", operatorId);
        intent.setClassName("com.sr_plus", DTHPlanImage.class.getName());
        DTHPlanImage screen = Robolectric.buildActivity(DTHPlanImage.class, intent).setup().get();
        settle();
        return screen;
    }

    @Test
    public void operatorWithAChartShowsIt() {
        DTHPlanImage screen = open("21");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imageView).getVisibility());
        // With a chart found, the empty view must be hidden, not just covered by the image.
        assertEquals(View.GONE, screen.findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void operatorWithoutAChartShowsTheEmptyView() {
        DTHPlanImage screen = open("22");
        // Only the empty view's visibility is asserted for an operator without a chart.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.emptyView).getVisibility());
    }
}
