/*
 * Runs the electricity bill screen: it loads the electricity operators and lets the user pick one.
 * It then fetches that operator's input parameters and validates the consumer number, billing
 * unit, extra parameters and customer mobile. Finally it fetches the bill and opens
 * ElectricityBill with it. Each ApiRequest is sent with this activity as its ResponseListener, and
 * the shared state field, set just before each request, tells onResponse how to parse the reply.
 * The provider choice from SelectProvider and the outcome of the bill screen both come back
 * through onActivityResult. Provider icons are downloaded by ProviderImageTask and patched into
 * operatorList later.
 */
package com.fennotro.recharge;

import app.click.FormUtils;
import app.click.InputHelper;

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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.data.ElectricityProvider;
import com.sr_plus.R;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import requests.OperatorListRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dialogs.ConfirmDialog;
import dialogmodel.DialogButton;

import app.plans.ElectricityAllHistoryClickListener;
import app.plans.ActionRunner;
import app.plans.ActionDispatcher;
import app.plans.ElectricityAllDismissFinishListener;

import app.core.ResponseStatus;
import app.core.BalanceListener;
import app.core.ApiRequest;
import app.core.ResponseListener;
import app.core.AppHelper;
import app.core.ViewUtils;
import app.core.TransactionStatus;
import core.ApiUrls;

public class ElectricityAllERecharge extends AppCompatActivity implements BalanceListener, ResponseListener {

    /**
     * One billing unit from the billing-units reply, pairing the "bu" code with its display name.
     */
    public final class BillingUnit {
        public String code;
        public String name;

        public BillingUnit(String code, String name) {
            this.code = code;
            this.name = name;
        }

        /**
         * Returns only the code, so wherever a unit is turned into a string, the code is shown
         * rather than the name.
         */
        @Override
        public final String toString() {
            return code;
        }
    }

    /**
     * Says which request's reply onResponse should expect next. It starts at 0, which matches no
     * constant, so replies do nothing until a request sets it.
     */
    public Integer state = 0;
    /**
     * Fixed tags compared against state in onResponse, one per request kind: operator list,
     * operator parameters, billing units and bill fetch.
     */
    public final Integer stateOperatorList = 1;
    public final Integer stateParameters = 2;
    public final Integer stateBillingUnits = 3;
    public final Integer stateBill = 4;

    public TextView operatorIdView, consumerNumberLabel, billingUnitLabel;
    public EditText providerInput, consumerNumberInput, customerMobileInput;
    public AutoCompleteTextView billingUnitInput;
    public Button proceedButton;
    public LinearLayout billingUnitLayout, recentRechargeLayout, otherParametersLayout;

    public ArrayList<ElectricityProvider> operatorList = new ArrayList<>();

    /**
     * Consumer number taken from the launching intent. It is held here until the parameters reply
     * arrives, because updateConsumerLabel overwrites the number field.
     */
    private String prefilledNumber = "";

