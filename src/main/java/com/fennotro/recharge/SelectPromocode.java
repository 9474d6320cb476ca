/*
 * Lets the user pick a promo code for a pending payment and hands the choice back to the calling
 * screen. onCreate reads the amount, operator and service type from the intent and requests the
 * promo list. onResponse turns the JSON reply into one string map per code and feeds them to
 * PromocodeAdapter. Tapping a row stores that code in the adapter's fields and asks the server
 * whether it applies to the amount and operator. The adapter's own onResponse then either sets a
 * result intent carrying the code and closes the activity, or shows a toast.
 */
package com.fennotro.recharge;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.CashbackType;
import app.core.ResponseListener;
import app.core.ResponseStatus;
import app.core.ViewUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.flexbox.FlexboxLayout;
import com.fennotro.recharge.more_services.BroadbandConfirm;
import com.fennotro.recharge.more_services.FastagConfirm;
import com.fennotro.recharge.more_services.GiftVouchersConfirm;
import com.fennotro.recharge.more_services.GooglePlayStoreConfirm;
import com.fennotro.recharge.more_services.LoanConfirm;
import com.fennotro.recharge.more_services.MetroConfirm;
import com.fennotro.recharge.more_services.UtilitiesPaymentsConfirm;
import com.fennotro.recharge.more_services.WaterConfirm;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectPromocode extends AppCompatActivity implements ResponseListener {

    public ListView listView;

    /**
     * Set from the launching intent and read later by the adapter's click handler and result
     * callback; they stay null unless all three extras are present.
     */
    public String rechargeAmount, operatorId, serviceType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_promocode);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(R.string.select_promocode);
        listView = findViewById(R.id.lvPromocode);

        Intent intent = getIntent();
        if (intent.hasExtra("recharge_amount") && intent.hasExtra("operator_id") && intent.hasExtra("service_type")){
            rechargeAmount = intent.getStringExtra("recharge_amount");
            operatorId = intent.getStringExtra("operator_id");
            serviceType = intent.getStringExtra("service_type");
        }

        // The activity itself is the listener for this request, so the list arrives in onResponse
        // below; the promo checks sent from rows use the adapter as listener instead.
        new ApiRequest(SelectPromocode.this, this, ApiUrls.PROMOCODE_LIST, new HashMap<>(), this, true).execute(); // Get Promocode list

        // The empty layout is added over the content with the list's layout params and made the
        // list's empty view, so it shows until an adapter with entries is set.
        View emptyLayout = getLayoutInflater().inflate(R.layout.empty_layout, null);
        addContentView(emptyLayout, listView.getLayoutParams());
        listView.setEmptyView(emptyLayout);
    }

    @Override
    public boolean onSupportNavigateUp() {
        SelectPromocode.this.onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Parses the promo list reply; isError is not consulted, so an error body simply fails to
     * parse.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        ArrayList<HashMap<String, String>> promocodes = new ArrayList<>();
        try {
            // A malformed element or missing key throws into the catch below and stops parsing
            // there; codes already added are still shown.
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String promocodeId = jsonObject.getString("promocode_id");
                String promocode = jsonObject.getString("promocode");
                String description = jsonObject.getString("description");
                String minAmount = jsonObject.getString("min_amount");
                String isForFirstRecharge = jsonObject.getString("is_for_first_recharge");
                String numberOfTimes = jsonObject.getString("number_of_times");
                String cashback = jsonObject.getString("cashback");
                String cashbackType = jsonObject.getString("cashback_type");
                JSONArray operators = jsonObject.getJSONArray("operators");

                // A cashback that is not a valid decimal is shown as 0 instead of dropping the
                // code; min_amount is handled the same way below.
                BigDecimal csashbackBigDecimal;
                try {
                    csashbackBigDecimal = new BigDecimal(cashback);
                } catch (Exception e){
                    csashbackBigDecimal = BigDecimal.ZERO;
                }

                BigDecimal minAmountBigDecimal;
                try {
                    minAmountBigDecimal = new BigDecimal(minAmount);
                } catch (Exception e){
                    minAmountBigDecimal = BigDecimal.ZERO;
                }

                HashMap<String, String> promocodeMap = new HashMap<>();
                promocodeMap.put("promocode_id", promocodeId);
                promocodeMap.put("promocode", promocode);
                promocodeMap.put("description", description);
                // Numbers are normalised for display: "100.00" becomes "100" and "2.50" becomes
                // "2.5"; toPlainString avoids the "1E+2" form that stripTrailingZeros alone gives
                // for 100.
                promocodeMap.put("min_amount", minAmountBigDecimal.stripTrailingZeros().toPlainString());
                promocodeMap.put("is_for_first_recharge", isForFirstRecharge);
                promocodeMap.put("number_of_times", numberOfTimes);
                promocodeMap.put("cashback", csashbackBigDecimal.stripTrailingZeros().toPlainString());
                promocodeMap.put("cashback_type", cashbackType);
                // The operators array is kept as JSON text because the map holds only strings;
                // getView parses it again for each row.
                promocodeMap.put("operators", operators.toString());
                promocodes.add(promocodeMap);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Built even when parsing failed, so a reply with no usable codes leaves an empty list and
        // the empty layout shows.
        PromocodeAdapter promocodeAdapter = new PromocodeAdapter(SelectPromocode.this, promocodes);
        listView.setAdapter(promocodeAdapter);
    }

    /**
     * One adapter instance serves all rows and is also the listener for the promo check, so the
     * values of the last tapped row, held in promocodeId, promocodeName and promocodeDescription,
     * are what onResponse returns.
     */
    public final class PromocodeAdapter extends ArrayAdapter<HashMap<String, String>> implements ResponseListener {

        public Context context;
        public int layoutResourceId;
        public ArrayList<HashMap<String, String>> promocodes;

        public String promocodeId, promocodeName, promocodeDescription;

        public PromocodeAdapter(@NonNull Context context, ArrayList<HashMap<String, String>> promocodes){
            super(context, R.layout.promocode_view, promocodes);
            this.context = context;
            this.layoutResourceId = R.layout.promocode_view;
            this.promocodes = promocodes;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // A new row is inflated on every call and convertView is ignored, so the operator
            // icons added to the flexbox below never pile up on top of a previous row's icons.
            convertView = inflater.inflate(layoutResourceId, null);

            TextView tvPromocode = convertView.findViewById(R.id.tvPromocode);
            TextView tvPromocodeDescription = convertView.findViewById(R.id.tvPromocodeDescription);
            TextView tvTerms = convertView.findViewById(R.id.tvTerms);
            LinearLayout flatLayout = convertView.findViewById(R.id.flat_layout);
            TextView tvFlatAmount = convertView.findViewById(R.id.tvFlatAmount);
            LinearLayout percentLayout = convertView.findViewById(R.id.percent_layout);
            TextView tvPercentDiscount = convertView.findViewById(R.id.tvPercentDiscount);
            FlexboxLayout flexboxLayout = convertView.findViewById(R.id.flex_box);

            HashMap<String, String> promocodeMap = promocodes.get(position);
            String promocodeId = promocodeMap.get("promocode_id");
            String promocode = promocodeMap.get("promocode");
            String description = promocodeMap.get("description");
            String minAmount = promocodeMap.get("min_amount");
            String isForFirstRecharge = promocodeMap.get("is_for_first_recharge");
            String numberOfTimes = promocodeMap.get("number_of_times");
            String cashback = promocodeMap.get("cashback");
            String cashbackType = promocodeMap.get("cashback_type");
            String operators = promocodeMap.get("operators");

            tvPromocode.setText(promocode);
            tvPromocodeDescription.setText(description);

            // Only the exact PERCENT string selects the percent layout; any other type is shown as
            // a flat amount.
            if (cashbackType.equals(CashbackType.PERCENT.toString())) {
                flatLayout.setVisibility(View.GONE);
                percentLayout.setVisibility(View.VISIBLE);
                tvPercentDiscount.setText(cashback);
            } else {
                flatLayout.setVisibility(View.VISIBLE);
                percentLayout.setVisibility(View.GONE);
                tvFlatAmount.setText(cashback);
            }

            // min_amount was already normalised in onResponse; it is parsed again here only to
            // test whether it is above zero.
            BigDecimal minAmountBigDecimal;
            try {
                minAmountBigDecimal = new BigDecimal(minAmount);
            } catch (Exception e){
                minAmountBigDecimal = BigDecimal.ZERO;
            }

            String applicable = getResources().getString(R.string.applicable);
            String terms = "";
            // compareTo returns 1 only for a strictly positive minimum, so a zero or unparsable
            // minimum adds no clause.
            if (minAmountBigDecimal.compareTo(BigDecimal.ZERO) == 1) {
                terms = applicable + " " + getResources().getString(R.string.min_recharge_bill_payment, minAmount);
            }
            // Only the exact string "1" counts as first-recharge. For min_amount "100",
            // is_for_first_recharge "1" and number_of_times "2" the text is the applicable string,
            // the min_recharge_bill_payment string with 100, the and string, the
            // only_for_first_recharge string, ". ", then can_be_used 2 times_per_user.
            if (isForFirstRecharge.equals("1")) {
                if (!terms.equals("")) {
                    terms += " " + getResources().getString(R.string.and);
                } else {
                    terms = applicable;
                }
                terms += " " + getResources().getString(R.string.only_for_first_recharge);
            }
            // The full stop and space close the condition clauses only when there were any, so a
            // code with just a usage limit starts directly with that sentence.
            if (!terms.equals("")) {
                terms += ".";
                terms += " ";
            }
            Integer maxTimesInt;
            try {
                // A missing or non-numeric count becomes 0, which adds no usage clause.
                maxTimesInt = Integer.parseInt(numberOfTimes);
            } catch (Exception e){
                maxTimesInt = 0;
            }
            if (maxTimesInt > 0) {
                terms += getResources().getString(R.string.can_be_used) + " " + maxTimesInt + " " + getResources().getString(R.string.times_per_user);
            }

            JSONArray jsonArray;
            try {
                // Only each operator's icon is displayed. A missing key throws JSONException,
                // which keeps the icons added so far, and the terms are still set below.
                jsonArray = new JSONArray(operators);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String operatorId = jsonObject.getString("operator_id");
                    String operatorName = jsonObject.getString("operator_name");
                    String operatorIcon = jsonObject.getString("icon");
                    inflater = LayoutInflater.from(context);
                    View operatorView = inflater.inflate(R.layout.operator_icon, null);
                    ImageView ivOperator = operatorView.findViewById(R.id.ivOperator);
                    // Each icon view is inflated without a parent and appended to the flexbox in
                    // array order.
                    AppHelper.loadBannerImage(context, ivOperator, operatorIcon);
                    flexboxLayout.addView(operatorView);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            tvTerms.setText(terms);

            // The listener captures this row's id, code and description and copies them into the
            // adapter fields so the check callback can return them.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PromocodeAdapter.this.promocodeId = promocodeId;
                    promocodeName = promocode;
                    promocodeDescription = description;

                    HashMap<String, String> map = new HashMap<>();
                    // Id, amount and operator are each passed through AppHelper.encryptString
                    // before sending; the amount and operator come from the activity's intent
                    // extras, not from the row.
                    map.put("promocode_id", AppHelper.encryptString(PromocodeAdapter.this.promocodeId));
                    map.put("amount", AppHelper.encryptString(rechargeAmount));
                    map.put("operator_id", AppHelper.encryptString(operatorId));

                    // The adapter, not the activity, is the listener here, so the reply goes to
                    // the adapter's onResponse instead of the list parser.
                    new ApiRequest(context, SelectPromocode.this, ApiUrls.CHECK_PROMOCODE, map, PromocodeAdapter.this, true).execute();
                }
            });

            ViewUtils.applyStyle(convertView);
            return convertView;
        }

        @Override
        public void onResponse(String response, boolean isError) {
            // Only the two promo status strings are acted on; any other reply is ignored and the
            // list stays open.
            if (response.equals(ResponseStatus.PROMOCODE_APPLICABLE.toString())) {
                Intent intent = null;
                // Picks the confirm screen class that matches the service type string; the strings
                // must match exactly, including case and spaces.
                if ((serviceType.equals("Prepaid-Mobile")) || (serviceType.equals("Postpaid-Mobile"))) {
                    intent = new Intent(SelectPromocode.this, MobileRechargeConfirm.class);
                } else if (serviceType.equals("DTH")) {
                    intent = new Intent(SelectPromocode.this, DTHCustomerInfo.class);
                } else if (serviceType.equals("Landline")) {
                    intent = new Intent(SelectPromocode.this, LandlineBillConfirm.class);
                } else if (serviceType.equals("Electricity")) {
                    intent = new Intent(SelectPromocode.this, ElectricityBill.class);
                } else if (serviceType.equals("GAS")) {
                    intent = new Intent(SelectPromocode.this, GasBillConfirm.class);
                } else if (serviceType.equals("Insurance")) {
                    intent = new Intent(SelectPromocode.this, InsuranceConfirm.class);
                } else if (serviceType.equals("FasTag")){
                    intent = new Intent(SelectPromocode.this, FastagConfirm.class);
                } else if (serviceType.equals("Loan Emi")){
                    intent = new Intent(SelectPromocode.this, LoanConfirm.class);
                } else if (serviceType.equals("Google Play")) {
                    intent = new Intent(SelectPromocode.this, GooglePlayStoreConfirm.class);
                } else if (serviceType.equals("Water")){
                    intent = new Intent(SelectPromocode.this, WaterConfirm.class);
                } else if (serviceType.equals("BroadBand")) {
                    intent = new Intent(SelectPromocode.this, BroadbandConfirm.class);
                } else if (serviceType.equals("Utilities Payments")) {
                    intent = new Intent(SelectPromocode.this, UtilitiesPaymentsConfirm.class);
                } else if (serviceType.equals("Gift Vouchers")){
                    intent = new Intent(SelectPromocode.this, GiftVouchersConfirm.class);
                } else if (serviceType.equals("Metro")){
                    intent = new Intent(SelectPromocode.this, MetroConfirm.class);
                }
                // An unknown service type leaves intent null, so nothing is returned and the
                // activity stays open.
                if (intent != null) {
                    intent.putExtra("promocode_id", promocodeId);
                    intent.putExtra("promocode", promocodeName);
                    intent.putExtra("description", promocodeDescription);
                    // setResult does not start the named class; it only delivers these extras to
                    // the screen that started this one for a result, and finish then closes the
                    // list.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } else if (response.equals(ResponseStatus.PROMOCODE_NOT_APPLICABLE.toString())) {
                // The toast is shown through the adapter's context, which is this activity.
                AppHelper.showToast(context, getResources().getString(R.string.this_promocode_is_not_applicable_for_this_transaction));
            }
        }
    }
}
