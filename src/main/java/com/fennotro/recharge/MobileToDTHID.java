/*
 * Runs a screen that looks up a DTH customer ID from a registered mobile number. On creation it
 * requests the DTH operator list and shows it in a grid whose adapter tracks a single selected
 * tile. Proceed validates the selection and the number, then requests the customer info. Both
 * replies arrive in the one onResponse, which tells them apart through the shared requestType
 * field, so requestType must be set before each request starts. The reply opens a dialog with one
 * customer ID or a choice of several, and the chosen ID is either returned to the caller as the
 * activity result or passed on to DTHActivity, depending on the IsDynamicService extra.
 */
package com.fennotro.recharge;

import app.click.FormUtils;
import app.click.InputHelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.fennotro.data.Operator;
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

/**
 * Registers itself as the ResponseListener of both ApiRequest calls, so every server reply for
 * this screen comes through onResponse.
 */
public class MobileToDTHID extends AppCompatActivity implements ResponseListener {

    public GridView operatorGrid;
    public EditText mobileNumberField;
    public Button proceedButton;

    /**
     * Holds which request was sent last, either operatorsRequest or customerIdRequest, and it
     * stays 0 until onCreate sends the first request; onResponse compares against it with
     * compareTo to pick the parser, so a reply is parsed as whichever kind was sent most recently.
     */
    public Integer requestType = 0;
    /**
     * Tags for requestType; they only need to differ from each other and from the initial 0.
     */
    public final Integer operatorsRequest = 1, customerIdRequest = 2;

    /**
     * When true, the chosen customer ID is handed back to the caller through setResult instead of
     * starting DTHActivity; it defaults to false when the caller sets no IsDynamicService extra.
     */
    public Boolean isDynamicService = false;

