/*
 * Runs a screen where the user files a request to have funds credited, choosing source and
 * destination banks, payment date, payment mode, reference number, amount and remark. On creation
 * it chains three server calls through the single onResponse callback: destination banks, then the
 * minimum amount lock, then the user's own source banks. The shared pendingStage field tells each
 * reply apart. If no source bank comes back, it opens AddBank and reloads the list once that
 * screen returns RESULT_OK. onSendRequestClick validates the form in a fixed order, formats and
 * encrypts some fields, posts the request and closes the screen only on a success reply.
 */
package com.fennotro.wallet;

import app.click.FormUtils;
import app.click.InputHelper;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.Bank;
import app.core.ButtonUtils;
import app.core.Constants;
import app.core.ResponseListener;
import core.ResponseMessages;
import app.wallet.ui.FundRequestDateListener;
import app.wallet.ui.FundRequestDropdownListener;
import app.wallet.ui.FundRequestItemClickListener;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.other_services.AddBank;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own ResponseListener, so every ApiRequest started here passes this activity as the
 * listener and reports back into onResponse.
 */
public class FundRequest extends AppCompatActivity implements ResponseListener {

    /**
     * Source banks from the latest FROM_BANKS reply. Each reload replaces the list rather than
     * appending to it, and onSendRequestClick checks the typed source bank against it.
     */
    public ArrayList<Bank> banks = new ArrayList<>();
    public static final int defaultIndex = 0;
    /**
     * These labels hold the selected bank ids and the payment mode code as text.
     * onSendRequestClick treats the text "0" as nothing selected and sends these values, not the
     * visible dropdown text, as request parameters.
     */
    public TextView fromBankView, toBankView, paymentModeView;
    public AutoCompleteTextView fromBankInput, toBankInput, paymentModeInput;
    public TextInputEditText paymentDateInput, transactionNumberInput, amountInput, remarkInput;
    public TextInputLayout transactionNumberLayout, amountLayout;
    public Button sendRequestButton;
    // Current request stage; decides how onResponse reads the reply
    public Integer pendingStage = 0;
    /**
     * Stage tags only need to be distinct and their numbers carry no order. onResponse matches
     * them by value with compareTo rather than comparing boxed Integer references.
     */
    public final Integer stageToBanks = 1;
    public final Integer stageFromBanks = 8;
    public final Integer stageFundLock = 7;
    /**
     * Labels offered in the payment mode dropdown, in display order; the item click handler maps
     * each label to a numeric mode code.
     */
    public ArrayList<String> paymentModes;
    public final Integer stageSendRequest = 2;
    public final Integer stageLimits = 3;
    /**
     * Minimum amount as plain text. It stays empty until a lock or limits reply fills it, and
     * onSendRequestClick reads an empty value as a minimum of zero.
     */
    public String minAmount = "";
    public String maxAmount = "";
    /**
     * Set from the isDMT intent extra; when true the sent request carries an extra
     * fund_request_type parameter.
     */
    public Boolean isDmt = false;

