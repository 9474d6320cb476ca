/*
 * Shows a bottom sheet with a rating bar and a text box, prefilled when editing, and on save
 * checks the input and posts it to the review endpoint. The constructor only stores values and
 * nothing is inflated until showDialog runs. showDialog must run before any response arrives,
 * because it creates the sheet that onResponse dismisses.
 */
package app.ui;

import app.click.InputHelper;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.util.HashMap;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ResponseStatus;

/**
 * Bottom sheet for writing or editing a product review; it is its own response listener, so the
 * submit result comes back to onResponse.
 */
public final class ReviewBottomSheet implements ResponseListener {
    public Context context;
    public Activity activity;
    /**
     * Unboxed by the if in showDialog, so a null value throws there.
     */
    public Boolean editMode;
    public String ratingValue, reviewMessage, productId, ratingId;
    public RatingBar ratingBar;
    public EditText reviewText;
    public RoundRectView saveView;
    public BottomSheetDialog sheet;

    public ReviewBottomSheet(Context context, Activity activity, Boolean editMode, String ratingValue, String reviewMessage, String productId, String ratingId) {
        this.context = context;
        this.activity = activity;
        this.editMode = editMode;
        this.ratingValue = ratingValue;
        this.reviewMessage = reviewMessage;
        this.productId = productId;
        this.ratingId = ratingId;
    }

    public final void showDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.review_layout, null);
        ratingBar = view.findViewById(R.id.ratingBar);
        reviewText = view.findViewById(R.id.txtReview);
        saveView = view.findViewById(R.id.saveView);

        // Check if AddOrEdit Review Mode
        if (editMode) {
            BigDecimal rating;
            // A value such as "4.5" fills 4.5 stars, while a null or non-numeric value throws, is
            // caught, and leaves the bar at zero.
            try {
                rating = new BigDecimal(ratingValue);
            } catch (Exception e) {
                rating = BigDecimal.ZERO;
            }
            ratingBar.setRating(rating.floatValue());
            reviewText.setText(reviewMessage);
        }

        sheet = new BottomSheetDialog(context);
        sheet.setContentView(view);
        sheet.show();
        // The listener is set after show(). Each valid click sends a new request, and the sheet
        // stays open until a success response dismisses it.
        saveView.setOnClickListener(view1-> {
            Boolean result = true;
            // Checks stop at the first failure: a zero rating is reported before any text problem,
            // and focus moves to the field that failed.
            if (ratingBar.getRating() == 0) {
                result = false;
                AppHelper.showToast(context, context.getResources().getString(R.string.please_give_rating));
                ratingBar.requestFocus();
            } else if (InputHelper.textEquals(reviewText, "")) {
                result = false;
                AppHelper.showToast(context, context.getResources().getString(R.string.please_write_a_review));
                reviewText.requestFocus();
            }
            if (result) {
                HashMap<String, String> params = new HashMap<>();
                params.put("product_id", AppHelper.encryptString(productId));
                params.put("rating_id", AppHelper.encryptString(ratingId));
                // The float rating is sent in Java's float text form, so four stars becomes "4.0".
                // Every value, including the trimmed review, goes through AppHelper.encryptString
                // before sending.
                params.put("rating", AppHelper.encryptString(String.valueOf(ratingBar.getRating())));
                params.put("review", AppHelper.encryptString(reviewText.getText().toString().trim()));
                new ApiRequest(context, activity, ApiUrls.submitReview, params, this, Boolean.TRUE).execute();
            }
        });
    }

    @Override
    public final void onResponse(String result, boolean statusCode) {
        // The result text is checked only when statusCode is false. When it is true, no toast is
        // shown and the sheet stays open.
        if (!statusCode) {
            if (result.equals(ResponseStatus.SUCCESS.toString())) {
                AppHelper.showToast(context, context.getResources().getString(R.string.submitted));
                sheet.dismiss();
            } else {
                AppHelper.showToast(context, context.getResources().getString(R.string.failed_to_submit));
            }
        }
    }
}
