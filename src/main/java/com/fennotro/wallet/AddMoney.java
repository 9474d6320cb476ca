package com.fennotro.wallet;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.data.MyReceiver;
import com.fennotro.data.UPIApp;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.ResponseStatus;
import app.core.ApiRequest;
import app.core.ViewUtils;
import app.core.ResponseListener;
import app.core.AppHelper;
import core.ApiUrls;
import app.click.FormUtils;

/**
 * Each ApiRequest gets this activity as its listener, so every server reply, whatever request it
 * answers, arrives in onResponse.
 */
public class AddMoney extends AppCompatActivity implements ResponseListener {
    // Identifies which request the next API response belongs to
    public Integer requestStep = 0;
    /**
     * The step values only need to be distinct from one another. onResponse compares them with
     * compareTo, so matching is by numeric value rather than by Integer object identity.
     */
    public final Integer STEP_FETCH_PAYEE = 3;
    public final Integer STEP_FETCH_FUND_LOCK = 7;
    public final Integer STEP_INITIATE_PAYMENT = 5;
    public final Integer STEP_TXN_SUCCESS = 4;
    public final Integer STEP_TXN_PENDING = 6;
    public final Integer STEP_TXN_FAILED = 9;
    public final Integer STEP_FETCH_PAYMENT_MODES = 1;

    /**
     * The payee fields come either from the selected UPIApp or from the PAYEE_DETAILS reply.
     * minAmount stays "" until the fund lock or payment mode reply arrives. merchantTxnId is empty
     * until the remark reply arrives, and is then reused as the payment note, the remark parameter
     * and the fallback UTR.
     */
    public String payeeUpiId = "", payeeName = "", bankId = "", minAmount = "", maxAmount = "", merchantTxnId = "";
    public EditText amountInput;
    public Button payButton;
    public LinearLayout upiAppLayout, denominationLayout;
    public ImageView upiAppLogo;
    public TextView upiAppNameText, minLimitText, maxLimitText;
    /**
     * Null when no "UPIApp" extra was passed. When set, it restricts the payment intent to that
     * app's package and makes the payment-mode lookup pick payment_mode "2" instead of "1".
     */
    public UPIApp selectedUpiApp = null;

    public RoundRectView denominationCard500, denominationCard1000, denominationCard1500, denominationCard2000, denominationCard3000,
            denominationCard4000, denominationCard5000, denominationCard10000;
    public TextView amount500Label, amount1000Label, amount1500Label, amount2000Label, amount3000Label, amount4000Label, amount5000Label, amount10000Label,
            rupee500Label, rupee1000Label, rupee1500Label, rupee2000Label, rupee3000Label, rupee4000Label, rupee5000Label, rupee10000Label;

    /**
     * These are static, so their values are shared by every instance of this activity. This class
     * only reads them, for the status dialog and for the upi_app_name request parameter.
     */
    public static String upiAppName = "";
    public static Drawable upiAppIcon = null;

    /**
     * Set from the "isDMT" extra. When true, each fund request also sends fund_request_type "2".
     */
    public Boolean isDmt = false;

