/*
 * Sends money to a beneficiary passed in by intent, using two server calls with a PIN step between
 * them. onViewChargesClick prices the amount, and a successful reply shows the charges panel and
 * the transfer button. Any edit of the amount hides them again. onTransferClick validates the form
 * and asks for confirmation, and the Yes action opens EnterPIN. onActivityResult sends the
 * transfer once the PIN screen reports success. Both replies arrive in onResponse, which tells
 * them apart by the shared currentRequest field, set just before each request.
 */
package com.fennotro.money_transfer.dmt.netlink;

import app.click.FormUtils;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ResponseStatus;
import app.core.ParamsBuilder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.EnterPIN;
import com.fennotro.money_transfer.dmt.DMTReceipt;
import com.fennotro.money_transfer.dmt.netlink.data.NetlinkBeneficiary;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

import org.json.JSONObject;

import dialogs.ConfirmDialog;

public class NetlinkMoneyTransfer extends AppCompatActivity implements ResponseListener {

    /**
     * Set in onCreate only when both the "Beneficiary" and "MobileNumber" extras are present. It
     * supplies the ids for the transfer request and the bank name and id for the receipt.
     */
    public NetlinkBeneficiary beneficiary;
    /**
     * The sender's number, encrypted into the transfer request.
     */
    public String mobileNumber;

    public TextInputEditText bankInput;
    public TextInputEditText beneficiaryNameInput;
    public TextInputEditText accountNumberInput;
    public TextInputEditText ifscInput;
    public Button transferButton;
    public TextInputEditText amountInput;

    public TextView amountText;
    public TextView chargesText;
    public Button viewChargesButton;
    public RoundRectView chargesLayout;

    /**
     * currentRequest holds the tag of the latest request, and transferRequest and chargesRequest
     * are the fixed tags compared against it. It starts at 0, which matches neither, so a reply
     * before any request is ignored. Only one tag is kept, so a new request overwrites the earlier
     * tag.
     */
    public Integer currentRequest = 0, transferRequest = 1, chargesRequest = 2;

