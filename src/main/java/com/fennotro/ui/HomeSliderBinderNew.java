/*
 * Supplies HomeFragmentNew's carousel with page content, loading the remote image for each
 * position into that page's slider_image view through the fragment's inner loader task.
 */
package com.fennotro.ui;

import android.view.View;
import android.widget.ImageView;

import com.jama.carouselview.CarouselViewListener;
import com.fennotro.AppConstants;
import com.sr_plus.R;

import java.util.ArrayList;

public final class HomeSliderBinderNew implements CarouselViewListener {

    public final HomeFragmentNew fragment;

    public final ArrayList<String> items;

    public HomeSliderBinderNew(HomeFragmentNew homeFragmentNew, ArrayList<String> items) {
        this.fragment = homeFragmentNew;
        this.items = items;
    }

    @Override // com.jama.carouselview.CarouselViewListener
    public final void onBindView(View view, int position) {
        ImageView sliderImage = (ImageView) view.findViewById(R.id.slider_image);
        // Each item is a suffix to the base slider URL; an out-of-range position throws
        // IndexOutOfBoundsException from the list.
        this.fragment.new ImageLoadTask(sliderImage).execute(AppConstants.SLIDER_IMAGE_URL + this.items.get(position));
    }
}
