/*
 * Shows a user's registration details and a paged list of coupon history entries in an activity.
 * onCreate reads two intent flags, starts a profile request and calls refreshData. refreshData
 * asks the server for a total count, and that response then triggers loadHistory for the first
 * page. The requestType field is the shared state that lets onResponse tell a count reply from a
 * page reply, so it must be set before each request goes out. onRegistrationStatus reveals the
 * details panel and the coupon button, and an OK result from ApplyCoupon reloads the list from
 * offset zero.
 */
package com.fennotro.other_services.uti_services;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tasks.ProfileRequestTask;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ViewUtils;

import paging.EmptyStateObserver;
import paging.LoadMoreHelper;

import adapter.DataAdapter;
import adapter.ItemList;
import adapter.RecyclerAdapterBase;
import adapter.ViewHolderBase;

import app.listeners.UserDataListener;

public class UTIServices extends AppCompatActivity implements UserDataListener, ResponseListener {

    public Button registerButton;
    public FloatingActionButton applyCouponFab;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout loadingShimmer;
    public LinearLayout detailsLayout;
    public EmptyRecyclerView couponList;
    public TextView psaIdText, hardCopyPendingText, hardCopySubmittedText;

    /**
     * Both flags come from the starting intent; isCouponEnabled only matters once
     * onRegistrationStatus sees the registered status.
     */
    public Boolean isRegistration = false, isCouponEnabled = false;
    /**
     * Stays empty until status "2" arrives, and is passed to ApplyCoupon as it stands at click
     * time.
     */
    public String psaId = "";

    // Tells which request the next response belongs to
    public Integer requestType = 0;
    /**
     * These are the only two values requestType takes here, and onResponse compares against them
     * with compareTo.
     */
    public Integer countRequestType = 1, listRequestType = 2;

    public DataAdapter adapter;
    /**
     * Replaced by a new list whenever the first page after a refresh arrives, so earlier entries
     * are dropped.
     */
    public ItemList<HistoryItem> items = new ItemList<>();
    public LoadMoreHelper loadMoreHelper;
    /**
     * loadedCount is the offset for the next page and totalCount the server's total; paging stops
     * once the offset reaches the total or a page brings no items.
     */
    public int loadedCount = 0, totalCount = 0;