    @Override
    public final void onResponse(String response, boolean isError) {
        if(!isError) {
            // The charges reply is expected to hold an object under "message" with "amount" and
            // "charges".
            if (currentRequest.compareTo(chargesRequest) == 0) { // Get Charges
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals(ResponseStatus.CHARGES_SUCCESS.toString())) {
                        JSONObject jsonMainObject = jsonObject.getJSONObject("message");

                        BigDecimal amount, charges;
                        String amountStr = jsonMainObject.getString("amount");
                        // An unparsable value shows as 0.00 instead of failing the reply. Values
                        // are rounded half-up to two places, so "100.005" shows as "100.01" and
                        // "12" as "12.00".
                        try {
                            amount = new BigDecimal(amountStr);
                        } catch (Exception e) {
                            amount = BigDecimal.ZERO;
                        }
                        amountText.setText(amount.setScale(2, RoundingMode.HALF_UP).toPlainString());

                        String chargesStr = jsonMainObject.getString("charges");
                        try {
                            charges = new BigDecimal(chargesStr);
                        } catch (Exception e) {
                            charges = BigDecimal.ZERO;
                        }
                        chargesText.setText(charges.setScale(2, RoundingMode.HALF_UP).toPlainString());

                        // Swapping the charges button for the panel and the transfer button is
                        // what opens the transfer step.
                        viewChargesButton.setVisibility(View.GONE);
                        chargesLayout.setVisibility(View.VISIBLE);
                        transferButton.setVisibility(View.VISIBLE);
                    } else if(status.equals(ResponseStatus.CHARGES_FAILED.toString())) {
                        String message = jsonObject.getString("message");
                        AppHelper.showToast(this, getResources().getString(R.string.failed_to_calculate_charges) + " " + message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(currentRequest.compareTo(transferRequest) == 0) { // Money Transfer
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    if(status.equals(ResponseStatus.TRANSFER_SUCCESS.toString())) {
                        AppHelper.showToast(this, message);

                        JSONObject res = jsonObject.getJSONObject("res");
                        String referenceCode = res.getString("ref_no");
                        String transactionID = res.getString("txn_id");

                        Intent intent = new Intent(this, DMTReceipt.class);
                        intent.putExtra("BeneficiaryCode", beneficiary.getBeneficiary_id());
                        intent.putExtra("BeneficiaryName", beneficiaryNameInput.getText().toString().trim());
                        intent.putExtra("AccountNumber", accountNumberInput.getText().toString().trim());
                        intent.putExtra("Bank", beneficiary.getBank_name());
                        intent.putExtra("IFSCode", ifscInput.getText().toString().trim());
                        // The mode is a fixed value, and the whole typed amount is reported as
                        // succeeded with "0" failed.
                        intent.putExtra("Mode", "IMPS");
                        intent.putExtra("Amount", amountInput.getText().toString().trim());
                        intent.putExtra("ReferenceNumber", referenceCode);
                        intent.putExtra("RequestID", transactionID);
                        intent.putExtra("Message", message);
                        intent.putExtra("SuccessAmount", amountInput.getText().toString().trim());
                        intent.putExtra("FailedAmount", "0");
                        intent.putExtra("CCF", chargesText.getText().toString().trim());
                        intent.putExtra("Status", getResources().getString(R.string.success));
                        startActivity(intent);
                        // Finishing removes this form, so back from the receipt does not return to
                        // a transfer already sent.
                        finish();
                    } else {
                        AppHelper.showToast(this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    transferButton.setVisibility(View.GONE);
                    AppHelper.showToast(this, getResources().getString(R.string.transaction_pending));
                }
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Proceeds only for the PIN request (9874) with RESULT_OK, non-null data and a true
        // "Status" extra. Any other outcome sends nothing.
        if (requestCode == 9874 && resultCode == Activity.RESULT_OK && data != null) {
            if (FormUtils.getBooleanExtra(data, "Status", false)) {
                // The mobile number, beneficiary id and sender id are encrypted here. The typed
                // fields go through FormUtils.putTrimmedParam, so the current field text is sent,
                // not the stored beneficiary values.
                HashMap<String, String> params = new HashMap<>();
                params.put("mobile_number", AppHelper.encryptString(mobileNumber));
                FormUtils.putTrimmedParam(bankInput, params, "bank_name");
                FormUtils.putTrimmedParam(accountNumberInput, params, "account_number");
                FormUtils.putTrimmedParam(ifscInput, params, "ifsc");
                params.put("beneficiary_id", AppHelper.encryptString(beneficiary.getBeneficiary_id()));
                params.put("sender_id", AppHelper.encryptString(beneficiary.getSender_id()));
                FormUtils.putTrimmedParam(amountInput, params, "amount");
                FormUtils.putTrimmedParam(beneficiaryNameInput, params, "name");

                // The tag must be set before execute so that onResponse reads the reply as a
                // transfer.
                currentRequest = transferRequest;
                new ApiRequest(this, this, ApiUrls.NETLINK_TRANSFER, params, this, true).execute();
            }
        }
    }

    public void onTransferClick(View view) {
        BigDecimal amount;

        // An empty or unparsable amount becomes zero and then fails the amount check.
        try {
            amount = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        Boolean isValid;
        if(FormUtils.textEquals(beneficiaryNameInput, "")) {
            isValid = false;
            AppHelper.showToast(this, getResources().getString(R.string.please_enter_beneficiary_name));
        } else if(FormUtils.textEquals(accountNumberInput, "")) {
            isValid = false;
            AppHelper.showToast(this, getResources().getString(R.string.please_enter_account_number));
        } else if (amount.compareTo(BigDecimal.ZERO) < 1) {
            isValid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else {
            isValid = true;
        }
        if(isValid) {
            String Title = getResources().getString(R.string.dmt);
            String Message = getResources().getString(R.string.are_you_sure_you_want_to_transfer);
            String YesBtnTxt = getResources().getString(R.string.yes);
            // Yes closes the dialog and opens EnterPIN under request code 9874. The transfer
            // itself starts only in onActivityResult.
            dialogs.ActionDialog.DialogActionListener YesBtnClick = new dialogs.ActionDialog.DialogActionListener() {
                @Override
                public final void onAction(dialogbase.DialogHost host) {
                    ((dialogs.ActionDialog) host).dismiss();

                    Intent intent = new Intent(NetlinkMoneyTransfer.this, EnterPIN.class);
                    intent.putExtra("isRecharge", true);
                    intent.putExtra("ServiceType", "NETLINK_DMT");
                    startActivityForResult(intent, 9874);
                }
            };
            dialogmodel.DialogButton YesBtn = new dialogmodel.DialogButton(YesBtnTxt, R.drawable.ic_baseline_check_30, YesBtnClick);

            String NoBtnTxt = getResources().getString(R.string.no);
            // No only dismisses the dialog.
            CancelAction NoBtnClick = new CancelAction();
            dialogmodel.DialogButton NoBtn = new dialogmodel.DialogButton(NoBtnTxt, R.drawable.ic_baseline_close_24, NoBtnClick);

            ConfirmDialog confirmDialog = new ConfirmDialog(this, Title, Message, false, YesBtn, NoBtn);
            confirmDialog.show();
        }
    }

    /**
     * Uses the same amount parsing and positive check as onTransferClick, then requests charges.
     */
    public void onViewChargesClick(View view) {
        Boolean isValid;
        BigDecimal amount;
        try {
            amount = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }
        if (amount.compareTo(BigDecimal.ZERO) < 1) {
            isValid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else {
            isValid = true;
        }
        if(isValid) {
            // The tag is set before the request so that its reply takes the charges branch.
            currentRequest = chargesRequest;
            HashMap<String, String> Params = new HashMap<>();
            ParamsBuilder.putParams("1", Params, "mode", "1", "dmt2");
            // The trimmed text is sent, encrypted, rather than the parsed BigDecimal, so "100.50"
            // is sent as typed.
            Params.put("amount", AppHelper.encryptString(amountInput.getText().toString().trim()));
            new ApiRequest(this, this, ApiUrls.DMT_CHARGES, Params, this, true).execute();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netlink_money_transfer);
        getSupportActionBar().setTitle(R.string.dmt);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        bankInput = findViewById(R.id.txtBank);
        beneficiaryNameInput = findViewById(R.id.txtBeneficiaryName);
        accountNumberInput = findViewById(R.id.txtAccountNumber);
        ifscInput = findViewById(R.id.txtIFSCCode);
        transferButton = findViewById(R.id.btnTransfer);

        amountInput = findViewById(R.id.txtAmount);
        viewChargesButton = findViewById(R.id.btnViewCharges);
        chargesLayout = findViewById(R.id.chargesLayout);
        amountText = findViewById(R.id.tvAmount);
        chargesText = findViewById(R.id.tvCharges);

        Intent intent = getIntent();
        // The form is prefilled only when both extras exist.
        if (intent.hasExtra("Beneficiary") && intent.hasExtra("MobileNumber")) {
            beneficiary = (NetlinkBeneficiary) intent.getSerializableExtra("Beneficiary");
            bankInput.setText(beneficiary.getBank_name());
            beneficiaryNameInput.setText(beneficiary.getName());
            accountNumberInput.setText(beneficiary.getAccount_no());
            ifscInput.setText(beneficiary.getIfsc());
            mobileNumber = intent.getStringExtra("MobileNumber");
        }

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any change to the amount clears the shown charges and hides the transfer button,
                // so the new amount must be priced before a transfer.
                viewChargesButton.setVisibility(View.VISIBLE);
                chargesLayout.setVisibility(View.GONE);
                transferButton.setVisibility(View.GONE);
                amountText.setText("");
                chargesText.setText("");
            }
        });
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation acts like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
