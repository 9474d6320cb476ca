/*
 * A screen that moves an amount from one of three wallets to another. onCreate reads the
 * from_wallet and to_wallet extras, shows only those two wallet cards and starts loading their
 * balances; onTransferClick checks the amount against the source balance shown, asks for
 * confirmation and then opens EnterPIN for a result. A successful PIN result sends the transfer.
 * Every server reply arrives in onResponse, and the shared requestStep tells which request it
 * answers, so each request must set requestStep before it runs. A parsed balance reply then
 * triggers the charges request.
 */
package com.fennotro.money_transfer;

import androidx.core.content.ContextCompat;

import app.click.FormUtils;
import app.click.InputHelper;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.MessageCallback;
import app.core.ResponseListener;
import app.core.StatusCodes;
import app.core.ViewUtils;
import app.tracker.ApiResponseHandler;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.fennotro.EnterPIN;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

import org.json.JSONObject;

import dialogs.ActionDialog;
import dialogs.ConfirmDialog;

public class InternalPaymentTransfer extends AppCompatActivity implements MessageCallback, ResponseListener {
    public ImageView rechargeIcon, dmtIcon, aepsIcon;
    public TextView rechargeRupeeText, rechargeBalanceText, dmtRupeeText, dmtBalanceText, aepsRupeeText, aepsBalanceText, chargesText;
    public CardView rechargeCard, dmtCard, aepsCard;
    public EditText amountInput;
    public Button transferButton;

    // requestStep tells which server request the next response belongs to
    public Integer fromWallet = 0, toWallet = 0, requestStep = 0;
    /**
     * The three step values only need to be distinct; they are compared using Integer.compareTo,
     * not ==, which avoids comparing boxed Integer references.
     */
    public final Integer balanceStep = 1, transferStep = 2, chargesStep = 3;

