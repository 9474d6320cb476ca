/*
 * Runs the insurance premium screen: it fetches the insurer list, downloads each insurer's icon in
 * the background, checks the form and hands the entered details to InsuranceConfirm, then turns
 * the result that screen sends back into a toast or a summary dialog. The requestCode field is
 * state shared between the two sending methods and onResponse, which reads it to know whether a
 * reply is the operator list or a policy-info answer. The operators list is rebuilt by onResponse,
 * patched in place by OperatorIconLoader when each icon arrives, and read when picking an operator
 * or looking up an icon by id. onResume refreshes the wallet balance each time the screen returns,
 * and onMessage and showRecentRecharges receive the results.
 */
package com.fennotro.recharge;

import app.click.FormUtils;
import app.click.InputHelper;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.data.Operator;
import com.fennotro.wallet.AddMoneyOptions;
import com.sr_plus.R;

import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import requests.OperatorListRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.plans.InsuranceDateListener;
import app.plans.InsuranceCloseListener;
import app.plans.InsuranceTransactionListener;

import app.tracker.ApiResponseHandler;

import app.core.ResponseStatus;
import app.core.BalanceListener;
import app.core.ApiRequest;
import app.core.ViewUtils;
import app.core.ResponseListener;
import core.ToastType;
import app.core.AppHelper;
import app.core.TransactionStatus;
import core.ApiUrls;
import app.core.MessageCallback;

public class Insurance extends AppCompatActivity implements ResponseListener, BalanceListener, MessageCallback {

    /**
     * Tag for the request now in flight; it is set just before each ApiRequest is sent so that
     * onResponse can branch on it, and it must match either operatorListRequest or viewInfoRequest
     * for a reply to be handled at all.
     */
    public Integer requestCode = 0;
    public Integer operatorListRequest = 1;
    public Integer viewInfoRequest = 2;

    public LinearLayout recentRechargeLayout;

    public EditText operatorInput,policyIdInput;
    public EditText amountInput, mobileNumberInput;
    /**
     * operatorIdText holds the chosen insurer's id behind the visible name in operatorInput;
     * validation, icon lookup and the request parameters all read the id from it.
     */
    public TextView operatorIdText, walletBalanceText;
    public EditText birthDateInput;
    public EditText emailInput;
    public Button proceedButton;

    /**
     * Filled by onResponse from the operator list reply, with each entry later swapped for a copy
     * carrying its downloaded icon; it is sent whole to SelectOperator and searched by id for the
     * icon shown on later screens.
     */
    public ArrayList<Operator> operators = new ArrayList<>();

