/*
 * Confirmation screen for a service payment: it shows the operator, the service parameters, an
 * optional plan and bill, lets the user attach or remove a promo code, and submits the request.
 * onCreate fills the screen from intent extras. The confirm click checks the amount and then
 * either opens PIN entry (request code 9874) or submits at once; a PIN result with a true Status
 * submits with checkToken "1". submitRequest builds encrypted parameters from serviceParameters,
 * the amount box, the promo id and billDetails, posts them, and returns a result to the caller.
 * Promo selection returns on request code 1234, and onMessage feeds a wallet balance into the
 * payment options dialog built by showPaymentMenu.
 */
package com.fennotro.services;

import app.click.FormUtils;
import app.click.InputHelper;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.EnterPIN;
import com.fennotro.recharge.SelectPromocode;
import com.sr_plus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

import payment.PaymentMenuListener;
import payment.PaymentOptionsRequest;

import app.tracker.ApiResponseHandler;

import app.core.AppHelper;
import core.ApiUrls;
import app.core.MessageCallback;
import app.core.PostRequest;
import app.core.ResponseStatus;
import app.core.ViewUtils;

import app.callbacks.StringCallback;

import formatting.UnitFormatter;

import app.paymentmenu.UpiOptionClickListener;
import app.paymentmenu.WalletOptionClickListener;

public class ServiceConfirm extends AppCompatActivity implements MessageCallback, PaymentMenuListener, StringCallback {
    /**
     * Request code whose results onActivityResult hands to ApiResponseHandler.
     */
    public static final int DEFAULT_CODE = 0;

    /**
     * planId stays null unless the "plan" extra is present, and only a non-null value adds a Plan
     * row.
     */
    public String serviceId, serviceName, operatorId, operatorName, planId = null;
    public EditText amountEdit;
    public ServiceParameters serviceParameters;
    public TextView applyPromoView, promoIdView, promoCodeView, promoDescriptionView, operatorNameView;
    public LinearLayout parametersLayout, promoLayout, billDetailsLayout, billLayout;
    public Button confirmButton;
    public ImageView removePromoButton, operatorImage;
    /**
     * Parsed from the "bill" extra; when set, it is sent whole as bill_details.
     */
    public JSONObject billDetails = null;
    /**
     * Sent, encrypted, with every request: "0" when PIN entry is skipped and "1" after a
     * successful PIN.
     */
    public String checkToken = "1";
    /**
     * Last balance given to onMessage. This field, not showPaymentMenu's own walletBalance
     * argument, is what the payment dialog displays.
     */
    public String walletBalance = "0.00";

    /**
     * Returns the given value to the caller as "Response" together with the trimmed amount, then
     * closes the screen.
     */
    @Override
    public void onResult(String value) {
        Intent intent = new Intent(ServiceConfirm.this, Service.class);
        intent.putExtra("Response",value);
        InputHelper.putTrimmedExtra(amountEdit,intent,"Amount");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A PIN result counts only when its "Status" extra is true; a cancelled or failed PIN
        // leaves the screen open and sends nothing.
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            if (FormUtils.readBooleanExtra(data,"Status",false)) {
                checkToken = "1";
                submitRequest();
            }
        }
        else if (requestCode == 1234 && resultCode == RESULT_OK && data != null) {
            // The chosen promo's id goes into promoIdView, which buildRequestParams reads. The
            // apply link is then swapped for the promo block.
            String promocodeId = data.getStringExtra("promocode_id");
            String promocode = data.getStringExtra("promocode");
            String description = data.getStringExtra("description");

            promoIdView.setText(promocodeId);
            promoCodeView.setText(promocode);
            promoDescriptionView.setText(description);
            promoLayout.setVisibility(View.VISIBLE);
            applyPromoView.setVisibility(View.GONE);
        }
        else if (requestCode == DEFAULT_CODE) {
            ApiResponseHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_confirm);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(R.string.confirmation);

        operatorImage = (ImageView) findViewById(R.id.ivOperator);
        operatorNameView = (TextView) findViewById(R.id.tvOperator);

        parametersLayout = (LinearLayout) findViewById(R.id.parametersLayout);
        amountEdit = (EditText) findViewById(R.id.txtAmount);
        applyPromoView = (TextView) findViewById(R.id.tvApplyPromocode);
        promoLayout = (LinearLayout) findViewById(R.id.promocode_layout);
        promoIdView = (TextView) findViewById(R.id.tvPromocodeID);
        promoCodeView = (TextView) findViewById(R.id.tvPromocode);
        removePromoButton = (ImageView) findViewById(R.id.ivRemove);
        promoDescriptionView = (TextView) findViewById(R.id.tvPromocodeDescription);
        confirmButton = (Button) findViewById(R.id.btnConfirm);

