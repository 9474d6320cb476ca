/*
 * Shows a table of transfer charges for the amount typed in the form. onCreate reads the
 * isSecondDMT extra, then calls fetchCharges at once, and onSearchClick calls it again later.
 * fetchCharges posts the amount, plus a service type for the second DMT, to the charges endpoint
 * with this activity as listener. onResponse rebuilds the rows from the returned JSON array,
 * deriving each net charge as CCF minus commission. isSecondDmt must be set before the first
 * fetch, which is why the extra is read before fetchCharges in onCreate.
 */
package com.fennotro.money_transfer.dmt;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.core.content.ContextCompat;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ViewUtils;
import app.click.FormUtils;

public class DMTCharges extends AppCompatActivity implements ResponseListener {

    public LinearLayout chargesContainer;
    public TextInputEditText amountInput;
    public Button searchButton;
    /**
     * Defaults to false and is only changed from the launching intent; when true, each request
     * also carries service_type.
     */
    public Boolean isSecondDmt = false;

    /**
     * Builds the request from the amount field and sends it; the response arrives in onResponse
     * on this same activity.
     */
    public final void fetchCharges() {
        HashMap<String, String> params = new HashMap<String, String>();
        FormUtils.putTextParam(amountInput, params, "amount");

        // The second DMT also sends its service type
        if (isSecondDmt) {
            params.put("service_type", AppHelper.encryptString(String.valueOf(27)));
        }

        ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.DMT_CHARGES, params, this, true);
        apiRequest.execute();
    }

    @Override
    public final void onResponse(String response, boolean isFailure) {
        // A failed request leaves the rows from the previous response on screen.
        if (!isFailure) {
            // Rows are cleared before parsing, so a malformed response leaves the table empty, or
            // filled only up to the element that failed.
            chargesContainer.removeAllViews();
            try {
                // Each element must hold ccf, commission_without_gst, amount and mode; getString
                // throws on a missing key, which ends the loop at that element.
                JSONArray chargesArray = new JSONArray(response);
                for (int i = 0; i < chargesArray.length(); i++) {
                    JSONObject chargeObj = chargesArray.getJSONObject(i);
                    // Inflated with a null parent, so layout_ attributes on the row's root are not
                    // applied until addView gives it the container's defaults.
                    View row = LayoutInflater.from(this).inflate(R.layout.charges_view, null);
                    
                    TextView tvAmount = row.findViewById(R.id.tvAmount);
                    TextView tvMode = row.findViewById(R.id.tvMode);
                    TextView tvCCF = row.findViewById(R.id.tvCCF);
                    TextView tvCommissionWithoutGST = row.findViewById(R.id.tvCommissionWithoutGST);
                    TextView tvNetCharges = row.findViewById(R.id.tvNetCharges);
                    LinearLayout background = row.findViewById(R.id.background_layout);
                    row.findViewById(R.id.view);
                    row.findViewById(R.id.view1);
                    
                    String ccfValue = chargeObj.getString("ccf");
                    String commValue = chargeObj.getString("commission_without_gst");
                    String amount = chargeObj.getString("amount");
                    String mode = chargeObj.getString("mode");
                    
                    tvAmount.setText(amount);
                    tvMode.setText(mode);
                    
                    BigDecimal bdCCF;
                    // A ccf that is not a plain number, such as an empty string, is shown as 0.00
                    // instead of dropping the row.
                    try { bdCCF = new BigDecimal(ccfValue); } catch (Exception e) { bdCCF = BigDecimal.ZERO; }
                    
                    BigDecimal bdComm;
                    try { bdComm = new BigDecimal(commValue); } catch (Exception e) { bdComm = BigDecimal.ZERO; }
                    
                    // Net is taken from the unrounded values, so the shown columns may not
                    // subtract exactly: ccf 1.005 and commission 0.004 show as 1.01 and 0.00 but
                    // net 1.001 shows as 1.00.
                    BigDecimal bdNetCharge = bdCCF.subtract(bdComm);
                    
                    // Each value is rounded half up to two places, and toPlainString keeps
                    // exponent notation out of the text.
                    tvCCF.setText(bdCCF.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    tvCommissionWithoutGST.setText(bdComm.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    tvNetCharges.setText(bdNetCharge.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    
                    // Alternating row backgrounds
                    if (i % 2 == 0) {
                        background.setBackgroundColor(Color.WHITE);
                    } else {
                        background.setBackgroundColor(ContextCompat.getColor(this, R.color.end_primary_faint));
                    }
                    
                    chargesContainer.addView(row);
                }
                
                // The closing divider is added only after at least one row; an empty array leaves
                // the table blank.
                if (chargesArray.length() > 0) {
                    View dividerView = LayoutInflater.from(this).inflate(R.layout.horizontal_divider, null);
                    chargesContainer.addView(dividerView);
                }
            } catch (Exception e) {
                // Parse errors are only logged; the user sees no message.
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_charges);
        getSupportActionBar().setTitle(R.string.dmt_charges);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        chargesContainer = findViewById(R.id.chargesLayout);
        amountInput = findViewById(R.id.txtAmount);
        searchButton = findViewById(R.id.btnSearch);
        
        TextView tvCCFTitle = findViewById(R.id.tvCCFTitle);
        
        View div1 = findViewById(R.id.divider);
        
        TextView tvCommissionWithoutGSTTitle = findViewById(R.id.tvCommissionWithoutGSTTitle);
        
        View div2 = findViewById(R.id.divider1);
        
        TextView tvNetChargesTitle = findViewById(R.id.tvNetChargesTitle);
        
        TextView tvModeTitle = findViewById(R.id.tvModeTitle);
        
        RelativeLayout searchLayout = findViewById(R.id.searchLayout);
        
        Intent intent = getIntent();
        // Without the extra the field keeps its false default.
        if (intent.hasExtra("isSecondDMT")) {
            isSecondDmt = intent.getBooleanExtra("isSecondDMT", false);
        }

        // The first request is sent as the screen opens, using whatever the amount field holds at
        // that point.
        fetchCharges();
        ViewUtils.setupButton(searchButton);
    }

    /**
     * Sends the request again with the current amount; the response replaces all existing rows.
     */
    public void onSearchClick(View view) {
        fetchCharges();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Closes this screen, so up navigation acts like back.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
