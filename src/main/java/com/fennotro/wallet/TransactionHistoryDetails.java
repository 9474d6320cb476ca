/*
 * Shows one transaction passed in by the caller and offers actions on it: share, copy the operator
 * reference, raise a dispute, call support, retry, or view a receipt. onCreate fills the views and
 * the transaction, serviceType and transactionId fields from the Transaction extra, and the click
 * handlers read those fields or the view texts. Calling support takes two steps: the CALL_PHONE
 * permission is checked or requested, then the support number is fetched and the call starts in
 * onServiceResponse. Retry maps the stored service type to the screen for that service and
 * pre-fills it.
 */
package com.fennotro.wallet;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import app.core.ApiRequest;
import core.ApiResponseCallback;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.TransactionStatus;
import app.core.ViewUtils;
import app.click.FormUtils;
import app.click.InputHelper;

import com.fennotro.data.Transaction;
import com.fennotro.other_services.Dispute;
import com.fennotro.recharge.BillPaymentReceipt;
import com.fennotro.recharge.DTHActivity;
import com.fennotro.recharge.Electricity;
import com.fennotro.recharge.Gas;
import com.fennotro.recharge.Insurance;
import com.fennotro.recharge.Landline;
import com.fennotro.recharge.MobileActivity;
import com.fennotro.recharge.more_services.Broadband;
import com.fennotro.recharge.more_services.Fastag;
import com.fennotro.recharge.more_services.GiftVouchers;
import com.fennotro.recharge.more_services.GooglePlayStore;
import com.fennotro.recharge.more_services.Loan;
import com.fennotro.recharge.more_services.Metro;
import com.fennotro.recharge.more_services.UtilitiesPayments;
import com.fennotro.recharge.more_services.Water;
import com.sr_plus.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import permission.PermissionRequester;
import androidx.core.content.ContextCompat;

public class TransactionHistoryDetails extends AppCompatActivity implements ApiResponseCallback {

