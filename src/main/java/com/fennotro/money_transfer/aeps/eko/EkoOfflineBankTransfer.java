/*
 * Sends an offline bank transfer of an entered amount to a bank chosen from a server-loaded list.
 * All replies arrive at the one onResponse, and stage tells it which request is outstanding:
 * loadBankList sets STAGE_LOAD_BANKS and the PIN result sets STAGE_TRANSFER just before sending.
 * onCreate loads the banks. An empty list opens AddBank under request code 1, and a successful
 * return reloads the list. onTransferClick validates the form and asks for confirmation. Yes opens
 * EnterPIN under request code 9874, and a returned Status of true sends the transfer.
 */
package com.fennotro.money_transfer.aeps.eko;

import app.click.FormUtils;
import app.click.InputHelper;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.EnterPIN;
import com.fennotro.other_services.AddBank;
import com.sr_plus.R;

import eko.listeners.OfflineBankItemClickListener;

import dialogs.ActionDialog;
import dialogs.ConfirmDialog;
import dialogbase.DialogHost;
import dialogmodel.DialogButton;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.Bank;
import app.core.ResponseListener;
import app.core.ViewUtils;

public class EkoOfflineBankTransfer extends AppCompatActivity implements ResponseListener {

    /**
     * Stays 0 until the first request; a value matching neither stage makes onResponse ignore the
     * reply.
     */
    public Integer stage = 0;
    public final Integer STAGE_LOAD_BANKS = 1;
    public final Integer STAGE_TRANSFER = 2;
    public AutoCompleteTextView bankInput;
    public TextInputEditText amountInput;
    public Button transferButton;
    public TextView bankIdView;
    /**
     * Bank list from the last bank-list reply; Bank.contains checks the user's choice against it.
     */
    public ArrayList<Bank> banks = new ArrayList<>();

    @Override
    public final void onResponse(String response, boolean isError) {
        if (!isError) {
            if (stage.compareTo(STAGE_LOAD_BANKS) == 0) {
                // The list is rebuilt on every load. If parsing fails midway, the banks parsed so
                // far are kept and still attached to the field.
                banks = new ArrayList<>();

                try {
                    JSONArray ja = new JSONArray(response);
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.getJSONObject(i);
                        String bankId = jo.getString("id");
                        String bankName = jo.getString("name");
                        Bank b = new Bank(bankId, bankName);
                        banks.add(b);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ArrayAdapter<Bank> adapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, banks);
                bankInput.setAdapter(adapter);
                // Suggestions appear only after three characters are typed.
                bankInput.setThreshold(3);
                bankInput.setOnItemClickListener(new OfflineBankItemClickListener(this));


                // An empty list opens AddBank with the offline-transfer flag. This happens whether
                // the server sent no banks or the first entry failed to parse. Request code 1
                // matches the branch in onActivityResult that reloads.
                if (banks.size() == 0) {
                    Intent intent = new Intent(this, AddBank.class);
                    intent.putExtra("isOfflineTransfer", true);
                    startActivityForResult(intent, 1);
                }
            }else if (stage.compareTo(STAGE_TRANSFER) == 0) {
                try {
                 JSONObject jObject = new JSONObject(response);
                    String status = jObject.getString("status");
                    String message = jObject.getString("message");
                    // Status "1" closes the screen after the toast; any other status keeps the
                    // form so the user can retry. A reply that cannot be parsed gets a toast
                    // saying the outcome is unknown.
                    if (status.equals("1")) {
                        AppHelper.showToast(this, message);
                        finish();
                    } else {
                        AppHelper.showToast(this, message);
                    }
                } catch (Exception e) {
                     e.printStackTrace();
                     AppHelper.showToast(this, "Transfer status could not be confirmed. Please check your transactions before trying again.");
                }
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from AddBank without RESULT_OK leaves the bank list as it was, possibly empty.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                loadBankList();
            }
        } else if (requestCode == 9874) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    if (FormUtils.getBooleanExtra(data, "Status", false)) {
                        HashMap<String, String> params = new HashMap<>();
                        FormUtils.putTextParam(bankIdView, params, "bank_id");
                        FormUtils.putInputParam(amountInput, params, "amount");
                        // Set before the request so that onResponse treats the reply as a transfer
                        // result.
                        stage = STAGE_TRANSFER;
                        new ApiRequest(this, this, ApiUrls.OFFLINE_BANK_TRANSFER, params, this, true).execute();
                    }
                }
            }
        }
    }

    public void onTransferClick(View v) {
        Boolean valid;
        View errorView;

        // Empty or non-numeric text becomes zero, which the amount check below rejects.
        BigDecimal amount;
        try {
            amount = new BigDecimal(amountInput.getText().toString().trim());
        }catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        // Bank problems are shown as a toast rather than a field error, so errorView stays null
        // and focus does not move.
        if (InputHelper.textEquals(bankIdView, "0")) {
            valid = false;
            AppHelper.showToast(this, getResources().getString(R.string.please_enter_bank));
            errorView = null;
        } else if (!Bank.contains(InputHelper.getTrimmedText(bankIdView), InputHelper.getTrimmedAutoCompleteText(bankInput), banks)) {
            valid = false;
            AppHelper.showToast(this, getResources().getString(R.string.please_enter_valid_bank));
            errorView = null;
        } else if (amount.compareTo(BigDecimal.ZERO) < 1) {
            valid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            errorView = amountInput;
        } else {
            valid = true;
            errorView = null;
        }

        if (valid) {
            String title = getResources().getString(R.string.transfer);
            String message = getResources().getString(R.string.are_you_sure_you_want_to_transfer);
            // Yes closes the dialog and asks for the PIN; the result arrives in onActivityResult
            // under 9874, and only then is the transfer sent.
            DialogButton positiveButton = new DialogButton(getResources().getString(R.string.yes), R.drawable.ic_baseline_check_30, new ActionDialog.DialogActionListener() {
                @Override
                public void onAction(DialogHost dialog) {
                    ((ActionDialog)dialog).dismiss();
                    Intent intent = new Intent(EkoOfflineBankTransfer.this, EnterPIN.class);
                    intent.putExtra("isRecharge", true);
                    intent.putExtra("ServiceType", "Offline Bank Transfer");
                    startActivityForResult(intent, 9874);
                }
            });
            // No only closes the dialog and leaves the form as it is.
            DialogButton negativeButton = new DialogButton(getResources().getString(R.string.no), R.drawable.ic_baseline_close_24, new ConfirmCancelListener());
            new ConfirmDialog(this, title, message, false, positiveButton, negativeButton).show();
        } else {
            if (errorView != null) {
                errorView.requestFocus();
            }
        }
    }

    /**
     * Must set stage before sending, or the reply would be handled as the wrong stage.
     */
    public final void loadBankList() {
        stage = STAGE_LOAD_BANKS;
        new ApiRequest(this, this, ApiUrls.GET_BANK_LIST, new HashMap<>(), this, true).execute();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_offline_bank_transfer);
        getSupportActionBar().setTitle(R.string.offline_bank_transfer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        bankIdView = findViewById(R.id.tvBankID);
        bankInput = findViewById(R.id.txtBank);
        amountInput = findViewById(R.id.txtAmount);
        transferButton = findViewById(R.id.btnTransfer);

        // The first load runs on every creation; its reply may redirect to AddBank.
        loadBankList();

        ViewUtils.setupViews(transferButton);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
