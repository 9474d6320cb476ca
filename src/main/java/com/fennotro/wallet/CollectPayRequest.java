/*
 * Lets the user enter a UPI ID and an amount, either typed or picked from eight fixed denomination
 * cards, and sends a collect-pay request to the server. On start it either takes a fixed amount
 * from the launching Intent or fetches the minimum amount with a lock request. Both server calls
 * come back through onResponse, which picks its branch by the shared requestType field, so that
 * field must be set before each ApiRequest is started. A successful send opens PaymentCountdown
 * and closes this screen; onActivityResult parses a query-style result string and closes the
 * screen on success or submitted.
 */
package com.fennotro.wallet;

import app.click.InputHelper;
import app.click.FormUtils;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.ApiRequest;
import app.core.ViewUtils;
import app.core.ResponseListener;
import app.core.ResultCodes;
import app.core.AppHelper;
import core.ApiUrls;
import androidx.core.content.ContextCompat;

/**
 * Implements ResponseListener so that every ApiRequest started here reports back to onResponse on
 * this same instance.
 */
public class CollectPayRequest extends AppCompatActivity implements ResponseListener {
    public EditText txtUPIID, txtUPIAmount;
    public Button btnPayAmount;
    public TextView tvRupee500, tvAmount500, tvRupee1000, tvAmount1000, tvRupee1500, tvAmount1500, tvRupee2000, tvAmount2000, tvRupee3000, tvAmount3000, tvRupee4000, tvAmount4000, tvRupee5000, tvAmount5000, tvRupee10000, tvAmount10000, text1, text2;
    public LinearLayout denominationLayout, maxLimitLayout, minLimitLayout;
    /**
     * One card per denomination; each card is recoloured together with its amount and rupee
     * labels.
     */
    public RoundRectView view500, view1000, view1500, view2000, view3000, view4000, view5000, view10000;

    /**
     * Kept as strings from the server; an empty value fails to parse and is treated as 0.0 in
     * onPayAmountClick, so no minimum is enforced until a lock or limits response fills it.
     */
    public String minAmount = "", maxAmount = "";

    /**
     * Holds the kind of the request in flight; onResponse compares it against the three constants
     * below to decide how to parse the reply.
     */
    public Integer requestType = 0;
    public final Integer REQUEST_TYPE_LOCK = 7, REQUEST_TYPE_SEND = 1, REQUEST_TYPE_LIMITS = 2;

    /**
     * Read from the "isDMT" Intent extra; when true, the send request carries an extra
     * fund_request_type field.
     */
    public Boolean isDmt = false;

    /**
     * Draws one card as selected by giving its border and both labels the color_2 resource colour.
     */
    public final void highlightCard(RoundRectView view, TextView amount, TextView rupee) {
        view.setBorderColor(ContextCompat.getColor(CollectPayRequest.this, R.color.color_2));
        amount.setTextColor(ContextCompat.getColor(CollectPayRequest.this, R.color.color_2));
        rupee.setTextColor(ContextCompat.getColor(CollectPayRequest.this, R.color.color_2));
    }

    /**
     * Returns one card to its unselected look by painting its border and both labels black.
     */
    public final void resetCard(RoundRectView view, TextView amount, TextView rupee) {
        view.setBorderColor(ContextCompat.getColor(CollectPayRequest.this, android.R.color.black));
        amount.setTextColor(ContextCompat.getColor(CollectPayRequest.this, android.R.color.black));
        rupee.setTextColor(ContextCompat.getColor(CollectPayRequest.this, android.R.color.black));
    }

