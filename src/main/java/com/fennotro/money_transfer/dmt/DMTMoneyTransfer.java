/*
 * Runs a money transfer to a beneficiary passed in through the intent, then shows the result on a
 * receipt screen. On creation the form is filled from the intent and the operator list for the
 * beneficiary's IFSC is requested. The user picks a mode and asks for the charges, confirms, and
 * enters a PIN, and only then is the transfer sent. All three server calls report back to
 * onResponse, which uses the shared `request` field to decide how to parse the reply, so that
 * field is set just before each request is executed. Changing the amount or the mode calls
 * resetChargesView, which hides the transfer button again, so a transfer can only follow a charges
 * calculation for the current inputs.
 */
package com.fennotro.money_transfer.dmt;

import app.click.FormUtils;
import app.click.InputHelper;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ResponseStatus;
import app.core.ViewUtils;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.EnterPIN;
import com.fennotro.data.Beneficiary;
import com.fennotro.data.Operator;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import dialogs.ActionDialog;
import dialogs.ConfirmDialog;

import dialogbase.DialogHost;

import dialogmodel.DialogButton;

public class DMTMoneyTransfer extends AppCompatActivity implements ResponseListener {

    // Tells onResponse which request the incoming response belongs to
    public Integer request = 0, getOperator = 1, sendTransaction = 2, calculateFees = 3;

    public TextInputEditText txtBeneficiaryCode, txtBeneficiaryName, txtAccountNumber, txtIFSCCode, txtAmount;
    public Button btnTransfer, btnViewCharges;
    /**
     * Labels for the charge breakdown: the charges response fills them and resetChargesView blanks
     * them. tvMode is different: it holds the selected operator's id, which is sent as operator_id
     * by both the charges request and the transfer request.
     */
    public TextView tvAmount, tvCommissionWithoutGST, tvCommissionWithGST, tvCCF, tvCharges, tvGST, tvTDS , tvChargesGST, tvCommissionGST, tvMode;
    public RoundRectView chargesLayout;
    public AutoCompleteTextView txtMode;