    @Override
    public void onMessage(String message) {
        rechargeBalanceText.setText(message);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the PIN screen started with 9874 in onTransferClick is handled here; a cancelled
        // result, missing data or a Status extra that is not true sends nothing.
        if (requestCode == 9874) {
            if (resultCode == RESULT_OK) {
                if (data != null && FormUtils.getBooleanExtra(data, "Status", false)) {
                    HashMap<String, String> params = new HashMap<>();
                    // The amount is read from the input again at this point; both wallet codes
                    // pass through AppHelper.encryptString before they are sent.
                    FormUtils.putText(amountInput, params, "amount");
                    params.put("from_wallet", AppHelper.encryptString(fromWallet.toString()));
                    params.put("to_wallet", AppHelper.encryptString(toWallet.toString()));

                    // Set before execute so that onResponse reads the reply in its transfer
                    // branch.
                    requestStep = transferStep;
                    new ApiRequest(InternalPaymentTransfer.this, this, ApiUrls.INTERNAL_TRANSFER, params,this, true).execute();
                }
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The Up arrow in the action bar behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internal_payment_transfer);

        // This title is replaced by the source-to-target text when both wallet extras are present.
        getSupportActionBar().setTitle(R.string.internal_payment_transfer);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rechargeIcon = findViewById(R.id.ivRecharge);
        rechargeRupeeText = findViewById(R.id.tvRechargeRupee);
        rechargeBalanceText = findViewById(R.id.tvRechargeWalletBalance);
        rechargeCard = findViewById(R.id.cvRecharge);
        dmtIcon = findViewById(R.id.ivDMT);
        dmtRupeeText = findViewById(R.id.tvDMTRupee);
        dmtBalanceText = findViewById(R.id.tvDMTWalletBalance);
        dmtCard = findViewById(R.id.cvDMT);
        aepsIcon = findViewById(R.id.ivAEPS);
        aepsRupeeText = findViewById(R.id.tvAEPSRupee);
        aepsBalanceText = findViewById(R.id.tvAEPSWalletBalance);
        aepsCard = findViewById(R.id.cvAEPS);
        amountInput = findViewById(R.id.txtAmount);
        transferButton = findViewById(R.id.btnTransfer);
        chargesText = findViewById(R.id.tvCharges);

        Intent intent = getIntent();
        // Without both extras, the cards stay as the layout declares them, the wallet codes stay 0
        // and no balance is requested.
        if (intent.hasExtra("from_wallet") && intent.hasExtra("to_wallet")) {
            fromWallet = intent.getIntExtra("from_wallet", 0);
            toWallet = intent.getIntExtra("to_wallet", 0);
            String transferMessage = "";

            // All three cards are hidden first; the two branches below show only the source card
            // and the target card.
            rechargeCard.setVisibility(View.GONE);
            dmtCard.setVisibility(View.GONE);
            aepsCard.setVisibility(View.GONE);

            // The source card gets the archive icon in red with color_2 text; the target card
            // below gets the unarchive icon in green with color_1. A recharge balance is requested
            // through ApiResponseHandler, while the DMT and AEPS balances come from fetchBalances.
            if (fromWallet.compareTo(StatusCodes.STATE_ONE) == 0) {
                transferMessage += getResources().getString(R.string.recharge_wallet);
                rechargeCard.setVisibility(View.VISIBLE);
                rechargeIcon.setImageResource(R.drawable.ic_outline_archive_24);
                rechargeIcon.setColorFilter(ContextCompat.getColor(this, android.R.color.holo_red_dark));
                rechargeRupeeText.setTextColor(ContextCompat.getColor(this, R.color.color_2));
                rechargeBalanceText.setTextColor(ContextCompat.getColor(this, R.color.color_2));
                ApiResponseHandler responseInput = new ApiResponseHandler(InternalPaymentTransfer.this, this, this, true, 3);
                responseInput.execute();
            } else if (fromWallet.compareTo(StatusCodes.STATE_TWO) == 0) {
                transferMessage += getResources().getString(R.string.dmt_wallet);
                dmtCard.setVisibility(View.VISIBLE);
                dmtIcon.setImageResource(R.drawable.ic_outline_archive_24);
                dmtIcon.setColorFilter(ContextCompat.getColor(this, android.R.color.holo_red_dark));
                dmtRupeeText.setTextColor(ContextCompat.getColor(this, R.color.color_2));
                dmtBalanceText.setTextColor(ContextCompat.getColor(this, R.color.color_2));
                fetchBalances();
            } else if (fromWallet.compareTo(StatusCodes.STATE_THREE) == 0) {
                transferMessage += getResources().getString(R.string.aeps_wallet);
                aepsCard.setVisibility(View.VISIBLE);
                aepsIcon.setImageResource(R.drawable.ic_outline_archive_24);
                aepsIcon.setColorFilter(ContextCompat.getColor(this, android.R.color.holo_red_dark));
                aepsRupeeText.setTextColor(ContextCompat.getColor(this, R.color.color_2));
                aepsBalanceText.setTextColor(ContextCompat.getColor(this, R.color.color_2));
                fetchBalances();
            }

            // For example, a DMT source and an AEPS target give the dmt_wallet text, a space, the
            // to_1 text, a space and the aeps_wallet text. If no branch matches, that part of the
            // title stays empty.
            transferMessage += " " + getResources().getString(R.string.to_1) + " ";

            // When the source and target are DMT and AEPS in either order, fetchBalances runs
            // twice; both requests set requestStep to balanceStep.
            if (toWallet.compareTo(StatusCodes.STATE_ONE) == 0) {
                transferMessage += getResources().getString(R.string.recharge_wallet);
                rechargeCard.setVisibility(View.VISIBLE);
                rechargeIcon.setImageResource(R.drawable.ic_outline_unarchive_24);
                rechargeIcon.setColorFilter(ContextCompat.getColor(this, R.color.green));
                rechargeRupeeText.setTextColor(ContextCompat.getColor(this, R.color.color_1));
                rechargeBalanceText.setTextColor(ContextCompat.getColor(this, R.color.color_1));
                ApiResponseHandler responseInput = new ApiResponseHandler(InternalPaymentTransfer.this, this, this, true, 3);
                responseInput.execute();
            } else if (toWallet.compareTo(StatusCodes.STATE_TWO) == 0) {
                transferMessage += getResources().getString(R.string.dmt_wallet);
                dmtCard.setVisibility(View.VISIBLE);
                dmtIcon.setImageResource(R.drawable.ic_outline_unarchive_24);
                dmtIcon.setColorFilter(ContextCompat.getColor(this, R.color.green));
                dmtRupeeText.setTextColor(ContextCompat.getColor(this, R.color.color_1));
                dmtBalanceText.setTextColor(ContextCompat.getColor(this, R.color.color_1));
                fetchBalances();
            } else if (toWallet.compareTo(StatusCodes.STATE_THREE) == 0) {
                transferMessage += getResources().getString(R.string.aeps_wallet);
                aepsCard.setVisibility(View.VISIBLE);
                aepsIcon.setImageResource(R.drawable.ic_outline_unarchive_24);
                aepsIcon.setColorFilter(ContextCompat.getColor(this, R.color.green));
                aepsRupeeText.setTextColor(ContextCompat.getColor(this, R.color.color_1));
                aepsBalanceText.setTextColor(ContextCompat.getColor(this, R.color.color_1));
                fetchBalances();
            }

            // onTransferClick later reuses this title for the confirmation dialog.
            getSupportActionBar().setTitle(transferMessage);
        }

        ViewUtils.applyButtonEffect(transferButton);
    }

    /**
     * Sends no parameters; the reply fills the DMT and AEPS texts in onResponse, which then
     * requests the charges.
     */
    public final void fetchBalances() {
        requestStep = balanceStep;
        new ApiRequest(InternalPaymentTransfer.this, this, ApiUrls.WALLET_BALANCE, new HashMap<>(), this, true).execute();
    }

    public void onTransferClick(View v) {
        BigDecimal amount, balance;

        try {
            // Input that cannot be parsed, such as empty text or "abc", becomes zero and is then
            // rejected as a missing amount.
            amount = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        // The source balance is read back from the text on screen, so it is whatever the last
        // balance reply or onMessage put there; text that cannot be parsed counts as zero, and
        // then every positive amount is refused.
        String balanceText = "0";
        if (fromWallet.compareTo(StatusCodes.STATE_ONE) == 0) {
            balanceText = InputHelper.getTrimmedText(rechargeBalanceText);
        } else if (fromWallet.compareTo(StatusCodes.STATE_TWO) == 0) {
            balanceText = InputHelper.getTrimmedText(dmtBalanceText);
        } else if (fromWallet.compareTo(StatusCodes.STATE_THREE) == 0) {
            balanceText = InputHelper.getTrimmedText(aepsBalanceText);
        }

        try {
            balance = new BigDecimal(balanceText);
        } catch (Exception e) {
            balance = BigDecimal.ZERO;
        }

        Boolean canTransfer = false;
        // A result below 1 means the amount is zero or negative: 0 is rejected and 0.01 passes.
        if (amount.compareTo(BigDecimal.ZERO) < 1) {
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if (amount.compareTo(balance) == 1) {
            amountInput.setError(getResources().getString(R.string.amount_should_be_less_than_or_equal_to_balance));
            amountInput.requestFocus();
        } else {
            canTransfer = true;
        }

        if (canTransfer) {
            String transactionTitle = getSupportActionBar().getTitle().toString();
            String message = getResources().getString(R.string.are_you_sure_you_want_to_transfer);

            String yes = getResources().getString(R.string.yes);
            // Confirming closes the dialog and opens EnterPIN with request code 9874;
            // onActivityResult handles the result.
            ActionDialog.DialogActionListener dialogButtonListener = new ActionDialog.DialogActionListener() {
                @Override
                public void onAction(dialogbase.DialogHost dialog) {
                    ((ActionDialog) dialog).dismiss();

                    Intent intent = new Intent(InternalPaymentTransfer.this, EnterPIN.class);
                    intent.putExtra("isRecharge", true);
                    intent.putExtra("ServiceType", "Internal Payment Transfer");
                    startActivityForResult(intent, 9874);
                }
            };
            dialogmodel.DialogButton yesButton = new dialogmodel.DialogButton(yes, R.drawable.ic_baseline_check_30, dialogButtonListener);

            String no = getResources().getString(R.string.no);
            ActionDialog.DialogActionListener dialogCancelButtonListener = new CancelAction();
            dialogmodel.DialogButton cancelButton = new dialogmodel.DialogButton(no, R.drawable.ic_baseline_close_24, dialogCancelButtonListener);

            new ConfirmDialog(InternalPaymentTransfer.this, transactionTitle, message, false, yesButton, cancelButton).show();
        }
    }

    @Override
    public void onResponse(String response, boolean error) {
        // Replies flagged as errors are ignored; otherwise requestStep picks which branch parses
        // the reply.
        if (!error) {
            if (requestStep.compareTo(balanceStep) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // dmt_balance is required: if it is missing, getString throws, the catch below
                    // logs the error, and the charges request is never sent. aeps_balance is
                    // optional.
                    String dmt_balance = jsonObject.getString("dmt_balance");
                    BigDecimal dmt_balance_value;
                    try {
                        dmt_balance_value = new BigDecimal(dmt_balance);
                    } catch (Exception e) {
                        dmt_balance_value = BigDecimal.ZERO;
                    }
                    // A value that cannot be parsed shows as 0.00; valid values are rounded
                    // half-up to two places, so "1234.565" becomes "1234.57" and "7" becomes
                    // "7.00".
                    dmt_balance = dmt_balance_value.setScale(2, RoundingMode.HALF_UP).toPlainString();
                    dmtBalanceText.setText(dmt_balance);

                    if (jsonObject.has("aeps_balance")) {
                        String aeps_balance = jsonObject.getString("aeps_balance");
                        BigDecimal aeps_balance_value;
                        try {
                            aeps_balance_value = new BigDecimal(aeps_balance);
                        } catch (Exception e) {
                            aeps_balance_value = BigDecimal.ZERO;
                        }
                        aeps_balance = aeps_balance_value.setScale(2, RoundingMode.HALF_UP).toPlainString();
                        aepsBalanceText.setText(aeps_balance);
                    }

                    // The charges request runs only after a balance reply has been parsed without
                    // error.
                    requestStep = chargesStep;
                    new ApiRequest(InternalPaymentTransfer.this, this, ApiUrls.TRANSFER_CHARGES, new HashMap<String, String>(), this, true).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestStep.compareTo(transferStep) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String rechargeMessage = jsonObject.getString("message");
                    // The server message is shown in every case, but the screen closes only when
                    // status is "1"; any other status leaves it open so the user can retry.
                    AppHelper.showToast(InternalPaymentTransfer.this, rechargeMessage);
                    if (status.equals("1")) {
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestStep.compareTo(chargesStep) == 0) {
                try {
                    String charges;
                    JSONObject jsonObject = new JSONObject(response);
                    charges = jsonObject.getString("internal_transfer");
                    // The internal_transfer value is inserted into charges_str as received, with
                    // no rounding or parsing.
                    chargesText.setText(String.format(getResources().getString(R.string.charges_str), charges));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