    /**
     * Binds the views, hides the denomination and max-limit rows, and hooks amount typing to card
     * highlighting. It then either fills the amount from the Intent or asks the server for the
     * minimum.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_pay_request);
        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtUPIAmount = findViewById(R.id.txtUPIAmount);
        btnPayAmount = findViewById(R.id.btnPayAmount);
        text1 = findViewById(R.id.text1);
        denominationLayout = findViewById(R.id.denominationLayout);

        view500 = findViewById(R.id.view500);
        view1000 = findViewById(R.id.view1000);
        view1500 = findViewById(R.id.view1500);
        view2000 = findViewById(R.id.view2000);
        view3000 = findViewById(R.id.view3000);
        view4000 = findViewById(R.id.view4000);
        view5000 = findViewById(R.id.view5000);
        view10000 = findViewById(R.id.view10000);

        tvRupee500 = findViewById(R.id.tvRupee500);
        tvAmount500 = findViewById(R.id.tvAmount500);
        tvRupee1000 = findViewById(R.id.tvRupee1000);
        tvAmount1000 = findViewById(R.id.tvAmount1000);
        tvRupee1500 = findViewById(R.id.tvRupee1500);
        tvAmount1500 = findViewById(R.id.tvAmount1500);
        tvRupee2000 = findViewById(R.id.tvRupee2000);
        tvAmount2000 = findViewById(R.id.tvAmount2000);
        tvRupee3000 = findViewById(R.id.tvRupee3000);
        tvAmount3000 = findViewById(R.id.tvAmount3000);
        tvRupee4000 = findViewById(R.id.tvRupee4000);
        tvAmount4000 = findViewById(R.id.tvAmount4000);
        tvRupee5000 = findViewById(R.id.tvRupee5000);
        tvAmount5000 = findViewById(R.id.tvAmount5000);
        tvRupee10000 = findViewById(R.id.tvRupee10000);
        tvAmount10000 = findViewById(R.id.tvAmount10000);

        txtUPIID = findViewById(R.id.txtUPIID);
        text2 = findViewById(R.id.text2);
        maxLimitLayout = findViewById(R.id.maxLimitLayout);
        minLimitLayout = findViewById(R.id.minLimitLayout);

        denominationLayout.setVisibility(View.GONE);
        maxLimitLayout.setVisibility(View.GONE);

        // Keeps the card highlight in step with the typed amount, so typing "1000" lights the same
        // card as tapping it.
        txtUPIAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                String str_amount = txtUPIAmount.getText().toString().trim();
                Double amount;
                try {
                    // Empty or non-numeric text such as "" or "abc" falls back to 0.0, which
                    // matches no card and so clears every highlight.
                    amount = Double.parseDouble(str_amount);
                } catch (Exception e) {
                    amount = 0.0;
                }

                // Matching is numeric, not textual: "1500.00" parses to 1500.0 and still selects
                // the 1500 card, while "1499" falls to the else branch.
                if (amount.compareTo(500.0) == 0) {
                    selectAmount500();
                } else if (amount.compareTo(1000.0) == 0) {
                    selectAmount1000();
                } else if (amount.compareTo(1500.0) == 0) {
                    selectAmount1500();
                } else if (amount.compareTo(2000.0) == 0) {
                    selectAmount2000();
                } else if (amount.compareTo(3000.0) == 0) {
                    selectAmount3000();
                } else if (amount.compareTo(4000.0) == 0) {
                    selectAmount4000();
                } else if (amount.compareTo(5000.0) == 0) {
                    selectAmount5000();
                } else if (amount.compareTo(10000.0) == 0) {
                    selectAmount10000();
                } else {
                    resetCard(view500, tvAmount500, tvRupee500);
                    resetCard(view1000, tvAmount1000, tvRupee1000);
                    resetCard(view1500, tvAmount1500, tvRupee1500);
                    resetCard(view2000, tvAmount2000, tvRupee2000);
                    resetCard(view3000, tvAmount3000, tvRupee3000);
                    resetCard(view4000, tvAmount4000, tvRupee4000);
                    resetCard(view5000, tvAmount5000, tvRupee5000);
                    resetCard(view10000, tvAmount10000, tvRupee10000);
                }
            }
        });

        ViewUtils.setupButton(btnPayAmount);

        Intent intent = getIntent();
        // Only overwrite the default when the extra is present, so a missing extra leaves isDmt
        // false.
        if (intent.hasExtra("isDMT")) {
            isDmt = intent.getBooleanExtra("isDMT", false);
        }
        // With a preset amount the field is filled and disabled and the minimum row is hidden. No
        // lock request is made, so minAmount stays "" and the minimum check in onPayAmountClick
        // compares against 0.0.
        if (intent.hasExtra("Amount")) {
            String amount = intent.getStringExtra("Amount");
            txtUPIAmount.setText(amount);
            minLimitLayout.setVisibility(View.GONE);
            txtUPIAmount.setEnabled(false);
        } else {
            // requestType is set before the request starts so that onResponse parses the reply as
            // a lock response.
            requestType = REQUEST_TYPE_LOCK;
            HashMap<String, String> postData = new HashMap<String, String>();
            new ApiRequest(CollectPayRequest.this, CollectPayRequest.this, ApiUrls.FUND_REQUEST_LOCK_URL, postData, CollectPayRequest.this, true).execute();
        }
    }

    /**
     * The toolbar Up arrow acts like the system Back key.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Validates the form, stopping at the first failure: empty UPI ID, then a non-positive amount,
     * then an amount below minAmount. Only if all pass does it post the UPI ID and amount as a
     * send request.
     */
    public void onPayAmountClick(View v) {
        String str_amount = txtUPIAmount.getText().toString().trim();
        Double amount;
        try {
            amount = Double.parseDouble(str_amount);
        } catch (Exception e) {
            amount = 0.0;
        }

        // An unparseable or empty minAmount becomes 0.0, which leaves only the positive-amount
        // check in force.
        Double min;
        try {
            min = Double.parseDouble(minAmount);
        } catch (Exception e) {
            min = 0.0;
        }

        // The maximum is parsed but not enforced
        try {
            Double.parseDouble(maxAmount);
        } catch (Exception e) {
        }

        // The else-if chain means only one field gets an error message and focus at a time, the
        // UPI ID field taking priority.
        Boolean isValidate = true;
        View view = null;
        if (InputHelper.textEquals(txtUPIID, "")) {
            isValidate = false;
            txtUPIID.setError(getResources().getString(R.string.please_enter_upi_id));
            view = txtUPIID;
            view.requestFocus();
        } else if (amount.compareTo(0.0) <= 0) {
            isValidate = false;
            txtUPIAmount.setError(getResources().getString(R.string.please_enter_amount));
            view = txtUPIAmount;
            view.requestFocus();
        } else if (amount.compareTo(min) < 0) {
            isValidate = false;
            txtUPIAmount.setError(getResources().getString(R.string.inst_1, minAmount));
            view = txtUPIAmount;
            view.requestFocus();
        }

        // requestType is switched to SEND before the request so onResponse reads the reply as a
        // collect-pay result.
        if (isValidate) {
            requestType = REQUEST_TYPE_SEND;
            HashMap<String, String> postData = new HashMap<String, String>();
            FormUtils.putTrimmedParam(txtUPIID, postData, "upi");
            FormUtils.putTrimmedParam(txtUPIAmount, postData, "amount");
            // The field is added only in DMT mode, and its value is passed through
            // AppHelper.encryptString.
            if (isDmt) {
                postData.put("fund_request_type", AppHelper.encryptString("2"));
            }
            new ApiRequest(CollectPayRequest.this, CollectPayRequest.this, ApiUrls.COLLECT_PAY_URL, postData, CollectPayRequest.this, true).execute();
        }
    }

