/*
 * Shows a titled grid of products handed over in the intent. onCreate shows a shimmer placeholder,
 * and only when both the "Title" and "ProductList" extras exist does it set the title, build a
 * two-column grid backed by DataAdapter, wrap the list in an ItemList and register
 * ProductListAdapter as the item delegate before swapping the shimmer for the list. Without both
 * extras the shimmer stays visible and nothing is listed.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.ecommerce.data.Product;
import com.sr_plus.R;

import java.util.ArrayList;

import adapter.DataAdapter;
import adapter.ItemList;

import ui.ProductsAdapterObserver;

import app.store.ProductListAdapter;

public class ProductsActivity extends AppCompatActivity {

    public RecyclerView productsList;
    public ShimmerFrameLayout shimmerView;
    public DataAdapter productAdapter;
    public ItemList<Product> productDataSet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products);

        getSupportActionBar().setTitle(R.string.products);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        productsList = findViewById(R.id.rvProducts);
        shimmerView = findViewById(R.id.shimmer_products_view);

        shimmerView.setVisibility(View.VISIBLE);
        productsList.setVisibility(View.GONE);

        Intent intent = getIntent();

        if (intent.hasExtra("Title") && intent.hasExtra("ProductList")) {
            getSupportActionBar().setTitle(intent.getStringExtra("Title"));

            // The sender must put an ArrayList of Product under "ProductList"; the cast is
            // unchecked.
            ArrayList<Product> products = (ArrayList<Product>) intent.getSerializableExtra("ProductList");

            productAdapter = new DataAdapter();
            productsList.setAdapter(productAdapter);

            GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
            // The adapter's lookup decides how many of the two columns each item spans.
            layoutManager.setSpanSizeLookup(productAdapter.spanSizeLookup);

            productsList.setHasFixedSize(true);
            productsList.setLayoutManager(layoutManager);

            productDataSet = new ItemList<>();

            productDataSet.setItems(products);

            productAdapter.addDelegate(new ProductListAdapter(this, this, productAdapter, productDataSet));
            // The adapter is told the grid has two columns so its span decisions match the layout.
            productAdapter.setSpanCount(layoutManager.getSpanCount());
            productAdapter.setItemList(productDataSet);
            productAdapter.registerAdapterDataObserver(new ProductsAdapterObserver(this));

            productsList.setVisibility(View.VISIBLE);
            shimmerView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
