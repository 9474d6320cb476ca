/*
 * Money transfer screen for one beneficiary, filled from the beneficiary and mobile number passed
 * in the intent. onCreate loads the available transfer modes, and picking a mode or editing the
 * amount clears any charge quote and hides the transfer button. "View charges" fetches a fee
 * breakdown and reveals the transfer button. "Transfer" asks for confirmation, then opens the PIN
 * screen, whose result sends the transfer. The reply either leads to an OTP verification screen or
 * straight to DMTReceipt. All server replies arrive in onResponse, and the single currentRequest
 * field tells it which reply it is handling.
 */
package com.fennotro.money_transfer.dmt.go_processing;

import app.click.FormUtils;
import app.click.InputHelper;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.EnterPIN;
import com.fennotro.data.Operator;
import com.fennotro.money_transfer.dmt.DMTReceipt;
import com.fennotro.money_transfer.dmt.go_processing.data.GPBeneficiary;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import dialogs.ActionDialog;
import dialogs.ConfirmDialog;
import dialogmodel.DialogButton;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ResponseStatus;
import app.core.ViewUtils;

public class GPMoneyTransfer extends AppCompatActivity implements ResponseListener {

    public String mobileNumber;
    /**
     * Set in onCreate only when both the Beneficiary and MobileNumber extras are present; its bank
     * code is sent with the transfer.
     */
    public GPBeneficiary beneficiary;
    public TextInputEditText beneficiaryCodeField, beneficiaryNameField, accountNumberField, ifscCodeField, amountField, bankNameField;
    public Button transferButton, viewChargesButton;
    public AutoCompleteTextView modeDropdown;
    public TextView modeText, amountText, commissionText, customerFeeText, chargesText, gstText;
    public RoundRectView chargesLayout;
    // Tells which request the next response belongs to
    public Integer currentRequest = 0;
    /**
     * Tags stored in currentRequest before each request; onResponse matches on them with
     * compareTo, so they must stay distinct, and only the most recently started request is
     * remembered.
     */
    public Integer operatorsRequest = 1, transferRequest = 2, chargesRequest = 3;

