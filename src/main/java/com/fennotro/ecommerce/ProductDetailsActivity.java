/*
 * Shows one product's details screen. onCreate binds the views and, when a "ProductID" extra is
 * present, starts a product list request, a reviews request and a product-by-id request, with this
 * activity as the listener for each. showProducts fills the screen from the first returned product
 * and wires the cart and wishlist buttons. showVariants rebuilds the variant chips, and checking a
 * chip writes that variant's id, price, discount and cart count into the views. The cart and
 * wishlist callbacks update the shared product field and redraw, so they rely on showProducts
 * having set it first; setReviews and onDetailsChanged fill the review sections.
 */
package com.fennotro.ecommerce;

import app.click.InputHelper;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.ecommerce.data.ProductDetails;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import app.response.ResponseHandler;

import app.core.ApiResponseHandler;
import core.ApiUrls;
import app.core.AppHelper;

import app.store.CartListener;
import app.store.CartRequest;
import store.DataLoadListener;
import app.store.DetailsListener;
import app.store.HtmlImageGetter;
import app.store.Review;
import app.store.ProductsListView;
import app.store.ReviewsListView;
import app.store.WishlistListener;
import app.store.WishlistRequest;

import app.ui.ReviewBottomSheet;

import formatting.UnitFormatter;

public class ProductDetailsActivity extends AppCompatActivity implements ProductsListView, CartListener, WishlistListener, ReviewsListView, DetailsListener {

    /**
     * Id read from the "ProductID" extra; stays empty when the extra is missing, and is passed on
     * to ReviewActivity and the review sheet.
     */
    public String productId = "";
    public ImageView addWishlistButton, removeWishlistButton;
    /**
     * productIdText and productDetailsIdText act as state: the click handlers read the product id
     * and the selected variant id back from them when building cart and wishlist requests.
     */
    public TextView productNameText, productIdText, productDetailsIdText, discountText, countText;
    public TextView amountText, previousRupeeText, previousAmountText, brandNameText, descriptionText, ratingText, reviewText, ratingIdText;
    public LinearLayout previousAmountLayout, countLayout, reviewLayout, reviewContainer, yourReviewLayout;
    public RoundRectView discountView, removeButton, addButton, addToCartButton, viewAllButton, editReviewButton;
    public RatingBar ratingBar, customerRatingBar;
    public ImageView productImage;
    public ChipGroup chipGroup;
    /**
     * Set only by showProducts; updateWishlistButtons, onWishlistChanged and onCartUpdated
     * dereference it, so they need a non-empty product list to have arrived first.
     */
    public Product product;

