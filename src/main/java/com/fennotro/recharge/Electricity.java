/*
 * Runs the electricity bill payment screen. The user picks a provider, enters a consumer number,
 * any extra field that provider needs, and a mobile number. The screen then fetches the bill and
 * opens ElectricityBill with it, and reacts to the result that screen returns. The provider list
 * comes from the server, and each provider's icon is downloaded in the background and swapped into
 * the shared operatorList. All server replies arrive in onServiceResponse, which decides what a
 * reply is by reading requestType. For that reason every request sets requestType just before it
 * is started. The screen also shows the wallet balance and a list of recent bill payments.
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
import com.fennotro.wallet.AddMoneyOptions;
import com.sr_plus.R;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.plans.ElectricityHistoryClickListener;
import plans.ProfileUpdateSuccessListener;

import requests.OperatorListRequest;

import app.tracker.ApiResponseHandler;

import app.core.ResponseStatus;
import app.core.BalanceListener;
import app.core.ApiRequest;
import app.core.ViewUtils;
import core.ApiResponseCallback;
import app.core.AppHelper;
import app.core.TransactionStatus;
import app.core.ElectricityParameterType;
import core.ApiUrls;
import app.core.MessageCallback;

/**
 * The class is itself the callback for API responses, balance updates and messages, so every
 * helper request is given Electricity.this for those roles. All screen state lives in the public
 * fields below.
 */
public class Electricity extends AppCompatActivity implements ApiResponseCallback, BalanceListener, MessageCallback {

    /**
     * Value that requestType holds before any request has been started. It matches none of the
     * three request kinds, so a reply that arrives in this state is ignored.
     */
    public static final int INITIAL_STATE = 0;
    /**
     * Holds the kind of the most recently started request. onServiceResponse reads it when a reply
     * arrives to choose how to parse the reply, so it must be set before execute() is called,
     * never after.
     */
    public Integer requestType = INITIAL_STATE;
    /**
     * Request-kind codes stored in requestType. They are compared with compareTo so that the boxed
     * Integers are compared by value and not by reference.
     */
    public final Integer operatorListType = 1, billFetchType = 2, billingUnitFetchType = 3;

    public EditText providerInput, consumerNumberInput, mobileNumberInput;
    public AutoCompleteTextView billingUnitInput;
    public LinearLayout billingUnitLayout, recentRechargeLayout;
    public Button proceedButton;
    public TextView operatorIdView, electricityParameterView, walletBalanceView, billingUnitLabel, consumerNumberLabel;

    /**
     * Holds the providers from the last operator-list reply. Each new reply replaces the whole
     * list, while ProviderIconLoader later replaces single entries in place once their icons
     * arrive. The list is also handed to the provider picker, and it is searched by operator id to
     * find icons.
     */
    public ArrayList<ElectricityProvider> operatorList = new ArrayList<>();
    /**
     * Holds the data entries of the currently chosen provider. They are shown as the dropdown
     * choices when that provider's extra parameter is CITY. This list must be assigned before
     * updateInputFields runs, because the CITY branch builds its adapter from it.
     */
    public ArrayList<String> dataList = new ArrayList<>();

    /**
     * Writes the balance text it receives into walletBalanceView. That view is only looked up in
     * onResume, which runs before the balance request is started there.
     */
    @Override
    public final void onMessage(String balance) { walletBalanceView.setText(balance); }

    /**
     * Represents an async task for loading provider icon from URL
     */
    public final class ProviderIconLoader extends AsyncTask {
        /**
         * The provider whose icon is being fetched. It is stored in doInBackground so that
         * onPostExecute can rebuild the same provider with the downloaded bitmap.
         */
        public ElectricityProvider provider;
        @Override
        public final Object doInBackground(Object[] params) {
            // The cast works because the caller passes an ElectricityProvider[] to execute(), and
            // AsyncTask hands that same varargs array in as params. Only the first element is
            // used.
            provider=((ElectricityProvider[])params)[0];
            // A provider with an empty image name gets no download, so its bitmap stays null.
            if (!provider.getImage_name().equals("")) {
                String src = ApiUrls.IMAGE_BASE_URL + provider.getImage_name();
                try {
                    URL url = new URL(src);
                    // Opens the image URL through the Firebase Performance wrapper and decodes the
                    // stream into a Bitmap. Any failure is caught below, and the method then
                    // returns null.
                    return BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(url));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A null result means there is no icon. onPostExecute still runs and stores the
            // provider with a null bitmap.
            return null;
        }

        @Override
        public final void onPostExecute(Object object) {
            // The result is either the decoded Bitmap or null, since the task's result type is
            // Object.
            Bitmap bitmap= (Bitmap)object;
            super.onPostExecute(bitmap);

            // Builds a copy of the provider that differs only in its bitmap, using every other
            // field of the original.
            ElectricityProvider cp = new ElectricityProvider(provider.getOperator_id(),
                    provider.getOperator_name(), provider.getImage_name(), bitmap,
                    provider.getElectricity_parameter(), provider.getData_list());

            // Finds the provider's position in operatorList by operator id and overwrites that
            // entry. For example, when the icon for the third provider arrives, index 2 is
            // replaced and the other entries are left alone.
            int index = AppHelper.getProviderIndex(operatorList, provider.getOperator_id());
            operatorList.set(index, cp);

            if (cp.getOperator_id().equals(operatorIdView.getText().toString().trim())) {
            }
        }
    }

