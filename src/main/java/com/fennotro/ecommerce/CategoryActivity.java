/*
 * Shows one category's sub-categories and a paged two-column product grid. Given the CategoryID
 * and CategoryName extras, onCreate requests the sub-categories and the category's product total,
 * and onTotalReceived stores the total and loads the first page. showProducts builds the grid and
 * adapter while offset is 0 and appends on later pages. It then sets offset to the number of items
 * held, which loadProducts sends as the next page's start. The paging holder's onLoadMore asks for
 * more pages only while fewer items than the total are loaded, and without both extras nothing is
 * requested.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.ecommerce.data.SubCategory;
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
import app.store.SubCategoryRequest;
import app.store.ProductsListView;
import store.SubCategoryListView;
import store.TotalCountListener;
import app.ui.CategoryClickListener;

public class CategoryActivity extends AppCompatActivity implements SubCategoryListView, TotalCountListener, ProductsListView {

    public LinearLayout subCategoryContainer;
    public EmptyRecyclerView rvProducts;
    public ShimmerFrameLayout productShimmer, subCategoryShimmer;

    public String categoryId;
    public DataAdapter productAdapter;
    public PaginatedLoadingHolder paginatedAdapter;
    public int offset, totalCount;
    public ItemList<Product> subCatProducts;

    /**
     * categoryId defaults to "0" until the CategoryID extra replaces it. offset and totalCount
     * drive the paging and both start at 0.
     */
    public CategoryActivity() {
        offset = 0;
        totalCount = 0;
        subCatProducts = new ItemList<>();
        categoryId = "0";
    }

    @Override
    public void showSubCategories(ArrayList<SubCategory> subCategories) {
        // Rows are rebuilt from scratch, and each one gets a CategoryClickListener bound to its
        // own SubCategory.
        subCategoryContainer.removeAllViews();
        for (int i=0; i<subCategories.size(); i++) {
            View singleRowView = LayoutInflater.from(CategoryActivity.this).inflate(R.layout.sub_category_view_1, null);

            ImageView subCategoryImage = (ImageView) singleRowView.findViewById(R.id.ivSubCategoryImage);
            TextView tvSubCategoryName = (TextView) singleRowView.findViewById(R.id.tvSubCategoryName);

            SubCategory subCategory = subCategories.get(i);
            tvSubCategoryName.setText(subCategory.getSubCategoryName());
            AppHelper.loadPlaceholderImage(CategoryActivity.this, subCategoryImage, subCategory.getSubCategoryImage());
            singleRowView.setOnClickListener(new CategoryClickListener(CategoryActivity.this, subCategory));
            subCategoryContainer.addView(singleRowView);
        }

        subCategoryShimmer.setVisibility(View.GONE);
        subCategoryContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void showProducts(ArrayList<Product> products) {

        // An offset of 0 marks the first page, and only this branch creates the adapter, grid and
        // paging holder. offset stays 0 after an empty first page, so a later reply would take
        // this branch again.
        if(offset == 0) {
            productAdapter = new DataAdapter();
            rvProducts.setAdapter(productAdapter);
            // The grid has two columns, and the adapter's span lookup sets how many columns each
            // item takes.
            GridLayoutManager layoutManager = new GridLayoutManager(CategoryActivity.this, 2);
            layoutManager.setSpanSizeLookup(productAdapter.spanSizeLookup);
            rvProducts.setHasFixedSize(true);
            rvProducts.setLayoutManager(layoutManager);

            // Each first page gets a new list, so products from an earlier load are not carried
            // over.
            subCatProducts = new ItemList<>();
            subCatProducts.addAll(products);

            // The factory and the adapter both receive subCatProducts, which is the list later
            // pages append to.
            ProductListAdapter productFactory = new ProductListAdapter(CategoryActivity.this, CategoryActivity.this, productAdapter, subCatProducts);
            productAdapter.setFactory(productFactory);
            productAdapter.setSpanLookup(layoutManager.getSpanCount());
            productAdapter.setItems(subCatProducts);
            paginatedAdapter = new PaginatedLoadingHolder(rvProducts, R.layout.item_loading) {
                @Override
                public void onLoadMore() {
                    // More is requested only while fewer items than the total are held. With a
                    // total of 45, holding 40 triggers a load and holding 45 does not.
                    if (subCatProducts.size() < totalCount) {
                        loadProducts();
                    }
                }
            };
            productAdapter.setLoadingHolder(paginatedAdapter);

            // Every kind of change refreshes the empty state, so the empty view set in onCreate
            // follows the adapter's contents.
            productAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    rvProducts.updateEmptyState();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    rvProducts.updateEmptyState();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    rvProducts.updateEmptyState();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    rvProducts.updateEmptyState();
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    rvProducts.updateEmptyState();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    rvProducts.updateEmptyState();
                }
            });
        } else {
            // Later pages append to the same subCatProducts that was handed to the adapter, then
            // signal a full data change.
            subCatProducts.addAll(products);
            paginatedAdapter.showLoading();
            productAdapter.notifyDataSetChanged();
        }
        // offset counts the items held, so if each page brings 20 items, the third request sends
        // offset 40.
        offset = subCatProducts.size();

        rvProducts.setVisibility(View.VISIBLE);
        productShimmer.setVisibility(View.GONE);

        // The end marker appears once the loaded count reaches or passes the total, or when a
        // page brings no items.
        if(offset >= totalCount || products.isEmpty()) {
            paginatedAdapter.showEnd();
        }
    }

    public void loadProducts() {
        // Each query value goes through AppHelper.encryptString. The type value is the PRODUCT
        // constant as text, which matches the count request made in onCreate.
        HashMap<String, String> queryParams = new HashMap<>();
        queryParams.put("id", AppHelper.encryptString(categoryId));
        queryParams.put("type", AppHelper.encryptString(DataLoadListener.PRODUCT.toString()));
        queryParams.put("offset", AppHelper.encryptString(String.valueOf(offset)));

        ResponseHandler responseHandler = new ResponseHandler(CategoryActivity.this, CategoryActivity.this, ApiUrls.GET_PRODUCTS, queryParams, CategoryActivity.this, false, 9);
        responseHandler.execute();
    }

    @Override
    public void onTotalReceived(Integer totalCount) {
        // The total is stored before a page loads, so onLoadMore and the end check in showProducts
        // compare against it. offset is still 0 when the first total arrives, so this call loads
        // page one.
        this.totalCount = totalCount;
        loadProducts();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        // Show Back Button
        getSupportActionBar().setTitle(R.string.category);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        subCategoryContainer = (LinearLayout) findViewById(R.id.llSubCategory);
        rvProducts = (EmptyRecyclerView) findViewById(R.id.rvProducts);
        productShimmer = (ShimmerFrameLayout) findViewById(R.id.shimmer_products_view);
        subCategoryShimmer = (ShimmerFrameLayout) findViewById(R.id.shimmer_sub_category_view);
        RelativeLayout empty_view = (RelativeLayout) findViewById(R.id.empty_view);

        rvProducts.setEmptyView(empty_view);

        Intent intent = getIntent();
        // Both extras are needed; without them nothing is requested and the title stays the
        // generic category string.
        if(intent.hasExtra("CategoryID") && intent.hasExtra("CategoryName")) {
            categoryId = intent.getStringExtra("CategoryID");
            String categoryName = intent.getStringExtra("CategoryName");

            getSupportActionBar().setTitle(categoryName);

            subCategoryShimmer.setVisibility(View.VISIBLE);
            subCategoryContainer.setVisibility(View.GONE);

            HashMap<String, String> queryParams = new HashMap<>();
            queryParams.put("category_id", AppHelper.encryptString(categoryId));

            // Sub-categories and the product count are requested together, but products wait until
            // the count arrives in onTotalReceived.
            new SubCategoryRequest(CategoryActivity.this, CategoryActivity.this, ApiUrls.GET_SUB_CATEGORIES, queryParams, CategoryActivity.this, false).execute();

            productShimmer.setVisibility(View.VISIBLE);
            rvProducts.setVisibility(View.GONE);

            new ProductCountRequest(CategoryActivity.this, CategoryActivity.this, DataLoadListener.PRODUCT.toString(), categoryId, CategoryActivity.this, false).execute();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
