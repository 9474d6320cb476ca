/*
 * Builds the store home screen from six sections: an image slider, a category grid, flash sale,
 * top products, best sellers and featured products. onCreateView binds each section's views, shows
 * that section's shimmer placeholder, hides its content and starts one network request per
 * section, with this fragment as the listener. The slider response arrives in onResponse and the
 * category list in onCategoriesLoaded. Both swap the shimmer for the filled content only while
 * attachedContext is set, so results that arrive after onDetach are dropped. The options menu
 * draws a cart badge from cartCount and routes the cart, search and drawer actions.
 */
package com.fennotro.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import cn.iwgang.countdownview.CountdownView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.jama.carouselview.CarouselView;
import com.fennotro.HomeActivity;
import com.fennotro.ecommerce.CartActivity;
import com.fennotro.ecommerce.EcommerceActivity;
import com.fennotro.ecommerce.SearchActivity;
import com.fennotro.ecommerce.data.Category;
import com.sr_plus.R;

import app.core.ApiRequest;
import app.core.ApiResponseHandler;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.response.ResponseHandler;
import app.store.BestSellersListener;
import app.store.CategoriesListener;
import app.store.CategoryListCallback;
import app.store.EcommerceView;
import app.store.FeaturedProductsListener;
import app.store.ProductType;
import app.store.Selectable;
import app.store.SliderListener;
import app.ui.listeners.AllCategoriesClickListener;
import app.ui.listeners.BannerGridLayoutListener;
import app.ui.listeners.CategoryClickListener;
import requests.OperatorListRequest;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EcommerceFragmentNew extends Fragment implements ResponseListener, CategoriesListener, CategoryListCallback, SliderListener, EcommerceView, BestSellersListener, FeaturedProductsListener, Selectable {

    /**
     * The cart badge reads this only when the options menu is built, so a new value shows only
     * after onCreateOptionsMenu runs again.
     */
    public int cartCount = 0;
    /**
     * onAttach sets this and onDetach clears it. Callbacks and image tasks test it for null to
     * tell whether the fragment is still attached before they touch views.
     */
    public Context attachedContext;
    public CarouselView slider;
    public LinearLayout categoriesLayout;
    public GridLayout categoriesGrid;
    public CountdownView flashSaleCountdown;
    public RoundRectView categoryViewAll;
    public LinearLayout flashSaleLayout;
    public LinearLayout flashSaleContainer;
    public RoundRectView topProductsViewAll;
    public GridLayout topProductsGrid;
    public LinearLayout topProductsLayout;
    public LinearLayout bestSellersLayout;
    public LinearLayout bestSellersContainer;
    public RoundRectView bestSellersViewAll;
    public LinearLayout featuredLayout;
    public RoundRectView featuredViewAll;
    public GridLayout featuredGrid;
    /**
     * Each shimmer stands in for its section while that section's request is in flight.
     * onCreateView makes all six visible and hides the real containers.
     */
    public ShimmerFrameLayout sliderShimmer;
    public ShimmerFrameLayout categoriesShimmer;
    public ShimmerFrameLayout flashSaleShimmer;
    public ShimmerFrameLayout topProductsShimmer;
    public ShimmerFrameLayout bestSellersShimmer;
    public ShimmerFrameLayout featuredShimmer;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        attachedContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attachedContext = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ecommerce_new, container, false);

        // All view fields are bound here, before any request starts, so callbacks can use them.
        // They point into this inflated view and are reassigned whenever the view is created
        // again.
        slider = (CarouselView)view.findViewById(R.id.carouselView);
        categoriesLayout = (LinearLayout)view.findViewById(R.id.categoriesLayout);
        categoryViewAll = (RoundRectView)view.findViewById(R.id.categoryViewAll);
        categoriesGrid = (GridLayout)view.findViewById(R.id.glCategories);
        flashSaleLayout = (LinearLayout)view.findViewById(R.id.flashSaleLayout);
        flashSaleCountdown = (CountdownView) view.findViewById(R.id.countdownView);
        flashSaleContainer = (LinearLayout)view.findViewById(R.id.llFlashSale);
        topProductsLayout = (LinearLayout)view.findViewById(R.id.topProductsLayout);
        topProductsViewAll = (RoundRectView)view.findViewById(R.id.topProductsViewAll);
        topProductsGrid = (GridLayout)view.findViewById(R.id.glTopProducts);
        bestSellersLayout = (LinearLayout)view.findViewById(R.id.bestSellersLayout);
        bestSellersContainer = (LinearLayout)view.findViewById(R.id.llBestSellers);
        bestSellersViewAll = (RoundRectView)view.findViewById(R.id.bestSellersViewAll);
        featuredLayout = (LinearLayout)view.findViewById(R.id.featuredProductsLayout);
        featuredViewAll = (RoundRectView)view.findViewById(R.id.featuredProductsViewAll);
        featuredGrid = (GridLayout)view.findViewById(R.id.glFeaturedProducts);
        sliderShimmer = (ShimmerFrameLayout)view.findViewById(R.id.shimmer_slider_layout);
        categoriesShimmer = (ShimmerFrameLayout)view.findViewById(R.id.shimmer_categories_layout);
        flashSaleShimmer = (ShimmerFrameLayout)view.findViewById(R.id.shimmer_flash_view);
        topProductsShimmer = (ShimmerFrameLayout)view.findViewById(R.id.shimmer_top_products_view);
        bestSellersShimmer = (ShimmerFrameLayout)view.findViewById(R.id.shimmer_best_sellers_view);
        featuredShimmer = (ShimmerFrameLayout)view.findViewById(R.id.shimmer_featured_products_view);

        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);

        // The navigation view comes from a static field of the host activity class:
        // EcommerceActivity's when hosted there, otherwise HomeActivity's.
        NavigationView navigationView = (HomeActivity.navigationView);
        if (getActivity() instanceof EcommerceActivity) {
            navigationView = (EcommerceActivity.navigationView);
        }

        // Returning false means a tapped drawer item is not shown as selected and nothing
        // navigates. Setting this also replaces any listener that was set earlier on the same
        // navigation view.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                return false;
            }
        });

        sliderShimmer.setVisibility(View.VISIBLE);
        slider.setVisibility(View.GONE);
        // The slider response comes back through onResponse.
        new ApiRequest(requireContext(), requireActivity(), ApiUrls.SLIDER_URL, new HashMap<String, String>(), this, false).execute();

        // This request is sent with this fragment as listener, and unlike the requests below, no
        // section's views are changed before it starts.
        new OperatorListRequest(requireContext(), requireActivity(), this, false, 9).execute();

        categoriesShimmer.setVisibility(View.VISIBLE);
        categoriesGrid.setVisibility(View.GONE);
        // The categories grid stays hidden behind its shimmer until onCategoriesLoaded reveals it.
        new ResponseHandler(requireContext(), requireActivity(), ApiUrls.CATEGORIES_URL, new HashMap<String, String>(), this, false, 7).execute();

        flashSaleShimmer.setVisibility(View.VISIBLE);
        flashSaleContainer.setVisibility(View.GONE);
        HashMap<String, String> flashSaleParams = new HashMap<String, String>();
        // All four product requests go to the same PRODUCTS_URL and differ only in the type
        // parameter. That parameter is the ProductType value turned into a string and passed
        // through AppHelper.encryptString.
        flashSaleParams.put("type", AppHelper.encryptString(String.valueOf(ProductType.FLASH_SALE)));
        new ApiRequest(requireContext(), requireActivity(), ApiUrls.PRODUCTS_URL, flashSaleParams, this, false).send();

        topProductsShimmer.setVisibility(View.VISIBLE);
        topProductsGrid.setVisibility(View.GONE);
        HashMap<String, String> topProductsParams = new HashMap<String, String>();
        topProductsParams.put("type", AppHelper.encryptString(String.valueOf(ProductType.TOP_PRODUCTS)));
        new ApiResponseHandler(requireContext(), requireActivity(), ApiUrls.PRODUCTS_URL, topProductsParams, this, false, 5).execute();

        bestSellersShimmer.setVisibility(View.VISIBLE);
        bestSellersContainer.setVisibility(View.GONE);
        HashMap<String, String> bestSellersParams = new HashMap<String, String>();
        bestSellersParams.put("type", AppHelper.encryptString(String.valueOf(ProductType.BEST_SELLERS)));
        new ResponseHandler(requireContext(), requireActivity(), ApiUrls.PRODUCTS_URL, bestSellersParams, this, false, 6).execute();

        featuredShimmer.setVisibility(View.VISIBLE);
        featuredGrid.setVisibility(View.GONE);
        HashMap<String, String> featuredParams = new HashMap<String, String>();
        featuredParams.put("type", AppHelper.encryptString(String.valueOf(ProductType.FEATURED)));
        new ResponseHandler(requireContext(), requireActivity(), ApiUrls.PRODUCTS_URL, featuredParams, this, false, 8).execute();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() instanceof HomeActivity) {
            HomeActivity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    @SuppressLint({"UseCompatLoadingForDrawables", "SetTextI18n"})
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is cleared first so that items added by the host activity, or by an earlier
        // inflation, are not duplicated when this menu is inflated.
        menu.clear();

        inflater.inflate(R.menu.ecommerce_menu, menu);
        final MenuItem menuItem = menu.findItem(R.id.miCart);

        // The badge layout is inflated with no parent only so it can be rendered into a bitmap. It
        // is never attached to the window.
        View actionView = LayoutInflater.from(requireContext()).inflate(R.layout.badge_icon_layout, null);
        ImageView badgeIcon = (ImageView) actionView.findViewById(R.id.icon_badge);
        badgeIcon.setImageResource(R.drawable.ic_outline_shopping_cart_24);
        // With cartCount at 0 the counter panel is hidden and only the cart icon is drawn.
        // Otherwise the count is written as text, so a count of 3 shows as "3".
        if(cartCount == 0) {
            View view = actionView.findViewById(R.id.counterValuePanel);
            view.setVisibility(View.GONE);
        }
        else {
            TextView badgeValue = (TextView) actionView.findViewById(R.id.count);
            badgeValue.setText("" + cartCount);
        }

        // A detached view has no size. It is measured with UNSPECIFIED specs to take its natural
        // size, then laid out at that size; without these two steps the drawing cache would be
        // empty.
        actionView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        actionView.layout(0, 0, actionView.getMeasuredWidth(), actionView.getMeasuredHeight());
        actionView.setDrawingCacheEnabled(true);
        actionView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // The bitmap is copied out of the drawing cache before the cache is disabled, because
        // disabling the cache destroys the cached bitmap.
        Bitmap bitmap = Bitmap.createBitmap(actionView.getDrawingCache());
        actionView.setDrawingCacheEnabled(false);

        // The menu item shows this fixed snapshot, so the badge does not update by itself; the
        // menu has to be rebuilt for a new cartCount to appear.
        menuItem.setIcon(new BitmapDrawable(requireContext().getResources(), bitmap));
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Cart and search open their activities and menu toggles the drawer. Every branch then
        // returns whatever the superclass returns.
        int id = item.getItemId();
        if (id == R.id.miCart) {
            Intent intent = new Intent(requireContext(), CartActivity.class);
            startActivity(intent);
        } else if (id == R.id.miSearch) {
            Intent intent = new Intent(requireContext(), SearchActivity.class);
            startActivity(intent);
        } else if (id == R.id.miMenu) {
            // The drawer is chosen the same way as the navigation view in onCreateView:
            // EcommerceActivity's static drawer when hosted there, HomeActivity's otherwise.
            DrawerLayout drawerLayout = (HomeActivity.drawerLayout);
            if (getActivity() instanceof EcommerceActivity) {
                drawerLayout = (EcommerceActivity.drawerLayout);
            }

            if (drawerLayout.isOpen()) {
                drawerLayout.close();
            } else {
                // Throws when the drawer layout has no child placed at the start gravity.
                drawerLayout.openDrawer(GravityCompat.START);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCategoriesLoaded(ArrayList<Category> categories) {
        // Results that arrive after onDetach are dropped, because requireContext would throw once
        // the fragment is detached.
        if (attachedContext != null) {
            if (categories.size() > 0) {
                // At most six categories are shown, and a list of fewer than six is padded to a
                // multiple of three with placeholders whose ID is "0". With 4 categories, 4 % 3 =
                // 1, so 2 placeholders are added and limit becomes 6. With 3 categories none are
                // added and limit stays 3. With 8 categories limit stays 6 and only the first six
                // are drawn.
                int limit = 6;
                if (categories.size() < 6) {
                    // Pad with invisible placeholders so the last grid row of three is full
                    if(categories.size() % 3 != 0) {
                        int temp = 3 - (categories.size() % 3);

                        for (int i = 0; i < temp; i++) {
                            Category category = new Category("0", "", "");
                            // The placeholders are added to the caller's own list, so the list
                            // later handed to AllCategoriesClickListener contains them too.
                            categories.add(category);
                        }

                        limit = categories.size();
                    } else {
                        limit = categories.size();
                    }
                }

                // Old cells are removed so that a repeated callback rebuilds the grid instead of
                // appending to it.
                categoriesGrid.removeAllViews();
                for (int i = 0; i < limit; i++) {
                    // Cells are inflated without a parent, so the GridLayout supplies its own
                    // layout params when addView adds them.
                    View view = LayoutInflater.from(requireContext()).inflate(R.layout.category_view, null);
                    ImageView categoryImage = (ImageView)view.findViewById(R.id.ivCategoryImage);
                    TextView categoryName = (TextView)view.findViewById(R.id.tvCategoryName);

                    Category category = categories.get(i);
                    categoryName.setText(category.getCategoryName());
                    AppHelper.loadPlaceholderImage(requireContext(), categoryImage, category.getCategoryImage());

                    // Placeholders are INVISIBLE rather than GONE so each still takes its grid
                    // cell and keeps the real cells aligned in rows of three.
                    if (category.getCategoryID().equals("0")) {
                        view.setVisibility(View.INVISIBLE);
                    }

                    view.setOnClickListener(new CategoryClickListener(this, category));
                    categoriesGrid.addView(view);
                }

                // A new global layout listener is registered each time this method runs.
                categoriesGrid.getViewTreeObserver().addOnGlobalLayoutListener(new BannerGridLayoutListener(this));
                categoryViewAll.setOnClickListener(new AllCategoriesClickListener(this, categories));

                categoriesShimmer.setVisibility(View.GONE);
                categoriesGrid.setVisibility(View.VISIBLE);

            } else {
                // An empty list hides the whole categories section instead of showing an empty
                // grid.
                categoriesLayout.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onResponse(String response, boolean error) {
        // The response is expected to be a JSON array of objects that each hold a slider_image
        // string; two such objects become two carousel pages. When error is true or the fragment
        // is detached, nothing changes and the slider shimmer stays visible.
        if (! error) {
            if (attachedContext != null) {
                try {
                    // A malformed entry or a non-array response abandons the whole list. The
                    // shimmer is still swapped out afterwards, because that step sits outside the
                    // try.
                    JSONArray array = new JSONArray(response);
                    ArrayList<String> sliders = new ArrayList();

                    for(int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        sliders.add(object.getString("slider_image"));
                    }

                    // An empty array leaves the carousel unconfigured, yet the lines below still
                    // hide the shimmer and show the slider.
                    if (sliders.size() > 0) {
                        slider.setSize(sliders.size());
                        slider.setCarouselViewListener(new SliderImageBinder(this, sliders));
                        slider.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                sliderShimmer.setVisibility(View.GONE);
                slider.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, including the first one after onCreateView. It is
        // app.tracker.ApiResponseHandler, not the app.core class with the same simple name that
        // the top products request uses.
        new app.tracker.ApiResponseHandler(requireContext(), requireActivity(), this, false, 6).execute();
    }

    /**
     * Downloads one image off the main thread and puts it into the given ImageView. On the main
     * thread it checks the outer fragment's attachedContext before touching the view.
     */
    public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

        public ImageView image;

        public ImageLoadTask(ImageView image) {
            this.image = image;
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            String url = strings[0];
            Bitmap imageBitmap = null;

            try {
                URL imageUrl = new URL(url);

                // The stream is opened through the Firebase Performance wrapper, so the download
                // is recorded as a network trace.
                InputStream imageStream = FirebasePerfUrlConnection.openStream(imageUrl);
                imageBitmap = BitmapFactory.decodeStream(imageStream);

            } catch (Exception e) {
                // Any failure, such as a malformed URL or a network error, is logged and gives a
                // null bitmap; BitmapFactory also returns null for data it cannot decode.
                e.printStackTrace();
            }

            return imageBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A failed download reaches this point with a null bitmap, which is passed to the view
            // as is.
            super.onPostExecute(bitmap);
            if (attachedContext != null) {
                image.setImageBitmap(bitmap);
            }
        }

    }

}
