/*
 * Runs one money transfer to a beneficiary passed in by intent. The user picks IMPS or NEFT and an
 * amount and fetches the charges from the server, then confirms and enters a PIN in EnterPIN. The
 * encrypted transfer request is sent only when the PIN result is positive. The charges and
 * transfer requests share one onResponse, so currentRequest records which one is in flight and
 * chooses how the reply is parsed. Editing the amount hides the charges and the transfer section
 * again, and a transfer reply with status "1" or "3" opens DMTReceipt and closes this screen.
 */
package com.fennotro.money_transfer.dmt.teldevik;

import app.click.FormUtils;
import app.click.InputHelper;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.EnterPIN;
import com.fennotro.money_transfer.dmt.DMTReceipt;
import com.fennotro.money_transfer.dmt.teldevik.data.TeldevikBeneficiary;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import listeners.DateSetListener;

import org.json.JSONObject;

import dialogs.ActionDialog;
import dialogs.ConfirmDialog;

import dialogbase.DialogHost;
import dialogmodel.DialogButton;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ViewUtils;

import network.NetworkUtils;

import modes.TransferModes;

public class TeldevikMoneyTransfer extends AppCompatActivity implements ResponseListener {

    public Button transferButton, viewChargesButton;
    public TextInputLayout remitterMobileLayout;
    public TextInputEditText remitterMobileField, beneficiaryNameField, accountNumberField, ifscField,
            birthDateField, addressField, pincodeField, amountField, beneficiaryBankField, remarkField;
    public TextView amountView, chargesView;
    public RoundRectView chargesCard;
    public AutoCompleteTextView modeField;
    public LinearLayout transferLayout;
    /**
     * Set only from the "Beneficiary" extra in onCreate. It stays null when either extra is
     * missing, and onTransferClick rejects that case.
     */
    public TeldevikBeneficiary beneficiary;
    /**
     * currentRequest tells onResponse which reply to expect: DEFAULT_STATE before any request,
     * then chargesRequest or transferRequest. It is assigned just before each ApiRequest is
     * executed.
     */
    public static final int DEFAULT_STATE = 0;
    public Integer currentRequest = DEFAULT_STATE;
    public final Integer chargesRequest = 1;
    public final Integer transferRequest = 2;

    /**
     * Maps the dropdown text to a TransferModes code by comparing it with the localized IMPS and
     * NEFT labels. Text that matches neither, including empty text, returns 0.
     */
    public final Integer getModeCode() {
        Integer mode = 0;
        String enteredMode = InputHelper.getTrimmedText(modeField);
        if (enteredMode.equals(getResources().getString(R.string.imps))) {
            mode = TransferModes.IMPS;
        } else if (enteredMode.equals(getResources().getString(R.string.neft))) {
            mode = TransferModes.NEFT;
        }
        return mode;
    }

