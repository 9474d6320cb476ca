/*
 * Backs a grid with rows that each show one image resource and one label, taken from two parallel
 * lists at the same position. The row count comes from the names list alone, and getItem returns
 * only the label.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sr_plus.R;

import java.util.ArrayList;

public final class ImageTextAdapter extends BaseAdapter {
    public ArrayList<String> names;
    public ArrayList<Integer> images;
    public Context context;

    public ImageTextAdapter(Context context, ArrayList<String> n, ArrayList<Integer> img) {
        this.context = context;
        this.names = n;
        this.images = img;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh gridview_item row is inflated on every call, and the recycled convertView passed
        // in is replaced rather than reused.
        convertView = LayoutInflater.from(context).inflate(R.layout.gridview_item, null);

        ImageView imageView = convertView.findViewById(R.id.imageView);
        TextView textView = convertView.findViewById(R.id.textView);

        // images must hold at least as many entries as names, because getCount sizes the grid by
        // names; a shorter images list makes this call throw IndexOutOfBoundsException.
        imageView.setImageResource(images.get(position)); // Set the image resource
        textView.setText(names.get(position)); // Set the text

        return convertView;
    }
}
