package app.ui;

import android.app.Activity;
import android.view.View;

/**
 * The review button of a delivered order's product: opens the review sheet for a new review.
 */
public final class ReviewClickListener implements View.OnClickListener {
    public final Activity activity;
    public final String productId;

    public ReviewClickListener(Activity activity, String productId) {
        this.activity = activity;
        this.productId = productId;
    }

    @Override
    public void onClick(View v) {
        // The activity fills both of the sheet's first two arguments; only productId differs from
        // one row to the next.
        new ReviewBottomSheet(activity, activity, false, "0", "", productId, "").showDialog();
    }
}
