/*
 * Lists team member counts per month in a table and shows their sum. onCreate sends a request to
 * the TOTAL_TEAM_MEMBERS endpoint with no parameters. onResponse turns each element of the
 * returned JSON array into a table row and adds each count to a running total shown in tvTotal.
 */
package com.fennotro.reports;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.ResponseListener;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.sr_plus.R;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TotalTeamMembers extends AppCompatActivity implements ResponseListener {

    public TableLayout tableLayout;
    public TextView tvTotal;

    @Override
    public final void onResponse(String response, boolean isError) {
        // An error reply leaves the table and the total untouched. If the body is not a JSON
        // array, or an element lacks either key, control stops at the outer catch and keeps the
        // rows already added.
        if (!isError) {
            try {
                JSONArray json = new JSONArray(response);

                // BigDecimal keeps the sum exact, and intValue later drops any fraction, so counts
                // 3 and 4.5 show a total of 7.
                BigDecimal count = BigDecimal.ZERO;
                for (int i = 0; i < json.length(); i++) {
                    JSONObject object = json.getJSONObject(i);

                    String monthYear = object.getString("month_year");
                    String customerCount = object.getString("customer_count");

                    View view = LayoutInflater.from(TotalTeamMembers.this).inflate(R.layout.total_team_members_view, null);
                    TableRow tableRow = view.findViewById(R.id.tableRow);
                    TextView tvMonth = view.findViewById(R.id.tvMonth);
                    TextView tvCount = view.findViewById(R.id.tvCount);

                    tvMonth.setText(monthYear);
                    tvCount.setText(customerCount);

                    // Even indexes get white and odd ones the faint primary colour, so the rows
                    // are striped starting with white.
                    if (i % 2 == 0) {
                        tableRow.setBackgroundColor(Color.WHITE);
                    } else {
                        tableRow.setBackgroundColor(ContextCompat.getColor(this, R.color.end_primary_faint));
                    }

                    // A count that is not a number still appears in its row but is left out of the
                    // total.
                    try {
                        count = count.add(new BigDecimal(customerCount));
                    }catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    tableLayout.addView(view);
                }

                tvTotal.setText(String.valueOf(count.intValue()));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_total_team_members);

        getSupportActionBar().setTitle(R.string.total_team_members);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tableLayout = findViewById(R.id.tableLayout);
        tvTotal = findViewById(R.id.tvTotal);

        HashMap<String, String> params = new HashMap<>();

        ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.TOTAL_TEAM_MEMBERS, params, this, Boolean.TRUE);
        apiRequest.execute();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
