/*
 * Shows a screen of offer cards built from up to three sequential server requests, and can show a
 * dialog of wallet top-up methods. onCreate requests cashback offers. onResponse then uses the
 * shared currentStage field to decide how to parse each reply and which request to send next:
 * referral terms when the "Refer & Earn" service is enabled, and promocodes last. Every card is
 * inflated from the same promocode_view layout and appended to offerContainer in arrival order.
 * When currentStage holds the payment-options stage, the reply is handed to
 * showPaymentOptionsDialog instead.
 */
package com.fennotro;

import app.click.FormUtils;
import app.click.InputHelper;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.CashbackType;
import app.core.ResponseListener;
import app.core.ViewUtils;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.flexbox.FlexboxLayout;
import com.fennotro.data.ServiceStatus;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfree;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfreeVPA;
import com.fennotro.wallet.AddMoney;
import com.fennotro.wallet.AddMoneyICICI;
import com.fennotro.wallet.CollectPayRequest;
import com.fennotro.wallet.FundRequest;
import com.fennotro.wallet.SelectUPIApp;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own ResponseListener, so each ApiRequest it starts reports back to
 * onResponse. Only one request is in flight at a time, because the next one is sent only from
 * inside onResponse.
 */
public class OffersActivity extends AppCompatActivity implements ResponseListener {

    /**
     * Holds every card added across all stages; its child count decides whether the empty view is
     * shown.
     */
    public LinearLayout offerContainer;
    /**
     * Made visible only after the promocode stage finishes with no cards at all in offerContainer.
     */
    public RelativeLayout emptyView;
    // Which request is pending; decides how the next response is handled
    public Integer currentStage = 0;
    /**
     * Stage codes compared by value against currentStage. Requests run as 1, then 3 when referral
     * is enabled, then 2. Code 4 sends the reply to the payment dialog.
     */
    public final Integer stageCashbackOffers = 1;
    public final Integer stagePromocodes = 2;
    public final Integer stageReferral = 3;
    public final Integer stagePaymentOptions = 4;

    /**
     * Parses a JSON object of "1"/other flags and message strings into a dialog with one tappable
     * card per top-up method. Each card closes the dialog and opens the matching screen. Any
     * required key that is missing makes getString throw, which lands in the catch below, so no
     * dialog is shown at all.
     */
    public final void showPaymentOptionsDialog(String response) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            JSONObject instantPaymentOptions = new JSONObject(response);
            // A flag counts as on only for the exact string "1"; "true", "yes" or 1 stored as a
            // number-string like "1.0" all read as off.
            Boolean isUPI = instantPaymentOptions.getString("upi").equals("1");
            Boolean isUPIApps = instantPaymentOptions.getString("upi_apps").equals("1");
            String UPIMessage = instantPaymentOptions.getString("upi_msg");
            String UPIAppMessage = instantPaymentOptions.getString("upi_app_msg");

            Boolean isCashfree = instantPaymentOptions.getString("pgw_status").equals("1");
            Boolean isNetBanking = instantPaymentOptions.getString("pgw_netbanking").equals("1");
            Boolean isCashfreeUPI = instantPaymentOptions.getString("pgw_upi").equals("1");

            Boolean isDebitCard;
            // Newer replies carry a separate debit-card flag; when it is absent, the generic
            // "pgw_card" flag is used instead. If neither key exists, getString throws and the
            // dialog is abandoned.
            if(!(instantPaymentOptions.has("pgw_debit_card"))){
                isDebitCard = instantPaymentOptions.getString("pgw_card").equals("1");
            } else {
                isDebitCard = instantPaymentOptions.getString("pgw_debit_card").equals("1");
            }

            Boolean isCreditCard = instantPaymentOptions.getString("pgw_credit_card").equals("1");
            Boolean isWallet = instantPaymentOptions.getString("pgw_wallet").equals("1");

            String cashfreeMessage = instantPaymentOptions.getString("pgw_msg");
            String creditCardMessage;
            // Each of these message lookups prefers the "pg_..._message" key and falls back to an
            // older key name. The fallback key is still required, so a reply missing both throws.
            if(!(instantPaymentOptions.has("pg_cc_message"))){
                creditCardMessage = instantPaymentOptions.getString("cc_msg");
            } else {
                creditCardMessage = instantPaymentOptions.getString("pg_cc_message");
            }