    @Override
    public final boolean onSupportNavigateUp(){
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Holds the raw JSON strings; the charges and date are only parsed and formatted at bind time.
     * The constructor takes createdAt before remark, unlike the field order.
     */
    public final class HistoryItem{
        public String quantity, charges, remark, createdAt;
        public HistoryItem(String quantity, String charges, String createdAt, String remark) {
            this.quantity = quantity;
            this.charges = charges;
            this.remark = remark;
            this.createdAt = createdAt;
        }
    }

    /**
     * Binds HistoryItem rows into R.layout.uti_coupon_view; isViewType makes the shared DataAdapter
     * route only HistoryItem objects here.
     */
    public final class CouponAdapter extends RecyclerAdapterBase {

        public int layoutId;

        @Override
        public final boolean isViewType(Object item) {
            return item instanceof HistoryItem;
        }

        @Override
        public final ViewHolderBase createViewHolder(ViewGroup parent) {
            View view = inflate(parent, layoutId);
            return new CouponViewHolder(view);
        }

        public CouponAdapter() {
            layoutId = R.layout.uti_coupon_view;
        }

        @Override
        public final void bindViewHolder(ViewHolderBase viewHolder, Object item) {
            CouponViewHolder vh = (CouponViewHolder) viewHolder;
            HistoryItem i = (HistoryItem) item;
            vh.quantityView.setText(i.quantity);
            BigDecimal valueCharges;
            // A missing or non-numeric charge shows as 0. Trailing zeros are stripped and
            // toPlainString avoids exponent form, so "150.00" shows as "150", "1.50" as "1.5" and
            // "100" as "100" rather than 1E+2.
            try{valueCharges = new BigDecimal(i.charges);}catch(Exception e){valueCharges = BigDecimal.ZERO;}
            vh.chargesView.setText(valueCharges.stripTrailingZeros().toPlainString());
            String date;
            try {
                // The input must match yyyy-MM-dd HH:mm:ss, and the output is day-month-year on a
                // 12-hour clock with an AM/PM marker. Any parse failure, including a null value,
                // leaves the date blank instead of failing the row.
                Date createdDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(i.createdAt);
                date = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss aa").format(createdDate);
            } catch (Exception e) {
                e.printStackTrace();
                date = "";
            }
            vh.dateView.setText(date);
            vh.remarkView.setText(i.remark);
        }

        public final class CouponViewHolder extends ViewHolderBase<HistoryItem> {

            public TextView quantityView, chargesView, dateView, remarkView;

            public CouponViewHolder(View itemView) {
                super(itemView);
                quantityView = itemView.findViewById(R.id.tvQuantity);
                chargesView = itemView.findViewById(R.id.tvCharges);
                dateView = itemView.findViewById(R.id.tvDate);
                remarkView = itemView.findViewById(R.id.tvRemark);
            }

        }

    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1234 is the code the coupon button uses to start ApplyCoupon; only a successful return
        // reloads the history.
        if (requestCode == 1234 && resultCode == RESULT_OK){
            refreshData();
        }
    }

    @Override
    public final void onRegistrationStatus(String status, String psaIdValue, String hardCopyPending, String hardCopySubmitted) {
        // Only "2" counts as registered here. Any other status hides the coupon button but leaves
        // the register button as onCreate set it.
        if (status.equals("2")) {
            psaId = psaIdValue;
            registerButton.setVisibility(View.GONE);
            if (isCouponEnabled) {
                applyCouponFab.setVisibility(View.VISIBLE);
            }
            psaIdText.setText(psaId);
            hardCopyPendingText.setText(hardCopyPending);
            hardCopySubmittedText.setText(hardCopySubmitted);
            detailsLayout.setVisibility(View.VISIBLE);
        } else {
            applyCouponFab.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_utiservices);

        // Show Back Button
        getSupportActionBar().setTitle(R.string.uti_services);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        registerButton = findViewById(R.id.btnRegisterUTI);
        applyCouponFab = findViewById(R.id.fabApplyCoupon);
        emptyView = findViewById(R.id.empty_view);
        loadingShimmer = findViewById(R.id.shimmerCouponView);
        couponList = findViewById(R.id.rvCoupons);
        detailsLayout = findViewById(R.id.detailsLayout);
        psaIdText = findViewById(R.id.tvPSAID);
        hardCopyPendingText = findViewById(R.id.tvHardCopyPending);
        hardCopySubmittedText = findViewById(R.id.tvHardCopySubmitted);

        detailsLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // Both extras must be present. If either is missing, both flags stay false and the
        // register button keeps its layout visibility.
        if (intent.hasExtra("uti_registration") && intent.hasExtra("uti_coupon")) {
            isRegistration = intent.getBooleanExtra("uti_registration", false);
            isCouponEnabled = intent.getBooleanExtra("uti_coupon", false);
            if (isRegistration){
                registerButton.setVisibility(View.VISIBLE);
            } else {
                registerButton.setVisibility(View.GONE);
            }
        }

        applyCouponFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(UTIServices.this, ApplyCoupon.class);
                intent.putExtra("psa_id", psaId);
                startActivityForResult(intent, 1234);
            }
        });

        // Runs alongside the count request that refreshData sends, with this activity passed as
        // both context and listener.
        ProfileRequestTask task = new ProfileRequestTask(this, this, new HashMap<String, String>(), UTIServices.this, true, 7);
        task.execute();

        ViewUtils.styleViews(registerButton, applyCouponFab);

        couponList.setEmptyView(emptyView);
        refreshData();
    }

    /**
     * Resets paging to offset zero and hides the list behind the shimmer. The count must be
     * fetched before any page, because totalCount decides when load-more stops.
     */
    public final void refreshData(){
        loadedCount = 0;
        totalCount = 0;
        loadingShimmer.setVisibility(View.VISIBLE);
        couponList.setVisibility(View.GONE);

        // Set before the request runs so that onResponse routes the reply to the count branch.
        requestType = countRequestType;
        ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.UTI_COUPON_COUNT, new HashMap<>(), this, false);
        apiRequest.execute();
    }

    public final void loadHistory() {
        requestType = listRequestType;
        HashMap<String, String> params = new HashMap<>();
        // The offset is the number of items already held, so after pages of 10 and 10 the next
        // request sends 20.
        params.put("offset", AppHelper.encryptString(String.valueOf(loadedCount)));
        ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.UTI_COUPON_HISTORY, params, this, false);
        apiRequest.execute();
    }

    @Override
    public final void onResponse(String response, boolean isError) {

        if (!isError) {
            // A missing or non-numeric count leaves totalCount at 0. The first page is still
            // loaded, and the check at its end then disables load-more.
            if (requestType.compareTo(countRequestType) == 0) {
                Integer value = 0;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String count = jsonObject.getString("count");
                    try{value = Integer.parseInt(count);}catch (Exception ex){}
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                totalCount = value;
                loadHistory();
            } else if(requestType.compareTo(listRequestType) == 0) {
                // A JSON error partway through the array keeps the rows parsed before it.
                ArrayList<HistoryItem> data = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String quantity = jsonObject.getString("quantity");
                        String charges = jsonObject.getString("charges");
                        String remark = jsonObject.getString("remark");
                        String createdAt = jsonObject.getString("created_at");

                        HistoryItem item = new HistoryItem(quantity, charges, createdAt, remark);
                        data.add(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A zero offset means the first page after a refresh. That page builds a new
                // adapter, layout manager, binder, load-more helper and empty-state observer;
                // later pages only append and notify.
                if (loadedCount == 0) {
                    adapter = new DataAdapter();
                    couponList.setAdapter(adapter);

                    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                    couponList.setHasFixedSize(true);
                    couponList.setLayoutManager(layoutManager);

                    items = new ItemList<>();
                    items.addAll(data);
                    CouponAdapter couponAdapter = new CouponAdapter();
                    adapter.registerBinder(couponAdapter);
                    adapter.addDataList(items);
                    loadMoreHelper = new LoadMoreHelper(this, couponList);
                    adapter.setLoadMoreHelper(loadMoreHelper);

                    adapter.registerAdapterDataObserver(new EmptyStateObserver(this));
                } else {
                    // Later pages extend the existing list in place, which is what the registered
                    // adapter displays.
                    items.addAll(data);
                    loadMoreHelper.resetLoading();
                    adapter.notifyDataSetChanged();
                }
                // With pages of 10, 10 and 5, loadedCount goes 10, 20 and 25.
                loadedCount = items.size();

                couponList.setVisibility(View.VISIBLE);
                loadingShimmer.setVisibility(View.GONE);

                // Load-more ends once the count is reached or passed, or when a page brings no
                // items.
                if (loadedCount >= totalCount || data.isEmpty()) {
                    // With a total of 25, the third page in the example above makes loadedCount
                    // reach 25, so load-more is turned off.
                    loadMoreHelper.disableLoadMore();
                }
            }
        }
    }

    /**
     * Opens registration without waiting for a result, so coming back does not refresh the
     * history.
     */
    public void onRegisterUTIClick(View view) {
        startActivity(new Intent(this, UTIRegistration.class));
    }
}
