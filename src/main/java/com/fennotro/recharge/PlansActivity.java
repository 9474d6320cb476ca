/*
 * Shows a list of recharge plans and returns the tapped plan's amount and description to the
 * caller as the activity result. Plans come either ready-made in the Plans extra or from a
 * rechargePlans request built from the number and operator extras, whose reply onResponse parses
 * into the same adapter. An empty view is attached to the list so that it shows whenever there are
 * no plan rows.
 */
package com.fennotro.recharge;

import app.click.FormUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.fennotro.data.ListDataItem;
import com.fennotro.services.Service;
import com.sr_plus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ViewUtils;

public class PlansActivity extends AppCompatActivity implements ResponseListener {

    public ListView plansList;
    public ImageView operatorImage;
    public CardView operatorCard;
    public TextView mobileNumberText, operatorNameText;
    /**
     * Chooses which class the result intent names; it is read only when plans are fetched, so with
     * the Plans extra it stays false and MobileActivity is named.
     */
    public Boolean isDynamicService = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plans);

        getSupportActionBar().setTitle(R.string.select_plan);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        plansList = findViewById(R.id.lvPlans);
        operatorImage = findViewById(R.id.ivOperator);
        operatorCard = findViewById(R.id.cvOperator);
        operatorNameText = findViewById(R.id.tvOperator);
        mobileNumberText = findViewById(R.id.tvMobileNumber);

        // The operator card stays hidden unless the Plans path below receives all three operator
        // extras.
        operatorCard.setVisibility(View.GONE);

        ArrayList<ListDataItem> planList = new ArrayList<>();

        Intent intent = getIntent();
        // A supplied plan list is shown directly and no network request is made.
        if (intent.hasExtra("Plans")) {
            ArrayList<ListDataItem> plans = (ArrayList<ListDataItem>) intent.getSerializableExtra("Plans");
            PlanAdapter planAdapter = new PlanAdapter(this, plans);
            plansList.setAdapter(planAdapter);

            if (intent.hasExtra("Operator") && intent.hasExtra("MobileNumber") && intent.hasExtra("OperatorImage")) {
                String operatorName = intent.getStringExtra("Operator");
                String mobileNumber = intent.getStringExtra("MobileNumber");
                byte[] byteArray = intent.getByteArrayExtra("OperatorImage");

                operatorNameText.setText(operatorName);
                mobileNumberText.setText(mobileNumber);
                operatorImage.setImageBitmap(AppHelper.bytesToBitmap(byteArray));

                operatorCard.setVisibility(View.VISIBLE);
            }
        } else {
            // All four extras are required for the fetch; if any is missing, nothing is requested
            // and only the empty view shows.
            if (intent.hasExtra("MobileNumber") && intent.hasExtra("OperatorID") && intent.hasExtra("Operator") && intent.hasExtra("OperatorImage")) {
                String mobileNumber = intent.getStringExtra("MobileNumber");
                String operatorID = intent.getStringExtra("OperatorID");
                String operator = intent.getStringExtra("Operator");
                byte[] byteArray = intent.getByteArrayExtra("OperatorImage");

                if (intent.hasExtra("IsDynamicService")) {
                    isDynamicService = intent.getBooleanExtra("IsDynamicService", false);
                }

                HashMap<String, String> params = new HashMap<>();
                // Both values are passed through AppHelper.encryptString before being sent.
                params.put("number", AppHelper.encryptString(mobileNumber));
                params.put("operator", AppHelper.encryptString(operatorID));

                new ApiRequest(PlansActivity.this, PlansActivity.this, ApiUrls.rechargePlans, params, PlansActivity.this, true).execute();
            }
        }

        @SuppressLint("InflateParams") View emptyView = getLayoutInflater().inflate(R.layout.empty_layout, null);
        // The empty view is added to the window with the same layout parameters as the list, and
        // setEmptyView shows it while the list has no adapter or no rows.
        addContentView(emptyView, plansList.getLayoutParams());
        plansList.setEmptyView(emptyView);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Error replies are ignored, so the list keeps showing the empty view.
        if (!isError){
            try {
                JSONObject jsonObject = new JSONObject(response);
                ArrayList<ListDataItem> planList = new ArrayList<>();

                // A reply without a records array throws here, and the adapter is never set.
                JSONArray jsonArray = jsonObject.getJSONArray("records");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject record = jsonArray.getJSONObject(i);
                    String description = record.getString("desc");
                    // Records whose desc comes through as the text "null" are skipped, so a reply
                    // with five records, two of them null, lists three plans.
                    if (!description.equals("null")) {
                        String rechargeAmount = record.getString("rs");

                        // The first ListDataItem argument is 0 for every fetched plan; the amount
                        // comes from rs.
                        planList.add(new ListDataItem(0, rechargeAmount, description));
                    }
                }
                PlanAdapter planAdapter = new PlanAdapter(PlansActivity.this, planList);
                plansList.setAdapter(planAdapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * List adapter for plans; each row, when tapped, ends the activity with its values as the
     * result.
     */
    public final class PlanAdapter extends ArrayAdapter<ListDataItem> {

        public Context context;
        public int layoutId;
        public ArrayList<ListDataItem> items;

        public PlanAdapter(@NonNull Context context, ArrayList<ListDataItem> items) {
            super(context, R.layout.plan_view, items);

            this.context = context;
            this.items = items;
            this.layoutId = R.layout.plan_view;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View view, @NonNull ViewGroup parent) {
            // A new row view is inflated for each position, so every row gets its own text and
            // listener.
            view = LayoutInflater.from(context).inflate(layoutId, null);

            TextView amount = view.findViewById(R.id.tvPlanAmount);
            TextView description = view.findViewById(R.id.tvDescription);

            ListDataItem item = items.get(position);
            description.setText(item.getDescription());
            amount.setText(item.getRechargeAmount());

            // The amount and description are read back from the row's text views, so the result
            // carries exactly what was displayed.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent;
                    if (isDynamicService) {
                        intent = new Intent(context, Service.class);
                    } else {
                        intent = new Intent(context, MobileActivity.class);
                    }
                    FormUtils.putTextExtra(amount, intent, "Amount");
                    FormUtils.putTextExtra(description, intent,"Description");
                    // Setting the result and finishing in the same tap returns the chosen plan to
                    // whichever activity started this one; the class named in the intent is not
                    // launched here.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });

            ViewUtils.applyClickEffect(view);

            return view;
        }
    }
}
