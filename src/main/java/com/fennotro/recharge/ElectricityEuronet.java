/*
 * Runs the screen for paying an electricity bill. It loads the operator list, lets the user pick
 * an operator, asks the server which inputs that operator needs and builds the form from the
 * answer. It then checks the entries, fetches the bill and hands it to ElectricityBill, and reacts
 * to the result that screen returns. Every ApiRequest reply comes back through onResponse, which
 * parses it according to the shared requestMode field, so each request sets that field just before
 * it runs. Operator icons load in background tasks that swap bitmap-carrying copies into the
 * shared operatorList, which the provider picker and the bill screen read.
 */
package com.fennotro.recharge;

import app.click.FormUtils;
import app.click.InputHelper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.BalanceListener;
import app.core.ResponseListener;
import app.core.ResponseStatus;
import app.core.TransactionStatus;
import app.core.ViewUtils;
import app.plans.ActionCaller;
import app.plans.ActionExecutor;
import app.plans.ElectricityEuronetHistoryClickListener;
import app.plans.EuronetDismissFinishListener;

import dialogmodel.DialogButton;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.data.ElectricityProvider;
import com.sr_plus.R;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import requests.OperatorListRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dialogs.ConfirmDialog;

/**
 * Serves as the ResponseListener for its own ApiRequest calls and as the BalanceListener whose
 * showRecentRecharges fills the recent-recharge panel.
 */
public class ElectricityEuronet extends AppCompatActivity implements BalanceListener, ResponseListener {

    /**
     * View references bound in onCreate; the other methods read and write them directly, so none
     * may run before setContentView and the findViewById calls.
     */
    public TextView operatorIdText, consumerNumberLabel, billingUnitLabel;
    public LinearLayout billingUnitLayout, recentRechargeLayout, otherParametersLayout;
    public EditText providerField, consumerNumberField, mobileNumberField;
    public AutoCompleteTextView billingUnitField;
    public Button proceedButton;

    /**
     * Holds a consumer number taken from the launching intent until updateInputLabels restores it
     * into the field; it starts empty, so that restore normally just clears the field.
     */
    private String prefilledNumber = "";

    /**
     * Chooses which branch of onResponse parses the next reply; 0 matches no branch, so a reply
     * that arrives before any mode is set is ignored.
     */
    public Integer requestMode = 0;
    /**
     * Values for requestMode; onResponse compares against them with compareTo, so each one only
     * has to differ from the others.
     */
    public final Integer MODE_OPERATORS = 1;
    public final Integer MODE_PARAMETERS = 2;
    public final Integer MODE_BILLING_UNITS = 3;
    public final Integer MODE_BILL = 4;

    /**
     * Filled from the operator reply, handed to SelectProvider as an intent extra, and searched by
     * operator id for icons; ProviderIconLoader replaces entries in place once their bitmaps load.
     */
    public ArrayList<ElectricityProvider> operatorList = new ArrayList<>();

    /**
     * One billing unit from the server, pairing the code the user submits with its display name.
     */
    public final class BillingUnitItem {
        public String code, name;

        public BillingUnitItem(String code, String name) {
            this.code = code;
            this.name = name;
        }

        /**
         * Returns only the code, so any place that turns the item into text through toString gets
         * the code and not the name.
         */
        @Override
        public final String toString() {
            return code;
        }
    }

