/*
 * Fetches the user's cashback rewards when the screen opens and shows each amount in a grid, plus
 * a total. onCreate sets up the action bar and views, then sends an ApiRequest to the rewards
 * endpoint with no parameters. The reply comes back through onServiceResponse, which parses the
 * JSON and fills the grid and the total text. On a network error the screen is left untouched.
 */
package com.fennotro.other_services;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sr_plus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.ApiRequest;
import core.ApiResponseCallback;
import core.ApiUrls;

public class Rewards extends AppCompatActivity implements ApiResponseCallback {

    public TextView totalRewardsText;
    public GridView rewardsGrid;
    public RelativeLayout emptyView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rewards);

        getSupportActionBar().setTitle(R.string.rewards);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        totalRewardsText = findViewById(R.id.tvTotalRewards);
        rewardsGrid = findViewById(R.id.gvRewards);
        emptyView = findViewById(R.id.empty_view);

        // This activity is passed as the callback, so the reply arrives in onServiceResponse.
        ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.REWARDS, new HashMap<String, String>(), this, true);
        apiRequest.execute();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // The Up arrow in the action bar behaves like Back.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onServiceResponse(String result, boolean isNetworkError) {
        if (!isNetworkError) {
            List<String> list = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONArray jsonArray = jsonObject.getJSONArray("cashbacks");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    String cashback = object.getString("cashback");
                    BigDecimal amount;
                    try {
                        // A cashback string that is not a number shows as 0 instead of aborting
                        // the whole list.
                        amount = new BigDecimal(cashback);
                    } catch (Exception ignored) {
                        amount = BigDecimal.ZERO;
                    }
                    // stripTrailingZeros then toPlainString turns "25.50" into "25.5" and "100.00"
                    // into "100", without exponent notation.
                    list.add(amount.stripTrailingZeros().toPlainString());
                }
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.reward_view, R.id.tvAmount, list);
                rewardsGrid.setAdapter(arrayAdapter);
                // The empty view shows when the adapter has no items, i.e. when "cashbacks" is an
                // empty array.
                rewardsGrid.setEmptyView(emptyView);

                JSONObject total = jsonObject.getJSONObject("total");
                String totalCashback = total.getString("total_cashback");

                BigDecimal totalAmount;
                try {
                    totalAmount = new BigDecimal(totalCashback);
                } catch (Exception ignored) {
                    totalAmount = BigDecimal.ZERO;
                }
                // The total always shows two decimals with half-up rounding: "12.345" becomes
                // "12.35" and "7" becomes "7.00".
                totalRewardsText.setText(totalAmount.setScale(2, RoundingMode.HALF_UP).toPlainString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
