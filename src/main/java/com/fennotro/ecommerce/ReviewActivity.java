/*
 * Pages through all reviews for one product. onCreate reads "ProductID", shows a shimmer and
 * starts a ProfileRequestTask with this activity as the listener. loadReviews asks REVIEWS_URL for
 * the page starting at offset. setReviews builds the adapter, data set and load-more holder on the
 * first page and feeds later pages into the same data set, then sets offset to the item count and
 * marks paging finished once offset reaches totalCount or a page comes back empty.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.sr_plus.R;

import java.util.ArrayList;
import java.util.HashMap;

import adapter.DataAdapter;
import adapter.ItemList;

import paging.PaginatedLoadingHolder;

import tasks.ProfileRequestTask;

import app.core.ApiResponseHandler;
import core.ApiUrls;
import app.core.AppHelper;

import app.store.Review;
import app.store.ReviewAdapter;
import store.ReviewsListener;
import app.store.ReviewsListView;

public class ReviewActivity extends AppCompatActivity implements ReviewsListener, ReviewsListView {

    public String productId = "";
    public RecyclerView reviewRecyclerView;
    public DataAdapter reviewAdapter;
    /**
     * offset is the number of reviews held so far and is sent as the start of the next page;
     * totalCount is the bound that paging compares against.
     */
    public int offset = 0, totalCount = 0;
    public ShimmerFrameLayout shimmerView;
    public ItemList<Review> reviewDataSet = new ItemList<>();
    public PaginatedLoadingHolder loadMoreListener;

    public void loadReviews() {
        HashMap<String, String> params2 = new HashMap<>();
        params2.put("product_id", AppHelper.encryptString(productId));
        // The offset is sent through AppHelper.encryptString like every other parameter value.
        params2.put("offset", AppHelper.encryptString(String.valueOf(offset)));

        new ApiResponseHandler(this, this, ApiUrls.REVIEWS_URL, params2, this, false, 4).execute();
    }

    @Override
    public void setReviews(ArrayList<Review> reviews) {
        // Offset 0 marks the first page, so the adapter, layout manager, data set and load-more
        // holder are built only then; if the first page is empty, offset stays 0 and the next call
        // would build them again.
        if (offset == 0) {
            reviewAdapter = new DataAdapter();
            reviewRecyclerView.setAdapter(reviewAdapter);

            LinearLayoutManager layoutManager = new LinearLayoutManager(this);

            reviewRecyclerView.setHasFixedSize(true);
            reviewRecyclerView.setLayoutManager(layoutManager);

            reviewDataSet = new ItemList<>();

            reviewDataSet.setItems(reviews);

            ReviewAdapter reviewItemAdapter = new ReviewAdapter();
            this.reviewAdapter.addDelegate(reviewItemAdapter);
            this.reviewAdapter.setItemList(reviewDataSet);

            // Triggered when the list is scrolled to the bottom; asks for another page only while
            // fewer reviews are held than totalCount.
            loadMoreListener = new PaginatedLoadingHolder(reviewRecyclerView, R.layout.item_loading) {
                @Override
                public void onLoadMore() {
                    // Reached at bottom of list
                    if (reviewDataSet.count() < totalCount) {
                        loadReviews();
                    }
                }
            };
            reviewAdapter.setLoadingHolder(loadMoreListener);

            // Every kind of adapter change invalidates the item decorations so spacing and
            // dividers are recomputed for the new rows.
            reviewAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    reviewRecyclerView.invalidateItemDecorations();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    reviewRecyclerView.invalidateItemDecorations();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    reviewRecyclerView.invalidateItemDecorations();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    reviewRecyclerView.invalidateItemDecorations();
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    reviewRecyclerView.invalidateItemDecorations();
                }

                @Override
                public void onItemRangeRemoved(int fromPosition, int toPosition) {
                    reviewRecyclerView.invalidateItemDecorations();
                }
            });
        } else {
            reviewDataSet.setItems(reviews);
            // Clears the loading state so the next scroll to the bottom can request another page.
            loadMoreListener.setLoaded();
            reviewAdapter.notifyDataSetChanged();
        }

        // Next page starts after the reviews held so far, e.g. 10 after a first page of ten.
        offset = reviewDataSet.count();

        reviewRecyclerView.setVisibility(View.VISIBLE);
        shimmerView.setVisibility(View.GONE);

        // Stops further loading once every review is held or the server returns an empty page.
        if (offset >= totalCount || reviews.isEmpty()) loadMoreListener.setAllLoaded();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);

        getSupportActionBar().setTitle(R.string.ratings_and_reviews);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        reviewRecyclerView = findViewById(R.id.rvReview);
        shimmerView = findViewById(R.id.shimmer_review_view);

        Intent intent = getIntent();

        // Without this extra nothing is requested and the list stays hidden.
        if (intent.hasExtra("ProductID")) {
            productId = intent.getStringExtra("ProductID");

            shimmerView.setVisibility(View.VISIBLE);
            reviewRecyclerView.setVisibility(View.GONE);

            // Starts the first load for this product with this activity as the listener.
            new ProfileRequestTask(this, this, productId, this, false, 6).execute();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