    /**
     * Rebuilds the consumer-number and billing-unit inputs after an operator's parameters have
     * arrived: it clears the billing unit, may start the billing-unit fetch, restores any
     * prefilled number, and picks the consumer label from the operator id.
     */
    public final void updateInputLabels() {
        // Clears the entered billing unit and makes the field typeable with no click handler, so
        // nothing carries over from the previous operator.
        billingUnitField.setText("");
        billingUnitField.setFocusableInTouchMode(true);
        billingUnitField.setFocusable(true);
        billingUnitField.setOnClickListener(null);
        // Installs an empty adapter so no suggestions from the previous operator remain while the
        // new list is loading.
        resetBillingUnits();

        // The layout is visible only when the parameter reply had a second entry, so billing units
        // are fetched only for operators with two or more parameters.
        if(billingUnitLayout.getVisibility() == View.VISIBLE) {
            // The list is fetched only when that second parameter is named exactly "BU"; any other
            // name leaves the field as free text with no suggestions.
            if (InputHelper.textEquals(billingUnitLabel, "BU")) {
                billingUnitLayout.setVisibility(View.VISIBLE);
                // Set before the request so that onResponse parses the reply as billing units and
                // fills the adapter.
                requestMode = MODE_BILLING_UNITS;
                new ApiRequest(this, this, ApiUrls.BILLING_UNITS, new HashMap<String, String>(), this, Boolean.TRUE).execute();
            }
            // Uses the billing-unit label as the field's hint, so the hint matches whatever name
            // the server sent.
            billingUnitField.setHint(billingUnitLabel.getText().toString().trim());
        }

        // The number is cleared here, except for a number that was prefilled from the launching
        // intent, which is put back once.
        consumerNumberField.setText(prefilledNumber);
        // Cleared after one use, so a later change of operator empties the number field instead of
        // restoring the intent's number again.
        prefilledNumber = "";
        String operatorId = InputHelper.getTrimmedText(operatorIdText);
        // Chooses the consumer-number label from a fixed operator-id table. Every branch, the
        // fallback included, sets the label, so the text shown comes from this table and not from
        // the first parameter name the server sent; for example, a BSES_YAMUNA id ends with the
        // ca_number string.
        if (operatorId.equals(ElectricityProvider.AJMER_VIDYUT) || operatorId.equals(ElectricityProvider.BHARATPUR_ELECTRICITY) || operatorId.equals(ElectricityProvider.BIKANER_ELECTRICITY) || operatorId.equals(ElectricityProvider.JAIPUR_VIDYUT) || operatorId.equals(ElectricityProvider.JODHPUR_VIDYUT) || operatorId.equals(ElectricityProvider.KOTA_ELECTRICITY) || operatorId.equals(ElectricityProvider.TP_AJMER)) {
            consumerNumberLabel.setText(R.string.k_number);
        } else if (operatorId.equals(ElectricityProvider.ASSAM_POWER_NON) || operatorId.equals(ElectricityProvider.MEGHALAYA_POWER) || operatorId.equals(ElectricityProvider.ASSAM_POWER)) {
            consumerNumberLabel.setText(R.string.consumer_id);
        } else if (operatorId.equals(ElectricityProvider.BANGALORE_ELECTRICITY)) {
            consumerNumberLabel.setText(R.string.customer_id_account_id);
        } else if (operatorId.equals(ElectricityProvider.BRIHAN_MUMBAI) || operatorId.equals(ElectricityProvider.GULBARGA_ELECTRICITY) || operatorId.equals(ElectricityProvider.HUBLI_ELECTRICITY) || operatorId.equals(ElectricityProvider.NOIDA_POWER)) {
            consumerNumberLabel.setText(R.string.consumer_number);
        } else if (operatorId.equals(ElectricityProvider.BSES_RAJDHANI) || operatorId.equals(ElectricityProvider.BSES_YAMUNA)) {
            consumerNumberLabel.setText(R.string.ca_number);
        } else if (operatorId.equals(ElectricityProvider.CHAMUNDESHWARI_ELECTRICITY) || operatorId.equals(ElectricityProvider.CESC)) {
            consumerNumberLabel.setText(R.string.customer_id);
        } else if (operatorId.equals(ElectricityProvider.CHHATTISGRAH_ELECTRICITY) || operatorId.equals(ElectricityProvider.JAMSHEDPUR_UTILITIES)) {
            consumerNumberLabel.setText(R.string.business_partner_number);
        } else if (operatorId.equals(ElectricityProvider.DAKSHIN_GUJARAT) || operatorId.equals(ElectricityProvider.MADHYA_GUJARAT_VIJ) || operatorId.equals(ElectricityProvider.PASCHIM_GUJARAT)  || operatorId.equals(ElectricityProvider.UTTAR_GUJARAT)) {
            consumerNumberLabel.setText(R.string.consumer_number);
        } else if (operatorId.equals(ElectricityProvider.DAKSHIN_HARYANA) || operatorId.equals(ElectricityProvider.PUNJAB_STATE_POWER) || operatorId.equals(ElectricityProvider.DAMAN_DIU)) {
            consumerNumberLabel.setText(R.string.account_number);
        } else if (operatorId.equals(ElectricityProvider.DNH_POWER)) {
            consumerNumberLabel.setText(R.string.service_connection_number);
        } else if (operatorId.equals(ElectricityProvider.EASTERN_POWER_AP)) {
            consumerNumberLabel.setText(R.string.service_number);
        } else if (operatorId.equals(ElectricityProvider.INDIA_POWER_ASANSOL) || operatorId.equals(ElectricityProvider.JHARKHAND_BIJLI)) {
            consumerNumberLabel.setText(R.string.consumer_number);
        } else if (operatorId.equals(ElectricityProvider.KANPUR_ELECTRICITY)) {
            consumerNumberLabel.setText(R.string.account_number);
        } else if (operatorId.equals(ElectricityProvider.MSEDCL) || operatorId.equals(ElectricityProvider.MUZAFFARPUR_VIDYUT) || operatorId.equals(ElectricityProvider.ODISHA_DISCOMS) || operatorId.equals(ElectricityProvider.SNDL_NAGPUR) || operatorId.equals(ElectricityProvider.TN_ELECTRICITY) || operatorId.equals(ElectricityProvider.UP_POWER_RURAL) || operatorId.equals(ElectricityProvider.UP_POWER_URBAN)) {
            consumerNumberLabel.setText(R.string.consumer_number);
        } else if (operatorId.equals(ElectricityProvider.NORTH_BIHAR)) {
            consumerNumberLabel.setText(R.string.ca_number);
        } else if (operatorId.equals(ElectricityProvider.RELIANCE_ENERGY)) {
            consumerNumberLabel.setText(R.string.account_number);
        } else if (operatorId.equals(ElectricityProvider.SOUTH_BIHAR) || operatorId.equals(ElectricityProvider.TATA_POWER_MUMBAI) || operatorId.equals(ElectricityProvider.TATA_POWER_DDL)) {
            consumerNumberLabel.setText(R.string.ca_number);
        } else if (operatorId.equals(ElectricityProvider.SOUTHERN_POWER_AP) || operatorId.equals(ElectricityProvider.TORRENT_POWER)) {
            consumerNumberLabel.setText(R.string.service_number);
        } else if (operatorId.equals(ElectricityProvider.TRIPURA_ELECTRICITY)) {
            consumerNumberLabel.setText(R.string.consumer_id);
        } else if (operatorId.equals(ElectricityProvider.UTTAR_HARYANA)) {
            consumerNumberLabel.setText(R.string.account_number);
        } else if (operatorId.equals(ElectricityProvider.UTTARAKHAND_POWER)) {
            consumerNumberLabel.setText(R.string.service_connection_number);
        } else if (operatorId.equals(ElectricityProvider.WB_ELECTRICITY)) {
            consumerNumberLabel.setText(R.string.consumer_id);
        } else {
            // Only the fallback resets the field to plain text and removes all input filters; the
            // listed operators keep whatever input type and filters the field already had.
            consumerNumberField.setInputType(InputType.TYPE_CLASS_TEXT);
            consumerNumberField.setFilters(new InputFilter[] { });
            consumerNumberLabel.setText(R.string.consumer_number);
        }
        // Mirrors the chosen label into the hint, so an empty field shows the same wording as the
        // label above it.
        consumerNumberField.setHint(consumerNumberLabel.getText().toString().trim());
    }

