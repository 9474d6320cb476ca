/*
 * Lists DTH plans from the "plansList" argument and lets the user either pick a price or look at a
 * plan's channels. PlanAdapter always shows a one-month price for each plan. It adds 3-month,
 * 6-month and one-year price chips only when those amounts parse above zero. Tapping a chip
 * returns that amount to the calling activity as the "Amount" extra and finishes it. Tapping view
 * channels records the plan name and posts the encrypted package id. onResponse then groups the
 * returned channels by category and opens AdisDTHChannelsActivity with them.
 */
package com.fennotro.recharge.adisrecharge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.flexbox.FlexboxLayout;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.click.FormUtils;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ViewUtils;

public class DthPlansFragment extends Fragment implements ResponseListener {

    public ListView listView;

    public ArrayList<DTHPlanDetails> plans;

    /**
     * Holds the name of the plan whose channels were last requested; onResponse reads it for the
     * "PackageName" extra, and it stays empty until the first request.
     */
    public String packageName = "";

    public final class PlanAdapter extends ArrayAdapter<DTHPlanDetails> {

        public Context context;
        public int resource;
        public ArrayList<DTHPlanDetails> plans;

        public PlanAdapter(Context context, ArrayList<DTHPlanDetails> planArrayList) {
            super(context, R.layout.dth_plan_view_1, planArrayList);
            this.context = context;
            this.resource = R.layout.dth_plan_view_1;
            this.plans = planArrayList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(resource, null);
            TextView description = (TextView) convertView.findViewById(R.id.tvDescription);
            TextView plan_name = (TextView) convertView.findViewById(R.id.tvPlanName);
            TextView language = (TextView) convertView.findViewById(R.id.tvLanguage);
            TextView view_channel = (TextView) convertView.findViewById(R.id.tvViewChannels);
            FlexboxLayout amountLayout = (FlexboxLayout) convertView.findViewById(R.id.amountLayout);


            DTHPlanDetails plan =  plans.get(position);
            description.setText(plan.getDescription());
            plan_name.setText(plan.getPackagename());
            language.setText(plan.getPackage_language());
            // Emptying the container first means it holds only the chips added below, in the order
            // one month, 3, 6 and 12.
            amountLayout.removeAllViews();

            BigDecimal amount_1;
            // The one-month chip is always shown. A null, blank or non-numeric amount falls back
            // to zero and the chip reads "0", whereas the longer terms are hidden when not above
            // zero.
            try {
                amount_1 = new BigDecimal(plan.getAmount().trim());
            } catch (Exception e) {
                amount_1 = BigDecimal.ZERO;
            }

            View amountLayout_1 = LayoutInflater.from(context).inflate(R.layout.amount_view, null);
            TextView txtAmount_1 = (TextView) amountLayout_1.findViewById(R.id.tvAmount);
            TextView txtMonths_1 = (TextView) amountLayout_1.findViewById(R.id.tvMonths);
            // stripTrailingZeros followed by toPlainString avoids both trailing decimals and
            // exponent form. For example, "200.00" strips to 2E+2, which toPlainString prints as
            // "200".
            txtAmount_1.setText(amount_1.stripTrailingZeros().toPlainString());
            txtMonths_1.setText("1 Month");
            amountLayout.addView(amountLayout_1);
            // The click returns the chip's displayed text, not the BigDecimal, as "Amount".
            // setResult hands the intent back to whichever activity started this one for a result,
            // so the class named in it is only carried along.
            amountLayout_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, AdisDTHPlansActivity.class);
                    FormUtils.putTextExtra(txtAmount_1, intent, "Amount");
                    // outerFragment() reaches the fragment from inside the anonymous listener, and
                    // requireActivity throws if the fragment is no longer attached when the click
                    // arrives.
                    Activity activity = outerFragment().requireActivity();
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
            });
            ViewUtils.applyClickEffect(amountLayout_1);

            BigDecimal amount_3;

            try {
                amount_3 = new BigDecimal(plan.getAmount_3().trim());
            } catch (Exception e) {
                amount_3 = BigDecimal.ZERO;
            }
            // compareTo returns 1 only when amount_3 is strictly above zero, so zero, negative and
            // unparsable values (already set to zero) get no chip. For example, "0" or "" hides
            // the 3-month option.
            if (amount_3.compareTo(BigDecimal.ZERO) == 1) {
                View amountLayout_3 = LayoutInflater.from(context).inflate(R.layout.amount_view, null);
                TextView txtAmount_3 = (TextView) amountLayout_3.findViewById(R.id.tvAmount);
                TextView txtMonths_3 = (TextView) amountLayout_3.findViewById(R.id.tvMonths);
                txtAmount_3.setText(amount_3.stripTrailingZeros().toPlainString());
                txtMonths_3.setText("3 Months");
                amountLayout.addView(amountLayout_3);
                amountLayout_3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, AdisDTHPlansActivity.class);
                        FormUtils.putTextExtra(txtAmount_3, intent, "Amount");
                        Activity activity = outerFragment().requireActivity();
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    }
                });
                ViewUtils.applyClickEffect(amountLayout_3);
            }

            BigDecimal amount_6;

            try {
                amount_6 = new BigDecimal(plan.getAmount_6().trim());
            } catch (Exception e) {
                amount_6 = BigDecimal.ZERO;
            }
            // The same positive-only rule as the 3-month chip decides whether a 6-month chip
            // appears.
            if (amount_6.compareTo(BigDecimal.ZERO) == 1) {
                View amountLayout_6 = LayoutInflater.from(context).inflate(R.layout.amount_view, null);
                TextView txtAmount_6 = (TextView) amountLayout_6.findViewById(R.id.tvAmount);
                TextView txtMonths_6 = (TextView) amountLayout_6.findViewById(R.id.tvMonths);
                txtAmount_6.setText(amount_6.stripTrailingZeros().toPlainString());
                txtMonths_6.setText("6 Months");
                amountLayout.addView(amountLayout_6);
                amountLayout_6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, AdisDTHPlansActivity.class);
                        FormUtils.putTextExtra(txtAmount_6, intent, "Amount");
                        Activity activity = outerFragment().requireActivity();
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    }
                });
                ViewUtils.applyClickEffect(amountLayout_6);
            }

            BigDecimal amount_12;

            try {
                amount_12 = new BigDecimal(plan.getAmount_12().trim());
            } catch (Exception e) {
                amount_12 = BigDecimal.ZERO;
            }
            // The 12-month amount is labelled "1 Year" and follows the same positive-only rule.
            if (amount_12.compareTo(BigDecimal.ZERO) == 1) {
                View amountLayout_12 = LayoutInflater.from(context).inflate(R.layout.amount_view, null);
                TextView txtAmount_12 = (TextView) amountLayout_12.findViewById(R.id.tvAmount);
                TextView txtMonths_12 = (TextView) amountLayout_12.findViewById(R.id.tvMonths);
                txtAmount_12.setText(amount_12.stripTrailingZeros().toPlainString());
                txtMonths_12.setText("1 Year");
                amountLayout.addView(amountLayout_12);
                amountLayout_12.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, AdisDTHPlansActivity.class);
                        FormUtils.putTextExtra(txtAmount_12, intent, "Amount");
                        Activity activity = outerFragment().requireActivity();
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    }
                });
                ViewUtils.applyClickEffect(amountLayout_12);
            }

            // The plan name is saved before the request is sent, because onResponse receives only
            // the response text and needs the name for the next screen.
            view_channel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    packageName = plan.getPackagename();
                    HashMap<String, String> postData = new HashMap<>();
                    postData.put("package_id", AppHelper.encryptString(plan.getPackageid()));

                    // The fragment itself is passed as the listener, so the reply is delivered to
                    // onResponse below.
                    ApiRequest apiRequest = new ApiRequest(context, outerFragment().requireActivity(), ApiUrls.v3, postData, DthPlansFragment.this, Boolean.TRUE);
                    apiRequest.execute();
                }

            });
            ViewUtils.applyClickEffect(view_channel);
            return convertView;
        }

        /**
         * Gives the anonymous click listeners a handle on the enclosing fragment, since inside
         * them this refers to the listener.
         */
        final DthPlansFragment outerFragment() {
            return DthPlansFragment.this;
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // When isError is true nothing happens, and any JSON problem below is only printed. In
        // both cases no screen opens and the user stays here.
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Only a status equal to "1" counts as success; any other status shows the
                // response's "message" text as a toast.
                if (jsonObject.getString("status").equals("1")){
                    JSONArray channelArray = jsonObject.getJSONArray("data");
                    // Channels are grouped by category in first-seen order. For example, data
                    // A/news, B/sports, C/news becomes news [A, C], sports [B]. Each lookup scans
                    // groupedList, so the work grows with channels times categories.
                    ArrayList<DTHChannel> groupedList = new ArrayList<>();
                    for (int i=0; i< channelArray.length(); i++){
                        JSONObject channelObject = channelArray.getJSONObject(i);
                        String channelName = channelObject.getString("channelname");
                        String category = channelObject.getString("category");
                        String imagePath = channelObject.getString("logo");

                        DTHChannelDetails channelDetails = new DTHChannelDetails(channelName, imagePath);

                        int index = -1;
                        for(int j=0; j<groupedList.size(); j++){
                            DTHChannel channel = groupedList.get(j);
                            if (channel.getCategory().equals(category)){
                                index = j;
                                break;
                            }
                        }

                        // A channel whose category already exists is appended to that category's
                        // list. A new category starts a one-element list, so no group is ever
                        // created empty.
                        if(index > -1){
                            DTHChannel channel = groupedList.get(index);
                            ArrayList<DTHChannelDetails> detailsList = channel.getDetailsList();
                            detailsList.add(channelDetails);
                            channel.setDetailsList(detailsList);
                            groupedList.set(index, channel);
                        }else{
                            ArrayList<DTHChannelDetails> detailsList = new ArrayList<>();
                            detailsList.add(channelDetails);
                            groupedList.add(new DTHChannel(category, detailsList));
                        }
                    }

                    // The grouped list and the saved plan name travel as extras, so the channels
                    // screen gets them in one intent.
                    Intent intent = new Intent(requireContext(), AdisDTHChannelsActivity.class);
                    intent.putExtra("PackageName" , packageName);
                    intent.putExtra("channelList", groupedList);
                    startActivity(intent);
                } else {
                    String message = jsonObject.getString("message");
                    AppHelper.showToast(requireContext(), message);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = this.getArguments();
        // Callers must supply the plans under "plansList". With no arguments bundle, getArguments
        // returns null and this line throws.
        plans = (ArrayList<DTHPlanDetails>) bundle.getSerializable("plansList");
        View view = inflater.inflate(R.layout.fragment_adis_d_t_h_plan, container, false);

        listView = view.findViewById(R.id.lvPlans);

        PlanAdapter adapter = new PlanAdapter(requireContext(), plans);
        listView.setAdapter(adapter);

        // As in the channels fragment, the empty view sits on top of the activity's content. The
        // list shows it only while there are no plans.
        View emptyView = getLayoutInflater().inflate(R.layout.empty_layout, null);
        requireActivity().addContentView(emptyView, listView.getLayoutParams());
        listView.setEmptyView(emptyView);

        return view;
    }
}