    /**
     * Handles two results: the PIN screen started with code 9874 from the confirm dialog, and the
     * verification screen started with code 100 from the transfer reply in onResponse.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            // Nothing is sent unless the PIN screen reports Status true; a missing extra reads as
            // false.
            if (FormUtils.readBooleanExtra(data, "Status", false)) {

                // Set before sending so onResponse parses the reply as a transfer result rather
                // than a mode list or charge quote.
                currentRequest = transferRequest;
                HashMap<String, String> postData = new HashMap<String, String>();
                FormUtils.putTextParam(amountField, postData, "amount");
                FormUtils.putTextViewParam(modeText, postData, "operator_id");
                // These entries are put directly through AppHelper.encryptString instead of
                // FormUtils, because they come from fields or objects rather than a text input.
                postData.put("mobile_number", AppHelper.encryptString(mobileNumber));
                FormUtils.putTextParam(beneficiaryCodeField, postData, "beneficiary_id");
                // Relies on beneficiary having been set in onCreate; a screen opened without both
                // extras has none.
                postData.put("beneficiary_bank_code", AppHelper.encryptString(beneficiary.getBeneficiary_bank_code()));
                FormUtils.putTextParam(accountNumberField, postData, "beneficiary_account_no");
                FormUtils.putTextParam(bankNameField, postData, "beneficiary_bank_name");
                FormUtils.putTextParam(ifscCodeField, postData, "beneficiary_ifsc_code");
                postData.put("beneficiary_name", AppHelper.encryptString(beneficiaryNameField.getText().toString().trim()));

                new ApiRequest(this, this, ApiUrls.GP_MONEY_TRANSFER, postData, this, Boolean.TRUE).execute();
            }
        } else if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            // The verification screen hands back the transfer result JSON as Response; showReceipt
            // turns it into a receipt and closes this screen.
            showReceipt(data.getStringExtra("Response"));
        }
    }

    // Transfer Button Click
    public void onTransferClick(View view) {
        // Checks run in a fixed order and only the first failure is reported, so the user fixes
        // one field at a time.
        Boolean valid;

        BigDecimal amount;
        try {
            // An empty or non-numeric amount falls back to zero, so the amount check below rejects
            // it instead of throwing; for example "" or "abc" becomes 0.
            amount = new BigDecimal(amountField.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        // The four beneficiary fields are checked first; for example, with both the name and the
        // IFSC code blank, only the name message is shown.
        if (FormUtils.isTextEqual(beneficiaryCodeField, "")) {
            valid = false;
            AppHelper.showToast(this, getResources().getString(R.string.please_enter_beneficiary_code));
        } else if (FormUtils.isTextEqual(beneficiaryNameField, "")) {
            valid = false;
            AppHelper.showToast(this, getResources().getString(R.string.please_enter_beneficiary_name));
        } else if (FormUtils.isTextEqual(accountNumberField, "")) {
            valid = false;
            AppHelper.showToast(this, getResources().getString(R.string.please_enter_account_number));
        } else if (FormUtils.isTextEqual(ifscCodeField, "")) {
            valid = false;
            AppHelper.showToast(this, getResources().getString(R.string.please_enter_ifsc_code));
        } else {
            // A mode text of "0" is treated as no mode selected, and the request is refused.
            if (InputHelper.textEquals(modeText, "0")) {
                valid = false;
                AppHelper.showToast(this, getResources().getString(R.string.please_select_mode));
            } else if (amount.compareTo(BigDecimal.ZERO) < 1) {
                valid = false;
                amountField.setError(getResources().getString(R.string.please_enter_amount));
                amountField.requestFocus();
            } else {
                valid = true;
            }
        }

        if (valid) {
            String title = getResources().getString(R.string.dmt);
            String message = getResources().getString(R.string.are_you_sure_you_want_to_transfer);
            String positiveButtonText = getResources().getString(R.string.yes);
            // "Yes" dismisses the dialog and opens the PIN screen; the transfer request itself is
            // only built when that screen returns under code 9874.
            ActionDialog.DialogActionListener yesAction = host -> {
                ((ActionDialog) host).dismiss();
                Intent intent1 = new Intent(GPMoneyTransfer.this, EnterPIN.class);
                intent1.putExtra("isRecharge", true);
                intent1.putExtra("ServiceType", "GP_DMT");
                startActivityForResult(intent1, 9874);
            };
            DialogButton yes = new DialogButton(positiveButtonText, R.drawable.ic_baseline_check_30, yesAction);
            String negativeButtonText = getResources().getString(R.string.no);
            CancelAction no = new CancelAction();
            DialogButton no1 = new DialogButton(negativeButtonText, R.drawable.ic_baseline_close_24, no);
            new ConfirmDialog(this, title, message, false, yes, no1).show();
        }
    }

    // View Charges Button Click
    public void onViewChargesClick(View view) {
        // Only the mode and amount are checked here, because the charge quote needs nothing from
        // the beneficiary.
        Boolean valid;

        BigDecimal amount;
        try {
            amount = new BigDecimal(amountField.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        if (InputHelper.textEquals(modeText, "0")) {
            valid = false;
            AppHelper.showToast(this, getResources().getString(R.string.please_select_mode));
        } else if (amount.compareTo(BigDecimal.ZERO) < 1) {
            valid = false;
            amountField.setError(getResources().getString(R.string.please_enter_amount));
            amountField.requestFocus();
        } else {
            valid = true;
        }

        if (valid) {
            // Tagged before sending so the reply is parsed as a fee breakdown.
            currentRequest = chargesRequest;
            HashMap<String, String> postData = new HashMap<String, String>();
            FormUtils.putTextViewParam(modeText, postData, "operator_id");
            // Sends the same trimmed text that was parsed above, encrypted, so the quote matches
            // the value that passed validation.
            postData.put("amount", AppHelper.encryptString(amountField.getText().toString().trim()));

            new ApiRequest(this, this, ApiUrls.GP_TRANSFER_CHARGES, postData, this, Boolean.TRUE).execute();
        }
    }

    /**
     * Returns the form to its pre-quote state: "view charges" is shown, the breakdown and transfer
     * button are hidden, and the figures are cleared. Mode selection and every amount edit call
     * it, so a transfer always needs a fresh quote for the current inputs.
     */
    public static void resetCharges(GPMoneyTransfer activity) {
        activity.viewChargesButton.setVisibility(View.VISIBLE);
        activity.chargesLayout.setVisibility(View.GONE);
        activity.transferButton.setVisibility(View.GONE);
        activity.amountText.setText("");
        activity.customerFeeText.setText("");
        activity.chargesText.setText("");
        activity.gstText.setText("");
        activity.commissionText.setText("");
    }