    /**
     * One selectable billing unit from the billing-unit reply: a code from the "bu" field and a
     * display name from the "name" field.
     */
    public final class BillingUnitItem {
        public String billingUnitCode, billingUnitName;

        public BillingUnitItem(String billingUnitCode, String billingUnitName) {
            this.billingUnitCode = billingUnitCode;
            this.billingUnitName = billingUnitName;
        }

        @Override
        public final String toString() {
            // ArrayAdapter and AutoCompleteTextView render items with toString, so the code, not
            // the name, is the text these items show and insert.
            return billingUnitCode;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById below. Otherwise every view lookup
        // returns null.
        setContentView(R.layout.activity_electricity);

        // Display toolbar with title and back button
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.electricity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        providerInput = findViewById(R.id.txtProvider);
        billingUnitInput = findViewById(R.id.txtBillingUnit);
        consumerNumberInput = findViewById(R.id.txtConsumerNumber);
        mobileNumberInput = findViewById(R.id.txtCustomerMobileNumber);
        billingUnitLayout = findViewById(R.id.lvBillingUnit);
        proceedButton = findViewById(R.id.btnProceed);
        operatorIdView = findViewById(R.id.txtOperatorID);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);
        electricityParameterView = findViewById(R.id.tvElectricityParameter);
        billingUnitLabel = findViewById(R.id.tvBillingUnit);
        consumerNumberLabel = findViewById(R.id.tvConsumerNumber);