    /**
     * Called after the parameters reply has set the labels. It resets the billing-unit input, asks
     * for billing units when the label is "BU", and puts back any prefilled number. It then picks
     * the consumer-number label from the selected operator id.
     */
    public final void updateConsumerLabel() {
        billingUnitInput.setText("");
        billingUnitInput.setFocusableInTouchMode(true);
        billingUnitInput.setFocusable(true);
        billingUnitInput.setOnClickListener(null);
        // Swaps in an empty adapter so suggestions from a previously selected operator cannot be
        // picked.
        clearBillingUnits();
        // The billing-unit row is visible only when the parameters reply had a second entry, and
        // that entry's name is now in billingUnitLabel.
        if(billingUnitLayout.getVisibility() == View.VISIBLE) {
            if (InputHelper.textEquals(billingUnitLabel, "BU")) {
                billingUnitLayout.setVisibility(View.VISIBLE);
                // The state must be set before sending, so that the reply is parsed as a list of
                // billing units.
                state = stateBillingUnits;
                Boolean showProgress = Boolean.TRUE;
                HashMap<String, String> params = new HashMap<>();
                new ApiRequest(ElectricityAllERecharge.this, this, ApiUrls.BILLING_UNITS, params, this, showProgress).send();
            }
            billingUnitInput.setHint(billingUnitLabel.getText().toString().trim());
        }

        // Clears the number, except for a number that was prefilled from the launching intent,
        // which is put back once.
        consumerNumberInput.setText(prefilledNumber);
        prefilledNumber = "";
        // Each branch below sets the label, so the first parameter name written by onResponse is
        // always replaced here. Several operator groups share a label, for example the BSES and
        // North Bihar ids all get the CA-number text.
        String operatorId = InputHelper.getTrimmedText(operatorIdView);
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
        } else if (operatorId.equals(ElectricityProvider.DAKSHIN_GUJARAT) || operatorId.equals(ElectricityProvider.MADHYA_GUJARAT_VIJ) || operatorId.equals(ElectricityProvider.PASCHIM_GUJARAT) || operatorId.equals(ElectricityProvider.UTTAR_GUJARAT)) {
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
            // Only the fallback branch resets the input type to plain text and removes every
            // length or character filter, for operators not listed above.
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_TEXT);
            consumerNumberInput.setFilters(new InputFilter[] {});
            consumerNumberLabel.setText(R.string.consumer_number);
        }
        // The hint follows the label that was just chosen, so the empty field shows what to enter.
        consumerNumberInput.setHint(consumerNumberLabel.getText().toString().trim());
    }

    /**
     * Starts over for a newly chosen operator. It hides the billing-unit row, drops the extra
     * parameter rows and clears the billing-unit input before requesting that operator's parameter
     * list.
     */
    public final void fetchParameters() {
        billingUnitLayout.setVisibility(View.GONE);
        otherParametersLayout.removeAllViews();
        billingUnitInput.setText("");
        billingUnitInput.setFocusableInTouchMode(true);
        billingUnitInput.setFocusable(true);
        billingUnitInput.setOnClickListener(null);
        clearBillingUnits();

        Boolean showProgress = Boolean.TRUE;
        HashMap<String, String> params = new HashMap<>();
        // Copies the selected operator id from operatorIdView into the request under
        // "operator_id".
        FormUtils.putOperatorId(operatorIdView, params, "operator_id");
        // Set before sending so the reply goes to the parameters branch of onResponse.
        state = stateParameters;
        new ApiRequest(ElectricityAllERecharge.this, ElectricityAllERecharge.this, ApiUrls.OPERATOR_PARAMETERS, params, ElectricityAllERecharge.this, showProgress).send();
    }

    /**
     * Receives every ApiRequest reply from this screen and chooses the parser by the current
     * state. A reply with isError set falls through every branch and does nothing here.
     */
    @Override
    public final void onResponse(String response, boolean isError) {
        if(!isError) {
            if(state.compareTo(stateOperatorList) == 0) {
                // A bare "1" instead of a JSON array means no package is assigned, so only a toast
                // is shown.
                if (response.equals("1")) {
                    AppHelper.showToast(this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    try {
                        // Builds a fresh list, so a repeated operator-list reply replaces the
                        // providers rather than adding to them.
                        operatorList = new ArrayList<>();
                        String operatorID, operatorName, imageName;
                        JSONArray jArray = new JSONArray(response);
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject object = jArray.getJSONObject(i);
                            operatorID = object.getString("operator_id");
                            operatorName = object.getString("operator_name");
                            imageName = object.getString("icon");

                            // Each provider is created with no bitmap. ProviderImageTask later
                            // swaps in a copy that carries the downloaded icon.
                            ElectricityProvider operator = new ElectricityProvider(operatorID, operatorName, imageName, null, "", new ArrayList<>());
                            // MSEDCL is inserted at index 0, so it heads the list. For example,
                            // replies ordered A, MSEDCL, B give MSEDCL, A, B.
                            if (operatorID.equals(ElectricityProvider.MSEDCL)) {
                                operatorList.add(0, operator);
                            } else {
                                operatorList.add(operator);
                            }

                            // One download task is started per operator. They run on their own and
                            // finish in any order.
                            ProviderImageTask task = new ProviderImageTask();
                            task.execute(new ElectricityProvider[]{operator});
                        }

                        Intent intent = getIntent();
                        // All three extras are needed to prefill the form. The consumer number set
                        // here is put back by updateConsumerLabel once parameters arrive.
                        if (intent.hasExtra("Number") && intent.hasExtra("Provider") && intent.hasExtra("OperatorID")) {
                            operatorIdView.setText(intent.getStringExtra("OperatorID"));
                            consumerNumberInput.setText(intent.getStringExtra("Number"));
                            prefilledNumber = intent.getStringExtra("Number");
                            providerInput.setText(intent.getStringExtra("Provider"));
                            // Loads the prefilled operator's parameters, as a manual pick would
                            // through onActivityResult.
                            fetchParameters();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if(state.compareTo(stateParameters) == 0) {
                try {
                    // Expects an object with "status", "message" and, when status is "1", a
                    // "param_details" array whose entries each carry a "paramName".
                    JSONObject jo = new JSONObject(response);
                    String status = jo.getString("status");
                    String message = jo.getString("message");

                    if (status.equals("1")) {
                        JSONArray jsonArray = jo.getJSONArray("param_details");
                        String parameterName;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            parameterName = object.getString("paramName");

                            // The parameter's position decides where it goes. For example, with
                            // three entries, entry 0 names the consumer number, entry 1 shows the
                            // billing-unit row with its name, and entry 2 becomes one inflated row
                            // in otherParametersLayout.
                            if (i == 0) {
                                consumerNumberLabel.setText(parameterName);
                            } else if (i == 1) {
                                billingUnitLayout.setVisibility(View.VISIBLE);
                                billingUnitLabel.setText(parameterName);
                            } else {
                                View view = LayoutInflater.from(ElectricityAllERecharge.this).inflate(R.layout.parameter_view, null);
                                ((TextView) view.findViewById(R.id.tvTitle)).setText(parameterName);
                                otherParametersLayout.addView(view);
                            }
                        }

                        // Runs after the loop so that it sees the final billing-unit visibility
                        // and label.
                        updateConsumerLabel();
                    } else {
                        // Any status other than "1" shows the server's message and leaves the form
                        // as fetchParameters reset it.
                        AppHelper.showToast(this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (state.compareTo(stateBillingUnits) == 0) {
                // Expects an array of objects with "bu" and "name". If parsing fails partway, the
                // units read so far are still given to the adapter.
                ArrayList<BillingUnit> billingUnitsData = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for(int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String code = jsonObject.getString("bu");
                        String name = jsonObject.getString("name");

                        billingUnitsData.add(new BillingUnit(code, name));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AllERechargeUnitAdapter deviceNameAdapter = new AllERechargeUnitAdapter(ElectricityAllERecharge.this, ElectricityAllERecharge.this, billingUnitsData);
                billingUnitInput.setAdapter(deviceNameAdapter);
            } else if (state.compareTo(stateBill) == 0) {
                try {
                    // A reply whose top-level JSON or "status" cannot be read ends in the outer
                    // catch with only a stack trace.
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // On success, a missing field inside "data" lands in this inner catch. That
                    // shows the failed-to-fetch-bill toast instead of opening the bill screen.
                    try {
                        if(status.equals(ResponseStatus.SUCCESS.toString())) {
                            JSONObject billMessageObject = jsonObject.getJSONObject("data");
                            String transactionId = billMessageObject.getString("TransactionId");
                            String dueDate = billMessageObject.getString("DueDate");
                            String billDate = billMessageObject.getString("BillDate");
                            String billNumber = billMessageObject.getString("BillNumber");
                            String billPeriod = billMessageObject.getString("BillPeriod");
                            String customerName = billMessageObject.getString("CustomerName");
                            String parameters = billMessageObject.getString("parameteres");
                            String billAmount = billMessageObject.getString("BillAmount");

                            Intent intent = new Intent(ElectricityAllERecharge.this, ElectricityBill.class);
                            intent.putExtra("OperatorID", operatorIdView.getText().toString().trim());
                            intent.putExtra("Provider", providerInput.getText().toString().trim());
                            intent.putExtra("CustomerMobileNumber", customerMobileInput.getText().toString().trim());
                            // The icon is read from operatorList, so it is whatever bitmap
                            // ProviderImageTask has placed on that operator's entry by now.
                            intent.putExtra("OperatorImage", AppHelper.bitmapToBytes(AppHelper.getProviderImage(operatorList, operatorIdView.getText().toString())));
                            intent.putExtra("ConsumerNumber", consumerNumberInput.getText().toString().trim());
                            intent.putExtra("BillingUnit", billingUnitInput.getText().toString().trim());
                            intent.putExtra("ConsumerName", customerName);
                            intent.putExtra("BillAmount", billAmount);
                            intent.putExtra("DueDate", dueDate);
                            intent.putExtra("Parameters", parameters);

                            // Packs the bill details that the bill screen gets only as a JSON
                            // string in the "Object" extra.
                            JSONObject object = new JSONObject();
                            object.put("TransactionId", transactionId);
                            object.put("DueDate", dueDate);
                            object.put("BillDate", billDate);
                            object.put("BillNumber", billNumber);
                            object.put("BillPeriod", billPeriod);
                            object.put("CustomerName", customerName);
                            intent.putExtra("Object", object.toString());
                            // Sends the literal text "null" when the billing-unit row is hidden,
                            // not a null extra.
                            intent.putExtra("BillingUnitLabel", billingUnitLayout.getVisibility() == View.VISIBLE ? billingUnitLabel.getText().toString().trim() : "null");
                            // Request code 4001 sends the bill screen's outcome back to the
                            // matching branch of onActivityResult.
                            startActivityForResult(intent, 4001);
                        } else {
                            // A non-success status shows the server's message in a confirm dialog
                            // with OK and No buttons.
                            String message = jsonObject.getString("message");

                            String dialogTitle = getResources().getString(R.string.electricity_bill);
                            DialogButton okButton = new DialogButton(getResources().getString(R.string.ok), R.drawable.ic_baseline_check_30, new ActionDispatcher());
                            DialogButton noButton = new DialogButton(getResources().getString(R.string.no), R.drawable.ic_baseline_close_24, new ActionRunner());
                            ConfirmDialog dialog = new ConfirmDialog(ElectricityAllERecharge.this, dialogTitle, message, false, okButton, noButton);
                            dialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppHelper.showToast(ElectricityAllERecharge.this, getResources().getString(R.string.failed_to_fetch_bill));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker returns the operator id and name. They fill the hidden id field and the
        // provider box, and fetchParameters then loads that operator's parameters.
        if (requestCode == 9876 && resultCode == RESULT_OK && data != null) {
            String operatorID = data.getStringExtra("OperatorID");
            String operatorName = data.getStringExtra("OperatorName");

            operatorIdView.setText(operatorID);
            providerInput.setText(operatorName);

            fetchParameters();
        } else if (requestCode == 4001 && resultCode == RESULT_OK && data != null) {
            String response = data.getStringExtra("Response");
            String amount = data.getStringExtra("Amount");
            if (response.equals(ResponseStatus.SERVICE_NOT_ACTIVE.toString())) {
                AppHelper.showToast(ElectricityAllERecharge.this, getResources().getString(R.string.service_not_active));
            } else if (response.equals(ResponseStatus.PAYMENT_SUBMITTED.toString())) {
                // A submitted payment shows a non-cancelable dialog with the provider icon,
                // consumer number, provider name and amount. Its OK button dismisses it through
                // ElectricityAllDismissFinishListener.
                String title = getResources().getString(R.string.bill_payment_request_submitted);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                View promptView = LayoutInflater.from(ElectricityAllERecharge.this).inflate(R.layout.dialog_view, null);
                TextView titleTextView = promptView.findViewById(R.id.tvTitle);
                ImageView providerImageView = promptView.findViewById(R.id.ivOperator);
                TextView numberTextView = promptView.findViewById(R.id.tvNumber);
                TextView circleTextView = promptView.findViewById(R.id.tvOperatorCircle);
                TextView amountTextView = promptView.findViewById(R.id.tvAmount);
                Button okButton = promptView.findViewById(R.id.btnOk);

                titleTextView.setText(title);
                providerImageView.setImageBitmap(AppHelper.getProviderImage(operatorList, operatorIdView.getText().toString()));
                numberTextView.setText(consumerNumberInput.getText().toString().trim());
                circleTextView.setText(providerInput.getText().toString().trim());
                amountTextView.setText(getResources().getString(R.string.rupee) + " " + amount);

                builder.setView(promptView);
                AlertDialog alertDialog = builder.create();
                // A transparent window background lets the inflated dialog_view layout show its
                // own shape.
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                alertDialog.show();
                // Set on click listener for ok button
                okButton.setOnClickListener(new ElectricityAllDismissFinishListener(ElectricityAllERecharge.this, alertDialog));
                ViewUtils.setupClickable(okButton);
            } else if (response.equals(ResponseStatus.LOW_BALANCE.toString())) {
                AppHelper.showToast(ElectricityAllERecharge.this, getResources().getString(R.string.your_balance_is_low));
            } else if (response.equals(ResponseStatus.INVALID_AMOUNT.toString())) {
                AppHelper.showToast(ElectricityAllERecharge.this, getResources().getString(R.string.please_enter_valid_amount));
            } else if (response.equals(ResponseStatus.TRY_LATER.toString())) {
                AppHelper.showToast(ElectricityAllERecharge.this, getResources().getString(R.string.try_after_sometime));
            } else if (response.equals(ResponseStatus.CIRCLE_NOT_ACTIVE.toString())) {
                AppHelper.showToast(ElectricityAllERecharge.this, getResources().getString(R.string.circle_not_active));
            } else if (response.equals(ResponseStatus.OPERATOR_NOT_ACTIVE.toString())) {
                AppHelper.showToast(ElectricityAllERecharge.this, getResources().getString(R.string.operator_not_active));
            } else if (response.equals(ResponseStatus.SYSTEM_ERROR.toString())) {
                AppHelper.showToast(ElectricityAllERecharge.this, getResources().getString(R.string.system_error_please_contact_admin));
            } else if (response.equals(ResponseStatus.SYSTEM_DOWN.toString())) {
                AppHelper.showToast(ElectricityAllERecharge.this, getResources().getString(R.string.system_down));
            } else if (response.equals(ResponseStatus.SERVICE_DOWN.toString())) {
                AppHelper.showToast(ElectricityAllERecharge.this, getResources().getString(R.string.service_down));
            }
        } else if(requestCode == 4002 && resultCode == RESULT_OK && data != null) {
            AppHelper.showRechargePopup(data.getStringExtra("Response"), ElectricityAllERecharge.this, ElectricityAllERecharge.this);
        }
    }

    /**
     * Checks the fields in a fixed order: operator, consumer number, billing unit when visible,
     * each extra parameter, then the mobile number. Only the first failure gets an error and
     * focus. When all pass, it sends the fetch-bill request.
     */
    public void onProceedClick(View view) {
        boolean isDataValid;
        // An empty id or "0" means no provider has been chosen yet.
        if (InputHelper.textEquals(operatorIdView, "") || InputHelper.textEquals(operatorIdView, "0")) {
            isDataValid = false;
            AppHelper.showToast(this, getResources().getString(R.string.please_select_provider));
        } else {
            String consumerNumber = consumerNumberInput.getText().toString();
            String operatorID = operatorIdView.getText().toString();
            // The consumer number must be non-empty. Its error text reuses the current label, for
            // example the CA-number text for a BSES operator.
            isDataValid = !InputHelper.editTextEquals(consumerNumberInput, "");
            if (!isDataValid) {
                String toast = getResources().getString(R.string.consumer_number_validation, InputHelper.getTrimmedText(consumerNumberLabel));
                consumerNumberInput.setError(toast);
                consumerNumberInput.requestFocus();
            }
            if (isDataValid) {
                // The billing unit is required only while its row is visible.
                if(billingUnitLayout.getVisibility() == View.VISIBLE && InputHelper.autoCompleteTextEquals(billingUnitInput, "")) {
                    isDataValid = false;
                    billingUnitInput.setError(getResources().getString(R.string.billing_unit_validation, InputHelper.getTrimmedText(billingUnitLabel)));
                    billingUnitInput.requestFocus();
                } else {
                    isDataValid = true;

                    // Stops at the first empty extra parameter, so only that row is marked and
                    // focused.
                    for (int i = 0; i < otherParametersLayout.getChildCount(); i++) {
                        View childView = otherParametersLayout.getChildAt(i);

                        TextView titleTextView = childView.findViewById(R.id.tvTitle);
                        EditText textView = childView.findViewById(R.id.txtValue);
                        if (InputHelper.editTextEquals(textView, "")) {
                            isDataValid = false;
                            textView.setError(getResources().getString(R.string.billing_unit_validation, InputHelper.getTrimmedText(titleTextView)));
                            textView.requestFocus();
                            break;
                        }
                    }
                    if (isDataValid) {
                        if(InputHelper.editTextEquals(customerMobileInput, "")) {
                            isDataValid = false;
                            customerMobileInput.setError(getResources().getString(R.string.please_enter_mobile_number));
                            customerMobileInput.requestFocus();
                        } else {
                            // The mobile number must be exactly 10 characters long and must also
                            // pass FormUtils.isValidMobileNumber.
                            if(FormUtils.getLength(customerMobileInput) == 10 && FormUtils.isValidMobileNumber(customerMobileInput)) {
                                isDataValid = true;
                            } else {
                                isDataValid = false;
                                customerMobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                                customerMobileInput.requestFocus();
                            }
                        }
                    }
                }
            }
        }
        // Reached only when every check above passed. The state is switched to stateBill before
        // the request so that onResponse reads the reply as a bill.
        if (isDataValid) {
            state = stateBill;
            Boolean showProgress = Boolean.TRUE;
            HashMap<String, String> params = new HashMap<>();
            // Parameter order is fixed: consumer number, billing unit, then each extra row from
            // top to bottom. The billing unit is always included, so a hidden row adds an empty
            // string. For example, "123", a hidden unit and one extra "X" give ["123","","X"].
            ArrayList<String> parameters = new ArrayList<>();
            parameters.add(consumerNumberInput.getText().toString().trim());
            parameters.add(billingUnitInput.getText().toString().trim());

            for (int i = 0; i < otherParametersLayout.getChildCount(); i++) {
                View childView = otherParametersLayout.getChildAt(i);
                EditText textView = childView.findViewById(R.id.txtValue);
                parameters.add(textView.getText().toString().trim());
            }

            JSONArray jsonArray = new JSONArray(parameters);
            // The JSON text of the list is encrypted and sent under the key "parameteres", spelled
            // as the server reads it.
            params.put("parameteres", AppHelper.encryptString(jsonArray.toString()));
            FormUtils.putOperatorId(operatorIdView, params, "operator_id");
            params.put("customer_mobile", AppHelper.encryptString(customerMobileInput.getText().toString().trim()));
            new ApiRequest(ElectricityAllERecharge.this, ElectricityAllERecharge.this, ApiUrls.FETCH_BILL, params, ElectricityAllERecharge.this, showProgress).send();
        }
    }

    @Override
    public final void showRecentRecharges(ArrayList<HashMap<String, String>> arrayList) {
        recentRechargeLayout.removeAllViews();
        for (int i = 0; i < arrayList.size(); i++) {
            if(i > 0) {
                // Show divider
                View divider = LayoutInflater.from(ElectricityAllERecharge.this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(divider);
            }
            View view = LayoutInflater.from(this).inflate(R.layout.recent_recharge_view, null);

            ImageView providerImageView = view.findViewById(R.id.ivOperator);
            TextView numberTextView = view.findViewById(R.id.tvNumber);
            TextView rechargeAmountTextView = view.findViewById(R.id.tvRechargeAmount);
            TextView rechargeDateTextView = view.findViewById(R.id.tvRechargeDate);
            TextView statusTextView = view.findViewById(R.id.tvStatus);

            HashMap<String, String> hashMap = arrayList.get(i);
            String rechargeId = hashMap.get("recharge_id");
            String operatorId = hashMap.get("operator_id");

            AppHelper.loadBannerImage(this, providerImageView, hashMap.get("operator_image"));
            numberTextView.setText(hashMap.get("number"));
            rechargeAmountTextView.setText(hashMap.get("amount"));
            rechargeDateTextView.setText(hashMap.get("date"));

            // Maps the transaction status to a colour and a label. A status matching none of these
            // keeps the layout's default text.
            String status = hashMap.get("status");
            if (status.equals(TransactionStatus.SUCCESS.toString())) {
                statusTextView.setTextColor(getResources().getColor(R.color.green));
                statusTextView.setText(R.string.success);
            } else if (status.equals(TransactionStatus.FAILED.toString())) {
                statusTextView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                statusTextView.setText(R.string.failed);
            } else if (status.equals(TransactionStatus.PENDING.toString())) {
                statusTextView.setTextColor(getResources().getColor(R.color.yellow));
                statusTextView.setText(R.string.pending);
            } else if (status.equals(TransactionStatus.REFUND.toString())) {
                statusTextView.setTextColor(getResources().getColor(R.color.blue));
                statusTextView.setText(R.string.refund);
            } else if (status.equals(TransactionStatus.REQUEST.toString())) {
                statusTextView.setTextColor(getResources().getColor(R.color.gray));
                statusTextView.setText(R.string.request);
            }
            // A tap on the row passes this row's status and recharge id to
            // ElectricityAllHistoryClickListener.
            view.setOnClickListener(new ElectricityAllHistoryClickListener(ElectricityAllERecharge.this, status, rechargeId));
            ViewUtils.setupClickable(view);
            recentRechargeLayout.addView(view);
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation acts like Back, and the result from the superclass is still returned.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Downloads one provider's icon off the main thread. It then replaces that provider's entry in
     * operatorList with a copy that holds the bitmap.
     */
    public final class ProviderImageTask extends AsyncTask {

        public ElectricityProvider electricityProvider;

        @Override
        public final Object doInBackground(Object[] objects) {
            // Keeps the provider in a field, because onPostExecute needs its id and details after
            // the download.
            electricityProvider = ((ElectricityProvider[]) objects)[0];
            String imageName = electricityProvider.getImage_name();
            // An empty image name skips the network and yields a null bitmap.
            if(!imageName.equals("")) {
                imageName = ApiUrls.IMAGE_BASE_URL + imageName;
                Bitmap bitmap = null;
                try {
                    URL url = new URL(imageName);
                    bitmap = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(url));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A failed download or decode leaves the bitmap null, and that null is still
                // stored in onPostExecute.
                return bitmap;
            } else {
                return null;
            }
        }

        @Override
        public final void onPostExecute(Object o) {
            Bitmap bitmap = (Bitmap) o;
            super.onPostExecute(bitmap);

            // Rebuilds the provider with every original field plus the bitmap, then writes it back
            // at the index AppHelper.getProviderIndex finds for the same operator id.
            ElectricityProvider provider = new ElectricityProvider(electricityProvider.getOperator_id(), electricityProvider.getOperator_name(), electricityProvider.getImage_name(), bitmap, electricityProvider.getElectricity_parameter(), electricityProvider.getData_list());
            int position = AppHelper.getProviderIndex(operatorList, electricityProvider.getOperator_id());
            operatorList.set(position, provider);
        }
    }

    /**
     * Sets an empty adapter on the billing-unit input so it offers no suggestions until a
     * billing-units reply supplies new ones.
     */
    public final void clearBillingUnits() {
        ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<>(ElectricityAllERecharge.this, R.layout.billing_unit_row, R.id.txt1, new ArrayList<>());
        billingUnitInput.setAdapter(stringArrayAdapter);
    }

    /**
     * Sends an OperatorListRequest with the encrypted service type 6 and the value 5, with this
     * activity passed as its listeners.
     */
    public final void loadOperatorList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("service_type", AppHelper.encryptString(String.valueOf(6)));
        new OperatorListRequest(this, this, this, params, 5).start();
    }

    /**
     * Binds the views and adds live validation to the mobile number. It then requests the
     * electricity operators with the state set to the operator list, wires the provider picker and
     * finally calls loadOperatorList.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electricity_all_erecharge);


        // Set action bar
        Toolbar actionBar = findViewById(R.id.toolbar);
        setSupportActionBar(actionBar);
        getSupportActionBar().setTitle(R.string.electricity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        operatorIdView = findViewById(R.id.txtOperatorID);
        providerInput = findViewById(R.id.txtProvider);
        consumerNumberLabel = findViewById(R.id.tvConsumerNumber);
        consumerNumberInput = findViewById(R.id.txtConsumerNumber);
        billingUnitLayout = findViewById(R.id.lvBillingUnit);
        billingUnitLabel = findViewById(R.id.tvBillingUnit);
        billingUnitInput = findViewById(R.id.txtBillingUnit);
        customerMobileInput = findViewById(R.id.txtCustomerMobileNumber);
        proceedButton = findViewById(R.id.btnProceed);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);
        otherParametersLayout = findViewById(R.id.otherParametersLayout);
        // The billing-unit row starts hidden. Only a parameters reply with at least two entries
        // shows it.
        billingUnitLayout.setVisibility(View.GONE);


        // After every edit the mobile number is checked, and the error and focus appear while the
        // user is still typing.
        customerMobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(!FormUtils.isValidMobileNumber(customerMobileInput)) {
                    customerMobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    customerMobileInput.requestFocus();
                }
            }
        });

        Boolean showProgress = Boolean.TRUE;
        HashMap<String, String> params = new HashMap<>();
        // Set before sending so that the first reply is parsed as the operator list.
        state = stateOperatorList;
        new ApiRequest(ElectricityAllERecharge.this, ElectricityAllERecharge.this, ApiUrls.ELECTRICITY_OPERATORS, params, ElectricityAllERecharge.this, showProgress).send();

        // Tapping the provider box opens SelectProvider with the current operatorList. Its choice
        // comes back under request code 9876.
        providerInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ElectricityAllERecharge.this, SelectProvider.class);
                intent.putExtra("ServiceType", "Electricity");
                intent.putExtra("OperatorList", operatorList);
                startActivityForResult(intent, 9876);
            }
        });

        ViewUtils.setupClickable(proceedButton, providerInput);
        loadOperatorList();
    }
}
