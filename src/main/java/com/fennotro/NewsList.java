/*
 * Shows news items passed in the NewsList extra as a serialized ArrayList of NewsPanel. Each row
 * renders the item's HTML, with images loaded through HtmlImageGetter, beside a view given a
 * random color. An empty view is added to the content and attached to the ListView, so it shows
 * when the extra is missing, which leaves no adapter set, or when the list is empty.
 */
package com.fennotro;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.NewsPanel;
import com.sr_plus.R;

import java.util.ArrayList;
import java.util.Random;

public class NewsList extends AppCompatActivity {

    public ListView newsListView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);

        getSupportActionBar().setTitle(R.string.news);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        newsListView = (ListView) findViewById(R.id.lvNews);
        Intent intent = getIntent();
        if (intent.hasExtra("NewsList")) {
            // Unchecked cast: if the extra holds anything other than an ArrayList this throws
            // ClassCastException.
            @SuppressWarnings("unchecked") ArrayList<NewsPanel> newsPanel = (ArrayList<NewsPanel>) intent.getSerializableExtra("NewsList");
            NewsAdapter newsAdapter = new NewsAdapter(
                    NewsList.this, newsPanel
            );
            newsListView.setAdapter(newsAdapter);
        }

        View emptyView = getLayoutInflater().inflate(R.layout.empty_layout, null);
        // Added on top of the existing content with the list's layout params so it fills the same
        // area.
        addContentView(emptyView, newsListView.getLayoutParams());
        newsListView.setEmptyView(emptyView);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public final class NewsAdapter extends ArrayAdapter<NewsPanel> {

        public Context context;
        public int layoutId;
        public ArrayList<NewsPanel> newsItems;

        public NewsAdapter(Context context, ArrayList<NewsPanel> newsItems) {
            super(context, R.layout.news_view, newsItems);
            this.context = context;
            this.layoutId = R.layout.news_view;
            this.newsItems = newsItems;
        }

        @NonNull
        @Override
        public final View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(layoutId, null);

            TextView tvNews = (TextView) view.findViewById(R.id.tvNews);
            View v = view.findViewById(R.id.view);

            try {
                app.store.HtmlImageGetter htmlImageGetter = new app.store.HtmlImageGetter(context, tvNews);
                // API 24 and later take a flags argument; compact mode separates block elements
                // with single line breaks.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    tvNews.setText(Html.fromHtml(newsItems.get(position).getNews(), Html.FROM_HTML_MODE_COMPACT, htmlImageGetter, null));
                } else {
                    tvNews.setText(Html.fromHtml(newsItems.get(position).getNews(), htmlImageGetter, null));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // A new color is drawn on each getView call, so a row's color changes when it scrolls
            // back into view. Alpha 255 keeps it opaque, and each channel ranges from 0 to 255.
            Random rnd = new Random();
            int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
            v.setBackgroundColor(color);

            return view;
        }
    }
}
