/*
 * Form for raising a dispute on a transaction, given its ID and a comment. Two kinds of request
 * share one onResponse, and requestState records which one was sent last so the reply is read
 * correctly. A lookup runs on focus changes of the ID field, and submitting sends the dispute. The
 * submit button is hidden whenever the ID changes and reappears only after a lookup reply of
 * TRANSACTION_FOUND. An isDMT extra adds an encrypted dispute_type of "2" to both requests, and a
 * successful dispute returns RESULT_OK to the caller and closes the screen.
 */
package com.fennotro.other_services;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.sr_plus.R;

import java.util.HashMap;

import app.click.FormUtils;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ResponseStatus;
import app.core.TextInputWatcher;
import app.core.ViewUtils;

public class Dispute extends AppCompatActivity implements ResponseListener {

    public TextInputEditText transactionIdInput, commentInput;
    public Button submitButton;
    /**
     * Starts at 0 before any request is sent. A reply is interpreted by this value, not by its own
     * content, so only the kind of the latest request counts.
     */
    public Integer requestState = 0;
    public final Integer disputeSubmitState = 1, transactionLookupState = 2;
    public Boolean isDmt = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dispute);

        getSupportActionBar().setTitle(R.string.dispute_settlement);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        transactionIdInput = findViewById(R.id.txtTransactionID);
        commentInput = findViewById(R.id.txtComment);
        submitButton = findViewById(R.id.btnSubmit);

        commentInput.addTextChangedListener(new TextInputWatcher(commentInput));
        Intent i = getIntent();
        // An ID supplied by the caller is filled in and locked, so the user can only add the
        // comment.
        if(i.hasExtra("TransactionID")){
            transactionIdInput.setText(i.getStringExtra("TransactionID"));
            transactionIdInput.setEnabled(false);
        }

        if(i.hasExtra("isDMT")){
            isDmt = i.getBooleanExtra("isDMT", false);
        }

        // The focused flag is not checked, so a lookup runs both when the field gains focus and
        // when it loses it, as long as the field is not empty.
        transactionIdInput.setOnFocusChangeListener((view, focused) -> {
            if (!FormUtils.isTextEqual(transactionIdInput, "")) {
                HashMap<String, String> params = new HashMap<>();
                FormUtils.putText(transactionIdInput, params, "txn_id");
                if(isDmt){
                    // DMT disputes are marked by dispute_type, sent as the encrypted form of "2",
                    // in both the lookup and the submission.
                    params.put("dispute_type", AppHelper.encryptString("2"));
                }

                requestState = transactionLookupState;
                new ApiRequest(Dispute.this, Dispute.this, ApiUrls.CHECK_DISPUTE_TRANSACTION, params, Dispute.this, true).execute();
            }
        });

        transactionIdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit to the ID hides submit, so a dispute can only be sent for an ID that a
                // later lookup confirmed.
                submitButton.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        ViewUtils.applyStyle(submitButton);
    }

    public void onSubmitClick(View view) {
        Boolean flag = true;
        View focusView = null;

        // The ID is validated before the comment, so at most one error is shown per click.
        if (FormUtils.isTextEqual(transactionIdInput, "")) {
            flag = false;
            transactionIdInput.setError(getResources().getString(R.string.please_enter_transaction_id));
            focusView = transactionIdInput;
            focusView.requestFocus();
        } else if (FormUtils.isTextEqual(commentInput, "")) {
            flag = false;
            commentInput.setError(getResources().getString(R.string.please_enter_comment));
            focusView = commentInput;
            focusView.requestFocus();
        }

        if (flag) {
            // Submit stays hidden while the request is in flight; onResponse shows it again.
            submitButton.setVisibility(View.GONE);
            HashMap<String, String> params = new HashMap<>();
            FormUtils.putText(commentInput, params, "msg");
            FormUtils.putText(transactionIdInput, params, "txn_id");
            if(isDmt){
                params.put("dispute_type", AppHelper.encryptString("2"));
            }

            requestState = disputeSubmitState;
            new ApiRequest(Dispute.this, Dispute.this, ApiUrls.RAISE_DISPUTE, params, Dispute.this, true).execute();
        }
    }

    @Override
    public final void onResponse(String response, boolean isNetworkError) {
        // Shown for every reply, including network errors, so the user can retry; the lookup
        // branch below hides it again unless the transaction was found.
        submitButton.setVisibility(View.VISIBLE);
        if (!isNetworkError) {
            if (requestState.compareTo(disputeSubmitState) == 0) {
                if (response.equals(ResponseStatus.DISPUTE_RAISED.toString())) {
                    AppHelper.showToast(this, getResources().getString(R.string.dispute_raised_successfully));
                    transactionIdInput.setText("");
                    commentInput.setText("");
                    Intent i = new Intent(Dispute.this, DisputeSummary.class);
                    // The intent only carries the RESULT_OK result. DisputeSummary checks for
                    // RESULT_OK under its request code 1234 and reloads its list.
                    setResult(RESULT_OK, i);
                    finish();
                } else if (response.equals(ResponseStatus.DISPUTE_NOT_RAISED.toString())) {
                    AppHelper.showToast(this, getResources().getString(R.string.unable_to_raise_dispute));
                } else if (response.equals(ResponseStatus.DISPUTE_ALREADY_RAISED.toString())) {
                    // A submit reply matching none of the three statuses shows no message, and the
                    // button stays visible.
                    AppHelper.showToast(this, getResources().getString(R.string.dispute_already_raised));
                }
            } else if (requestState.compareTo(transactionLookupState) == 0) {
                // Hidden first and shown again only for TRANSACTION_FOUND; any other lookup reply
                // leaves submit unavailable.
                submitButton.setVisibility(View.GONE);
                if (response.equals(ResponseStatus.TRANSACTION_FOUND.toString()))
                    submitButton.setVisibility(View.VISIBLE);
                else if (response.equals(ResponseStatus.TRANSACTION_NOT_FOUND.toString())) {
                    // Setting the error and focusing the field moves focus, which triggers another
                    // lookup through the focus listener.
                    transactionIdInput.setError(getResources().getString(R.string.transaction_id_not_available));
                    transactionIdInput.requestFocus();
                }
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
