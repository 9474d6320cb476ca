/*
 * Fills each carousel page for HomeFragment1 with a remote image by starting the fragment's image
 * loader on the page's slider_image view.
 */
package com.fennotro.ui;

import android.view.View;
import android.widget.ImageView;

import com.jama.carouselview.CarouselViewListener;
import com.fennotro.AppConstants;
import com.sr_plus.R;

import java.util.ArrayList;

public final class FragmentSliderBinder implements CarouselViewListener {

    public final ArrayList<String> items;

    public final HomeFragment1 fragment;

    public FragmentSliderBinder(HomeFragment1 homeFragment, ArrayList<String> items) {
        this.fragment = homeFragment;
        this.items = items;
    }

    @Override // com.jama.carouselview.CarouselViewListener
    public final void onBindView(View view, int position) {
        ImageView sliderImage = (ImageView) view.findViewById(R.id.slider_image);
        // Each item is appended to the base slider URL, and a new loader task starts on every
        // bind; position must be below items.size().
        this.fragment.new ImageLoadTask(sliderImage).execute(AppConstants.SLIDER_IMAGE_URL + this.items.get(position));
    }
}
