/*
 * Binds carousel slides for HomeFragment: for each page the carousel shows, it loads the image
 * named at that position into the page's slider_image view.
 */
package com.fennotro.ui;

import android.view.View;
import android.widget.ImageView;

import com.jama.carouselview.CarouselViewListener;
import com.fennotro.AppConstants;
import com.sr_plus.R;

import java.util.ArrayList;

public final class HomeSliderBinder implements CarouselViewListener {

    public final HomeFragment fragment;

    public final ArrayList<String> items;

    public HomeSliderBinder(HomeFragment homeFragment, ArrayList<String> items) {
        this.fragment = homeFragment;
        this.items = items;
    }

    @Override // com.jama.carouselview.CarouselViewListener
    public final void onBindView(View view, int position) {
        ImageView sliderImage = (ImageView) view.findViewById(R.id.slider_image);
        // A new loader task starts on every bind, using the base slider URL plus the item; a
        // position outside items throws.
        this.fragment.new ImageLoadTask(sliderImage).execute(AppConstants.SLIDER_IMAGE_URL + this.items.get(position));
    }
}