        // Validate mobile number as it is typed
        mobileNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Errors only on a non-empty value that fails the validity check, so an empty
                // field is left without an error while the user is typing. An empty field is
                // caught later in onProceedClick.
                String number = FormUtils.getInputText(mobileNumberInput);
                if (!number.equals("") && !AppHelper.isValidMobile(number)) {
                    mobileNumberInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileNumberInput.requestFocus();
                }
            }
        });

        // Hidden at start and shown only by updateInputFields, once a chosen provider needs an
        // extra parameter.
        billingUnitLayout.setVisibility(View.GONE);

        // Fetch providers from server
        Boolean showProgress = true;
        HashMap<String, String> params = new HashMap<String, String>();
        // Set before the request starts so that the reply is parsed as a provider list in
        // onServiceResponse.
        requestType = operatorListType;
        // Asks for the operator list with no parameters and with a progress indicator.
        // Electricity.this fills three roles here: context, activity and callback.
        new ApiRequest(Electricity.this, Electricity.this, ApiUrls.OPERATOR_LIST_URL, params, Electricity.this, showProgress).execute();

        providerInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
        openProviderSelection();
            }
        });

        // Gives the proceed button and the provider field the shared tap feedback.
        ViewUtils.applyClickEffect(proceedButton, providerInput);

        // Starts a second, separate provider request with a service-type parameter through
        // OperatorListRequest. It does not change requestType.
        loadProviderList();

        operatorIdView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) { }
        });
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Looked up here rather than in onCreate. This runs before the balance handler starts, so
        // onMessage always has a view to write into.
        walletBalanceView = findViewById(R.id.tvWalletBalance);
        // Starts the balance and recent-recharge loader on every resume, so returning from a
        // payment or top-up refreshes both.
        new ApiResponseHandler(this, this, Electricity.this,
                false, 3).execute();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Runs the normal back behaviour, so the toolbar up arrow closes this screen just as the
        // system back button does.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * The public void method taking a View matches the form that XML onClick attributes require.
     * It opens the wallet top-up options.
     */
    public void onAddMoneyClick(View view) {
        Intent intent = new Intent(Electricity.this, AddMoneyOptions.class);
        startActivity(intent);
    }

    /**
     * Rebuilds the extra-parameter field and the consumer-number field after a provider is chosen,
     * using the parameter type in electricityParameterView and the id in operatorIdView. Both
     * views, and dataList, must be set before this is called.
     */
    public final void updateInputFields() {
        // Resets the field to a typed, focusable input with no tap handler and an empty adapter.
        // This undoes what the CITY branch sets, so switching from a CITY provider to another
        // provider does not leave a dropdown-only field behind.
        billingUnitInput.setText("");
        billingUnitInput.setFocusableInTouchMode(true);
        billingUnitInput.setFocusable(true);
        billingUnitInput.setOnClickListener(null);

        // An empty adapter clears any suggestions left over from the previous provider. The
        // BILLING_UNIT branch replaces it once its fetch returns.
        ArrayAdapter<BillingUnitItem> billingUnitItemArrayAdapter = new ArrayAdapter(this, R.layout.billing_unit_row, R.id.txt1, new ArrayList<>());
        billingUnitInput.setAdapter(billingUnitItemArrayAdapter);

        String electricityParameter = InputHelper.getTrimmedText(electricityParameterView);
        // Each known parameter type shows the field and gives it a matching label. Any other
        // value, including the "0" used for providers without a parameter, hides the field.
        if (electricityParameter.equals(ElectricityParameterType.SUBDIVISION.toString())) {
            billingUnitLayout.setVisibility(View.VISIBLE);
            billingUnitLabel.setText(R.string.subdivision);
        } else if (electricityParameter.equals(ElectricityParameterType.CYCLE_NUMBER.toString())) {
            billingUnitLayout.setVisibility(View.VISIBLE);
            billingUnitLabel.setText(R.string.cycle_number);
        } else if (electricityParameter.equals(ElectricityParameterType.BILLING_UNIT.toString())) {
            billingUnitLayout.setVisibility(View.VISIBLE);
            billingUnitLabel.setText(R.string.billing_unit);

            // Billing units come from the server, so this starts a fetch whose reply fills the
            // field's adapter in onServiceResponse. requestType is set first so that the reply is
            // routed to that branch.
            requestType = billingUnitFetchType;
            new ApiRequest(Electricity.this, Electricity.this, ApiUrls.BILLING_UNIT_URL, new HashMap<>(), Electricity.this, true).execute();
        } else if (electricityParameter.equals(ElectricityParameterType.ACCOUNT_NUMBER.toString())) {
            billingUnitLayout.setVisibility(View.VISIBLE);
            billingUnitLabel.setText(R.string.account_number);
        } else if (electricityParameter.equals(ElectricityParameterType.CITY.toString())) {
            billingUnitLayout.setVisibility(View.VISIBLE);
            billingUnitLabel.setText(R.string.city);

            // For CITY the field cannot take focus or typing, and a tap opens the dropdown
            // instead. The only way to fill it is to pick one of the provider's data entries.
            billingUnitInput.setFocusable(false);
            billingUnitInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    billingUnitInput.showDropDown();
                }
            });

            // The dropdown choices are the current dataList, for example ["CityA","CityB"] when
            // the provider's data string was "CityA,CityB".
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter(this, R.layout.list_item, R.id.txt, dataList);
            billingUnitInput.setAdapter(arrayAdapter);
        } else {
            billingUnitLayout.setVisibility(View.GONE);
        }
        // The hint reuses whatever label the branch above set, so it always matches the label.
        billingUnitInput.setHint(billingUnitLabel.getText().toString().trim());

        // Clears the consumer number on every provider change. A caller that wants a prefilled
        // number must set it after this method returns, as the intent prefill in onServiceResponse
        // does.
        consumerNumberInput.setText("");
        String operatorId = InputHelper.getTrimmedText(operatorIdView);
        // Chooses the consumer-number label by operator id. Several groups share a label, and any
        // id not listed falls back to the generic consumer-number label.
        if (operatorId.equals(ElectricityProvider.AJMER_VIDYUT) || operatorId.equals(ElectricityProvider.BHARATPUR_ELECTRICITY) ||
                operatorId.equals(ElectricityProvider.BIKANER_ELECTRICITY) || operatorId.equals(ElectricityProvider.JAIPUR_VIDYUT) ||
                operatorId.equals(ElectricityProvider.JODHPUR_VIDYUT) || operatorId.equals(ElectricityProvider.KOTA_ELECTRICITY) ||
                operatorId.equals(ElectricityProvider.TP_AJMER)) {
            consumerNumberLabel.setText(R.string.k_number);
        } else if (operatorId.equals(ElectricityProvider.ASSAM_POWER_NON) || operatorId.equals(ElectricityProvider.MEGHALAYA_POWER) || operatorId.equals(ElectricityProvider.ASSAM_POWER)) {
            consumerNumberLabel.setText(R.string.consumer_id);
        } else if (operatorId.equals(ElectricityProvider.BANGALORE_ELECTRICITY)) {
            consumerNumberLabel.setText(R.string.customer_id_account_id);
        } else if (operatorId.equals(ElectricityProvider.BRIHAN_MUMBAI) || operatorId.equals(ElectricityProvider.GULBARGA_ELECTRICITY) ||
                operatorId.equals(ElectricityProvider.HUBLI_ELECTRICITY) || operatorId.equals(ElectricityProvider.NOIDA_POWER)) {
            consumerNumberLabel.setText(R.string.consumer_number);
        } else if (operatorId.equals(ElectricityProvider.BSES_RAJDHANI) || operatorId.equals(ElectricityProvider.BSES_YAMUNA)) {
            consumerNumberLabel.setText(R.string.ca_number);
        } else if (operatorId.equals(ElectricityProvider.CHAMUNDESHWARI_ELECTRICITY) || operatorId.equals(ElectricityProvider.CESC)) {
            consumerNumberLabel.setText(R.string.customer_id);
        } else if (operatorId.equals(ElectricityProvider.CHHATTISGRAH_ELECTRICITY) || operatorId.equals(ElectricityProvider.JAMSHEDPUR_UTILITIES)) {
            consumerNumberLabel.setText(R.string.business_partner_number);
        } else if (operatorId.equals(ElectricityProvider.DAKSHIN_GUJARAT) || operatorId.equals(ElectricityProvider.MADHYA_GUJARAT_VIJ) ||
                operatorId.equals(ElectricityProvider.PASCHIM_GUJARAT) || operatorId.equals(ElectricityProvider.UTTAR_GUJARAT)) {
            consumerNumberLabel.setText(R.string.consumer_number);
        } else if (operatorId.equals(ElectricityProvider.DAKSHIN_HARYANA) || operatorId.equals(ElectricityProvider.PUNJAB_STATE_POWER) ||
                operatorId.equals(ElectricityProvider.DAMAN_DIU)) {
            consumerNumberLabel.setText(R.string.account_number);
        } else if (operatorId.equals(ElectricityProvider.DNH_POWER)) {
            consumerNumberLabel.setText(R.string.service_connection_number);
        } else if (operatorId.equals(ElectricityProvider.EASTERN_POWER_AP)) {
            consumerNumberLabel.setText(R.string.service_number);
        } else if (operatorId.equals(ElectricityProvider.INDIA_POWER_ASANSOL) || operatorId.equals(ElectricityProvider.JHARKHAND_BIJLI)) {
            consumerNumberLabel.setText(R.string.consumer_number);
        } else if (operatorId.equals(ElectricityProvider.KANPUR_ELECTRICITY)) {
            consumerNumberLabel.setText(R.string.account_number);
        } else if (operatorId.equals(ElectricityProvider.MSEDCL) || operatorId.equals(ElectricityProvider.MUZAFFARPUR_VIDYUT) || operatorId.equals(ElectricityProvider.ODISHA_DISCOMS) ||
                operatorId.equals(ElectricityProvider.SNDL_NAGPUR) || operatorId.equals(ElectricityProvider.TN_ELECTRICITY) ||
                operatorId.equals(ElectricityProvider.UP_POWER_RURAL) || operatorId.equals(ElectricityProvider.UP_POWER_URBAN)) {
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
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_TEXT);
            consumerNumberInput.setFilters(new InputFilter[] {});
            consumerNumberLabel.setText(R.string.consumer_number);
        }
        // Every branch ends here with a plain text input and no input filters, whatever the
        // operator.
        consumerNumberInput.setInputType(InputType.TYPE_CLASS_TEXT);
        consumerNumberInput.setFilters(new InputFilter[]{});
        // The consumer-number hint matches the label chosen above, and that label text is also
        // used in the empty-field error in onProceedClick.
        consumerNumberInput.setHint(consumerNumberLabel.getText().toString().trim());
    }

    /**
     * Checks the form in order: provider, consumer number, extra parameter, then mobile number. It
     * stops at the first failure and marks it with an error or a toast. Only when every check
     * passes does it start the bill fetch.
     */
    public void onProceedClick(View view) {
        Boolean proceed;

        // An empty operator id or "0" both mean no provider has been selected yet.
        if (!InputHelper.textEquals(operatorIdView, "") && !InputHelper.textEquals(operatorIdView, "0")) {
            Boolean isValidConsumerNumber = true;
            String consumerNumber = consumerNumberInput.getText().toString();
            String operator_id = operatorIdView.getText().toString();

            // Only emptiness is checked here, and no format is enforced.
            if (InputHelper.editTextEquals(consumerNumberInput, "")) {
                isValidConsumerNumber = false;
            }

            if (!isValidConsumerNumber) {
                // The error text is built from the current consumer-number label, so for example a
                // BSES provider is asked for its CA number.
                String message = getResources().getString(R.string.consumer_number_validation, InputHelper.getTrimmedText(consumerNumberLabel));

                consumerNumberInput.setError(message);
                consumerNumberInput.requestFocus();
            }

            if (!isValidConsumerNumber) {
                proceed = false;
            } else {
                // The extra field is required only when the provider has a parameter, meaning the
                // stored type is not "0", and the field is still empty. The type chooses the
                // message. For CITY a toast is used instead of a field error, because the field
                // cannot take focus.
                if ((!InputHelper.textEquals(electricityParameterView, "0")) && InputHelper.autoCompleteTextEquals(billingUnitInput, "")) {
                    proceed = false;

                    String electricityParameter = InputHelper.getTrimmedText(electricityParameterView);
                    if (electricityParameter.equals(ElectricityParameterType.SUBDIVISION.toString())) {
                        billingUnitInput.setError(getResources().getString(R.string.please_enter_subdivision));
                        billingUnitInput.requestFocus();
                    } else if (electricityParameter.equals(ElectricityParameterType.CYCLE_NUMBER.toString())) {
                        billingUnitInput.setError(getResources().getString(R.string.please_enter_cycle_number));
                        billingUnitInput.requestFocus();
                    } else if (electricityParameter.equals(ElectricityParameterType.BILLING_UNIT.toString())) {
                        billingUnitInput.setError(getResources().getString(R.string.please_enter_billing_unit));
                        billingUnitInput.requestFocus();
                    } else if (electricityParameter.equals(ElectricityParameterType.ACCOUNT_NUMBER.toString())) {
                        billingUnitInput.setError(getResources().getString(R.string.please_enter_account_number));
                        billingUnitInput.requestFocus();
                    } else if (electricityParameter.equals(ElectricityParameterType.CITY.toString())) {
                        AppHelper.showToast(Electricity.this, getResources().getString(R.string.please_select_city));
                    } else if (electricityParameter.equals(ElectricityParameterType.NONE.toString())) {
                        // With a NONE parameter and an empty extra field, the form is accepted at
                        // this point and the mobile-number checks below are skipped.
                        proceed = true;
                    }
                } else if (InputHelper.editTextEquals(mobileNumberInput, "")) {
                    proceed = false;
                    mobileNumberInput.setError(getResources().getString(R.string.please_enter_mobile_number));
                    mobileNumberInput.requestFocus();
                } else if (FormUtils.getLength(mobileNumberInput) == 10 && FormUtils.isValidMobilePrefix(mobileNumberInput)) {
                    proceed = true;
                } else {
                    proceed = false;
                    mobileNumberInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileNumberInput.requestFocus();
                }
            }
        } else {
            proceed = false;
            AppHelper.showToast(Electricity.this, getResources().getString(R.string.please_select_provider));
        }

        // The bill request carries the operator id and the trimmed consumer number from the form
        // helpers. The extra-field text and the mobile number are each encrypted first.
        if (proceed) {
            // Set before the request so that the reply is treated as a bill in onServiceResponse.
            requestType = billFetchType;
            HashMap<String, String> params = new HashMap<String, String>();
            FormUtils.putTextParam(operatorIdView, params, "operator_id");
            FormUtils.putTrimmedParam(consumerNumberInput, params, "consumer_number");
            // Sent under "validator" even when the extra field is hidden, in which case the value
            // is the encryption of an empty string.
            params.put("validator", AppHelper.encryptString(billingUnitInput.getText().toString().trim()));
            params.put("mobile_number", AppHelper.encryptString(mobileNumberInput.getText().toString().trim()));
            new ApiRequest(Electricity.this, Electricity.this, ApiUrls.BILL_FETCH_URL, params, Electricity.this, true).execute();
        }
    }

    /**
     * Handles every server reply. Replies flagged as errors are dropped without a message.
     * Otherwise the reply is parsed according to requestType: as a provider list, a fetched bill,
     * or a list of billing units.
     */
    @Override
    public final void onServiceResponse(String result, boolean hasError) {
        if (!hasError) {
            // Provider list. The literal reply "1" means no package is assigned, and anything else
            // is parsed as a JSON array of providers.
            if (requestType.compareTo(operatorListType) == 0) {
                if (!result.equals("1")) {
                    try {
                        // Replaces the list outright, so providers from an earlier reply do not
                        // remain. Icon loaders from earlier replies then look up their entries by
                        // id in this new list.
                        operatorList = new ArrayList<>();
                        JSONArray jsonArray = new JSONArray(result);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String operatorId = jsonObject.getString("operator_id");
                            String operatorName = jsonObject.getString("operator_name");
                            String imageName = jsonObject.getString("icon");
                            String electricityParameter = jsonObject.getString("validator2");
                            String dataString = jsonObject.getString("data");
                            // A JSON null read with getString comes back as the text "null". It is
                            // mapped to "0", the value that updateInputFields and onProceedClick
                            // treat as "no extra parameter".
                            if (electricityParameter.equals("null") || electricityParameter.equals(null)) { electricityParameter = "0"; }

                            // Local list built from the comma-separated "data" field, for example
                            // "A,B,C" gives ["A","B","C"] and "A" gives ["A"]. An empty string or
                            // "null" gives an empty list.
                            ArrayList<String> dataList = new ArrayList<>();
                            if (!dataString.equals("") && !dataString.equalsIgnoreCase("null")) {
                                if (dataString.contains(",")) {
                                    String[] splitData = dataString.split(",");
                                    for (int j = 0; j < splitData.length; j++) {
                                        String data = splitData[j];
                                        dataList.add(data);
                                    }
                                } else {
                                    dataList.add(dataString);
                                }
                            }

                            // The provider is stored with no bitmap at first. The loader started
                            // next fills in the icon later.
                            ElectricityProvider electricityProvider = new ElectricityProvider(operatorId, operatorName, imageName, null, electricityParameter, dataList);
                            operatorList.add(electricityProvider);
                            // Starts one background download per provider. Each loader writes its
                            // result back into operatorList by operator id.
                            new ProviderIconLoader().execute(new ElectricityProvider[]{electricityProvider});
                        }

                        // Receive data from calling activity
                        Intent rechargeIntent = getIntent();
                        // When another screen opened this one with all three of Number, Provider
                        // and OperatorID, the form is prefilled with them. This can only happen
                        // now, because the provider's parameter type and data list come from the
                        // list that was just parsed.
                        if (rechargeIntent.hasExtra("Number") && rechargeIntent.hasExtra("Provider") && rechargeIntent.hasExtra("OperatorID")) {
                            operatorIdView.setText(rechargeIntent.getStringExtra("OperatorID"));
                            providerInput.setText(rechargeIntent.getStringExtra("Provider"));

                            String operatorData = operatorIdView.getText().toString().trim();
                            String electricityParameter = "0";
                            // Finds the parameter type for the passed operator id. If the id is
                            // not in the list, "0" is kept, so no extra field is shown.
                            for (int i = 0; i < operatorList.size(); i++) {
                                ElectricityProvider electricityProvider = operatorList.get(i);
                                if (electricityProvider.getOperator_id().equals(operatorData)) {
                                    electricityParameter = electricityProvider.getElectricity_parameter();
                                    break;
                                }
                            }

                            // Must be set before updateInputFields, which reads the type from this
                            // view.
                            electricityParameterView.setText(electricityParameter);

                            String providerDataId = operatorIdView.getText().toString().trim();
                            // Finds the passed provider's data list, falling back to an empty list
                            // when the id is not found. It is copied into the dataList field,
                            // which the CITY branch of updateInputFields needs.
                            ArrayList<String> finalDataList = new ArrayList<>();
                            for (int i = 0; i < operatorList.size(); i++) {
                                ElectricityProvider electricityProvider = operatorList.get(i);
                                if (electricityProvider.getOperator_id().equals(providerDataId)) {
                                    finalDataList = electricityProvider.getData_list();
                                    break;
                                }
                            }

                            dataList = finalDataList;
                            updateInputFields();

                            // Set after updateInputFields, because that method clears the consumer
                            // number.
                            consumerNumberInput.setText(rechargeIntent.getStringExtra("Number"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AppHelper.showToast(Electricity.this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                }
            } else if (requestType.compareTo(billFetchType) == 0) {
                // Bill reply. A reply equal to the provider-down status string gets a toast, and
                // anything else is parsed as a JSON object with a "status" field.
                if (!result.equals(ResponseStatus.SERVICE_PROVIDER_DOWN.toString())) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String status = jsonObject.getString("status");
                        if (status.equals(ResponseStatus.SUCCESS.toString())) {
                            JSONObject billObject = jsonObject.getJSONObject("bill");
                            String consumerNumber = billObject.getString("consumer_number");
                            String billingUnit = billObject.getString("billing_unit");
                            String dueDate = billObject.getString("due_date");
                            String billAmount = billObject.getString("amount");
                            String consumerName = billObject.getString("name");
                            String parameterValue = billObject.getString("validator3");

                            // When the bill does not name a billing unit, the value the user typed
                            // is passed on instead.
                            if (billingUnit.equals("")) {
                                billingUnit = billingUnitInput.getText().toString().trim();
                            }


                            // Hands the form values, the provider icon as bytes, the bill fields
                            // and the full bill JSON to ElectricityBill. Request code 4001 sends
                            // its result to the first branch of onActivityResult.
                            Intent intent = new Intent(Electricity.this, ElectricityBill.class);
                            intent.putExtra("OperatorID", operatorIdView.getText().toString().trim());
                            intent.putExtra("Provider", providerInput.getText().toString().trim());
                            intent.putExtra("CustomerMobileNumber", mobileNumberInput.getText().toString().trim());
                            intent.putExtra("ElectricityParameter", electricityParameterView.getText().toString().trim());
                            intent.putExtra("OperatorImage", AppHelper.bitmapToBytes(AppHelper.getProviderImage(operatorList, operatorIdView.getText().toString())));
                            intent.putExtra("ConsumerNumber", consumerNumber);
                            intent.putExtra("BillingUnit", billingUnit);
                            intent.putExtra("ConsumerName", consumerName);
                            intent.putExtra("BillAmount", billAmount);
                            intent.putExtra("DueDate", dueDate);
                            intent.putExtra("Validator", parameterValue);
                            intent.putExtra("BillDetails", billObject.toString());
                            startActivityForResult(intent, 4001);
                        } else {
                            // When the status is not SUCCESS, the bill screen still opens with the
                            // entered values, an amount of "0" and empty name, due date and
                            // validator. No BillDetails extra is sent in this case.
                            Intent intent = new Intent(Electricity.this, ElectricityBill.class);
                            intent.putExtra("OperatorID", operatorIdView.getText().toString().trim());
                            intent.putExtra("Provider", providerInput.getText().toString().trim());
                            intent.putExtra("CustomerMobileNumber", mobileNumberInput.getText().toString().trim());
                            intent.putExtra("ElectricityParameter", electricityParameterView.getText().toString().trim());
                            intent.putExtra("OperatorImage", AppHelper.bitmapToBytes(AppHelper.getProviderImage(operatorList, operatorIdView.getText().toString())));
                            intent.putExtra("ConsumerNumber", consumerNumberInput.getText().toString().trim());
                            intent.putExtra("BillingUnit", billingUnitInput.getText().toString().trim());
                            intent.putExtra("ConsumerName", "");
                            intent.putExtra("BillAmount", "0");
                            intent.putExtra("DueDate", "");
                            intent.putExtra("Validator", "");
                            startActivityForResult(intent, 4001);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AppHelper.showToast(Electricity.this, getResources().getString(R.string.service_provider_down));
                }
            } else if (requestType.compareTo(billingUnitFetchType) == 0) {
                // Billing-unit reply: a JSON array of objects with "bu" and "name". The list is
                // declared outside the try, so a parse error keeps the items read before it. For
                // example, if the third entry is malformed, two items remain.
                ArrayList<BillingUnitItem> billingUnitItems = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String billingUnitCode = jsonObject.getString("bu");
                        String billingUnitName = jsonObject.getString("name");

                        billingUnitItems.add(new BillingUnitItem(billingUnitCode, billingUnitName));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The parsed units replace the empty adapter that updateInputFields installed, so
                // they become the field's suggestions.
                ElectricityUnitAdapter electricityUnitAdapter = new ElectricityUnitAdapter(this, this, billingUnitItems);

                billingUnitInput.setAdapter(electricityUnitAdapter);
            }
        }
    }

    /**
     * Handles results from three screens, told apart by request code: 4001 for the bill screen,
     * 9876 for the provider picker, and 4002 for a transaction result. Each branch runs only on
     * RESULT_OK with data present.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4001 && resultCode == RESULT_OK && data != null) {
            String response = data.getStringExtra("Response");
            String amount = data.getStringExtra("Amount");
            // Maps the bill screen's Response status to a toast. PAYMENT_SUBMITTED is the one
            // exception and gets a confirmation dialog instead. A status not listed here shows
            // nothing.
            if (response.equals(ResponseStatus.SERVICE_NOT_ACTIVE.toString())) {
                AppHelper.showToast(Electricity.this, getResources().getString(R.string.service_not_active));
            } else if (response.equals(ResponseStatus.PAYMENT_SUBMITTED.toString())) {
                String message = getResources().getString(R.string.bill_payment_request_submitted);
                AlertDialog.Builder ad = new AlertDialog.Builder(this);
                // Not cancelable, so the dialog can only be closed through its OK button.
                ad.setCancelable(false);
                final View rechargeDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_view, null);

                TextView title = rechargeDialogView.findViewById(R.id.tvTitle);
                ImageView operatorImage = rechargeDialogView.findViewById(R.id.ivOperator);
                TextView providerNumber = rechargeDialogView.findViewById(R.id.tvNumber);
                TextView rechargeCircle = rechargeDialogView.findViewById(R.id.tvOperatorCircle);
                TextView rechargeAmount = rechargeDialogView.findViewById(R.id.tvAmount);
                Button ok = rechargeDialogView.findViewById(R.id.btnOk);

                title.setText(message);
                operatorImage.setImageBitmap(AppHelper.getProviderImage(operatorList, operatorIdView.getText().toString()));
                providerNumber.setText(consumerNumberInput.getText().toString().trim());
                rechargeCircle.setText(providerInput.getText().toString().trim());
                // Shows the amount returned by the bill screen after the currency symbol string,
                // for example a symbol followed by " 250".
                rechargeAmount.setText(getResources().getString(R.string.rupee) + " " + amount);

                ad.setView(rechargeDialogView);

                AlertDialog alertDialog = ad.create();
                // Makes the window background transparent so that only the inflated layout's own
                // background shows.
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.show();

                // The OK listener receives the dialog it belongs to. It is attached after show(),
                // which still works because the button was found in the dialog's view before the
                // dialog was built.
                ok.setOnClickListener(new ProfileUpdateSuccessListener(Electricity.this, alertDialog));

                ViewUtils.applyClickEffect(ok);

            } else if (response.equals(ResponseStatus.LOW_BALANCE.toString())) {
                AppHelper.showToast(Electricity.this, getResources().getString(R.string.your_balance_is_low));
            } else if (response.equals(ResponseStatus.INVALID_AMOUNT.toString())) {
                AppHelper.showToast(Electricity.this, getResources().getString(R.string.please_enter_valid_amount));
            } else if (response.equals(ResponseStatus.TRY_LATER.toString())) {
                AppHelper.showToast(Electricity.this, getResources().getString(R.string.try_after_sometime));
            } else if (response.equals(ResponseStatus.CIRCLE_NOT_ACTIVE.toString())) {
                AppHelper.showToast(Electricity.this, getResources().getString(R.string.circle_not_active));
            } else if (response.equals(ResponseStatus.OPERATOR_NOT_ACTIVE.toString())) {
                AppHelper.showToast(Electricity.this, getResources().getString(R.string.operator_not_active));
            } else if (response.equals(ResponseStatus.SYSTEM_ERROR.toString())) {
                AppHelper.showToast(Electricity.this, getResources().getString(R.string.system_error_please_contact_admin));
            } else if (response.equals(ResponseStatus.SYSTEM_DOWN.toString())) {
                AppHelper.showToast(Electricity.this, getResources().getString(R.string.system_down));
            } else if (response.equals(ResponseStatus.SERVICE_DOWN.toString())) {
                AppHelper.showToast(Electricity.this, getResources().getString(R.string.service_down));
            }
        } else if (requestCode == 9876 && resultCode == RESULT_OK && data != null) {
            // Provider picker result. It stores the chosen id, name, parameter type and data list,
            // then rebuilds the fields.
            String operatorId = data.getStringExtra("OperatorID");
            String operatorName = data.getStringExtra("OperatorName");
            String electricityParameter = data.getStringExtra("ElectricityParameter");
            // Assigned before updateInputFields, so a CITY provider's dropdown shows this
            // provider's entries and not the previous one's.
            dataList = data.getStringArrayListExtra("DataList");

            operatorIdView.setText(operatorId);
            providerInput.setText(operatorName);
            electricityParameterView.setText(electricityParameter);
            updateInputFields();
        } else if (requestCode == 4002 && resultCode == RESULT_OK && data != null) {
            String transactionResponse = data.getStringExtra("Response");
            AppHelper.showRechargePopup(transactionResponse, Electricity.this, Electricity.this);
        }
    }

    /**
     * Rebuilds the recent-payments list from scratch from the maps it receives. Each map is read
     * by key: recharge_id, operator_id, operator_image, number, amount, date and status.
     */
    @Override
    public final void showRecentRecharges(ArrayList<HashMap<String, String>> rechargeList) {
        // Removes the rows from any earlier call first, so repeated balance refreshes do not stack
        // duplicate rows.
        recentRechargeLayout.removeAllViews();
        for (int i = 0; i < rechargeList.size(); i++) {
            // A divider goes before every row except the first, so n rows get n − 1 dividers. For
            // example, 3 rows get 2 dividers.
            if (i > 0) {
                View divider = LayoutInflater.from(Electricity.this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(divider);
            }

            View rechargeView = LayoutInflater.from(Electricity.this).inflate(R.layout.recent_recharge_view, null);
            ImageView operatorImage = rechargeView.findViewById(R.id.ivOperator);
            TextView providerNumber = rechargeView.findViewById(R.id.tvNumber);
            TextView amount = rechargeView.findViewById(R.id.tvRechargeAmount);
            TextView date = rechargeView.findViewById(R.id.tvRechargeDate);
            TextView status = rechargeView.findViewById(R.id.tvStatus);

            HashMap<String, String> recharge = rechargeList.get(i);
            String rechargeId = recharge.get("recharge_id");
            final String operatorId = recharge.get("operator_id");
            String operatorImageName = recharge.get("operator_image");
            String mobileNumber = recharge.get("number");
            String rechargeAmount = recharge.get("amount");
            String rechargeDate = recharge.get("date");
            String statusString = recharge.get("status");

            // Load operator image
            AppHelper.loadBannerImage(Electricity.this, operatorImage, operatorImageName);

            providerNumber.setText(mobileNumber);
            amount.setText(rechargeAmount);
            date.setText(rechargeDate);
            // Colours and labels the status. A status that matches none of the five values keeps
            // the layout's default text and colour.
            if (statusString.equals(TransactionStatus.SUCCESS.toString())) {
                status.setTextColor(getResources().getColor(R.color.green));
                status.setText(R.string.success);
            } else if (statusString.equals(TransactionStatus.FAILED.toString())) {
                status.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                status.setText(R.string.failed);
            } else if (statusString.equals(TransactionStatus.PENDING.toString())) {
                status.setTextColor(getResources().getColor(R.color.yellow));
                status.setText(R.string.pending);
            } else if (statusString.equals(TransactionStatus.REFUND.toString())) {
                status.setTextColor(getResources().getColor(R.color.blue));
                status.setText(R.string.refund);
            } else if (statusString.equals(TransactionStatus.REQUEST.toString())) {
                status.setTextColor(getResources().getColor(R.color.gray));
                status.setText(R.string.request);
            }

            // Tapping a row passes its status and recharge id to the history click listener.
            rechargeView.setOnClickListener(new ElectricityHistoryClickListener(Electricity.this, statusString, rechargeId));

            ViewUtils.applyClickEffect(rechargeView);

            recentRechargeLayout.addView(rechargeView);
        }
    }

    /**
     * Requests the provider list for one fixed service type through OperatorListRequest. The type
     * is encrypted like the other request values, and 5 is passed as the request's last argument.
     */
    public final void loadProviderList() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("service_type", AppHelper.encryptString(String.valueOf(6)));

        new OperatorListRequest(Electricity.this, Electricity.this, Electricity.this, params, 5).execute();
    }

    // Allow user to select provider
    public final void openProviderSelection() {
        // Opens the provider picker with the current operatorList, which is passed as an extra. An
        // empty list is passed if the server reply has not arrived yet.
        Intent intent = new Intent(Electricity.this, SelectProvider.class);
        intent.putExtra("ServiceType", "Electricity");
        intent.putExtra("OperatorList", operatorList);
        // Request code 9876 sends the picked provider to the matching branch of onActivityResult.
        startActivityForResult(intent, 9876);
    }

    /**
     * Layout click entry point that opens the same provider picker as tapping the provider field.
     */
    public void onChangeOperatorClick(View view) {
        openProviderSelection();
    }
}