    @Override
    public boolean onSupportNavigateUp() {
        // Reuses the back-button behaviour so the toolbar's up arrow closes this screen the same
        // way.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Opens the picker with the list as it stands now, so insurers whose icon has not finished
     * loading are sent with a null image; the choice comes back in onActivityResult under code
     * 9876.
     */
    public void openOperatorSelector() {
        Intent intent = new Intent(Insurance.this, SelectOperator.class);
        intent.putExtra("ServiceType", "Insurance");
        intent.putExtra("OperatorList", operators);
        startActivityForResult(intent, 9876);
    }

    @Override
    public void onMessage(String message) {
        // walletBalanceText is looked up in onResume before the balance handler is started there.
        walletBalanceText.setText(message);
    }

    /**
     * Downloads one operator's icon off the main thread and then stores a copy of that operator
     * with the bitmap in the shared list.
     */
    public final class OperatorIconLoader extends AsyncTask {
        public Operator operator;

        @Override
        public final Object doInBackground(Object[] params) {
            // Each loader is started with a single-element Operator array, so only the first
            // element is read.
            operator = ((Operator[]) params)[0];

            // An empty image name skips the network entirely and leaves the operator without an
            // icon.
            if (!operator.getImage_name().equals("")) {
                String imageUrl = ApiUrls.OPERATOR_IMAGE_URL + operator.getImage_name();
                try {
                    // Any failure while opening or decoding the stream is only logged, and the
                    // method falls through to return null.
                    return BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(new URL(imageUrl)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public final void onPostExecute(Object result) {
            Bitmap image = (Bitmap) result;
            super.onPostExecute(image);
            // Operator is rebuilt rather than modified, keeping id, name and image name and adding
            // the bitmap, which is null when the download was skipped or failed.
            Operator operatorData = new Operator(
                    operator.getOperator_id(),
                    operator.getOperator_name(),
                    operator.getImage_name(),
                    image);
            // The entry is found again by operator id rather than by position, because the list
            // may have been replaced by a newer onResponse since this loader started.
            operators.set(AppHelper.getOperatorIndex(operators, operator.getOperator_id()), operatorData);
        }
    }

    public void loadOperatorList() {
        HashMap<String, String> jsonParams = new HashMap<>();
        // The service type value is passed through AppHelper.encryptString before sending, like
        // the other request parameters here.
        jsonParams.put("service_type", AppHelper.encryptString(String.valueOf(8)));
        new OperatorListRequest(this, this, this,
                jsonParams, 5).send();
    }

    /**
     * Checks fields in a fixed order and stops at the first problem, so only one error is shown
     * per attempt; the returned flag gates both onProceedClick and onViewInfoClick.
     */
    public Boolean validateInputs() {
        Boolean isValid = true;
        View view = null;

        // An id of "" or "0" both count as no insurer chosen; this case shows only a toast and
        // sets no view, so focus does not move.
        if (InputHelper.textViewEquals(operatorIdText,"") || InputHelper.textViewEquals(operatorIdText, "0")) {
            isValid = false;
            Integer toastType = ToastType.WARNING;
            AppHelper.showToast(this, getResources().getString(R.string.please_select_operator));
        } else if (InputHelper.textEquals(policyIdInput,"")) {
            isValid = false;
            view = policyIdInput;
            policyIdInput.setError(getResources().getString(R.string.please_enter_policy_id));
        }  else if (InputHelper.textEquals(birthDateInput, "")) {
            isValid = false;
            Integer toastType = ToastType.WARNING;
            AppHelper.showToast(this, getResources().getString(R.string.please_enter_birth_date));
            view = birthDateInput;
        } else if (FormUtils.inputLength(mobileNumberInput) > 0 && !FormUtils.isValidMobileNumber(mobileNumberInput)) {
            isValid = false;
            view = mobileNumberInput;
            mobileNumberInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
        } else if (InputHelper.textEquals(emailInput, "")) {
            // the e-mail address is optional
        } else if (!Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString().trim()).matches()) {
            isValid = false;
            view = emailInput;
            emailInput.setError(getResources().getString(R.string.please_enter_valid_email_id));
        }

        // Focus moves only when a field was marked, which excludes the operator case.
        if (!isValid && view != null)
            view.requestFocus();

        return isValid;
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            // requestCode decides how the reply is read; replies flagged as errors are ignored in
            // both cases.
            if (requestCode.compareTo(operatorListRequest) == 0) {
                // A body of exactly "1" means no package is assigned to this account, and the list
                // is left as it was.
                if (response.equals("1")) {
                    Integer toastType = ToastType.ERROR;
                    AppHelper.showToast(Insurance.this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    try {
                        // A fresh list replaces the old one before parsing, so a JSONException
                        // part way through keeps only the operators read up to that point.
                        operators = new ArrayList<>();
                        JSONArray array = new JSONArray(response);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            String operatorId = object.getString("operator_id");
                            String operatorName = object.getString("operator_name");
                            String imageName = object.getString("icon");

                            Operator operator = new Operator(operatorId, operatorName, imageName, null);
                            operators.add(operator);
                            // One loader per operator is started right after it is added, so its
                            // icon lookup by id finds this entry.
                            new OperatorIconLoader().execute(new Operator[]{operator});
                        }

                        Intent intent = getIntent();
                        // The form is prefilled from the launching intent only when all four
                        // extras are present; with any one missing nothing is copied.
                        if (intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID")) {
                            policyIdInput.setText(intent.getStringExtra("Number"));
                            operatorInput.setText(intent.getStringExtra("Operator"));
                            amountInput.setText(intent.getStringExtra("Amount"));
                            operatorIdText.setText(intent.getStringExtra("OperatorID"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestCode.compareTo(viewInfoRequest) == 0) {
                // A successful info reply leads straight on to the confirm screen with the same
                // extras as onProceedClick; the reply text itself is not read here.
                Intent intent = new Intent(Insurance.this, InsuranceConfirm.class);
                InputHelper.putExtraFromInput(operatorInput, intent, "Operator");
                InputHelper.putExtraFromInput(policyIdInput, intent, "PolicyID");
                InputHelper.putExtraFromInput(mobileNumberInput, intent, "MobileNumber");
                InputHelper.putExtraFromInput(amountInput, intent, "Amount");
                FormUtils.putExtraFromText(operatorIdText, intent, "OperatorID");
                InputHelper.putExtraFromInput(birthDateInput, intent, "BirthDate");
                // The icon is found in operators by the current operator id and sent as bytes.
                intent.putExtra("OperatorImage", AppHelper.bitmapToBytes(AppHelper.getOperatorImage(operators, operatorIdText.getText().toString())));
                startActivityForResult(intent, 8001);
            }
        }
    }

    /**
     * Sends the form to the confirm screen without the policy-info request; its result comes back
     * under code 8001.
     */
    public void onProceedClick(View view) {
        if (validateInputs()) {
            Intent intent = new Intent(Insurance.this, InsuranceConfirm.class);
            InputHelper.putExtraFromInput(operatorInput, intent, "Operator");
            InputHelper.putExtraFromInput(policyIdInput, intent, "PolicyID");
            InputHelper.putExtraFromInput(mobileNumberInput, intent, "MobileNumber");
            InputHelper.putExtraFromInput(amountInput, intent, "Amount");
            FormUtils.putExtraFromText(operatorIdText, intent, "OperatorID");
            InputHelper.putExtraFromInput(birthDateInput, intent, "BirthDate");
            intent.putExtra("OperatorImage", AppHelper.bitmapToBytes(AppHelper.getOperatorImage(operators, operatorIdText.getText().toString())));
            startActivityForResult(intent, 8001);
        }
    }

    public void onViewInfoClick(View view) {
        if (validateInputs()) {
            HashMap<String, String> params = new HashMap<>();
            FormUtils.putParamFromText(operatorIdText, params, "operator_id");
            FormUtils.putParamFromInput(policyIdInput, params, "number");
            // The mobile number is sent encrypted even when empty, since validation lets an empty
            // number through.
            params.put("mobile_number", AppHelper.encryptString(mobileNumberInput.getText().toString().trim()));
            // The picker shows dates as dd/MM/yyyy while the request sends yyyy-MM-dd, so for
            // example 05/03/1990 becomes 1990-03-05.
            DateFormat inputDateFormat = new SimpleDateFormat("dd/MM/yyyy");
            DateFormat outputDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String birthDate = "";
            try {
                Date date = inputDateFormat.parse(birthDateInput.getText().toString().trim());
                birthDate = outputDateFormat.format(date);
            } catch (ParseException e) {
                // On a parse failure birthDate stays empty and that empty value is still encrypted
                // and sent.
                e.printStackTrace();
            }
            // Both the key and the value of this parameter are passed through
            // AppHelper.encryptString, unlike mobile_number, whose key is plain.
            params.put(AppHelper.encryptString("birth_date"), AppHelper.encryptString(birthDate));
            // Set before send so the reply reaches the confirm-screen branch of onResponse.
            requestCode = viewInfoRequest;
            new ApiRequest(Insurance.this, Insurance.this, ApiUrls.INSURANCE_INFO, params, Insurance.this, true).send();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 8001 is the confirm screen's result; its Response extra is matched against the
        // ResponseStatus names, and a status not listed below produces no message.
        if (requestCode == 8001 && resultCode == AppCompatActivity.RESULT_OK && data != null) {
            String response = data.getStringExtra("Response");
            String rechargeAmount = data.getStringExtra("Amount");
            if (response.equals(ResponseStatus.SERVICE_NOT_ACTIVE.toString())) {
                Integer toastType = ToastType.ERROR;
                AppHelper.showToast(Insurance.this, getResources().getString(R.string.service_not_active));

            } else if (response.equals(ResponseStatus.REQUEST_SUBMITTED.toString())) {
                String responseString = getResources().getString(R.string.payment_request_submitted);
                AlertDialog.Builder builder = new AlertDialog.Builder(Insurance.this);
                // The dialog cannot be dismissed by tapping outside or back, so
                // InsuranceCloseListener on the OK button is the way out.
                builder.setCancelable(false);
                LayoutInflater inflater = LayoutInflater.from(Insurance.this);

                View dialogView = inflater.inflate(R.layout.dialog_view, null);

                TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
                ImageView ivOperator = dialogView.findViewById(R.id.ivOperator);
                TextView tvNumber = dialogView.findViewById(R.id.tvNumber);
                TextView tvOperatorCircle = dialogView.findViewById(R.id.tvOperatorCircle);
                TextView tvAmount = dialogView.findViewById(R.id.tvAmount);
                Button btnOK = dialogView.findViewById(R.id.btnOk);

                tvTitle.setText(responseString);
                ivOperator.setImageBitmap(AppHelper.getOperatorImage(operators, operatorIdText.getText().toString()));
                tvNumber.setText(policyIdInput.getText().toString().trim());
                tvOperatorCircle.setText(operatorInput.getText().toString().trim());
                tvAmount.setText(getResources().getString(R.string.rupee) + " " + rechargeAmount);

                builder.setView(dialogView);
                AlertDialog dialog = builder.create();
                // The transparent window background lets the inflated layout's own shape show
                // instead of the default dialog frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

                btnOK.setOnClickListener(new InsuranceCloseListener(Insurance.this, dialog));

                ViewUtils.applyClickEffect(btnOK);
            } else if (response.equals(ResponseStatus.LOW_BALANCE.toString())) {
                Integer toastType = ToastType.ERROR;
                AppHelper.showToast(Insurance.this, getResources().getString(R.string.your_balance_is_low));

            } else if (response.equals(ResponseStatus.INVALID_AMOUNT.toString())) {
                Integer toastType = ToastType.ERROR;
                AppHelper.showToast(Insurance.this, getResources().getString(R.string.please_enter_valid_amount));

            } else if (response.equals(ResponseStatus.TRY_LATER.toString())) {
                Integer toastType = ToastType.ERROR;
                AppHelper.showToast(Insurance.this, getResources().getString(R.string.try_after_sometime));

            } else if (response.equals(ResponseStatus.CIRCLE_NOT_ACTIVE.toString())) {
                Integer toastType = ToastType.ERROR;
                AppHelper.showToast(Insurance.this, getResources().getString(R.string.circle_not_active));

            } else if (response.equals(ResponseStatus.OPERATOR_NOT_ACTIVE.toString())) {
                Integer toastType = ToastType.ERROR;
                AppHelper.showToast(Insurance.this, getResources().getString(R.string.operator_not_active));

            } else if (response.equals(ResponseStatus.SYSTEM_ERROR.toString())) {
                Integer toastType = ToastType.ERROR;
                AppHelper.showToast(Insurance.this, getResources().getString(R.string.system_error_please_contact_admin));

            } else if (response.equals(ResponseStatus.SYSTEM_DOWN.toString())) {
                Integer toastType = ToastType.ERROR;
                AppHelper.showToast(Insurance.this, getResources().getString(R.string.system_down));

            } else if (response.equals(ResponseStatus.SERVICE_DOWN.toString())) {
                Integer toastType = ToastType.ERROR;
                AppHelper.showToast(Insurance.this, getResources().getString(R.string.service_down));
            }
        } else if (requestCode == 9876 && resultCode == AppCompatActivity.RESULT_OK && data != null) {
            String selectedOperatorId = data.getStringExtra("OperatorID");
            String selectedOperatorName = data.getStringExtra("OperatorName");
            operatorIdText.setText(selectedOperatorId);
            operatorInput.setText(selectedOperatorName);
        } else if (requestCode == 8002 && resultCode == AppCompatActivity.RESULT_OK && data != null) {
            // Code 8002 results are handed to AppHelper.showRechargePopup with the Response extra
            // as the message.
            String message = data.getStringExtra("Response");
            AppHelper.showRechargePopup(message, this, Insurance.this);
        }
    }

    @Override
    public void showRecentRecharges(ArrayList<HashMap<String, String>> recharges) {
        recentRechargeLayout.removeAllViews();
        for (Integer i = 0; i < recharges.size(); i++) {
            if (i > 0) {
                View listItemDividerView = LayoutInflater.from(Insurance.this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(listItemDividerView);
            }
            View listItemView = LayoutInflater.from(Insurance.this).inflate(R.layout.recent_recharge_view, null);
            ImageView ivOperator = listItemView.findViewById(R.id.ivOperator);
            TextView tvNumber = listItemView.findViewById(R.id.tvNumber);
            TextView tvRechargeAmount = listItemView.findViewById(R.id.tvRechargeAmount);
            TextView tvRechargeDate = listItemView.findViewById(R.id.tvRechargeDate);
            TextView tvStatus = listItemView.findViewById(R.id.tvStatus);

            HashMap<String, String> recharge = recharges.get(i);
            // These are final because they are used by the row's click listener after this loop
            // iteration ends.
            final String rechargeId = recharge.get("recharge_id");
            final String operatorID = recharge.get("operator_id");
            String imagePath = recharge.get("operator_image");

            AppHelper.loadBannerImage(Insurance.this, ivOperator, imagePath);

            tvNumber.setText(recharge.get("number"));
            tvRechargeAmount.setText(recharge.get("amount"));
            tvRechargeDate.setText(recharge.get("date"));

            String status = recharge.get("status");
            // Each known TransactionStatus gets its own colour and label; a status matching none
            // of them leaves the label as the layout defines it.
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

            String finalStatus = status;
            // Tapping a row passes its status and recharge id to InsuranceTransactionListener.
            listItemView.setOnClickListener(new InsuranceTransactionListener(Insurance.this, finalStatus, rechargeId));

            ViewUtils.applyClickEffect(listItemView);
            recentRechargeLayout.addView(listItemView);
        }
    }

    public void onAddMoneyClick(View view) {
        startActivity(new Intent(this, AddMoneyOptions.class));
    }

    public void onChangeOperatorClick(View view) {
        openOperatorSelector();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All views below must be looked up after setContentView, since findViewById searches this
        // layout.
        setContentView(R.layout.activity_insurance);

        getSupportActionBar().setTitle(R.string.insurance);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        operatorInput = (EditText) findViewById(R.id.txtOperator);
        policyIdInput = findViewById(R.id.txtPolicyID);
        amountInput = (EditText) findViewById(R.id.txtAmount);
        proceedButton = (Button) findViewById(R.id.btnProceed);
        mobileNumberInput = findViewById(R.id.txtMobileNumber);
        operatorIdText = (TextView) findViewById(R.id.txtOperatorID);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);
        birthDateInput = findViewById(R.id.txtBirthDate);
        emailInput = findViewById(R.id.txtEmail);

        Boolean isUpdate = true;
        HashMap<String, String> params = new HashMap<>();
        // requestCode must be set before sending so that onResponse reads the reply as the
        // operator list; isUpdate is passed as true and params is empty.
        requestCode = operatorListRequest;
        new ApiRequest(Insurance.this, Insurance.this, ApiUrls.INSURANCE_OPERATORS, params, Insurance.this, isUpdate).send();

        operatorInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openOperatorSelector();
            }
        });

        // A second operator list request is also sent here through OperatorListRequest, with this
        // activity as listener.
        loadOperatorList();

        operatorIdText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Opens a date picker starting at the date already in the field, or today when it is
        // empty; an unparseable date falls back to what FormUtils.dateOnParseError returns.
        birthDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar currentDate = Calendar.getInstance();
                if (!InputHelper.textEquals(birthDateInput, "")) {
                    String birthDate = birthDateInput.getText().toString().trim();
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    Date date;
                    try {
                        date = sdf.parse(birthDate);
                    } catch (ParseException e) {
                        date = FormUtils.dateOnParseError(e);
                    }
                    currentDate.setTime(date);
                }
                int year = currentDate.get(Calendar.YEAR);
                // Calendar months start at 0, which is also what DatePickerDialog expects, so the
                // value is passed without adjustment.
                int month = currentDate.get(Calendar.MONTH);
                int day = currentDate.get(Calendar.DAY_OF_MONTH);

                // InsuranceDateListener receives the picked date; InputHelper.setMaxDateAndShow
                // limits the picker and shows it.
                DatePickerDialog datePickerDialog = new DatePickerDialog(Insurance.this, new InsuranceDateListener(Insurance.this), year, month, day);
                InputHelper.setMaxDateAndShow(datePickerDialog.getDatePicker(), datePickerDialog);
            }
        });

        ViewUtils.applyClickEffect(proceedButton, birthDateInput);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The balance view is looked up here, before the balance handler is started, so the text
        // view onMessage writes to has already been found.
        walletBalanceText = findViewById(R.id.tvWalletBalance);
        // A new handler is created and executed on every resume, so the balance is fetched again
        // each time the user returns, for example after adding money.
        ApiResponseHandler balance = new ApiResponseHandler(this, this, this, false, 3);
        balance.execute();
    }

}
