/*
 * Shows a list of DTH channels, each with a name and a logo, taken from the "channelDetailsList"
 * entry of the fragment's arguments. onCreateView reads that list and wraps it in ChannelAdapter.
 * It also attaches an empty-state view so a placeholder shows when there are no rows. For each
 * position the adapter builds a row and loads the logo through Glide, or falls back to a local
 * drawable.
 */
package com.fennotro.recharge.adisrecharge;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sr_plus.R;

import java.util.ArrayList;

public class DthChannelsFragment extends Fragment {

    public ListView listView;

    public ArrayList<DTHChannelDetails> channels;

    public static final int DEFAULT_INDEX = 0;

    public final class ChannelAdapter extends ArrayAdapter<DTHChannelDetails> {
        public Context context;
        public ArrayList<DTHChannelDetails> channels;
        public int resource;

        public ChannelAdapter(Context context, ArrayList<DTHChannelDetails> channelArrayList) {
            super(context, R.layout.provider_view, channelArrayList);
            this.context = context;
            this.resource = R.layout.provider_view;
            this.channels = channelArrayList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(resource, null);
            ImageView picture = (ImageView) convertView.findViewById(R.id.operator_image);
            TextView name = (TextView) convertView.findViewById(R.id.tvOperator);
            DTHChannelDetails channel = channels.get(position);
            name.setText(channel.getChannelname());
            String imagePath = channel.getLogo();
            try {
                // An empty logo path skips Glide and shows the local background drawable. A null
                // path throws here and is caught below, which leaves the image as the layout set
                // it.
                if (!imagePath.equals("")) {
                    // DiskCacheStrategy.ALL keeps both the downloaded original and the resized
                    // result on disk. A logo that scrolls back into view can then load without a
                    // new download.
                    com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
                    com.bumptech.glide.Glide.with(context).load(imagePath).placeholder(R.drawable.background_7).apply(options)
                            .into(picture);
                } else {
                    picture.setImageResource(R.drawable.background_7);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = this.getArguments();
        // The caller must store the list under "channelDetailsList". With no arguments bundle,
        // getArguments returns null and this line throws.
        channels = (ArrayList<DTHChannelDetails>) bundle.getSerializable("channelDetailsList");
        View view = inflater.inflate(R.layout.fragment_adis_d_t_h_channel, container, false);

        listView = view.findViewById(R.id.lvPlans);

        DthChannelsFragment.ChannelAdapter adapter = new DthChannelsFragment.ChannelAdapter(requireContext(), channels);
        listView.setAdapter(adapter);

        // The empty view is added to the activity's content layer with the list's layout params,
        // not to this fragment's layout. setEmptyView then shows it only while the adapter has no
        // items.
        View emptyView = getLayoutInflater().inflate(R.layout.empty_layout, null);
        requireActivity().addContentView(emptyView, listView.getLayoutParams());
        listView.setEmptyView(emptyView);
        return view;
    }
}
