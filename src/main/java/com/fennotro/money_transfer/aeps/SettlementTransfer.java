/*
 * Submits a settlement transfer of a typed amount to the wallet type passed in the launching
 * intent. onCreate reads SettlementType and picks the title from it. onTransferClick checks the
 * amount, asks for confirmation, and on Yes opens EnterPIN with request code 9874.
 * onActivityResult, seeing that code with a true Status, posts the amount and encrypted transfer
 * type through ApiRequest. onResponse shows the server message and closes the screen only on
 * status "1".
 */
package com.fennotro.money_transfer.aeps;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.click.FormUtils;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.SettlementType;
import app.core.ViewUtils;

import com.fennotro.EnterPIN;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;

import dialogs.ActionDialog;
import dialogs.ConfirmDialog;

import dialogbase.DialogHost;

import dialogmodel.DialogButton;

public class SettlementTransfer extends AppCompatActivity implements ResponseListener {

    public TextView helperText;
    public EditText amountInput;
    public Button transferButton;
    /**
     * Stays 0 when the intent has no SettlementType extra; its decimal text is what is sent as
     * transfer_type.
     */
    public Integer settlementType = 0;
    public Double maxAmount = 0.0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settlement_transfer);
        getSupportActionBar().setTitle(R.string.transfer);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        amountInput = findViewById(R.id.txtAmount);
        transferButton = findViewById(R.id.btnTransfer);
        helperText = findViewById(R.id.tvHelperText);

        Intent intent = getIntent();
        if (intent.hasExtra("SettlementType")) {
            settlementType = intent.getIntExtra("SettlementType", 0);
            // RECHARGE selects the recharge-wallet title and any other value the DMT-wallet title;
            // without the extra the plain transfer title set above stays.
            if (settlementType.compareTo(SettlementType.RECHARGE) == 0)
                getSupportActionBar().setTitle(R.string.transfer_to_recharge_wallet);
            else
                getSupportActionBar().setTitle(R.string.transfer_to_dmt_wallet);
        }

        ViewUtils.bindClickGuard(transferButton);
    }

    @Override
    public boolean onSupportNavigateUp(){
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onTransferClick(View view) {
        Boolean allow = true;

        BigDecimal amount;
        try {
            // Blank or non-numeric text becomes zero, which the next check rejects.
            amount = new BigDecimal(this.amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        // compareTo below 1 means zero or negative, so inputs such as "0" or "-5" are refused.
        if (amount.compareTo(BigDecimal.ZERO) < 1) {
            allow = false;
            this.amountInput.setError(getResources().getString(R.string.please_enter_amount));
            this.amountInput.requestFocus();
        } else {
            // The limit check applies only while helperText is visible, and its text is reused as
            // the error message.
            if ((helperText.getVisibility() == View.VISIBLE) && (amount.doubleValue() > maxAmount)) {
                allow = false;
                this.amountInput.setError(helperText.getText());
                this.amountInput.requestFocus();
            }
        }

        if (allow) {
            // Read from the action bar so the dialog heading matches the wallet title chosen in
            // onCreate.
            final String title = getSupportActionBar().getTitle().toString();

            String Message = getResources().getString(R.string.are_you_sure_you_want_to_transfer);
            String yes = getResources().getString(R.string.yes);
            ActionDialog.DialogActionListener onYesClick = new ActionDialog.DialogActionListener() {
                @Override
                public void onAction(DialogHost dialog) {
                    ((ActionDialog) dialog).dismiss();
                    Intent intent = new Intent(SettlementTransfer.this, EnterPIN.class);
                    intent.putExtra("isRecharge", true);
                    intent.putExtra("ServiceType", "AePS Settlement");
                    // 9874 is the request code that onActivityResult matches to start the
                    // transfer.
                    startActivityForResult(intent, 9874);
                }
            };
            DialogButton yesButton = new DialogButton(yes, R.drawable.ic_baseline_check_30, onYesClick);

            String no = getResources().getString(R.string.no);
            // CancelAction only dismisses the dialog, so No sends nothing.
            DialogButton noButton = new DialogButton(no, R.drawable.ic_baseline_close_24, new CancelAction());
            new ConfirmDialog(SettlementTransfer.this, title, Message, false, yesButton, noButton).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code, OK result and non-null data must all hold; leaving the PIN screen any other way
        // sends no request.
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            if (FormUtils.getBooleanExtra(data, "Status", false)) {
                HashMap<String, String> params = new HashMap<>();
                // The amount is read again from the input here rather than taken from the value
                // checked in onTransferClick.
                FormUtils.putTrimmedParam(amountInput, params, "amount");
                params.put("transfer_type", AppHelper.encryptString(settlementType.toString()));
                String url = ApiUrls.settlementTransferUrl;
                new ApiRequest(SettlementTransfer.this, SettlementTransfer.this, url, params, SettlementTransfer.this, Boolean.TRUE).execute();
            }
        }
    }

    @Override
    public void onResponse(String result, boolean isError) {
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(result);

                String getResultCode = jsonObject.getString("status");
                String getMessage = jsonObject.getString("message");


                AppHelper.showToast(SettlementTransfer.this, getMessage);
                // Only status "1" closes the screen; other statuses show the message and leave the
                // form open, and a reply missing status or message is caught with nothing shown.
                if (getResultCode.equals("1"))
                    finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
