/*
 * Lists VIP numbers fetched from the server in a grid, with a search box that filters them;
 * tapping a row opens the operator selection screen for that number. onCreate wires the views and
 * starts the list request, and the reply arrives in onResponse, which rebuilds allNumbers and
 * passes it to showNumbers. The search listener filters allNumbers on every text change, so
 * filtering has data only after a reply has been parsed. VipNumberAdapter draws each row,
 * formatting the price and, when there is a discount, a struck-through pre-discount total.
 */
package com.fennotro.services;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sr_plus.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.click.FormUtils;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.ResponseListener;
import app.core.ViewUtils;

public class SelectVIPNumber extends AppCompatActivity implements ResponseListener {
    public SearchView searchView;
    public GridView numberGrid;

    public RelativeLayout emptyView;
    /**
     * Full unfiltered list from the last successful reply, and the source the search filter always
     * reads from rather than the grid's adapter. It is empty until onResponse runs.
     */
    public ArrayList<VipNumberItem> allNumbers = new ArrayList<VipNumberItem>();

    /**
     * Sets a new adapter over the given list each time rather than updating the old one. The empty
     * view shows whenever the list has no items, for example after a query that matches nothing.
     */
    public void showNumbers(ArrayList<VipNumberItem> list) {
        VipNumberAdapter adapter = new VipNumberAdapter(SelectVIPNumber.this, list);
        numberGrid.setAdapter(adapter);
        numberGrid.setEmptyView(emptyView);
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Error replies are ignored, so whatever list is already on screen stays.
        if (!isError) {
            // A fresh list is made before parsing, so a reply replaces the previous numbers
            // instead of adding to them.
            allNumbers = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    String id = jsonObject.getString("id");
                    String number = jsonObject.getString("number");
                    String amount = jsonObject.getString("amount");
                    String discount = jsonObject.getString("discount");

                    // Only number, amount and discount are kept. Amount and discount stay as raw
                    // strings and are parsed per row in getView.
                    VipNumberItem item = new VipNumberItem(number,amount,discount);
                    allNumbers.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            showNumbers(allNumbers);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_vipnumber);

        getSupportActionBar().setTitle(R.string.select_number);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchView = (SearchView) findViewById(R.id.txtSearch);
        numberGrid = (GridView) findViewById(R.id.lvVIPNumber);

        emptyView = (RelativeLayout) findViewById(R.id.empty_view);

        // Tapping anywhere on the search view expands it, not only its icon.
        searchView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        HashMap<String, String> map = new HashMap<String, String>();
        // The map is empty, so the list request carries no parameters; the parsed reply is handled
        // in onResponse.
        ApiRequest apiRequest = new ApiRequest(SelectVIPNumber.this, SelectVIPNumber.this, ApiUrls.VIP_NUMBER_LIST, map, SelectVIPNumber.this, true);
        apiRequest.execute();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit to SearchView's default handling; filtering
                // already happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // A non-empty query builds a new filtered list on every keystroke, and clearing
                // the box restores the full list.
                if (newText.length() > 0) {
                    ArrayList<VipNumberItem> filteredList = new ArrayList<>();
                    for (int j = 0; j < allNumbers.size(); j++) {
                        VipNumberItem item = allNumbers.get(j);
                        // This is a substring match against the number using the lowercased query.
                        // For example, "786" keeps "9876786000" and drops "9123456780".
                        if (item.number.contains(newText.toLowerCase())) {
                            filteredList.add(item);
                        }
                    }
                    showNumbers(filteredList);
                } else {
                    showNumbers(allNumbers);
                }
                return false;
            }
        });
    }

    /**
     * One row as received from the server; all fields are unparsed strings.
     */
    public class VipNumberItem{
        public String number, amount, discount;

        public VipNumberItem(String number, String amount, String discount) {
            this.number = number;
            this.amount = amount;
            this.discount = discount;
        }
    }

    /**
     * Reads rows from its own items reference, which is the same list handed to ArrayAdapter, so
     * position indexes into the list that was passed to showNumbers.
     */
    public final class VipNumberAdapter extends ArrayAdapter<VipNumberItem> {

        public Context context;
        public int layoutResId;
        public ArrayList<VipNumberItem> items;

        public VipNumberAdapter(Context context, ArrayList<VipNumberItem> items) {
            super(context, R.layout.vip_number_view, items);
            this.context = context;
            layoutResId = R.layout.vip_number_view;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The row is inflated with a null parent and then filled from the item at position.
            View vi = LayoutInflater.from(context).inflate(layoutResId, null);

            final TextView numberView = (TextView) vi.findViewById(R.id.tvNumber);
            final TextView amountView = (TextView) vi.findViewById(R.id.tvAmount);

            final TextView rupeesymbol = (TextView) vi.findViewById(R.id.tvRupeeTotal);
            final TextView totalAmountView = (TextView) vi.findViewById(R.id.tvTotalAmount);

            // The pre-discount symbol and total are always struck through. Without a discount they
            // are hidden, not unstruck.
            rupeesymbol.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            totalAmountView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            BigDecimal amount;
            BigDecimal discount;

            VipNumberItem items1 = items.get(position);
            numberView.setText(items1.number);
            // Text that is not a valid decimal is shown as 0 instead of failing the row.
            try {
                amount = new BigDecimal(items1.amount);
            } catch (Exception e) {
                amount = BigDecimal.ZERO;
            }
            // stripTrailingZeros plus toPlainString drops padding without using scientific
            // notation: "499.00" shows as 499 and "1000.00" as 1000 rather than 1E+3.
            amountView.setText(amount.stripTrailingZeros().toPlainString());

            try {
                discount = new BigDecimal(items1.discount);
            } catch (Exception e) {
                discount = BigDecimal.ZERO;
            }

            // compareTo returns 1 only when the discount is above zero. Amount 499 with discount
            // 100 shows 499 and a struck-through 599; a zero, negative or unparsable discount
            // hides both struck-through views.
            if (discount.compareTo(BigDecimal.ZERO) == 1) {
                BigDecimal total = amount.add(discount);
                totalAmountView.setText(total.stripTrailingZeros().toPlainString());
            } else {
                rupeesymbol.setVisibility(View.GONE);
                totalAmountView.setVisibility(View.GONE);
            }

            vi.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The number and amount are sent as text read back from the row's
                            // views, so the amount is the formatted one (499, not 499.00).
                            Intent intent = new Intent(SelectVIPNumber.this, SelectOperatorNew.class);
                            FormUtils.putServiceExtras(23, intent, "ServiceID", "ServiceName", R.string.vip_number);
                            FormUtils.putTextExtra(numberView, intent, "Number");
                            FormUtils.putTextExtra(amountView, intent, "Amount");
                            startActivity(intent);
                        }
                    }

            );

            ViewUtils.applyClickEffect(vi);
            return vi;
        }
    }

    /**
     * Up navigation behaves like the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }


}
