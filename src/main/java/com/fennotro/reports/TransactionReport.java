/*
 * Shows the wallet transactions of AppHelper.currentUser as a list. It fetches either a single
 * recharge, picked by an id passed in the launching intent, or every entry for the typed number
 * and a from/to date range. onCreate fills both date fields with today's date, shows the shimmer
 * placeholder and calls getReport. getReport builds an encrypted parameter map and sends it
 * through ApiRequest, with this activity receiving the reply. onResponse turns the JSON array into
 * one string map per entry and hands the list to ReportAdapter, whose getView picks a row section
 * by transaction_type and derives the signed change, the opening balance and the closing balance
 * from wallet_balance.
 */
package com.fennotro.reports;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import core.ApiUrls;
import app.core.RequestStatus;
import common.FundTransferStatus;
import app.core.AppHelper;
import app.core.TransactionStatus;
import app.core.ApiRequest;
import app.core.ResponseListener;
import common.TransactionType;
import support.FormatUtils;
import app.core.ViewUtils;
import app.core.ColorUtils;

/**
 * As the ResponseListener it receives every reply to the requests it starts in getReport. It keeps
 * no request state of its own, so a reply is applied to whatever widgets are on screen when it
 * arrives, including a reply to an older search.
 */
public class TransactionReport extends AppCompatActivity implements ResponseListener {
    /**
     * Both date fields hold text in dd/MM/yyyy form. getReport and both picker handlers parse them
     * with exactly that pattern, so text in any other shape is treated as unparseable by each of
     * them.
     */
    public EditText txtFromDate;
    public EditText txtToDate;
    /**
     * Hidden in onCreate and made visible by the first successful reply; every successful reply
     * installs a fresh ReportAdapter on it.
     */
    public ListView lvReport;
    /**
     * Read only in range mode, when getReport gets a null recharge id; FormatUtils.putText adds
     * its content to the request under the key number.
     */
    public EditText txtNumber;
    public RelativeLayout emptyView;
    /**
     * Made visible only in onCreate and hidden by each successful reply, so after the first good
     * reply it never returns; an error reply leaves it as it is.
     */
    public ShimmerFrameLayout shimmerLayout;