            String debitCardMessage;
            // Unlike the other messages, the debit-card text has no second key and falls back to
            // the general gateway message instead.
            if(!instantPaymentOptions.has("pg_dc_message")){
                debitCardMessage = cashfreeMessage;
            } else{
                debitCardMessage = instantPaymentOptions.getString("pg_dc_message");
            }


            String netBankingMessage;
            if(!(instantPaymentOptions.has("pg_nb_message"))){
                netBankingMessage = instantPaymentOptions.getString("nb_msg");
            } else {
                netBankingMessage = instantPaymentOptions.getString("pg_nb_message");
            }

            String upiMessageText;
            if(!instantPaymentOptions.has("pg_upi_message")){
                upiMessageText = instantPaymentOptions.getString("pg_upi_msg");
            } else{
                upiMessageText = instantPaymentOptions.getString("pg_upi_message");
            }

            String walletMessage;
            if(!(instantPaymentOptions.has("pg_wallet_message"))){
                walletMessage = instantPaymentOptions.getString("wallet_msg");
            } else {
                walletMessage = instantPaymentOptions.getString("pg_wallet_message");
            }
            // These three keys are optional: without them the VPA card stays hidden, its message
            // is empty, and an empty VPA string would be passed on.
            Boolean isVPA = false;
            if(instantPaymentOptions.has("cashfree_vpa")){
                isVPA = instantPaymentOptions.getString("cashfree_vpa").equals("1");
            }
            String vpaMessage = "";
            if(instantPaymentOptions.has("cashfree_vpa_msg")){
                vpaMessage = instantPaymentOptions.getString("cashfree_vpa_msg");
            }
            String vpa = "";
            if(instantPaymentOptions.has("vpa")){
                vpa = instantPaymentOptions.getString("vpa");
            }


            LayoutInflater inflater = LayoutInflater.from(this);
            // The root view is inflated with a null parent because the AlertDialog becomes its
            // parent through setView below.
            final View dialogView = inflater.inflate(R.layout.add_money_dialog_1, null);

            RoundRectView upiLayout = dialogView.findViewById(R.id.upi_layout);
            RoundRectView bankLayout = dialogView.findViewById(R.id.bank_layout);
            RoundRectView appLayout = dialogView.findViewById(R.id.upi_apps_layout);
            RoundRectView iciciLayout = dialogView.findViewById(R.id.icici_layout);
            RoundRectView collectPayLayout = dialogView.findViewById(R.id.collect_pay_request_layout);
            RoundRectView pgUPILayout = dialogView.findViewById(R.id.pg_upi_layout);
            RoundRectView pgCardLayout = dialogView.findViewById(R.id.pg_cc_layout);
            RoundRectView pgDCLayout = dialogView.findViewById(R.id.pg_dc_layout);
            RoundRectView pgNBLayout = dialogView.findViewById(R.id.pg_nb_layout);
            RoundRectView pgWalletLayout = dialogView.findViewById(R.id.pg_wallet_layout);
            RoundRectView vpaLayout = dialogView.findViewById(R.id.vpa_layout);


            TextView upi_message = dialogView.findViewById(R.id.tvUPIMsg);
            TextView bankMessage = dialogView.findViewById(R.id.tvBankMsg);
            TextView appMessage = dialogView.findViewById(R.id.tvUPIAppMsg);
            TextView msgTXT = dialogView.findViewById(R.id.tvICICIMsg);
            TextView pgUPIMsg = dialogView.findViewById(R.id.tvPGUPIMsg);
            TextView pgCardMesg = dialogView.findViewById(R.id.tvPGCCMsg);
            TextView pgDCCardMesg = dialogView.findViewById(R.id.tvPGDCMsg);
            TextView pgNBMsg = dialogView.findViewById(R.id.tvPGNBMsg);
            TextView pgWalletMsg = dialogView.findViewById(R.id.tvPGWalletMsg);
            TextView vpaMsgTextView = dialogView.findViewById(R.id.tvVPAMsg);

            upi_message.setText(UPIMessage);
            appMessage.setText(UPIAppMessage);
            // The ICICI message is blanked; its card is also forced hidden below.
            msgTXT.setText("");
            pgUPIMsg.setText(upiMessageText);
            pgCardMesg.setText(creditCardMessage);
            pgDCCardMesg.setText(debitCardMessage);
            pgNBMsg.setText(netBankingMessage);
            pgWalletMsg.setText(walletMessage);
            vpaMsgTextView.setText(vpaMessage);

