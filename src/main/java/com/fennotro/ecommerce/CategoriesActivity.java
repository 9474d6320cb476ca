/*
 * Works as a two-level category browser. Categories come either ready-made from the CategoryList
 * intent extra or from a categories request, and showCategories draws one tappable row for each.
 * Tapping a row highlights it, resets subCategories to a single "All" entry with id "-1" for that
 * category, and requests that category's sub-categories. showCategories taps the first row itself,
 * so one category is selected whenever any exist. showSubCategories appends each matching reply to
 * that list and redraws the sub-category rows, giving the "All" row a fixed check icon.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.ecommerce.data.Category;
import com.fennotro.ecommerce.data.SubCategory;
import com.sr_plus.R;

import java.util.ArrayList;
import java.util.HashMap;

import androidx.core.content.ContextCompat;
import core.ApiUrls;
import app.core.AppHelper;
import app.response.ResponseHandler;
import app.store.CategoryListCallback;
import app.store.SubCategoryRequest;
import store.SubCategoryListView;
import app.ui.SubCategoryClickListener;

public class CategoriesActivity extends AppCompatActivity implements CategoryListCallback, SubCategoryListView {

    public LinearLayout categoryContainer, subCategoryContainer;
    public ShimmerFrameLayout categoryShimmer, subCategoryShimmer;

    /**
     * This list holds the "All" entry for the selected category, followed by the sub-categories
     * received for it. It is reset on every category tap.
     */
    public ArrayList<SubCategory> subCategories;

    public CategoriesActivity() {
        subCategories = new ArrayList<>();
    }

    @Override
    public void onCategoriesLoaded(ArrayList<Category> categories) {
        // Delivered categories are drawn by the same code that handles the intent extra.
        showCategories(categories);
    }

    public void showCategories(ArrayList<Category> categories) {

        // Rows are rebuilt from scratch, so a second call replaces the list rather than adding to
        // it.
        categoryContainer.removeAllViews();
        for (int i=0; i<categories.size(); i++) {
            View categoryView = LayoutInflater.from(CategoriesActivity.this).inflate(R.layout.category_view_1, null);

            ImageView ivCategoryImage = (ImageView) categoryView.findViewById(R.id.ivCategoryImage);
            TextView tvCategoryName = (TextView) categoryView.findViewById(R.id.tvCategoryName);

            Category category = categories.get(i);
            tvCategoryName.setText(category.getCategoryName());
            AppHelper.loadPlaceholderImage(CategoriesActivity.this, ivCategoryImage, category.getCategoryImage());

            // The listener cannot capture the changing loop variable, so it gets this copy of the
            // index. The copy marks which row the listener selects.
            int index = i;
            categoryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every row is recoloured on each tap. The tapped row gets white text on
                    // color_1 and all others get grey text on white, so only the tapped row looks
                    // selected.
                    for(int i = 0; i < categoryContainer.getChildCount(); i++) {
                        View childView = categoryContainer.getChildAt(i);

                        TextView tvCategoryName = (TextView) childView.findViewById(R.id.tvCategoryName);
                        CardView cvCategory = (CardView) childView.findViewById(R.id.cvCategory);

                        if(index == i) {
                            tvCategoryName.setTextColor(Color.WHITE);
                            cvCategory.setCardBackgroundColor(ContextCompat.getColor(CategoriesActivity.this, R.color.color_1));
                        } else {
                            tvCategoryName.setTextColor(Color.GRAY);
                            cvCategory.setCardBackgroundColor(Color.WHITE);
                        }
                    }

                    subCategories = new ArrayList<>();
                    // The "All" entry with id "-1" sits at index 0 and carries this category's id.
                    // showSubCategories compares replies against that id, and the "-1" id selects
                    // a fixed icon instead of a loaded image.
                    subCategories.add(0, new SubCategory("-1", getResources().getString(R.string.all), "", category.getCategoryID(), category.getCategoryName()));

                    // The placeholder covers the sub-category area until showSubCategories draws
                    // the new rows.
                    subCategoryShimmer.setVisibility(View.VISIBLE);
                    subCategoryContainer.setVisibility(View.GONE);

                    HashMap<String, String> queryParams = new HashMap<>();
                    queryParams.put("category_id", AppHelper.encryptString(category.getCategoryID()));

                    new SubCategoryRequest(CategoriesActivity.this, CategoriesActivity.this, ApiUrls.GET_SUB_CATEGORIES, queryParams, CategoriesActivity.this, false).execute();
                }
            });

            categoryContainer.addView(categoryView);
        }

        // Tapping the first row loads its sub-categories at once. With no categories nothing is
        // tapped and no sub-category request starts.
        if(categoryContainer.getChildCount() > 0) {
            categoryContainer.getChildAt(0).performClick();
        }

        categoryShimmer.setVisibility(View.GONE);
        categoryContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSubCategories(ArrayList<SubCategory> subCategories) {
        // Appends to the list set up by the category click; a late reply for a category tapped
        // before it is dropped. If two responses arrive for one click, their entries are both
        // kept, so items can repeat.
        if (!subCategories.isEmpty() && !subCategories.get(0).getCategoryID().equals(this.subCategories.get(0).getCategoryID())) {
            return;
        }
        // An empty reply skips the id check and adds nothing, so the rows are redrawn from the
        // current list.
        this.subCategories.addAll(subCategories);

        ArrayList<SubCategory> newList = this.subCategories;

        subCategoryContainer.removeAllViews();
        for (int i=0; i<newList.size(); i++) {
            View singleRowView = LayoutInflater.from(CategoriesActivity.this).inflate(R.layout.sub_category_view, null);

            ImageView subCategoryImage = (ImageView) singleRowView.findViewById(R.id.ivSubCategoryImage);
            TextView tvSubCategoryName = (TextView) singleRowView.findViewById(R.id.tvSubCategoryName);
            View divider = singleRowView.findViewById(R.id.divider);

            SubCategory subCategory = newList.get(i);
            tvSubCategoryName.setText(subCategory.getSubCategoryName());

            // The "-1" entry gets the check icon tinted color_2, while real entries load their own
            // image.
            if(subCategory.getSubCategoryID().equals("-1")) {
                subCategoryImage.setImageResource(R.drawable.ic_baseline_done_all_24);
                subCategoryImage.setColorFilter(ContextCompat.getColor(CategoriesActivity.this, R.color.color_2));
            } else {
                AppHelper.loadPlaceholderImage(CategoriesActivity.this, subCategoryImage, subCategory.getSubCategoryImage());
            }

            if (i == newList.size() - 1) {
                divider.setVisibility(View.GONE);
            }

            // Each row, "All" included, gets a listener bound to its own SubCategory.
            singleRowView.setOnClickListener(new SubCategoryClickListener(CategoriesActivity.this, subCategory));
            subCategoryContainer.addView(singleRowView);
        }

        subCategoryShimmer.setVisibility(View.GONE);
        subCategoryContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);

        // Show Back Button
        getSupportActionBar().setTitle(R.string.categories);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        categoryContainer = (LinearLayout) findViewById(R.id.llCategories);
        subCategoryContainer = (LinearLayout) findViewById(R.id.llSubCategories);
        categoryShimmer = (ShimmerFrameLayout) findViewById(R.id.shimmer_categories_layout);
        subCategoryShimmer = (ShimmerFrameLayout) findViewById(R.id.shimmer_sub_category_view);

        // The sub-category placeholder shows from the start, since there are no sub-categories
        // until a category is tapped.
        subCategoryShimmer.setVisibility(View.VISIBLE);
        subCategoryContainer.setVisibility(View.GONE);

        Intent intent = getIntent();
        if(intent.hasExtra("CategoryList")) {
            categoryShimmer.setVisibility(View.VISIBLE);
            categoryContainer.setVisibility(View.GONE);

            // The extra is cast to a Category list without a type check. Drawing it hides the
            // category placeholder that was shown just above.
            showCategories((ArrayList<Category>) intent.getSerializableExtra("CategoryList"));
        } else {
            categoryShimmer.setVisibility(View.VISIBLE);
            categoryContainer.setVisibility(View.GONE);

            // Without the extra, categories are requested with no parameters, and the placeholder
            // stays up until they are drawn.
            ResponseHandler responseHandler = new ResponseHandler(CategoriesActivity.this, CategoriesActivity.this, ApiUrls.GET_CATEGORIES, new HashMap<String, String>(), CategoriesActivity.this, false, 7);
            responseHandler.execute();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
