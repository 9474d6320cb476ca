/*
 * Lists the user's orders one status at a time with paged loading. Checking a chip resets paging,
 * shows the shimmer and sends an order-count request that OrderCountRequest handles for the chosen
 * status. loadOrders posts the current offset and status filter, and its page comes back to
 * onResponse. onResponse parses the orders, then either builds a fresh adapter, item list and
 * PaginationController at offset 0 or appends, moves offset to the loaded count, and stops paging
 * once the total is reached. offset, totalCount and items are the shared paging state, and
 * totalCount must be set before the first page arrives or paging is marked complete after that
 * page.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.sr_plus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import adapter.DataAdapter;
import adapter.ItemList;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;

import app.ui.PaginationController;
import app.ui.ScrollOnInsertObserver;

import app.store.OrderClickListener;
import app.store.OrderCountRequest;
import app.store.OrderCountType;
import app.store.OrderItem;
import app.store.OrderListView;
import app.store.OrderStatusCodes;

public class OrdersActivity extends AppCompatActivity implements OrderListView, ResponseListener {

    public ChipGroup chipGroup;
    public Chip pendingChip, deliveredChip, cancelledChip;
    public ShimmerFrameLayout shimmerView;
    public EmptyRecyclerView ordersRecyclerView;

    public DataAdapter adapter;
    /**
     * Sent as the status parameter; the chip listener replaces it with one of the OrderStatusCodes
     * values.
     */
    public Integer statusFilter = 0;
    public PaginationController paginationController;
    /**
     * Number of orders already loaded, sent as the next page's offset; reset to 0 on each chip
     * change so the next response rebuilds the list.
     */
    public int offset = 0;
    public ItemList<OrderItem> items = new ItemList<>();
    /**
     * Filled in by OrderCountRequest; paging is marked complete once offset reaches this value.
     */
    public int totalCount = 0;

    /**
     * Both values are turned to text and passed through AppHelper.encryptString; the reply is
     * handled by onResponse.
     */
    public final void loadOrders() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("offset", AppHelper.encryptString(String.valueOf(offset)));
        params.put("status", AppHelper.encryptString(statusFilter.toString()));

        ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.ORDER_LIST, params, this, false);
        apiRequest.execute();
    }

    /**
     * At offset 0 the adapter and pagination are built from scratch; otherwise the page is
     * appended. An error response only swaps the shimmer back for the list and shows a message.
     */
    @Override
    public final void onResponse(String response, boolean isError) {
        if (!isError) {
            final ArrayList<OrderItem> orderItems = new ArrayList<>();
            try {
                // The body is read as a bare JSON array of orders. A parse error keeps the orders
                // read before it, and an empty result still goes through the build or append step
                // below.
                JSONArray orderArray = new JSONArray(response);
                for (int i = 0; i < orderArray.length(); i++) {
                    JSONObject orderOBJ = orderArray.getJSONObject(i);
                    String orderId = orderOBJ.getString("order_id");
                    String orderNumber = orderOBJ.getString("order_number");
                    String orderDate = orderOBJ.getString("order_date");
                    String orderStatus = orderOBJ.getString("order_status");
                    String totalAmount  = orderOBJ.getString("total_amount");

                    OrderItem orderItem = new OrderItem(orderId, orderNumber, orderDate, orderStatus, totalAmount);
                    orderItems.add(orderItem);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (offset == 0) {
                adapter = new DataAdapter();
                ordersRecyclerView.setAdapter(adapter);
                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                ordersRecyclerView.setHasFixedSize(true);
                ordersRecyclerView.setLayoutManager(layoutManager);
                // A new ItemList drops the orders loaded under the previous filter.
                items = new ItemList<>();
                items.addItems(orderItems);

                OrderClickListener orderItemClickListener = new OrderClickListener(this, this);
                adapter.setItemClickListener(orderItemClickListener);
                adapter.setItems(items);
                // The pagination controller is created only here, so the append branch relies on a
                // first page having been handled since the last chip change.
                paginationController = new PaginationController(this, ordersRecyclerView);
                adapter.setPaginationController(paginationController);
                adapter.registerAdapterDataObserver(new ScrollOnInsertObserver(this));
            } else {
                items.addItems(orderItems);
                paginationController.onPageLoaded();
                adapter.notifyDataSetChanged();
            }
            // offset follows the list size, not the page size; e.g. with totalCount 25 and pages
            // of 10, offset goes 10, 20, 25, and the third page meets the stop check below.
            offset = items.size();

            ordersRecyclerView.setVisibility(View.VISIBLE);
            shimmerView.setVisibility(View.GONE);

            // Paging stops once the loaded count reaches or passes totalCount, or when a page
            // brings no orders.
            if (offset >= totalCount || orderItems.isEmpty()) {
                // If totalCount is still 0 because the count reply hasn't arrived, this runs after
                // the very first page.
                paginationController.onAllLoaded();
            }
        } else {
            ordersRecyclerView.setVisibility(View.VISIBLE);
            shimmerView.setVisibility(View.GONE);
            AppHelper.showToast(OrdersActivity.this, getResources().getString(R.string.unable_to_execute_request));
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK for request code 9876 switches to the cancelled chip, and the chip listener
        // then resets paging and reloads with that status.
        if (requestCode == 9876 && resultCode == RESULT_OK) {
            cancelledChip.setChecked(true);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);

        getSupportActionBar().setTitle(R.string.orders);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        chipGroup = (ChipGroup) findViewById(R.id.chipGroup);
        pendingChip = (Chip) findViewById(R.id.chipPending);
        deliveredChip = (Chip) findViewById(R.id.chipDelivered);
        cancelledChip = (Chip) findViewById(R.id.chipCancelled);
        ordersRecyclerView = (EmptyRecyclerView) findViewById(R.id.rvOrders);
        shimmerView = findViewById(R.id.shimmer_orders_view);

        RelativeLayout emptyView = (RelativeLayout) findViewById(R.id.empty_view);
        ordersRecyclerView.setEmptyView(emptyView);

        chipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, int selectedChipId) {
                // Resetting both makes the next page response take the rebuild branch and keeps
                // the old filter's total from ending or extending paging for the new one.
                offset = 0;
                totalCount = 0;

                // A selected id that matches none of the three chips, such as no selection, leaves
                // statusFilter at its previous value.
                Chip selectChip = group.findViewById(selectedChipId);
                if (selectChip == pendingChip) { statusFilter = OrderStatusCodes.PENDING; }
                if (selectChip == deliveredChip) { statusFilter = OrderStatusCodes.DELIVERED; }
                if (selectChip == cancelledChip) { statusFilter = OrderStatusCodes.CANCELLED; }

                shimmerView.setVisibility(View.VISIBLE);
                ordersRecyclerView.setVisibility(View.GONE);

                // The activity serves as context, host and view for the count request, whose type
                // field supplies the status parameter; the reply goes to OrderCountRequest, not to
                // onResponse here.
                OrderCountRequest orderCountRequest = new OrderCountRequest(OrdersActivity.this, OrdersActivity.this, OrdersActivity.this, statusFilter);
                HashMap<String, String> params = new HashMap<>();
                params.put("type", AppHelper.encryptString(OrderCountType.ORDERS.toString()));
                params.put("status", AppHelper.encryptString(orderCountRequest.type.toString()));
                new ApiRequest(orderCountRequest.context, orderCountRequest.activity, ApiUrls.ORDER_COUNT, params, orderCountRequest, false).execute();
            }
        });
        // Checking the pending chip fires the listener above, which starts the first load; nothing
        // else in onCreate does.
        pendingChip.setChecked(true);
    }

    /**
     * Up acts as back and then falls through to the default handling.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
