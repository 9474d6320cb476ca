/*
 * Fetches DTH plans for an operator and zone, groups them into tabs by package type, and shows
 * each group in a pager. onCreate sends the request with the Intent's operator id and zone.
 * ApiRequest calls back onResponse on this activity as listener. onResponse parses the JSON into
 * DTHPlan groups of DTHPlanDetails, adds one tab per group and hands the groups to
 * DthPlanPagerAdapter, whose page at each index gets that group's details list.
 */
package com.fennotro.recharge.adisrecharge;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sr_plus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.ApiRequest;
import app.core.ResponseListener;
import app.core.AppHelper;
import core.ApiUrls;

public class AdisDTHPlansActivity extends AppCompatActivity implements ResponseListener {

    public TabLayout tabLayout;
    public ViewPager viewPager;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adis_dthplans);
        getSupportActionBar().setTitle(R.string.select_plan);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        Intent intent = getIntent();
        // Without both extras no request is sent, so no tabs appear.
        if(intent.hasExtra("OperatorID") && intent.hasExtra("zone")) {
            String operator_id = intent.getStringExtra("OperatorID");
            String zone = intent.getStringExtra("zone");

            // Both values pass through AppHelper.encryptString before going into the request
            // parameters.
            HashMap<String, String> params = new HashMap<>();
            params.put("operator_id", AppHelper.encryptString(operator_id));
            params.put("zone", AppHelper.encryptString(zone));

            ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.DTH_PLANS, params, this, Boolean.TRUE);
            apiRequest.execute();
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onResponse(String response, boolean isError) {
        // On an error response nothing is built and the tab layout is left untouched.
        if (!isError) {
            ArrayList<DTHPlan> dthPlans = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(response);
            // Only status "1" yields plans; any other status leaves the list empty, so no tabs or
            // adapter are created.
            if (obj.getString("status").equals("1")) {
                JSONArray array = obj.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    String packageName = jsonObject.getString("packagename");
                    String amount = jsonObject.getString("amount");
                    String amount_3 = jsonObject.getString("amount_3");
                    String amount_6 = jsonObject.getString("amount_6");
                    String amount_12 = jsonObject.getString("amount_12");
                    String description = jsonObject.getString("description");
                    String packageType = jsonObject.getString("package_type");
                    String packageLanguage = jsonObject.getString("package_language");
                    String packageId = jsonObject.getString("packageid");

                    // package_type is not stored on the details object; it serves only as the
                    // grouping key below.
                    DTHPlanDetails dthPlanDetail = new DTHPlanDetails(packageName, amount, amount_3, amount_6, amount_12, description, packageLanguage, packageId);

                    // Linear search for an existing group whose package_type is exactly equal,
                    // compared case-sensitively.
                    int index = -1;
                    for (int j = 0; j < dthPlans.size(); j++) {
                        DTHPlan dthPlan = dthPlans.get(j);
                        if (dthPlan.getPackage_type().equals(packageType)) {
                            index = j;
                            break;
                        }
                    }

                    // Appends to the found group, whose list is changed in place; setting the list
                    // and the group back stores the same objects again.
                    if (index > -1) {
                        DTHPlan dthPlan = dthPlans.get(index);
                        ArrayList<DTHPlanDetails> dthPlanDetails = dthPlan.getDetailsList();
                        dthPlanDetails.add(dthPlanDetail);
                        dthPlan.setDetailsList(dthPlanDetails);

                        dthPlans.set(index, dthPlan);
                    } else {
                        ArrayList<DTHPlanDetails> dthPlanDetails = new ArrayList<>();
                        dthPlanDetails.add(dthPlanDetail);
                        DTHPlan dthPlan = new DTHPlan(packageType, dthPlanDetails);
                        // Groups whose type matches COMBO ignoring case go to the front, and
                        // others are appended in arrival order. For types HD, COMBO, HD the result
                        // is [COMBO with 1 plan, HD with 2 plans]. Because the grouping above is
                        // case-sensitive, "combo" and "COMBO" would form two groups, both placed
                        // at the front with the later one first.
                        if (packageType.equalsIgnoreCase("COMBO")) {
                            dthPlans.add(0, dthPlan);
                        } else {
                            dthPlans.add(dthPlan);
                        }
                    }
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
            for (int i = 0; i < dthPlans.size(); i++) {
                DTHPlan plan = dthPlans.get(i);

                TabLayout.Tab tab = tabLayout.newTab();
                tab.setText(plan.getPackage_type());
                tabLayout.addTab(tab);

                // Each pass replaces the adapter using the current tab count, so after the last
                // pass the count equals dthPlans.size().
                final DthPlanPagerAdapter adapter = new DthPlanPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), dthPlans);
                viewPager.setAdapter(adapter);
                viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

                tabLayout.addOnTabSelectedListener(new DthPlansTabListener(this));
            }
        }
    }

    public final class DthPlanPagerAdapter extends FragmentStatePagerAdapter {

        public int count;
        public ArrayList<DTHPlan> plans;

        public DthPlanPagerAdapter(FragmentManager fm, int count, ArrayList plans) {
            super(fm);
            this.count = count;
            this.plans = plans;
        }

        @Override
        public final Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("plansList", plans.get(position).getDetailsList());
            Fragment fragment = new DthPlansFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public final int getCount() {
            return count;
        }
    }
}