    /**
     * Starts the parameter fetch for the operator now in operatorIdText. It first removes the
     * previous operator's billing unit and extra fields so the new reply builds the form from
     * scratch. It is called after a provider is picked and after an intent prefill.
     */
    public final void fetchOperatorParameters() {
        // Hidden here and shown again only if the reply has a second parameter, so an operator
        // with a single parameter never shows the billing-unit row.
        billingUnitLayout.setVisibility(View.GONE);
        // Removes the extra parameter rows added for the previous operator; without this, the rows
        // of successive operators would stack up.
        otherParametersLayout.removeAllViews();
        billingUnitField.setText("");
        billingUnitField.setFocusableInTouchMode(true);
        billingUnitField.setFocusable(true);
        billingUnitField.setOnClickListener(null);
        resetBillingUnits();

        HashMap<String, String> params = new HashMap<>();
        // Adds the operator id to the request under the key operator_id through FormUtils.
        FormUtils.putParam(operatorIdText, params, "operator_id");

        // Must be set before the request so that the reply goes to the parameter-parsing branch of
        // onResponse.
        requestMode = MODE_PARAMETERS;
        new ApiRequest(this, this, ApiUrls.OPERATOR_PARAMETERS, params, this, Boolean.TRUE).execute();
    }

    /**
     * Handles every ApiRequest reply. It does nothing when caught is true and otherwise dispatches
     * on requestMode: operator list, operator parameters, billing units or bill fetch. Each branch
     * writes to views and shared fields, and the parameter branch can start the billing-unit
     * request, which changes requestMode again.
     */
    @Override
    public final void onResponse(String message, boolean caught) {
        if (!caught) {
            if (requestMode.compareTo(MODE_OPERATORS) == 0) {
                // A bare "1" in place of the operator array means no package is assigned; only a
                // toast is shown and operatorList stays as it was.
                if(message.equals("1")) {
                    AppHelper.showToast(this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    try {
                        // A fresh list replaces the previous one, so a repeated reply does not add
                        // duplicates.
                        operatorList = new ArrayList<>();
                        JSONArray arr = new JSONArray(message);

                        for(int i = 0; i < arr.length(); i++) {

                            JSONObject details = arr.getJSONObject(i);
                            String id = details.getString("operator_id");
                            String name = details.getString("operator_name");
                            String image = details.getString("icon");

                            ElectricityProvider electricityProvider = new ElectricityProvider(id, name, image, null, "", new ArrayList<>());

                            // MSEDCL is put at the front and the others are appended in reply
                            // order; a reply of A, MSEDCL, B gives the list MSEDCL, A, B.
                            if (id.equals(ElectricityProvider.MSEDCL)) {
                                operatorList.add(0, electricityProvider);
                            }else {
                                operatorList.add(electricityProvider);
                            }

                            // Starts one background icon download per operator. Each task finds
                            // its entry again by operator id, because later inserts at index 0
                            // shift positions.
                            new ElectricityEuronet.ProviderIconLoader().execute(new ElectricityProvider[]{electricityProvider});
                        }

                        // Auto Populate Last Recharge Details
                        Intent intent = getIntent();
                        // This prefills the form from a previous recharge only once the operator
                        // list has arrived, and only when Number, Provider and OperatorID are all
                        // present. fetchOperatorParameters then rebuilds the form, and
                        // updateInputLabels puts the number set here back into the field.
                        if (intent.hasExtra("Number") && intent.hasExtra("Provider")) {
                            if (intent.hasExtra("OperatorID")) {
                                operatorIdText.setText(intent.getStringExtra("OperatorID"));
                                consumerNumberField.setText(intent.getStringExtra("Number"));
                                prefilledNumber = intent.getStringExtra("Number");
                                providerField.setText(intent.getStringExtra("Provider"));

                                fetchOperatorParameters();
                            }
                        }

                    } catch (JSONException e) {
                        // On malformed JSON the operators parsed before the error stay in
                        // operatorList and the intent prefill is skipped.
                        e.printStackTrace();
                    }
                }
            } else if (requestMode.compareTo(MODE_PARAMETERS) == 0) {
                try {
                    // Expects an object with status, message and param_details; a reply missing
                    // status or message lands in the catch and shows nothing.
                    JSONObject details = new JSONObject(message);
                    String status = details.getString("status");
                    String responseMessage = details.getString("message");
                    // Only status "1" builds the form; any other status shows the server's message
                    // as a toast and leaves the cleared form as it is.
                    if (status.equals("1")) {
                        JSONArray paramDetails = details.getJSONArray("param_details");
                        for (int i = 0; i < paramDetails.length(); i++) {
                            JSONObject object = paramDetails.getJSONObject(i);
                            String paramName = object.getString("paramName");
                            // Parameters map to the form by position: the first names the consumer
                            // number, the second names the billing unit and shows its row, and
                            // each further one gets its own inflated row. Four parameters give two
                            // extra rows.
                            if (i == 0)
                                consumerNumberLabel.setText(paramName);
                            else if (i == 1) {
                                billingUnitLayout.setVisibility(View.VISIBLE);
                                billingUnitLabel.setText(paramName);
                            }
                            else {
                                // Each extra row comes from parameter_view, whose tvTitle holds
                                // the name and whose txtValue holds the user's entry;
                                // onProceedClick and the bill intent read txtValue by the same id.
                                View parameterView = LayoutInflater.from(this).inflate(R.layout.parameter_view, null);
                                TextView tvTitle = parameterView.findViewById(R.id.tvTitle);
                                tvTitle.setText(paramName);
                                otherParametersLayout.addView(parameterView);
                            }
                        }
                        // Runs after all rows exist, because it reads the visibility of the
                        // billing-unit row to decide whether to fetch billing units.
                        updateInputLabels();
                    } else {
                        AppHelper.showToast(this, responseMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (requestMode.compareTo(MODE_BILLING_UNITS) == 0) {
                // The list is built outside the try, so a parse error keeps the units read so far;
                // if the third of three entries lacks a name, the adapter still gets two.
                ArrayList<BillingUnitItem> billingUnits = new ArrayList<>();
                try {
                    JSONArray details = new JSONArray(message);
                    for (int i = 0; i < details.length(); i++) {
                        JSONObject object = details.getJSONObject(i);
                        String bu = object.getString("bu");
                        String name = object.getString("name");
                        billingUnits.add(new BillingUnitItem(bu, name));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Replaces the empty adapter set by resetBillingUnits, so suggestions appear only
                // after this reply.
                EuronetUnitAdapter billingUnitAdapter = new EuronetUnitAdapter(this, this, billingUnits);
                billingUnitField.setAdapter(billingUnitAdapter);
            } else if (requestMode.compareTo(MODE_BILL) == 0) {
                try {
                    // A bill reply needs status and message; further fields are read only when
                    // status matches ResponseStatus.SUCCESS.
                    JSONObject details = new JSONObject(message);
                    String status = details.getString("status");
                    String responseMessage = details.getString("message");
                    try {
                        // Any missing key in data or BillDetail throws; the inner catch then shows
                        // the server message as a toast instead of opening the bill screen.
                        if(status.equals(ResponseStatus.SUCCESS.toString())) {
                            JSONObject data = details.getJSONObject("data");
                            String PaymentRefNo = data.getString("PaymentRefNo");
                            JSONObject BillDetail = data.getJSONObject("BillDetail");
                            JSONArray AdditionalAmount = BillDetail.getJSONArray("AdditionalAmount");
                            for (int i = 0; i < AdditionalAmount.length(); i++) {
                                JSONObject AdditionalAmountObject = AdditionalAmount.getJSONObject(i);
                                String name = AdditionalAmountObject.getString("name");
                                String value = AdditionalAmountObject.getString("value");
                            }
                            String CustomerName = BillDetail.getString("CustomerName");
                            String Amount = BillDetail.getString("Amount");
                            String DueDate = BillDetail.getString("DueDate");
                            String CustConvFee = BillDetail.getString("CustConvFee");
                            String CustConvDesc = BillDetail.getString("CustConvDesc");
                            String BillDate = BillDetail.getString("BillDate");
                            String BillNumber = BillDetail.getString("BillNumber");
                            String BillPeriod = BillDetail.getString("BillPeriod");
                            String BillPaymentToken = data.getString("BillPaymentToken");
                            JSONArray SubscriptionDetails = data.getJSONArray("SubscriptionDetails");
                            for (int i = 0; i < SubscriptionDetails.length(); i++) {
                                JSONObject SubscriptionDetailsObject = SubscriptionDetails.getJSONObject(i);
                                String name = SubscriptionDetailsObject.getString("Name");
                                String value = SubscriptionDetailsObject.getString("Value");
                            }
                            String Pay2newRefNo = data.getString("Pay2newRefNo");

                            // Carries the form values and the fetched bill to ElectricityBill,
                            // which pays it and reports back under request code 4001.
                            Intent intent = new Intent(this, ElectricityBill.class);
                            intent.putExtra("OperatorID", operatorIdText.getText().toString().trim());
                            intent.putExtra("Provider", providerField.getText().toString().trim());
                            intent.putExtra("CustomerMobileNumber", mobileNumberField.getText().toString().trim());
                            // The icon is looked up in operatorList by operator id and passed as
                            // bytes; it depends on the icon task for that operator having already
                            // finished.
                            intent.putExtra("OperatorImage", AppHelper.bitmapToBytes(AppHelper.getProviderImage(operatorList, operatorIdText.getText().toString())));
                            intent.putExtra("ConsumerNumber", consumerNumberField.getText().toString().trim());
                            intent.putExtra("BillingUnit", billingUnitField.getText().toString().trim());
                            intent.putExtra("ConsumerName", CustomerName);

                            // Falls back to zero when the amount cannot be parsed, so an odd value
                            // still opens the bill screen rather than failing.
                            BigDecimal amount;
                            try {
                                amount = new BigDecimal(Amount);
                            } catch (Exception e) {
                                amount = BigDecimal.ZERO;
                            }
                            // The server amount is divided by 100 before display: "12345" becomes
                            // 123.45 and "500" becomes 5. The divisor 100 always gives an exact
                            // decimal, so divide needs no rounding mode.
                            amount = amount.divide(new BigDecimal(100));
                            intent.putExtra("BillAmount", amount.toPlainString());
                            intent.putExtra("DueDate", DueDate);

                            // Built in the same order as in onProceedClick, so the bill screen
                            // gets the same list that was sent for the fetch: consumer number,
                            // billing unit (empty when hidden), then each extra row in display
                            // order.
                            ArrayList<String> parameters = new ArrayList<>();
                            parameters.add(consumerNumberField.getText().toString().trim());
                            parameters.add(billingUnitField.getText().toString().trim());
                            for (int i = 0; i < otherParametersLayout.getChildCount(); i++) {
                                View view = otherParametersLayout.getChildAt(i);
                                EditText value = view.findViewById(R.id.txtValue);
                                parameters.add(value.getText().toString().trim());
                            }
                            // Sent as a JSON array string such as ["123","","X"] for a consumer
                            // number, no billing unit and one extra value.
                            intent.putExtra("Parameters", new JSONArray(parameters).toString());

                            // Collects the server references and bill fields that ElectricityBill
                            // needs into one JSON string extra.
                            JSONObject object = new JSONObject();
                            object.put("Pay2newRefNo", Pay2newRefNo);
                            object.put("PaymentRefNo", PaymentRefNo);
                            object.put("BillPaymentToken", BillPaymentToken);
                            object.put("DueDate", DueDate);
                            object.put("BillDate", BillDate);
                            object.put("BillNumber", BillNumber);
                            object.put("BillPeriod", BillPeriod);
                            object.put("CustomerName", CustomerName);
                            intent.putExtra("Object", object.toString());

                            // Sends the literal string "null" when the billing-unit row is hidden,
                            // so the extra is always present.
                            intent.putExtra("BillingUnitLabel", billingUnitLayout.getVisibility() == View.VISIBLE ? billingUnitLabel.getText().toString().trim() : "null");
                            // Request code 4001 ties the result back to the branch in
                            // onActivityResult that interprets the Response extra.
                            startActivityForResult(intent, 4001);

                        } else {
                            // A non-success status shows the server's message in a ConfirmDialog
                            // that is not cancelable, with OK and No buttons.
                            String title = getResources().getString(R.string.electricity_bill);
                            String positiveBtnText = getResources().getString(R.string.ok);
                            ActionCaller positiveBtnClick = new ActionCaller();
                            DialogButton positiveBtn = new DialogButton(positiveBtnText, R.drawable.ic_baseline_check_30, positiveBtnClick);
                            String negativeBtnText = getResources().getString(R.string.no);
                            ActionExecutor negativeBtnClick = new ActionExecutor();
                            DialogButton negativeBtn = new DialogButton(negativeBtnText, R.drawable.ic_baseline_close_24, negativeBtnClick);
                            ConfirmDialog dialog = new ConfirmDialog(this, title, responseMessage, false, positiveBtn, negativeBtn);
                            dialog.show();
                        }
                    } catch (Exception e) {
                        // Reached when the reply has a success status but lacks a field; the user
                        // sees the server message read before the failure.
                        e.printStackTrace();
                        AppHelper.showToast(this, responseMessage);
                    }
                } catch (Exception e) {
                    // Reached when the reply is not JSON or has no status or message; only the
                    // stack trace is logged.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Handles the results of the screens this activity starts: 9876 for the provider picker, 4001
     * for the bill screen, and 4002, which only passes its Response to
     * AppHelper.showRechargePopup. Results other than RESULT_OK or with no data are ignored.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker started from the provider field returns OperatorID and OperatorName, which
        // replace the current selection.
        if (requestCode == 9876) {
            if (resultCode == Activity.RESULT_OK) {
                if(data != null) {
                    String id, name;
                    id = data.getStringExtra("OperatorID");
                    name = data.getStringExtra("OperatorName");
                    operatorIdText.setText(id);
                    providerField.setText(name);

                    // Picking any operator, even the same one again, rebuilds the form and clears
                    // the entered billing unit and extra values.
                    fetchOperatorParameters();
                }
            }
        } else if (requestCode == 4001) {
            // The Response extra is matched against ResponseStatus values; a value that matches
            // none of them shows nothing.
            if (resultCode == Activity.RESULT_OK) {
                if(data != null) {
                    String response = data.getStringExtra("Response");
                    String amount = data.getStringExtra("Amount");
                    if(response.equals(ResponseStatus.SERVICE_NOT_ACTIVE.toString())) {
                        AppHelper.showToast(this, getResources().getString(R.string.service_not_active));
                    } else if(response.equals(ResponseStatus.PAYMENT_SUBMITTED.toString())) {
                        // A submitted payment shows a dialog that cannot be cancelled and repeats
                        // the operator icon, consumer number, provider and amount from the current
                        // form.
                        String message = getResources().getString(R.string.bill_payment_request_submitted);
                        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                        dialog.setCancelable(false);
                        View hView = LayoutInflater.from(this).inflate(R.layout.dialog_view, null);

                        TextView tvTitle = hView.findViewById(R.id.tvTitle);
                        ImageView ivOperator = hView.findViewById(R.id.ivOperator);
                        TextView tvNumber = hView.findViewById(R.id.tvNumber);
                        TextView tvOperatorCircle = hView.findViewById(R.id.tvOperatorCircle);
                        TextView tvAmount = hView.findViewById(R.id.tvAmount);
                        Button btnOk = hView.findViewById(R.id.btnOk);

                        tvTitle.setText(message);
                        ivOperator.setImageBitmap(AppHelper.getProviderImage(operatorList, operatorIdText.getText().toString()));
                        tvNumber.setText(consumerNumberField.getText().toString().trim());
                        tvOperatorCircle.setText(providerField.getText().toString().trim());
                        tvAmount.setText(getResources().getString(R.string.rupee) + " " + amount);

                        dialog.setView(hView);
                        AlertDialog d = dialog.create();
                        // A transparent window background means only the inflated dialog_view
                        // layout is drawn.
                        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        d.show();
                        // The OK button is wired to EuronetDismissFinishListener with this
                        // activity and the dialog, since the dialog cannot be closed by back or by
                        // an outside tap.
                        View.OnClickListener filterClick = new EuronetDismissFinishListener(this, d);
                        btnOk.setOnClickListener(filterClick);
                        ViewUtils.setupClickEffect(btnOk);
                    } else if(response.equals(ResponseStatus.LOW_BALANCE.toString())) {
                        AppHelper.showToast(this, getResources().getString(R.string.your_balance_is_low));
                    } else if(response.equals(ResponseStatus.INVALID_AMOUNT.toString())) {
                        AppHelper.showToast(this, getResources().getString(R.string.please_enter_valid_amount));
                    } else if(response.equals(ResponseStatus.TRY_AFTER_SOMETIME.toString())) {
                        AppHelper.showToast(this, getResources().getString(R.string.try_after_sometime));
                    } else if(response.equals(ResponseStatus.CIRCLE_NOT_ACTIVE.toString())) {
                        AppHelper.showToast(this, getResources().getString(R.string.circle_not_active));
                    } else if(response.equals(ResponseStatus.OPERATOR_NOT_ACTIVE.toString())) {
                        AppHelper.showToast(this, getResources().getString(R.string.operator_not_active));
                    } else if(response.equals(ResponseStatus.SYSTEM_ERROR.toString())) {
                        AppHelper.showToast(this, getResources().getString(R.string.system_error_please_contact_admin));
                    } else if(response.equals(ResponseStatus.SYSTEM_DOWN.toString())) {
                        AppHelper.showToast(this, getResources().getString(R.string.system_down));
                    } else if(response.equals(ResponseStatus.SERVICE_DOWN.toString())) {
                        AppHelper.showToast(this, getResources().getString(R.string.service_down));
                    }
                }
            }
        } else if (requestCode == 4002) {
            // Shows whatever Response the returning screen reported, using AppHelper's shared
            // recharge popup.
            if (resultCode == Activity.RESULT_OK) {
                if(data != null) {
                    String response = data.getStringExtra("Response");
                    AppHelper.showRechargePopup(response, this, this);
                }
            }
        }
    }

    /**
     * Validates the form in a fixed order and stops at the first problem, which gets an error
     * message and focus. Only when every check passes does it send the bill-fetch request.
     */
    public void onProceedClick(View view) {
        Boolean status = false;
        // Blank or "0" both count as no provider selected; the form's own fields are not checked
        // until a provider is chosen.
        if (InputHelper.textEquals(operatorIdText, "") || InputHelper.textEquals(operatorIdText, "0")) {
            AppHelper.showToast(this, getResources().getString(R.string.please_select_provider));
            status = false;
        } else {
            // Check for Blank
            if (InputHelper.editTextEquals(consumerNumberField, "")) {
                status = false;
                consumerNumberField.setError(getResources().getString(R.string.consumer_number_validation, InputHelper.getTrimmedText(consumerNumberLabel)));
                consumerNumberField.requestFocus();
            } else {
                status = true;
            }
            if (status) {
                // The billing unit is required only while its row is visible, which happens only
                // for operators with a second parameter.
                if(billingUnitLayout.getVisibility() == View.VISIBLE && InputHelper.autoCompleteTextEquals(billingUnitField, "")) {
                    status = false;
                    billingUnitField.setError(getResources().getString(R.string.billing_unit_validation, InputHelper.getTrimmedText(billingUnitLabel)));
                    billingUnitField.requestFocus();
                } else {
                    status = true;
                    // Stops at the first empty extra row, so only that row shows an error even if
                    // later rows are empty too.
                    for (int i = 0; i < otherParametersLayout.getChildCount(); i++) {
                        View parameterView = otherParametersLayout.getChildAt(i);
                        TextView tvTitle = parameterView.findViewById(R.id.tvTitle);
                        EditText value = parameterView.findViewById(R.id.txtValue);

                        if(InputHelper.editTextEquals(value, "")) {
                            status = false;
                            value.setError(getResources().getString(R.string.billing_unit_validation, InputHelper.getTrimmedText(tvTitle)));
                            value.requestFocus();
                            break;
                        }
                    }

                    if(status) {
                        if (InputHelper.editTextEquals(mobileNumberField, "")) {
                            status = false;
                            mobileNumberField.setError(getResources().getString(R.string.please_enter_mobile_number));
                            mobileNumberField.requestFocus();
                        } else {
                            int mobileLength = FormUtils.getLength(mobileNumberField);
                            // The mobile number must have exactly 10 characters and pass
                            // FormUtils.isValidMobile; 9 or 11 characters fail even when the other
                            // check passes.
                            if (mobileLength == 10 && FormUtils.isValidMobile(mobileNumberField)) {
                                status = true;
                            } else {
                                status = false;
                                mobileNumberField.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                                mobileNumberField.requestFocus();
                            }
                        }
                    }
                }
            }
        }

        if (status) {
            // Set before the request so that onResponse treats the reply as a bill.
            requestMode = MODE_BILL;
            HashMap<String, String> params = new HashMap<>();

            // Keeps the billing unit in position 1 even when its row is hidden, so extra values
            // always start at position 2, in line with how param_details was laid out.
            ArrayList<String> parameters = new ArrayList<>();
            parameters.add(consumerNumberField.getText().toString().trim());
            parameters.add(billingUnitField.getText().toString().trim());
            for (int i = 0; i < otherParametersLayout.getChildCount(); i++) {
                View parameterView = otherParametersLayout.getChildAt(i);
                EditText value = parameterView.findViewById(R.id.txtValue);
                parameters.add(value.getText().toString().trim());
            }

            // The list and the mobile number go out encrypted with AppHelper.encryptString, while
            // the operator id goes through FormUtils.putParam.
            params.put("parameteres", AppHelper.encryptString(new JSONArray(parameters).toString()));
            FormUtils.putParam(operatorIdText, params, "operator_id");
            params.put("customer_mobile", AppHelper.encryptString(mobileNumberField.getText().toString().trim()));

            new ApiRequest(this, this, ApiUrls.BILL_FETCH, params, this, Boolean.TRUE).execute();
        }
    }

    /**
     * Rebuilds the recent-recharge panel from scratch on each call. Each map supplies recharge_id,
     * operator_id, operator_image, number, amount, date and status; an empty list leaves the panel
     * empty.
     */
    @Override
    public final void showRecentRecharges(ArrayList<HashMap<String, String>> arrayList) {
        recentRechargeLayout.removeAllViews();
        for (int i = 0; i < arrayList.size(); i++) {
            // A divider goes before every row except the first, so three recharges give two
            // dividers.
            if (i > 0) {
                View dividerView = LayoutInflater.from(this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(dividerView);
            }

            View v = LayoutInflater.from(this).inflate(R.layout.recent_recharge_view, null);
            ImageView ivOperator = v.findViewById(R.id.ivOperator);
            TextView tvNumber = v.findViewById(R.id.tvNumber);
            TextView tvRechargeAmount = v.findViewById(R.id.tvRechargeAmount);
            TextView tvRechargeDate = v.findViewById(R.id.tvRechargeDate);
            TextView tvStatus = v.findViewById(R.id.tvStatus);

            HashMap<String, String> list = arrayList.get(i);
            String id = list.get("recharge_id");
            String operatorId = list.get("operator_id");
            AppHelper.loadBannerImage(this, ivOperator, list.get("operator_image"));
            tvNumber.setText(list.get("number"));
            tvRechargeAmount.setText(list.get("amount"));
            tvRechargeDate.setText(list.get("date"));
            String status = list.get("status");
            // Each known TransactionStatus gets its own color and label; an unknown status leaves
            // tvStatus with its layout defaults.
            if (status.equals(TransactionStatus.SUCCESS.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.green));
                tvStatus.setText(R.string.success);
            } else if (status.equals(TransactionStatus.FAILED.toString())) {
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.failed);
            } else if (status.equals(TransactionStatus.PENDING.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.pending);
            } else if (status.equals(TransactionStatus.REFUND.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.blue));
                tvStatus.setText(R.string.refund);
            } else if (status.equals(TransactionStatus.REQUEST.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.gray));
                tvStatus.setText(R.string.request);
            }

            // Each row's click handler is given that row's status and recharge id.
            View.OnClickListener filterClick = new ElectricityEuronetHistoryClickListener(this, status, id);
            v.setOnClickListener(filterClick);
            ViewUtils.setupClickEffect(v);
            recentRechargeLayout.addView(v);
        }
    }

    /**
     * Downloads one operator's icon off the main thread and stores it in operatorList. It is
     * started with a one-element ElectricityProvider array, and the provider is saved in a field
     * so onPostExecute can rebuild that entry.
     */
    public final class ProviderIconLoader extends AsyncTask {

        public ElectricityProvider provider;

        @Override
        public final Object doInBackground(Object[] params) {
            // Only the first array element is used, so each task handles exactly one operator.
            provider = ((ElectricityProvider[]) params)[0];
            Bitmap bitmap = null;
            // An empty image name skips the download and the task returns a null bitmap; any
            // download or decode error also leaves the bitmap null.
            if(!provider.getImage_name().equals("")) {
                String url = ApiUrls.IMAGE_BASE_URL + provider.getImage_name();
                try {
                    URL imageUrl = new URL(url);
                    InputStream in = FirebasePerfUrlConnection.openStream(imageUrl);
                    bitmap = BitmapFactory.decodeStream(in);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return bitmap;
        }

        @Override
        public final void onPostExecute(Object bitmap) {
            super.onPostExecute(bitmap);
            // Builds a new provider that copies every field of the old one and adds the bitmap,
            // since the entry is swapped in rather than changed.
            ElectricityProvider prov = new ElectricityProvider(provider.getOperator_id(), provider.getOperator_name(), provider.getImage_name(), (Bitmap) bitmap, provider.getElectricity_parameter(), provider.getData_list());
            // The entry is found by operator id and not by position, because the MSEDCL insert at
            // index 0 can shift positions after the task starts.
            operatorList.set(AppHelper.getProviderIndex(operatorList, provider.getOperator_id()), prov);

        }
    }

    /**
     * Gives the billing-unit field an empty string adapter so no stale suggestions show; the
     * billing-unit branch of onResponse later replaces it with a filled adapter.
     */
    public final void resetBillingUnits() {
        ArrayList<String> billing_unit = new ArrayList<>();
        ArrayAdapter<String> billingUnitAdapter = new ArrayAdapter<String>(this, R.layout.billing_unit_row, R.id.txt1, billing_unit);
        billingUnitField.setAdapter(billingUnitAdapter);
    }

    /**
     * Requests the operator list through OperatorListRequest, passing service_type 6 encrypted
     * with AppHelper.encryptString, separately from the ApiRequest started in onCreate.
     */
    public final void fetchOperatorList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("service_type", AppHelper.encryptString(String.valueOf(6)));
        OperatorListRequest request = new OperatorListRequest(this, this,this, params, 5);
        request.execute();
    }

    /**
     * Binds the views, then starts the operator request in MODE_OPERATORS. The view bindings must
     * come first, because onResponse and the other methods use those fields.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electricity_euronet);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.electricity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        operatorIdText = findViewById(R.id.txtOperatorID);
        providerField = findViewById(R.id.txtProvider);
        consumerNumberLabel = findViewById(R.id.tvConsumerNumber);
        consumerNumberField = findViewById(R.id.txtConsumerNumber);
        billingUnitLayout = findViewById(R.id.lvBillingUnit);
        billingUnitLabel = findViewById(R.id.tvBillingUnit);
        billingUnitField = findViewById(R.id.txtBillingUnit);
        mobileNumberField = findViewById(R.id.txtCustomerMobileNumber);
        proceedButton = findViewById(R.id.btnProceed);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);
        otherParametersLayout = findViewById(R.id.otherParametersLayout);

        // Starts hidden; only a parameter reply with a second entry shows it.
        billingUnitLayout.setVisibility(View.GONE);

        mobileNumberField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Checks after every edit, so a partly typed number shows the error and takes
                // focus until it passes FormUtils.isValidMobile.
                if (!FormUtils.isValidMobile(mobileNumberField)) {
                    mobileNumberField.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileNumberField.requestFocus();
                }
            }
        });

        Boolean showLoader = true;
        // Set before the request so that the reply goes to the operator-list branch, which also
        // applies any prefill from the intent.
        requestMode = MODE_OPERATORS;
        HashMap<String, String> params = new HashMap<>();
        new ApiRequest(this, this, ApiUrls.ELECTRICITY_OPERATORS, params, this, showLoader).execute();

        providerField.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent providerIntent = new Intent(ElectricityEuronet.this, SelectProvider.class);
                providerIntent.putExtra("ServiceType", "Electricity");
                // The picker receives whatever operatorList holds at click time, so a click before
                // the reply arrives sends the empty initial list.
                providerIntent.putExtra("OperatorList", operatorList);
                startActivityForResult(providerIntent, 9876);
            }
        });

        ViewUtils.setupClickEffect(proceedButton, providerField);

        // Runs after the operator ApiRequest has been started, so both requests are in flight at
        // once.
        fetchOperatorList();
    }

    /**
     * Back navigation from the toolbar arrow behaves the same as the system back button.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