    @Override
    public final void onResponse(String response, boolean isError) {
        // Error replies are ignored entirely: no stage advances and no message is shown, so a
        // failed call in the start-up chain leaves the later lists unloaded.
        if(!isError) {
            if(pendingStage.compareTo(stageFromBanks) == 0) {
                // The list is replaced before parsing, so a reply that fails part way leaves only
                // the banks read so far, or none.
                banks = new ArrayList<>();
                try {
                    JSONArray jArray = new JSONArray(response);
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject obj = jArray.getJSONObject(i);
                        // Source bank entries take their code from bank_id, while destination
                        // entries take it from id.
                        String bank_code = obj.getString("bank_id");
                        String bank_name = obj.getString("name");
                        Bank bank = new Bank(bank_code, bank_name);
                        banks.add(bank);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ArrayAdapter<Bank> adapter = new ArrayAdapter<>(FundRequest.this,
                        R.layout.list_item, R.id.txt, banks);
                fromBankInput.setAdapter(adapter);
                // Typed suggestions appear only after three characters. The click listener set in
                // onCreate calls showDropDown, which opens the list without waiting for typed
                // text.
                fromBankInput.setThreshold(3);
                fromBankInput.setOnItemClickListener(new FundRequestItemClickListener(FundRequest.this));

                // An empty list, including one left empty by a parse failure, sends the user to
                // AddBank. onActivityResult matches request code 1 to reload the list afterwards.
                if(banks.size() == 0) {
                    Intent intent = new Intent(FundRequest.this, AddBank.class);
                    intent.putExtra("isFundRequest", true);
                    startActivityForResult(intent, 1);
                }
            } else if(pendingStage.compareTo(stageToBanks) == 0) {
                ArrayList<Bank> toBanks = new ArrayList<>();
                try {
                    JSONArray jArray = new JSONArray(response);
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject obj = jArray.getJSONObject(i);
                        String id = obj.getString("id");
                        String name = obj.getString("name");
                        Bank bank = new Bank(id, name);
                        toBanks.add(bank);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ArrayAdapter<Bank> adapter = new ArrayAdapter<>(FundRequest.this,
                        R.layout.list_item, R.id.txt, toBanks);
                toBankInput.setAdapter(adapter);
                toBankInput.setOnItemClickListener(new FundRequestDropdownListener(FundRequest.this));

                // The stage must be set before the next call starts, because each reply is routed
                // by whatever pendingStage holds when it arrives.
                pendingStage = stageFundLock;
                HashMap<String, String> params = new HashMap<>();
                // The lock call sends no parameters; its reply is handled by the lock branch
                // below.
                new ApiRequest(FundRequest.this, FundRequest.this, ApiUrls.FUND_REQUEST_LOCK, params,
                        FundRequest.this, Boolean.TRUE).execute();
            } else if(pendingStage.compareTo(stageFundLock) == 0) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    BigDecimal bd;
                    try {
                        // A missing key or a value that is not a number falls back to zero, so the
                        // helper text then shows a minimum of 0.
                        bd = new BigDecimal(jObj.getString("fund_request_lock"));
                    } catch (Exception e) {
                        bd = BigDecimal.ZERO;
                    }
                    // stripTrailingZeros with toPlainString turns "500.00" into "500" and "1000"
                    // into "1000" rather than "1E+3". This keeps the helper text readable and lets
                    // onSendRequestClick parse the value as a Double.
                    minAmount = bd.stripTrailingZeros().toPlainString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even when parsing failed, in which case it shows whatever minAmount already
                // held.
                amountLayout.setHelperText(getResources().getString(R.string.inst_1, minAmount));

                // fetchFundLock requests the source banks, the last step of the start-up chain of
                // destination banks, then minimum lock, then source banks.
                fetchFundLock();
            } else if(pendingStage.compareTo(stageSendRequest) == 0) {
                // The reply is compared with the known message strings. Any other text is ignored,
                // leaving the form open with no message.
                if(response.equals(ResponseMessages.FUND_REQUEST_SENT.toString())) {
                    Integer toastType = Constants.SUCCESS;
                    AppHelper.showToast(FundRequest.this, getResources().getString(R.string.fund_request_sent_successfully));
                    // The screen closes only after success, so a failed or duplicate request
                    // leaves the entries in place for another attempt.
                    finish();
                } else if(response.equals(ResponseMessages.FUND_REQUEST_FAILED.toString())) {
                    Integer toastType = Constants.ERROR;
                    AppHelper.showToast(FundRequest.this, getResources().getString(R.string.unable_to_send_fund_request));
                } else if(response.equals(ResponseMessages.FUND_REQUEST_EXISTS.toString())) {
                    Integer toastType = Constants.WARNING;
                    // The duplicate message is filled with the reference field's current hint, so
                    // its wording follows the selected mode, such as cheque number or bank UTR
                    // number.
                    AppHelper.showToast(FundRequest.this, String.format(getResources().getString(R.string.fund_request_already_exists), transactionNumberLayout.getHint().toString().trim()));
                }
            } else if(pendingStage.compareTo(stageLimits) == 0) {
                try {
                    JSONArray jArray = new JSONArray(response);
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject obj = jArray.getJSONObject(i);
                        String pMode = obj.getString("payment_mode");
                        String min = obj.getString("min_amount");
                        String max = obj.getString("max_amount");
                        // Only the first entry for payment mode 6 is used. Without such an entry,
                        // minAmount and maxAmount keep their previous values.
                        if(pMode.equals(String.valueOf(6))) {
                            minAmount = min;
                            maxAmount = max;
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Shows the minimum and maximum on two lines, then continues to the source bank
                // load as the lock branch does.
                amountLayout.setHelperText(getResources().getString(R.string.inst_1, minAmount)+"\n"+getResources().getString(R.string.inst_6, maxAmount));

                fetchFundLock();
            }
        }
    }

    /**
     * Validates the form top to bottom and stops at the first failure. Dropdown and date problems
     * show a toast, while text fields get a field error and focus. Only when every check passes
     * does it build the parameters and send them.
     */
    public void onSendRequestClick(View view) {
        String amt = InputHelper.getTrimmedText(amountInput);
        String mode = paymentModeView.getText().toString().trim();
        Double amount, MINAmount;

        try{
            // Empty or non-numeric text becomes 0.0, which the amount check below then rejects as
            // missing.
            amount = Double.parseDouble(amt);
        } catch (Exception e) {
            amount = 0.0;
        }
        try{
            // Before any lock or limits reply, minAmount is empty and this falls back to 0.0, so
            // only the positive amount check applies.
            MINAmount = Double.parseDouble(minAmount);
        } catch (Exception e) {
            MINAmount = 0.0;
        }
        try{
            Double.parseDouble(maxAmount);
        } catch (Exception e) {
        }

        Boolean result;
        if (InputHelper.textEquals(fromBankView, "0")) {
            result = false;
            Integer toastType = Constants.ERROR;
            AppHelper.showToast(this, getResources().getString(R.string.please_enter_from_bank));
        } else if (!Bank.isValidBank(InputHelper.getLabelText(fromBankView), InputHelper.getDropdownText(fromBankInput), banks)) {
            result = false;
            Integer toastType = Constants.ERROR;
            AppHelper.showToast(this, getResources().getString(R.string.please_enter_valid_from_bank));
        } else if (InputHelper.textEquals(toBankView, "0")) {
            result = false;
            Integer toastType = Constants.ERROR;
            AppHelper.showToast(this, getResources().getString(R.string.please_select_to_bank));
        } else if (FormUtils.textEquals(paymentDateInput, "")) {
            result = false;
            Integer toastType = Constants.ERROR;
            AppHelper.showToast(this, getResources().getString(R.string.please_enter_payment_date));
        } else if (InputHelper.textEquals(paymentModeView, "0")) {
            result = false;
            Integer toastType = Constants.ERROR;
            AppHelper.showToast(this, getResources().getString(R.string.please_select_payment_mode));
        } else if (FormUtils.textEquals(transactionNumberInput, "")) {
            result = false;
            transactionNumberInput.requestFocus();
            // The wording of the empty reference error follows the mode code: 2 cheque, 3 and 4
            // bank UTR, 5 IMPS, 6 and 8 to 11 UPI, 7 payment reference. Any other code gets the
            // generic text, including 1 for cash, although cash fills the field itself.
            if (mode.equals(String.valueOf(2))) {
                transactionNumberInput.setError(getResources().getString(R.string.please_enter_cheque_number));
            } else if (mode.equals(String.valueOf(3)) || mode.equals(String.valueOf(4))) {
                transactionNumberInput.setError(getResources().getString(R.string.please_enter_bank_utr_number));
            } else if (mode.equals(String.valueOf(5))) {
                transactionNumberInput.setError(getResources().getString(R.string.please_enter_imps_reference_number));
            } else if (mode.equals(String.valueOf(6)) || mode.equals(String.valueOf(8)) || mode.equals(String.valueOf(9)) || mode.equals(String.valueOf(10)) || mode.equals(String.valueOf(11))) {
                transactionNumberInput.setError(getResources().getString(R.string.please_enter_upi_transaction_id));
            } else if (mode.equals(String.valueOf(7))) {
                transactionNumberInput.setError(getResources().getString(R.string.please_enter_payment_reference_number));
            } else {
                transactionNumberInput.setError(getResources().getString(R.string.please_enter_transaction_number));
            }
        } else if (mode.equals(String.valueOf(5)) && FormUtils.getTextLength(transactionNumberInput) != 12) {
            result = false;
            transactionNumberInput.setError(getResources().getString(R.string.please_enter_valid_12_digit_imps_reference_number));
            transactionNumberInput.requestFocus();
        } else if (mode.equals(String.valueOf(6)) && FormUtils.getTextLength(transactionNumberInput) != 12) {
            result = false;
            transactionNumberInput.setError(getResources().getString(R.string.please_enter_valid_12_digit_upi_transaction_id));
            transactionNumberInput.requestFocus();
        } else if (amount.compareTo(0.0) <= 0) {
            result = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if (amount.compareTo(MINAmount) < 0) {
            result = false;
            amountInput.setError(getResources().getString(R.string.inst_1, minAmount));
            amountInput.requestFocus();
        } else if (FormUtils.textEquals(remarkInput, "")) {
            result = false;
            remarkInput.setError(getResources().getString(R.string.please_enter_remark));
            remarkInput.requestFocus();
        } else {
            result = true;
        }

        if (result) {
            HashMap<String, String> params = new HashMap<>();
            // Bank ids, amount, mode and remark go through FormUtils, while the reference, date
            // and type are passed through AppHelper.encryptString here directly.
            FormUtils.putParam(fromBankView, params, "from_bank");
            FormUtils.putParam(toBankView, params, "to_bank");
            FormUtils.putTextParam(amountInput, params, "amount");
            FormUtils.putParam(paymentModeView, params, "payment_mode");
            params.put("utr_number", AppHelper.encryptString(transactionNumberInput.getText().toString().trim()));

            String date = "";
            // The field holds dd/MM/yyyy, but the server receives yyyy-MM-dd. If parsing fails,
            // the date stays empty and is still sent.
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat fmt1 = new SimpleDateFormat("dd/MM/yyyy");
            try {
                date = fmt.format(fmt1.parse(paymentDateInput.getText().toString().trim()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            params.put("payment_date", AppHelper.encryptString(date));
            FormUtils.putTextParam(remarkInput, params, "remark");
            // Only DMT requests carry fund_request_type; ordinary requests omit the key.
            if(isDmt) {
                params.put("fund_request_type", AppHelper.encryptString("2"));
            }

            // Set before execute so the reply lands in the send branch of onResponse.
            pendingStage = stageSendRequest;
            new ApiRequest(FundRequest.this, FundRequest.this, ApiUrls.SEND_FUND_REQUEST, params,
                    FundRequest.this, Boolean.TRUE).execute();
        }
    }

    /**
     * Requests the source banks with no parameters and marks the stage so that onResponse fills
     * banks. It runs at the end of the start-up chain and again after AddBank returns
     * successfully.
     */
    public final void fetchFundLock() {
        pendingStage = stageFromBanks;
        HashMap<String, String> params = new HashMap<>();
        new ApiRequest(FundRequest.this, FundRequest.this, ApiUrls.FROM_BANKS, params,
                FundRequest.this, Boolean.TRUE).execute();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the AddBank launch uses request code 1. Backing out of AddBank without RESULT_OK
        // triggers no reload, so the source list stays empty.
        if(requestCode == 1) {
            if(resultCode == RESULT_OK) {
                fetchFundLock();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_request);

        getSupportActionBar().setTitle(R.string.fund_request);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fromBankView = findViewById(R.id.tvFromBankID);
        fromBankInput = findViewById(R.id.txtFromBank);
        paymentDateInput = findViewById(R.id.txtPaymentDate);
        transactionNumberInput = findViewById(R.id.txtTransactionNumber);
        amountInput = findViewById(R.id.txtAmount);
        remarkInput = findViewById(R.id.txtRemark);
        amountLayout = findViewById(R.id.ipAmount);
        sendRequestButton = findViewById(R.id.btnSendRequest);
        transactionNumberLayout = findViewById(R.id.ipTransactionNumber);
        toBankView = findViewById(R.id.tvToBankID);
        toBankInput = findViewById(R.id.txtToBank);
        paymentModeView = findViewById(R.id.tvPaymentMode);
        paymentModeInput = findViewById(R.id.txtPaymentMode);

        // Tapping opens the dropdown at once, without waiting for the three characters set as the
        // source list threshold.
        fromBankInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fromBankInput.showDropDown();
            }
        });


        toBankInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toBankInput.showDropDown();
            }
        });


        paymentModeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paymentModeInput.showDropDown();
            }
        });


        paymentDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker starts at today, or at the date already in the field, so reopening
                // keeps the earlier choice. Calendar.MONTH is zero based, which DatePickerDialog
                // also expects, so it is passed unchanged.
                Calendar mcurrentDate=Calendar.getInstance();
                if(!FormUtils.textEquals(paymentDateInput, "")) {
                    Date date;
                    try {
                        date = new SimpleDateFormat("dd/MM/yyyy").parse(paymentDateInput.getText().toString().trim());
                    } catch (ParseException e) {
                        date = FormUtils.toDate(e);
                    }
                    mcurrentDate.setTime(date);
                }

                int mYear = mcurrentDate.get(Calendar.YEAR);
                int mMonth = mcurrentDate.get(Calendar.MONTH);
                int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

                // FundRequestDateListener receives this activity and handles the picked date.
                DatePickerDialog mDatePicker = new DatePickerDialog(FundRequest.this, new FundRequestDateListener(FundRequest.this), mYear, mMonth, mDay);
                InputHelper.setMaxDateAndShow(mDatePicker.getDatePicker(), mDatePicker);
            }
        });

        // List order affects display only; the code sent comes from the label matched in the click
        // handler, not from the position.
        paymentModes = new ArrayList<>();
        paymentModes.add(getResources().getString(R.string.cash));
        paymentModes.add(getResources().getString(R.string.cheque));
        paymentModes.add(getResources().getString(R.string.neft));
        paymentModes.add(getResources().getString(R.string.rtgs));
        paymentModes.add(getResources().getString(R.string.imps));
        paymentModes.add(getResources().getString(R.string.upi));
        paymentModes.add(getResources().getString(R.string.third_party_app));
        paymentModes.add(getResources().getString(R.string.upi_app_payment));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(FundRequest.this, R.layout.list_item, R.id.txt, paymentModes);
        paymentModeInput.setAdapter(adapter);
        paymentModeInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Matches by label text rather than position, so reordering the list does not
                // change the codes sent.
                String selectedItem = (String) paymentModeInput.getAdapter().getItem(position);
                if (selectedItem.equals(getResources().getString(R.string.cash))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.transaction_number));
                    // Cash needs no user reference, so one is generated from "CASH" plus the
                    // current time in milliseconds and the field is locked.
                    transactionNumberInput.setText(InputHelper.newBuilder("CASH").append(System.currentTimeMillis()).toString());
                    transactionNumberInput.setEnabled(false);
                    paymentModeView.setText(String.valueOf(1));
                    // Every branch resets the filters, so a 12 character limit from IMPS or UPI
                    // does not carry over to the next mode.
                    transactionNumberInput.setFilters(new InputFilter[] {});
                } else if (selectedItem.equals(getResources().getString(R.string.cheque))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.cheque_number));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeView.setText(String.valueOf(2));
                    transactionNumberInput.setFilters(new InputFilter[] {});
                    transactionNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    // Returning here keeps the numeric keyboard. Branches that fall through reach
                    // the end of the handler and switch the field back to plain text input.
                    return;
                } else if (selectedItem.equals(getResources().getString(R.string.neft))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.bank_utr_number));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeView.setText(String.valueOf(3));
                    transactionNumberInput.setFilters(new InputFilter[] {});
                } else if(selectedItem.equals(getResources().getString(R.string.rtgs))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.bank_utr_number));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeView.setText(String.valueOf(4));
                    transactionNumberInput.setFilters(new InputFilter[] {});
                } else if (selectedItem.equals(getResources().getString(R.string.imps))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.imps_reference_number));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeView.setText(String.valueOf(5));
                    // The 12 character cap pairs with the length check in onSendRequestClick for
                    // mode 5; mode 6 gets the same treatment below.
                    transactionNumberInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(12)});
                    transactionNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    return;
                } else if (selectedItem.equals(getResources().getString(R.string.upi))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.upi_transaction_id));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeView.setText(String.valueOf(6));
                    transactionNumberInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(12)});
                    transactionNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    return;
                } else if (selectedItem.equals(getResources().getString(R.string.third_party_app))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.payment_reference_number));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeView.setText(String.valueOf(7));
                    transactionNumberInput.setFilters(new InputFilter[] {});
                    transactionNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    return;
                } else if (selectedItem.equals(getResources().getString(R.string.upi_app_payment))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.upi_transaction_id));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeView.setText(String.valueOf(8));
                    transactionNumberInput.setFilters(new InputFilter[] {});
                    transactionNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    return;
                } else if (selectedItem.equals(getResources().getString(R.string.collect_pay_request))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.upi_transaction_id));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeView.setText(String.valueOf(9));
                    transactionNumberInput.setFilters(new InputFilter[] {});
                    transactionNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    return;
                } else if (selectedItem.equals(getResources().getString(R.string.upi_payment))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.upi_transaction_id));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeView.setText(String.valueOf(10));
                    transactionNumberInput.setFilters(new InputFilter[] {});
                    transactionNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    return;
                } else if (selectedItem.equals(getResources().getString(R.string.qr))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.upi_transaction_id));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeView.setText(String.valueOf(11));
                    transactionNumberInput.setFilters(new InputFilter[] {});
                    transactionNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    return;
                } else if (selectedItem.equals(getResources().getString(R.string.payment_gateway))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.transaction_number));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeView.setText(String.valueOf(12));
                    transactionNumberInput.setFilters(new InputFilter[] {});
                } else {
                    transactionNumberLayout.setHint(getResources().getString(R.string.transaction_number));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    // An unrecognised label resets the mode code to "0" and clears the dropdown,
                    // so validation reports that no payment mode is selected.
                    paymentModeView.setText("0");
                    paymentModeInput.setText("");
                    transactionNumberInput.setFilters(new InputFilter[] {});
                }

                // Reached only by cash, NEFT, RTGS, payment gateway and unmatched selections;
                // every other branch returns earlier.
                transactionNumberInput.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        });

        Intent intent = getIntent();
        // The extra is read only when present; otherwise isDmt keeps its false default.
        if(intent.hasExtra("isDMT")) {
            isDmt = intent.getBooleanExtra("isDMT", false);
        }
        // A caller that supplies Amount fixes it: the field is filled and locked, and its helper
        // text is disabled.
        if(intent.hasExtra("Amount")) {
            String amt = intent.getStringExtra("Amount");
            amountInput.setText(amt);
            amountLayout.setHelperTextEnabled(false);
            amountInput.setEnabled(false);
        }

        // Starts the start-up chain; the first reply is handled by the destination bank branch of
        // onResponse.
        pendingStage = stageToBanks;
        new ApiRequest(FundRequest.this, FundRequest.this, ApiUrls.TO_BANKS, new HashMap<String, String>(), FundRequest.this, Boolean.TRUE).execute();

        ButtonUtils.setup(sendRequestButton, paymentDateInput);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
