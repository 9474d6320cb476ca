/*
 * Collects an add or deduct fund request for one member whose details arrive as intent extras,
 * checks it and posts it to the server. onCreate reads the extras, fills the member views, builds
 * the funding choices from the credit and debit flags and, when a commission applies, shows the
 * commission card, updating the percent commission live as the amount is typed. onSubmitClick
 * validates the choice and amount, builds the post data with encrypted flags, amount and IDs, and
 * sends it to the normal or DMT transfer URL. onResponse hands the server text back to the caller
 * with RESULT_OK and closes the screen.
 */
package com.fennotro.other_services;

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
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.reports.MemberReport;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.CodeSetC;
import app.core.ResponseListener;
import app.core.TextInputWatcher;
import app.core.ValidityOfferClickListener;
import app.core.ViewUtils;

public class FundTransferRequest extends AppCompatActivity implements ResponseListener, ValidityOfferClickListener {

    public TextInputEditText amountInput, messageInput;
    public TextView memberIdText, memberNameText, balanceText, balanceLabel, businessNameText, percentText, commissionText, recentTransactionsText;
    public Button submitButton;
    /**
     * balance holds the balance text from the extras and is parsed only in onSubmitClick; a
     * missing or non-numeric value is treated as 0 there.
     */
    public String balance, memberId;
    public CheckBox creditCheckBox;
    public AutoCompleteTextView fundingType;
    public ArrayList<String> fundingOptions;
    public Boolean isCredit = false, isDebit = false, isDmtWallet = false;
    public CardView commissionCard;
    public LinearLayout recentTransactionLayout;
    /**
     * The empty defaults matter when the extras check in onCreate fails: the commission checks in
     * the item click listener and in onSubmitClick still call equals on these fields.
     */
    public String commissionType = "", commission = "", isPercent = "";
    /**
     * Decides which activity class is set on the result intent in onResponse; it stays false
     * unless the full extras set and the optional isMemberReport extra are both present.
     */
    public Boolean isMemberReport = false;