    /**
     * Copies the card's label text into the amount field, which also fires the text watcher. It
     * then selects the card directly, so the highlight holds even if the label does not parse to
     * exactly 500.0.
     */
    public void on500Click(View view) {
        String amount = tvAmount500.getText().toString().trim();
        txtUPIAmount.setText(amount);
        selectAmount500();
    }

    public void on1000Click(View view) {
        String amount = tvAmount1000.getText().toString().trim();
        txtUPIAmount.setText(amount);
        selectAmount1000();
    }

    public void on1500Click(View view) {
        String amount = tvAmount1500.getText().toString().trim();
        txtUPIAmount.setText(amount);
        selectAmount1500();
    }

    public void on2000Click(View view) {
        String amount = tvAmount2000.getText().toString().trim();
        txtUPIAmount.setText(amount);
        selectAmount2000();
    }

    public void on3000Click(View view) {
        String amount = tvAmount3000.getText().toString().trim();
        txtUPIAmount.setText(amount);
        selectAmount3000();
    }

    public void on4000Click(View view) {
        String amount = tvAmount4000.getText().toString().trim();
        txtUPIAmount.setText(amount);
        selectAmount4000();
    }

    public void on5000Click(View view) {
        String amount = tvAmount5000.getText().toString().trim();
        txtUPIAmount.setText(amount);
        selectAmount5000();
    }

    public void on10000Click(View view) {
        String amount = tvAmount10000.getText().toString().trim();
        txtUPIAmount.setText(amount);
        selectAmount10000();
    }

    /**
     * Highlights the 500 card and resets the other seven. Each selectAmount method follows the
     * same pattern for its own card, so at most one card is highlighted after any of them runs.
     */
    public final void selectAmount500() {
        highlightCard(view500, tvAmount500, tvRupee500);
        resetCard(view1000, tvAmount1000, tvRupee1000);
        resetCard(view1500, tvAmount1500, tvRupee1500);
        resetCard(view2000, tvAmount2000, tvRupee2000);
        resetCard(view3000, tvAmount3000, tvRupee3000);
        resetCard(view4000, tvAmount4000, tvRupee4000);
        resetCard(view5000, tvAmount5000, tvRupee5000);
        resetCard(view10000, tvAmount10000, tvRupee10000);
    }

