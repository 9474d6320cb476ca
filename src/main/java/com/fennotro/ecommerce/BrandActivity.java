/*
 * Shows a brand's products in a two-column grid that loads more pages as the user scrolls.
 * onCreate reads the Brand extra, shows a shimmer placeholder and asks ProductCountRequest for the
 * brand's product count. onTotalReceived stores that count and fetches the first page. Each page
 * arrives in showProducts, which builds the adapter and loading footer on the first page and
 * appends on later ones. offset always equals the number of products held, so it doubles as the
 * start of the next request. Without a Brand extra nothing is requested and the shimmer stays
 * visible.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.ecommerce.data.Brand;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.fennotro.ecommerce.data.Product;
import com.sr_plus.R;

import java.util.ArrayList;
import java.util.HashMap;

import adapter.DataAdapter;
import adapter.ItemList;
import core.ApiUrls;
import app.core.AppHelper;
import paging.PaginatedLoadingHolder;
import app.response.ResponseHandler;
import store.DataLoadListener;
import app.store.ProductListAdapter;
import app.store.ProductCountRequest;
import app.store.ProductsListView;
import store.TotalCountListener;

public class BrandActivity extends AppCompatActivity implements TotalCountListener, ProductsListView {

    public EmptyRecyclerView productsRecycler;
    public ShimmerFrameLayout shimmerView;

    /**
     * offset counts the products already held; totalCount is the server's total, and comparing the
     * two stops the paging.
     */
    public int offset = 0, totalCount = 0;
    public ItemList<Product> products = new ItemList<>();
    public DataAdapter productAdapter;
    public PaginatedLoadingHolder loadingFooter;
    /**
     * Stays "0" when the intent has no Brand extra.
     */
    public String brandId = "0";

    @Override
    public final void showProducts(ArrayList<Product> products) {
        // offset is 0 only before the first page, so this branch sets up the adapter, grid and
        // footer once.
        if (offset == 0) {
            productAdapter = new DataAdapter();
            productsRecycler.setAdapter(productAdapter);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(BrandActivity.this, 2);
            gridLayoutManager.setSpanSizeLookup(productAdapter.spanSizeLookup);
            productsRecycler.setHasFixedSize(true);
            productsRecycler.setLayoutManager(gridLayoutManager);
            // ProductListAdapter and setItems get the same list object that later pages are
            // appended to, so they see new items after notifyDataSetChanged.
            this.products = new ItemList<>();
            this.products.addAll(products);
            productAdapter.setItemClickListener(new ProductListAdapter(BrandActivity.this, BrandActivity.this, productAdapter, this.products));
            productAdapter.setGridSpan(gridLayoutManager.getSpanCount());
            productAdapter.setItems(this.products);
            loadingFooter = new PaginatedLoadingHolder(productsRecycler, R.layout.item_loading) {
                @Override
                public final void onLoadMore() {
                    // The footer only triggers another request while fewer products are held than
                    // the total.
                    if (BrandActivity.this.products.size() < totalCount) {
                        loadProducts();
                    }
                }
            };
            productAdapter.addLoadingFooter(loadingFooter);

            // Every kind of adapter change re-evaluates the empty view, so a brand with no
            // products shows it instead of a blank grid.
            productAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public final void onItemRangeChanged(int positionStart, int itemCount) {
                    productsRecycler.updateEmptyState();
                }

                @Override
                public final void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    productsRecycler.updateEmptyState();
                }

                @Override
                public final void onItemRangeInserted(int positionStart, int itemCount) {
                    productsRecycler.updateEmptyState();
                }

                @Override
                public final void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    productsRecycler.updateEmptyState();
                }

                @Override
                public final void onItemRangeRemoved(int positionStart, int itemCount) {
                    productsRecycler.updateEmptyState();
                }

                @Override
                public final void onChanged() {
                    productsRecycler.updateEmptyState();
                }
            });
        } else {
            // Later pages are appended to the shared list, and then the whole adapter is
            // refreshed.
            this.products.addAll(products);
            loadingFooter.showLoading();
            productAdapter.notifyDataSetChanged();
        }
        // For example, with totalCount 25 and pages of 10, offset goes 10, 20, 25, and the third
        // page hides the footer.
        offset = this.products.size();

        productsRecycler.setVisibility(View.VISIBLE);
        shimmerView.setVisibility(View.GONE);

        // The footer is hidden once totalCount is reached or passed, or when a page brings no
        // items.
        if (offset >= totalCount || products.isEmpty()) {
            loadingFooter.hideLoading();
        }
    }

    public final void loadProducts() {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("id", AppHelper.encryptString(brandId));
        data.put("type", AppHelper.encryptString(DataLoadListener.BRAND.toString()));
        data.put("offset", AppHelper.encryptString(String.valueOf(offset)));
        // The brand id, the BRAND type and the current offset are each encrypted; this activity is
        // passed as the view that receives the page.
        new ResponseHandler(BrandActivity.this, BrandActivity.this, ApiUrls.PRODUCTS, data, BrandActivity.this, false, 9).execute();
    }

    @Override
    public final void onTotalReceived(Integer totalCount) {
        // The total must be known before the first page, because showProducts compares offset
        // against it to decide whether the footer keeps loading.
        this.totalCount = totalCount;
        loadProducts();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand);

        getSupportActionBar().setTitle(R.string.brand);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        productsRecycler = (EmptyRecyclerView) findViewById(R.id.rvProducts);
        shimmerView = (ShimmerFrameLayout) findViewById(R.id.shimmer_products_view);
        shimmerView.setVisibility(View.VISIBLE);
        productsRecycler.setVisibility(View.GONE);
        RelativeLayout emptyView = (RelativeLayout) findViewById(R.id.empty_view);
        productsRecycler.setEmptyView(emptyView);

        Intent intent = getIntent();
        if (intent.hasExtra("Brand")) {
            Brand brand = (Brand) intent.getSerializableExtra("Brand");
            brandId = brand.getBrandID();
            getSupportActionBar().setTitle(brand.getBrandName());

            shimmerView.setVisibility(View.VISIBLE);
            productsRecycler.setVisibility(View.GONE);
            // This count request starts the chain that leads through onTotalReceived and
            // loadProducts to showProducts.
            new ProductCountRequest(BrandActivity.this, BrandActivity.this, DataLoadListener.BRAND.toString(), brandId, BrandActivity.this, false).execute();
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