    @Override
    public void showProducts(ArrayList<Product> products) {

        // Only the first product is shown; an empty result closes the screen instead.
        if (products.size() > 0) {
            product = products.get(0);

            productIdText.setText(product.getProduct_id());
            productNameText.setText(product.getProduct_name());

            // The brand line is hidden both for an empty value and for the literal text "null".
            if(!product.getBrand_name().equals("") && !product.getBrand_name().equals("null")) {
                brandNameText.setText(product.getBrand_name());
            } else {
                brandNameText.setVisibility(View.GONE);
            }

            AppHelper.loadPlaceholderImage(this, productImage, product.getImage());

            // A rating that fails to parse falls back to zero, which hides the rating bar and
            // text.
            BigDecimal ratings = BigDecimal.ZERO;
            try {
                ratings = new BigDecimal(product.getAverage_rating());
            } catch (Exception ignored) { }

            // compareTo is used rather than equals so a value like "0.0" also counts as zero,
            // since BigDecimal.equals compares scale too.
            if (ratings.compareTo(BigDecimal.ZERO) == 0) {
                ratingBar.setVisibility(View.GONE);
                ratingText.setVisibility(View.GONE);
            } else {
                ratingBar.setVisibility(View.VISIBLE);
                ratingText.setVisibility(View.VISIBLE);

                ratingBar.setRating(ratings.floatValue());
                // Trailing zeros are stripped, so "4.50" is shown as "4.5" followed by the ratings
                // label.
                ratingText.setText(ratings.stripTrailingZeros().toPlainString() + " " + getResources().getString(R.string.ratings));
            }

            updateWishlistButtons();

            // Description
            HtmlImageGetter hig = new HtmlImageGetter(this, descriptionText);
            // The flag-taking Html.fromHtml overload exists only from API 24 (N), so older devices
            // use the two-argument form; both pass hig as the image getter for img tags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                descriptionText.setText(Html.fromHtml(product.getDescription(), Html.FROM_HTML_MODE_COMPACT, hig,null));
            else
                descriptionText.setText(Html.fromHtml(product.getDescription(), hig, null));

            // Checks the first variant, which fills the price, count and productDetailsIdText
            // before any cart click; with no variants nothing is checked.
            showVariants(product.getDetails_list(), 0);

            addToCartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The quantity counter is shown before the server replies; the request adds
                    // quantity "1" of the selected variant.
                    addToCartButton.setVisibility(View.INVISIBLE);
                    countLayout.setVisibility(View.VISIBLE);

                    new CartRequest(ProductDetailsActivity.this, ProductDetailsActivity.this, ApiUrls.CART_URL, InputHelper.getTrimmedText(productIdText), InputHelper.getTrimmedText(productDetailsIdText), "1", ProductDetailsActivity.this, CartRequest.ADD_CODE).execute();
                }
            });

            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer qty;
                    try {
                        // Unparsable counter text counts as 0, so the request then sends 1;
                        // otherwise it sends the new total, e.g. a counter of 2 sends "3".
                        // countText itself is only updated later through onCartUpdated.
                        qty = Integer.parseInt(countText.getText().toString().trim());
                    } catch (Exception e) {
                        qty = 0;
                    }
                    qty++;

                    new CartRequest(ProductDetailsActivity.this, ProductDetailsActivity.this, ApiUrls.CART_URL, InputHelper.getTrimmedText(productIdText), InputHelper.getTrimmedText(productDetailsIdText), qty.toString(), ProductDetailsActivity.this, CartRequest.ADD_CODE).execute();
                }
            });

            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer qty;
                    try {
                        qty = Integer.parseInt(countText.getText().toString().trim());
                    } catch (Exception e) {
                        qty = 0;
                    }

                    // Decrements only above 1, so this button never asks for a quantity of 0; with
                    // a counter of 1 no request is sent.
                    if (qty > 1) {
                        qty--;
                        new CartRequest(ProductDetailsActivity.this, ProductDetailsActivity.this, ApiUrls.CART_URL, InputHelper.getTrimmedText(productIdText), InputHelper.getTrimmedText(productDetailsIdText), qty.toString(), ProductDetailsActivity.this, CartRequest.REMOVE_CODE).execute();
                    }
                }
            });

            addWishlistButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Wishlist requests carry only the product id; the outcome comes back through
                    // onWishlistChanged.
                    new WishlistRequest(ProductDetailsActivity.this, ProductDetailsActivity.this, ApiUrls.WISHLIST_URL, InputHelper.getTrimmedText(productIdText), ProductDetailsActivity.this, WishlistRequest.TYPE_ADD).execute();
                }
            });

            removeWishlistButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new WishlistRequest(ProductDetailsActivity.this, ProductDetailsActivity.this, ApiUrls.WISHLIST_URL, InputHelper.getTrimmedText(productIdText), ProductDetailsActivity.this, WishlistRequest.TYPE_REMOVE).execute();
                }
            });
        } else {
            finish();
        }
    }

    /**
     * Clears and re-inflates one chip per variant and checks the one at selected_index; an index
     * outside the list leaves every chip unchecked.
     */
    public void showVariants(ArrayList<ProductDetails> details_arrayList, int selected_index) {
        chipGroup.removeAllViews();

        for (int i = 0; i < details_arrayList.size(); i++) {
            Chip chip = (Chip) LayoutInflater.from(this).inflate(R.layout.variant_view, null);
            ProductDetails details = details_arrayList.get(i);

            chip.setText(details.getSize() + " " + UnitFormatter.formatUnit(details.getUnit_name()));
            chip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only the checked event updates the views, so they always reflect the most
                    // recently checked chip.
                    if(isChecked) {
                        productDetailsIdText.setText(details.getProduct_details_id());

                        BigDecimal unit_price = BigDecimal.ZERO;
                        try {
                            unit_price = new BigDecimal(details.getUnit_price());
                        } catch (Exception ignored) { }

                        BigDecimal discount = BigDecimal.ZERO;
                        try {
                            discount = new BigDecimal(details.getDiscount());
                        } catch (Exception ignored) { }

                        // Discount is treated as a percentage of the unit price and the result is
                        // rounded to whole units, e.g. price 250 with discount 15 gives 250 - 37.5
                        // = 212.5, rounded HALF_UP to 213.
                        BigDecimal amount = unit_price;
                        if (discount.compareTo(BigDecimal.ZERO) > 0) {
                            discountView.setVisibility(View.VISIBLE);
                            previousAmountLayout.setVisibility(View.VISIBLE);
                            previousAmountText.setText(unit_price.stripTrailingZeros().toPlainString());
                            discountText.setText("-" + discount.stripTrailingZeros().toPlainString() + "%");

                            amount = amount.subtract(discount.multiply(unit_price).divide(new BigDecimal(100))).setScale(0, RoundingMode.HALF_UP);
                        } else {
                            discountView.setVisibility(View.GONE);
                            previousAmountLayout.setVisibility(View.GONE);
                            // Placeholder values are written while the discount views are hidden.
                            previousAmountText.setText("0");
                            discountText.setText("-0%");

                            // Without a discount the price is not rounded, only trimmed, so
                            // "99.50" is shown as "99.5".
                            amount = amount.stripTrailingZeros();
                        }
                        String amountText2 = amount.toPlainString();
                        amountText.setText(amountText2);

                        Integer count;
                        try {
                            // A missing or unparsable cart quantity counts as 0, which shows the
                            // add-to-cart button and resets the counter to "1".
                            count = Integer.parseInt(details.getCart_quantity());
                        } catch (Exception e) {
                            count = 0;
                        }

                        if (count > 0) {
                            addToCartButton.setVisibility(View.GONE);
                            countLayout.setVisibility(View.VISIBLE);
                            countText.setText(count.toString());
                        } else {
                            addToCartButton.setVisibility(View.VISIBLE);
                            countLayout.setVisibility(View.GONE);
                            countText.setText("1");
                        }
                    }
                }
            });

            // The listener is attached before this call, so checking the chip immediately fills
            // the price and cart views for that variant.
            if (i == selected_index) {
                chip.setChecked(true);
            }
            chipGroup.addView(chip);
        }
    }

    /**
     * The add icon is made INVISIBLE, keeping its space, while the remove icon is made GONE when
     * not in the wishlist.
     */
    public void updateWishlistButtons() {
        if (product.getInWishlist()) {
            addWishlistButton.setVisibility(View.INVISIBLE);
            removeWishlistButton.setVisibility(View.VISIBLE);
        } else {
            addWishlistButton.setVisibility(View.VISIBLE);
            removeWishlistButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onWishlistChanged(Boolean status, String productID, Integer type) {
        // Failed requests and replies for a different product are ignored.
        if (status && product.getProduct_id().equals(productID)) {
            // Any type other than TYPE_ADD is taken as a removal.
            Boolean isInWishlist = (type == WishlistRequest.TYPE_ADD);
            product.setInWishlist(isInWishlist);
            updateWishlistButtons();
        }
    }

    @Override
    public void onCartUpdated(Boolean status, String productID, String product_details_id, String quantity) {
        // Stores the quantity the server returned on the matching variant and rebuilds the chips
        // with that variant checked, so the counter and add button follow the server value; if no
        // variant id matches, nothing is redrawn.
        if (status && product.getProduct_id().equals(productID)) {
            ArrayList<ProductDetails> details_arrayList = product.getDetails_list();

            for (int i = 0; i < details_arrayList.size(); i++) {
                ProductDetails details = details_arrayList.get(i);
                if (details.getProduct_details_id().equals(product_details_id)) {
                    details.setCart_quantity(quantity);

                    details_arrayList.set(i, details);
                    product.setDetails_list(details_arrayList);

                    showVariants(product.getDetails_list(), i);
                    break;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_product_details);

        getSupportActionBar().setTitle(R.string.product_details);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        addWishlistButton = findViewById(R.id.ivAddWishlist);
        removeWishlistButton = findViewById(R.id.ivRemoveWishlist);
        productNameText = findViewById(R.id.tvProductName);
        amountText = findViewById(R.id.tvAmount);
        previousAmountLayout = findViewById(R.id.llPreviousAmount);
        previousRupeeText = findViewById(R.id.tvPreviousRupee);
        previousAmountText = findViewById(R.id.tvPreviousAmount);
        ratingBar = findViewById(R.id.ratingBar);
        productImage = findViewById(R.id.ivProductImage);
        chipGroup = findViewById(R.id.chipGroup);
        removeButton = findViewById(R.id.removeView);
        addButton = findViewById(R.id.addView);
        countLayout = findViewById(R.id.countLayout);
        addToCartButton = findViewById(R.id.addToCartView);
        descriptionText = findViewById(R.id.tvDescription);
        ratingText = findViewById(R.id.tvRating);
        brandNameText = findViewById(R.id.tvBrandName);

        productIdText = findViewById(R.id.tvProductID);
        productDetailsIdText = findViewById(R.id.tvProductDetailsID);
        discountView = findViewById(R.id.discountView);
        discountText = findViewById(R.id.tvDiscount);

        countText = findViewById(R.id.tvCount);

        // Reviews
        reviewLayout = findViewById(R.id.reviewLayout);
        reviewContainer = findViewById(R.id.reviewView);
        viewAllButton = findViewById(R.id.viewAll);

        yourReviewLayout = findViewById(R.id.yourReviewView);
        editReviewButton = findViewById(R.id.editReview);
        customerRatingBar = findViewById(R.id.ratingBarCust);

        reviewText = findViewById(R.id.tvReview);
        ratingIdText = findViewById(R.id.tvRatingID);

        // Strikes through the old price and its currency symbol, shown only when a discount
        // applies.
        previousRupeeText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        previousAmountText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        Intent intent = getIntent();

        // Without this extra no requests are made and the screen stays unfilled.
        if (intent.hasExtra("ProductID")) {
            productId = intent.getStringExtra("ProductID");

            HashMap<String, String> params = new HashMap<>();
            // Each request parameter value is passed through AppHelper.encryptString, here asking
            // for the DETAILS type from offset 0.
            params.put("id", AppHelper.encryptString(productId));
            params.put("type", AppHelper.encryptString(DataLoadListener.DETAILS.toString()));
            params.put("offset", AppHelper.encryptString(String.valueOf(0)));

            new ResponseHandler(this, this, ApiUrls.PRODUCT_LIST_URL, params, this, true, 9).execute();

            // Reviews
            HashMap<String, String> params2 = new HashMap<>();
            // First page of reviews for this product, starting at offset 0.
            params2.put("product_id", AppHelper.encryptString(productId));
            params2.put("offset", AppHelper.encryptString("0"));

            new ApiResponseHandler(this, this, ApiUrls.REVIEWS_URL, params2, this, false, 4).execute();
            new ApiResponseHandler(this, this, ApiUrls.PRODUCT_BY_ID_URL, productId,this, true, 3).execute();
        }

        viewAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full review list with the same "ProductID" extra key that
                // ReviewActivity reads.
                Intent intent = new Intent(ProductDetailsActivity.this, ReviewActivity.class);
                intent.putExtra("ProductID", productId);
                startActivity(intent);
            }
        });

        editReviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prefills the sheet with the customer's current rating as a string (a float 4
                // becomes "4.0"), their review text and the rating id stored by onDetailsChanged.
                new ReviewBottomSheet(ProductDetailsActivity.this, ProductDetailsActivity.this, true, String.valueOf(customerRatingBar.getRating()), InputHelper.getTrimmedText(reviewText), productId, InputHelper.getTrimmedText(ratingIdText)).showDialog();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void setReviews(ArrayList<Review> reviews) {
        // With no reviews the whole review section is hidden.
        if (reviews.size() <= 0) {
            reviewLayout.setVisibility(View.GONE);
        } else {
            // Shows at most three reviews, e.g. five reviews show three and two reviews show two.
            int display_reviews = 3;
            if (reviews.size() < 3)
                display_reviews = reviews.size();

            // Cleared first so a repeated call replaces the cards instead of stacking them.
            reviewContainer.removeAllViews();
            for (int i = 0; i < display_reviews; i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.review_view, null);
                RatingBar ratingBar = view.findViewById(R.id.ratingBar);
                TextView customerNameText = view.findViewById(R.id.tvCustomerName);
                TextView reviewText = view.findViewById(R.id.tvReview);
                TextView reviewDate = view.findViewById(R.id.tvReviewDate);
                View divider = view.findViewById(R.id.divider);

                Review review = reviews.get(i);
                customerNameText.setText(review.customerName);
                reviewText.setText(review.review);

                BigDecimal ratings;
                try {
                    ratings = new BigDecimal(review.rating);
                } catch (Exception ignored) {
                    ratings = BigDecimal.ZERO;
                }

                ratingBar.setRating(ratings.floatValue());

                String dateStr = "";
                try {
                    // Converts the "yyyy-MM-dd HH:mm:ss" form to "dd MMM yyyy"; if parsing fails
                    // the date line is left empty.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = sdf.parse(review.date);

                    SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
                    dateStr = formatter.format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                reviewDate.setText(dateStr);

                // The last card shown has no divider below it.
                if (i == (display_reviews - 1))
                    divider.setVisibility(View.GONE);

                reviewContainer.addView(view);
            }
        }
    }

    @Override
    public void onDetailsChanged(String rating, String rating_points, String review, String review_by_customer) {
        // An empty rating id means the customer has no review, so their section is hidden;
        // otherwise the id is kept in ratingIdText for the edit sheet.
        if (rating.equals("")) {
            yourReviewLayout.setVisibility(View.GONE);
        } else {
            ratingIdText.setText(rating);

            BigDecimal ratings;
            try {
                // A rating that fails to parse shows as zero stars.
                ratings = new BigDecimal(rating_points);
            } catch (Exception ignored) {
                ratings = BigDecimal.ZERO;
            }

            customerRatingBar.setRating(ratings.floatValue());
            reviewText.setText(review);
        }
    }
}
