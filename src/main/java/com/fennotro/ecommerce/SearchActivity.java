/*
 * Lets the user search the catalogue by typing or speaking, shows matching suggestions, and lists
 * the products for a chosen suggestion in a paged two-column grid. The listener objects wired up
 * in onCreate react to typing, and searchProducts sends any query of three or more characters,
 * whose JSON reply onResponse turns into SearchFilter suggestions. For products, onTotalReceived
 * stores the total and calls loadProducts, which sends the current filter with loadedCount as the
 * offset. showProducts builds the grid on the first page and appends later pages. loadedCount,
 * totalCount, products and loadMore are shared across these calls, and filter must be non-null
 * before loadProducts runs.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.ecommerce.data.SearchFilter;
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
import app.store.ProductsListView;
import store.TotalCountListener;
import app.ui.SearchBackListener;
import app.ui.SearchMenuListener;
import app.ui.SearchQueryListener;
import app.ui.SearchSuggestionListener;

public class SearchActivity extends AppCompatActivity implements ResponseListener, TotalCountListener, ProductsListView {

    /**
     * Serves as the starting value of both counters, as the first-page test in showProducts and as
     * the index of the first speech result.
     */
    public static final int ZERO = 0;

    public ShimmerFrameLayout shimmerView;
    public FloatingSearchView searchView;
    public EmptyRecyclerView productList;
    public PaginatedLoadingHolder loadMore;
    public ItemList<Product> products;

    /**
     * loadedCount is both the number of products shown and the offset for the next page request;
     * speechRequestCode is the request code that onActivityResult matches for speech results.
     */
    public int loadedCount = ZERO, totalCount = ZERO, speechRequestCode = 3012;
    /**
     * Suggestion whose id and type loadProducts sends; it is read there without a null check.
     */
    public SearchFilter filter;
    public DataAdapter adapter;

    /**
     * Starts with an empty list so products is never null before the first page; showProducts
     * replaces it on that page.
     */
    public SearchActivity() {
        products = new ItemList<Product>();
    }

    @Override
    public void onResponse(String response, boolean isFromCache) {
        // Cached replies are ignored, so only a fresh reply replaces the suggestions and hides the
        // progress indicator.
        if(!isFromCache) {
            List<SearchFilter> filters = new ArrayList<SearchFilter>();
            try {
                JSONArray mainObject = new JSONArray(response);
                for (int i = 0; i < mainObject.length(); i++) {
                    JSONObject jsonObject = mainObject.getJSONObject(i);
                    String id = jsonObject.getString("id");
                    String name = jsonObject.getString("name");
                    String type = jsonObject.getString("type");
                    String productTypeResponse = "";
                    // Maps the server's type string to the matching DataLoadListener name; any
                    // other type leaves productTypeResponse as an empty string.
                    switch (type) {
                        case "SUBCATEGORY":
                            productTypeResponse = DataLoadListener.SUBCATEGORY.toString();
                            break;
                        case "BRAND":
                            productTypeResponse = DataLoadListener.BRAND.toString();
                            break;
                        case "PRODUCT":
                            productTypeResponse = DataLoadListener.PRODUCT.toString();
                            break;
                        case "CATEGORY":
                            productTypeResponse = DataLoadListener.CATEGORY.toString();
                            break;
                    }
                    SearchFilter filter = new SearchFilter(id, name, productTypeResponse);
                    filters.add(filter);
                }
            } catch (Exception e) {
                // A malformed entry ends parsing, but the suggestions gathered before it are still
                // swapped in below and the progress indicator is still hidden.
                e.printStackTrace();
            }
            searchView.swapSuggestions(filters);
            searchView.hideProgress();
        }
    }

    /**
     * Static, so the activity is passed in explicitly. Queries shorter than three characters send
     * nothing and show no progress: "ab" is ignored, while "abc" is encrypted into the "string"
     * parameter and sent.
     */
    public static void searchProducts(SearchActivity _this, String query) {
        if(query.length() >= 3) {
            _this.searchView.showProgress();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("string", AppHelper.encryptString(query));
            new ApiRequest(_this, _this, ApiUrls.SEARCH_URL, params, _this, false).execute();
        }
    }

    @Override
    public void showProducts(ArrayList<Product> items) {
        // loadedCount is zero only before any page has arrived, so that first page builds the
        // adapter, grid, binder and paging helper; later pages take the else branch.
        if (loadedCount == ZERO) {
            adapter = new DataAdapter();
            productList.setAdapter(adapter);

            // Two columns; the adapter's span lookup decides how many columns each item fills.
            GridLayoutManager manager = new GridLayoutManager(this, 2);
            manager.setSpanSizeLookup(adapter.spanSizeLookup);
            productList.setHasFixedSize(true);
            productList.setLayoutManager(manager);

            // The same list instance goes to the binder and to the adapter, so items added to it
            // later are what both of them see.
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
            // Each kind of adapter change refreshes the empty view, so it shows exactly when the
            // list has no items.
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
            // Later pages are appended to the shared list. markPageLoaded comes before the redraw,
            // so the paging helper can ask for the next page.
            products.addItems(items);
            loadMore.markPageLoaded();
            adapter.notifyDataSetChanged();
        }
        // Recounts after appending. After 20 products, for example, the next loadProducts call
        // sends offset 20.
        loadedCount = products.getCount();
        productList.setVisibility(View.VISIBLE);
        shimmerView.setVisibility(View.GONE);

        // Paging is marked complete once the count is reached or passed, or when a page brings
        // no items.
        if (loadedCount >= totalCount || items.isEmpty()) {
            // Without this, scrolling to the end would keep showing the loading row.
            loadMore.markAllLoaded();
        }
    }

    /**
     * Sends the encrypted filter id, filter type and current offset to the products endpoint. The
     * handler is given this activity, which implements ProductsListView, as its context and
     * listeners.
     */
    public void loadProducts() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", AppHelper.encryptString(filter.getId()));
        params.put("type", AppHelper.encryptString(filter.getType()));
        params.put("offset", AppHelper.encryptString(String.valueOf(loadedCount)));
        new ResponseHandler(this, this, ApiUrls.PRODUCTS_URL, params, this, false, 9).execute();
    }

    @Override
    public void onTotalReceived(Integer total) {
        // The total is stored before the first load so that onLoadMore and the completion check in
        // showProducts compare against it.
        totalCount = total;
        loadProducts();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the speech request, and only when it succeeded and returned data. The first
        // recognized phrase fills the search box, which then takes focus.
        if (requestCode == speechRequestCode && resultCode == RESULT_OK && data != null) {
            List<String> words = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            searchView.setSearchText(words.get(ZERO));
            searchView.setSearchFocused(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        productList = findViewById(R.id.rvProducts);
        shimmerView = findViewById(R.id.shimmer_products_view);
        searchView = findViewById(R.id.floating_search_view);

        RelativeLayout emptyView = (RelativeLayout) findViewById(R.id.empty_view);
        productList.setEmptyView(emptyView);

        // The shimmer placeholder stays visible until showProducts swaps it for the grid.
        productList.setVisibility(View.GONE);
        shimmerView.setVisibility(View.VISIBLE);

        searchView.setSearchFocused(true);

        // Each listener gets this activity so it can reach searchView, filter and searchProducts.
        searchView.setOnQueryChangeListener(new SearchQueryListener(this));
        searchView.setOnSearchListener(new SearchSuggestionListener(this));
        searchView.setOnHomeActionClickListener(new SearchBackListener(this));
        searchView.setOnMenuItemClickListener(new SearchMenuListener(this));
    }
}
