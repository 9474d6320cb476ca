/*
 * Lists the user's past wrong-number recharge reports in pages. onCreate asks for the total count,
 * and that reply stores totalCount and calls fetchItems, which requests the page at offset
 * loadedCount. Both replies are routed through onResponse by the requestType field, which is set
 * before each request. The first page builds the DataAdapter, item list and Paginator, and later
 * pages append to the same ItemList, with loadedCount tracking its size so the next offset follows
 * on. WrongRechargeAdapter binds each WrongRechargeItem, reformatting its date and coloring its
 * status.
 */
package com.fennotro.recharge;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.RequestStatus;
import app.core.ResponseListener;
import app.plans.Paginator;
import app.plans.WhatsAppClickListener;

import adapter.DataAdapter;
import adapter.ItemList;
import adapter.RecyclerAdapterBase;
import adapter.ViewHolderBase;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.sr_plus.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DTHWrongRechargeList extends AppCompatActivity implements ResponseListener{
    public RelativeLayout emptyView;
    public EmptyRecyclerView recyclerView;
    public ShimmerFrameLayout shimmerView;
    /**
     * requestType starts at 0, matching neither TYPE_COUNT nor TYPE_LIST, until onCreate sets it.
     */
    public Integer requestType = 0, TYPE_COUNT = 1, TYPE_LIST = 2;
    /**
     * loadedCount is both the number of items held and the offset sent for the next page.
     * totalCount is the count the server reported.
     */
    public int loadedCount = 0, totalCount = 0;
    public Paginator paginator;
    public DataAdapter adapter;
    public ItemList<WrongRechargeItem> items = new ItemList<>();

    @Override
    public void onResponse(String response, boolean hasError) {
        if (!hasError) {
            if (requestType.compareTo(TYPE_COUNT) == 0) {
                // A missing or non-numeric count leaves totalCount at 0. The first page is still
                // fetched, but paging then ends after it.
                Integer totalCount = 0;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String count = jsonObject.getString("count");
                    try {
                        totalCount = Integer.parseInt(count);
                    } catch (Exception e) {
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                this.totalCount = totalCount;
                // The list is fetched only after the count reply, so totalCount is known when the
                // first page arrives.
                fetchItems();
            } else if (requestType.compareTo(TYPE_LIST) == 0) {
                ArrayList<WrongRechargeItem> items1 = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    // A malformed page keeps the items parsed before the error. A wholly
                    // unparseable page adds nothing and so ends paging below.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String id = object.getString("id");
                        String operatorID = object.getString("operator_id");
                        String operatorImage = object.getString("icon");
                        String correctNumber = object.getString("correct_number");
                        String status = object.getString("status");
                        String requestNumber = object.getString("ref_no");
                        String description = object.getString("description");
                        String remarks = object.getString("admin_remark");
                        String date = object.getString("created_at");
                        String wrongNumber = object.getString("incorrect_number");
                        items1.add(new WrongRechargeItem(operatorImage, correctNumber, status, requestNumber, description, remarks, date, wrongNumber ));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A loadedCount of 0 marks the first page, which builds the adapter, layout
                // manager, item list and paginator. Later pages reuse them.
                if (loadedCount == 0) {
                    adapter = new DataAdapter();
                    recyclerView.setAdapter(adapter);

                    LinearLayoutManager llm = new LinearLayoutManager(this);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(llm);

                    // A fresh ItemList replaces the field's initial one, so the adapter and this
                    // field share the list that later pages append to.
                    items = new ItemList<>();
                    items.addAll(items1);

                    WrongRechargeAdapter wrongRechargeAdapter = new WrongRechargeAdapter(this);
                    adapter.setRecyclerAdapter(wrongRechargeAdapter);
                    adapter.setItemList(items);

                    paginator = new Paginator(this, recyclerView);
                    adapter.setPaginator(paginator);
                    adapter.registerAdapterDataObserver(new WhatsAppClickListener(this));

                } else {
                    // Later pages append in place and redraw the whole list.
                    items.addAll(items1);
                    paginator.showLoading();
                    adapter.notifyDataSetChanged();
                }

                // For example, with totalCount 25 and pages of 10 items, loadedCount goes 10, 20,
                // 25, and the third reply ends paging.
                loadedCount = items.size();

                recyclerView.setVisibility(View.VISIBLE);
                shimmerView.setVisibility(View.GONE);

                // Paging ends once the count is reached or passed, or when a page brings no items.
                if (loadedCount >= totalCount || items1.isEmpty()) {
                    paginator.showEnd();
                }
            }
        } else if (loadedCount == 0) {
            shimmerView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requests the page starting at loadedCount, sent encrypted, and marks the reply for the
     * TYPE_LIST branch of onResponse.
     */
    public void fetchItems() {
        requestType = TYPE_LIST;

        HashMap<String, String> params = new HashMap<>();
        params.put("offset", AppHelper.encryptString(String.valueOf(loadedCount)));

        new ApiRequest(this,this, ApiUrls.WRONG_RECHARGE_LIST, params, this, false).execute();
    }

    /**
     * Plugs into DataAdapter as the renderer for WrongRechargeItem objects. isViewType claims
     * them, createViewHolder inflates incorrect_recharge_view, and bindViewHolder fills it.
     */
    public final class WrongRechargeAdapter extends RecyclerAdapterBase {
        public Context context;
        public int layoutId;

        public WrongRechargeAdapter(Context context) {
            this.context = context;
            this.layoutId = R.layout.incorrect_recharge_view;
        }

        @Override
        public boolean isViewType(Object o) {
            return o instanceof WrongRechargeItem;
        }

        @NonNull
        @Override
        public ViewHolderBase createViewHolder(@NonNull ViewGroup parent) {
            return new WrongRechargeViewHolder(inflate(parent, layoutId));
        }

        /**
         * Holds the row's views, looked up once when the holder is created rather than on each
         * bind.
         */
        public final class WrongRechargeViewHolder extends ViewHolderBase<WrongRechargeItem> {
            public ImageView operatorImage;
            public TextView referenceNumberText, statusText, wrongNumberText, rightNumberText, descriptionText, remarkText, dateText;

            public WrongRechargeViewHolder(@NonNull View itemView) {
                super(itemView);
                operatorImage = itemView.findViewById(R.id.ivOperator);
                referenceNumberText = itemView.findViewById(R.id.tvReferenceNumber);
                statusText = itemView.findViewById(R.id.tvStatus);
                wrongNumberText = itemView.findViewById(R.id.tvWrongNumber);
                rightNumberText = itemView.findViewById(R.id.tvRightNumber);
                descriptionText = itemView.findViewById(R.id.tvDescription);
                remarkText = itemView.findViewById(R.id.tvRemark);
                dateText = itemView.findViewById(R.id.tvDate);
            }
        }

        @Override
        public void bindViewHolder(@NonNull ViewHolderBase viewHolderBase, Object o) {
            WrongRechargeViewHolder viewHolder = (WrongRechargeViewHolder) viewHolderBase;
            WrongRechargeItem item = (WrongRechargeItem) o;

            AppHelper.loadBannerImage(context, viewHolder.operatorImage, item.operatorIcon);
            viewHolder.referenceNumberText.setText(item.referenceNumber);
            viewHolder.wrongNumberText.setText(item.incorrectNumber);
            viewHolder.rightNumberText.setText(item.correctNumber);
            viewHolder.descriptionText.setText(item.description);
            viewHolder.remarkText.setText(item.adminRemark);

            // A createdAt that does not match the yyyy-MM-dd HH:mm:ss pattern leaves the date text
            // empty. A matching one is shown day first, with a 12-hour clock and an AM/PM marker.
            String date = "";
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date createdOn = formatter.parse(item.createdAt);
                SimpleDateFormat myFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss aa");
                date = myFormat.format(createdOn);
            } catch (Exception e) {
                e.printStackTrace();
            }
            viewHolder.dateText.setText(date);

            // Statuses are compared with the toString() of RequestStatus values. A status matching
            // none of the four leaves the status text and color as the view last showed them.
            if (item.status.equals(RequestStatus.APPROVED.toString())) {
                viewHolder.statusText.setTextColor(getResources().getColor(R.color.green));
                viewHolder.statusText.setText(R.string.approved);
            } else if (item.status.equals(RequestStatus.REJECTED.toString())) {
                viewHolder.statusText.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                viewHolder.statusText.setText(R.string.rejected);
            } else if (item.status.equals(RequestStatus.PROCESSING.toString())) {
                viewHolder.statusText.setTextColor(getResources().getColor(R.color.yellow));
                viewHolder.statusText.setText(R.string.processing);
            } else if (item.status.equals(RequestStatus.FAILED.toString())) {
                viewHolder.statusText.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                viewHolder.statusText.setText(R.string.failed);
            }

        }
    }

    /**
     * One report as parsed from the list reply. Every field is the raw server string, including
     * status and createdAt, which are interpreted only when bound.
     */
    public final class WrongRechargeItem {
        public String operatorIcon, correctNumber, status, referenceNumber, description, adminRemark, createdAt, incorrectNumber;

        public WrongRechargeItem(String operatorIcon, String correctNumber, String status, String referenceNumber,
                                 String description, String adminRemark, String createdAt, String incorrectNumber) {
            this.operatorIcon = operatorIcon;
            this.correctNumber = correctNumber;
            this.status = status;
            this.referenceNumber = referenceNumber;
            this.description = description;
            this.adminRemark = adminRemark;
            this.createdAt = createdAt;
            this.incorrectNumber = incorrectNumber;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dthwrong_recharge_list);

        getSupportActionBar().setTitle(R.string.dth_wrong_recharge);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        emptyView = findViewById(R.id.empty_view);
        shimmerView = findViewById(R.id.shimmerView);
        recyclerView = findViewById(R.id.rvHistory);
        recyclerView.setEmptyView(emptyView);

        // The counters reset, and the shimmer placeholder shows until the first page or an error
        // arrives.
        loadedCount = 0;
        totalCount = 0;
        shimmerView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        // Set before the count request so its reply is read as the total and chains into
        // fetchItems.
        requestType = TYPE_COUNT;

        new ApiRequest(this,this, ApiUrls.WRONG_RECHARGE_COUNT, new HashMap<>(), this, false).execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }


}
