/*
 * Shows a three-page onboarding pager and then opens LoginActivity. onCreate builds the page list
 * from string and drawable resources and hands it to OnboardingPagerAdapter. It then wires the
 * pager's page-change listener and the two buttons. The listener switches the next button's label
 * between next and done, and the button's click handler reads that label back to decide whether to
 * advance or leave. Skip, or done on the last page, starts LoginActivity and finishes this
 * activity, and each onCreate stores false under is_first_app_open in the app_open_pref
 * preferences.
 */
package com.fennotro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sr_plus.R;

import java.util.ArrayList;

public class StartActivity extends AppCompatActivity {

    public AppCompatButton skipButton, nextButton;
    public ViewPager pager;

    public static final int DEFAULT_FLAG = 0;

    /**
     * Holds one page's texts and image resource; the constructor always sets backgroundColor to
     * white, so every page gets the same background.
     */
    public class OnboardingPage {

        public String title, description;
        public int imageRes, backgroundColor;

        public OnboardingPage(String title, String description,  int imageRes) {
            this.title = title;
            this.description = description;
            this.backgroundColor = Color.WHITE;
            this.imageRes = imageRes;
        }
    }

    /**
     * Supplies one inflated view per page to the pager; the view itself serves as the key object,
     * which is why isViewFromObject compares by identity and destroyItem casts the key back to a
     * View to remove it.
     */
    public class OnboardingPagerAdapter extends PagerAdapter {
        public Context context;
        public ArrayList<OnboardingPage> pages;

        public OnboardingPagerAdapter(Context context, ArrayList<OnboardingPage> pages_) {
            this.context = context;
            this.pages = pages_;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent, so the view is attached only by the addView call below,
            // which the pager relies on instantiateItem to make.
            View view = LayoutInflater.from(context).inflate(R.layout.start_view,null);

            TextView textView = view.findViewById(R.id.tvTitle);
            ImageView imageView = view.findViewById(R.id.imageView);
            TextView tvMessage = view.findViewById(R.id.tvMessage);
            RelativeLayout relativeLayout = view.findViewById(R.id.relative_layout);

            OnboardingPage page = pages.get(position);
            textView.setText(page.title);
            tvMessage.setText(page.description);
            imageView.setImageResource(page.imageRes);
            relativeLayout.setBackgroundColor(page.backgroundColor);

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        pager = findViewById(R.id.viewPager);
        skipButton = findViewById(R.id.btnSkip);
        nextButton = findViewById(R.id.btnNext);

        ArrayList<OnboardingPage> pages = new ArrayList<>();

        pages.add(new OnboardingPage(getResources().getString(R.string.mobile_title), getResources().getString(R.string.mobile_description), R.drawable.image_1));
        pages.add(new OnboardingPage(getResources().getString(R.string.dth_title), getResources().getString(R.string.dth_description), R.drawable.image_2));
        pages.add(new OnboardingPage(getResources().getString(R.string.electricity_title), getResources().getString(R.string.electricity_description), R.drawable.image_3));

        OnboardingPagerAdapter adapter = new OnboardingPagerAdapter(this, pages);
        pager.setAdapter(adapter);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // With three pages the last index is 2: arriving there hides skip and relabels
                // next as done, and swiping back to index 0 or 1 restores both.
                if (i == pages.size() - 1) {
                    skipButton.setVisibility(View.GONE);
                    nextButton.setText(R.string.done);
                } else {
                    skipButton.setVisibility(View.VISIBLE);
                    nextButton.setText(R.string.next);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StartActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label set in onPageSelected is the only state used here: while it reads next
                // the pager advances one page, and once it reads done the click opens
                // LoginActivity.
                if (nextButton.getText().toString().equals(getResources().getString(R.string.next))) {
                    int currentPage = pager.getCurrentItem();
                    pager.setCurrentItem(currentPage + 1);
                } else {
                    Intent intent = new Intent(StartActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        // Written on every onCreate, before the user has paged through anything; commit writes
        // synchronously before onCreate returns.
        SharedPreferences pref = getSharedPreferences("app_open_pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("is_first_app_open", false);
        editor.commit();
    }
}
