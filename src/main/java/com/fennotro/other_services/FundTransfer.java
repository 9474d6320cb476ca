package com.fennotro.other_services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.sr_plus.R;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ResponseStatus;

/**
 * Member list screen that opens FundTransferRequest for a chosen member. It reloads the list after
 * a transfer reports success through request code 555.
 */
public class FundTransfer extends AppCompatActivity implements ResponseListener {

    public SearchView searchView;
    public ListView listView;
    public Boolean isCredit = false, isDebit = false, isDmtWallet = false;
    public ShimmerFrameLayout shimmerLayout;
    public RelativeLayout emptyView;

    /**
     * Initializes the FundTransfer activity, setting up the UI and its components.
     *
     * @param savedInstanceState The saved instance state of the activity.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_transfer);

        getSupportActionBar().setTitle(R.string.add_debit_fund);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        listView = findViewById(R.id.lvMemberList);
        searchView = findViewById(R.id.txtSearch);
        shimmerLayout = findViewById(R.id.shimmer_layout);
        emptyView = findViewById(R.id.empty_view);

        Intent intent = getIntent();
        // The three flags are read only when all three extras are present. If any one is missing,
        // all of them stay false.
        if (intent.hasExtra("is_credit") && intent.hasExtra("is_debit") && intent.hasExtra("is_dmt_wallet")) {
            // These flags are passed unchanged to FundTransferRequest, where isCredit and isDebit
            // decide which funding options are offered.
            isCredit = intent.getBooleanExtra("is_credit", false);
            isDebit = intent.getBooleanExtra("is_debit", false);
            isDmtWallet = intent.getBooleanExtra("is_dmt_wallet", false);
        }

        // Keeps the keyboard hidden on entry, so it doesn't cover the list before the user taps
        // the search box.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        loadMembers();
        // This listener replaces the identical one set above. Only one click listener is kept per
        // view.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });
    }

    /**
     * Loads the list of members for fund transfer from the server based on the wallet type (normal or DMT) and displays them.
     */
    public final void loadMembers() {
        HashMap<String, String> postData = new HashMap<>();
        String url;
        // The DMT flag picks both the list endpoint here and the transfer endpoint in
        // FundTransferRequest, so the two screens must agree on this flag.
        if (isDmtWallet) url = ApiUrls.DMT_MEMBER_LIST;
        else url = ApiUrls.MEMBER_LIST;

        // The shimmer placeholder stays up until onResponse is called, whether or not the request
        // succeeded.
        listView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        // No post parameters are sent. The server decides the member list from the session alone.
        new ApiRequest(FundTransfer.this, FundTransfer.this, url, postData, FundTransfer.this, false).execute();
    }