        billDetailsLayout = (LinearLayout) findViewById(R.id.billDetailsLayout);
        billLayout = (LinearLayout) findViewById(R.id.billLayout);

        applyPromoView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        promoLayout.setVisibility(View.GONE);
        billDetailsLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // All six extras must be present. If any is missing, the screen keeps its layout defaults
        // and serviceParameters stays null.
        if (intent.hasExtra("service_id") && intent.hasExtra("service_name") && intent.hasExtra("operator_id") && intent.hasExtra("operator_name") && intent.hasExtra("operator_image") && intent.hasExtra("service_parameters")) {
            serviceId = intent.getStringExtra("service_id");
            serviceName = intent.getStringExtra("service_name");
            operatorId = intent.getStringExtra("operator_id");
            operatorName = intent.getStringExtra("operator_name");
            serviceParameters = (ServiceParameters) intent.getSerializableExtra("service_parameters");

            byte[] byteArray = intent.getByteArrayExtra("operator_image");
            // "plan" is optional. It is shown only as an extra row and is not part of
            // buildRequestParams.
            if (intent.hasExtra("plan")) {
                planId = intent.getStringExtra("plan");
            }

            getSupportActionBar().setTitle(serviceName);
            operatorImage.setImageBitmap(AppHelper.bytesToBitmap(byteArray));
            operatorNameView.setText(operatorName);

            // Any exception here, such as a select value that is not JSON, stops the remaining
            // rows from being built; the promo, amount and bill steps below still run.
            try {
                ArrayList<ServiceParametersDetails> paramsList = serviceParameters.getParamsList();
                parametersLayout.removeAllViews();
                for (int i = 0; i < paramsList.size(); i++) {
                    ServiceParametersDetails serviceParametersDetails = paramsList.get(i);
                    // The amount parameter fills the amount box instead of getting a row, so it
                    // appears where it can be edited.
                    if (serviceParametersDetails.getBackendName().equals("amount")) {
                        amountEdit.setText(serviceParametersDetails.getValue());
                    } else {
                        View view = LayoutInflater.from(ServiceConfirm.this).inflate(R.layout.service_confirm_view, null);
                        TextView label = (TextView) view.findViewById(R.id.tvParameterLabel);
                        TextView value = (TextView) view.findViewById(R.id.tvParameter);

                        label.setText(serviceParametersDetails.getParamName());
                        // Select values are stored as a JSON object. The row shows its "value"
                        // while the request sends its "key"; for example,
                        // {"key":"2","value":"Monthly"} shows Monthly and sends 2.
                        if (serviceParametersDetails.getField().equals("select")) {
                            JSONObject object = new JSONObject(serviceParametersDetails.getValue());
                            String stringValue = object.getString("value");
                            value.setText(stringValue);
                        } else {
                            // Hidden fields still get a row, but it is set to GONE and takes no
                            // space.
                            if (serviceParametersDetails.getField().equals("hidden")) {
                                value.setText(serviceParametersDetails.getValue());
                                view.setVisibility(View.GONE);
                            } else {
                                String stringValue = serviceParametersDetails.getValue();
                                value.setText(stringValue);
                            }
                        }
                        parametersLayout.addView(view);
                    }
                }

                if (planId != null) {
                    View view = LayoutInflater.from(ServiceConfirm.this).inflate(R.layout.service_confirm_view, null);
                    TextView label = (TextView) view.findViewById(R.id.tvParameterLabel);
                    TextView value = (TextView) view.findViewById(R.id.tvParameter);
                    label.setText(R.string.plan);
                    value.setText(planId);
                    parametersLayout.addView(view);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Any flag value other than "1" hides the apply-promo link.
            if (serviceParameters.getHas_promo().equals("1")) {
                applyPromoView.setVisibility(View.VISIBLE);
            } else {
                applyPromoView.setVisibility(View.GONE);
            }

            // Only "1" lets the user edit the amount; otherwise the prefilled value is fixed.
            if (serviceParameters.getAmount_editable().equals("1")) {
                amountEdit.setEnabled(true);
            } else {
                amountEdit.setEnabled(false);
            }

            // Bill rows are built after the parameter rows, so a bill "amount" entry overrides the
            // amount taken from the parameters.
            if (intent.hasExtra("bill")) {
                try {
                    billLayout.removeAllViews();
                    billDetails = new JSONObject(intent.getStringExtra("bill"));
                    Iterator<String> iterator = billDetails.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String value = billDetails.getString(key);

                        String[] arr;
                        if (key.contains("_")) {
                            arr = key.split("_");
                        } else {
                            arr = new String[]{key};
                        }

                        // Turn a snake_case key into a capitalised, space-separated label
                        StringBuilder sb = new StringBuilder();
                        for (String s : arr) {
                            if (sb.length() > 0) {
                                sb.append(" ");
                            }
                            // An empty segment, from a leading underscore or two underscores in a
                            // row, makes substring throw. The outer catch then ends the loop, and
                            // later keys are not shown.
                            sb.append(s.substring(0, 1).toUpperCase());
                            sb.append(s.substring(1));
                        }

                        String keyValue = sb.toString();
                        View view = null;
                        LayoutInflater inflater = LayoutInflater.from(ServiceConfirm.this);
                        // Values longer than 20 characters use bill_details_view and shorter ones
                        // use bill_details_view_1; for example, a 25-character value takes the
                        // first and "450.00" the second.
                        if (value.length() > 20) {
                            view = inflater.inflate(R.layout.bill_details_view, null);
                        } else {
                            view = inflater.inflate(R.layout.bill_details_view_1, null);
                        }

                        TextView keyTextView = (TextView) view.findViewById(R.id.tvKey);
                        TextView valueTextView = (TextView) view.findViewById(R.id.tvValue);

                        keyTextView.setText(keyValue);
                        valueTextView.setText(value);

                        billLayout.addView(view);

                        // Matching is on the formatted label, so keys "amount" and "AMOUNT" fill
                        // the amount box, but "bill_amount" (label Bill Amount) does not.
                        if (keyValue.equalsIgnoreCase("amount")) {
                            amountEdit.setText(value);
                        }
                    }

                    // The bill block stays hidden when the bill object has no keys.
                    if (billLayout.getChildCount() > 0) {
                        billDetailsLayout.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        applyPromoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ServiceConfirm.this, SelectPromocode.class);
                // The promo picker gets the amount as currently edited, not as it was received.
                InputHelper.putTrimmedExtra(amountEdit,intent,"recharge_amount");
                intent.putExtra("operator_id", operatorId);
                intent.putExtra("service_type", serviceId);
                startActivityForResult(intent, 1234);
            }
        });

        removePromoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing promoIdView is what removes the promo from the request, since
                // buildRequestParams reads its text.
                promoIdView.setText("");
                promoCodeView.setText("");
                promoDescriptionView.setText("");
                promoLayout.setVisibility(View.GONE);
                applyPromoView.setVisibility(View.VISIBLE);
            }
        });

        ViewUtils.applyClickEffect(confirmButton, applyPromoView, removePromoButton);
    }

    /**
     * Every value is encrypted with AppHelper.encryptString before it goes into the map. Keys come
     * from each parameter's backend name, so a later parameter with the same name overwrites an
     * earlier one. If anything throws, the map built so far is returned.
     */
    public HashMap<String, String> buildRequestParams() {
        HashMap<String, String> params = new HashMap<>();

        try {
            params.put("service_type", AppHelper.encryptString(serviceId));
            params.put("operator_id", AppHelper.encryptString(operatorId));
            params.put("promocode_id", AppHelper.encryptString(promoIdView.getText().toString().trim()));
            params.put("checkToken", AppHelper.encryptString(checkToken));
            ArrayList<ServiceParametersDetails> paramsList = serviceParameters.getParamsList();
            for (int index = 0; index < paramsList.size(); index++) {
                ServiceParametersDetails serviceParametersDetails = paramsList.get(index);

                String key = serviceParametersDetails.getBackendName();
                String value;

                // The amount comes from the box, not from the parameter, so edits and bill amounts
                // are what get sent.
                if (serviceParametersDetails.getBackendName().equals("amount")) {
                    key = serviceParametersDetails.getBackendName();
                    value = AppHelper.encryptString(amountEdit.getText().toString().trim());
                    params.put(key, value);
                } else {
                    if (serviceParametersDetails.getField().equals("select")) {
                        JSONObject object = new JSONObject(serviceParametersDetails.getValue());
                        key = serviceParametersDetails.getBackendName();
                        value = AppHelper.encryptString(object.getString("key"));
                        params.put(key, value);
                    } else {
                        // Date fields are passed through UnitFormatter.formatDate, together with
                        // the parameter's getBill_pay value, before encryption.
                        if (serviceParametersDetails.getField().equals("date")) {
                            String stringValue = UnitFormatter.formatDate(serviceParametersDetails.getBill_pay(), serviceParametersDetails.getValue());
                            key = serviceParametersDetails.getBackendName();
                            value = AppHelper.encryptString(stringValue);
                            params.put(key, value);
                        } else {
                            // Hidden and other plain fields send their stored value unchanged.
                            params.put(key, AppHelper.encryptString(serviceParametersDetails.getValue()));
                        }
                    }
                }
            }
            // The whole bill JSON is sent as one encrypted string.
            if (billDetails != null) {
                params.put("bill_details", AppHelper.encryptString(billDetails.toString()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return params;
    }

    /**
     * The amount returned to the caller is the trimmed box text. If creating or sending the
     * request throws, the catch only logs it, no result is set, and the screen stays open.
     */
    public void submitRequest() {
        try {
            HashMap<String, String> params = buildRequestParams();

            // The result is reported as SUCCESS (submitted) right after send(), without waiting for
            // the server's reply.
            new PostRequest(this, ApiUrls.SERVICE_REQUEST, params).send();

            Intent intent = new Intent(ServiceConfirm.this, Service.class);
            intent.putExtra("Response", ResponseStatus.SUCCESS.toString());
            intent.putExtra("Amount", amountEdit.getText().toString().trim());
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the balance before requesting payment options with an empty parameter map, because
     * showPaymentMenu displays this stored field.
     */
    @Override
    public void onMessage(String result) {
        walletBalance = result;
        new PaymentOptionsRequest(ServiceConfirm.this, ServiceConfirm.this, ApiUrls.PAYMENT_OPTIONS, new HashMap<String, String>(), ServiceConfirm.this, true, 11).send();
    }

    /**
     * Parses the trimmed amount as a double, and any text that fails to parse counts as 0: "abc"
     * gives 0, while "0.5" passes. An amount of 0 or less marks the box with an error and focuses
     * it without sending anything.
     */
    public void onConfirmClick(View view) {
        Double amount = 0.0;
        try {
            amount = Double.parseDouble(amountEdit.getText().toString().trim());
        } catch (Exception e) {
            amount = 0.0;
        }

        if (amount.compareTo(0.0) <= 0) {
            amountEdit.setError(getResources().getString(R.string.please_enter_amount));
            amountEdit.requestFocus();
        } else {
            SharedPreferences sharedPreferences = getSharedPreferences("pin_pref", MODE_PRIVATE);
            // PIN validation is on unless it has been explicitly turned off
            if (!sharedPreferences.contains("validate_pin") || sharedPreferences.getBoolean("validate_pin", false)) {
                // On the PIN path, the request is sent later from onActivityResult with code 9874.
                Intent intent = new Intent(ServiceConfirm.this, EnterPIN.class);
                intent.putExtra("isRecharge", true);
                intent.putExtra("ServiceType", serviceId);

                startActivityForResult(intent, 9874);
            } else {
                // When PIN entry is skipped, the request goes out at once with checkToken "0".
                checkToken = "0";
                submitRequest();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Of its parameters only upiEnable is read, and it shows or hides the UPI option. The wallet
     * option shows the balance stored by onMessage under a label built from the app name.
     */
    @Override
    public void showPaymentMenu(Boolean aBoolean, Boolean aBoolean1, Boolean aBoolean2, Boolean upiEnable, Boolean aBoolean3, Boolean aBoolean4, String s, String s1, String s2, String s3, Boolean aBoolean5, String walletBalance) {
        String balance = this.walletBalance;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(ServiceConfirm.this).inflate(R.layout.payment_menu, null);

        RoundRectView walletLayout = (RoundRectView) view.findViewById(R.id.wallet_layout);
        RoundRectView upiLayout = (RoundRectView) view.findViewById(R.id.upi_layout);
        TextView walletText = (TextView) view.findViewById(R.id.tvWallet);
        TextView walletBalanceText = (TextView) view.findViewById(R.id.tvWalletBalance);

        if(upiEnable) {
            upiLayout.setVisibility(View.VISIBLE);
        } else {
            upiLayout.setVisibility(View.GONE);
        }

        walletText.setText(String.format(getResources().getString(R.string.app_name_wallet), getResources().getString(R.string.app_name)));
        walletBalanceText.setText(balance);

        builder.setView(view);
        final AlertDialog dialog = builder.create();
        // A ColorDrawable of 0 is fully transparent, so only the menu layout's own shapes are
        // visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();

        // Listeners are attached after show(). The wallet listener gets the dialog and the balance
        // view, and the UPI listener gets only the dialog.
        walletLayout.setOnClickListener(new WalletOptionClickListener(ServiceConfirm.this, dialog, walletBalanceText));

        upiLayout.setOnClickListener(new UpiOptionClickListener(ServiceConfirm.this, dialog));
    }
}
