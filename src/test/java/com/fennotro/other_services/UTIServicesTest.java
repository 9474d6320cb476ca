/*
 * Tests the UTI registration and services screens against the server's shared state. The retailer
 * helper registers and logs in a user whose extra map holds the profile fields the registration
 * screen checks. The tests then remove or restore keys in that map and edit the uti_registrations
 * row in place to move a registration to approved. They follow the screens the app opens from
 * there, including coupon purchases paid from the wallet.
 */
package com.fennotro.other_services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.other_services.uti_services.ApplyCoupon;
import com.fennotro.other_services.uti_services.UTIRegistration;
import com.fennotro.other_services.uti_services.UTIServices;
import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import server.ServerTestBase;
import server.State;

/** UTI (PAN) services: a retailer registers, and once the registration is approved the services screen shows its PSA id. */
public class UTIServicesTest extends ServerTestBase {

    /**
     * Registers a retailer with 1000 in the wallet and a complete profile, then logs in as it. The
     * returned user is changed later by the tests, and screens loaded afterwards show those
     * changes.
     */
    private State.User retailer(String mobile) {
        State.User me = register(mobile, "pass1234", "1234", 1000);
        me.firstName = "RAVI";
        me.lastName = "PATIL";
        me.email = "ravi@example.com";
        for (String[] kv : new String[][]{{"date_of_birth", "1990-05-01"}, {"address", "4 Lake View"}, {"pincode", "411038"},
                {"village", "Kothrud"}, {"taluka", "Haveli"}, {"district", "Pune"}, {"state", "Maharashtra"},
                {"business_name", "Ravi Stores"}, {"aadhaar_number", "123456789012"}, {"pan_number", "ABCDE1234F"}}) {
            me.extra.put(kv[0], kv[1]);
        }
        loginAs(me);
        return me;
    }

    /** A profile that lacks the PAN offers the profile update; once the update comes back, the register button shows. */
    @Test
    public void registerButtonShowsOnceTheProfileIsCompleted() {
        State.User me = retailer("9876577110");
        // Removing the PAN before the screen opens leaves the profile incomplete, so the screen
        // offers a profile update instead of the register button.
        me.extra.remove("pan_number");
        UTIRegistration registration = Robolectric.buildActivity(UTIRegistration.class).setup().get();
        settle();
        assertEquals(View.VISIBLE, registration.findViewById(R.id.update_profile_layout).getVisibility());
        registration.findViewById(R.id.btnUpdateProfile).performClick();
        me.extra.put("pan_number", "ABCDE1234F"); // as the profile screen saves it
        // The profile screen itself never runs. Its launch is answered with RESULT_OK and no data,
        // which makes the registration screen load the profile again and find it complete.
        shadowOf(registration).receiveResult(shadowOf(registration).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        settle();
        assertEquals(View.VISIBLE, registration.findViewById(R.id.btnRegister).getVisibility());
        assertEquals(View.GONE, registration.findViewById(R.id.update_profile_layout).getVisibility());
    }

    @Test
    public void registerThenServicesShowStatus() {
        State.User me = retailer("9876577100");
        UTIRegistration registration = Robolectric.buildActivity(UTIRegistration.class).setup().get();
        settle();
        // Registering writes one row for this customer with status "1" and finishes the screen.
        registration.findViewById(R.id.btnRegister).performClick();
        settle();
        Map<String, Object> row = state.table("uti_registrations").get(0);
        assertEquals(me.customerId, row.get("customer_id"));
        assertEquals("1", row.get("status"));
        assertTrue(registration.isFinishing());

        // Editing the stored row moves it to status "2" with a PSA id and a hard-copy count. The
        // services screen then shows those details and the coupon button in place of the register
        // button.
        row.put("status", "2");
        row.put("psa_id", "PSA1001");
        row.put("hard_copy_pending", "3");
        me.extra.put("kyc_status", "VERIFIED"); // as the office verifies the KYC; the home's UTI tile then opens the services
        // The UTI tile sits in the nav host's primary navigation fragment, so the home screen is
        // set up and settled before the tile is clicked.
        com.fennotro.HomeActivity h = Robolectric.buildActivity(com.fennotro.HomeActivity.class).setup().get();
        settle();
        ((com.fennotro.ui.HomeFragment) h.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment()).utiServicesLayout.performClick();
        UTIServices services = follow(h);
        assertEquals("PSA1001", ((TextView) services.findViewById(R.id.tvPSAID)).getText().toString());
        assertEquals("3", ((TextView) services.findViewById(R.id.tvHardCopyPending)).getText().toString());
        assertEquals(View.VISIBLE, services.findViewById(R.id.detailsLayout).getVisibility());
        assertEquals(View.GONE, services.findViewById(R.id.btnRegisterUTI).getVisibility());
        assertEquals(View.VISIBLE, services.findViewById(R.id.fabApplyCoupon).getVisibility());
        assertEquals(View.GONE, services.findViewById(R.id.shimmerCouponView).getVisibility());

        // Two coupons, then one, bought from the wallet at the server's price; the history lists both buys, newest first.
        for (String quantity : new String[]{"2", "1"}) {
            services.findViewById(R.id.fabApplyCoupon).performClick();
            ApplyCoupon coupon = follow(services);
            // Purchasing before a quantity is picked is refused with a toast, so each round checks
            // that first.
            coupon.onPurchaseClick(null);
            assertEquals(coupon.getString(R.string.please_select_coupon_quantity), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            // Spinner positions start at quantity 1, so 2 is position 1 and 1 is position 0. The
            // text is set without filtering, and the item-click listener is called directly so the
            // screen records the pick.
            int pick = quantity.equals("2") ? 1 : 0;
            coupon.spinnerQuantity.setText(quantity, false);
            coupon.spinnerQuantity.getOnItemClickListener().onItemClick(null, null, pick, pick);
            coupon.onPurchaseClick(null);
            settle();
            assertTrue(coupon.isFinishing());
            // The coupon screen's result is handed back to the services screen, and the following
            // settle() lets it load its coupon history again.
            shadowOf(services).receiveResult(coupon.getIntent(), Activity.RESULT_OK, shadowOf(coupon).getResultIntent());
            settle();
        }
        // Three coupons took 1000 − 679 = 321 from the wallet, that is 107 each.
        assertEquals(679.0, me.balance, 0.001);
        RecyclerView history = services.findViewById(R.id.rvCoupons);
        // A RecyclerView creates no rows until it is measured and laid out, so an exact 1000×2000
        // pass is forced before its children are read.
        history.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        history.layout(0, 0, 1000, 2000);
        assertEquals(2, history.getChildCount());
        // Child 0 is the newest buy (quantity 1), and child 1 is the earlier buy of 2, charged 2 ×
        // 107 = 214.
        assertEquals("1", ((TextView) history.getChildAt(0).findViewById(R.id.tvQuantity)).getText().toString());
        assertEquals("214", ((TextView) history.getChildAt(1).findViewById(R.id.tvCharges)).getText().toString());
    }
}