    /**
     * Handles the response from the server after loading the list of members.
     *
     * @param Response The response from the server as a string.
     * @param isError  A boolean indicating whether the request failed.
     */
    @Override
    public final void onResponse(String Response, boolean isError) {
        // An error response hides the shimmer and shows the list as it was, or the empty view if
        // nothing has loaded yet.
        if (!isError) {
            listView.setVisibility(View.VISIBLE);
            shimmerLayout.setVisibility(View.GONE);
            ArrayList<Member> members = new ArrayList<>();
            try {
                // The response must be a JSON array of member objects. Any other shape throws
                // JSONException, and no list is shown.
                JSONArray data = new JSONArray(Response);

                for (int i = 0; i < data.length(); i++) {
                    JSONObject row = data.getJSONObject(i);
                    // customer_id, first_name, last_name, customer_display_id and one of the two
                    // balance keys are required. A row missing one of them aborts the whole parse,
                    // including rows that would have been valid.
                    String CustomerID = row.getString("customer_id");
                    String FirstName = row.getString("first_name");
                    String LastName = row.getString("last_name");
                    String Balance;
                    // DMT member rows carry money_transfer_wallet_balance, and ordinary rows carry
                    // wallet_balance. The DMT key wins when both are present.
                    if (row.has("money_transfer_wallet_balance")) {
                        Balance = row.getString("money_transfer_wallet_balance");
                    } else {
                        Balance = row.getString("wallet_balance");
                    }
                    String DisplayID = row.getString("customer_display_id");
                    String BusinessName;
                    // The optional keys default to an empty string. FundTransferRequest relies on
                    // that to compare commission_type and is_percent without null checks.
                    if (row.has("business_name")) {
                        BusinessName = row.getString("business_name");
                    } else {
                        BusinessName = "";
                    }

                    // Fall back to zero when the balance is not a number
                    BigDecimal balanceAmount;
                    try {
                        balanceAmount = new BigDecimal(Balance);
                    } catch (Exception e) {
                        balanceAmount = BigDecimal.ZERO;
                    }

                    String commission_type;
                    if (row.has("commission_type")) {
                        commission_type = row.getString("commission_type");
                    } else {
                        commission_type = "";
                    }

                    String commission;
                    if (row.has("commission")) {
                        commission = row.getString("commission");
                    } else {
                        commission = "";
                    }

                    String is_percent;
                    if (row.has("is_percent")) {
                        is_percent = row.getString("is_percent");
                    } else {
                        is_percent = "";
                    }

                    String mobile;
                    if (row.has("mobile")) {
                        mobile = row.getString("mobile");
                    } else {
                        mobile = "";
                    }

                    // The balance is stored as text rounded to two places, for example "1234.5"
                    // becomes "1234.50" and "7.005" becomes "7.01". FundTransferRequest later
                    // parses this text back to a number for the debit limit.
                    members.add(new Member(CustomerID, FirstName, LastName, balanceAmount.setScale(2, RoundingMode.HALF_UP).toPlainString(), DisplayID, BusinessName, commission_type, commission, is_percent, mobile));
                }

                // The adapter keeps a reference to this full list. Filtering always starts from
                // it, so a new search is never narrowed by the previous one.
                MemberAdapter memberAdapter = new MemberAdapter(FundTransfer.this, members);
                listView.setAdapter(memberAdapter);

                // The listener is set only after a successful parse, so searching does nothing
                // until the list has loaded.
                searchView.setOnQueryTextListener(new android.widget.SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Every keystroke refilters. The filter swaps in a new adapter for the
                        // ListView rather than changing this one.
                        memberAdapter.getFilter().filter(newText);
                        return false;
                    }
                });

                // Handle list item clicks
                listView.setOnItemClickListener((parent, view, position, id) -> {
                    Intent requestIntent = new Intent(FundTransfer.this, FundTransferRequest.class);
                    // The member comes from the adapter attached at click time. After filtering,
                    // that is the filtered adapter, so position refers to the visible row.
                    Member member = (Member) parent.getItemAtPosition(position);
                    // FundTransferRequest reads these extras only if all twelve are present, so
                    // adding or renaming any key here must be matched there. The mobile number is
                    // not passed.
                    requestIntent.putExtra("DisplayID", member.getDisplayID());
                    requestIntent.putExtra("FirstName", member.getFirstName());
                    requestIntent.putExtra("LastName", member.getLastName());
                    requestIntent.putExtra("Balance", member.getBalance());
                    requestIntent.putExtra("ID", member.getID());
                    requestIntent.putExtra("is_credit", isCredit);
                    requestIntent.putExtra("is_debit", isDebit);
                    requestIntent.putExtra("is_dmt_wallet", isDmtWallet);
                    requestIntent.putExtra("BusinessName", member.getBusinessName());
                    requestIntent.putExtra("commission_type", member.getCommission_type());
                    requestIntent.putExtra("commission", member.getCommission());
                    requestIntent.putExtra("is_percent", member.getIs_percent());
                    // 555 is the request code that onActivityResult checks.
                    startActivityForResult(requestIntent, 555);
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The empty view is attached even when parsing failed, in which case no adapter is
            // set.
            listView.setEmptyView(emptyView);
        } else {
            listView.setVisibility(View.VISIBLE);
            shimmerLayout.setVisibility(View.GONE);
            listView.setEmptyView(emptyView);
        }
    }

    /**
     * Handles the result from the FundTransferRequest activity and displays appropriate messages based on the response.
     *
     * @param requestCode The request code.
     * @param resultCode  The result code.
     * @param data        The intent containing the result data.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result carrying data is handled. Backing out of the request screen
        // returns no data and shows nothing.
        if (requestCode == 555 && resultCode == RESULT_OK && data != null) {
            // The Response extra must be present when the result is RESULT_OK. If it were null,
            // the comparisons below would throw.
            String response = data.getStringExtra("Response");
            if (response.equals(ResponseStatus.SUCCESS.toString())) {
                AppHelper.showToast(this, getResources().getString(R.string.fund_transfer_successful));
                // Only a successful transfer triggers a reload, which refreshes the balances
                // shown. Other outcomes just show a message.
                loadMembers();
            } else if (response.equals(ResponseStatus.INSUFFICIENT_BALANCE.toString())) {
                AppHelper.showToast(this, getResources().getString(R.string.insufficient_balance));
            } else if (response.equals(ResponseStatus.FAILED.toString())) {
                AppHelper.showToast(this, getResources().getString(R.string.failed_to_transfer_fund));
            }
        }
    }

    /**
     * Handles the "up" button navigation to return to the previous screen.
     *
     * @return True if the navigation was successful, false otherwise.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Represents a member in the fund transfer system with their details like ID, name, balance, and associated business information.
     */
    public static class Member implements Serializable {
        /**
         * Balance is kept as preformatted text with two decimal places, not as a number.
         */
        private String ID, FirstName, LastName, Balance, DisplayID, BusinessName;
        String commission_type, commission, is_percent;
        private String mobile;

        /**
         * Constructor to initialize a Member object with the provided details.
         *
         * @param ID                The ID of the member.
         * @param FirstName         The first name of the member.
         * @param LastName          The last name of the member.
         * @param Balance           The balance of the member's account.
         * @param DisplayID         The display ID of the member.
         * @param BusinessName      The business name associated with the member.
         * @param commission_type   The type of commission for the member.
         * @param commission        The commission value associated with the member.
         * @param is_percent        A flag indicating whether the commission is a percentage.
         * @param mobile            The mobile number of the member.
         */
        public Member(String ID, String FirstName, String LastName, String Balance, String DisplayID
                , String BusinessName, String commission_type, String commission, String is_percent, String mobile) {
            this.ID = ID;
            this.FirstName = FirstName;
            this.LastName = LastName;
            this.Balance = Balance;
            this.DisplayID = DisplayID;
            this.BusinessName = BusinessName;
            this.commission_type = commission_type;
            this.commission = commission;
            this.is_percent = is_percent;
            this.mobile = mobile;
        }

        /**
         * Retrieves the member's ID.
         *
         * @return The ID of the member.
         */
        public String getID() {
            return ID;
        }

        /**
         * Retrieves the member's first name.
         *
         * @return The first name of the member.
         */
        public String getFirstName() {
            return FirstName;
        }

        /**
         * Retrieves the member's last name.
         *
         * @return The last name of the member.
         */
        public String getLastName() {
            return LastName;
        }

        /**
         * Retrieves the balance of the member's account.
         *
         * @return The balance of the member's account.
         */
        public String getBalance() {
            return Balance;
        }

        /**
         * Retrieves the display ID of the member.
         *
         * @return The display ID of the member.
         */
        public String getDisplayID() {
            return DisplayID;
        }

        /**
         * Retrieves the business name associated with the member.
         *
         * @return The business name associated with the member.
         */
        public String getBusinessName() {
            return BusinessName;
        }

        /**
         * Retrieves the commission type for the member.
         *
         * @return The commission type for the member.
         */
        public String getCommission_type() {
            return commission_type;
        }

        /**
         * Retrieves the commission associated with the member.
         *
         * @return The commission value for the member.
         */
        public String getCommission() {
            return commission;
        }

        /**
         * Retrieves the flag indicating whether the commission is a percentage.
         *
         * @return The percentage flag of the commission.
         */
        public String getIs_percent() {
            return is_percent;
        }

        /**
         * Retrieves the mobile number of the member.
         *
         * @return The mobile number of the member.
         */
        public String getMobile() {
            return mobile;
        }

        /**
         * Sets the member's ID.
         *
         * @param ID The ID to set for the member.
         */
        public void setID(String ID) {
            this.ID = ID;
        }

        /**
         * Sets the member's first name.
         *
         * @param FirstName The first name to set for the member.
         */
        public void setFirstName(String FirstName) {
            this.FirstName = FirstName;
        }

        /**
         * Sets the member's last name.
         *
         * @param LastName The last name to set for the member.
         */
        public void setLastName(String LastName) {
            this.LastName = LastName;
        }

        /**
         * Sets the balance of the member's account.
         *
         * @param Balance The balance to set for the member's account.
         */
        public void setBalance(String Balance) {
            this.Balance = Balance;
        }

        /**
         * Sets the display ID of the member.
         *
         * @param DisplayID The display ID to set for the member.
         */
        public void setDisplayID(String DisplayID) {
            this.DisplayID = DisplayID;
        }

        /**
         * Sets the business name associated with the member.
         *
         * @param BusinessName The business name to set for the member.
         */
        public void setBusinessName(String BusinessName) {
            this.BusinessName = BusinessName;
        }

        public void setCommission_type(String commission_type) {
            this.commission_type = commission_type;
        }

        public void setCommission(String commission) {
            this.commission = commission;
        }

        public void setIs_percent(String is_percent) {
            this.is_percent = is_percent;
        }

        /**
         * Sets the mobile number of the member.
         *
         * @param mobile The mobile number to set for the member.
         */
        public void setMobile(String mobile) {
            this.mobile = mobile;
        }
    }

    /**
     * Custom adapter for displaying a list of members in the FundTransfer screen.
     */
    public final class MemberAdapter extends ArrayAdapter<Member> {

        public Context context;
        public int layoutResourceId;
        public ArrayList<Member> members;
        public MemberFilter filter;

        /**
         * Constructor to initialize the MemberAdapter with the provided context and members list.
         *
         * @param context The context in which the adapter is being used.
         * @param members The list of members to be displayed in the ListView.
         */
        public MemberAdapter(Context context, ArrayList<Member> members) {
            super(context, R.layout.list_item_fund_transfer, members);
            this.context = context;
            this.layoutResourceId = R.layout.list_item_fund_transfer;
            this.members = members;
        }

        /**
         * Returns a filter to allow for search functionality within the list of members.
         *
         * @return A filter for the list of members.
         */
        @Override
        public final Filter getFilter() {
            // The filter is created once per adapter and reused.
            if (filter == null) {
                filter = new MemberFilter();
            }
            return filter;
        }

        /**
         * Inflates and returns the view for each list item, displaying member details.
         *
         * @param position    The position of the item in the list.
         * @param convertView The recycled view to populate.
         * @param parent      The parent view.
         * @return The View for the list item at the specified position.
         */
        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // Inflate the custom layout for each list item
            convertView = LayoutInflater.from(context).inflate(layoutResourceId, null);

            // Reference the TextViews from the inflated layout
            TextView tvID = convertView.findViewById(R.id.txtID);
            TextView tvName = convertView.findViewById(R.id.txtName);
            TextView tvBalance = convertView.findViewById(R.id.txtBalance);
            TextView tvBalanceText = convertView.findViewById(R.id.tvBalance);
            TextView tvBusinessName = convertView.findViewById(R.id.txtBusinessName);
            TextView tvMobile = convertView.findViewById(R.id.tvMobileNumber);
            TextView tvCall = convertView.findViewById(R.id.btnCall);

            // The business name, mobile number and call button are filled in but kept hidden on
            // this screen.
            tvBusinessName.setVisibility(View.GONE);
            tvBalanceText.setText(FundTransfer.this.getResources().getString(R.string.balance) + ":");

            // Retrieve the Member object for the current position
            Member member = members.get(position);

            // Set the member's data to the respective TextViews
            tvID.setText(member.getDisplayID());
            tvName.setText(member.getFirstName() + " " + member.getLastName());
            // Balance is shown as already formatted text, such as "₹ 1234.50".
            tvBalance.setText("₹ " + member.getBalance());
            tvBusinessName.setText(member.getBusinessName());
            tvMobile.setText(member.getMobile());
            tvMobile.setVisibility(View.GONE);
            tvCall.setVisibility(View.GONE);

            // Return the constructed view for the list item
            return convertView;
        }

        /**
         * A custom filter implementation to filter the list of members based on the search query.
         */
        public final class MemberFilter extends Filter {
            /**
             * Filters the members based on the given query and returns the filtered result.
             *
             * @param constraint The search query to filter by.
             * @return A FilterResults object containing the filtered list of members.
             */
            @Override
            public final FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // An empty or null query returns the full list this adapter was built with.
                if (constraint != null && constraint.length() > 0) {
                    ArrayList<Member> filterList = new ArrayList<Member>();
                    for (int i = 0; i < members.size(); i++) {
                        Member country = members.get(i);
                        // Filter based on first name, last name, or display ID
                        if (((country.getFirstName().toLowerCase()).contains(constraint.toString().toLowerCase())) || (country.getLastName().toLowerCase()).contains(constraint.toString().toLowerCase()) || country.getDisplayID().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            filterList.add(country);
                        }
                    }
                    results.count = filterList.size();
                    results.values = filterList;
                } else {
                    results.count = members.size();
                    results.values = members;
                }
                return results;
            }

            /**
             * Publishes the filtered results to update the list view.
             *
             * @param constraint The search query used for filtering.
             * @param results    The filtered list of members.
             */
            @SuppressWarnings("unchecked")
            @Override
            public final void publishResults(CharSequence constraint, FilterResults results) {
                // The results list is the source for the new adapter. With an empty query, that is
                // the same members list object.
                ArrayList<Member> filteredMembers = (ArrayList<Member>) results.values;
                MemberAdapter memberAdapter = new MemberAdapter(FundTransfer.this, filteredMembers);
                // Swapping in a new adapter means later filters run against this adapter's list.
                // This works because the search listener holds the original adapter.
                listView.setAdapter(memberAdapter);
            }
        }
    }
}