    @Override
    public void onResponse(String response, boolean error) {
        if (!error) {
            // compareTo compares the boxed Integer values. While currentRequest is still
            // DEFAULT_STATE, neither branch matches and the reply is ignored.
            if (currentRequest.compareTo(chargesRequest) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        // On success, "message" holds an object with amount and charges, while the
                        // failure branch below reads it as a plain string.
                        JSONObject data = jsonObject.getJSONObject("message");
                        String amount = data.getString("amount");
                        BigDecimal amt;
                        try {
                            // An unparseable value becomes zero. The display uses two decimals
                            // rounded HALF_UP, so "12.345" shows "12.35" and "5" shows "5.00".
                            amt = new BigDecimal(amount);
                        } catch (Exception e) {
                            amt = BigDecimal.ZERO;
                        }
                        amountView.setText(amt.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        String charges = data.getString("charges");
                        BigDecimal chrgs;
                        try {
                            chrgs = new BigDecimal(charges);
                        } catch (Exception e) {
                            chrgs = BigDecimal.ZERO;
                        }
                        chargesView.setText(chrgs.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        // This is the only place transferLayout is made visible, and the View
                        // Charges button is hidden in the same step.
                        viewChargesButton.setVisibility(View.GONE);
                        chargesCard.setVisibility(View.VISIBLE);
                        transferLayout.setVisibility(View.VISIBLE);
                    } else {
                        String message = jsonObject.getString("message");
                        // The server's failure text is appended after a localized prefix.
                        AppHelper.showMessage(this, getResources().getString(R.string.failed_to_calculate_charges) + " " + message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (currentRequest.compareTo(transferRequest) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    // The message is shown for every parsed status, before the status is checked.
                    AppHelper.showMessage(this, message);
                    // Statuses "1" and "3" both lead to the receipt with the localized success
                    // label. Any other status leaves the filled form in place.
                    if (status.equals("1") || status.equals("3")) {
                        String referenceNumber = jsonObject.getString("rrn");
                        String requestID = jsonObject.getString("txn_id");
                        // Receipt values come from the form and the beneficiary, plus rrn and
                        // txn_id from the reply. The whole amount is reported as successful with
                        // FailedAmount "0", and CCF is the charges text shown after the lookup.
                        Intent intent = new Intent(TeldevikMoneyTransfer.this, DMTReceipt.class);
                        intent.putExtra("BeneficiaryCode", beneficiary.getBene_id());
                        intent.putExtra("BeneficiaryName", beneficiaryNameField.getText().toString().trim());
                        intent.putExtra("AccountNumber", accountNumberField.getText().toString().trim());
                        intent.putExtra("Bank", beneficiary.getBankname());
                        intent.putExtra("IFSCode", ifscField.getText().toString().trim());
                        intent.putExtra("Mode", modeField.getText().toString().trim());
                        intent.putExtra("Amount", amountField.getText().toString().trim());
                        intent.putExtra("ReferenceNumber", referenceNumber);
                        intent.putExtra("RequestID", requestID);
                        intent.putExtra("Message", message);
                        intent.putExtra("SuccessAmount", amountField.getText().toString().trim());
                        intent.putExtra("FailedAmount", "0");
                        intent.putExtra("CCF", chargesView.getText().toString().trim());
                        intent.putExtra("Status", getResources().getString(R.string.success));
                        startActivity(intent);
                        // Finishing here means back navigation from the receipt does not return to
                        // this form.
                        finish();
                    }
                } catch (Exception e) {
                    // A reply without rrn or txn_id ends here after its message was shown, and no
                    // receipt opens.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the PIN entry screen
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            if (FormUtils.getBooleanExtra(data, "Status", false)) {
                HashMap<String, String> params = new HashMap<>();
                // FormUtils.putTextParam fills mobile_number, pincode and amount from their
                // fields; every other value is encrypted inline with AppHelper.encryptString.
                FormUtils.putTextParam(remitterMobileField, params, "mobile_number");
                FormUtils.putTextParam(pincodeField, params, "pincode");
                params.put("address", AppHelper.encryptString(addressField.getText().toString().trim()));
                // The birth date is converted from the display form dd/MM/yyyy to yyyy-MM-dd, so
                // "05/03/1990" becomes "1990-03-05". If parsing fails, dob stays "" and is still
                // sent.
                String dob = "";
                try {
                    Date date = new SimpleDateFormat("dd/MM/yyyy").parse(birthDateField.getText().toString().trim());
                    dob = new SimpleDateFormat("yyyy-MM-dd").format(date);
                } catch (Exception ignored) {
                }
                params.put("dob", AppHelper.encryptString(dob));
                // Beneficiary details are taken from the intent object, not from the form fields
                // filled from it.
                params.put("bene_id", AppHelper.encryptString(beneficiary.getBene_id()));
                params.put("mode", AppHelper.encryptString(getModeCode().toString()));
                FormUtils.putTextParam(amountField, params, "amount");
                params.put("bene_name", AppHelper.encryptString(beneficiary.getName()));
                params.put("bank_name", AppHelper.encryptString(beneficiary.getBankname()));
                params.put("account_number", AppHelper.encryptString(beneficiary.getAccno()));
                params.put("ifsc", AppHelper.encryptString(beneficiary.getIfsc()));
                params.put("bank_id", AppHelper.encryptString(beneficiary.getBankid()));
                params.put("remark", AppHelper.encryptString(remarkField.getText().toString().trim()));
                // The device's IP address from NetworkUtils is sent encrypted with the request.
                params.put("ip", AppHelper.encryptString(NetworkUtils.getIpAddress(this)));
                // Set before execute so the reply is parsed by the transfer branch of onResponse.
                currentRequest = transferRequest;
                new ApiRequest(TeldevikMoneyTransfer.this, TeldevikMoneyTransfer.this, ApiUrls.TELDEVIK_TRANSFER, params, this, true).execute();
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure: beneficiary, mode, positive amount, birth
     * date, address, six-character pincode, then remark. Amount text that does not parse counts as
     * zero.
     */
    public void onTransferClick(View view) {
        BigDecimal amt;
        try {
            amt = new BigDecimal(amountField.getText().toString().trim());
        } catch (Exception e) {
            amt = BigDecimal.ZERO;
        }
        Boolean isValid = true;

        if (beneficiary == null) {
            isValid = false;
            AppHelper.showMessage(this, getResources().getString(R.string.please_select_beneficiary));
        } else if (InputHelper.textEquals(modeField, "")) {
            isValid = false;
            AppHelper.showMessage(this, getResources().getString(R.string.please_select_mode));
        } else if (amt.compareTo(BigDecimal.ZERO) < 1) {
            isValid = false;
            amountField.setError(getResources().getString(R.string.please_enter_amount));
            amountField.requestFocus();
        } else if (FormUtils.isTextEqual(birthDateField, "")) {
            isValid = false;
            AppHelper.showMessage(this, getResources().getString(R.string.please_enter_birth_date));
        } else if (FormUtils.isTextEqual(addressField, "")) {
            isValid = false;
            addressField.setError(getResources().getString(R.string.please_enter_address));
            addressField.requestFocus();
        } else if (FormUtils.isTextEqual(pincodeField, "")) {
            isValid = false;
            pincodeField.setError(getResources().getString(R.string.please_enter_pincode));
            pincodeField.requestFocus();
        } else if (FormUtils.getTextLength(pincodeField) != 6) {
            isValid = false;
            pincodeField.setError(getResources().getString(R.string.please_enter_valid_pincode));
            pincodeField.requestFocus();
        } else if (FormUtils.isTextEqual(remarkField, "")) {
            isValid = false;
            remarkField.setError(getResources().getString(R.string.please_enter_remark));
            remarkField.requestFocus();
        }

        if (isValid) {
            String title = getResources().getString(R.string.dmt);
            String message = getResources().getString(R.string.are_you_sure_you_want_to_transfer);
            // "Yes" closes the dialog and starts EnterPIN for result 9874 with ServiceType
            // TELDEVIK_DMT. "No" uses CancelAction, which only dismisses.
            ConfirmDialog dialog = new ConfirmDialog(this, title, message, false, new DialogButton(getResources().getString(R.string.yes), R.drawable.ic_baseline_check_30, new ActionDialog.DialogActionListener() {
                @Override
                public void onAction(DialogHost dialog) {
                    ((ActionDialog) dialog).dismiss();
                    Intent intent = new Intent(TeldevikMoneyTransfer.this, EnterPIN.class);
                    intent.putExtra("isRecharge", true);
                    intent.putExtra("ServiceType", "TELDEVIK_DMT");
                    startActivityForResult(intent, 9874);
                }
            }), new DialogButton(getResources().getString(R.string.no), R.drawable.ic_baseline_close_24, new CancelAction()));
            dialog.show();
        }
    }

    /**
     * Needs only a mode and a positive amount; the same fallback to zero for unparseable amounts
     * applies as in onTransferClick.
     */
    public void onViewChargesClick(View view) {
        BigDecimal amt;
        try {
            amt = new BigDecimal(amountField.getText().toString().trim());
        } catch (Exception e) {
            amt = BigDecimal.ZERO;
        }
        Boolean isValid = true;
        if (InputHelper.textEquals(modeField, "")) {
            isValid = false;
            AppHelper.showMessage(this, getResources().getString(R.string.please_select_mode));
        } else if (amt.compareTo(BigDecimal.ZERO) < 1) {
            isValid = false;
            amountField.setError(getResources().getString(R.string.please_enter_amount));
            amountField.requestFocus();
        }
        if (isValid) {
            // Set before the request is built so the reply is read as a charges reply.
            currentRequest = chargesRequest;
            HashMap<String, String> params = new HashMap<>();
            // The mode is sent as the numeric code from getModeCode, and the amount as the trimmed
            // text rather than the parsed BigDecimal.
            params.put("mode", AppHelper.encryptString(getModeCode().toString()));
            params.put("amount", AppHelper.encryptString(amountField.getText().toString().trim()));
            new ApiRequest(TeldevikMoneyTransfer.this, TeldevikMoneyTransfer.this, ApiUrls.TELDEVIK_CHARGES, params, this, true).execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teldevik_money_transfer);
        getSupportActionBar().setTitle(R.string.dmt);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        remitterMobileLayout = findViewById(R.id.txtILRemitterMobile);
        remitterMobileField = findViewById(R.id.txtRemitterMobile);
        beneficiaryNameField = findViewById(R.id.txtBeneficiaryName);
        beneficiaryBankField = findViewById(R.id.txtBeneficiaryBank);
        accountNumberField = findViewById(R.id.txtAccountNumber);
        ifscField = findViewById(R.id.txtIFSCCode);
        birthDateField = findViewById(R.id.txtBirthDate);
        addressField = findViewById(R.id.txtAddress);
        pincodeField = findViewById(R.id.txtPincode);
        amountField = findViewById(R.id.txtAmount);
        transferButton = findViewById(R.id.btnTransfer);
        viewChargesButton = findViewById(R.id.btnViewCharges);
        amountView = findViewById(R.id.tvAmount);
        chargesView = findViewById(R.id.tvCharges);
        chargesCard = findViewById(R.id.chargesLayout);
        modeField = findViewById(R.id.txtMode);
        transferLayout = findViewById(R.id.transferLayout);
        remarkField = findViewById(R.id.txtRemark);

        Intent intent = getIntent();
        // Both extras are required. If either is missing, the form stays empty and beneficiary
        // stays null.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("Beneficiary")) {
            String mobileNumber = intent.getStringExtra("MobileNumber");
            remitterMobileField.setText(mobileNumber);
            beneficiary = (TeldevikBeneficiary) intent.getSerializableExtra("Beneficiary");
            beneficiaryNameField.setText(beneficiary.getName());
            beneficiaryBankField.setText(beneficiary.getBankname());
            accountNumberField.setText(beneficiary.getAccno());
            ifscField.setText(beneficiary.getIfsc());
        }

        // The remitter mobile layout is hidden, but its field still holds the number, and that
        // text is sent as mobile_number with the transfer.
        remitterMobileLayout.setVisibility(View.GONE);

        birthDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at today's date, or at the date already in the field. If
                // parsing fails, it uses the date that FormUtils.handleParseException returns.
                Calendar cal = Calendar.getInstance();
                if (!FormUtils.isTextEqual(birthDateField, "")) {
                    Date date;
                    try {
                        date = new SimpleDateFormat("dd/MM/yyyy").parse(birthDateField.getText().toString().trim());
                    } catch (ParseException e) {
                        date = FormUtils.handleParseException(e);
                    }
                    cal.setTime(date);
                }

                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);

                // The chosen date goes to a DateSetListener bound to birthDateField, and
                // InputHelper.setMaxDateAndShow receives both the picker and the dialog.
                DatePickerDialog datePickerDialog = new DatePickerDialog(TeldevikMoneyTransfer.this, new DateSetListener(birthDateField), year, month, day);
                InputHelper.setMaxDateAndShow(datePickerDialog.getDatePicker(), datePickerDialog);
            }
        });

        // The list is built from the same string resources that getModeCode compares against, so a
        // selected entry always maps to a non-zero code.
        ArrayList<String> modes = new ArrayList<>();
        modes.add(getResources().getString(R.string.imps));
        modes.add(getResources().getString(R.string.neft));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(TeldevikMoneyTransfer.this, R.layout.list_item_1, R.id.txt, modes);
        modeField.setAdapter(adapter);
        modeField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap shows the whole list, so a mode can be picked without typing.
                modeField.showDropDown();
            }
        });

        // Charges must be fetched again after the amount changes
        amountField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Restores the state from before the charges lookup and clears the old figures, so
                // charges that were shown never apply to a different amount.
                viewChargesButton.setVisibility(View.VISIBLE);
                chargesCard.setVisibility(View.GONE);
                transferLayout.setVisibility(View.GONE);
                amountView.setText("");
                chargesView.setText("");
            }
        });

        // ViewUtils.setupButtons is applied to both action buttons together.
        ViewUtils.setupButtons(transferButton, viewChargesButton);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation goes through onBackPressed first, then returns the result of the
        // superclass call.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
