/*
 * Carousel binder that, for each page, finds the sliderImage view and starts the fragment's inner
 * ImageLoadTask on IMAGE_BASE_URL joined to that page's stored path.
 */
package com.fennotro.ui;

import android.view.View;
import android.widget.ImageView;

import com.fennotro.AppConstants;
import com.sr_plus.R;

import java.util.ArrayList;

import com.jama.carouselview.CarouselViewListener;

public final class SliderImageBinder implements CarouselViewListener {
    public final ArrayList<String> imageUrls;
    public final EcommerceFragmentNew ecommerceFragment;

    public SliderImageBinder(EcommerceFragmentNew ecommerceFragment, ArrayList<String> imageUrls) {
        this.ecommerceFragment = ecommerceFragment;
        this.imageUrls = imageUrls;
    }

    @Override
    public void onBindView(View view, int position) {
        ImageView imageView = view.findViewById(R.id.sliderImage);
        // ImageLoadTask is an inner class, so it is created through the fragment instance.
        // position must be within imageUrls.
        ecommerceFragment.new ImageLoadTask(imageView).execute(AppConstants.IMAGE_BASE_URL + imageUrls.get(position));
    }
}