    /**
     * Validates the typed amount before any network call. Text that does not parse, including an
     * empty field, counts as 0 and shows the "please enter amount" error. With minAmount "100" and
     * an input of "50", the second check fails and inst_1 is shown with "100". An empty or
     * unparsable minAmount gives a minimum of 0.
     */
    public void onPayAmountClick(View view) {
        String enteredAmount = amountInput.getText().toString().trim();
        Double amount = 0.0, minAmountValue = 0.0;
        try {
            amount = Double.parseDouble(enteredAmount);
        } catch (Exception e) {
            amount = 0.0;
        }
        try {
            minAmountValue = Double.parseDouble(minAmount);
        } catch (Exception e) {
            minAmountValue = 0.0;
        }
        try {
            Double.parseDouble(maxAmount);
        } catch (Exception e) {
        }

        // The checks run in order and only the first failing one is reported. The payee check
        // comes last, so an amount error is shown before a missing-payee toast.
        Boolean UPIValid = true;

        if(amount.compareTo(0.0) <= 0) {
            UPIValid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if(amount.compareTo(minAmountValue) < 0) {
            UPIValid = false;
            amountInput.setError(getResources().getString(R.string.inst_1, minAmount));
            amountInput.requestFocus();
        } else if(payeeUpiId.equals("")) {
            UPIValid = false;
            AppHelper.showToast(this, getResources().getString(R.string.payee_details_not_found));
        }

        if(UPIValid) {
            // requestStep is set before the request so that the reply, a remark string or ERROR,
            // is routed to the payment-initiation branch of onResponse.
            requestStep = STEP_INITIATE_PAYMENT;
            new ApiRequest(this, this, ApiUrls.UPI_REMARK, new HashMap<String, String>(), this, Boolean.TRUE).execute();
        }
    }

    /**
     * Its reply is handled by the STEP_FETCH_FUND_LOCK branch, which turns fund_request_lock into
     * minAmount and the minimum-limit label.
     */
    public final void fetchFundLock() {
        requestStep = STEP_FETCH_FUND_LOCK;
        HashMap<String, String> params = new HashMap<>();
        new ApiRequest(this, this, ApiUrls.FUND_REQUEST_LOCK, params, this, Boolean.TRUE).execute();
    }

    @Override
    public final void onResponse(String response, boolean isAlive) {
        // If any key is missing, getString throws and the remaining fields keep their earlier
        // values. fetchFundLock is called either way, so the minimum is loaded even when parsing
        // the payee fails.
        if(requestStep.compareTo(STEP_FETCH_PAYEE) == 0) {
            try {
                JSONObject object = new JSONObject(response);
                object.getString("name");
                payeeName = object.getString("ac_holder_name");
                payeeUpiId = object.getString("upi_id");
                bankId = object.getString("id");
            } catch (Exception e) {
                e.printStackTrace();
            }
            fetchFundLock();
        } else if(requestStep.compareTo(STEP_FETCH_FUND_LOCK) == 0) {
            try {
                JSONObject object = new JSONObject(response);
                BigDecimal fundRequestLockAmount;
                try {
                    // A missing or non-numeric fund_request_lock falls back to zero, which makes
                    // minAmount "0".
                    fundRequestLockAmount = new BigDecimal(object.getString("fund_request_lock"));
                } catch (Exception e) {
                    fundRequestLockAmount = BigDecimal.ZERO;
                }
                // stripTrailingZeros followed by toPlainString gives a compact plain number. For
                // example, "100.00" first becomes 1E+2 and is then printed as "100", while "1.50"
                // becomes "1.5".
                minAmount = fundRequestLockAmount.stripTrailingZeros().toPlainString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            minLimitText.setText(getResources().getString(R.string.inst_1, minAmount));
        } else if(requestStep.compareTo(STEP_INITIATE_PAYMENT) == 0) {
            // A reply equal to the ERROR status string means no remark was issued, so no payment
            // is started.
            if(response.equals(ResponseStatus.ERROR.toString())) {
                AppHelper.showToast(this, getResources().getString(R.string.unable_to_fetch_remark));
            } else {
                // The user id and the remark are joined with a dot. For example, user 42 and
                // remark "R77" give "42.R77". This value becomes the payment note and is sent
                // later as the remark.
                merchantTxnId = AppHelper.currentUser.getId() + "." + response;

                String payToId = payeeUpiId;
                String payToName = payeeName;
                String payAmount = FormUtils.getText(amountInput);
                String payNote = merchantTxnId;

                //To format the amount with valid precision, scale and rounding mode
                BigDecimal amount = new BigDecimal(payAmount);
                // The amount is rounded to two decimals with HALF_UP. For example, "150" becomes
                // "150.00" and "99.999" becomes "100.00".
                amount = amount.setScale(2, RoundingMode.HALF_UP);
                payAmount = amount.toPlainString();

                // The current time in milliseconds serves as the per-attempt transaction reference
                // in the URI's tr parameter.
                String txnRef = Long.toString(System.currentTimeMillis());

                //Create the URI
                Uri uri = Uri.parse("upi://pay").buildUpon()
                        .appendQueryParameter("mode", "04")
                        .appendQueryParameter("pa", payToId)
                        .appendQueryParameter("pn", payToName)
                        .appendQueryParameter("orgid","000000")
                        .appendQueryParameter("tr", txnRef)
                        .appendQueryParameter("tn", payNote)
                        .appendQueryParameter("am", payAmount)
                        .appendQueryParameter("cu", "INR")
                        .build();

                // The broadcast PendingIntent is aimed at MyReceiver. Its IntentSender is handed
                // to the chooser, and the system calls it back when the user picks a target.
                Intent upiPayIntent = new Intent(this, MyReceiver.class);
                PendingIntent pendingIntent;

                // Create the PendingIntent
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                    // From API 31 onward, a PendingIntent must declare its mutability or
                    // getBroadcast throws. FLAG_MUTABLE lets the system fill in the chosen
                    // component. Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent
                    // across attempts.
                    pendingIntent = PendingIntent.getBroadcast(this, 0, upiPayIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    pendingIntent = PendingIntent.getBroadcast(this, 0, upiPayIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                }

                //Create the Intent from our uri
                Intent upiPayIntent1 = new Intent();
                upiPayIntent1.setAction(Intent.ACTION_VIEW);
                upiPayIntent1.setData(uri);
                // With a package set, only that app can handle the intent. If that app is not
                // installed, resolveActivity below returns null and a toast is shown instead.
                if(selectedUpiApp != null) {
                    upiPayIntent1.setPackage(selectedUpiApp.getAppPackageName());
                }

                //Create the chooser
                Intent chooser = Intent.createChooser(upiPayIntent1, getResources().getString(R.string.pay_with), pendingIntent.getIntentSender());

                //If apps exists
                if(chooser.resolveActivity(getPackageManager()) != null){
                    // onActivityResult handles only request code 0, so this code must match the
                    // check there.
                    startActivityForResult(chooser, 0);
                } else {
                    AppHelper.showToast(this, getResources().getString(R.string.no_upi_app_found));
                }
            }
        } else if(requestStep.compareTo(STEP_TXN_SUCCESS) == 0) {
            // A SUCCESS reply shows the success dialog and a FAILED reply shows the failure
            // dialog. Any other reply, such as ERROR, returns without a dialog, and the screen
            // stays open.
            String resultMessage = "";
            String resultStatus = "FAILED";
            if(response.equals(ResponseStatus.SUCCESS.toString())) {
                resultMessage = getResources().getString(R.string.money_added_to_wallet_successfully);
                resultStatus = "SUCCESS";
            } else if(response.equals(ResponseStatus.FAILED.toString())) {
                resultMessage = getResources().getString(R.string.failed_to_add_money_to_wallet);
                resultStatus = "FAILED";
            } else {
                return;
            }
            showStatusDialog(resultMessage, resultStatus);
        } else if(requestStep.compareTo(STEP_TXN_PENDING) == 0) {
            // Both server outcomes here show a PENDING dialog and differ only in the message text.
            String resultMessage = "";
            String resultStatus = "FAILED";
            if(response.equals(ResponseStatus.SUCCESS.toString())) {
                resultMessage = getResources().getString(R.string.txn_pending);
                resultStatus = "PENDING";
            } else if(response.equals(ResponseStatus.FAILED.toString())) {
                resultMessage = getResources().getString(R.string.txn_pending_1);
                resultStatus = "PENDING";
            } else {
                return;
            }
            showStatusDialog(resultMessage, resultStatus);
        } else if(requestStep.compareTo(STEP_TXN_FAILED) == 0) {
            // Both a SUCCESS and a FAILED reply show the same failure dialog. Any other reply
            // returns silently.
            String resultMessage = "";
            String resultStatus = "FAILED";
            if(response.equals(ResponseStatus.SUCCESS.toString()) || response.equals(ResponseStatus.FAILED.toString())) {
                resultMessage = getResources().getString(R.string.txn_failed);
                resultStatus = "FAILED";
            } else {
                return;
            }

            showStatusDialog(resultMessage, resultStatus);
        } else if(requestStep.compareTo(STEP_FETCH_PAYMENT_MODES) == 0) {
            // Takes the limits from the first row whose payment_mode matches: "2" when an app was
            // selected, "1" otherwise. If no row matches, minAmount and maxAmount stay unchanged.
            // A parse error stops the loop at that row.
            try {
                JSONArray array = new JSONArray(response);
                for(int i=0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String paymentMode = object.getString("payment_mode");
                    String minAmount1 = object.getString("min_amount");
                    String maxAmount1 = object.getString("max_amount");
                    if(selectedUpiApp != null) {
                        if(paymentMode.equals(String.valueOf(2))) {
                            minAmount = minAmount1;
                            maxAmount = maxAmount1;
                            break;
                        }
                    } else {
                        if(paymentMode.equals(String.valueOf(1))) {
                            minAmount = minAmount1;
                            maxAmount = maxAmount1;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The labels are refreshed even when parsing failed, and they then show whatever
            // limits were held before.
            minLimitText.setText(getResources().getString(R.string.inst_1, minAmount));
            maxLimitText.setText(getResources().getString(R.string.inst_6, maxAmount));
        }
    }

    /**
     * statusType is expected to be "SUCCESS", "FAILED" or "PENDING". Any other value leaves the
     * icon as the layout defines it. The amount shown is the current text of the field, not the
     * rounded value that was sent to the UPI app.
     */
    public final void showStatusDialog(String statusMessage, String statusType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogLayout = LayoutInflater.from(this).inflate(R.layout.add_money_status_dialog, null);

        TextView tvMessage = dialogLayout.findViewById(R.id.tvMessage), tvPayeeName = dialogLayout.findViewById(R.id.tvPayeeName),
                tvUPIID = dialogLayout.findViewById(R.id.tvUPIID), tvAmount = dialogLayout.findViewById(R.id.tvAmount),
                tvAppName = dialogLayout.findViewById(R.id.tvAppName);
        ImageView ivOperator = dialogLayout.findViewById(R.id.ivOperator), ivAppIcon = dialogLayout.findViewById(R.id.ivAppIcon);

        Button btnOk = dialogLayout.findViewById(R.id.btnOk);

        tvMessage.setText(statusMessage);
        if(statusType.equals("SUCCESS")) {
            ivOperator.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
        } else if(statusType.equals("FAILED")) {
            ivOperator.setImageResource(R.drawable.ic_baseline_cancel_red_24);
        } else if(statusType.equals("PENDING")) {
            ivOperator.setImageResource(R.drawable.ic_baseline_access_time_yellow_24);
        }

        tvPayeeName.setText(payeeName);
        tvUPIID.setText(payeeUpiId);
        tvAmount.setText(amountInput.getText().toString().trim());
        tvAppName.setText(upiAppName);
        ivAppIcon.setImageDrawable(upiAppIcon);

        builder.setView(dialogLayout);
        // Making the dialog non-cancelable leaves OK as the only way out, and OK always closes the
        // activity.
        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.show();

        // The listener can be attached after show() because btnOk comes from the inflated layout
        // that the dialog already holds.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        ViewUtils.styleButton(btnOk);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && (Activity.RESULT_OK == resultCode || resultCode == 11)) {
            if (data != null) {
                // If the "response" extra is absent, status is null, and parseUpiResponse replaces
                // it with "discard".
                String status = data.getStringExtra("response");
                ArrayList<String> dataList = new ArrayList<>();
                dataList.add(status);
                parseUpiResponse(dataList);
            } else {
                ArrayList<String> dataList = new ArrayList<>();
                dataList.add("nothing");
                parseUpiResponse(dataList);
            }
        }
    }

    /**
     * Builds the same parameter set as the success and submitted branches of parseUpiResponse, but
     * with txn_status "3". Each value is passed through AppHelper.encryptString. Keep the keys in
     * step with those branches.
     */
    public final void submitFailedTxn(String ApprovalRefNo, String txnId, String txnRef) {
        HashMap<String, String> params1 = new HashMap<>();
        params1.put("to_bank", AppHelper.encryptString(bankId));
        params1.put("utr_number", AppHelper.encryptString(ApprovalRefNo));
        params1.put("amount", AppHelper.encryptString(amountInput.getText().toString().trim()));
        params1.put("upi_txn_id", AppHelper.encryptString(txnId));
        params1.put("upi_ref_id", AppHelper.encryptString(txnRef));
        params1.put("remark", AppHelper.encryptString(merchantTxnId));
        params1.put("txn_status", AppHelper.encryptString("3"));
        params1.put("upi_app_name", AppHelper.encryptString(upiAppName));
        if(isDmt) {
            params1.put("fund_request_type", AppHelper.encryptString("2"));
        }
        // The STEP_TXN_FAILED branch of onResponse handles the server reply and shows the failure
        // dialog.
        requestStep = STEP_TXN_FAILED;
        new ApiRequest(this, this, ApiUrls.UPI_FUND_REQUEST, params1, this, Boolean.TRUE).execute();
    }

    /**
     * Only the first list element is read. For
     * "txnId=AB1&Status=SUCCESS&ApprovalRefNo=123&txnRef=999", Status becomes "success",
     * ApprovalRefNo "123", txnRef "999" and txnId "AB1".
     */
    public final void parseUpiResponse(ArrayList<String> str) {
        // The UPI app returns key=value pairs joined by '&'
        String statuss = str.get(0);
        // A null reply becomes "discard". That text has no '=', so it follows the cancelled path
        // and is reported as failed.
        if(statuss == null){
            statuss = "discard";
        }
        String txnId = "";
        String[] response = statuss.split("&");
        String txnRef = "";
        String Status = "";
        String ApprovalRefNo = "";
        String cancel_err = "";

        for (int i=0; i<response.length; i++) {
            String equalStr = response[i];
            // Keys are matched without regard to case, but only Status is lowercased. For "a=b=c",
            // split gives three parts and only "b" is kept as the value.
            String[] toKnowStat = equalStr.split("=");
            if(toKnowStat.length >=2) {
                if (toKnowStat[0].toLowerCase().equals("Status".toLowerCase())) {
                    Status = toKnowStat[1].toLowerCase();
                }
                else if (toKnowStat[0].toLowerCase().equals("ApprovalRefNo".toLowerCase())) {
                    ApprovalRefNo = toKnowStat[1];
                }
                else if (toKnowStat[0].toLowerCase().equals("txnRef".toLowerCase())) {
                    txnRef = toKnowStat[1];
                }
                else if (toKnowStat[0].toLowerCase().equals("txnId".toLowerCase())) {
                    txnId = toKnowStat[1];
                }
            } else {
                cancel_err = "Payment cancelled by user.";
            }
        }

        // A literal "null" text from the UPI app is cleared to empty, so it is never sent as a
        // value.
        if(ApprovalRefNo.equals(null) || ApprovalRefNo.equals("null")) {
            ApprovalRefNo = "";
        }
        if(txnId.equals(null) || txnId.equals("null")) {
            txnId = "";
        }
        if(txnRef.equals(null) || txnRef.equals("null")) {
            txnRef = "";
        }

        // When the app returns no approval reference, merchantTxnId is sent as utr_number instead.
        if(ApprovalRefNo.equals("")) {
            ApprovalRefNo = merchantTxnId;
        }

        // "success" sends txn_status "1" and routes the reply to the STEP_TXN_SUCCESS branch.
        // Status was lowercased during parsing, so "SUCCESS" from the app matches here.
        if(Status.equals("success")) {
            HashMap<String, String> params1 = new HashMap<>();
            params1.put("to_bank", AppHelper.encryptString(bankId));
            params1.put("utr_number", AppHelper.encryptString(ApprovalRefNo));
            params1.put("amount", AppHelper.encryptString(amountInput.getText().toString().trim()));
            params1.put("upi_txn_id", AppHelper.encryptString(txnId));
            params1.put("upi_ref_id", AppHelper.encryptString(txnRef));
            params1.put("remark", AppHelper.encryptString(merchantTxnId));
            params1.put("txn_status", AppHelper.encryptString("1"));
            params1.put("upi_app_name", AppHelper.encryptString(upiAppName));
            if(isDmt) {
                params1.put("fund_request_type", AppHelper.encryptString("2"));
            }
            requestStep = STEP_TXN_SUCCESS;
            new ApiRequest(this, this, ApiUrls.UPI_FUND_REQUEST, params1, this, Boolean.TRUE).execute();
        } else if(Status.equals("submitted")){
            HashMap<String, String> params1 = new HashMap<>();
            params1.put("to_bank", AppHelper.encryptString(bankId));
            params1.put("utr_number", AppHelper.encryptString(ApprovalRefNo));
            params1.put("amount", AppHelper.encryptString(amountInput.getText().toString().trim()));
            params1.put("upi_txn_id", AppHelper.encryptString(txnId));
            params1.put("upi_ref_id", AppHelper.encryptString(txnRef));
            params1.put("remark", AppHelper.encryptString(merchantTxnId));
            params1.put("txn_status", AppHelper.encryptString("2"));
            params1.put("upi_app_name", AppHelper.encryptString(upiAppName));
            if(isDmt) {
                params1.put("fund_request_type", AppHelper.encryptString("2"));
            }
            requestStep = STEP_TXN_PENDING;
            new ApiRequest(this, this, ApiUrls.UPI_FUND_REQUEST, params1, this, Boolean.TRUE).execute();
        } else if(Status.equals("failure")) {
            submitFailedTxn(ApprovalRefNo, txnId, txnRef);
        } else {
            // A cancelled payment and any other status are recorded as failed
            submitFailedTxn(ApprovalRefNo, txnId, txnRef);
        }
    }

    /**
     * Copies the card's label into the amount field. setText also fires the text watcher, which
     * highlights this card again if the label parses as 500. The explicit call keeps the highlight
     * even if the label text does not parse.
     */
    public void on500Click(View view) {
        amountInput.setText(amount500Label.getText().toString().trim());
        selectAmount500();
    }

    public void on1000Click(View view) {
        amountInput.setText(amount1000Label.getText().toString().trim());
        selectAmount1000();
    }

    public void on1500Click(View view) {
        amountInput.setText(amount1500Label.getText().toString().trim());
        selectAmount1500();
    }

    public void on2000Click(View view) {
        amountInput.setText(amount2000Label.getText().toString().trim());
        selectAmount2000();
    }

    public void on3000Click(View view) {
        amountInput.setText(amount3000Label.getText().toString().trim());
        selectAmount3000();
    }

    public void on4000Click(View view) {
        amountInput.setText(amount4000Label.getText().toString().trim());
        selectAmount4000();
    }

    public void on5000Click(View view) {
        amountInput.setText(amount5000Label.getText().toString().trim());
        selectAmount5000();
    }

    /**
     * Works the same way as the other denomination handlers. The watcher in onCreate must list
     * 10000.0 for typed input to match this card.
     */
    public void on10000Click(View view) {
        amountInput.setText(amount10000Label.getText().toString().trim());
        selectAmount10000();
    }

    /**
     * color_2 is applied to the card border and to both labels, so all three change together.
     */
    public final void highlightDenomination(RoundRectView cardView, TextView amountLabel, TextView rupeeLabel) {
        cardView.setBorderColor(ContextCompat.getColor(this, R.color.color_2));
        amountLabel.setTextColor(ContextCompat.getColor(this, R.color.color_2));
        rupeeLabel.setTextColor(ContextCompat.getColor(this, R.color.color_2));
    }

    /**
     * Restores the card border and both labels to black, the unselected look.
     */
    public final void resetDenomination(RoundRectView cardView, TextView amountLabel, TextView rupeeLabel) {
        cardView.setBorderColor(ContextCompat.getColor(this, android.R.color.black));
        amountLabel.setTextColor(ContextCompat.getColor(this, android.R.color.black));
        rupeeLabel.setTextColor(ContextCompat.getColor(this, android.R.color.black));
    }

    /**
     * Highlights exactly one card and resets the other seven. Each selectAmount method follows
     * this pattern, so a new denomination needs a reset call in every one of them and in the
     * watcher's fallback.
     */
    public final void selectAmount500() {
        highlightDenomination(denominationCard500, amount500Label, rupee500Label);
        resetDenomination(denominationCard1000, amount1000Label, rupee1000Label);
        resetDenomination(denominationCard1500, amount1500Label, rupee1500Label);
        resetDenomination(denominationCard2000, amount2000Label, rupee2000Label);
        resetDenomination(denominationCard3000, amount3000Label, rupee3000Label);
        resetDenomination(denominationCard4000, amount4000Label, rupee4000Label);
        resetDenomination(denominationCard5000, amount5000Label, rupee5000Label);
        resetDenomination(denominationCard10000, amount10000Label, rupee10000Label);
    }

    public final void selectAmount1000() {
        resetDenomination(denominationCard500, amount500Label, rupee500Label);
        highlightDenomination(denominationCard1000, amount1000Label, rupee1000Label);
        resetDenomination(denominationCard1500, amount1500Label, rupee1500Label);
        resetDenomination(denominationCard2000, amount2000Label, rupee2000Label);
        resetDenomination(denominationCard3000, amount3000Label, rupee3000Label);
        resetDenomination(denominationCard4000, amount4000Label, rupee4000Label);
        resetDenomination(denominationCard5000, amount5000Label, rupee5000Label);
        resetDenomination(denominationCard10000, amount10000Label, rupee10000Label);
    }

    public final void selectAmount1500() {
        resetDenomination(denominationCard500, amount500Label, rupee500Label);
        resetDenomination(denominationCard1000, amount1000Label, rupee1000Label);
        highlightDenomination(denominationCard1500, amount1500Label, rupee1500Label);
        resetDenomination(denominationCard2000, amount2000Label, rupee2000Label);
        resetDenomination(denominationCard3000, amount3000Label, rupee3000Label);
        resetDenomination(denominationCard4000, amount4000Label, rupee4000Label);
        resetDenomination(denominationCard5000, amount5000Label, rupee5000Label);
        resetDenomination(denominationCard10000, amount10000Label, rupee10000Label);
    }

    public final void selectAmount2000() {
        resetDenomination(denominationCard500, amount500Label, rupee500Label);
        resetDenomination(denominationCard1000, amount1000Label, rupee1000Label);
        resetDenomination(denominationCard1500, amount1500Label, rupee1500Label);
        highlightDenomination(denominationCard2000, amount2000Label, rupee2000Label);
        resetDenomination(denominationCard3000, amount3000Label, rupee3000Label);
        resetDenomination(denominationCard4000, amount4000Label, rupee4000Label);
        resetDenomination(denominationCard5000, amount5000Label, rupee5000Label);
        resetDenomination(denominationCard10000, amount10000Label, rupee10000Label);
    }

    public final void selectAmount3000() {
        resetDenomination(denominationCard500, amount500Label, rupee500Label);
        resetDenomination(denominationCard1000, amount1000Label, rupee1000Label);
        resetDenomination(denominationCard1500, amount1500Label, rupee1500Label);
        resetDenomination(denominationCard2000, amount2000Label, rupee2000Label);
        highlightDenomination(denominationCard3000, amount3000Label, rupee3000Label);
        resetDenomination(denominationCard4000, amount4000Label, rupee4000Label);
        resetDenomination(denominationCard5000, amount5000Label, rupee5000Label);
        resetDenomination(denominationCard10000, amount10000Label, rupee10000Label);
    }

    public final void selectAmount4000() {
        resetDenomination(denominationCard500, amount500Label, rupee500Label);
        resetDenomination(denominationCard1000, amount1000Label, rupee1000Label);
        resetDenomination(denominationCard1500, amount1500Label, rupee1500Label);
        resetDenomination(denominationCard2000, amount2000Label, rupee2000Label);
        resetDenomination(denominationCard3000, amount3000Label, rupee3000Label);
        highlightDenomination(denominationCard4000, amount4000Label, rupee4000Label);
        resetDenomination(denominationCard5000, amount5000Label, rupee5000Label);
        resetDenomination(denominationCard10000, amount10000Label, rupee10000Label);
    }

    public final void selectAmount5000() {
        resetDenomination(denominationCard500, amount500Label, rupee500Label);
        resetDenomination(denominationCard1000, amount1000Label, rupee1000Label);
        resetDenomination(denominationCard1500, amount1500Label, rupee1500Label);
        resetDenomination(denominationCard2000, amount2000Label, rupee2000Label);
        resetDenomination(denominationCard3000, amount3000Label, rupee3000Label);
        resetDenomination(denominationCard4000, amount4000Label, rupee4000Label);
        highlightDenomination(denominationCard5000, amount5000Label, rupee5000Label);
        resetDenomination(denominationCard10000, amount10000Label, rupee10000Label);
    }

    public final void selectAmount10000() {
        resetDenomination(denominationCard500, amount500Label, rupee500Label);
        resetDenomination(denominationCard1000, amount1000Label, rupee1000Label);
        resetDenomination(denominationCard1500, amount1500Label, rupee1500Label);
        resetDenomination(denominationCard2000, amount2000Label, rupee2000Label);
        resetDenomination(denominationCard3000, amount3000Label, rupee3000Label);
        resetDenomination(denominationCard4000, amount4000Label, rupee4000Label);
        resetDenomination(denominationCard5000, amount5000Label, rupee5000Label);
        highlightDenomination(denominationCard10000, amount10000Label, rupee10000Label);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money);
        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        amountInput = findViewById(R.id.txtUPIAmount);
        // text1 and text2 are the minimum and maximum limit labels that onResponse fills.
        minLimitText = findViewById(R.id.text1);
        payButton = findViewById(R.id.btnPayAmount);
        upiAppLayout = findViewById(R.id.upiAppLayout);
        upiAppLogo = findViewById(R.id.ivAppLogo);
        upiAppNameText = findViewById(R.id.tvAppName);
        denominationLayout = findViewById(R.id.denominationLayout);
        denominationCard500 = findViewById(R.id.view500);
        denominationCard1000 = findViewById(R.id.view1000);
        denominationCard1500 = findViewById(R.id.view1500);
        denominationCard2000 = findViewById(R.id.view2000);
        denominationCard3000 = findViewById(R.id.view3000);
        denominationCard4000 = findViewById(R.id.view4000);
        denominationCard5000 = findViewById(R.id.view5000);
        denominationCard10000 = findViewById(R.id.view10000);
        rupee500Label = findViewById(R.id.tvRupee500);
        amount500Label = findViewById(R.id.tvAmount500);
        rupee1000Label = findViewById(R.id.tvRupee1000);
        amount1000Label = findViewById(R.id.tvAmount1000);
        rupee1500Label = findViewById(R.id.tvRupee1500);
        amount1500Label = findViewById(R.id.tvAmount1500);
        rupee2000Label = findViewById(R.id.tvRupee2000);
        amount2000Label = findViewById(R.id.tvAmount2000);
        rupee3000Label = findViewById(R.id.tvRupee3000);
        amount3000Label = findViewById(R.id.tvAmount3000);
        rupee4000Label = findViewById(R.id.tvRupee4000);
        amount4000Label = findViewById(R.id.tvAmount4000);
        rupee5000Label = findViewById(R.id.tvRupee5000);
        amount5000Label = findViewById(R.id.tvAmount5000);
        rupee10000Label = findViewById(R.id.tvRupee10000);
        amount10000Label = findViewById(R.id.tvAmount10000);
        maxLimitText = findViewById(R.id.text2);

        // Both sections start hidden. The app section is shown only when a UPIApp extra is
        // present.
        upiAppLayout.setVisibility(View.GONE);
        denominationLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        if(intent.hasExtra("UPIApp")) {
            // If the extra holds null, no request is made at all. payeeUpiId then stays "", and
            // pressing pay shows the payee-not-found toast.
            selectedUpiApp = (UPIApp) intent.getSerializableExtra("UPIApp");

            if(selectedUpiApp != null) {
                upiAppLayout.setVisibility(View.VISIBLE);
                upiAppNameText.setText(selectedUpiApp.getAppName());
                AppHelper.loadImage(AddMoney.this, upiAppLogo, selectedUpiApp.getAppLogo());

                selectedUpiApp.getBankName();
                payeeName = selectedUpiApp.getAcHolderName();
                payeeUpiId = selectedUpiApp.getUpiId();
                bankId = selectedUpiApp.getBankId();
                // The payee is already known from the extra, so setup skips the payee request and
                // goes straight to the fund lock.
                fetchFundLock();
            }
        } else {
            // The payee details reply then calls fetchFundLock, which loads the minimum.
            requestStep = STEP_FETCH_PAYEE;
            new ApiRequest(this, this, ApiUrls.PAYEE_DETAILS, new HashMap<String, String>(), this, Boolean.TRUE).execute();
        }

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                String enteredAmount = amountInput.getText().toString().trim();
                Double amount = 0.0;
                try {
                    amount = Double.parseDouble(enteredAmount);
                } catch (Exception e) {
                    amount = 0.0;
                }
                if(amount.compareTo(500.0) == 0) {
                    selectAmount500();
                } else if(amount.compareTo(1000.0) == 0) {
                    selectAmount1000();
                } else if(amount.compareTo(1500.0) == 0) {
                    selectAmount1500();
                } else if(amount.compareTo(2000.0) == 0) {
                    selectAmount2000();
                } else if(amount.compareTo(3000.0) == 0) {
                    selectAmount3000();
                } else if(amount.compareTo(4000.0) == 0) {
                    selectAmount4000();
                } else if(amount.compareTo(5000.0) == 0) {
                    selectAmount5000();
                } else if(amount.compareTo(10000.0) == 0) {
                    selectAmount10000();
                } else {
                    resetDenomination(denominationCard500, amount500Label, rupee500Label);
                    resetDenomination(denominationCard1000, amount1000Label, rupee1000Label);
                    resetDenomination(denominationCard1500, amount1500Label, rupee1500Label);
                    resetDenomination(denominationCard2000, amount2000Label, rupee2000Label);
                    resetDenomination(denominationCard3000, amount3000Label, rupee3000Label);
                    resetDenomination(denominationCard4000, amount4000Label, rupee4000Label);
                    resetDenomination(denominationCard5000, amount5000Label, rupee5000Label);
                    resetDenomination(denominationCard10000, amount10000Label, rupee10000Label);
                }
            }
        });

        // isDmt is read only when a fund request is built, so setting it after the listeners are
        // attached is still in time.
        if(intent.hasExtra("isDMT")) {
            isDmt = intent.getBooleanExtra("isDMT", false);
        }

        ViewUtils.styleButton(payButton);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
