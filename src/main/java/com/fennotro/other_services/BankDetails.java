package com.fennotro.other_services;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.ResponseListener;
import app.core.ViewModes;
import app.core.ViewUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.sr_plus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a read-only list of bank details from the bank-details endpoint, with a shimmer
 * placeholder until the response arrives. onResponse parses the JSON array into BankDetailItem
 * objects and hands them to BankDetailAdapter. Each row maps the stored account-type code to a
 * label, offers a share button that sends the details as plain text through a chooser, and shows a
 * logo in place of the name for one bank.
 */
public class BankDetails extends AppCompatActivity implements ResponseListener {

    public ListView bankListView;
    public ShimmerFrameLayout shimmerLayout;
    public RelativeLayout emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_details);
        getSupportActionBar().setTitle(R.string.bank_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        bankListView = findViewById(R.id.lvBankDetails);
        shimmerLayout = findViewById(R.id.shimmer_layout);
        emptyView = findViewById(R.id.empty_view);

        // The list stays hidden behind the shimmer until a successful response arrives; after an
        // error response both stay as they are.
        bankListView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        // The last argument is FALSE, the same slot CustomerBanks fills from loadBanks'
        // showProgress flag; the shimmer serves as the loading display here.
        new ApiRequest(this, this, ApiUrls.BANK_DETAILS, new HashMap<String, String>(), this, Boolean.FALSE).execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if(!isError) {

            bankListView.setVisibility(View.VISIBLE);
            shimmerLayout.setVisibility(View.GONE);

            ArrayList<BankDetailItem> bankDetailItems = new ArrayList<>();

            try {
                // Each element must have all six keys; getString throws JSONException for a
                // missing key, which skips adapter setup entirely, so the list is shown with no
                // rows and no empty view.
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);

                    String bankName = object.getString("name");
                    String accountNumber = object.getString("account_number");
                    String accountHolderName = object.getString("ac_holder_name");
                    String accountType = object.getString("ac_type");
                    String branch = object.getString("branch");
                    String ifscCode = object.getString("ifsc");

                    bankDetailItems.add(new BankDetailItem(bankName, accountNumber, accountHolderName,accountType, branch, ifscCode));
                }

                BankDetailAdapter adapter = new BankDetailAdapter(this, bankDetailItems);
                bankListView.setAdapter(adapter);
                // The empty view is shown in place of the list when the adapter has zero items,
                // for example when the response is "[]".
                bankListView.setEmptyView(emptyView);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Renders one BankDetailItem per row and builds its share text.
     */
    public final class BankDetailAdapter extends ArrayAdapter<BankDetailItem> {
        public Context context;
        public int layoutResource;
        public ArrayList<BankDetailItem> bankDetailItems;

        public BankDetailAdapter(Context context, ArrayList<BankDetailItem> bankDetailItems) {
            super(context, R.layout.list_item_bank_details, bankDetailItems);
            this.context = context;
            this.layoutResource = R.layout.list_item_bank_details;
            this.bankDetailItems = bankDetailItems;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // A fresh row is inflated on every call and convertView is ignored, so no state from a
            // recycled row carries over.
            convertView = inflater.inflate(layoutResource, null);

            TextView bankNameView = convertView.findViewById(R.id.tvBankName);
            TextView accountNumberView = convertView.findViewById(R.id.tvAccNo);
            TextView accountHolderView = convertView.findViewById(R.id.tvAccHolder);
            TextView accountTypeTitleView = convertView.findViewById(R.id.tvAccTypeLabel);
            TextView accountTypeView = convertView.findViewById(R.id.tvAccType);
            TextView branchTitleView = convertView.findViewById(R.id.tvBranchLabel);
            TextView branchView = convertView.findViewById(R.id.tvBranch);
            TextView ifscCodeView = convertView.findViewById(R.id.tvIFSCCode);
            ImageButton shareButton = convertView.findViewById(R.id.imgBtnShare);
            ImageView bankImageView = convertView.findViewById(R.id.ivLogo);

            // Labels get a trailing colon, for example "Branch:".
            accountTypeTitleView.setText(getResources().getString(R.string.account_type) + ":");
            branchTitleView.setText(getResources().getString(R.string.branch) + ":");

            BankDetailItem item = bankDetailItems.get(position);
            bankNameView.setText(item.bankName);
            accountNumberView.setText(item.accountNumber);
            accountHolderView.setText(item.accountHolderName);
            // Account type arrives as a mode number in text; values other than MODE_1 and MODE_2
            // leave the label's layout text in place.
            if (item.accountType.equals(ViewModes.MODE_1.toString())) {
                accountTypeView.setText(R.string.saving);
            } else if (item.accountType.equals(ViewModes.MODE_2.toString())) {
                accountTypeView.setText(R.string.current);
            }
            branchView.setText(item.branch);
            ifscCodeView.setText(item.ifscCode);

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the label shown in the row for the account type, so the shared text
                    // contains "Saving" or "Current" rather than the raw code.
                    String shareMessage = item.bankName + "\n" + getResources().getString(R.string.account_holder) + ": " + item.accountHolderName + "\n" + getResources().getString(R.string.account_number) + ": " + item.accountNumber + "\n" + getResources().getString(R.string.ifsc_code) + ": " + item.ifscCode + "\n" + getResources().getString(R.string.account_type) + ": " + accountTypeView.getText().toString().trim() + "\n" + getResources().getString(R.string.branch) + ": " + item.branch;

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                    // Wraps the send intent in a chooser titled from resources, so the user picks
                    // the receiving app each time.
                    Intent chooser = Intent.createChooser(intent, getResources().getString(R.string.share_to));
                    startActivity(chooser);
                }
            });
            ViewUtils.applyStyle(shareButton);

            // Only a name equal to "ICICI Bank", ignoring case and surrounding spaces, gets the
            // logo; every other bank hides the logo and shows its name.
            if(item.bankName.trim().equalsIgnoreCase("ICICI Bank")) {
                bankImageView.setImageResource(R.drawable.ic_icici);
            } else {
                bankNameView.setVisibility(View.VISIBLE);
                bankImageView.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    /**
     * Plain holder for one parsed JSON entry; accountType keeps the raw mode code.
     */
    public final class BankDetailItem {
        public String bankName, accountNumber, ifscCode, branch, accountHolderName, accountType;

        public BankDetailItem(String bankName, String accountNumber, String accountHolderName,String accountType, String branch, String ifscCode) {
            this.bankName = bankName;
            this.accountNumber = accountNumber;
            this.accountHolderName = accountHolderName;
            this.accountType = accountType;
            this.branch = branch;
            this.ifscCode = ifscCode;
        }
    }
}
