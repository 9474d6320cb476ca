/*
 * Shows the DTH plans for an operator and returns the amount the user picks to the calling screen.
 * onCreate posts the encrypted operator id to the plans endpoint. onResponse parses the reply into
 * DthPlan objects, each holding its PlanValidity entries, and hands them to DTHPlanAdapter. Each
 * row shows one chip per validity, and checking a chip writes its amount into the row's amount
 * view through AmountCheckListener. Tapping a row sends that amount back as the "Amount" extra
 * with RESULT_OK and closes the activity.
 */
package com.fennotro.recharge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.click.FormUtils;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ViewUtils;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.sr_plus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DTHPlansActivity extends AppCompatActivity implements ResponseListener {

    public ListView planList;

    @Override
    public void onResponse(String response, boolean hasError) {
        // An errored request leaves the list as it was. A parse failure still installs an adapter
        // holding whatever plans were built before the exception, possibly none, so the empty view
        // can show.
        if (!hasError){
            ArrayList<DthPlan> plans = new ArrayList<>();
            try{
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                // Any status other than "1" shows the server's message as a toast and then
                // installs an adapter with no plans.
                if (status.equals("1")){
                    JSONObject jsonObject1;
                    if (jsonObject.has("data")){
                        jsonObject1 = jsonObject.getJSONObject("data");

                    }else{
                        jsonObject1 = jsonObject.getJSONObject("message");
                    }
                    JSONArray packages = jsonObject1.getJSONArray("Plan");
                    for (int i = 0; i < packages.length(); i++){
                        JSONObject plan = packages.getJSONObject(i);
                        JSONObject objRs = plan.getJSONObject("rs");
                        String desc = plan.getString("desc");
                        String plan_name = plan.getString("plan_name");

                        ArrayList<PlanValidity> validities = new ArrayList<>();

                        // Split the "rs" object into single key/value pairs to keep their order
                        String rs = objRs.toString().substring(1, objRs.toString().length() -1);
                        // For an rs text of {"30 Days":"299","90 Days":"850"}, the split yields
                        // two fragments. Each is rewrapped in braces and parsed only to take its
                        // key, and the value is then read from objRs itself.
                        String[] arr = rs.split(",");

                        for (int j=0; j< arr.length; j++){
                            String jObj = arr[j];
                            jObj = "{" + jObj +"}";
                            String key = (String) (new JSONObject(jObj)).keys().next();
                            String value = objRs.getString(key);
                            validities.add(new PlanValidity(value,key));
                        }

                        plans.add(new DthPlan(plan_name,desc,validities));
                    }
                }else{
                    String message = jsonObject.getString("message");
                    AppHelper.showToast(this, message);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            DTHPlanAdapter dthPlanAdapter = new DTHPlanAdapter(this, plans);
            planList.setAdapter(dthPlanAdapter);
        }
    }

    /**
     * One selectable validity of a plan: the label shown on its chip and the amount text that
     * AmountCheckListener parses.
     */
    public final class PlanValidity {
        public String amount;
        public String label;

        public PlanValidity(String amount, String label) {
            this.amount = amount;
            this.label = label;
        }
    }

    /**
     * One row of the plan list, with its validities in the order they were taken from rs.
     */
    public final class DthPlan {
        public String planName;
        public String description;
        public ArrayList<PlanValidity> validities;

        public DthPlan(String planName, String description, ArrayList<PlanValidity> validities) {
            this.planName = planName;
            this.description = description;
            this.validities = validities;
        }
    }

    /**
     * Binds a DthPlan to each row of dth_plan_view. All the chips' listeners in a row share the
     * row's amount view, so it shows whichever chip was checked last.
     */
    public final class DTHPlanAdapter extends ArrayAdapter<DthPlan> {
        public Context context;
        public int layoutId;
        public ArrayList<DthPlan> plans;

        public DTHPlanAdapter(Context context, ArrayList<DthPlan> plans){
            super(context, R.layout.dth_plan_view, plans);
            this.context = context;
            this.layoutId = R.layout.dth_plan_view;
            this.plans = plans;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            LayoutInflater li = LayoutInflater.from(context);
            // A new row is inflated on every call and convertView is not reused, so the chips and
            // listeners are built fresh for each bind.
            convertView = li.inflate(layoutId, null);

            TextView amount = convertView.findViewById(R.id.tvPlanAmount);
            TextView desc = convertView.findViewById(R.id.tvDescription);
            TextView planName = convertView.findViewById(R.id.tvPlanName);
            ChipGroup chipGroup = convertView.findViewById(R.id.chipGroup);

            DthPlan plan = plans.get(position);

            desc.setText(plan.description);
            planName.setText(plan.planName);

            chipGroup.removeAllViews();
            for (int i = 0; i< plan.validities.size(); i++){
                Chip chip = (Chip) LayoutInflater.from(context).inflate(R.layout.validity_view, null);
                PlanValidity planValidity = plan.validities.get(i);
                chip.setText(planValidity.label);
                chip.setOnCheckedChangeListener(new AmountCheckListener(planValidity, amount));
                // The first chip is checked after its listener is attached, so the amount view is
                // filled at once and each row shows its first validity's amount before any tap.
                if (i == 0){
                    chip.setChecked(true);
                }
                chipGroup.addView(chip);
            }

            convertView.setOnClickListener(v -> {
                Intent intent = new Intent(context, DTHActivity.class);
                // The amount sent back is whatever text the amount view holds at tap time, which
                // is the last checked chip's amount.
                FormUtils.putTextExtra(amount, intent , "Amount");
                setResult(RESULT_OK, intent);
                finish();
            });

            ViewUtils.applyDefaults(convertView);
            return convertView;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_t_h_plans);
        getSupportActionBar().setTitle(R.string.select_plan);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        planList = findViewById(R.id.lvPlans);

        Intent intent = getIntent();
        // Without an OperatorID extra no request is made, and only the empty view shows.
        if (intent.hasExtra("OperatorID")){
            String operatorId = intent.getStringExtra("OperatorID");
            HashMap<String,String> params = new HashMap<>();
            params.put("operator_id", AppHelper.encryptString(operatorId));
            new ApiRequest(this, this, ApiUrls.DTH_PLANS, params, this, Boolean.TRUE).execute();
        }

        // The empty layout is added over the content using the list's layout params, and ListView
        // shows it only while the adapter has no rows.
        View view = getLayoutInflater().inflate(R.layout.empty_layout, null);
        addContentView(view, planList.getLayoutParams());
        planList.setEmptyView(view);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
