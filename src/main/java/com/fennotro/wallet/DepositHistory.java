/*
 * Shows the user's deposit requests as a paged list, with a shimmer placeholder until the first
 * page arrives. onCreate asks the server for a total record count, and onResponse reads each reply
 * according to whichever kind the shared requestType field was last set to. The count reply stores
 * totalCount and requests the first page through loadDepositPage. Each page reply is turned into
 * display-ready DepositItem rows. The first page builds the adapter, binder and loader, and later
 * pages are appended. offset counts the rows held and is sent as the next page's start, and paging
 * stops at totalCount or on an empty page.
 */
package com.fennotro.wallet;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.RequestStatus;
import app.core.ResponseListener;
import adapter.DataAdapter;
import adapter.ItemList;
import adapter.RecyclerAdapterBase;
import adapter.ViewHolderBase;
import app.wallet.ui.DepositHistoryDataObserver;
import app.wallet.ui.DepositHistoryLoader;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepositHistory extends AppCompatActivity implements ResponseListener {

    public EmptyRecyclerView recyclerView;
    public ShimmerFrameLayout shimmerView;

    /**
     * offset is both the number of rows already held and the start sent with the next page
     * request. totalCount stays 0 when the count reply lacks a usable number.
     */
    public int offset = 0, totalCount = 0;

    public ItemList<DepositItem> items = new ItemList<>();

    public DataAdapter adapter;
    public DepositHistoryLoader paginationListener;

    /**
     * Set just before each request is issued, so onResponse can tell the count reply from a page
     * reply. It is compared against the two constants with compareTo.
     */
    public Integer requestType = 0;
    public final Integer REQUEST_COUNT = 1, REQUEST_LIST = 2;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_history);

        getSupportActionBar().setTitle(R.string.deposit_history);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.rvReport);
        shimmerView = findViewById(R.id.shimmerReportView);
        RelativeLayout emptyView = findViewById(R.id.empty_view);
        recyclerView.setEmptyView(emptyView);

        shimmerView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        // The total count is fetched first; the pages follow in onResponse
        requestType = REQUEST_COUNT;
        HashMap<String, String> params = new HashMap<>();
        // The count request sends an empty parameter map, unlike page requests, which carry an
        // offset.
        new ApiRequest(DepositHistory.this, DepositHistory.this, ApiUrls.DEPOSIT_HISTORY_COUNT, params, DepositHistory.this,
                false).execute();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Finishes via the back action first, then still returns the superclass result.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Requests the page that starts after the rows already held. For example, offset 0 asks for
     * the first page, and 20 after a 20-row page. The value is passed through
     * AppHelper.encryptString before it is sent.
     */
    public final void loadDepositPage() {
        requestType = REQUEST_LIST;
        HashMap<String, String> params = new HashMap();
        params.put("offset", AppHelper.encryptString(String.valueOf(offset)));
        new ApiRequest(DepositHistory.this, DepositHistory.this, ApiUrls.DEPOSIT_HISTORY, params,
                DepositHistory.this, false).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Error replies change nothing, so the shimmer stays up and no further request is made.
        if (!isError) {
            if (requestType.compareTo(REQUEST_COUNT) == 0) {
                // count starts at 0, so a missing "count" field (JSONException) or a non-numeric
                // value both leave totalCount at 0.
                int count = 0;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String recordCount = jsonObject.getString("count");
                    try {
                        count = Integer.parseInt(recordCount);
                    } catch (Exception ignored) {
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                totalCount = count;
                // The first page is requested even when the count failed. With totalCount 0, that
                // first page then hits the offset >= totalCount check and ends paging.
                loadDepositPage();
            } else if (requestType.compareTo(REQUEST_LIST) == 0) {

                ArrayList<DepositItem> arrayList = new ArrayList<>();
                try {
                    // A JSONException on any element, such as a missing field or a reply that is
                    // not an array, leaves the loop. Rows parsed before that element are kept and
                    // still shown.
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        String utrNumber = jsonObject.getString("utr_number");
                        String amount = jsonObject.getString("amount");
                        String status = jsonObject.getString("status");
                        String date = jsonObject.getString("request_date");

                        try {
                            // Turns the 24-hour server form into day/month/year with a 12-hour
                            // clock and AM/PM marker. Both formats use the default time zone, so
                            // no shift is applied. A date that cannot be parsed is shown as an
                            // empty string.
                            SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date datePart = originalFormat.parse(date);
                            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                            date = dateFormat.format(datePart);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            date = "";
                        }

                        try {
                            // Drops trailing zeros without scientific notation. For example,
                            // "1500.00" strips to 1.5E+3, and toPlainString gives "1500", while
                            // "12.50" becomes "12.5". An unparseable amount is shown as "0".
                            amount = (new BigDecimal(amount)).stripTrailingZeros().toPlainString();
                        } catch (Exception e) {
                            amount = "0";
                        }

                        String paymentMode = jsonObject.getString("payment_mode");
                        // Defaults to 0, so a non-numeric mode falls through to the default case
                        // and gets an empty label.
                        int payMode = 0;
                        try {
                            payMode = Integer.parseInt(paymentMode);
                        } catch (Exception ignored) {
                        }
                        // Codes 1 to 12 map to localized labels, and any other code gives an empty
                        // label.
                        switch (payMode) {
                            case 1:
                                paymentMode = getResources().getString(R.string.cash); break;
                            case 2:
                                paymentMode = getResources().getString(R.string.cheque); break;
                            case 3:
                                paymentMode = getResources().getString(R.string.neft); break;
                            case 4:
                                paymentMode = getResources().getString(R.string.rtgs); break;
                            case 5:
                                paymentMode = getResources().getString(R.string.imps); break;
                            case 6:
                                paymentMode = getResources().getString(R.string.upi); break;
                            case 7:
                                paymentMode = getResources().getString(R.string.third_party_app); break;
                            case 8:
                                paymentMode = getResources().getString(R.string.upi_app_payment); break;
                            case 9:
                                paymentMode = getResources().getString(R.string.collect_pay_request); break;
                            case 10:
                                paymentMode = getResources().getString(R.string.upi_payment); break;
                            case 11:
                                paymentMode = getResources().getString(R.string.qr); break;
                            case 12:
                                paymentMode = getResources().getString(R.string.payment_gateway); break;
                            default:
                                paymentMode = ""; break;
                        }

                        arrayList.add(new DepositItem(utrNumber, amount, status, date, paymentMode));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // First page sets up the adapter and pagination, later pages are appended
                if (offset == 0) {
                    adapter = new DataAdapter();
                    recyclerView.setAdapter(adapter);

                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(DepositHistory.this);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(layoutManager);

                    // A fresh list replaces the field before it is registered as the adapter's
                    // section. Later pages add to this same list object.
                    items = new ItemList<>();
                    items.addItems(arrayList);

                    DepositAdapter personAdapter = new DepositAdapter();
                    adapter.addBinder(personAdapter);
                    adapter.addSection(items);

                    // The loader is created only here, and the else branch calls setLoaded on it.
                    // A later page therefore relies on this first-page setup having run.
                    paginationListener = new DepositHistoryLoader(DepositHistory.this, recyclerView);
                    adapter.setLoadMoreListener(paginationListener);

                    adapter.registerAdapterDataObserver(new DepositHistoryDataObserver(DepositHistory.this));
                } else {
                    items.addItems(arrayList);

                    paginationListener.setLoaded();
                    adapter.notifyDataSetChanged();
                }

                // Taken from the list size rather than added per page. For example, pages of 20
                // and 15 rows give 35.
                offset = items.itemCount();

                // Runs on every page reply, empty ones included. An empty list then shows the
                // empty view set in onCreate.
                recyclerView.setVisibility(View.VISIBLE);
                shimmerView.setVisibility(View.GONE);

                // Paging ends once the loaded row count reaches or passes the server count, or
                // when a page brings no rows.
                if (offset >= totalCount || arrayList.isEmpty()) {
                    // For example, with totalCount 35, the page that brings offset to 35 marks the
                    // last page.
                    paginationListener.setLastPage();
                }
            }
        }
    }

    /**
     * Holds strings already formatted for display (date, trimmed amount, mode label). status stays
     * the raw server value, which binding compares against RequestStatus.
     */
    public final class DepositItem {
        public String utrNumber, amount, date, status, paymentMode;
        public DepositItem(String utrNumber, String amount, String status, String date, String paymentMode) {
            this.utrNumber = utrNumber;
            this.amount = amount;
            this.status = status;
            this.date = date;
            this.paymentMode = paymentMode;
        }
    }

    /**
     * Row binder registered with DataAdapter. isViewType claims DepositItem objects, and each row
     * is inflated from layoutId.
     */
    public final class DepositAdapter extends RecyclerAdapterBase {
        public DepositAdapter() {}

        @Override
        public final boolean isViewType(Object data) { return data instanceof DepositItem; }

        @Override
        public final ViewHolderBase createViewHolder(ViewGroup parent) {
            // layoutId is a field initializer, so it is set before this method can be called on a
            // constructed binder.
            return new DepositViewHolder(inflate(parent, layoutId));
        }

        @Override
        public final void bindViewHolder(ViewHolderBase viewHolder, Object data) {
            DepositViewHolder holder = (DepositViewHolder) viewHolder;
            DepositItem depositItem = (DepositItem) data;

            holder.amountView.setText(depositItem.amount);
            // The "Tx. No. " prefix is a fixed literal, not a string resource.
            holder.transactionNumberView.setText("Tx. No. " + depositItem.utrNumber);
            holder.dateView.setText(depositItem.date);
            holder.paymentModeView.setText(depositItem.paymentMode);

            // Status is matched against each RequestStatus constant's toString. A status that
            // matches none sets neither colour nor text, so the row keeps whatever its view
            // already showed.
            if (depositItem.status.equals(RequestStatus.APPROVED.toString())) {
                holder.backgroundLayout.setBackgroundColor(getResources().getColor(R.color.green));
                holder.statusView.setText(R.string.approved);
            } else if ((depositItem.status.equals(RequestStatus.REJECTED.toString()))) {
                holder.backgroundLayout.setBackgroundColor(getResources().getColor(android.R.color.holo_red_dark));
                holder.statusView.setText(R.string.rejected);
            } else if ((depositItem.status.equals(RequestStatus.PROCESSING.toString()))) {
                holder.backgroundLayout.setBackgroundColor(getResources().getColor(R.color.yellow));
                holder.statusView.setText(R.string.processing);
            } else if ((depositItem.status.equals(RequestStatus.FAILED.toString()))) {
                holder.backgroundLayout.setBackgroundColor(getResources().getColor(android.R.color.holo_red_dark));
                holder.statusView.setText(R.string.failed);
            }

        }

        /**
         * Looks up each child view once per inflated row, and binding reuses these references.
         */
        public final class DepositViewHolder extends ViewHolderBase<DepositItem> {
            public TextView amountView, transactionNumberView, paymentModeView, statusView, dateView;
            public LinearLayout backgroundLayout;

            public DepositViewHolder(View viewHolder) {
                super(viewHolder);

                amountView = (TextView) viewHolder.findViewById(R.id.tvAmount);
                transactionNumberView = (TextView) viewHolder.findViewById(R.id.tvTransactionNumber);
                paymentModeView = (TextView) viewHolder.findViewById(R.id.tvPaymentMode);
                backgroundLayout = (LinearLayout) viewHolder.findViewById(R.id.backgroundLayout);
                statusView = (TextView) viewHolder.findViewById(R.id.tvStatus);
                dateView = (TextView) viewHolder.findViewById(R.id.tvDate);
            }
        }

        public int layoutId = R.layout.deposit_history_view;
    }
}