    public final void selectAmount1000() {
        resetCard(view500, tvAmount500, tvRupee500);
        highlightCard(view1000, tvAmount1000, tvRupee1000);
        resetCard(view1500, tvAmount1500, tvRupee1500);
        resetCard(view2000, tvAmount2000, tvRupee2000);
        resetCard(view3000, tvAmount3000, tvRupee3000);
        resetCard(view4000, tvAmount4000, tvRupee4000);
        resetCard(view5000, tvAmount5000, tvRupee5000);
        resetCard(view10000, tvAmount10000, tvRupee10000);
    }

    public final void selectAmount1500() {
        resetCard(view500, tvAmount500, tvRupee500);
        resetCard(view1000, tvAmount1000, tvRupee1000);
        highlightCard(view1500, tvAmount1500, tvRupee1500);
        resetCard(view2000, tvAmount2000, tvRupee2000);
        resetCard(view3000, tvAmount3000, tvRupee3000);
        resetCard(view4000, tvAmount4000, tvRupee4000);
        resetCard(view5000, tvAmount5000, tvRupee5000);
        resetCard(view10000, tvAmount10000, tvRupee10000);
    }

    public final void selectAmount2000() {
        resetCard(view500, tvAmount500, tvRupee500);
        resetCard(view1000, tvAmount1000, tvRupee1000);
        resetCard(view1500, tvAmount1500, tvRupee1500);
        highlightCard(view2000, tvAmount2000, tvRupee2000);
        resetCard(view3000, tvAmount3000, tvRupee3000);
        resetCard(view4000, tvAmount4000, tvRupee4000);
        resetCard(view5000, tvAmount5000, tvRupee5000);
        resetCard(view10000, tvAmount10000, tvRupee10000);
    }

    public final void selectAmount3000() {
        resetCard(view500, tvAmount500, tvRupee500);
        resetCard(view1000, tvAmount1000, tvRupee1000);
        resetCard(view1500, tvAmount1500, tvRupee1500);
        resetCard(view2000, tvAmount2000, tvRupee2000);
        highlightCard(view3000, tvAmount3000, tvRupee3000);
        resetCard(view4000, tvAmount4000, tvRupee4000);
        resetCard(view5000, tvAmount5000, tvRupee5000);
        resetCard(view10000, tvAmount10000, tvRupee10000);
    }

    public final void selectAmount4000() {
        resetCard(view500, tvAmount500, tvRupee500);
        resetCard(view1000, tvAmount1000, tvRupee1000);
        resetCard(view1500, tvAmount1500, tvRupee1500);
        resetCard(view2000, tvAmount2000, tvRupee2000);
        resetCard(view3000, tvAmount3000, tvRupee3000);
        highlightCard(view4000, tvAmount4000, tvRupee4000);
        resetCard(view5000, tvAmount5000, tvRupee5000);
        resetCard(view10000, tvAmount10000, tvRupee10000);
    }

    public final void selectAmount5000() {
        resetCard(view500, tvAmount500, tvRupee500);
        resetCard(view1000, tvAmount1000, tvRupee1000);
        resetCard(view1500, tvAmount1500, tvRupee1500);
        resetCard(view2000, tvAmount2000, tvRupee2000);
        resetCard(view3000, tvAmount3000, tvRupee3000);
        resetCard(view4000, tvAmount4000, tvRupee4000);
        highlightCard(view5000, tvAmount5000, tvRupee5000);
        resetCard(view10000, tvAmount10000, tvRupee10000);
    }

    public final void selectAmount10000() {
        resetCard(view500, tvAmount500, tvRupee500);
        resetCard(view1000, tvAmount1000, tvRupee1000);
        resetCard(view1500, tvAmount1500, tvRupee1500);
        resetCard(view2000, tvAmount2000, tvRupee2000);
        resetCard(view3000, tvAmount3000, tvRupee3000);
        resetCard(view4000, tvAmount4000, tvRupee4000);
        resetCard(view5000, tvAmount5000, tvRupee5000);
        highlightCard(view10000, tvAmount10000, tvRupee10000);
    }

