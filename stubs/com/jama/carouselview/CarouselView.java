// Stand-in for com.jama.carouselview.CarouselView (no registry serves it): swipeable image pages.
package com.jama.carouselview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.sr_plus.R;

/**
 * Shows size pages side by side, one at a time. Each page holds an ImageView to fill; the
 * listener fills a page when it is bound. Nothing shows until show().
 */
public class CarouselView extends FrameLayout {

    private final ViewPager2 pager;
    private int size;
    private CarouselViewListener listener;

    public CarouselView(Context context) {
        this(context, null);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager2(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    public void setCarouselViewListener(CarouselViewListener listener) {
        this.listener = listener;
    }

    public void show() {
        pager.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                FrameLayout page = new FrameLayout(parent.getContext());
                page.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.MATCH_PARENT));
                // The app's page binders look up their image as slider_image or sliderImage; a
                // page offers both, and the one left unfilled stays transparent.
                for (int id : new int[]{R.id.slider_image, R.id.sliderImage}) {
                    ImageView image = new ImageView(parent.getContext());
                    image.setId(id);
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    page.addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                }
                return new RecyclerView.ViewHolder(page) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                if (listener != null) {
                    listener.onBindView(holder.itemView, position);
                }
            }

            @Override
            public int getItemCount() {
                return size;
            }
        });
    }
}
