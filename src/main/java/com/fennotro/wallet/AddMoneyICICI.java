/*
 * Lets the user top up a wallet through a UPI app: the amount is typed or picked from eight fixed
 * denomination cards, checked against a minimum the server supplies, and handed to
 * UpiIntentRequest. On creation the screen asks the server for the fund lock value, and onResponse
 * turns it into minAmount and the instruction text, so validation only sees a server minimum after
 * that reply has arrived. The UPI link is opened through a system chooser with request code 0, and
 * onActivityResult passes the app's reply to checkPaymentStatus, which closes the screen when the
 * status is success or submitted. The text watcher and the card click handlers share one highlight
 * routine, so at most one card looks selected at a time.
 */
package com.fennotro.wallet;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sr_plus.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.PromocodeClickListener;
import app.core.ResponseListener;
import app.core.ResultCodes;
import app.core.ViewUtils;
import androidx.core.content.ContextCompat;
import app.click.FormUtils;

public class AddMoneyICICI extends AppCompatActivity implements ResponseListener, PromocodeClickListener {

    /**
     * Each card's rupee label and amount label are recolored together with its border;
     * instructionText shows the minimum and limitText the maximum.
     */
    public TextView amount500Label, rupee500Label, amount1000Label, rupee1000Label, amount1500Label, rupee1500Label, amount2000Label, rupee2000Label,
            amount3000Label, rupee3000Label, amount4000Label, rupee4000Label, amount5000Label, rupee5000Label, amount10000Label, rupee10000Label, instructionText, limitText;
    public EditText amountInput;
    public LinearLayout denominationLayout;
    public com.github.florent37.shapeofview.shapes.RoundRectView card500, card1000, card1500, card2000, card3000, card4000, card5000, card10000;
    public Button payButton;
    /**
     * Bounds kept as text and filled by onResponse; until a reply arrives they are empty, and an
     * empty minimum fails to parse, so onPayAmountClick then treats it as 0.0 and any positive
     * amount passes.
     */
    public String minAmount = "", maxAmount = "";
    /**
     * Selects which branch of onResponse parses a reply; onCreate sets it to fundRequestType
     * before sending its request, so that reply is read as a fund lock object.
     */
    public Integer requestType = 0;
    public final Integer fundRequestType = 7;
    public final Integer upiAppsType = 1;
    /**
     * Read from the "isDMT" intent extra in onCreate and passed unchanged to UpiIntentRequest;
     * stays false when the extra is absent.
     */
    public Boolean isDmt = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_i_c_i_c_i);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        amountInput = findViewById(R.id.txtUPIAmount);
        payButton = findViewById(R.id.btnPayAmount);
        instructionText = findViewById(R.id.text1);


        denominationLayout = findViewById(R.id.denominationLayout);
        card500 = findViewById(R.id.view500);
        card1000 = findViewById(R.id.view1000);
        card1500 = findViewById(R.id.view1500);
        card2000 = findViewById(R.id.view2000);
        card3000 = findViewById(R.id.view3000);
        card4000 = findViewById(R.id.view4000);
        card5000 = findViewById(R.id.view5000);
        card10000 = findViewById(R.id.view10000);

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

        limitText = findViewById(R.id.text2);
        // The denomination row starts hidden, but its cards still exist and are still recolored by
        // the text watcher and the select methods.
        denominationLayout.setVisibility(View.GONE);

        // Must be set before the request is sent, because onResponse reads it to decide how to
        // parse the answer.
        requestType = fundRequestType;
        HashMap<String, String> jsonParams = new HashMap<>();
        // The fund lock endpoint is called with an empty parameter map; its answer comes back
        // through onResponse.
        ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.FETCH_FUND_LOCK_URL, jsonParams, this, true);
        apiRequest.execute();

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including the setText calls made by the card click
                // handlers.
                String amt = amountInput.getText().toString().trim();
                Double enteredAmount = 0.0;

                // Text that is empty or not a number leaves enteredAmount at 0.0, which matches no
                // card and clears every highlight.
                try {
                    enteredAmount = Double.parseDouble(amt);
                }catch (Exception ignored){}

                // The match is numeric, so "500", "500.0" and "0500" all highlight the 500 card,
                // while "500.5" matches nothing and falls to the reset branch.
                if (enteredAmount.compareTo(500.0) == 0) {
                    select500();
                } else if (enteredAmount.compareTo(1000.0) == 0) {
                    select1000();
                } else if (enteredAmount.compareTo(1500.0) == 0) {
                    select1500();
                } else if (enteredAmount.compareTo(2000.0) == 0) {
                    select2000();
                } else if (enteredAmount.compareTo(3000.0) == 0) {
                    select3000();
                } else if (enteredAmount.compareTo(4000.0) == 0) {
                    select4000();
                } else if (enteredAmount.compareTo(5000.0) == 0) {
                    select5000();
                } else if (enteredAmount.compareTo(10000.0) == 0) {
                    select10000();
                } else {
                    deselectDenomination(card500, amount500Label, rupee500Label);
                    deselectDenomination(card1000, amount1000Label, rupee1000Label);
                    deselectDenomination(card1500, amount1500Label, rupee1500Label);
                    deselectDenomination(card2000, amount2000Label, rupee2000Label);
                    deselectDenomination(card3000, amount3000Label, rupee3000Label);
                    deselectDenomination(card4000, amount4000Label, rupee4000Label);
                    deselectDenomination(card5000, amount5000Label, rupee5000Label);
                    deselectDenomination(card10000, amount10000Label, rupee10000Label);
                }
            }
        });

        ViewUtils.preventDoubleClick(payButton);

        // isDmt is only read at pay time, so picking it up after the request is sent is enough.
        Intent i = getIntent();
        if (i.hasExtra("isDMT"))
            isDmt = i.getBooleanExtra("isDMT", false);
    }

    /**
     * Validates the typed amount and sends it on only if it passes; every value that fails to
     * parse falls back to 0.0. Example: with minAmount "100", input "50" gives 50 < 100, so the
     * field shows the inst_1 error with "100" and nothing is sent; input "" gives 0.0 and the
     * please_enter_amount error.
     */
    public void onPayAmountClick(View view) {
        String amtValue = amountInput.getText().toString().trim();
        Double amt = 0.0;
        Double minimumAmount = 0.0;
        Double maximumAmount = 0.0;
        Boolean isValid = true;

        try {
            amt = Double.parseDouble(amtValue);
        }catch (Exception ignored){}

        try {
            minimumAmount = Double.parseDouble(minAmount);
        }catch (Exception ignored){}

        try {
            maximumAmount = Double.parseDouble(maxAmount);
        }catch (Exception ignored){}

        // Zero or negative amounts are rejected first, so the minimum message only appears for
        // positive amounts below the bound.
        if (amt.compareTo(0.0) <= 0){
            isValid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        }
        else if (amt.compareTo(minimumAmount) < 0) {
            isValid = false;
            // The error embeds the raw minAmount string, the same text shown in instructionText.
            amountInput.setError(getResources().getString(R.string.inst_1, minAmount));
            amountInput.requestFocus();
        }

        if (isValid) {
            // The request receives the field's text through FormUtils rather than the parsed amt,
            // along with isDmt; the activity itself fills the other three arguments.
            UpiIntentRequest generateFundRequest = new UpiIntentRequest(this, this, FormUtils.getText(amountInput), this, isDmt);
            generateFundRequest.send();
        }
    }

    /**
     * Copies the card's amount label into the field; setText fires the text watcher, which selects
     * the card when the label parses to 500, and select500 then applies the highlight directly
     * either way.
     */
    public void on500Click(View view) {
        amountInput.setText(amount500Label.getText().toString().trim());
        select500();
    }

    /**
     * Highlights the 500 card and resets the other seven; every selectN method has this shape and
     * differs only in which card gets selectDenomination.
     */
    public final void select500() {
        selectDenomination(card500, amount500Label, rupee500Label);
        deselectDenomination(card1000, amount1000Label, rupee1000Label);
        deselectDenomination(card1500, amount1500Label, rupee1500Label);
        deselectDenomination(card2000, amount2000Label, rupee2000Label);
        deselectDenomination(card3000, amount3000Label, rupee3000Label);
        deselectDenomination(card4000, amount4000Label, rupee4000Label);
        deselectDenomination(card5000, amount5000Label, rupee5000Label);
        deselectDenomination(card10000, amount10000Label, rupee10000Label);
    }

    public void on1000Click(View view) {
        amountInput.setText(amount1000Label.getText().toString().trim());
        select1000();
    }

    public final void select1000() {
        deselectDenomination(card500, amount500Label, rupee500Label);
        selectDenomination(card1000, amount1000Label, rupee1000Label);
        deselectDenomination(card1500, amount1500Label, rupee1500Label);
        deselectDenomination(card2000, amount2000Label, rupee2000Label);
        deselectDenomination(card3000, amount3000Label, rupee3000Label);
        deselectDenomination(card4000, amount4000Label, rupee4000Label);
        deselectDenomination(card5000, amount5000Label, rupee5000Label);
        deselectDenomination(card10000, amount10000Label, rupee10000Label);
    }

    /**
     * Same pattern as on500Click, using the 1500 card's label text.
     */
    public void on1500Click(View view) {
        amountInput.setText(amount1500Label.getText().toString().trim());
        select1500();
    }

    public final void select1500() {
        deselectDenomination(card500, amount500Label, rupee500Label);
        deselectDenomination(card1000, amount1000Label, rupee1000Label);
        selectDenomination(card1500, amount1500Label, rupee1500Label);
        deselectDenomination(card2000, amount2000Label, rupee2000Label);
        deselectDenomination(card3000, amount3000Label, rupee3000Label);
        deselectDenomination(card4000, amount4000Label, rupee4000Label);
        deselectDenomination(card5000, amount5000Label, rupee5000Label);
        deselectDenomination(card10000, amount10000Label, rupee10000Label);
    }

    public void on2000Click(View view) {
        amountInput.setText(amount2000Label.getText().toString().trim());
        select2000();
    }

    public final void select2000() {
        deselectDenomination(card500, amount500Label, rupee500Label);
        deselectDenomination(card1000, amount1000Label, rupee1000Label);
        deselectDenomination(card1500, amount1500Label, rupee1500Label);
        selectDenomination(card2000, amount2000Label, rupee2000Label);
        deselectDenomination(card3000, amount3000Label, rupee3000Label);
        deselectDenomination(card4000, amount4000Label, rupee4000Label);
        deselectDenomination(card5000, amount5000Label, rupee5000Label);
        deselectDenomination(card10000, amount10000Label, rupee10000Label);
    }

    /**
     * Same pattern as on500Click, using the 3000 card's label text.
     */
    public void on3000Click(View view) {
        amountInput.setText(amount3000Label.getText().toString().trim());
        select3000();
    }

    public final void select3000() {
        deselectDenomination(card500, amount500Label, rupee500Label);
        deselectDenomination(card1000, amount1000Label, rupee1000Label);
        deselectDenomination(card1500, amount1500Label, rupee1500Label);
        deselectDenomination(card2000, amount2000Label, rupee2000Label);
        selectDenomination(card3000, amount3000Label, rupee3000Label);
        deselectDenomination(card4000, amount4000Label, rupee4000Label);
        deselectDenomination(card5000, amount5000Label, rupee5000Label);
        deselectDenomination(card10000, amount10000Label, rupee10000Label);
    }

    public void on4000Click(View view) {
        amountInput.setText(amount4000Label.getText().toString().trim());
        select4000();
    }

    public final void select4000() {
        deselectDenomination(card500, amount500Label, rupee500Label);
        deselectDenomination(card1000, amount1000Label, rupee1000Label);
        deselectDenomination(card1500, amount1500Label, rupee1500Label);
        deselectDenomination(card2000, amount2000Label, rupee2000Label);
        deselectDenomination(card3000, amount3000Label, rupee3000Label);
        selectDenomination(card4000, amount4000Label, rupee4000Label);
        deselectDenomination(card5000, amount5000Label, rupee5000Label);
        deselectDenomination(card10000, amount10000Label, rupee10000Label);
    }

    public void on5000Click(View view) {
        amountInput.setText(amount5000Label.getText().toString().trim());
        select5000();
    }

    public final void select5000() {
        deselectDenomination(card500, amount500Label, rupee500Label);
        deselectDenomination(card1000, amount1000Label, rupee1000Label);
        deselectDenomination(card1500, amount1500Label, rupee1500Label);
        deselectDenomination(card2000, amount2000Label, rupee2000Label);
        deselectDenomination(card3000, amount3000Label, rupee3000Label);
        deselectDenomination(card4000, amount4000Label, rupee4000Label);
        selectDenomination(card5000, amount5000Label, rupee5000Label);
        deselectDenomination(card10000, amount10000Label, rupee10000Label);
    }

    /**
     * Same pattern as on500Click, using the 10000 card's label text.
     */
    public void on10000Click(View view) {
        amountInput.setText(amount10000Label.getText().toString().trim());
        select10000();
    }

    /**
     * Highlights only the 10000 card; adding a card means adding a reset call to every selectN
     * method and to the watcher's reset branch.
     */
    public final void select10000() {
        deselectDenomination(card500, amount500Label, rupee500Label);
        deselectDenomination(card1000, amount1000Label, rupee1000Label);
        deselectDenomination(card1500, amount1500Label, rupee1500Label);
        deselectDenomination(card2000, amount2000Label, rupee2000Label);
        deselectDenomination(card3000, amount3000Label, rupee3000Label);
        deselectDenomination(card4000, amount4000Label, rupee4000Label);
        deselectDenomination(card5000, amount5000Label, rupee5000Label);
        selectDenomination(card10000, amount10000Label, rupee10000Label);
    }

    /**
     * Selected look: the border and both labels switch to color_2 from the app resources.
     */
    public final void selectDenomination(com.github.florent37.shapeofview.shapes.RoundRectView roundRectView, TextView amountTv, TextView rupeeTv) {
        roundRectView.setBorderColor(ContextCompat.getColor(AddMoneyICICI.this, R.color.color_2));
        amountTv.setTextColor(ContextCompat.getColor(AddMoneyICICI.this, R.color.color_2));
        rupeeTv.setTextColor(ContextCompat.getColor(AddMoneyICICI.this, R.color.color_2));
    }

    /**
     * Unselected look: the border and both labels go back to the platform black.
     */
    public final void deselectDenomination(com.github.florent37.shapeofview.shapes.RoundRectView roundRectView, TextView amountTv, TextView rupeeTv) {
        roundRectView.setBorderColor(ContextCompat.getColor(AddMoneyICICI.this, android.R.color.black));
        amountTv.setTextColor(ContextCompat.getColor(AddMoneyICICI.this, android.R.color.black));
        rupeeTv.setTextColor(ContextCompat.getColor(AddMoneyICICI.this, android.R.color.black));
    }


    // The UPI app answers with "key=value" pairs joined by '&'; the screen closes once the status is success or submitted
    public final void checkPaymentStatus(ArrayList<String> resultList){
        // param holds the lowercased Status value and stays empty when no Status pair appears.
        String result, param = "";

        // Only the first element is read, so callers must pass a list with at least one entry;
        // both calls in onActivityResult add exactly one.
        result = resultList.get(0);
        // A null reply becomes "discard", which contains no '=', so param stays empty and the
        // screen stays open.
        if (result == null) {
            result = "discard";
        }
        String[] arrParam = result.split("&");
        for (int i = 0; i < arrParam.length; i++) {
            // Each pair is split on every '=', and only the first two pieces count: "a=b=c" yields
            // name "a" and value "b", while a piece with no '=' is skipped.
            String[] arrTemp = arrParam[i].split("=");
            if (arrTemp.length >= 2) {
                String paramName = arrTemp[0];
                String paramValue = arrTemp[1];
                // The key match ignores case, and a later Status pair overwrites an earlier one.
                // Example: "txnId=X&Status=SUCCESS" sets param to "success".
                if (paramName.toLowerCase().equals("Status".toLowerCase())) {
                    param = paramValue;
                    param = param.toLowerCase();
                }
            }
        }
        // Any other status, such as "failure", or no status at all, leaves the activity running.
        if (param.equals("success") || param.equals("submitted")){
            finish();
        }
    }

    /**
     * Builds an ACTION_VIEW intent from the UPI link string and wraps it in a chooser titled with
     * the pay_with text.
     */
    @Override
    public final void openUpiIntent(Boolean isDeepLink, String encodedUpiString) {
        Uri uri = Uri.parse(encodedUpiString);
        Intent upiPayIntent = new Intent();
        upiPayIntent.setAction(Intent.ACTION_VIEW);
        upiPayIntent.setData(uri);

        Intent chooser = Intent.createChooser(upiPayIntent, getResources().getString(R.string.pay_with));

        if (chooser.resolveActivity(getPackageManager()) != null) {
            // Request code 0 is the value onActivityResult checks, so the two must change
            // together.
            startActivityForResult(chooser, 0);
        } else {
            Integer result = ResultCodes.NO_APP_FOUND;
            // When nothing can handle the intent, only a toast is shown and no result will come
            // back.
            AppHelper.showToast(this, getResources().getString(R.string.no_upi_app_found));
        }
    }

    @Override
    public final void onResponse(String response, boolean error) {
        if (!error) {
            if (requestType.compareTo(fundRequestType) == 0){
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    BigDecimal locking;
                    try {
                        // A missing or non-numeric fund_request_lock falls back to zero, so
                        // minAmount becomes "0".
                        locking = new BigDecimal(jsonObject.getString("fund_request_lock"));
                    } catch (Exception e) {
                        locking = BigDecimal.ZERO;
                    }

                    // stripTrailingZeros with toPlainString gives short text without exponent
                    // form: "1000.00" strips to 1E+3 and prints as "1000", and "99.50" becomes
                    // "99.5".
                    minAmount = locking.stripTrailingZeros().toPlainString();
                } catch (Exception e) {
                    // If the reply is not a JSON object, minAmount keeps its old value, and the
                    // instruction text below is still refreshed with it.
                    e.printStackTrace();
                }

                instructionText.setText(getResources().getString(R.string.inst_1, minAmount));
            } else if (requestType.compareTo(upiAppsType) == 0) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String paymentMode = jsonObject.getString("payment_mode");
                        // getString throws if an entry lacks any of the three keys, which ends the
                        // whole loop through the catch below, and the bounds keep their earlier
                        // values.
                        String minimumAmount = jsonObject.getString("min_amount");
                        String maximumAmount = jsonObject.getString("max_amount");

                        // The match is on text, so a payment_mode of "3.0" or " 3" does not count.
                        if (paymentMode.equals(String.valueOf(3))){
                            minAmount = minimumAmount;
                            maxAmount = maximumAmount;
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                instructionText.setText(getResources().getString(R.string.inst_1, minAmount));
                // limitText is filled only in this branch; the fund lock branch leaves it
                // untouched.
                limitText.setText(getResources().getString(R.string.inst_6, maxAmount));
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Calls onBackPressed before the superclass handler, so the up arrow acts like the back
        // button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 0, the chooser started in openUpiIntent, are handled;
        // result code 11 is accepted alongside RESULT_OK and any other code is ignored.
        if (requestCode == 0) {
            if ((RESULT_OK == resultCode) || (resultCode == 11)) {
                ArrayList<String> dataList = new ArrayList<>();
                if (data != null) {
                    // A missing "response" extra yields null, which checkPaymentStatus turns into
                    // "discard".
                    String result = data.getStringExtra("response");
                    dataList.add(result);
                    checkPaymentStatus(dataList);
                } else {
                    // Without a data intent the placeholder "nothing" carries no Status pair, so
                    // the screen stays open.
                    dataList.add("nothing");
                    checkPaymentStatus(dataList);
                }
            }
        }
    }
}
