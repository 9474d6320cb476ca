/*
 * Shows a list of banks fetched from the server, each row opening that bank's link in whatever app
 * can view it. onCreate sets up the list and its empty view and sends the request. The reply
 * reaches onResponse, which parses it into BankItem objects and installs a BankAdapter, whose rows
 * carry the click handling.
 */
package com.fennotro;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sr_plus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.ResponseListener;
import app.core.ViewUtils;

public class BankAccountOpening extends AppCompatActivity implements ResponseListener {

    /**
     * One parsed bank entry, and link is handed unchanged to Uri.parse when its row is tapped.
     */
    public final class BankItem {
        public String name;
        public String link;

        public BankItem(String name, String link) {
            this.name = name;
            this.link = link;
        }
    }
    public ListView listView;

    /**
     * Adapter for the parsed list; as an inner class its click handler can call the activity's
     * startActivity.
     */
    public final class BankAdapter extends ArrayAdapter<BankItem> {
        public Context context;
        public int layoutResource;
        public ArrayList<BankItem> items;

        public BankAdapter(Context context, ArrayList<BankItem> items) {
            super(context, R.layout.bank_account_opening_view, items);
            this.context = context;
            this.layoutResource = R.layout.bank_account_opening_view;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call, so the convertView passed in is replaced
            // rather than reused.
            convertView = LayoutInflater.from(context).inflate(layoutResource, null);
            TextView tvBankName = (TextView) convertView.findViewById(R.id.tvBankName);

            final BankItem item = items.get(position);

            tvBankName.setText(item.name);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If no installed app can view the link, startActivity throws; the exception
                    // is printed and the tap does nothing.
                    try{
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.link));
                        startActivity(browserIntent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            ViewUtils.applyTouchEffect(convertView);
            return convertView;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_account_opening);

        getSupportActionBar().setTitle(R.string.select_bank);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) findViewById(R.id.listView);
        RelativeLayout emptyView = (RelativeLayout) findViewById(R.id.empty_view);
        // Until onResponse sets an adapter, the list shows emptyView, and it keeps showing it if
        // the reply yields no rows.
        listView.setEmptyView(emptyView);
        // The bank list needs no parameters, so an empty map is sent; the reply comes back to
        // onResponse through this activity's ResponseListener.
        ApiRequest apiRequest = new ApiRequest(BankAccountOpening.this, this, ApiUrls.bankAccountList, new HashMap<>(), BankAccountOpening.this, true);
        apiRequest.execute();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onResponse(String response, boolean isTaskContinued) {
        // Only the final callback is handled, and calls with isTaskContinued true are ignored.
        if (!isTaskContinued) {
            try {
                ArrayList<BankItem> items = new ArrayList<>();

                // The reply must be a JSON array of objects with string keys name and link, e.g.
                // [{"name":"A","link":"x"}] gives one row titled A; a missing key or non-array
                // body throws, no adapter is set and the empty view stays.
                JSONArray jsonArray = new JSONArray(response);
                for(int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String name = jsonObject.getString("name");
                    String link = jsonObject.getString("link");

                    items.add(new BankItem(name, link));
                }

                BankAdapter adapter = new BankAdapter(BankAccountOpening.this, items);
                listView.setAdapter(adapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
