/*
 * Lists mobile recharge plans for an operator, number and circle, and lets the user change the
 * circle and reload. onCreate reads the operator and number from the Intent. It starts a circle
 * list request, whose result arrives through onCirclesReceived, and fetches plans at once with the
 * default circle id. onResponse turns each key of the response's records object into a tab of
 * MobilePlan entries shown by PlanPagerAdapter. onCircleClick builds a popup from the received
 * circles; choosing one updates circleId and calls fetchPlans again, and that response replaces
 * the tabs.
 */
package com.fennotro.recharge.adisrecharge;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import app.recharge.CircleListRequest;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.fennotro.data.Circle;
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
import app.core.ViewUtils;
import app.core.ResponseListener;
import app.core.AppHelper;
import core.ApiUrls;
import app.core.PlanPagerAdapter;
import app.core.CirclesCallback;

public class AdisMobilePlansActivity extends AppCompatActivity implements CirclesCallback, ResponseListener {

    public TabLayout tabLayout;
    public ViewPager viewPager;
    public TextView operatorNameView;
    public TextView circleView;

    /**
     * operatorId, circleId and mobileNumber are read by fetchPlans on every call, so they must be
     * set before it runs.
     */
    public String operatorId = "";
    /**
     * Circle id sent with every fetch until the user picks another circle from the popup.
     */
    public String circleId = "10";
    public String mobileNumber = "";

    public ArrayList<Circle> circles = new ArrayList<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adis_mobile_plans);
        getSupportActionBar().setTitle(R.string.select_plan);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        operatorNameView = findViewById(R.id.tvOperator);
        circleView = findViewById(R.id.tvCircle);

        // The label starts fixed and is replaced with the chosen circle's name in the popup
        // listener.
        circleView.setText("Karnataka");

        Intent intent = getIntent();
        // All three extras are required together; if any is missing the plans request still runs
        // with the empty defaults.
        if(intent.hasExtra("operator_id") && intent.hasExtra("operator_name") && intent.hasExtra("mobile")) {
            operatorId = intent.getStringExtra("operator_id");
            operatorNameView.setText(intent.getStringExtra("operator_name"));
            mobileNumber = intent.getStringExtra("mobile");
        }

        // Runs alongside the plan fetch; until its callback arrives the circles list is empty and
        // the popup shows no entries.
        new CircleListRequest(this, this, this, 11).execute();

        fetchPlans();

        ViewUtils.setup(circleView);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Sends the current operator, circle and number, each passed through AppHelper.encryptString,
     * with this activity receiving the result in onResponse.
     */
    public final void fetchPlans() {
        HashMap<String, String> params = new HashMap<>();
        params.put("operator_id", AppHelper.encryptString(operatorId));
        params.put("circle", AppHelper.encryptString(circleId));
        params.put("number", AppHelper.encryptString(mobileNumber));

        ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.MOBILE_PLANS, params, this, Boolean.TRUE);
        apiRequest.execute();
    }

    @Override
    public final void onResponse(String response, boolean isError) {
        if (!isError) {

            ArrayList plans = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(response);
            // Only status "1" produces plans; otherwise the tabs are still cleared below and an
            // adapter with zero pages is set.
            if(jsonObject.getString("status").equals("1")) {
                JSONObject jsonObject2 = jsonObject.getJSONObject("records");
                Iterator<String> iterator = jsonObject2.keys();

                // Each key of records becomes one plan type and one tab, in the iterator's order,
                // holding the entries of the array stored under that key.
                while(iterator.hasNext()) {
                    String type = iterator.next();
                    JSONArray jsonArray = jsonObject2.getJSONArray(type);
                    ArrayList<MobilePlanDetails> planDetails = new ArrayList<>();
                    for(int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        // Each entry needs rs, desc and validity. A missing field throws
                        // JSONException, which drops that type but keeps the types already added.
                        String amount = jsonObject1.getString("rs");
                        String description = jsonObject1.getString("desc");
                        String validity = jsonObject1.getString("validity");
                        MobilePlanDetails details = new MobilePlanDetails(description, amount, validity);
                        planDetails.add(details);
                    }

                    MobilePlan plan = new MobilePlan(type, planDetails, Boolean.FALSE, new ArrayList<>());
                    plans.add(plan);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

            // Clearing first lets a fetch after a circle change replace the old tabs instead of
            // adding to them.
            tabLayout.removeAllTabs();

            for (int i = 0; i < plans.size(); i++) {
                MobilePlan plan = (MobilePlan) plans.get(i);

                TabLayout.Tab tab = tabLayout.newTab();
                tab.setText(plan.getType());
                tabLayout.addTab(tab);
            }

            // The adapter is built once after all tabs are added, so its count equals the number
            // of plan types.
            final PlanPagerAdapter adapter = new PlanPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), plans);
            viewPager.setAdapter(adapter);
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

            tabLayout.addOnTabSelectedListener(new MobilePlansTabListener(this));
        }
    }

    @Override
    public final void onCirclesReceived(ArrayList<Circle> circleArrayList) {
        circles = circleArrayList;
    }

    /**
     * Each circle becomes a menu item whose id is its numeric circle id and whose order is its
     * position in the list.
     */
    public void onCircleClick(View view) {
        PopupMenu popup = new PopupMenu(this, circleView);
        for (int i = 0; i < circles.size(); i++) {
            Circle circle = circles.get(i);
            Integer circleId;
            try {
                // A non-numeric circle id falls back to 0, so picking that entry sends "0"; an id
                // of "5" gives item id 5, later sent as "5".
                circleId = Integer.parseInt(circle.getCircle_id());
            } catch (Exception e) {
                circleId = 0;
            }
            popup.getMenu().add(0, circleId, i, circle.getCircle_name());
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(MenuItem item) {
                // circleId here is the activity field, not the loop's local Integer, so the choice
                // persists for this and later calls to fetchPlans.
                circleId = String.valueOf(item.getItemId());
                circleView.setText(item.getTitle());
                fetchPlans();
                return true;
            }
        });
        popup.show(); //showing popup menu

    }
}
