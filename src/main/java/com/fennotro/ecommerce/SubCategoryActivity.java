/*
 * Shows one subcategory: a row of its brand tiles and a paged two-column grid of its products.
 * onCreate reads the SubCategory extra, sets the title, requests the brand list (handled in
 * onResponse) and requests the product count. onTotalReceived stores the total and starts
 * loadProducts, whose pages showProducts either builds into the grid or appends to it.
 * loadedCount, totalCount, products and loadMore are shared across these calls. Without the extra,
 * no request is made.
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
import com.fennotro.ecommerce.data.Brand;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.ecommerce.data.SubCategory;
import com.sr_plus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import adapter.DataAdapter;
import adapter.ItemList;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import paging.PaginatedLoadingHolder;
import app.response.ResponseHandler;
import store.DataLoadListener;
import app.store.ProductListAdapter;
import app.store.ProductCountRequest;
import app.store.ProductsListView;
import store.TotalCountListener;
import app.ui.BrandClickListener;

public class SubCategoryActivity extends AppCompatActivity implements ResponseListener, TotalCountListener, ProductsListView {

    public LinearLayout brandsLayout;
    public EmptyRecyclerView productList;
    public ShimmerFrameLayout shimmerView;
    /**
     * Number of products shown so far; it also serves as the offset of the next page request.
     */
    public int loadedCount;
    public int totalCount;
    public String subCategoryId;
    public PaginatedLoadingHolder loadMore;
    public DataAdapter adapter;
    public ItemList<Product> products;

    /**
     * Defaults hold until onCreate reads the extra: both counters are zero and the id is "0".
     */
    public SubCategoryActivity(){
        loadedCount = 0;
        totalCount = 0;
        subCategoryId = "0";
        products = new ItemList<Product>();
    }

    @Override
    public void onResponse(String response, boolean isFromCache) {
        // Cached replies are skipped, so the tiles are rebuilt only from a fresh reply.
        if(!isFromCache) {
            List<Brand> brands = new ArrayList<Brand>();
            try {
                JSONArray mainObject = new JSONArray(response);
                for (int i = 0; i < mainObject.length(); i++) {
                    JSONObject jsonObject = mainObject.getJSONObject(i);
                    String brandId = jsonObject.getString("brand_id");
                    String brandName = jsonObject.getString("brand_name");
                    String brandImage = jsonObject.getString("brand_img");
                    Brand brand = new Brand(brandId, brandName, brandImage);
                    brands.add(brand);
                }
            } catch (Exception e) {
                // A malformed entry stops parsing, but the brands parsed before it are still drawn
                // below.
                e.printStackTrace();
            }
            LayoutInflater inflater = LayoutInflater.from(this);
            View brandView;
            ImageView brandImage;
            TextView brandName;
            Brand brand;
            // Clears existing tiles first so a repeated reply replaces the row instead of adding
            // duplicates.
            brandsLayout.removeAllViews();
            for(int i=0; i<brands.size(); i++) {
                // Inflated with no parent, so the root's layout_ attributes are not applied;
                // addView below then gives the tile default layout parameters.
                brandView = inflater.inflate(R.layout.brand_view, null);
                brandImage = (ImageView) brandView.findViewById(R.id.ivBrandImage);
                brandName = (TextView) brandView.findViewById(R.id.tvBrandName);
                brand = brands.get(i);
                brandName.setText(brand.getBrandName());
                AppHelper.loadPlaceholderImage(this, brandImage, brand.getBrandImage());
                // Each tile's listener holds its own Brand, so a click reports the brand that was
                // tapped.
                brandView.setOnClickListener(new BrandClickListener(this, brand));
                brandsLayout.addView(brandView);
            }
        }
    }

    @Override
    public void showProducts(ArrayList<Product> items) {
        // A count of zero means no page has arrived yet, so this first page builds the adapter,
        // grid, binder and paging helper; later pages append in the else branch.
        if (loadedCount == 0) {
            adapter = new DataAdapter();
            productList.setAdapter(adapter);

            // Two columns; the adapter's span lookup sets how many columns each item takes.
            GridLayoutManager manager = new GridLayoutManager(this, 2);
            manager.setSpanSizeLookup(adapter.spanSizeLookup);
            productList.setHasFixedSize(true);
            productList.setLayoutManager(manager);

            // The binder and the adapter share this list instance, so later appends reach both.
            products = new ItemList<Product>();
            products.addItems(items);

            adapter.registerBinder(new ProductListAdapter(this, this, adapter, products));
            adapter.setSpanCount(manager.getSpanCount());
            adapter.addList(products);

            loadMore = new PaginatedLoadingHolder(productList, R.layout.item_loading) {
                // Requests the next page while fewer products are shown than the total
                @Override
                public void onLoadMore() {
                    if (products.getCount() < totalCount) {
                        loadProducts();
                    }
                }
            };

            adapter.setLoadingHelper(loadMore);
            // Every adapter change refreshes the empty view so it tracks whether the list has
            // items.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    productList.updateEmptyState();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    productList.updateEmptyState();
                }

                @Override
                public void onItemRangeChanged(int i, int i2, Object obj) {
                    productList.updateEmptyState();
                }

                @Override
                public void onItemRangeInserted(int i, int i2) {
                    productList.updateEmptyState();
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    productList.updateEmptyState();
                }

                @Override
                public void onItemRangeRemoved(int i, int i2) {
                    productList.updateEmptyState();
                }
            });
        } else {
            // Appends to the shared list. markPageLoaded comes before the redraw so the helper can
            // request another page.
            products.addItems(items);
            loadMore.markPageLoaded();
            adapter.notifyDataSetChanged();
        }
        // The new count becomes the next offset: with a total of 45 and 40 loaded, one more
        // request at offset 40 is made.
        loadedCount = products.getCount();
        productList.setVisibility(View.VISIBLE);
        shimmerView.setVisibility(View.GONE);

        // Paging stops once the count reaches or passes the total, or when a page brings no
        // items.
        if (loadedCount >= totalCount || items.isEmpty()) {
            // Also ends paging when the server returns fewer items overall than the stored total.
            loadMore.markAllLoaded();
        }
    }

    /**
     * The type is always SUBCATEGORY and the id comes from the intent extra; both are encrypted
     * together with the offset.
     */
    public void loadProducts() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", AppHelper.encryptString(subCategoryId));
        params.put("type", AppHelper.encryptString(DataLoadListener.SUBCATEGORY.toString()));
        params.put("offset", AppHelper.encryptString(String.valueOf(loadedCount)));
        new ResponseHandler(this, this, ApiUrls.PRODUCTS_URL, params, this, false, 9).execute();
    }

    @Override
    public void onTotalReceived(Integer total) {
        // Stored before loading so that the onLoadMore check and the completion check use it.
        totalCount = total;
        loadProducts();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_category);

        getSupportActionBar().setTitle(R.string.sub_category);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        brandsLayout = findViewById(R.id.llBrands);
        productList = findViewById(R.id.rvProducts);
        shimmerView = findViewById(R.id.shimmer_products_view);

        RelativeLayout emptyView = (RelativeLayout) findViewById(R.id.empty_view);
        productList.setEmptyView(emptyView);

        Intent intent = getIntent();
        // Only with the extra does the screen set its specific title, fetch the brands and start
        // the count-then-products sequence.
        if(intent.hasExtra("SubCategory")){
            SubCategory subCategory = (SubCategory) intent.getSerializableExtra("SubCategory");
            subCategoryId = subCategory.getSubCategoryID();
            getSupportActionBar().setTitle(subCategory.getSubCategoryName());

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("sub_category_id", AppHelper.encryptString(subCategory.getSubCategoryID()));
            new ApiRequest(this, this, ApiUrls.SUB_CATEGORY_URL, params, this, false).execute();

            shimmerView.setVisibility(View.VISIBLE);
            productList.setVisibility(View.GONE);

            // Receives this activity as its listener; onTotalReceived is the step that starts
            // product loading.
            new ProductCountRequest(this, this,DataLoadListener.SUBCATEGORY.toString(), subCategoryId, this, false).execute();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