    /**
     * Binds the views, starts loading operators and reads the launch flag; operatorGrid has no
     * adapter until the operator reply arrives, which onProceedClick checks for.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_to_d_t_h_i_d);

        getSupportActionBar().setTitle(R.string.mobile_number_to_dth_id);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        operatorGrid = findViewById(R.id.gvOperators);
        mobileNumberField = findViewById(R.id.txtMobileNumber);
        proceedButton = findViewById(R.id.btnProceed);

        // Validates on every edit, so the error appears while the user is still typing a partial
        // number and stays until the text passes FormUtils.isValidMobileNumber.
        mobileNumberField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!FormUtils.isValidMobileNumber(mobileNumberField)) {
                    mobileNumberField.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileNumberField.requestFocus();
                }
            }
        });

        // Set before execute so that the reply, whenever it arrives, is routed to the
        // operator-list branch of onResponse.
        requestType = operatorsRequest;
        HashMap<String, String> params = new HashMap<>();
        // The operator list request carries no parameters; an empty map is still passed.
        new ApiRequest(MobileToDTHID.this, MobileToDTHID.this, ApiUrls.dthOperators, params, MobileToDTHID.this, true).execute();

        // Read after the request is sent but in the same onCreate call, so the flag is set before
        // any reply or click can use it.
        Intent intent = getIntent();
        if (intent.hasExtra("IsDynamicService")) {
            isDynamicService = intent.getBooleanExtra("IsDynamicService", false);
        }

        ViewUtils.applyClickEffect(proceedButton);
    }

    /**
     * Up navigation behaves like the back button, closing this screen without a result unless one
     * was already set.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Replies flagged as errors are ignored entirely, so a failed request leaves the screen
     * unchanged with no message.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if (requestType.compareTo(operatorsRequest) == 0) {
                // A bare "1" is treated as the no-package case instead of an operator array.
                if (response.equals("1")) {
                    AppHelper.showToast(MobileToDTHID.this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    // Each array entry must carry operator_id, operator_name and icon; the fourth
                    // Operator argument is left null here.
                    ArrayList<Operator> operators = new ArrayList<>();
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        for (int i = 0; i < jsonArray.length(); i++){
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String operatorId = jsonObject.getString("operator_id");
                            String operatorName = jsonObject.getString("operator_name");
                            String operatorImage = jsonObject.getString("icon");

                            operators.add(new Operator(operatorId, operatorName, operatorImage, null));
                        }
                    } catch (JSONException e) {
                        // The adapter is still built below, so if entry 3 of 5 fails to parse, the
                        // grid shows the two operators read before it.
                        e.printStackTrace();
                    }

                    OperatorAdapter operatorAdapter = new OperatorAdapter(MobileToDTHID.this, operators);
                    operatorGrid.setAdapter(operatorAdapter);
                }
            } else if (requestType.compareTo(customerIdRequest) == 0) {
                // Any parsing problem in this branch, including a missing key or an empty message
                // array, is caught by the generic catch below and only logged, so no dialog
                // appears.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // An outer status other than "1" falls through with no message to the user.
                    if (status.equals("1")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("message");
                        // Only the first element of the message array is used.
                        JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                        String dynamicStatus = jsonObject1.getString("status");

                        // A status other than "0" means a single customer ID and name are present;
                        // "0" leads to the multi-ID list or to the desc message.
                        if (!dynamicStatus.equals("0")) {
                            String customerNumber = jsonObject1.getString("Custmerid");
                            String customerName = jsonObject1.getString("customerName");

                            AlertDialog.Builder builder = new AlertDialog.Builder(MobileToDTHID.this);
                            // Inflated with a null parent because AlertDialog supplies its own
                            // container once setView is called.
                            @SuppressLint("InflateParams") View dialogView = LayoutInflater.from(MobileToDTHID.this).inflate(R.layout.mobile_to_dth_id_dialog, null);

                            ImageView ivOperator = dialogView.findViewById(R.id.ivOperator);
                            TextView tvOperator = dialogView.findViewById(R.id.tvOperator);
                            TextView tvCustomerNumber = dialogView.findViewById(R.id.tvCustomerNumber);
                            TextView tvCustomerName = dialogView.findViewById(R.id.tvCustomerName);
                            AppCompatButton btnClose = dialogView.findViewById(R.id.btnOk);
                            AppCompatButton btnProceed = dialogView.findViewById(R.id.btnProceed);

                            // The operator shown is the one selected when the dialog is built;
                            // selectedPosition is at least 0 here because onProceedClick only
                            // sends this request after a tile was selected.
                            Operator operator = ((OperatorAdapter)operatorGrid.getAdapter()).getItem(((OperatorAdapter)operatorGrid.getAdapter()).selectedPosition);

                            tvOperator.setText(operator.getOperator_name());
                            AppHelper.loadBannerImage(MobileToDTHID.this, ivOperator, operator.getImage_name());
                            tvCustomerNumber.setText(customerNumber);
                            tvCustomerName.setText(customerName);

                            builder.setView(dialogView);
                            // Not cancelable, so only the buttons can close the dialog and each
                            // button either finishes the screen or leaves it open.
                            builder.setCancelable(false);
                            AlertDialog dialog = builder.create();
                            dialog.show();

                            // Closing the dialog also ends the activity, so the user returns to
                            // the previous screen instead of staying on the lookup form.
                            btnClose.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });

                            // Tapping the customer number acts exactly like the Proceed button
                            // below.
                            tvCustomerNumber.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    String customerNumber1 = InputHelper.getTrimmedText(tvCustomerNumber);
                                    // The text view can show the literal "null" when the server
                                    // sends a JSON null, so both that and an empty string keep the
                                    // screen open after the dialog is dismissed.
                                    if (!customerNumber1.equals("") && !customerNumber1.equals("null")) {
                                        // Two hand-off paths: the dynamic-service caller receives
                                        // OperatorID, OperatorName and CustomerNumber as its
                                        // result, while the normal path opens DTHActivity with
                                        // OperatorID, Operator and Number; the key names differ
                                        // between the two.
                                        if (isDynamicService) {
                                            final Intent intent = new Intent(MobileToDTHID.this, Service.class);
                                            intent.putExtra("OperatorID", operator.getOperator_id());
                                            intent.putExtra("OperatorName", operator.getOperator_name());
                                            intent.putExtra("CustomerNumber", customerNumber1);
                                            setResult(RESULT_OK, intent);
                                        } else {
                                            final Intent intent = new Intent(MobileToDTHID.this, DTHActivity.class);
                                            intent.putExtra("OperatorID", operator.getOperator_id());
                                            intent.putExtra("Operator", operator.getOperator_name());
                                            intent.putExtra("Number", customerNumber1);
                                            startActivity(intent);
                                        }
                                        // Finishing after either path means the result set above
                                        // reaches the caller, and with DTHActivity this screen
                                        // leaves the back stack.
                                        finish();
                                    }
                                }
                            });

                            btnProceed.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    String customerNumber1 = InputHelper.getTrimmedText(tvCustomerNumber);
                                    if (!customerNumber1.equals("") && !customerNumber1.equals("null")) {
                                        if (isDynamicService) {
                                            final Intent intent = new Intent(MobileToDTHID.this, Service.class);
                                            intent.putExtra("OperatorID", operator.getOperator_id());
                                            intent.putExtra("OperatorName", operator.getOperator_name());
                                            intent.putExtra("CustomerNumber", customerNumber1);
                                            setResult(RESULT_OK, intent);
                                        } else {
                                            final Intent intent = new Intent(MobileToDTHID.this, DTHActivity.class);
                                            intent.putExtra("OperatorID", operator.getOperator_id());
                                            intent.putExtra("Operator", operator.getOperator_name());
                                            intent.putExtra("Number", customerNumber1);
                                            startActivity(intent);
                                        }
                                        finish();
                                    }
                                }
                            });

                            ViewUtils.applyClickEffect(btnClose, tvCustomerNumber, btnProceed);
                        } else {
                            // With status "0", an array under Custmerid means several IDs to
                            // choose from; without it the reply carries only a desc message.
                            if(jsonObject1.has("Custmerid")) {
                                JSONArray customerIdArray = jsonObject1.getJSONArray("Custmerid");

                                AlertDialog.Builder builder = new AlertDialog.Builder(MobileToDTHID.this);
                                @SuppressLint("InflateParams") View dialogView = LayoutInflater.from(MobileToDTHID.this).inflate(R.layout.multiple_dth_view, null);

                                ImageView ivOperator = dialogView.findViewById(R.id.ivOperator);
                                TextView tvOperator = dialogView.findViewById(R.id.tvOperator);
                                AppCompatButton btnClose = dialogView.findViewById(R.id.btnOk);
                                AppCompatButton btnProceed = dialogView.findViewById(R.id.btnProceed);
                                RadioGroup customerIdRadioGroup = dialogView.findViewById(R.id.radioGroup);

                                Operator operator = ((OperatorAdapter)operatorGrid.getAdapter()).getItem(((OperatorAdapter)operatorGrid.getAdapter()).selectedPosition);

                                tvOperator.setText(operator.getOperator_name());
                                AppHelper.loadBannerImage(MobileToDTHID.this, ivOperator, operator.getImage_name());

                                // Builds one radio button per returned ID; an empty array gives a
                                // group with nothing checked.
                                for (int i = 0; i < customerIdArray.length(); i++) {
                                    @SuppressLint("InflateParams") RadioButton radioButton = (RadioButton)LayoutInflater.from(MobileToDTHID.this).inflate(R.layout.dth_number_view, null);
                                    radioButton.setText(customerIdArray.getString(i));
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    // These margins are raw pixels, not density-independent units.
                                    params.setMargins(0, 10, 0, 10);
                                    radioButton.setLayoutParams(params);
                                    // The array index is used as the view ID, so the checked ID
                                    // found below is the index of the chosen entry within the
                                    // group.
                                    radioButton.setId(i);

                                    // Checking the first entry means Proceed finds a selected
                                    // button whenever the array is not empty.
                                    if (i == 0) {
                                        radioButton.setChecked(true);
                                    }

                                    customerIdRadioGroup.addView(radioButton);
                                }

                                builder.setView(dialogView);
                                builder.setCancelable(false);
                                AlertDialog dialog = builder.create();
                                dialog.show();

                                btnClose.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                });

                                btnProceed.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                        // Reads the checked button's text instead of indexing
                                        // customerIdArray, so the value sent on is exactly what
                                        // was displayed, trimmed.
                                        int id = customerIdRadioGroup.getCheckedRadioButtonId();
                                        RadioButton radioButton = customerIdRadioGroup.findViewById(id);
                                        String customerNumber = radioButton.getText().toString().trim();

                                        // Same empty and "null" guard and the same two hand-off
                                        // paths as in the single-ID dialog.
                                        if (!customerNumber.equals("") && !customerNumber.equals("null")) {
                                            if (isDynamicService) {
                                                final Intent intent = new Intent(MobileToDTHID.this, Service.class);
                                                intent.putExtra("OperatorID", operator.getOperator_id());
                                                intent.putExtra("OperatorName", operator.getOperator_name());
                                                intent.putExtra("CustomerNumber", customerNumber);
                                                setResult(RESULT_OK, intent);
                                            } else {
                                                final Intent intent = new Intent(MobileToDTHID.this, DTHActivity.class);
                                                intent.putExtra("OperatorID", operator.getOperator_id());
                                                intent.putExtra("Operator", operator.getOperator_name());
                                                intent.putExtra("Number", customerNumber);
                                                startActivity(intent);
                                            }
                                            finish();
                                        }
                                    }
                                });

                                ViewUtils.applyClickEffect(btnClose, btnProceed);
                            } else {
                                // With no ID list the server's desc text is shown as the only
                                // feedback.
                                String message = jsonObject1.getString("desc");
                                AppHelper.showToast(MobileToDTHID.this, message);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Validates in order (operator selected, number present, number well formed) and sends the
     * customer-info request only if all three pass; the view argument is not used.
     */
    public void onProceedClick(View view) {
        int position = -1;
        Boolean isFormValidated = false;

        // Before the operator reply arrives there is no adapter, so position stays -1 and the user
        // is asked to pick an operator.
        if (((OperatorAdapter)operatorGrid.getAdapter()) != null) {
            position = ((OperatorAdapter)operatorGrid.getAdapter()).selectedPosition;
        }
        // A negative position also covers an adapter that exists but where no tile has been tapped
        // yet, since selectedPosition starts at -1.
        if (position < 0) {
            isFormValidated = false;
            AppHelper.showToast(MobileToDTHID.this, getResources().getString(R.string.please_select_operator));
        } else {
            if (InputHelper.textEquals(mobileNumberField, "")) {
                isFormValidated = false;
                mobileNumberField.setError(getResources().getString(R.string.please_enter_registered_mobile_number));
                mobileNumberField.requestFocus();
            } else if (FormUtils.getTextLength(mobileNumberField) != 10 || !FormUtils.isValidMobileNumber(mobileNumberField)) {
                isFormValidated = false;
                mobileNumberField.setError(getResources().getString(R.string.please_enter_valid_registered_mobile_number));
                mobileNumberField.requestFocus();
            } else {
                isFormValidated = true;
            }
        }

        if (isFormValidated) {
            Operator operator = ((OperatorAdapter)operatorGrid.getAdapter()).getItem(((OperatorAdapter)operatorGrid.getAdapter()).selectedPosition);
            HashMap<String, String> params = new HashMap<>();
            // The operator ID goes through AppHelper.encryptString, while the number is added
            // under "number" by FormUtils.putTextParam.
            params.put("operator_id", AppHelper.encryptString(operator.getOperator_id()));
            FormUtils.putTextParam(mobileNumberField, params, "number");
            // Switches requestType before sending so the reply is parsed as customer info instead
            // of an operator list.
            requestType = customerIdRequest;
            new ApiRequest(MobileToDTHID.this, MobileToDTHID.this, ApiUrls.dthCustomerInfo, params, MobileToDTHID.this, true).execute();
        }
    }

