/*
 * Shows mobile recharge plans as tabs, one tab per plan type, each with a swipeable page. Plans
 * either arrive ready-made in the "Plans" extra, and the tabs are built at once in onCreate, or
 * are fetched from the server by operator and circle. In the second case onResponse parses the
 * reply and builds the same tab and pager setup. The tab count is read from the TabLayout after
 * one tab is added per plan, so tabs and pages stay in step. Listeners keep the selected tab and
 * the visible page in sync in both directions.
 */
package com.fennotro.recharge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.fennotro.data.MobilePlan;
import com.fennotro.data.MobilePlanDetails;
import com.sr_plus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.PlanPagerAdapter;
import app.core.ResponseListener;
import app.plans.MobilePlansTabListener;

public class MobilePlansActivity extends AppCompatActivity implements ResponseListener {

    public TabLayout tabLayout;
    public ViewPager viewPager;
    public ImageView operatorImageView;
    public CardView operatorCardView;
    public TextView operatorNameView, mobileNumberView;
    /**
     * Set only in the fetch path and passed to the pager adapter there; the ready-made path uses
     * the adapter constructor without it.
     */
    public Boolean isDynamicService = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_plans);

        getSupportActionBar().setTitle(R.string.select_plan);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        operatorImageView = findViewById(R.id.ivOperator);
        operatorCardView = findViewById(R.id.cvOperator);
        operatorNameView = findViewById(R.id.tvOperator);
        mobileNumberView = findViewById(R.id.tvMobileNumber);

        // Hidden by default; it is shown only when the ready-made plans come with operator, number
        // and image extras.
        operatorCardView.setVisibility(View.GONE);

        Intent intent = getIntent();
        if (intent.hasExtra("Plans")) {
            ArrayList<MobilePlan> plans = (ArrayList<MobilePlan>) intent.getSerializableExtra("Plans");
            for (int i = 0; i < plans.size(); i++) {
                MobilePlan plan = plans.get(i);
                TabLayout.Tab tab = tabLayout.newTab();
                tab.setText(plan.getType());
                tabLayout.addTab(tab);
            }
            // getTabCount() equals plans.size() here because exactly one tab was added per plan
            // just above.
            PlanPagerAdapter pagerAdapter = new PlanPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), plans);
            viewPager.setAdapter(pagerAdapter);
            // Swiping pages moves the tab indicator, and the tab listener below moves the pager,
            // so the two views stay in step.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    viewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {}

                @Override
                public void onTabReselected(TabLayout.Tab tab) {}
            });

            if (intent.hasExtra("Operator") && intent.hasExtra("MobileNumber") && intent.hasExtra("OperatorImage")) {
                String operatorName = intent.getStringExtra("Operator");
                String mobileNumber = intent.getStringExtra("MobileNumber");
                byte[] operatorImageByte = intent.getByteArrayExtra("OperatorImage");

                operatorNameView.setText(operatorName);
                mobileNumberView.setText(mobileNumber);
                operatorImageView.setImageBitmap(AppHelper.bytesToBitmap(operatorImageByte));

                operatorCardView.setVisibility(View.VISIBLE);
            }
        } else if (intent.hasExtra("OperatorID") && intent.hasExtra("Operator") && intent.hasExtra("OperatorImage") && intent.hasExtra("CircleID") && intent.hasExtra("Circle")) {
            // The fetch path needs all five operator and circle extras, but only the two ids are
            // sent, encrypted, and the reply arrives in onResponse.
            String operatorId = intent.getStringExtra("OperatorID");
            String op = intent.getStringExtra("Operator");
            String circleId = intent.getStringExtra("CircleID");
            String circle = intent.getStringExtra("Circle");
            byte[] operatorImageByte = intent.getByteArrayExtra("OperatorImage");

            if (intent.hasExtra("IsDynamicService")) {
                // isDynamicService stays false unless this extra is present.
                isDynamicService = intent.getBooleanExtra("IsDynamicService", false);
            }

            HashMap<String, String> params = new HashMap<>();
            params.put("operator", AppHelper.encryptString(operatorId));
            params.put("circle", AppHelper.encryptString(circleId));

            ApiRequest getOperators = new ApiRequest(this, this, ApiUrls.MOBILE_PLANS,params, this, true);
            getOperators.execute();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // When isError is true, nothing is built and the screen keeps its empty tab bar.
        if (!isError) {
            ArrayList<MobilePlan> plans = new ArrayList<>();

            try {
                JSONObject jsonObject = new JSONObject(response);
                // The reply must have status "1" and a records object that maps each plan type to
                // an array of entries with rs, desc and validity. Any other status leaves the list
                // empty, so the pager gets zero tabs.
                if (jsonObject.getString("status").equals("1")) {
                    JSONObject planObject = jsonObject.getJSONObject("records");

                    // Each key becomes one MobilePlan, and the tabs follow the order the
                    // JSONObject's key iterator returns. For example, {"Topup":[...],"Data":[...]}
                    // yields two tabs.
                    Iterator<String> keys = planObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        JSONArray planArray = planObject.getJSONArray(key);

                        ArrayList<MobilePlanDetails> planDetails = new ArrayList<>();
                        for (int i = 0; i < planArray.length(); i++) {
                            JSONObject obj = planArray.getJSONObject(i);

                            String rs = obj.getString("rs");
                            String description = obj.getString("desc");
                            String validity = obj.getString("validity");

                            MobilePlanDetails dto = new MobilePlanDetails(description, rs, validity);
                            planDetails.add(dto);
                        }

                        MobilePlan plan = new MobilePlan(key, planDetails, false, new ArrayList<>());
                        plans.add(plan);
                    }
                }
            } catch (JSONException e) {
                // A parse error stops the loop but keeps the plans already added, so tabs are
                // still built for the types read before the failure.
                e.printStackTrace();
            }

            for (int i = 0; i < plans.size(); i++) {
                MobilePlan plan = plans.get(i);
                TabLayout.Tab tab = tabLayout.newTab();
                tab.setText(plan.getType());
                tabLayout.addTab(tab);
            }
            PlanPagerAdapter pagerAdapter = new PlanPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), plans, isDynamicService);

            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            // In this path, tab selection is handled by MobilePlansTabListener instead of the
            // inline listener used for ready-made plans.
            tabLayout.addOnTabSelectedListener(new MobilePlansTabListener(MobilePlansActivity.this));
        }
    }
}
