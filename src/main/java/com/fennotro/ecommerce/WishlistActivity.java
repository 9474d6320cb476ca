/*
 * Shows the wishlist products in a two-column grid loaded in one request, with no paging. onCreate
 * shows the shimmer placeholder and sends a request with no parameters to the wishlist endpoint.
 * showProducts builds a new adapter and list on every call and attaches a WishlistObserver to
 * track adapter changes.
 */
package com.fennotro.ecommerce;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.fennotro.ecommerce.data.Product;
import com.sr_plus.R;

import java.util.ArrayList;
import java.util.HashMap;

import adapter.DataAdapter;
import adapter.ItemList;
import core.ApiUrls;
import app.response.ResponseHandler;
import app.store.ProductListAdapter;
import app.store.ProductsListView;
import app.ui.WishlistObserver;

public class WishlistActivity extends AppCompatActivity implements ProductsListView {

    public EmptyRecyclerView productList;
    public ShimmerFrameLayout shimmerView;
    public DataAdapter adapter;
    public ItemList<Product> products;

    @Override
    public void showProducts(ArrayList<Product> items) {
        // A new adapter is built on every call, so each result replaces the whole grid instead of
        // being added to it.
        adapter = new DataAdapter();
        productList.setAdapter(adapter);

        GridLayoutManager manager = new GridLayoutManager(this, 2);
        manager.setSpanSizeLookup(adapter.spanSizeLookup);
        productList.setHasFixedSize(true);
        productList.setLayoutManager(manager);

        products = new ItemList<Product>();
        products.addItems(items);

        // The binder and the adapter share the same list instance.
        adapter.registerBinder(new ProductListAdapter(this, this, adapter, products));
        adapter.setSpanCount(manager.getSpanCount());
        adapter.addList(products);
        adapter.registerAdapterDataObserver(new WishlistObserver(this));

        // Swaps the placeholder for the grid once items have been bound.
        productList.setVisibility(View.VISIBLE);
        shimmerView.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wishlist);

        getSupportActionBar().setTitle(R.string.my_wishlist);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        productList = findViewById(R.id.rvProducts);
        shimmerView = findViewById(R.id.shimmer_products_view);

        RelativeLayout emptyView = (RelativeLayout) findViewById(R.id.empty_view);
        productList.setEmptyView(emptyView);

        shimmerView.setVisibility(View.VISIBLE);
        productList.setVisibility(View.GONE);

        // The request sends an empty parameter map.
        HashMap<String, String> params = new HashMap<String, String>();
        new ResponseHandler(this, this, ApiUrls.WISHLIST_URL, params, this, false, 9).execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
