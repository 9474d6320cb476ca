package com.fennotro.other_services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fennotro.other_services.uti_services.ApplyCoupon;
import com.fennotro.other_services.uti_services.UTIRegistration;
import com.fennotro.other_services.uti_services.UTIServices;
import com.sr_plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import server.ServerTestBase;
import server.State;

/** UTI (PAN) services: a retailer registers, and once the registration is approved the services screen shows its PSA id. */
public class UTIServicesTest extends ServerTestBase {

    @Test
    public void registerThenServicesShowStatus() {
        State.User me = register("9876577100", "pass1234", "1234", 1000);
        me.firstName = "RAVI";
        me.lastName = "PATIL";
        me.email = "ravi@example.com";
        for (String[] kv : new String[][]{{"date_of_birth", "1990-05-01"}, {"address", "4 Lake View"}, {"pincode", "411038"},
                {"village", "Kothrud"}, {"taluka", "Haveli"}, {"district", "Pune"}, {"state", "Maharashtra"},
                {"business_name", "Ravi Stores"}, {"aadhaar_number", "123456789012"}, {"pan_number", "ABCDE1234F"}}) {
            me.extra.put(kv[0], kv[1]);
        }
        loginAs(me);
        UTIRegistration registration = Robolectric.buildActivity(UTIRegistration.class).setup().get();
        settle();
        registration.findViewById(R.id.btnRegister).performClick();
        settle();
        Map<String, Object> row = state.table("uti_registrations").get(0);
        assertEquals(me.customerId, row.get("customer_id"));
        assertEquals("1", row.get("status"));
        assertTrue(registration.isFinishing());

        row.put("status", "2");
        row.put("psa_id", "PSA1001");
        row.put("hard_copy_pending", "3");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UTIServices.class)
                .putExtra("uti_registration", true).putExtra("uti_coupon", true);
        UTIServices services = Robolectric.buildActivity(UTIServices.class, intent).setup().get();
        settle();
        assertEquals("PSA1001", ((TextView) services.findViewById(R.id.tvPSAID)).getText().toString());
        assertEquals("3", ((TextView) services.findViewById(R.id.tvHardCopyPending)).getText().toString());
        assertEquals(View.VISIBLE, services.findViewById(R.id.detailsLayout).getVisibility());
        assertEquals(View.GONE, services.findViewById(R.id.btnRegisterUTI).getVisibility());
        assertEquals(View.VISIBLE, services.findViewById(R.id.fabApplyCoupon).getVisibility());
        assertEquals(View.GONE, services.findViewById(R.id.shimmerCouponView).getVisibility());

        // Two coupons bought from the wallet at the server's price.
        services.findViewById(R.id.fabApplyCoupon).performClick();
        ApplyCoupon coupon = follow(services);
        settle();
        coupon.spinnerQuantity.setText("2", false);
        coupon.spinnerQuantity.getOnItemClickListener().onItemClick(null, null, 1, 1);
        assertEquals("214", coupon.txtPrice.getText().toString());
        coupon.onPurchaseClick(null);
        settle();
        assertEquals(786.0, me.balance, 0.001);
        assertEquals("2", state.table("uti_coupons").get(0).get("quantity"));
        assertTrue(coupon.isFinishing());
    }
}