    public ImageView operatorImage;
    public TextView status, number, amount, operator, date, transactionID, operatorReference, error;
    public LinearLayout supportCallLayout, shareLayout, disputeLayout, buttonLayout;
    public AppCompatButton retry;
    public Transaction transaction;
    /**
     * transactionId defaults to an empty string and serviceType to null. Both are set only when
     * onCreate receives the Transaction and isReportView extras together.
     */
    public String serviceType, transactionId = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_history_details);

        getSupportActionBar().setTitle(R.string.transaction_history);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        operatorImage = findViewById(R.id.ivOperator);
        status = findViewById(R.id.tvStatus);
        number = findViewById(R.id.tvNumber);
        amount = findViewById(R.id.tvAmount);
        operator = findViewById(R.id.tvOperator);
        date = findViewById(R.id.tvDate);
        transactionID = findViewById(R.id.tvTransactionID);
        operatorReference = findViewById(R.id.tvOperatorReference);
        error = findViewById(R.id.tvError);
        supportCallLayout = findViewById(R.id.support_call_layout);
        shareLayout = findViewById(R.id.share_layout);
        disputeLayout = findViewById(R.id.dispute_layout);
        retry = findViewById(R.id.btnRetry);
        buttonLayout = findViewById(R.id.button_layout);
        AppCompatButton viewReceipt = findViewById(R.id.btnViewReceipt);
        // The receipt button is hidden on every launch, whatever the extras.
        viewReceipt.setVisibility(View.GONE);

        Intent intent = getIntent();
        // Both extras must be present. With only a Transaction extra, nothing is displayed and the
        // fields keep their defaults.
        if(intent.hasExtra("Transaction") && intent.hasExtra("isReportView")) {
            transaction = (Transaction) intent.getSerializableExtra("Transaction");
            // A true isReportView hides both the retry button and the whole button layout.
            if (FormUtils.getBooleanExtra(intent, "isReportView", false)) {
                retry.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.GONE);
            }

            transactionId = transaction.getTransactionID();
            number.setText(transaction.getNumber());
            amount.setText(transaction.getAmount());
            // The on-screen ID carries a "Tx. ID " prefix, which is why onShareClick uses the
            // transactionId field rather than this view's text.
            transactionID.setText(InputHelper.buildStringBuilder("Tx. ID ").append(transaction.getTransactionID()).toString());
            date.setText(transaction.getTransactionDateTime());
            operator.setText(transaction.getOperator());
            AppHelper.loadBannerImage(this, operatorImage, transaction.getOperatorImage());
            // The status string is compared exactly with each TransactionStatus constant's
            // toString. The matching branch sets the label text, its colour and background, and
            // colours the transaction ID to match. A status that matches none of the five keeps
            // the layout's default label.
            if (transaction.getStatus().equals(TransactionStatus.SUCCESS.toString())) {
                status.setTextColor(getResources().getColor(R.color.green));
                status.setText(R.string.success);
                status.setBackground(getDrawable(R.drawable.green_background));
                transactionID.setTextColor(getResources().getColor(R.color.green));
            } else if (transaction.getStatus().equals(TransactionStatus.FAILED.toString())) {
                status.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                status.setText(R.string.failed);
                status.setBackground(getDrawable(R.drawable.red_background));
                transactionID.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
            } else if (transaction.getStatus().equals(TransactionStatus.PENDING.toString())) {
                status.setTextColor(getResources().getColor(R.color.yellow));
                status.setText(R.string.pending);
                status.setBackground(getDrawable(R.drawable.yellow_background));
                transactionID.setTextColor(getResources().getColor(R.color.yellow));
            } else if (transaction.getStatus().equals(TransactionStatus.REFUND.toString())) {
                status.setTextColor(getResources().getColor(R.color.blue));
                status.setText(R.string.refund);
                status.setBackground(getDrawable(R.drawable.blue_background));
                transactionID.setTextColor(getResources().getColor(R.color.blue));
            } else if (transaction.getStatus().equals(TransactionStatus.REQUEST.toString())) {
                status.setTextColor(getResources().getColor(R.color.gray));
                status.setText(R.string.request);
                status.setBackground(getDrawable(R.drawable.gray_background));
                transactionID.setTextColor(getResources().getColor(R.color.gray));
            }
            operatorReference.setText(transaction.getOperatorReference());
            error.setText(transaction.getError());
            serviceType = transaction.getServiceType();
        }

        ViewUtils.applyClickEffect(supportCallLayout, shareLayout, disputeLayout, retry);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onShareClick(View view) {
        // The message is built from the views' current text, so the Status line carries the label
        // chosen in onCreate rather than the raw status code. Each item sits on its own line after
        // its prefix, and the amount is preceded by the rupee symbol.
        String sampleShareMessage = InputHelper.buildStringBuilder("Number: ").append(number.getText().toString().trim()).append("\n")
                .append(operator.getText().toString().trim()).append("\nStatus: ").append(status.getText().toString().trim())
                .append("\nAmount: ").append(getResources().getString(R.string.rupee)).append(" ").append(amount.getText().toString().trim()).append("\nTx. ID.: ")
                .append(transactionId).append("\nOp. Ref.: ").append(operatorReference.getText().toString().trim()).toString();
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, sampleShareMessage);
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_to)));
    }

    public void onSupportCallClick(View view) {
        // CALL_PHONE is needed because onServiceResponse starts the call with ACTION_CALL, which
        // dials without asking the user. Both rationale branches request the permission the same
        // way with code 6479, which onRequestPermissionsResult matches to continue the flow.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            if(shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
                PermissionRequester.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 6479);
            } else {
                PermissionRequester.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 6479);
            }
        } else {
            // The support number is fetched each time the call button is tapped, and the call
            // itself starts in onServiceResponse.
            new ApiRequest(this, this, ApiUrls.CUSTOMER_SUPPORT, new HashMap<>(), this, true).execute();
        }
    }

    @Override
    public final void onServiceResponse(String response, boolean error) {
        // This activity sends only the customer-support request, so any successful response is
        // treated as the support number and dialled at once.
        if (!error) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String supportNumber = jsonObject.getString("customer_support");
                // When the server sends several numbers separated by commas, only the first is
                // dialled: "111, 222" becomes "111" and the call URI "tel:+91111". The +91 prefix
                // is added to whatever number remains.
                if (supportNumber.contains(",")) {
                    supportNumber = supportNumber.split(",")[0].trim();
                }

                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:+91" + supportNumber));

                startActivity(callIntent);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void onCopyClick(View view) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The copied text is the operator reference as shown on screen, trimmed, so an empty view
        // copies an empty string.
        ClipData clip = ClipData.newPlainText("Operator Reference", operatorReference.getText().toString().trim());
        clipboard.setPrimaryClip(clip);
        Toast.makeText(this, "Text copied to clipboard.", Toast.LENGTH_LONG).show();
    }

    public void onDisputeClick(View view) {
        Intent intent = new Intent(this, Dispute.class);
        // transactionId is the empty string when this screen was opened without both extras.
        intent.putExtra("TransactionID", transactionId);
        startActivity(intent);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 6479 is the request code used in onSupportCallClick. Granting it repeats the
        // support-number request from there, and refusing shows a toast with no call.
        switch (requestCode) {
            case 6479:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new ApiRequest(this, this, ApiUrls.CUSTOMER_SUPPORT, new HashMap<>(), this, true).execute();
                } else {
                    AppHelper.showToast(this, getResources().getString(R.string.permission_denied));
                }
                break;
        }
    }

    /**
     * Opens the screen for the transaction's service type, with its details pre-filled as extras.
     * The retry button that calls this is hidden in report view.
     */
    public void onRetryClick(View view) {
        Intent intent;
        // serviceType must match one of these strings exactly, including case, for example "Loan
        // Emi" or "BroadBand". It comes only from the Transaction extra read in onCreate.
        if (serviceType.equals("Prepaid-Mobile") || serviceType.equals("Postpaid-Mobile")) {
            // Mobile retries carry the most extras: service type, number, operator, circle name
            // and ID, amount and operator ID.
            intent = new Intent(this, MobileActivity.class);
            intent.putExtra("ServiceType", serviceType);
            intent.putExtra("Number", transaction.getNumber());
            intent.putExtra("Operator", transaction.getOperator());
            intent.putExtra("Circle", transaction.getCircle());
            intent.putExtra("Amount", transaction.getAmount());
            intent.putExtra("OperatorID", transaction.getOperatorID());
            intent.putExtra("CircleID", transaction.getCircleID());
        } else {
            if (serviceType.equals("DTH")) {
                intent = new Intent(this, DTHActivity.class);
                intent.putExtra("Number", transaction.getNumber());
                intent.putExtra("Operator", transaction.getOperator());
                intent.putExtra("Amount", transaction.getAmount());
            } else if (serviceType.equals("Landline")) {
                intent = new Intent(this, Landline.class);
                intent.putExtra("Number", transaction.getNumber());
                intent.putExtra("Operator", transaction.getOperator());
                intent.putExtra("Amount", transaction.getAmount());
            }  else if (serviceType.equals("Electricity")) {
                // Electricity passes the operator under the key "Provider" and sends no amount,
                // unlike the other services.
                intent = new Intent(this, Electricity.class);
                intent.putExtra("Number", transaction.getNumber());
                intent.putExtra("Provider", transaction.getOperator());
            } else {
                if (serviceType.equals("GAS")) {
                    intent = new Intent(this, Gas.class);
                } else if (serviceType.equals("Insurance")) {
                    intent = new Intent(this, Insurance.class);
                } else if (serviceType.equals("FasTag")) {
                    intent = new Intent(this, Fastag.class);
                } else if (serviceType.equals("Loan Emi")) {
                    intent = new Intent(this, Loan.class);
                } else if (serviceType.equals("Google Play")) {
                    intent = new Intent(this, GooglePlayStore.class);
                } else if (serviceType.equals("Water")) {
                    intent = new Intent(this, Water.class);
                } else if (serviceType.equals("BroadBand")) {
                    intent = new Intent(this, Broadband.class);
                } else if (serviceType.equals("Utilities Payments")) {
                    intent = new Intent(this, UtilitiesPayments.class);
                } else if (serviceType.equals("Gift Vouchers")) {
                    intent = new Intent(this, GiftVouchers.class);
                } else if (serviceType.equals("Metro")) {
                    intent = new Intent(this, Metro.class);
                } else {
                    // An unrecognised service type returns here, so the retry tap does nothing.
                    return;
                }
                // The remaining services share the same three extras, added once after the target
                // class is chosen.
                intent.putExtra("Number", transaction.getNumber());
                intent.putExtra("Operator", transaction.getOperator());
                intent.putExtra("Amount", transaction.getAmount());
            }
            // Every non-mobile branch reaches this line, so each of them also receives OperatorID.
            // The mobile branch added it inside its own block.
            intent.putExtra("OperatorID", transaction.getOperatorID());
        }
        startActivity(intent);
    }

    public void onViewReceiptClick(View view) {
        Intent intent = new Intent(this, BillPaymentReceipt.class);
        // This is the same Transaction read in onCreate. It is null when the screen was opened
        // without both extras.
        intent.putExtra("Transaction", transaction);
        startActivity(intent);
    }

}
