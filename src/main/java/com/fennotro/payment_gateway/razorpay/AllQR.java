/*
 * Shows up to two QR code pages in swipeable tabs, chosen by two boolean extras on the launching
 * intent. A tab and its fragment are added together for each enabled flag, so tab positions match
 * page positions. Two listeners keep the tab strip and the pager in step. If either extra is
 * absent, no tabs or pager adapter are set up.
 */
package com.fennotro.payment_gateway.razorpay;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sr_plus.R;

import java.util.ArrayList;

import app.share.QrCodeFragment;
import app.payment.RazorpayQrFragment;

public class AllQR extends AppCompatActivity {

    public TabLayout tabLayout;
    public ViewPager viewPager;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_qr);
        getSupportActionBar().setTitle(R.string.my_qr);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        Intent intent = getIntent();

        // Both extras must be present; with only one, nothing is set up even if its value is true.
        if(intent.hasExtra("icici_bank_qr") && intent.hasExtra("razorpay_qr")) {
            boolean iciciQR = intent.getBooleanExtra("icici_bank_qr", false);
            boolean razorpayQR = intent.getBooleanExtra("razorpay_qr", false);

            ArrayList<Fragment> arr = new ArrayList<>();

            if(iciciQR) {
                tabLayout.addTab(tabLayout.newTab().setText("QR Code 1"));
                arr.add(new QrCodeFragment());
            }

            if(razorpayQR) {
                tabLayout.addTab(tabLayout.newTab().setText("QR Code 2"));
                arr.add(new RazorpayQrFragment());
            }

            // The page count comes from the tab count, which equals the fragment list size because
            // each tab was added with its fragment. With both flags false the count is 0 and the
            // pager stays empty.
            TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), arr);

            viewPager.setAdapter(adapter);
            // Swiping a page moves the tab selection, and the listener below makes a tab tap move
            // the pager.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    viewPager.setCurrentItem(tab.getPosition());
                }
            });
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Serves the prepared fragments by position. pageCount must not exceed the list size, or
     * getItem would index past its end.
     */
    public final class TabPagerAdapter extends FragmentStatePagerAdapter {

        public int pageCount;
        public ArrayList<Fragment> fragments;

        public TabPagerAdapter(FragmentManager fm, int pageCount, ArrayList<Fragment> fragments) {
            super(fm);
            this.pageCount = pageCount;
            this.fragments = fragments;
        }


        @Override
        public final int getCount() {
            return pageCount;
        }

        @Override
        public final Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}