    /**
     * Initializes the FundTransferRequest activity, setting up UI components and initializing necessary variables.
     *
     * @param savedInstanceState The saved instance state of the activity.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_transfer_request);

        getSupportActionBar().setTitle(R.string.add_debit_fund);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        memberIdText = findViewById(R.id.tvMemberID);
        memberNameText = findViewById(R.id.tvMemberName);
        balanceLabel = findViewById(R.id.tvBalance);
        balanceText = findViewById(R.id.txtBalance);
        amountInput = findViewById(R.id.txtAmount);
        messageInput = findViewById(R.id.txtOptionalMessage);
        creditCheckBox = findViewById(R.id.cbIsCredit);
        submitButton = findViewById(R.id.btnSubmit);
        fundingType = findViewById(R.id.txtSelectFunding);
        businessNameText = findViewById(R.id.tvBusinessName);
        commissionCard = findViewById(R.id.cvCommission);
        percentText = findViewById(R.id.tvPercent);
        commissionText = findViewById(R.id.tvCommission);
        recentTransactionLayout = findViewById(R.id.recent_transaction_layout);
        recentTransactionsText = findViewById(R.id.tvRecentTransactions);

        // Watch the optional message input
        messageInput.addTextChangedListener(new TextInputWatcher(messageInput));

        balanceLabel.setText(getResources().getString(R.string.balance) + ":");

        Intent intent = getIntent();
        // All twelve extras must be present. Otherwise the member views stay blank, fundingOptions
        // stays null and the funding field gets no adapter, so no funding type can be chosen and
        // submit stops at the selection check.
        if (intent.hasExtra("ID") && intent.hasExtra("FirstName") && intent.hasExtra("LastName") && intent.hasExtra("Balance") && intent.hasExtra("DisplayID") && intent.hasExtra("is_credit") && intent.hasExtra("is_debit") && intent.hasExtra("is_dmt_wallet") && intent.hasExtra("BusinessName") && intent.hasExtra("commission_type") && intent.hasExtra("commission") && intent.hasExtra("is_percent")) {
            memberIdText.setText(intent.getStringExtra("DisplayID"));
            memberNameText.setText(intent.getStringExtra("FirstName") + " " + intent.getStringExtra("LastName"));
            balanceText.setText(InputHelper.buildStringBuilder("₹ ").append(intent.getStringExtra("Balance")).toString());
            balance = intent.getStringExtra("Balance");
            memberId = intent.getStringExtra("ID");
            isCredit = intent.getBooleanExtra("is_credit", false);
            isDebit = intent.getBooleanExtra("is_debit", false);
            isDmtWallet = intent.getBooleanExtra("is_dmt_wallet", false);
            businessNameText.setText(intent.getStringExtra("BusinessName"));
            commissionType = intent.getStringExtra("commission_type");
            commission = intent.getStringExtra("commission");
            isPercent = intent.getStringExtra("is_percent");
            businessNameText.setVisibility(View.GONE);

            // Add comes before deduct when both flags are set. When neither is set the list is
            // empty, and submitting shows the please-select-funding toast.
            fundingOptions = new ArrayList<>();
            if (isCredit) {
                fundingOptions.add(getResources().getString(R.string.add_funding));
            }
            if (isDebit) {
                fundingOptions.add(getResources().getString(R.string.deduct_funding));
            }
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, fundingOptions);
            fundingType.setAdapter(arrayAdapter);

            // A commission applies only when the type is non-empty and not "1". Both of those
            // cases hide the card and send the plain amount.
            if (!commissionType.equals("") && !commissionType.equals("1")) {
                commissionCard.setVisibility(View.VISIBLE);
                // The rate is a percent only when isPercent matches the text of CodeSetC.CODE_1.
                // Any other value, including an empty one, treats commission as a flat figure
                // shown as is.
                if (isPercent.equals(CodeSetC.CODE_1.toString())) {
                    // Show the commission rate as a percentage
                    BigDecimal commissionValue;
                    try {
                        commissionValue = new BigDecimal(commission);
                    } catch (Exception e) {
                        commissionValue = BigDecimal.ZERO;
                    }
                    // Trailing zeros are stripped, so "2.50" shows as "(2.5%)". A non-numeric rate
                    // falls back to zero and shows "(0%)".
                    percentText.setText(InputHelper.buildStringBuilder("(").append(commissionValue.stripTrailingZeros().toPlainString()).append("%)").toString());
                } else {
                    // This flat text is what onSubmitClick later parses and adds to the amount.
                    commissionText.setText(commission);
                }

                // Add a TextWatcher to update the commission text based on the entered amount
                amountInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The commission is recalculated only on amount edits while add funding is
                        // selected. Switching the funding type after typing leaves the last shown
                        // value until the amount changes again.
                        String selectedFunding = InputHelper.getTrimmedText(fundingType);
                        // Calculate and update the commission
                        if (!commissionType.equals("") && !commissionType.equals("1")) {
                            if (isPercent.equals(CodeSetC.CODE_1.toString())) {
                                if (selectedFunding.equals(getResources().getString(R.string.add_funding))) {
                                    BigDecimal amountValue;
                                    try {
                                        amountValue = new BigDecimal(amountInput.getText().toString().trim());
                                    } catch (Exception e) {
                                        amountValue = BigDecimal.ZERO;
                                    }
                                    BigDecimal commissionValue;
                                    try {
                                        commissionValue = new BigDecimal(commission);
                                    } catch (Exception e) {
                                        commissionValue = BigDecimal.ZERO;
                                    }

                                    // The rate is applied to the amount and rounded to two places,
                                    // e.g. 1000 at 2.5 gives 2500 / 100 = 25.00. A blank or bad
                                    // amount gives 0.00.
                                    BigDecimal totalAmount = commissionValue.multiply(amountValue).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                                    FormUtils.setScaledValue(totalAmount, 2, RoundingMode.HALF_UP, commissionText);
                                }
                            }
                        }
                    }
                });

            } else {
                commissionCard.setVisibility(View.GONE);
            }

            if (intent.hasExtra("isMemberReport")) {
                isMemberReport = intent.getBooleanExtra("isMemberReport", false);
            }
        }

        // Picking add shows the advance checkbox and shows or hides the commission card by the
        // same commission-type rule. Picking deduct unchecks and hides the checkbox, so is_advance
        // is posted as "0", and hides the card.
        fundingType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String selectedFunding = fundingType.getAdapter().getItem(i).toString();
                if (selectedFunding.equals(getResources().getString(R.string.add_funding))) {
                    creditCheckBox.setVisibility(View.VISIBLE);

                    if (!commissionType.equals("") && !commissionType.equals("1")) {
                        commissionCard.setVisibility(View.VISIBLE);
                    } else {
                        commissionCard.setVisibility(View.GONE);
                    }
                } else {
                    creditCheckBox.setChecked(false);
                    creditCheckBox.setVisibility(View.GONE);

                    commissionCard.setVisibility(View.GONE);
                }
            }
        });

        // The recent-transactions section is hidden in every case on this screen.
        recentTransactionsText.setVisibility(View.GONE);
        recentTransactionLayout.setVisibility(View.GONE);

        ViewUtils.setupButton(submitButton);
    }

    /**
     * Handles the click event for the submit button to initiate the fund transfer request.
     *
     * @param view The view triggering the click event.
     */
    public void onSubmitClick(View view) {
        // Parse amount and balance values
        Double amount;
        // A blank or non-numeric amount becomes 0, which the positive-amount check below rejects.
        try {
            amount = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = 0d;
        }

        Double balanceAmount;
        try {
            balanceAmount = Double.parseDouble(balance);
        } catch (Exception e) {
            balanceAmount = 0d;
        }

        // The checks run in order and the first failure wins: a funding type must be chosen, then
        // the amount must be above zero, then a deduction must not exceed the balance.
        Boolean isValidate;

        // Validate the input fields
        String selectedFunding = InputHelper.getTrimmedText(fundingType);
        if (selectedFunding.equals("")) {
            isValidate = false;
            AppHelper.showToast(FundTransferRequest.this, getResources().getString(R.string.please_select_funding));
        } else if (amount.compareTo(0d) <= 0) {
            isValidate = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if (selectedFunding.equals(getResources().getString(R.string.deduct_funding)) && (amount.compareTo(balanceAmount)) == 1) {
            isValidate = false;
            AppHelper.showToast(FundTransferRequest.this, getResources().getString(R.string.amount_should_be_less_than_or_equal_to_balance));
        } else {
            isValidate = true;
        }

        // Proceed if validation passed
        if (isValidate) {
            HashMap<String, String> postData = new HashMap<>();
            FormUtils.putTextParam(messageInput, postData, "remark");

            // Setting the request flag based on the "isCredit" checkbox
            if (creditCheckBox.isChecked()) {
                postData.put("is_advance", AppHelper.encryptString("1"));
            } else {
                postData.put("is_advance", AppHelper.encryptString("0"));
            }

            String totalAmount = "";
            // Set the request status and calculate the total amount based on funding type
            if (InputHelper.getTrimmedText(fundingType).equals(getResources().getString(R.string.add_funding))) {
                // Status "1" marks an add and status "0" at the deduct branch marks a deduction.
                // Both go through AppHelper.encryptString like the other flags.
                postData.put("status", AppHelper.encryptString("1"));

                if (!commissionType.equals("") && !commissionType.equals("1")) {
                    BigDecimal totalAmountValue;
                    try {
                        totalAmountValue = new BigDecimal(amountInput.getText().toString().trim());
                    } catch (Exception e) {
                        totalAmountValue = BigDecimal.ZERO;
                    }
                    BigDecimal commissionValue;
                    try {
                        // For a percent rate, the commission is recomputed from the entered amount,
                        // for example 1000 at 2.5 gives 25.00, so 1000 + 25.00 = "1025.00". For a
                        // flat commission, it is the raw commission text.
                        if (isPercent.equals(CodeSetC.CODE_1.toString())) {
                            commissionValue = new BigDecimal(commission).multiply(totalAmountValue).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                        } else {
                            // The flat commission is read back from the displayed commission text,
                            // not from the commission field. Text that is not a number counts as
                            // 0, so the total is the amount alone.
                            commissionValue = new BigDecimal(commissionText.getText().toString().trim());
                        }
                    } catch (Exception e) {
                        commissionValue = BigDecimal.ZERO;
                    }
                    totalAmount = totalAmountValue.add(commissionValue).toPlainString();
                } else {
                    // Without a commission, the amount text is sent as entered rather than the
                    // parsed Double used for validation.
                    totalAmount = InputHelper.getInputText(amountInput);
                }
            } else {
                postData.put("status", AppHelper.encryptString("0"));

                // A deduction always posts the entered amount with no commission, whatever the
                // commission settings.
                totalAmount = InputHelper.getInputText(amountInput);
            }
            postData.put("amount", AppHelper.encryptString(totalAmount));

            // Include the member ID and the transferer's ID in the post data
            postData.put("downline_id", AppHelper.encryptString(memberId));
            // The transferer is taken from the static AppHelper.username, so it must be set before
            // this screen submits.
            postData.put("transferer_id", AppHelper.encryptString(AppHelper.username));

            // isDmtWallet comes from the extras and picks the same wallet family that FundTransfer
            // used to load its member list.
            String url;
            // Determine the appropriate API URL based on the "isDmtWallet" flag
            if (isDmtWallet) {
                url = ApiUrls.DMT_FUND_TRANSFER;
            } else {
                url = ApiUrls.FUND_TRANSFER;
            }

            // Make the API request to submit the fund transfer
            new ApiRequest(FundTransferRequest.this, FundTransferRequest.this, url, postData, FundTransferRequest.this, true).execute();
        }
    }

    /**
     * Handles the response from the fund transfer request.
     *
     * @param Response The response from the server.
     * @param isError  A boolean indicating if the request failed.
     */
    @Override
    public final void onResponse(String Response, boolean isError) {
        // An error response does nothing here, so the screen stays open with its inputs and the
        // user can submit again.
        if (!isError) {
            Intent intent;
            if (isMemberReport) {
                intent = new Intent(FundTransferRequest.this, MemberReport.class);
            } else {
                intent = new Intent(FundTransferRequest.this, FundTransfer.class);
            }
            // The raw response text is returned. FundTransfer compares it with the ResponseStatus
            // names to choose its toast and reloads the list on success. setResult delivers to
            // whichever activity started this one; the class set on the intent does not route it.
            intent.putExtra("Response", Response);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Handles the up navigation for the activity.
     *
     * @return true if navigation was successful, false otherwise
     */
    @Override
    public final boolean onSupportNavigateUp() {
        // Going back this way sets no result, so the caller receives RESULT_CANCELED and
        // FundTransfer shows no toast and does not reload.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