            // bankLayout is never given a visibility here, so it keeps whatever visibility its
            // layout declares.
            if(isUPI)
                upiLayout.setVisibility(View.VISIBLE);
            else
                upiLayout.setVisibility(View.GONE);
            if(isUPIApps)
                appLayout.setVisibility(View.VISIBLE);
            else
                appLayout.setVisibility(View.GONE);


            // ICICI and collect-pay options are always hidden
            iciciLayout.setVisibility(View.GONE);
            collectPayLayout.setVisibility(View.GONE);

            // The master gateway flag gates all five gateway cards. With it off, every gateway
            // card is hidden regardless of its own flag.
            if(isCashfree) {
                if(isCashfreeUPI)
                    pgUPILayout.setVisibility(View.VISIBLE);
                else
                    pgUPILayout.setVisibility(View.GONE);

                // isCashfree is already true inside this branch, so only the credit-card flag
                // decides here.
                if (isCreditCard && isCashfree)
                    pgCardLayout.setVisibility(View.VISIBLE);
                else
                    pgCardLayout.setVisibility(View.GONE);

                if (isDebitCard)
                    pgDCLayout.setVisibility(View.VISIBLE);
                else
                    pgDCLayout.setVisibility(View.GONE);

                if (isNetBanking)
                    pgNBLayout.setVisibility(View.VISIBLE);
                else
                    pgNBLayout.setVisibility(View.GONE);

                if (isWallet)
                    pgWalletLayout.setVisibility(View.VISIBLE);
                else
                    pgWalletLayout.setVisibility(View.GONE);
            } else {
                pgUPILayout.setVisibility(View.GONE);
                pgCardLayout.setVisibility(View.GONE);
                pgDCLayout.setVisibility(View.GONE);
                pgNBLayout.setVisibility(View.GONE);
                pgWalletLayout.setVisibility(View.GONE);
            }

            // The VPA card is decided independently of the master gateway flag.
            if(isVPA)
                vpaLayout.setVisibility(View.VISIBLE);
            else
                vpaLayout.setVisibility(View.GONE);

            builder.setView(dialogView);
            AlertDialog dialog = builder.create();
            // Replaces the default dialog window background with a transparent one. getWindow is
            // read after create() and before show(), while the window already exists.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The dialog is shown before the listeners are attached. This works because the
            // listeners are set in the same main-thread call, before any tap can be handled.
            dialog.show();

            upiLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(OffersActivity.this, AddMoney.class);
                    startActivity(intent);
                }
            });
            bankLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(OffersActivity.this, FundRequest.class);
                    startActivity(intent);
                }
            });
            appLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(OffersActivity.this, SelectUPIApp.class);
                    startActivity(intent);
                }
            });
            iciciLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(OffersActivity.this, AddMoneyICICI.class);
                    startActivity(intent);
                }
            });
            collectPayLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(OffersActivity.this, CollectPayRequest.class);
                    startActivity(intent);
                }
            });
            // All five gateway cards open the same AddMoneyCashfree screen. They differ only in
            // which boolean extra is set to true: "upi", "credit_card", "debit_card", "netbanking"
            // or "wallet".
            pgUPILayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(OffersActivity.this, AddMoneyCashfree.class);
                    intent.putExtra("upi", true);
                    startActivity(intent);
                }
            });
            pgCardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(OffersActivity.this, AddMoneyCashfree.class);
                    intent.putExtra("credit_card", true);
                    startActivity(intent);
                }
            });
            pgDCLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(OffersActivity.this, AddMoneyCashfree.class);
                    intent.putExtra("debit_card", true);
                    startActivity(intent);
                }
            });
            pgNBLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(OffersActivity.this, AddMoneyCashfree.class);
                    intent.putExtra("netbanking", true);
                    startActivity(intent);
                }
            });
            pgWalletLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(OffersActivity.this, AddMoneyCashfree.class);
                    intent.putExtra("wallet", true);
                    startActivity(intent);
                }
            });
            // vpa is reassigned above, so it is not effectively final. A final copy is needed for
            // the anonymous listener to capture it.
            String finalVpa = vpa;
            vpaLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(OffersActivity.this, AddMoneyCashfreeVPA.class);
                    intent.putExtra("vpa", finalVpa);
                    startActivity(intent);
                }
            });
            ViewUtils.configureViews(upiLayout, bankLayout, appLayout, iciciLayout, collectPayLayout, pgUPILayout, pgCardLayout, pgDCLayout, pgNBLayout, pgWalletLayout, vpaLayout);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the action bar with an up arrow, binds the container views, and starts the chain by
     * marking the cashback stage before sending the offers request. The stage is set first so that
     * the response is parsed as cashback offers.
     */
    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers);

        getSupportActionBar().setTitle(R.string.offers);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        offerContainer = findViewById(R.id.offerLayout);
        emptyView = findViewById(R.id.emptyView);

        currentStage = stageCashbackOffers;
        new ApiRequest(this, this, ApiUrls.OFFERS, new HashMap<>(), this, true).execute();
    }

    /**
     * Dispatches each reply by the current stage. Error replies are dropped without changing the
     * stage or sending the next request. In that case the chain ends there, and the empty view is
     * not shown.
     */
    @Override
    public final void onResponse(String response, boolean isError) {
        if(!isError) {
            // compareTo checks the boxed Integer values, so the match works by value rather than
            // by object identity.
            if (currentStage.compareTo(stagePromocodes) == 0) {
                // Promocodes are handled in two passes. First the JSON is parsed into string maps
                // with normalised amounts, then one card is built per map.
                List<HashMap<String, String>> offerList = new ArrayList<>();

                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String promocodeId = jsonObject.getString("promocode_id");
                        String promocode = jsonObject.getString("promocode");
                        String description = jsonObject.getString("description");
                        String minAmount = jsonObject.getString("min_amount");
                        String rechargeForFirstTime = jsonObject.getString("is_for_first_recharge");
                        String numberOfTimes = jsonObject.getString("number_of_times");
                        String cashback = jsonObject.getString("cashback");
                        String cashbackType = jsonObject.getString("cashback_type");
                        // A missing "operators" array, or any other missing key, throws to the
                        // outer catch. Items already parsed stay in offerList, and the rest of the
                        // array is skipped.
                        JSONArray operatorsArray = jsonObject.getJSONArray("operators");

                        BigDecimal cashbackAmt;
                        try {
                            // An unparsable amount becomes zero instead of dropping the item. For
                            // example, "abc" is stored as "0".
                            cashbackAmt = new BigDecimal(cashback);
                        } catch (Exception e) {
                            cashbackAmt = BigDecimal.ZERO;
                        }

                        BigDecimal minAmt;
                        try {
                            minAmt = new BigDecimal(minAmount);
                        } catch (Exception e) {
                            minAmt = BigDecimal.ZERO;
                        }

                        HashMap<String, String> map = new HashMap<>();
                        map.put("promocode_id", promocodeId);
                        map.put("promocode", promocode);
                        map.put("description", description);
                        // stripTrailingZeros plus toPlainString turns "100.00" into "100" and
                        // "49.50" into "49.5", avoiding the "1E+2" form that toString could give.
                        map.put("min_amount", minAmt.stripTrailingZeros().toPlainString());
                        map.put("is_for_first_recharge", rechargeForFirstTime);
                        map.put("number_of_times", numberOfTimes);
                        map.put("cashback", cashbackAmt.stripTrailingZeros().toPlainString());
                        map.put("cashback_type", cashbackType);
                        map.put("operators", operatorsArray.toString());
                        offerList.add(map);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                for (int i = 0; i < offerList.size(); i++) {
                    LayoutInflater inflater = LayoutInflater.from(this);
                    View promoView = inflater.inflate(R.layout.promocode_view, null);

                    TextView promocodeText = promoView.findViewById(R.id.tvPromocode);
                    TextView promocodeDescriptionText = promoView.findViewById(R.id.tvPromocodeDescription);
                    TextView termsTextView = promoView.findViewById(R.id.tvTerms);
                    LinearLayout flatLayout = promoView.findViewById(R.id.flat_layout);
                    TextView flatAmountText = promoView.findViewById(R.id.tvFlatAmount);
                    LinearLayout percentLayout = promoView.findViewById(R.id.percent_layout);
                    TextView percentText = promoView.findViewById(R.id.tvPercentDiscount);
                    FlexboxLayout flexBox = promoView.findViewById(R.id.flex_box);

                    HashMap<String, String> promoMap = offerList.get(i);
                    String promocodeId = promoMap.get("promocode_id");
                    String promocode = promoMap.get("promocode");
                    String description = promoMap.get("description");
                    String minAmount = promoMap.get("min_amount");
                    String rechargeForFirstTime = promoMap.get("is_for_first_recharge");
                    String numberOfTimes = promoMap.get("number_of_times");
                    String cashback = promoMap.get("cashback");
                    String cashbackType = promoMap.get("cashback_type");
                    String operatorsArrayString = promoMap.get("operators");

                    promocodeText.setText(promocode);
                    promocodeDescriptionText.setText(description);
                    // Any cashback_type other than the PERCENT constant's string, including
                    // unknown values, is shown as a flat amount.
                    if (cashbackType.equals(CashbackType.PERCENT.toString())) {
                        flatLayout.setVisibility(View.GONE);
                        percentLayout.setVisibility(View.VISIBLE);
                        percentText.setText(cashback);
                    } else {
                        flatLayout.setVisibility(View.VISIBLE);
                        percentLayout.setVisibility(View.GONE);
                        flatAmountText.setText(cashback);
                    }

                    BigDecimal minAmt;
                    try {
                        // min_amount was already normalised in the first pass, so this parse
                        // normally succeeds. A stored "0" yields no minimum clause.
                        minAmt = new BigDecimal(minAmount);
                    } catch (Exception ex) {
                        minAmt = BigDecimal.ZERO;
                    }

                    String prefix = getResources().getString(R.string.applicable);
                    String condition;
                    // compareTo returning 1 means strictly greater than zero. The minimum clause
                    // is added only for a positive amount, and the normalised string is inserted
                    // into the resource text.
                    if (minAmt.compareTo(BigDecimal.ZERO) == 1) {
                        condition = InputHelper.buildStringBuilder(prefix, " ").append(getResources().getString(R.string.min_recharge_bill_payment, minAmount)).toString();
                    } else {
                        condition = "";
                    }

                    // For a first-recharge-only offer, an existing minimum clause becomes the new
                    // prefix joined with the "and" string. Example: for min 100, the text reads
                    // applicable + min-100 text + and + only-for-first-recharge. With a zero
                    // minimum it is just applicable + only-for-first-recharge.
                    if (rechargeForFirstTime.equals("1")) {
                        if (!condition.equals("")) {
                            prefix = InputHelper.buildStringBuilder(condition, " ").append(getResources().getString(R.string.and)).toString();
                        }
                        condition = InputHelper.buildStringBuilder(prefix, " ").append(getResources().getString(R.string.only_for_first_recharge)).toString();
                    }

                    if (!condition.equals("")) {
                        // The ". " suffix is applied only when some clause exists, so an offer
                        // with no conditions gets no stray punctuation before the usage-limit
                        // sentence.
                        condition = FormUtils.concatWithSuffix(condition, ". ");
                    }

                    Integer noOfTimes;
                    try {
                        // A non-numeric count falls back to 0, which leaves out the usage-limit
                        // sentence. Example: "3" appends the can-be-used text, " 3 ", and the
                        // times-per-user text.
                        noOfTimes = Integer.parseInt(numberOfTimes);
                    } catch (Exception e) {
                        noOfTimes = 0;
                    }

                    if (noOfTimes > 0) {
                        condition = InputHelper.buildStringBuilder(condition).append(getResources().getString(R.string.can_be_used)).append(" ").append(noOfTimes).append(" ").append(getResources().getString(R.string.times_per_user)).toString();
                    }

                    // For each operator, show its icon
                    try {
                        // The operators list was stored as its JSON text in the map, so it is
                        // re-parsed here. A bad entry stops adding icons for this card only; the
                        // card itself is still added below.
                        JSONArray operatorsArray = new JSONArray(operatorsArrayString);

                        for (int j = 0; j < operatorsArray.length(); j++) {
                            JSONObject jsonObject = operatorsArray.getJSONObject(j);
                            String operatorId = jsonObject.getString("operator_id");
                            String operatorName = jsonObject.getString("operator_name");
                            String icon = jsonObject.getString("icon");

                            View operatorView = inflater.inflate(R.layout.operator_icon, null);
                            ImageView operatorImage = operatorView.findViewById(R.id.ivOperator);

                            // Only the icon URL is used for display; each icon gets its own
                            // inflated view inside the flex box, which wraps them across rows.
                            AppHelper.loadBannerImage(this, operatorImage, icon);

                            flexBox.addView(operatorView);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    termsTextView.setText(condition);
                    // Promocode cards get a listener built with this activity, separate from the
                    // listeners used for cashback and referral cards.
                    promoView.setOnClickListener(new OpenServicesListener(this));
                    offerContainer.addView(promoView);
                }

                // This is the last stage, so the count includes cashback and referral cards added
                // earlier. The empty view appears only when all stages produced nothing.
                if (offerContainer.getChildCount() <= 0)
                    emptyView.setVisibility(View.VISIBLE);
            } else if (currentStage.compareTo(stageCashbackOffers) == 0) {
                // Each cashback offer is turned into a card straight away, with no intermediate
                // list. A parse failure stops the remaining items, but the next request below is
                // still sent.
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String minAmount = jsonObject.getString("min_amount");
                        String cashbackAmount = jsonObject.getString("cashback_amount");
                        String cashbackType = jsonObject.getString("cashback_type");
                        String fromDate = jsonObject.getString("from_date");
                        String toDate = jsonObject.getString("to_date");
                        String message = jsonObject.getString("message");

                        LayoutInflater inflater = LayoutInflater.from(this);
                        View promoView = inflater.inflate(R.layout.promocode_view, null);

                        TextView promocodeText = promoView.findViewById(R.id.tvPromocode);
                        TextView promocodeDescriptionText = promoView.findViewById(R.id.tvPromocodeDescription);
                        TextView termsTextView = promoView.findViewById(R.id.tvTerms);
                        LinearLayout flatLayout = promoView.findViewById(R.id.flat_layout);
                        TextView flatAmountText = promoView.findViewById(R.id.tvFlatAmount);
                        LinearLayout percentLayout = promoView.findViewById(R.id.percent_layout);
                        TextView percentText = promoView.findViewById(R.id.tvPercentDiscount);

                        BigDecimal cashbackAmt;
                        try {
                            cashbackAmt = new BigDecimal(cashbackAmount);
                        } catch (Exception e) {
                            cashbackAmt = BigDecimal.ZERO;
                        }

                        BigDecimal minAmt;
                        try {
                            minAmt = new BigDecimal(minAmount);
                        } catch (Exception e) {
                            minAmt = BigDecimal.ZERO;
                        }

                        // The header shows the normalised minimum deposit. An unparsable value
                        // shows as 0.
                        promocodeText.setText("Add minimum ₹ "+minAmt.stripTrailingZeros().toPlainString()+" in wallet");
                        promocodeDescriptionText.setText(message);

                        if (cashbackType.equals(CashbackType.PERCENT.toString())) {
                            flatLayout.setVisibility(View.GONE);
                            percentLayout.setVisibility(View.VISIBLE);
                            percentText.setText(cashbackAmt.stripTrailingZeros().toPlainString());
                        } else {
                            flatLayout.setVisibility(View.VISIBLE);
                            percentLayout.setVisibility(View.GONE);
                            flatAmountText.setText(cashbackAmt.stripTrailingZeros().toPlainString());
                        }

                        String fromDate1 = "";
                        try {
                            // Dates arrive as yyyy-MM-dd and are shown as day, short month name,
                            // year in the device locale. If parsing fails, the string stays empty
                            // and the terms read "Valid between  and ".
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            Date theDate = sdf.parse(fromDate);
                            sdf = new SimpleDateFormat("dd MMM yyyy");
                            fromDate1 = sdf.format(theDate);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        String toDate1 = "";
                        try {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            Date theDate = sdf.parse(toDate);
                            sdf = new SimpleDateFormat("dd MMM yyyy");
                            toDate1 = sdf.format(theDate);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        termsTextView.setText("Valid between "+fromDate1+" and "+toDate1);

                        promoView.setOnClickListener(new OffersSubmitClickListener(this));
                        offerContainer.addView(promoView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The referral request is sent only when the service-status lookup for "Refer &
                // Earn" returns true; otherwise the chain skips straight to promocodes. Both paths
                // end with the promocode stage.
                if (ServiceStatus.getServiceStatus("Refer & Earn", HomeActivity.serviceStatuses)){
                    currentStage = stageReferral;
                    new ApiRequest(this, this, ApiUrls.REFER_AND_EARN, new HashMap<>(), this, true).execute();
                } else {
                    loadPromocodes();
                }
            } else if (currentStage.compareTo(stageReferral) == 0) {
                try {
                    // The referral reply yields at most one card, built from its "conditions"
                    // object. A missing "conditions" object or missing key skips the card, but
                    // promocodes are still loaded below.
                    JSONObject conditions = new JSONObject(response).getJSONObject("conditions");
                    String maxRefers = conditions.getString("max_refer");
                    String minSaleValue = conditions.getString("minimum_amount");
                    String cashback = conditions.getString("cashback_amount");
                    // Defaults to flat unless the reply supplies "is_flat_percent". That value is
                    // then compared against the PERCENT constant's string like the other types.
                    String cashbackType = CashbackType.FLAT.toString();
                    if(conditions.has("is_flat_percent"))
                        cashbackType = conditions.getString("is_flat_percent");

                    BigDecimal cashbackAmt;
                    try {
                        cashbackAmt = new BigDecimal(cashback);
                    } catch (Exception e) {
                        cashbackAmt = BigDecimal.ZERO;
                    }
                    // Trailing zeros are stripped once here, so the toPlainString calls below
                    // print "50" rather than "50.00".
                    cashbackAmt = cashbackAmt.stripTrailingZeros();

                    BigDecimal minSaleAmt;
                    try {
                        minSaleAmt = new BigDecimal(minSaleValue);
                    } catch (Exception e) {
                        minSaleAmt = BigDecimal.ZERO;
                    }
                    minSaleAmt = minSaleAmt.stripTrailingZeros();

                    // A non-numeric max_refer leaves this at 0, so the terms read "Valid upto 0
                    // referrals.".
                    int maxCustomers = 0;
                    try{
                        maxCustomers = Integer.parseInt(maxRefers);
                    }catch (Exception e) {
                    }

                    LayoutInflater inflater = LayoutInflater.from(this);
                    View promoView = inflater.inflate(R.layout.promocode_view, null);

                    TextView promocodeText = promoView.findViewById(R.id.tvPromocode);
                    TextView promocodeDescriptionText = promoView.findViewById(R.id.tvPromocodeDescription);
                    TextView termsTextView = promoView.findViewById(R.id.tvTerms);
                    LinearLayout flatLayout = promoView.findViewById(R.id.flat_layout);
                    TextView flatAmountText = promoView.findViewById(R.id.tvFlatAmount);
                    LinearLayout percentLayout = promoView.findViewById(R.id.percent_layout);
                    TextView percentText = promoView.findViewById(R.id.tvPercentDiscount);

                    promocodeText.setText(R.string.refer_and_earn);
                    promocodeDescriptionText.setText("Get cashback on your friend's minimum deposit of ₹ "+minSaleAmt.toPlainString());

                    if (cashbackType.equals(CashbackType.PERCENT.toString())) {
                        flatLayout.setVisibility(View.GONE);
                        percentLayout.setVisibility(View.VISIBLE);
                        percentText.setText(cashbackAmt.toPlainString());
                    } else {
                        flatLayout.setVisibility(View.VISIBLE);
                        percentLayout.setVisibility(View.GONE);
                        flatAmountText.setText(cashbackAmt.toPlainString());
                    }

                    termsTextView.setText("Valid upto "+maxCustomers+" referrals.");

                    promoView.setOnClickListener(new ReferOfferClickListener(this));
                    offerContainer.addView(promoView);

                } catch (Exception e){
                    e.printStackTrace();
                }
                // This runs after the try, so promocodes load even when the referral card could
                // not be built.
                loadPromocodes();
            } else if(currentStage.compareTo(stagePaymentOptions) == 0){
                showPaymentOptionsDialog(response);
            }
        }
    }

    /**
     * Marks the promocode stage before sending, so the reply is parsed by the promocode branch. It
     * is called from both the cashback and the referral branches.
     */
    public final void loadPromocodes(){
        currentStage = stagePromocodes;
        new ApiRequest(this, this, ApiUrls.PROMOCODES, new HashMap<>(), this, true).execute();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