    /**
     * Taken from the intent extra and sent as mobile_number with the transfer; it stays null when
     * the extras are missing.
     */
    public String MobileNumber;
    /**
     * Set only when both extras are present; the success branch of onResponse reads its bank name
     * for the receipt.
     */
    public Beneficiary beneficiary;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_money_transfer);
        getSupportActionBar().setTitle(R.string.dmt);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        txtBeneficiaryCode = findViewById(R.id.txtBeneficiaryCode);
        txtBeneficiaryName = findViewById(R.id.txtBeneficiaryName);
        txtAccountNumber = findViewById(R.id.txtAccountNumber);
        txtIFSCCode = findViewById(R.id.txtIFSCCode);
        btnTransfer = findViewById(R.id.btnTransfer);

        txtAmount = findViewById(R.id.txtAmount);
        btnViewCharges = findViewById(R.id.btnViewCharges);
        chargesLayout = findViewById(R.id.chargesLayout);
        tvAmount = findViewById(R.id.tvAmount);
        tvCommissionWithGST = findViewById(R.id.tvCommissionWithGST);
        tvCCF = findViewById(R.id.tvCCF);
        tvCharges = findViewById(R.id.tvCharges);
        tvGST = findViewById(R.id.tvGST);
        tvCommissionWithoutGST = findViewById(R.id.tvCommissionWithoutGST);
        tvTDS = findViewById(R.id.tvTDS);
        tvChargesGST = findViewById(R.id.tvChargesGST);
        tvCommissionGST = findViewById(R.id.tvCommissionGST);
        tvMode = findViewById(R.id.tvMode);
        txtMode = findViewById(R.id.txtMode);
        TextView TVCCFLABEL = findViewById(R.id.tvCCFLabel);

        LinearLayout chargesDetailsLayout = findViewById(R.id.chargesDetailsLayout);


        Intent intent = getIntent();
        // Both extras are required; without them the fields stay empty, no operator list is loaded
        // and beneficiary remains null.
        if (intent.hasExtra("Beneficiary") && intent.hasExtra("MobileNumber")) {
            beneficiary = (Beneficiary) intent.getSerializableExtra("Beneficiary");
            txtBeneficiaryCode.setText(beneficiary.getBeneficiaryCode());
            txtBeneficiaryName.setText(beneficiary.getBeneficiaryName());
            txtAccountNumber.setText(beneficiary.getAccountNumber());
            txtIFSCCode.setText(beneficiary.getIFSC());
            MobileNumber = intent.getStringExtra("MobileNumber");

            // Must be set before execute so that onResponse parses the reply as the operator list.
            request = getOperator;
            HashMap<String, String> params = new HashMap<>();
            // The bank code sent is the IFSC just copied from the beneficiary, trimmed and
            // encoded.
            params.put("bank_code", AppHelper.encode(txtIFSCCode.getText().toString().trim()));
            new ApiRequest(DMTMoneyTransfer.this, DMTMoneyTransfer.this, ApiUrls.GET_DMT_OPERATORS, params, DMTMoneyTransfer.this, true).execute();
        }

        // Tapping the field opens the full operator list without the user having to type.
        txtMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtMode.showDropDown();
            }
        });

        txtAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Any edit to the amount makes the charges shown stale, so the breakdown is cleared
            // and View Charges must be pressed again before Transfer reappears.
            @Override
            public void afterTextChanged(Editable editable) {
                resetChargesView(DMTMoneyTransfer.this);
            }
        });

        ViewUtils.prepareButtons(btnTransfer, btnViewCharges);

    }

    /**
     * Returns the screen to its state before a calculation: only View Charges is visible, the
     * breakdown is hidden and emptied, and Transfer is hidden. It is called on every amount edit
     * and on every mode selection.
     */
    public static void resetChargesView(DMTMoneyTransfer transfer) {
        transfer.btnViewCharges.setVisibility(View.VISIBLE);
        transfer.chargesLayout.setVisibility(View.GONE);
        transfer.btnTransfer.setVisibility(View.GONE);
        transfer.tvAmount.setText("");
        transfer.tvCommissionWithoutGST.setText("");
        transfer.tvCommissionWithGST.setText("");
        transfer.tvCCF.setText("");
        transfer.tvCharges.setText("");
        transfer.tvGST.setText("");
        transfer.tvTDS.setText("");
        transfer.tvChargesGST.setText("");
        transfer.tvCommissionGST.setText("");
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Nothing happens when isError is true. Otherwise the branch is chosen by the value of
     * `request` at the moment the reply arrives, and JSON errors are printed and swallowed.
     */
    @Override
    public final void onResponse(String response, boolean isError) {
        if(!isError) {
            if (request.compareTo(getOperator) == 0) {
                ArrayList<Operator> operatorList = new ArrayList<>();
                // Each entry needs string operator_id and operator_name keys. If parsing fails
                // partway, the operators read before the failure are still shown, and the list may
                // be empty.
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for(int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        String operator_id = jsonObject.getString("operator_id");
                        String operator_name = jsonObject.getString("operator_name");

                        operatorList.add(new Operator(operator_id, operator_name, "", null));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // ArrayAdapter shows each Operator by its toString() inside the txt view of
                // list_item_1.
                ArrayAdapter<Operator> adapter = new ArrayAdapter<>(DMTMoneyTransfer.this, R.layout.list_item_1, R.id.txt, operatorList);
                txtMode.setAdapter(adapter);
                txtMode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The item is read from the adapter at the clicked position, which matches
                        // the list as currently displayed, including when it has been filtered by
                        // typing.
                        Operator operator = (Operator) txtMode.getAdapter().getItem(i);
                        // Stores the id that the validation checks and both requests read;
                        // choosing a mode also invalidates any charges already shown.
                        tvMode.setText(operator.getOperator_id());
                        resetChargesView(DMTMoneyTransfer.this);
                    }
                });
            }
            else if(request.compareTo(sendTransaction) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // Only TRANSACTION_SUCCESSFUL opens the receipt and TRANSACTION_FAILED shows
                    // the server message; any other status does nothing.
                    if (status.equals(ResponseStatus.TRANSACTION_SUCCESSFUL.toString())) {

                        String referenceNumber = "", requestID = "";
                        // The details object is optional; when it is absent, the reference number
                        // and request id are passed as empty strings.
                        if(jsonObject.has("details")) {
                            JSONObject details = jsonObject.getJSONObject("details");
                            referenceNumber = details.getString("ref_no");
                            requestID = details.getString("txn_id");
                        }

                        String totalSuccess = jsonObject.getString("success");
                        String totalFailed = jsonObject.getString("failed");

                        // errors is required, and if it is missing the receipt is never opened.
                        // Its entries are joined with newlines and no leading one, so ["A","B"]
                        // becomes "A\nB".
                        JSONArray errors = jsonObject.getJSONArray("errors");
                        String message = "";
                        for(int i = 0; i < errors.length(); i++) {
                            if(!message.equals("")) {
                                message += "\n";
                            }
                            message += errors.getString(i);
                        }

                        // The receipt gets the form values as they appear now, including the
                        // displayed mode text and the CCF from the last charges calculation.
                        Intent intent = new Intent(DMTMoneyTransfer.this, DMTReceipt.class);
                        intent.putExtra("BeneficiaryCode", txtBeneficiaryCode.getText().toString().trim());
                        intent.putExtra("BeneficiaryName", txtBeneficiaryName.getText().toString().trim());
                        intent.putExtra("AccountNumber", txtAccountNumber.getText().toString().trim());
                        intent.putExtra("Bank", beneficiary.getBankname());
                        intent.putExtra("IFSCode", txtIFSCCode.getText().toString().trim());
                        intent.putExtra("Mode", txtMode.getText().toString().trim());
                        intent.putExtra("Amount", txtAmount.getText().toString().trim());
                        intent.putExtra("ReferenceNumber", referenceNumber);
                        intent.putExtra("RequestID", requestID);
                        intent.putExtra("Message", message);
                        intent.putExtra("SuccessAmount", totalSuccess);
                        intent.putExtra("FailedAmount", totalFailed);
                        intent.putExtra("CCF", tvCCF.getText().toString().trim());
                        intent.putExtra("Status", getResources().getString(R.string.success));
                        startActivity(intent);

                        // Text that fails to parse counts as zero on either side.
                        BigDecimal totalUserAmount = BigDecimal.ZERO, totalSuccessAmount = BigDecimal.ZERO;
                        try {
                            totalUserAmount = new BigDecimal(txtAmount.getText().toString().trim());
                        } catch (Exception e) { }
                        try {
                            totalSuccessAmount = new BigDecimal(totalSuccess);
                        } catch (Exception e) { }

                        // compareTo ignores scale, so an entered "500" matches a success amount of
                        // "500.00" and the message is shown; a partial success such as 300 of 500
                        // shows no message.
                        if(totalUserAmount.compareTo(totalSuccessAmount) == 0) {
                            AppHelper.showMessage(DMTMoneyTransfer.this, getResources().getString(R.string.amount_transferred_successfully));
                        }

                        // Finishing after the receipt is started means going back from the receipt
                        // does not return to this form.
                        finish();
                    }
                    else if(status.equals(ResponseStatus.TRANSACTION_FAILED.toString())) {
                        String message = jsonObject.getString("message");
                        AppHelper.showMessage(DMTMoneyTransfer.this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if(request.compareTo(calculateFees) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if(status.equals(ResponseStatus.SUCCESS.toString())) {
                        // On success the fee figures are nested in a "message" object, while on
                        // FAILED "message" is read as a plain string.
                        jsonObject = jsonObject.getJSONObject("message");

                        String amount = jsonObject.getString("amount");
                        BigDecimal mAmount;
                        // An amount that cannot be parsed is shown as 0.00; HALF_UP rounding turns
                        // 10.005 into 10.01.
                        try {
                            mAmount = new BigDecimal(amount);
                        } catch (Exception e) {
                            mAmount = BigDecimal.ZERO;
                        }
                        tvAmount.setText(mAmount.setScale(2, RoundingMode.HALF_UP).toPlainString());

                        // A missing key throws here, before any breakdown label is set (only
                        // tvAmount has changed), and the breakdown and Transfer stay hidden.
                        String ccf = jsonObject.getString("ccf");
                        String charges = jsonObject.getString("ezypay_charges");
                        String gst = jsonObject.getString("gst");
                        String commissionWithoutGST = jsonObject.getString("commission_without_gst");
                        String commissionWithGST = jsonObject.getString("commission_with_gst");
                        String tds = jsonObject.getString("tds");
                        String chargesGST = jsonObject.getString("charges_gst");
                        String commissionGST = jsonObject.getString("commission_gst");

                        // Each figure is parsed the same way: a non-numeric value becomes zero and
                        // is displayed as 0.00.
                        BigDecimal mCCF, mCharges, mGST, mCommissionWithoutGST, mCommissionWithGST, mTDS, mChargesGST, mCommissionGST;

                        try {
                            mCCF = new BigDecimal(ccf);
                        } catch (Exception e) {
                            mCCF = BigDecimal.ZERO;
                        }
                        try {
                            mCharges = new BigDecimal(charges);
                        } catch (Exception e) {
                            mCharges = BigDecimal.ZERO;
                        }
                        try {
                            mGST = new BigDecimal(gst);
                        } catch (Exception e) {
                            mGST = BigDecimal.ZERO;
                        }
                        try {
                            mCommissionWithoutGST = new BigDecimal(commissionWithoutGST);
                        } catch (Exception e) {
                            mCommissionWithoutGST = BigDecimal.ZERO;
                        }
                        try {
                            mCommissionWithGST = new BigDecimal(commissionWithGST);
                        } catch (Exception e) {
                            mCommissionWithGST = BigDecimal.ZERO;
                        }
                        try {
                            mTDS = new BigDecimal(tds);
                        } catch (Exception e) {
                            mTDS = BigDecimal.ZERO;
                        }
                        try {
                            mChargesGST = new BigDecimal(chargesGST);
                        } catch (Exception e) {
                            mChargesGST = BigDecimal.ZERO;
                        }
                        try {
                            mCommissionGST = new BigDecimal(commissionGST);
                        } catch (Exception e) {
                            mCommissionGST = BigDecimal.ZERO;
                        }

                        tvCCF.setText(mCCF.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        tvCharges.setText(mCharges.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        tvGST.setText(mGST.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        tvCommissionWithoutGST.setText(mCommissionWithoutGST.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        tvCommissionWithGST.setText(mCommissionWithGST.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        tvTDS.setText(mTDS.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        tvChargesGST.setText(mChargesGST.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        tvCommissionGST.setText(mCommissionGST.setScale(2, RoundingMode.HALF_UP).toPlainString());

                        // This is the only place that makes Transfer visible, and only after a
                        // successful calculation.
                        btnViewCharges.setVisibility(View.GONE);
                        chargesLayout.setVisibility(View.VISIBLE);
                        btnTransfer.setVisibility(View.VISIBLE);
                    }
                    else if(status.equals(ResponseStatus.FAILED.toString())) {
                        String message = jsonObject.getString("message");
                        // The localized failure text and the server message are joined with a
                        // single space.
                        AppHelper.showMessage(DMTMoneyTransfer.this, getResources().getString(R.string.failed_to_calculate_charges) + " " + message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 9874 is the request code of the PIN entry screen started from onTransferClick
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The PIN screen reports its outcome through a boolean Status extra, which counts as false
        // when missing; a null result or a cancelled screen sends nothing.
        if(requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            boolean isSuccess =  FormUtils.getBooleanExtra(data, "Status", false);
            if(isSuccess) {
                // Routes the reply to the transfer branch of onResponse.
                request =  sendTransaction;
                HashMap<String, String> params = new HashMap<>();
                params.put("mobile_number", AppHelper.encode(MobileNumber));
                // Each field is added under the key the transfer endpoint reads, and the operator
                // id comes from tvMode rather than from the mode text.
                FormUtils.putInputText(txtBeneficiaryCode, params,"bene_code");
                FormUtils.putInputText(txtAccountNumber, params,"account_number");
                FormUtils.putInputText(txtIFSCCode, params,"ifsc");
                FormUtils.putViewText(tvMode, params,"operator_id");
                params.put("amount", AppHelper.encode(txtAmount.getText().toString().trim()));
                new ApiRequest(DMTMoneyTransfer.this, DMTMoneyTransfer.this, ApiUrls.DMT_TRANSFER, params, DMTMoneyTransfer.this, true).execute();
            }
        }
    }

    /**
     * Runs the checks in order and reports only the first one that fails. The transfer itself is
     * not sent here: Yes closes the dialog and opens the PIN screen, and the request waits for
     * onActivityResult.
     */
    public void onTransferClick(View view) {
        BigDecimal totalAmount;
        try {
            // An empty or non-numeric amount becomes zero, so the amount check below rejects it
            // instead of throwing.
            totalAmount = new BigDecimal(txtAmount.getText().toString().trim());
        } catch (Exception e) {
            totalAmount = BigDecimal.ZERO;
        }

        Boolean isValid = true;
        if(FormUtils.isTextEqual(txtBeneficiaryCode, "")) {
            isValid = false;
            AppHelper.showMessage(DMTMoneyTransfer.this, getResources().getString(R.string.please_enter_beneficiary_code));
        }
        else if(FormUtils.isTextEqual(txtBeneficiaryName, "")) {
            isValid = false;
            AppHelper.showMessage(DMTMoneyTransfer.this, getResources().getString(R.string.please_enter_beneficiary_name));
        }
        else if(FormUtils.isTextEqual(txtAccountNumber, "")) {
            isValid = false;
            AppHelper.showMessage(DMTMoneyTransfer.this, getResources().getString(R.string.please_enter_account_number));
        }
        else if(InputHelper.textEquals(tvMode, "0")) {
            isValid = false;
            AppHelper.showMessage(DMTMoneyTransfer.this, getResources().getString(R.string.please_select_mode));
        }
        else if(totalAmount.compareTo(BigDecimal.ZERO) < 1) {
            isValid = false;
            // Amount errors appear on the field itself, while the other checks use a message.
            txtAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtAmount.requestFocus();
        }

        if(isValid) {
            String title = getResources().getString(R.string.dmt);
            String message = getResources().getString(R.string.are_you_sure_you_want_to_transfer);

            ConfirmDialog dialog = new ConfirmDialog(
                    DMTMoneyTransfer.this,
                    title,
                    message,
                    false,
                    new DialogButton(getResources().getString(R.string.yes),R.drawable.ic_baseline_check_30, new ActionDialog.DialogActionListener() {
                        @Override
                        public void onAction(DialogHost dialogHost) {
                            ((ActionDialog) dialogHost).dismiss();

                            Intent intent = new Intent(DMTMoneyTransfer.this, EnterPIN.class);
                            // These extras tell the PIN screen what kind of service it is
                            // confirming.
                            intent.putExtra("isRecharge", true);
                            intent.putExtra("ServiceType", "DMT");
                            startActivityForResult(intent, 9874);
                        }
                    }),
                    new DialogButton(
                            getResources().getString(R.string.no),
                            R.drawable.ic_baseline_close_24,
                            new DismissListener()
                    )
            );
            dialog.show();
        }
    }

    /**
     * Checks only the mode and a positive amount, with the same rules as onTransferClick, and then
     * asks the server for the charge breakdown. The reply is handled by the calculateFees branch
     * of onResponse.
     */
    public void onViewChargesClick(View view) {
        BigDecimal totalAmount;
        try {
            totalAmount = new BigDecimal(txtAmount.getText().toString().trim());
        } catch (Exception e) {
            totalAmount = BigDecimal.ZERO;
        }

        Boolean isValid = true;
        if(InputHelper.textEquals(tvMode, "0")) {
            isValid = false;
            AppHelper.showMessage(DMTMoneyTransfer.this, getResources().getString(R.string.please_select_mode));
        }
        else if(totalAmount.compareTo(BigDecimal.ZERO) < 1) {
            isValid = false;
            txtAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtAmount.requestFocus();
        }

        if(isValid) {
            request = calculateFees;
            HashMap<String, String> params = new HashMap<>();
            // The charges are calculated from the operator id and the amount alone.
            FormUtils.putViewText(tvMode, params, "operator_id");
            params.put("amount", AppHelper.encode(txtAmount.getText().toString().trim()));
            new ApiRequest(DMTMoneyTransfer.this, DMTMoneyTransfer.this, ApiUrls.DMT_CHARGES, params, DMTMoneyTransfer.this, true).execute();
        }
    }
}