    /**
     * Grid adapter that draws operator tiles and remembers one selected tile; the activity reads
     * selectedPosition directly.
     */
    public final class OperatorAdapter extends ArrayAdapter<Operator> {

        public Context context;
        public int layoutId;
        /**
         * -1 means nothing selected; it only changes when a tile is tapped.
         */
        public int selectedPosition = -1;
        public ArrayList<Operator> operators;

        public OperatorAdapter(@NonNull Context context, ArrayList<Operator> operators) {
            super(context, R.layout.operator_view_1, operators);

            this.context = context;
            this.layoutId = R.layout.operator_view_1;
            this.operators = operators;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View view, @NonNull ViewGroup parent) {
            // Inflates a fresh view on every call instead of reusing the recycled one, so each
            // tile's highlight and click listener are always rebuilt for the current selection.
            view = LayoutInflater.from(context).inflate(layoutId, null);

            ImageView operatorImage = view.findViewById(R.id.operator_image);
            TextView operatorName = view.findViewById(R.id.tvOperator);
            RelativeLayout backgroundLayout = view.findViewById(R.id.background_layout);
            LinearLayout triangleLayout = view.findViewById(R.id.triangle_layout);

            Operator operator = operators.get(position);
            operatorName.setText(operator.getOperator_name());

            AppHelper.loadBannerImage(context, operatorImage, operator.getImage_name());

            // The selected tile gets the primary-colour border and its triangle marker; every
            // other tile gets a gray border with the marker removed from layout.
            if (selectedPosition == position) {
                backgroundLayout.setBackground(context.getResources().getDrawable(R.drawable.background_white_color_primary_border, null));
                triangleLayout.setVisibility(View.VISIBLE);
            } else {
                backgroundLayout.setBackground(context.getResources().getDrawable(R.drawable.background_white_gray_border, null));
                triangleLayout.setVisibility(View.GONE);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Storing the tapped position and calling notifyDataSetChanged redraws the
                    // grid, which moves the highlight to the new tile and clears the old one.
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });

            ViewUtils.applyClickEffect(view);

            return view;
        }
    }
}
