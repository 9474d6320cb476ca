/*
 * Lists set-top boxes for an operator, fetched from the server, and returns the chosen box.
 * onCreate sends a request only when an "OperatorID" extra is present. onServiceResponse parses
 * the JSON array reply into boxes and shows it through showBoxes. The search listener filters
 * boxes by name and reuses showBoxes. Tapping a row in BoxAdapter returns the box's name and id
 * and finishes.
 */
package com.fennotro.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.sr_plus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import core.ApiResponseCallback;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ButtonUtils;
import app.core.HttpRequest;

public class SelectSetTopBox extends AppCompatActivity implements ApiResponseCallback {

    public SearchView searchView;
    public ListView listView;
    public RelativeLayout emptyView;
    /**
     * Full list from the last reply that was not an error; the filter always starts from it.
     */
    public ArrayList<BoxItem> boxes = new ArrayList<>();

    /**
     * Replaces the adapter on every call; the empty view shows for an empty list.
     */
    public final void showBoxes(ArrayList<BoxItem> boxes) {
        BoxAdapter adapter = new BoxAdapter(this, boxes);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
    }

    @Override
    public final void onServiceResponse(String response, boolean isError) {
        // Error replies are ignored and leave the screen unchanged.
        if (!isError) {
            // A fresh list means a repeated reply replaces the boxes rather than adding to them.
            boxes = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String id = jsonObject.getString("id");
                    String name = jsonObject.getString("name");
                    String description = jsonObject.getString("description");
                    BoxItem item = new BoxItem(id, name, description);
                    boxes.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            showBoxes(boxes);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_set_top_box);
        getSupportActionBar().setTitle(R.string.select_settop_box);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchView = findViewById(R.id.txtSearch);
        listView = findViewById(R.id.lvSetTopBox);
        emptyView = findViewById(R.id.empty_view);

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        Intent intent = getIntent();
        // Without "OperatorID", no request is sent and the list remains empty. The operator id is
        // encrypted before it is sent.
        if(intent.hasExtra("OperatorID")) {
            HashMap<String, String> params = new HashMap<>();
            params.put("operator_id", AppHelper.encryptString(intent.getStringExtra("OperatorID")));
            new HttpRequest(this, SelectSetTopBox.this, ApiUrls.SET_TOP_BOXES, params, this, true).execute();
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                ArrayList<BoxItem> displayItem;
                // Case-insensitive substring match on the box name only, so text that appears only
                // in a description finds nothing. An empty query restores every box.
                if(newText.length() > 0) {
                    displayItem = new ArrayList<>();

                    for(int i = 0; i < boxes.size(); i++) {
                        BoxItem item = boxes.get(i);
                        if(item.name.toLowerCase().contains(newText.toLowerCase())) {
                            displayItem.add(item);
                        }
                    }

                } else {
                    displayItem = boxes;
                }

                showBoxes(displayItem);

                return false;
            }
        });
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * One box from the reply, with its id, name and description kept as strings exactly as read
     * from the JSON.
     */
    public final class BoxItem {
        public String id, name, description;

        public BoxItem(String id, String name, String description) {
            this.id = id;
            this.name = name;
            this.description = description;
        }
    }

    public final class BoxAdapter extends ArrayAdapter<BoxItem> {

        public Context context;
        public int layoutId;
        public ArrayList<BoxItem> items;

        public BoxAdapter(Context context, ArrayList<BoxItem> items) {
            super(context, R.layout.set_top_box_view, items);
            this.context = context;
            layoutId = R.layout.set_top_box_view;
            this.items = items;
        }

        @NonNull
        @Override
        public final View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Each position inflates a new row; convertView is ignored.
            View row = LayoutInflater.from(context).inflate(layoutId, null);
            TextView tvName = row.findViewById(R.id.tvName);
            TextView tvDescription = row.findViewById(R.id.tvDescription);

            BoxItem item = items.get(position);
            tvName.setText(item.name);
            tvDescription.setText(item.description);

            // Returns "Name" and "BoxID" with RESULT_OK and closes the screen. The Service class
            // on the intent is not launched, because the intent only goes back to the caller.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, Service.class);
                    intent.putExtra("Name", item.name);
                    intent.putExtra("BoxID", item.id);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });

            ButtonUtils.applyRipple(row);

            return row;
        }
    }
}