    // Loads one recharge when an id is given, otherwise the report for the number and date range
    public final void getReport(String rechargeId, Boolean showProgress) {
        // Every request carries the encrypted id of AppHelper.currentUser under the key id,
        // whichever mode is used; the remaining keys depend on the mode chosen below.
        HashMap<String, String> map = new HashMap<>();
        map.put("id", AppHelper.encryptString(AppHelper.currentUser.getId()));
        // A non-null id switches to single-recharge mode: only id and recharge_id are sent, and
        // the number and both date fields are ignored entirely, even when the user has filled them
        // in.
        if (rechargeId != null) {
            map.put("recharge_id", AppHelper.encryptString(rechargeId));
        } else {
            // FormatUtils.putText decides how the number field is added to the map; the date keys
            // below are always added in this mode, whatever it does.
            FormatUtils.putText(txtNumber, map, "number");
            // fromDate is assigned on every path below, so from_date is always present in range
            // mode, as an empty string when the field is empty or unreadable.
            String fromDate;
            // Only text that ViewUtils.textEquals reports as different from the empty string is
            // parsed; otherwise the empty fallback is used without attempting a parse.
            if (!ViewUtils.textEquals(txtFromDate, "")) {
                try {
                    // Converts the day/month/year text shown on screen into year-month-day for the
                    // request. SimpleDateFormat is lenient by default, so an out-of-range day such
                    // as 32 rolls into the following month instead of failing, and parse(String)
                    // may stop once the pattern is matched, ignoring any trailing text.
                    Date date = new SimpleDateFormat("dd/MM/yyyy").parse(txtFromDate.getText().toString().trim());
                    fromDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                    // Unparseable text gives an empty from_date and the request still goes out, so
                    // a typo widens the query rather than blocking it; the stack trace is only
                    // logged.
                    fromDate = "";
                }
            } else {
                fromDate = "";
            }
            // Unlike fromDate, toDate is initialised to the empty string up front, so a parse
            // failure below simply leaves it empty; both fields therefore end with the same value
            // on the same kind of input.
            String toDate = "";
            // Same check and conversion as for the from field, applied to txtToDate; the two
            // fields are converted independently and never compared with each other.
            if (!ViewUtils.textEquals(txtToDate, "")) {
                try {
                    Date date = new SimpleDateFormat("dd/MM/yyyy").parse(txtToDate.getText().toString().trim());
                    toDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // Both dates go through the same encryptString helper as the id, in the converted
            // year-month-day form or as the empty string.
            map.put("from_date", AppHelper.encryptString(fromDate));
            map.put("to_date", AppHelper.encryptString(toDate));
        }
        // This activity is both the caller and the response listener, so the result arrives in
        // onResponse.
        new ApiRequest(this, this, ApiUrls.TRANSACTION_REPORT, map, this, showProgress).send();
    }

    /**
     * Opens a date picker preset to the date already in txtFromDate, or to today when the field is
     * empty, and writes the chosen day back in dd/MM/yyyy form. Only the field changes; no report
     * is loaded until onSearchClick runs.
     */
    public void onFromDateClick(View view) {
        // Calendar.getInstance starts at the current moment in the default time zone, which is the
        // preset when the field is empty.
        Calendar calendar = Calendar.getInstance();
        if (!ViewUtils.textEquals(txtFromDate, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(txtFromDate.getText().toString().trim());
            } catch (ParseException e) {
                // When the field text cannot be parsed, FormatUtils.handleParseError supplies the
                // Date, and the picker is preset from whatever it returns.
                date = FormatUtils.handleParseError(e);
            }
            calendar.setTime(date);
        }
        // Calendar.MONTH is zero-based, January being 0, which is also what DatePickerDialog
        // expects, so the three values are passed on without adjustment.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // The listener's year, month and dayOfMonth parameters shadow the locals above: the locals
        // only preset the dialog, while the parameters carry the day the user picks.
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public final void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
                Date date;
                try {
                    // The picker reports a zero-based month, so one is added before the text is
                    // built. Month 0 and day 7 give 7/1/ followed by the year, which the dd/MM
                    // pattern still accepts without leading zeros.
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (month + 1) + "/" + year);
                } catch (ParseException e) {
                    date = FormatUtils.handleParseError(e);
                }
                // The chosen day is written back with the same dd/MM/yyyy pattern that getReport
                // and this handler parse, so a picked date always reads back cleanly on the next
                // open or search.
                TransactionReport.this.txtFromDate.setText(FormatUtils.formatDate("dd/MM/yyyy", date));
            }
        }, year, month, day);
        // ViewUtils.showDatePicker receives both the dialog's inner DatePicker and the dialog
        // itself; showing the dialog is left to that helper.
        ViewUtils.showDatePicker(dialog.getDatePicker(), dialog);
    }

    /**
     * Mirrors onFromDateClick for txtToDate. Each handler reads and writes only its own field, so
     * changing one date never alters the other.
     */
    public void onToDateClick(View view) {
        // Preset source for the to-date picker: today unless the field holds parseable text.
        Calendar calendar = Calendar.getInstance();
        if (!ViewUtils.textEquals(txtToDate, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(txtToDate.getText().toString().trim());
            } catch (ParseException e) {
                // As for the from field, handleParseError provides the preset Date when the text
                // is unreadable.
                date = FormatUtils.handleParseError(e);
            }
            calendar.setTime(date);
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public final void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
                Date date;
                try {
                    // Zero-based picker month is shifted by one before parsing, exactly as in the
                    // from-date listener.
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (month + 1) + "/" + year);
                } catch (ParseException e) {
                    date = FormatUtils.handleParseError(e);
                }
                // Written back in dd/MM/yyyy, the form getReport converts to year-month-day for
                // to_date.
                TransactionReport.this.txtToDate.setText(FormatUtils.formatDate("dd/MM/yyyy", date));
            }
        }, year, month, day);
        // Display is delegated to the same helper used by the from-date picker.
        ViewUtils.showDatePicker(dialog.getDatePicker(), dialog);
    }

    /**
     * Only a successful reply changes the screen. When isError is true the method returns without
     * touching any view, so on the first load the shimmer stays visible and the list stays hidden.
     */
    @Override
    public final void onResponse(String response, boolean isError) {
        if (!isError) {
            // The list is revealed and the placeholder hidden before parsing, so even an
            // unparseable reply ends with the list (or its empty view) on screen.
            lvReport.setVisibility(View.VISIBLE);
            shimmerLayout.setVisibility(View.GONE);
            // Rows are collected into a fresh list on each reply, replacing what the previous
            // search showed rather than appending to it.
            ArrayList<HashMap<String, String>> list = new ArrayList<>();
            try {
                // A reply that is not a JSON array throws here; the catch below then leaves the
                // list empty, and the ListView falls back to emptyView.
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    // getString throws JSONException for a missing key, which ends the whole loop:
                    // rows added before it are kept and every row after it is dropped.
                    JSONObject jsonObject = array.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<>();
                    // Every value is kept as a string; numbers are parsed into BigDecimal only in
                    // getView, where text that does not parse falls back to zero.
                    map.put("wallet_id", jsonObject.getString("wallet_id"));
                    map.put("credit_amount", jsonObject.getString("credit_amount"));
                    map.put("debit_amount", jsonObject.getString("debit_amount"));
                    map.put("wallet_balance", jsonObject.getString("wallet_balance"));
                    map.put("transaction_type", jsonObject.getString("transaction_type"));
                    map.put("fund_request_id", jsonObject.getString("fund_request_id"));
                    map.put("fund_transfer_id", jsonObject.getString("fund_transfer_id"));
                    map.put("recharge_id", jsonObject.getString("recharge_id"));
                    map.put("commission", jsonObject.getString("commission"));
                    map.put("surcharge", jsonObject.getString("surcharge"));
                    map.put("operator_id", jsonObject.getString("operator_id"));
                    map.put("number", jsonObject.getString("number"));
                    map.put("recharge_amount", jsonObject.getString("recharge_amount"));
                    map.put("recharge_date", jsonObject.getString("recharge_date"));
                    map.put("operator_name", jsonObject.getString("operator_name"));
                    map.put("recharge_status", jsonObject.getString("recharge_status"));
                    map.put("api_message", jsonObject.getString("api_message"));
                    map.put("operator_reference", jsonObject.getString("operator_reference"));
                    map.put("request_date", jsonObject.getString("request_date"));
                    map.put("request_amount", jsonObject.getString("request_amount"));
                    map.put("utr_number", jsonObject.getString("utr_number"));
                    map.put("request_status", jsonObject.getString("request_status"));
                    map.put("transfer_date", jsonObject.getString("transfer_date"));
                    map.put("transfer_amount", jsonObject.getString("transfer_amount"));
                    map.put("transfer_status", jsonObject.getString("transfer_status"));
                    map.put("downline_id", jsonObject.getString("downline_id"));
                    map.put("member_name", jsonObject.getString("member_name"));
                    // The JSON key icon is stored under operator_image, the key getView reads when
                    // loading the operator logo.
                    map.put("operator_image", jsonObject.getString("icon"));
                    // created_at supplies the date shown for most non-recharge types; recharge,
                    // fund request and fund transfer rows use their own date fields instead.
                    map.put("created_at", jsonObject.getString("created_at"));
                    list.add(map);
                }
            } catch (JSONException e) {
                // Parse errors are only logged; execution carries on and installs an adapter with
                // whatever rows were read before the failure.
                e.printStackTrace();
            }
            // A new adapter is created on every successful reply, so no adapter state survives
            // from one search to the next.
            ReportAdapter adapter = new ReportAdapter(this, list);
            lvReport.setAdapter(adapter);
            // setEmptyView makes the ListView show emptyView in its place whenever the adapter has
            // no rows, for example after an empty array or a reply that failed to parse.
            lvReport.setEmptyView(emptyView);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be set before the findViewById calls below, which look up widgets inside
        // it.
        setContentView(R.layout.activity_transaction_report);
        // Each public widget field is bound once here and reused by every later request and reply.
        txtFromDate = (EditText) findViewById(R.id.txtFromDate);
        txtToDate = (EditText) findViewById(R.id.txtToDate);
        lvReport = (ListView) findViewById(R.id.lvReport);
        txtNumber = (EditText) findViewById(R.id.txtNumber);
        emptyView = (RelativeLayout) findViewById(R.id.empty_view);
        shimmerLayout = (ShimmerFrameLayout) findViewById(R.id.shimmer_layout);
        // The action bar title comes from a string resource, and the home button is enabled so
        // onSupportNavigateUp can act as back.
        getSupportActionBar().setTitle(R.string.transaction_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Both fields start at the current day, so the first range query, and any search made
        // without opening the pickers, sends the same day as from_date and to_date.
        txtFromDate.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        txtToDate.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        // The list stays hidden and the shimmer placeholder shows until onResponse receives a
        // successful reply.
        lvReport.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        Intent intent = getIntent();
        // A recharge_id extra on the launching intent selects single-recharge mode for the first
        // load; without it the range query runs for today. FALSE is passed for showProgress while
        // the shimmer is already showing.
        getReport(intent.hasExtra("recharge_id") ? intent.getStringExtra("recharge_id") : null, Boolean.FALSE);
    }

    /**
     * Always runs the range query, even on a screen opened for a single recharge, so the list is
     * replaced by results for the current number and date fields; a progress indicator is
     * requested.
     */
    public void onSearchClick(View view) {
        getReport(null, Boolean.TRUE);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Renders each map built by onResponse as one row of transaction_report_view. A row shows at
     * most one type section; the one whose branch matches transaction_type fills the shared
     * status, amount, balance and reference widgets.
     */
    public final class ReportAdapter extends ArrayAdapter<HashMap<String, String>> {
        /**
         * context serves inflation, image loading, resources and colours; resource is always
         * transaction_report_view; list is the reference passed to the constructor, which getView
         * indexes by position.
         */
        public Context context;
        public int resource;
        public ArrayList<HashMap<String, String>> list;

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call and convertView is never reused, so no
            // text, colour or visibility set for an earlier row can carry over into this one.
            View view = LayoutInflater.from(context).inflate(resource, null);
            // Every widget of every section is looked up, although a given row only fills the
            // widgets of its own section and the shared ones.
            TextView tvStatus = (TextView) view.findViewById(R.id.tvStatus);
            TextView tvRechargeAmount = (TextView) view.findViewById(R.id.tvRechargeAmount);
            ImageView ivOperator = (ImageView) view.findViewById(R.id.ivOperator);
            TextView tvNumber = (TextView) view.findViewById(R.id.tvNumber);
            TextView tvOperator = (TextView) view.findViewById(R.id.tvOperator);
            TextView tvRechargeDate = (TextView) view.findViewById(R.id.tvRechargeDate);
            TextView tvCommissionLabel = (TextView) view.findViewById(R.id.tvCommissionLabel);
            TextView tvCommission = (TextView) view.findViewById(R.id.tvCommission);
            TextView tvApiMessage = (TextView) view.findViewById(R.id.tvApiMessage);
            TextView tvReferenceNo = (TextView) view.findViewById(R.id.tvReferenceNo);
            TextView tvOpeningBalance = (TextView) view.findViewById(R.id.tvOpeningBalance);
            TextView tvBalance = (TextView) view.findViewById(R.id.tvBalance);
            TextView tvClosingBalance = (TextView) view.findViewById(R.id.tvClosingBalance);
            RelativeLayout operatorView = (RelativeLayout) view.findViewById(R.id.operator_view);
            RelativeLayout fundRequestView = (RelativeLayout) view.findViewById(R.id.fund_request_view);
            RelativeLayout fundTransferView = (RelativeLayout) view.findViewById(R.id.fund_transfer_view);
            TextView tvFundRequestDate = (TextView) view.findViewById(R.id.tvFundRequestDate);
            TextView tvFundTransferDate = (TextView) view.findViewById(R.id.tvFundTransferDate);
            TextView tvBalanceLabel = (TextView) view.findViewById(R.id.tvBalanceLabel);
            TextView tvCustomerName = (TextView) view.findViewById(R.id.tvCustomerName);
            TextView tvCommissionRupee = (TextView) view.findViewById(R.id.tvCommissionRupee);
            RelativeLayout cashbackView = (RelativeLayout) view.findViewById(R.id.cashback_view);
            TextView tvCashbackDate = (TextView) view.findViewById(R.id.tvCashbackDate);
            RelativeLayout accountActivationView = (RelativeLayout) view.findViewById(R.id.account_activation_view);
            TextView tvActivationDate = (TextView) view.findViewById(R.id.tvActivationDate);
            RelativeLayout manualView = (RelativeLayout) view.findViewById(R.id.manual_view);
            TextView tvManualDate = (TextView) view.findViewById(R.id.tvManualDate);
            RelativeLayout commissionView = (RelativeLayout) view.findViewById(R.id.commission_view);
            TextView tvCommissionDate = (TextView) view.findViewById(R.id.tvCommissionDate);
            RelativeLayout surchargeView = (RelativeLayout) view.findViewById(R.id.surcharge_view);
            TextView tvSurchargeDate = (TextView) view.findViewById(R.id.tvSurchargeDate);
            RelativeLayout refundCommissionView = (RelativeLayout) view.findViewById(R.id.refund_commission_view);
            TextView tvRefundCommissionDate = (TextView) view.findViewById(R.id.tvRefundCommissionDate);
            RelativeLayout refundSurchargeView = (RelativeLayout) view.findViewById(R.id.refund_surcharge_view);
            TextView tvRefundSurchargeDate = (TextView) view.findViewById(R.id.tvRefundSurchargeDate);
            RelativeLayout aepsCreditView = (RelativeLayout) view.findViewById(R.id.aeps_credit_view);
            TextView tvAEPSCreditDate = (TextView) view.findViewById(R.id.tvAEPSCreditDate);
            RelativeLayout onlinePaymentView = (RelativeLayout) view.findViewById(R.id.online_payment_view);
            TextView tvOPDate = (TextView) view.findViewById(R.id.tvOPDate);
            RelativeLayout shoppingPaymentView = (RelativeLayout) view.findViewById(R.id.shopping_payment_view);
            TextView tvSPDate = (TextView) view.findViewById(R.id.tvSPDate);
            RelativeLayout iftChargesView = (RelativeLayout) view.findViewById(R.id.ift_charges_view);
            TextView tvIFTChargesDate = (TextView) view.findViewById(R.id.tvIFTChargesDate);
            RelativeLayout iftView = (RelativeLayout) view.findViewById(R.id.ift_view);
            TextView tvIFTDate = (TextView) view.findViewById(R.id.tvIFTDate);
            RelativeLayout panApplicationView = (RelativeLayout) view.findViewById(R.id.pan_application_view);
            TextView tvApplicationDate = (TextView) view.findViewById(R.id.tvApplicationDate);
            RelativeLayout refundOnlinePaymentView = (RelativeLayout) view.findViewById(R.id.refund_online_payment_view);
            TextView tvRefundOPDate = (TextView) view.findViewById(R.id.tvRefundOPDate);
            RelativeLayout formChargeView = (RelativeLayout) view.findViewById(R.id.form_charge_view);
            TextView tvFormChargeDate = (TextView) view.findViewById(R.id.tvFormChargeDate);
            RelativeLayout formChargeRefundView = (RelativeLayout) view.findViewById(R.id.form_charge_refund_view);
            TextView tvFormChargeRefundDate = (TextView) view.findViewById(R.id.tvFormChargeRefundDate);
            RelativeLayout pgChargesView = (RelativeLayout) view.findViewById(R.id.pg_charges_view);
            TextView tvPGChargesDate = (TextView) view.findViewById(R.id.tvPGChargesDate);
            TextView tvCommissionLabel1 = (TextView) view.findViewById(R.id.tvCommissionLabel1);
            TextView tvCommissionLabel2 = (TextView) view.findViewById(R.id.tvCommissionLabel2);
            // Every key read here was filled in onResponse, so none is null for rows built
            // there. A missing JSON key fails the whole row earlier instead.
            HashMap<String, String> map = list.get(position);
            // Values are read once here; each branch below uses only the keys its transaction type
            // needs.
            String creditAmount = map.get("credit_amount");
            String debitAmount = map.get("debit_amount");
            String walletBalance = map.get("wallet_balance");
            String transactionType = map.get("transaction_type");
            String commissionValue = map.get("commission");
            String surchargeValue = map.get("surcharge");
            String number = map.get("number");
            String rechargeAmount = map.get("recharge_amount");
            String rechargeDate = map.get("recharge_date");
            String operatorName = map.get("operator_name");
            String rechargeStatus = map.get("recharge_status");
            String apiMessage = map.get("api_message");
            String operatorReference = map.get("operator_reference");
            String requestDate = map.get("request_date");
            String requestAmount = map.get("request_amount");
            String requestStatus = map.get("request_status");
            String transferDate = map.get("transfer_date");
            String transferAmount = map.get("transfer_amount");
            String transferStatus = map.get("transfer_status");
            String downlineId = map.get("downline_id");
            String memberName = map.get("member_name");
            String operatorImage = map.get("operator_image");
            String createdAt = map.get("created_at");
            // Every section is hidden first, so a type matched by no branch ends up with all of
            // them hidden.
            operatorView.setVisibility(View.GONE);
            fundRequestView.setVisibility(View.GONE);
            fundTransferView.setVisibility(View.GONE);
            cashbackView.setVisibility(View.GONE);
            accountActivationView.setVisibility(View.GONE);
            manualView.setVisibility(View.GONE);
            commissionView.setVisibility(View.GONE);
            surchargeView.setVisibility(View.GONE);
            refundSurchargeView.setVisibility(View.GONE);
            refundCommissionView.setVisibility(View.GONE);
            aepsCreditView.setVisibility(View.GONE);
            onlinePaymentView.setVisibility(View.GONE);
            shoppingPaymentView.setVisibility(View.GONE);
            iftChargesView.setVisibility(View.GONE);
            iftView.setVisibility(View.GONE);
            panApplicationView.setVisibility(View.GONE);
            refundOnlinePaymentView.setVisibility(View.GONE);
            formChargeView.setVisibility(View.GONE);
            formChargeRefundView.setVisibility(View.GONE);
            pgChargesView.setVisibility(View.GONE);
            // amount ends up as the figure shown in tvRechargeAmount; it stays zero when no branch
            // matches the transaction type.
            BigDecimal amount = BigDecimal.ZERO;
            BigDecimal balance;
            // Non-recharge branches show wallet_balance unchanged as the closing balance and work
            // the opening balance backwards from it; recharge rows correct it first. Text that
            // does not parse gives zero.
            try {
                balance = new BigDecimal(walletBalance);
            } catch (Exception e) {
                balance = BigDecimal.ZERO;
            }
            String referenceNo;
            // Both recharge types share one branch. Inside it the type only decides the direction
            // of the commission or surcharge correction and how a FAILED or REFUND status is
            // signed.
            if (transactionType.equals(TransactionType.RECHARGE.toString())
                    || transactionType.equals(TransactionType.REVERSE_RECHARGE.toString())) {
                operatorView.setVisibility(View.VISIBLE);
                try {
                    // The recharge amount is the base of the change and the figure shown as the
                    // row's amount.
                    amount = new BigDecimal(rechargeAmount);
                } catch (Exception e) {
                    amount = BigDecimal.ZERO;
                }
                Date date = new Date();
                try {
                    // Server timestamps use 24-hour yyyy-MM-dd HH:mm:ss and are shown in 12-hour
                    // form with an AM/PM marker, so 14:05:00 appears as 02:05:00 PM. If parsing
                    // fails, date keeps the current time from new Date(), so the row shows when it
                    // was drawn rather than staying blank.
                    date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rechargeDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                tvRechargeDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date));
                // AppHelper.loadImage receives the value that came from the JSON key icon.
                AppHelper.loadImage(context, ivOperator, operatorImage);
                tvNumber.setText(number);
                tvOperator.setText(operatorName);
                tvApiMessage.setText(apiMessage);
                BigDecimal commission;
                try {
                    // Commission and surcharge each fall back to zero on unreadable text, so a row
                    // with neither still takes the commission path with a zero commission.
                    commission = new BigDecimal(commissionValue);
                } catch (Exception e) {
                    commission = BigDecimal.ZERO;
                }
                BigDecimal surcharge;
                try {
                    surcharge = new BigDecimal(surchargeValue);
                } catch (Exception e) {
                    surcharge = BigDecimal.ZERO;
                }
                // The closing balance is the wallet balance corrected by the surcharge or commission
                BigDecimal closingBalance = BigDecimal.ZERO;
                BigDecimal change;
                // BigDecimal.compareTo returns exactly -1, 0 or 1 and ignores scale, so 0.00
                // counts as zero. Only a strictly positive surcharge selects this path; otherwise
                // the commission path runs, even when commission is zero too.
                if (surcharge.compareTo(BigDecimal.ZERO) == 1) {
                    tvCommissionLabel.setText(R.string.surcharge);
                    FormatUtils.setAmount(surcharge, 2, RoundingMode.HALF_UP, tvCommission);
                    // Surcharge path: the movement is the amount plus the surcharge, and the
                    // balance is corrected against the surcharge. Example: RECHARGE, amount 100,
                    // surcharge 3, wallet_balance 90 gives change 103 and closingBalance 87.
                    change = amount.add(surcharge);
                    if (transactionType.equals(TransactionType.RECHARGE.toString())) {
                        closingBalance = balance.subtract(surcharge);
                    } else if (transactionType.equals(TransactionType.REVERSE_RECHARGE.toString())) {
                        closingBalance = balance.add(surcharge);
                    }
                    ColorUtils.setTextColor(context, android.R.color.holo_red_dark, tvCommissionRupee);
                    ColorUtils.setTextColor(context, android.R.color.holo_red_dark, tvCommission);
                } else {
                    // Commission path: label and value switch to commission, coloured green rather
                    // than red.
                    tvCommissionLabel.setText(R.string.commission);
                    FormatUtils.setAmount(commission, 2, RoundingMode.HALF_UP, tvCommission);
                    // The movement is the amount less the commission. Example: RECHARGE, amount
                    // 100, commission 2, wallet_balance 90 gives change 98 and closingBalance 92;
                    // REVERSE_RECHARGE with the same numbers gives closingBalance 88.
                    change = amount.subtract(commission);
                    if (transactionType.equals(TransactionType.RECHARGE.toString())) {
                        closingBalance = balance.add(commission);
                    } else if (transactionType.equals(TransactionType.REVERSE_RECHARGE.toString())) {
                        closingBalance = balance.subtract(commission);
                    }
                    ColorUtils.setTextColor(context, R.color.green, tvCommissionRupee);
                    ColorUtils.setTextColor(context, R.color.green, tvCommission);
                }
                // Up to here change is positive for the usual inputs; the status now fixes its
                // sign. SUCCESS and PENDING negate it whatever the recharge type, showing the row
                // as a debit.
                if (rechargeStatus.equals(TransactionStatus.SUCCESS.toString())) {
                    tvStatus.setTextColor(context.getResources().getColor(R.color.green));
                    tvStatus.setText(R.string.success);
                    // Continuing the commission example, SUCCESS turns 98 into -98, so the opening
                    // balance below is 92 - (-98) = 190.
                    change = change.multiply(new BigDecimal(-1));
                } else if (rechargeStatus.equals(TransactionStatus.FAILED.toString())) {
                    FormatUtils.setStatus(context, android.R.color.holo_red_dark, tvStatus, R.string.failed);
                    // For FAILED, a RECHARGE row is still negated and shows as a debit, while a
                    // REVERSE_RECHARGE row keeps the positive change and shows as a credit.
                    if (transactionType.equals(TransactionType.RECHARGE.toString())) {
                        change = change.multiply(new BigDecimal(-1));
                    } else if (!transactionType.equals(TransactionType.REVERSE_RECHARGE.toString())) {
                        change = BigDecimal.ZERO;
                    }
                } else if (rechargeStatus.equals(TransactionStatus.PENDING.toString())) {
                    tvStatus.setTextColor(context.getResources().getColor(R.color.yellow));
                    tvStatus.setText(R.string.pending);
                    change = change.multiply(new BigDecimal(-1));
                } else if (rechargeStatus.equals(TransactionStatus.REFUND.toString())) {
                    FormatUtils.setStatus(context, R.color.blue, tvStatus, R.string.refund);
                    // REFUND is signed exactly like FAILED: negated for RECHARGE, kept positive
                    // for REVERSE_RECHARGE.
                    if (transactionType.equals(TransactionType.RECHARGE.toString())) {
                        change = change.multiply(new BigDecimal(-1));
                    } else if (!transactionType.equals(TransactionType.REVERSE_RECHARGE.toString())) {
                        change = BigDecimal.ZERO;
                    }
                } else {
                    // Any other status shows no movement. REQUEST additionally gets a gray label,
                    // and an unrecognised status leaves tvStatus as the layout defines it.
                    if (rechargeStatus.equals(TransactionStatus.REQUEST.toString())) {
                        FormatUtils.setStatus(context, R.color.gray, tvStatus, R.string.request);
                    }
                    change = BigDecimal.ZERO;
                }
                // The opening balance is closing minus change, so the three figures satisfy
                // opening + change = closing before each is rounded half-up to two places.
                FormatUtils.setAmount(closingBalance.subtract(change), 2, RoundingMode.HALF_UP, tvOpeningBalance);
                FormatUtils.setAmount(closingBalance, 2, RoundingMode.HALF_UP, tvClosingBalance);
                // The sign chooses the style: positive shows with a + prefix and CR suffix in
                // green, zero is shown plain in green, negative gets a DR suffix in red. The same
                // three-way pattern repeats in every branch below.
                if (change.compareTo(BigDecimal.ZERO) == 1) {
                    tvBalance.setText(FormatUtils.formatAmount(change, 2, RoundingMode.HALF_UP, ViewUtils.newBuilder("+"), " CR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    ColorUtils.setTextColor(context, R.color.green, tvBalance);
                } else if (change.compareTo(BigDecimal.ZERO) == 0) {
                    FormatUtils.setAmount(change, 2, RoundingMode.HALF_UP, tvBalance);
                    tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                    ColorUtils.setTextColor(context, R.color.green, tvBalance);
                } else if (change.compareTo(BigDecimal.ZERO) == -1) {
                    tvBalance.setText(FormatUtils.formatAmount(change, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                    tvBalanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    ColorUtils.setTextColor(context, android.R.color.holo_red_dark, tvBalance);
                }
                // Only recharge rows carry an operator reference; every other type sets an empty
                // one further down.
                referenceNo = operatorReference;
            } else {
                // From here wallet_balance is shown unchanged as the closing balance, and change
                // is the only derived figure.
                if (transactionType.equals(TransactionType.FUND_REQUEST.toString())) {
                    fundRequestView.setVisibility(View.VISIBLE);
                    try {
                        // request_amount is both the displayed amount and, once approved, the
                        // change.
                        amount = new BigDecimal(requestAmount);
                    } catch (Exception e) {
                        amount = BigDecimal.ZERO;
                    }
                    Date date = new Date();
                    try {
                        date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(requestDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    tvFundRequestDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date));
                    BigDecimal change = BigDecimal.ZERO;
                    // A fund request moves money only when APPROVED; REJECTED, PROCESSING and
                    // FAILED only set the label and keep change at zero, and an unknown status
                    // leaves tvStatus as laid out. Example: APPROVED 500 with wallet_balance 700
                    // shows opening 200, +500 CR and closing 700.
                    if (requestStatus.equals(RequestStatus.APPROVED.toString())) {
                        FormatUtils.setStatus(context, R.color.green, tvStatus, R.string.approved);
                        change = amount;
                    } else if (requestStatus.equals(RequestStatus.REJECTED.toString())) {
                        ColorUtils.setTextColor(context, android.R.color.holo_red_dark, tvStatus);
                        tvStatus.setText(R.string.rejected);
                    } else if (requestStatus.equals(RequestStatus.PROCESSING.toString())) {
                        ColorUtils.setTextColor(context, R.color.yellow, tvStatus);
                        tvStatus.setText(R.string.processing);
                    } else if (requestStatus.equals(RequestStatus.FAILED.toString())) {
                        ColorUtils.setTextColor(context, android.R.color.holo_red_dark, tvStatus);
                        tvStatus.setText(R.string.failed);
                    }
                    // With change zero the opening and closing balances are equal.
                    FormatUtils.setAmount(balance.subtract(change), 2, RoundingMode.HALF_UP, tvOpeningBalance);
                    FormatUtils.setAmount(balance, 2, RoundingMode.HALF_UP, tvClosingBalance);
                    if (change.compareTo(BigDecimal.ZERO) == 1) {
                        tvBalance.setText(FormatUtils.formatAmount(change, 2, RoundingMode.HALF_UP, ViewUtils.newBuilder("+"), " CR"));
                        tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                        ColorUtils.setTextColor(context, R.color.green, tvBalance);
                    } else if (change.compareTo(BigDecimal.ZERO) == -1) {
                        tvBalance.setText(FormatUtils.formatAmount(change, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                        tvBalanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                        ColorUtils.setTextColor(context, android.R.color.holo_red_dark, tvBalance);
                    } else {
                        FormatUtils.setAmount(change, 2, RoundingMode.HALF_UP, tvBalance);
                        tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                        ColorUtils.setTextColor(context, R.color.green, tvBalance);
                    }
                } else if (transactionType.equals(TransactionType.FUND_TRANSFER.toString())) {
                    // transfer_amount is the displayed amount; its sign is decided below from the
                    // status and the viewer.
                    fundTransferView.setVisibility(View.VISIBLE);
                    try {
                        amount = new BigDecimal(transferAmount);
                    } catch (Exception e) {
                        amount = BigDecimal.ZERO;
                    }
                    Date date = new Date();
                    try {
                        date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(transferDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    tvFundTransferDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date));
                    // The other party's name comes from member_name.
                    tvCustomerName.setText(memberName);
                    BigDecimal change = BigDecimal.ZERO;
                    // The sign depends on whether this user is the receiving downline
                    if (transferStatus.equals(FundTransferStatus.CREDIT.toString())) {
                        // With CREDIT, the downline (downline_id equal to the current user's id)
                        // sees +amount and anyone else sees -amount; DEBIT swaps both cases.
                        // Example: a DEBIT of 200 gives -200 for the downline and +200 for anyone
                        // else.
                        FormatUtils.setStatus(context, R.color.green, tvStatus, R.string.credit);
                        if (downlineId.equals(AppHelper.currentUser.getId())) {
                            change = amount;
                        } else {
                            change = amount.multiply(new BigDecimal(-1));
                        }
                    } else if (transferStatus.equals(FundTransferStatus.DEBIT.toString())) {
                        FormatUtils.setStatus(context, android.R.color.holo_red_dark, tvStatus, R.string.debit);
                        if (!downlineId.equals(AppHelper.currentUser.getId())) {
                            change = amount;
                        } else {
                            change = amount.multiply(new BigDecimal(-1));
                        }
                    }
                    // A status other than CREDIT or DEBIT keeps change at zero and leaves tvStatus
                    // untouched.
                    FormatUtils.setAmount(balance.subtract(change), 2, RoundingMode.HALF_UP, tvOpeningBalance);
                    FormatUtils.setAmount(balance, 2, RoundingMode.HALF_UP, tvClosingBalance);
                    if (change.compareTo(BigDecimal.ZERO) == 1) {
                        tvBalance.setText(FormatUtils.formatAmount(change, 2, RoundingMode.HALF_UP, ViewUtils.newBuilder("+"), " CR"));
                        tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                        ColorUtils.setTextColor(context, R.color.green, tvBalance);
                    } else if (change.compareTo(BigDecimal.ZERO) == -1) {
                        tvBalance.setText(FormatUtils.formatAmount(change, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                        tvBalanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                        ColorUtils.setTextColor(context, android.R.color.holo_red_dark, tvBalance);
                    } else {
                        FormatUtils.setAmount(change, 2, RoundingMode.HALF_UP, tvBalance);
                        tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                        ColorUtils.setTextColor(context, R.color.green, tvBalance);
                    }
                } else if (transactionType.equals(TransactionType.MANUAL.toString())) {
                    // MANUAL reads credit_amount into change and debit_amount into amount; a
                    // positive credit wins, otherwise the debit is shown and negated.
                    BigDecimal change;
                    try {
                        change = new BigDecimal(creditAmount);
                    } catch (Exception e) {
                        change = BigDecimal.ZERO;
                    }
                    try {
                        amount = new BigDecimal(debitAmount);
                    } catch (Exception e) {
                        amount = BigDecimal.ZERO;
                    }
                    // Example: credit 0, debit 40, wallet_balance 60 gives change -40 and opening
                    // 100. When both are zero the label says debit but the change of 0 is shown in
                    // green.
                    if (change.compareTo(BigDecimal.ZERO) == 1) {
                        ColorUtils.setTextColor(context, R.color.green, tvStatus);
                        tvStatus.setText(context.getResources().getString(R.string.credit));
                        amount = change;
                    } else {
                        ColorUtils.setTextColor(context, android.R.color.holo_red_dark, tvStatus);
                        tvStatus.setText(context.getResources().getString(R.string.debit));
                        change = amount.multiply(new BigDecimal(-1));
                    }
                    FormatUtils.setAmount(balance.subtract(change), 2, RoundingMode.HALF_UP, tvOpeningBalance);
                    FormatUtils.setAmount(balance, 2, RoundingMode.HALF_UP, tvClosingBalance);
                    if (change.compareTo(BigDecimal.ZERO) == 1) {
                        tvBalance.setText(FormatUtils.formatAmount(change, 2, RoundingMode.HALF_UP, ViewUtils.newBuilder("+"), " CR"));
                        tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                        ColorUtils.setTextColor(context, R.color.green, tvBalance);
                    } else if (change.compareTo(BigDecimal.ZERO) == -1) {
                        tvBalance.setText(FormatUtils.formatAmount(change, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                        tvBalanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                        ColorUtils.setTextColor(context, android.R.color.holo_red_dark, tvBalance);
                    } else {
                        FormatUtils.setAmount(change, 2, RoundingMode.HALF_UP, tvBalance);
                        tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                        ColorUtils.setTextColor(context, R.color.green, tvBalance);
                    }
                    // The section is made visible after the balance work; the order has no effect
                    // because nothing is drawn until getView returns.
                    manualView.setVisibility(View.VISIBLE);
                    Date date = new Date();
                    try {
                        date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createdAt);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    tvManualDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date));
                } else if (transactionType.equals(TransactionType.CASHBACK.toString())) {
                    // Credit-only types (this one, COMMISSION, REFUND_SURCHARGE, AEPS_CREDIT,
                    // ONLINE_PAYMENT, REFUND_ONLINE_PAYMENT and FORM_CHARGE_REFUND) use
                    // credit_amount directly as the change. Example: 25 with wallet_balance 125
                    // shows opening 100 and +25 CR.
                    try {
                        amount = new BigDecimal(creditAmount);
                    } catch (Exception e) {
                        amount = BigDecimal.ZERO;
                    }
                    // The label always says credit, even when credit_amount parses to a negative
                    // number, in which case the balance line below turns red with DR.
                    FormatUtils.setStatus(context, R.color.green, tvStatus, R.string.credit);
                    FormatUtils.setAmount(balance.subtract(amount), 2, RoundingMode.HALF_UP, tvOpeningBalance);
                    FormatUtils.setAmount(balance, 2, RoundingMode.HALF_UP, tvClosingBalance);
                    if (amount.compareTo(BigDecimal.ZERO) == 1) {
                        tvBalance.setText(FormatUtils.formatAmount(amount, 2, RoundingMode.HALF_UP, ViewUtils.newBuilder("+"), " CR"));
                        tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                        ColorUtils.setTextColor(context, R.color.green, tvBalance);
                    } else if (amount.compareTo(BigDecimal.ZERO) == -1) {
                        tvBalance.setText(FormatUtils.formatAmount(amount, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                        tvBalanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                        ColorUtils.setTextColor(context, android.R.color.holo_red_dark, tvBalance);
                    } else {
                        // The zero case formats with setScale(2) directly, so zero appears as 0.00
                        // rather than going through FormatUtils.setAmount.
                        tvBalance.setText(amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                        ColorUtils.setTextColor(context, R.color.green, tvBalance);
                    }
                    cashbackView.setVisibility(View.VISIBLE);
                    Date date = new Date();
                    try {
                        date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createdAt);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    tvCashbackDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date));
                } else if (transactionType.equals(TransactionType.ACCOUNT_ACTIVATION.toString())) {
                    // Debit-only types (this one, SURCHARGE, REFUND_COMMISSION, SHOPPING_PAYMENT,
                    // IFT_CHARGES, PAN_APPLICATION, FORM_CHARGE and PG_CHARGES) read debit_amount
                    // and negate it. Example: 30 with wallet_balance 70 gives change -30 and
                    // opening 70 - (-30) = 100.
                    try {
                        amount = new BigDecimal(debitAmount);
                    } catch (Exception e) {
                        amount = BigDecimal.ZERO;
                    }
                    tvStatus.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    tvStatus.setText(R.string.debit);
                    BigDecimal change = amount.multiply(new BigDecimal(-1));
                    FormatUtils.setAmount(balance.subtract(change), 2, RoundingMode.HALF_UP, tvOpeningBalance);
                    FormatUtils.setAmount(balance, 2, RoundingMode.HALF_UP, tvClosingBalance);
                    if (change.compareTo(BigDecimal.ZERO) == 1) {
                        tvBalance.setText(FormatUtils.formatAmount(change, 2, RoundingMode.HALF_UP, ViewUtils.newBuilder("+"), " CR"));
                        tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                        ColorUtils.setTextColor(context, R.color.green, tvBalance);
                    } else if (change.compareTo(BigDecimal.ZERO) == -1) {
                        tvBalance.setText(FormatUtils.formatAmount(change, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                        tvBalanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                        ColorUtils.setTextColor(context, android.R.color.holo_red_dark, tvBalance);
                    } else {
                        tvBalance.setText(change.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                        ColorUtils.setTextColor(context, R.color.green, tvBalance);
                    }
                    // The section for this type is shown only after its balance figures are set.
                    accountActivationView.setVisibility(View.VISIBLE);
                    Date date = new Date();
                    try {
                        date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createdAt);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    tvActivationDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date));
                } else if (transactionType.equals(TransactionType.COMMISSION.toString())) {
                    // The first extra commission label is set only for this type; every other row
                    // keeps the layout's text, since each row is inflated fresh.
                    tvCommissionLabel1.setText(R.string.commission);
                    try {
                        amount = new BigDecimal(creditAmount);
                    } catch (Exception e) {
                        amount = BigDecimal.ZERO;
                    }
                    FormatUtils.setStatus(context, R.color.green, tvStatus, R.string.credit);
                    FormatUtils.setAmount(balance.subtract(amount), 2, RoundingMode.HALF_UP, tvOpeningBalance);
                    FormatUtils.setAmount(balance, 2, RoundingMode.HALF_UP, tvClosingBalance);
                    if (amount.compareTo(BigDecimal.ZERO) == 1) {
                        tvBalance.setText(FormatUtils.formatAmount(amount, 2, RoundingMode.HALF_UP, ViewUtils.newBuilder("+"), " CR"));
                        tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                        ColorUtils.setTextColor(context, R.color.green, tvBalance);
                    } else if (amount.compareTo(BigDecimal.ZERO) == -1) {
                        tvBalance.setText(FormatUtils.formatAmount(amount, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                        tvBalanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                        ColorUtils.setTextColor(context, android.R.color.holo_red_dark, tvBalance);
                    } else {
                        tvBalance.setText(amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                        ColorUtils.setTextColor(context, R.color.green, tvBalance);
                    }
                    commissionView.setVisibility(View.VISIBLE);
                    Date date = new Date();
                    try {
                        date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createdAt);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    tvCommissionDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date));
                } else if (transactionType.equals(TransactionType.SURCHARGE.toString())) {
                    // Debit-only handling as for ACCOUNT_ACTIVATION, shown in the surcharge
                    // section with its own date.
                    try {
                        amount = new BigDecimal(debitAmount);
                    } catch (Exception e) {
                        amount = BigDecimal.ZERO;
                    }
                    tvStatus.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    tvStatus.setText(R.string.debit);
                    BigDecimal change = amount.multiply(new BigDecimal(-1));
                    FormatUtils.setAmount(balance.subtract(change), 2, RoundingMode.HALF_UP, tvOpeningBalance);
                    FormatUtils.setAmount(balance, 2, RoundingMode.HALF_UP, tvClosingBalance);
                    if (change.compareTo(BigDecimal.ZERO) == 1) {
                        tvBalance.setText(FormatUtils.formatAmount(change, 2, RoundingMode.HALF_UP, ViewUtils.newBuilder("+"), " CR"));
                        tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                        ColorUtils.setTextColor(context, R.color.green, tvBalance);
                    } else if (change.compareTo(BigDecimal.ZERO) == -1) {
                        tvBalance.setText(FormatUtils.formatAmount(change, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                        tvBalanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                        ColorUtils.setTextColor(context, android.R.color.holo_red_dark, tvBalance);
                    } else {
                        tvBalance.setText(change.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                        ColorUtils.setTextColor(context, R.color.green, tvBalance);
                    }
                    surchargeView.setVisibility(View.VISIBLE);
                    Date date = new Date();
                    try {
                        date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createdAt);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    tvSurchargeDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date));
                } else if (transactionType.equals(TransactionType.REFUND_COMMISSION.toString())) {
                    // The second extra commission label is set only for this type, in the same way
                    // the first is set for COMMISSION.
                    tvCommissionLabel2.setText(R.string.refund_commission);
                    try {
                        amount = new BigDecimal(debitAmount);
                    } catch (Exception e) {
                        amount = BigDecimal.ZERO;
                    }
                    tvStatus.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    tvStatus.setText(R.string.debit);
                    BigDecimal change = amount.multiply(new BigDecimal(-1));
                    FormatUtils.setAmount(balance.subtract(change), 2, RoundingMode.HALF_UP, tvOpeningBalance);
                    FormatUtils.setAmount(balance, 2, RoundingMode.HALF_UP, tvClosingBalance);
                    if (change.compareTo(BigDecimal.ZERO) == 1) {
                        tvBalance.setText(FormatUtils.formatAmount(change, 2, RoundingMode.HALF_UP, ViewUtils.newBuilder("+"), " CR"));
                        tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                        ColorUtils.setTextColor(context, R.color.green, tvBalance);
                    } else if (change.compareTo(BigDecimal.ZERO) == -1) {
                        tvBalance.setText(FormatUtils.formatAmount(change, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                        tvBalanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                        ColorUtils.setTextColor(context, android.R.color.holo_red_dark, tvBalance);
                    } else {
                        tvBalance.setText(change.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                        ColorUtils.setTextColor(context, R.color.green, tvBalance);
                    }
                    refundCommissionView.setVisibility(View.VISIBLE);
                    Date date = new Date();
                    try {
                        date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createdAt);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    tvRefundCommissionDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date));
                } else if (transactionType.equals(TransactionType.REFUND_SURCHARGE.toString())) {
                    // Credit-only handling as for CASHBACK, shown in the refund-surcharge section.
                    try {
                        amount = new BigDecimal(creditAmount);
                    } catch (Exception e) {
                        amount = BigDecimal.ZERO;
                    }
                    FormatUtils.setStatus(context, R.color.green, tvStatus, R.string.credit);
                    FormatUtils.setAmount(balance.subtract(amount), 2, RoundingMode.HALF_UP, tvOpeningBalance);
                    FormatUtils.setAmount(balance, 2, RoundingMode.HALF_UP, tvClosingBalance);
                    if (amount.compareTo(BigDecimal.ZERO) == 1) {
                        tvBalance.setText(FormatUtils.formatAmount(amount, 2, RoundingMode.HALF_UP, ViewUtils.newBuilder("+"), " CR"));
                        tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                        ColorUtils.setTextColor(context, R.color.green, tvBalance);
                    } else if (amount.compareTo(BigDecimal.ZERO) == -1) {
                        tvBalance.setText(FormatUtils.formatAmount(amount, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                        tvBalanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                        ColorUtils.setTextColor(context, android.R.color.holo_red_dark, tvBalance);
                    } else {
                        tvBalance.setText(amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                        ColorUtils.setTextColor(context, R.color.green, tvBalance);
                    }
                    refundSurchargeView.setVisibility(View.VISIBLE);
                    Date date = new Date();
                    try {
                        date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createdAt);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    tvRefundSurchargeDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date));
                } else if (transactionType.equals(TransactionType.AEPS_CREDIT.toString())) {
                    // Credit-only handling as for CASHBACK, shown in the AEPS_CREDIT section.
                    try {
                        amount = new BigDecimal(creditAmount);
                    } catch (Exception e) {
                        amount = BigDecimal.ZERO;
                    }
                    FormatUtils.setStatus(context, R.color.green, tvStatus, R.string.credit);
                    FormatUtils.setAmount(balance.subtract(amount), 2, RoundingMode.HALF_UP, tvOpeningBalance);
                    FormatUtils.setAmount(balance, 2, RoundingMode.HALF_UP, tvClosingBalance);
                    if (amount.compareTo(BigDecimal.ZERO) == 1) {
                        tvBalance.setText(FormatUtils.formatAmount(amount, 2, RoundingMode.HALF_UP, ViewUtils.newBuilder("+"), " CR"));
                        tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                        ColorUtils.setTextColor(context, R.color.green, tvBalance);
                    } else if (amount.compareTo(BigDecimal.ZERO) == -1) {
                        tvBalance.setText(FormatUtils.formatAmount(amount, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                        tvBalanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                        ColorUtils.setTextColor(context, android.R.color.holo_red_dark, tvBalance);
                    } else {
                        tvBalance.setText(amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                        ColorUtils.setTextColor(context, R.color.green, tvBalance);
                    }
                    aepsCreditView.setVisibility(View.VISIBLE);
                    Date date = new Date();
                    try {
                        date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createdAt);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    tvAEPSCreditDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date));
                } else if (transactionType.equals(TransactionType.ONLINE_PAYMENT.toString())) {
                    // Credit-only handling as for CASHBACK; its date is written through
                    // FormatUtils.formatDate rather than a local SimpleDateFormat.
                    try {
                        amount = new BigDecimal(creditAmount);
                    } catch (Exception e) {
                        amount = BigDecimal.ZERO;
                    }
                    FormatUtils.setStatus(context, R.color.green, tvStatus, R.string.credit);
                    FormatUtils.setAmount(balance.subtract(amount), 2, RoundingMode.HALF_UP, tvOpeningBalance);
                    FormatUtils.setAmount(balance, 2, RoundingMode.HALF_UP, tvClosingBalance);
                    if (amount.compareTo(BigDecimal.ZERO) == 1) {
                        tvBalance.setText(FormatUtils.formatAmount(amount, 2, RoundingMode.HALF_UP, ViewUtils.newBuilder("+"), " CR"));
                        tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                        ColorUtils.setTextColor(context, R.color.green, tvBalance);
                    } else if (amount.compareTo(BigDecimal.ZERO) == -1) {
                        tvBalance.setText(FormatUtils.formatAmount(amount, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                        tvBalanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                        ColorUtils.setTextColor(context, android.R.color.holo_red_dark, tvBalance);
                    } else {
                        tvBalance.setText(amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                        ColorUtils.setTextColor(context, R.color.green, tvBalance);
                    }
                    onlinePaymentView.setVisibility(View.VISIBLE);
                    Date date = new Date();
                    try {
                        date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createdAt);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // This date and several later ones go through FormatUtils.formatDate with the
                    // same display pattern used elsewhere.
                    tvOPDate.setText(FormatUtils.formatDate("dd/MM/yyyy hh:mm:ss aa", date));
                } else if (transactionType.equals(TransactionType.SHOPPING_PAYMENT.toString())) {
                    // Debit-only handling as for ACCOUNT_ACTIVATION, shown in the shopping-payment
                    // section.
                    try {
                        amount = new BigDecimal(debitAmount);
                    } catch (Exception e) {
                        amount = BigDecimal.ZERO;
                    }
                    tvStatus.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    tvStatus.setText(R.string.debit);
                    BigDecimal change = amount.multiply(new BigDecimal(-1));
                    FormatUtils.setAmount(balance.subtract(change), 2, RoundingMode.HALF_UP, tvOpeningBalance);
                    FormatUtils.setAmount(balance, 2, RoundingMode.HALF_UP, tvClosingBalance);
                    if (change.compareTo(BigDecimal.ZERO) == 1) {
                        tvBalance.setText(FormatUtils.formatAmount(change, 2, RoundingMode.HALF_UP, ViewUtils.newBuilder("+"), " CR"));
                        tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                        ColorUtils.setTextColor(context, R.color.green, tvBalance);
                    } else if (change.compareTo(BigDecimal.ZERO) == -1) {
                        tvBalance.setText(FormatUtils.formatAmount(change, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                        tvBalanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                        ColorUtils.setTextColor(context, android.R.color.holo_red_dark, tvBalance);
                    } else {
                        tvBalance.setText(change.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                        ColorUtils.setTextColor(context, R.color.green, tvBalance);
                    }
                    shoppingPaymentView.setVisibility(View.VISIBLE);
                    Date date = new Date();
                    try {
                        date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createdAt);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    tvSPDate.setText(FormatUtils.formatDate("dd/MM/yyyy hh:mm:ss aa", date));
                } else if (transactionType.equals(TransactionType.IFT_CHARGES.toString())) {
                    // Debit-only handling as for ACCOUNT_ACTIVATION, shown in the IFT_CHARGES
                    // section.
                    try {
                        amount = new BigDecimal(debitAmount);
                    } catch (Exception e) {
                        amount = BigDecimal.ZERO;
                    }
                    tvStatus.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    tvStatus.setText(R.string.debit);
                    BigDecimal change = amount.multiply(new BigDecimal(-1));
                    FormatUtils.setAmount(balance.subtract(change), 2, RoundingMode.HALF_UP, tvOpeningBalance);
                    FormatUtils.setAmount(balance, 2, RoundingMode.HALF_UP, tvClosingBalance);
                    if (change.compareTo(BigDecimal.ZERO) == 1) {
                        tvBalance.setText(FormatUtils.formatAmount(change, 2, RoundingMode.HALF_UP, ViewUtils.newBuilder("+"), " CR"));
                        tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                        ColorUtils.setTextColor(context, R.color.green, tvBalance);
                    } else if (change.compareTo(BigDecimal.ZERO) == -1) {
                        tvBalance.setText(FormatUtils.formatAmount(change, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                        tvBalanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                        ColorUtils.setTextColor(context, android.R.color.holo_red_dark, tvBalance);
                    } else {
                        tvBalance.setText(change.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                        ColorUtils.setTextColor(context, R.color.green, tvBalance);
                    }
                    iftChargesView.setVisibility(View.VISIBLE);
                    Date date = new Date();
                    try {
                        date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createdAt);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    tvIFTChargesDate.setText(FormatUtils.formatDate("dd/MM/yyyy hh:mm:ss aa", date));
                } else if (transactionType.equals(TransactionType.IFT.toString())) {
                    // IFT reads credit_amount into change and debit_amount into amount, like
                    // MANUAL, but chooses between them differently below.
                    BigDecimal change;
                    try {
                        change = new BigDecimal(creditAmount);
                    } catch (Exception e) {
                        change = BigDecimal.ZERO;
                    }
                    try {
                        amount = new BigDecimal(debitAmount);
                    } catch (Exception e) {
                        amount = BigDecimal.ZERO;
                    }
                    // Unlike MANUAL, the credit is compared with the debit rather than with zero
                    // and wins only when strictly larger. Example: credit 10 and debit 10 fall to
                    // the debit side and show -10; credit 15 and debit 10 show +15.
                    if (change.compareTo(amount) == 1) {
                        FormatUtils.setStatus(context, R.color.green, tvStatus, R.string.credit);
                        amount = change;
                    } else {
                        tvStatus.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                        tvStatus.setText(R.string.debit);
                        change = amount.multiply(new BigDecimal(-1));
                    }
                    FormatUtils.setAmount(balance.subtract(change), 2, RoundingMode.HALF_UP, tvOpeningBalance);
                    FormatUtils.setAmount(balance, 2, RoundingMode.HALF_UP, tvClosingBalance);
                    if (change.compareTo(BigDecimal.ZERO) == 1) {
                        tvBalance.setText(FormatUtils.formatAmount(change, 2, RoundingMode.HALF_UP, ViewUtils.newBuilder("+"), " CR"));
                        tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                        ColorUtils.setTextColor(context, R.color.green, tvBalance);
                    } else if (change.compareTo(BigDecimal.ZERO) == -1) {
                        tvBalance.setText(FormatUtils.formatAmount(change, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                        tvBalanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                        ColorUtils.setTextColor(context, android.R.color.holo_red_dark, tvBalance);
                    } else {
                        tvBalance.setText(change.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                        ColorUtils.setTextColor(context, R.color.green, tvBalance);
                    }
                    iftView.setVisibility(View.VISIBLE);
                    Date date = new Date();
                    try {
                        date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createdAt);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    tvIFTDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date));
                } else if (transactionType.equals(TransactionType.PAN_APPLICATION.toString())) {
                    // Debit-only handling as for ACCOUNT_ACTIVATION, shown in the PAN_APPLICATION
                    // section.
                    try {
                        amount = new BigDecimal(debitAmount);
                    } catch (Exception e) {
                        amount = BigDecimal.ZERO;
                    }
                    tvStatus.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    tvStatus.setText(R.string.debit);
                    BigDecimal change = amount.multiply(new BigDecimal(-1));
                    FormatUtils.setAmount(balance.subtract(change), 2, RoundingMode.HALF_UP, tvOpeningBalance);
                    FormatUtils.setAmount(balance, 2, RoundingMode.HALF_UP, tvClosingBalance);
                    if (change.compareTo(BigDecimal.ZERO) == 1) {
                        tvBalance.setText(FormatUtils.formatAmount(change, 2, RoundingMode.HALF_UP, ViewUtils.newBuilder("+"), " CR"));
                        tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                        ColorUtils.setTextColor(context, R.color.green, tvBalance);
                    } else if (change.compareTo(BigDecimal.ZERO) == -1) {
                        tvBalance.setText(FormatUtils.formatAmount(change, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                        tvBalanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                        ColorUtils.setTextColor(context, android.R.color.holo_red_dark, tvBalance);
                    } else {
                        tvBalance.setText(change.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                        ColorUtils.setTextColor(context, R.color.green, tvBalance);
                    }
                    panApplicationView.setVisibility(View.VISIBLE);
                    Date date = new Date();
                    try {
                        date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createdAt);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    tvApplicationDate.setText(FormatUtils.formatDate("dd/MM/yyyy hh:mm:ss aa", date));
                } else if (transactionType.equals(TransactionType.REFUND_ONLINE_PAYMENT.toString())) {
                    // Credit-only handling as for CASHBACK, shown in the refund-online-payment
                    // section.
                    try {
                        amount = new BigDecimal(creditAmount);
                    } catch (Exception e) {
                        amount = BigDecimal.ZERO;
                    }
                    FormatUtils.setStatus(context, R.color.green, tvStatus, R.string.credit);
                    FormatUtils.setAmount(balance.subtract(amount), 2, RoundingMode.HALF_UP, tvOpeningBalance);
                    FormatUtils.setAmount(balance, 2, RoundingMode.HALF_UP, tvClosingBalance);
                    if (amount.compareTo(BigDecimal.ZERO) == 1) {
                        tvBalance.setText(FormatUtils.formatAmount(amount, 2, RoundingMode.HALF_UP, ViewUtils.newBuilder("+"), " CR"));
                        tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                        ColorUtils.setTextColor(context, R.color.green, tvBalance);
                    } else if (amount.compareTo(BigDecimal.ZERO) == -1) {
                        tvBalance.setText(FormatUtils.formatAmount(amount, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                        tvBalanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                        ColorUtils.setTextColor(context, android.R.color.holo_red_dark, tvBalance);
                    } else {
                        tvBalance.setText(amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                        ColorUtils.setTextColor(context, R.color.green, tvBalance);
                    }
                    refundOnlinePaymentView.setVisibility(View.VISIBLE);
                    Date date = new Date();
                    try {
                        date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createdAt);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    tvRefundOPDate.setText(FormatUtils.formatDate("dd/MM/yyyy hh:mm:ss aa", date));
                } else if (transactionType.equals(TransactionType.FORM_CHARGE_REFUND.toString())) {
                    // Credit-only handling as for CASHBACK, shown in the form-charge-refund
                    // section.
                    try {
                        amount = new BigDecimal(creditAmount);
                    } catch (Exception e) {
                        amount = BigDecimal.ZERO;
                    }
                    FormatUtils.setStatus(context, R.color.green, tvStatus, R.string.credit);
                    FormatUtils.setAmount(balance.subtract(amount), 2, RoundingMode.HALF_UP, tvOpeningBalance);
                    FormatUtils.setAmount(balance, 2, RoundingMode.HALF_UP, tvClosingBalance);
                    if (amount.compareTo(BigDecimal.ZERO) == 1) {
                        tvBalance.setText(FormatUtils.formatAmount(amount, 2, RoundingMode.HALF_UP, ViewUtils.newBuilder("+"), " CR"));
                        tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                        ColorUtils.setTextColor(context, R.color.green, tvBalance);
                    } else if (amount.compareTo(BigDecimal.ZERO) == -1) {
                        tvBalance.setText(FormatUtils.formatAmount(amount, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                        tvBalanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                        ColorUtils.setTextColor(context, android.R.color.holo_red_dark, tvBalance);
                    } else {
                        tvBalance.setText(amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                        ColorUtils.setTextColor(context, R.color.green, tvBalance);
                    }
                    formChargeRefundView.setVisibility(View.VISIBLE);
                    Date date = new Date();
                    try {
                        date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createdAt);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    tvFormChargeRefundDate.setText(FormatUtils.formatDate("dd/MM/yyyy hh:mm:ss aa", date));
                } else if (transactionType.equals(TransactionType.FORM_CHARGE.toString())) {
                    // Debit-only handling as for ACCOUNT_ACTIVATION, shown in the form-charge
                    // section.
                    try {
                        amount = new BigDecimal(debitAmount);
                    } catch (Exception e) {
                        amount = BigDecimal.ZERO;
                    }
                    tvStatus.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    tvStatus.setText(R.string.debit);
                    BigDecimal change = amount.multiply(new BigDecimal(-1));
                    FormatUtils.setAmount(balance.subtract(change), 2, RoundingMode.HALF_UP, tvOpeningBalance);
                    FormatUtils.setAmount(balance, 2, RoundingMode.HALF_UP, tvClosingBalance);
                    if (change.compareTo(BigDecimal.ZERO) == 1) {
                        tvBalance.setText(FormatUtils.formatAmount(change, 2, RoundingMode.HALF_UP, ViewUtils.newBuilder("+"), " CR"));
                        tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                        ColorUtils.setTextColor(context, R.color.green, tvBalance);
                    } else if (change.compareTo(BigDecimal.ZERO) == -1) {
                        tvBalance.setText(FormatUtils.formatAmount(change, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                        tvBalanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                        ColorUtils.setTextColor(context, android.R.color.holo_red_dark, tvBalance);
                    } else {
                        tvBalance.setText(change.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                        ColorUtils.setTextColor(context, R.color.green, tvBalance);
                    }
                    formChargeView.setVisibility(View.VISIBLE);
                    Date date = new Date();
                    try {
                        date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createdAt);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    tvFormChargeDate.setText(FormatUtils.formatDate("dd/MM/yyyy hh:mm:ss aa", date));
                } else if (transactionType.equals(TransactionType.PG_CHARGES.toString())) {
                    // Debit-only handling as for ACCOUNT_ACTIVATION and the last type tested; an
                    // unmatched type skips every branch, keeping amount at zero and the status and
                    // balance widgets as laid out.
                    try {
                        amount = new BigDecimal(debitAmount);
                    } catch (Exception e) {
                        amount = BigDecimal.ZERO;
                    }
                    tvStatus.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    tvStatus.setText(R.string.debit);
                    BigDecimal change = amount.multiply(new BigDecimal(-1));
                    FormatUtils.setAmount(balance.subtract(change), 2, RoundingMode.HALF_UP, tvOpeningBalance);
                    FormatUtils.setAmount(balance, 2, RoundingMode.HALF_UP, tvClosingBalance);
                    if (change.compareTo(BigDecimal.ZERO) == 1) {
                        tvBalance.setText(FormatUtils.formatAmount(change, 2, RoundingMode.HALF_UP, ViewUtils.newBuilder("+"), " CR"));
                        tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                        ColorUtils.setTextColor(context, R.color.green, tvBalance);
                    } else if (change.compareTo(BigDecimal.ZERO) == -1) {
                        tvBalance.setText(FormatUtils.formatAmount(change, 2, RoundingMode.HALF_UP, new StringBuilder(), " DR"));
                        tvBalanceLabel.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                        ColorUtils.setTextColor(context, android.R.color.holo_red_dark, tvBalance);
                    } else {
                        tvBalance.setText(change.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        tvBalanceLabel.setTextColor(context.getResources().getColor(R.color.green));
                        ColorUtils.setTextColor(context, R.color.green, tvBalance);
                    }
                    pgChargesView.setVisibility(View.VISIBLE);
                    Date date = new Date();
                    try {
                        date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createdAt);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    tvPGChargesDate.setText(FormatUtils.formatDate("dd/MM/yyyy hh:mm:ss aa", date));
                }
                // Every non-recharge type, including an unmatched one, shows an empty reference
                // number.
                referenceNo = "";
            }
            // stripTrailingZeros drops the scale and toPlainString keeps the result out of
            // exponent form: 100.00 becomes 100 rather than 1E+2, and 12.50 becomes 12.5.
            tvRechargeAmount.setText(amount.stripTrailingZeros().toPlainString());
            // Either the operator reference set in the recharge branch or the empty string set for
            // every other type.
            tvReferenceNo.setText(referenceNo);
            return view;
        }

        /**
         * The row layout is fixed to transaction_report_view, both for ArrayAdapter and for the
         * resource that getView inflates; the list reference is kept for getView's lookups by
         * position.
         */
        public ReportAdapter(Context context, ArrayList<HashMap<String, String>> list) {
            super(context, R.layout.transaction_report_view, list);
            this.context = context;
            this.resource = R.layout.transaction_report_view;
            this.list = list;
        }
    }
}