    /**
     * Handles only request code 0 with RESULT_OK or result code 11. Both a response string and a
     * missing Intent are routed to handleGatewayStatus as a one-item list.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if ((RESULT_OK == resultCode) || (resultCode == 11)) {
                if (data != null) {
                    String response = data.getStringExtra("response");
                    ArrayList<String> dataList = new ArrayList<>();
                    dataList.add(response);

                    handleGatewayStatus(dataList);

                } else {
                    // The "nothing" marker contains no "=", so handleGatewayStatus finds no status
                    // and the screen stays open.
                    ArrayList<String> dataList = new ArrayList<>();
                    dataList.add("nothing");

                    handleGatewayStatus(dataList);
                }
            }
        }
    }

    /**
     * Reads the first list entry as "key=value" pairs joined by "&" and closes the screen only
     * when the Status value is success or submitted.
     */
    public final void handleGatewayStatus(ArrayList<String> response) {
        String resp = null;
        // A null entry becomes "discard", which, like "nothing", holds no key/value pair and
        // leaves the screen open.
        if (response.get(0) == null) {
            resp = "discard";
        } else {
            resp = response.get(0);
        }

        // Example: "txnId=9&Status=SUCCESS" splits into two pairs. The second matches the key,
        // status becomes "success", and the screen finishes.
        String[] strPaymentStatus = resp.split("&");
        String status = "";
        for (int i = 0; i < strPaymentStatus.length; i++) {
            String[] strPaymentStatusValue = strPaymentStatus[i].split("=");
            if (strPaymentStatusValue.length >= 2) {
                // The key is compared case-insensitively and the value is lower-cased. A later
                // Status pair overrides an earlier one, and for "Status=a=b" only "a" is kept.
                if (strPaymentStatusValue[0].toLowerCase().equals("Status".toLowerCase())) {
                    status = strPaymentStatusValue[1].toLowerCase();
                }
            }
        }

        if (status.equals("success") || status.equals("submitted")) {
            finish();
        }
    }

    /**
     * Parses the reply according to requestType and ignores error responses entirely.
     */
    @Override
    public final void onResponse(String response, boolean isError) {
        if (!isError) {
            if (requestType.compareTo(REQUEST_TYPE_LOCK) == 0) {
                try {
                    JSONObject obj = new JSONObject(response);
                    BigDecimal amount;
                    try {
                        // A missing or non-numeric fund_request_lock falls back to zero.
                        amount = new BigDecimal(obj.getString("fund_request_lock"));
                    } catch (Exception e) {
                        amount = BigDecimal.ZERO;
                    }

                    // Normalises the number for display. Example: "500.00" becomes "500" because
                    // stripTrailingZeros gives 5E+2 and toPlainString expands it, and zero becomes
                    // "0".
                    minAmount = amount.stripTrailingZeros().toPlainString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even when JSON parsing failed, in which case it shows the previous
                // minAmount, "" on first load.
                text1.setText(getResources().getString(R.string.inst_1, minAmount));
            } else if (requestType.compareTo(REQUEST_TYPE_SEND) == 0) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // Only status "1" moves on. A missing "app" object or key throws
                    // JSONException, which is caught and printed, so the screen stays open with no
                    // message.
                    if (obj.getString("status").equals("1")) {
                        JSONObject json = obj.getJSONObject("app");
                        String appId = json.getString("app");
                        String imgUrl = json.getString("img");

                        // Passes the trimmed amount, the UPI ID and the server's app and img
                        // values to PaymentCountdown, then finishes so Back does not return to
                        // this form.
                        Intent intent = new Intent(CollectPayRequest.this, PaymentCountdown.class);
                        intent.putExtra("Amount", txtUPIAmount.getText().toString().trim());
                        intent.putExtra("UPIID", txtUPIID.getText().toString().trim());
                        intent.putExtra("app", appId);
                        intent.putExtra("img", imgUrl);
                        startActivity(intent);
                        finish();
                    } else {
                        Integer resultCode = ResultCodes.FAILURE;
                        AppHelper.showToast(CollectPayRequest.this, getResources().getString(R.string.failed_to_send_collect_pay_request));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(REQUEST_TYPE_LIMITS) == 0) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String paymentMode = jsonObject.getString("payment_mode");
                        String min = jsonObject.getString("min_amount");
                        String max = jsonObject.getString("max_amount");
                        if (paymentMode.equals(String.valueOf(5))) {
                            minAmount = min;
                            maxAmount = max;
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Both labels are refreshed whether or not parsing succeeded.
                text1.setText(getResources().getString(R.string.inst_1, minAmount));
                text2.setText(getResources().getString(R.string.inst_6, maxAmount));
            }
        }
    }
}