    /**
     * Parses the transfer result, reformats its timestamp and opens DMTReceipt, then closes this
     * screen. If any of the listed keys is missing, getString throws, the outer catch only logs
     * it, and no receipt is shown while the form stays open.
     */
    public final void showReceipt(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String beneficiaryCode = jsonObject.getString("beneficiary_id");
            String beneficiaryName = jsonObject.getString("beneficiary_name");
            String accountNumber = jsonObject.getString("beneficiary_account_no");
            String bankName = jsonObject.getString("beneficiary_bank_name");
            String ifscCode = jsonObject.getString("beneficiary_ifsc_code");
            String mode = jsonObject.getString("transfer_type");
            String amount = jsonObject.getString("amount");
            String bankTransID = jsonObject.getString("bank_trans_id");
            String clientTransId = jsonObject.getString("client_trans_id");
            String message = jsonObject.getString("message");
            String datetime = jsonObject.getString("datetime");
            String ccf1 = jsonObject.getString("customer_fee");

            // Starts as the current time, so a datetime that doesn't parse as yyyy-MM-dd HH:mm:ss
            // is shown as now instead of failing the receipt.
            Date date = new Date();
            try {
                date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(datetime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Converts to a day-first, 12-hour layout with an AM/PM marker.
            String TransactionDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date);

            Intent intent = new Intent(GPMoneyTransfer.this, DMTReceipt.class);
            intent.putExtra("BeneficiaryCode", beneficiaryCode);
            intent.putExtra("BeneficiaryName", beneficiaryName);
            intent.putExtra("AccountNumber", accountNumber);
            intent.putExtra("Bank", bankName);
            intent.putExtra("IFSCode", ifscCode);
            intent.putExtra("Mode", mode);
            intent.putExtra("Amount", amount);
            intent.putExtra("ReferenceNumber", bankTransID);
            intent.putExtra("RequestID", clientTransId);
            intent.putExtra("Message", message);
            // The receipt gets the whole amount as succeeded, "0" as failed and a success status,
            // whatever the reply's message says.
            intent.putExtra("SuccessAmount", amount);
            intent.putExtra("FailedAmount", "0");
            intent.putExtra("CCF", ccf1);
            intent.putExtra("TransactionDate", TransactionDate);
            intent.putExtra("Status", getResources().getString(R.string.success));
            startActivity(intent);

            // Finishing removes the form from the back stack, so going back from the receipt
            // doesn't lead to the filled-in transfer form.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replies flagged as errors are ignored entirely. Otherwise the reply is parsed according to
     * the tag in currentRequest, which shows which request was sent last.
     */
    @Override
    public final void onResponse(String response, boolean isError) {
        if (!isError) {
            if (currentRequest.compareTo(operatorsRequest) == 0) {
                // Each top-level key/value pair of the reply becomes one Operator. A parse failure
                // keeps whatever was collected so far, and the adapter is still set, possibly with
                // an empty list.
                List<Operator> operators = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Iterator<String> keys = jsonObject.keys();

                    while(keys.hasNext() ) {
                        String key = keys.next();
                        String value = jsonObject.getString(key);
                        operators.add(new Operator(key, value, "", null));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ArrayAdapter<Operator> adapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, operators);
                modeDropdown.setAdapter(adapter);

                modeDropdown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The chosen operator's id goes into modeText, which both requests send as
                        // operator_id, and any earlier charge quote is cleared because it may not
                        // apply to the new mode.
                        Operator operator = (Operator) modeDropdown.getAdapter().getItem(i);
                        modeText.setText(operator.getOperator_id());
                        resetCharges(GPMoneyTransfer.this);
                    }
                });
            } else if (currentRequest.compareTo(transferRequest) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    // On success the details sit in the nested "response" object. An otp_status of
                    // "1" means the transfer needs a code: the verification screen gets the
                    // trans_id and the echoed request, and reports back under code 100. Any other
                    // otp_status shows the receipt from the same object at once.
                    if (status.equals(ResponseStatus.GP_TRANSFER_SUCCESS.toString())) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("response");
                        String otpStatus = jsonObject1.getString("otp_status");
                        if (otpStatus.equals("1")) {
                            String otpMessage = jsonObject1.getString("remarks");
                            AppHelper.showToast(this, otpMessage);

                            String transactionID = jsonObject1.getString("trans_id");
                            String request = jsonObject1.getJSONObject("request").toString();

                            Intent intent = new Intent(GPMoneyTransfer.this, GPTransferVerificationCode.class);
                            intent.putExtra("MobileNumber", mobileNumber);
                            intent.putExtra("TransactionID", transactionID);
                            intent.putExtra("Request", request);
                            startActivityForResult(intent, 100);
                        } else {
                            AppHelper.showToast(this, message);

                            showReceipt(jsonObject1.toString());
                        }
                    } else if (status.equals(ResponseStatus.GP_TRANSFER_FAILED.toString())) {
                        AppHelper.showToast(this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    transferButton.setVisibility(View.GONE);
                    AppHelper.showToast(this, getResources().getString(R.string.transaction_pending));
                }
            } else if (currentRequest.compareTo(chargesRequest) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");

                    // On success the breakdown is nested under "message". Each figure is parsed
                    // separately, and an unparseable one shows as 0.00 instead of aborting the
                    // display.
                    if (status.equals(ResponseStatus.GP_CHARGES_SUCCESS.toString())) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("message");
                        String amount = jsonObject1.getString("amount");
                        String customerFee = jsonObject1.getString("customer_fee");
                        String charges = jsonObject1.getString("charges");
                        String gst = jsonObject1.getString("gst");
                        String serviceCharge = jsonObject1.getString("service_charge");
                        String commission = jsonObject1.getString("commission");

                        BigDecimal amount1;
                        try {
                            amount1 = new BigDecimal(amount);
                        } catch (Exception e) {
                            amount1 = BigDecimal.ZERO;
                        }

                        BigDecimal customerFee1;
                        try {
                            customerFee1 = new BigDecimal(customerFee);
                        } catch (Exception e) {
                            customerFee1 = BigDecimal.ZERO;
                        }

                        BigDecimal charges1;
                        try {
                            charges1 = new BigDecimal(charges);
                        } catch (Exception e) {
                            charges1 = BigDecimal.ZERO;
                        }

                        BigDecimal gst1;
                        try {
                            gst1 = new BigDecimal(gst);
                        } catch (Exception e) {
                            gst1 = BigDecimal.ZERO;
                        }

                        BigDecimal commission1;
                        try {
                            commission1 = new BigDecimal(commission);
                        } catch (Exception e) {
                            commission1 = BigDecimal.ZERO;
                        }

                        // Swaps "view charges" for the breakdown and the transfer button; this is
                        // the only place the transfer button is made visible.
                        viewChargesButton.setVisibility(View.GONE);
                        chargesLayout.setVisibility(View.VISIBLE);
                        transferButton.setVisibility(View.VISIBLE);


                        // Rounds to two decimals half-up, so "10.005" shows as 10.01 and "5" as
                        // 5.00; toPlainString keeps large or tiny values out of exponent notation.
                        amountText.setText(amount1.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        customerFeeText.setText(customerFee1.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        chargesText.setText(charges1.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        gstText.setText(gst1.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        commissionText.setText(commission1.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    } else if (status.equals(ResponseStatus.GP_CHARGES_FAILED.toString())) {
                        // Here "message" is a plain string, unlike the success case, and is
                        // appended to the localized failure text.
                        String message = jsonObject.getString("message");
                        AppHelper.showToast(this, getResources().getString(R.string.failed_to_calculate_charges) + " " + message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_p_money_transfer);

        getSupportActionBar().setTitle(R.string.dmt);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        beneficiaryCodeField = findViewById(R.id.txtBeneficiaryCode);
        beneficiaryNameField = findViewById(R.id.txtBeneficiaryName);
        accountNumberField = findViewById(R.id.txtAccountNumber);
        ifscCodeField = findViewById(R.id.txtIFSCCode);
        transferButton = findViewById(R.id.btnTransfer);
        amountField = findViewById(R.id.txtAmount);
        modeDropdown = findViewById(R.id.txtMode);
        viewChargesButton = findViewById(R.id.btnViewCharges);
        chargesLayout = findViewById(R.id.chargesLayout);
        amountText = findViewById(R.id.tvAmount);
        commissionText = findViewById(R.id.tvCommission);
        customerFeeText = findViewById(R.id.tvCustomerFee);
        chargesText = findViewById(R.id.tvCharges);
        gstText = findViewById(R.id.tvGST);
        bankNameField = findViewById(R.id.txtBank);
        modeText = findViewById(R.id.tvMode);

        Intent intent = getIntent();
        // Both extras are required: without them the fields stay empty, beneficiary stays null and
        // no modes are loaded.
        if (intent.hasExtra("Beneficiary") && intent.hasExtra("MobileNumber")) {
            beneficiary = (GPBeneficiary) intent.getSerializableExtra("Beneficiary");
            beneficiaryCodeField.setText(beneficiary.getBeneficiary_id());
            beneficiaryNameField.setText(beneficiary.getBeneficiary_name());
            accountNumberField.setText(beneficiary.getBeneficiary_account_no());
            ifscCodeField.setText(beneficiary.getBeneficiary_ifsc_code());
            bankNameField.setText(beneficiary.getBeneficiary_bank_name());

            mobileNumber = intent.getStringExtra("MobileNumber");

            // The tag is set before the request so the mode list reply is recognized.
            currentRequest = operatorsRequest;
            HashMap<String, String> postData = new HashMap<String, String>();
            new ApiRequest(this, this, ApiUrls.GP_TRANSFER_MODES, postData, this, Boolean.TRUE).execute();
        }

        modeDropdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A plain click opens the full mode list, so the field works like a picker rather
                // than needing typed text.
                modeDropdown.showDropDown();
            }
        });

        amountField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every amount change clears the quote, so the transfer button only appears after
                // charges are fetched for the current amount.
                resetCharges(GPMoneyTransfer.this);
            }
        });

        ViewUtils.setClickGuard(transferButton, viewChargesButton);
    }

    /**
     * The action bar's up arrow behaves like the back button.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
