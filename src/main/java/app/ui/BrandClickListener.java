/*
 * Opens the brand screen on click: each click starts BrandActivity from the stored
 * SubCategoryActivity and passes the stored brand in the launching intent.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.fennotro.ecommerce.BrandActivity;
import com.fennotro.ecommerce.SubCategoryActivity;
import com.fennotro.ecommerce.data.Brand;

public final class BrandClickListener implements View.OnClickListener {
    public final SubCategoryActivity activity;
    public final Brand brand;

    public BrandClickListener(SubCategoryActivity activity, Brand brand) {
        this.activity = activity;
        this.brand = brand;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity, BrandActivity.class);
        // The brand goes in as an intent extra under the key "Brand", so Brand must be
        // Serializable or Parcelable for this call to compile.
        intent.putExtra("Brand", brand);
        activity.startActivity(intent);
    }
}
