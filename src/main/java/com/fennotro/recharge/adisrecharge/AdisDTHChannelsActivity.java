/*
 * Shows a DTH package's channels as swipeable tabs, one tab per channel category. The package name
 * and a serialized list of DTHChannel objects come from the launching Intent. onCreate builds the
 * tabs and attaches a ChannelPagerAdapter whose pages are DthChannelsFragment instances. Each page
 * receives the details list of the channel at the same index, so tab order and page order both
 * follow the list order.
 */
package com.fennotro.recharge.adisrecharge;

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

public class AdisDTHChannelsActivity extends AppCompatActivity {

    public TabLayout tabLayout;
    public ViewPager viewPager;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adis_dthchannels);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        Intent intent = getIntent();
        // Both extras must be present; otherwise no title, tabs or adapter are set and the screen
        // stays empty.
        if(intent.hasExtra("PackageName") && intent.hasExtra("channelList")) {
            String packageName = intent.getStringExtra("PackageName");
            // Unchecked cast: the extra has to be an ArrayList of DTHChannel, which can be carried
            // because DTHChannel and its details are Serializable.
            ArrayList<DTHChannel> channels = (ArrayList<DTHChannel>) intent.getSerializableExtra("channelList");

            getSupportActionBar().setTitle(packageName);

            for (int i = 0; i < channels.size(); i++) {
                DTHChannel channel = channels.get(i);

                TabLayout.Tab tab = tabLayout.newTab();
                tab.setText(channel.getCategory());
                tabLayout.addTab(tab);

                // Each pass rebuilds the adapter with the current tab count, so after the last
                // pass the pager's count equals channels.size(); for example, three channels give
                // counts 1, 2, then 3.
                final ChannelPagerAdapter adapter = new ChannelPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), channels);
                viewPager.setAdapter(adapter);
                viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

                tabLayout.addOnTabSelectedListener(new DthChannelsTabListener(this));
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public final class ChannelPagerAdapter extends FragmentStatePagerAdapter {

        public int count;
        public ArrayList<DTHChannel> channels;

        public ChannelPagerAdapter(FragmentManager fm, int count, ArrayList channels) {
            super(fm);
            this.count = count;
            this.channels = channels;
        }

        @Override
        public final Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("channelDetailsList", channels.get(position).getDetailsList());
            Fragment fragment = new DthChannelsFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public final int getCount() {
            return count;
        }
    }
}
