/*
 * Reads three boolean extras from the opening intent and uses them to pick the title. It then
 * loads the member list with an empty-params request, and on the answer builds the adapter and the
 * search listener. A tap passes the member at its shown position to openMember, which picks the
 * target screen in the same flag order as the title. The adapter keeps the full list and a
 * filtered shown list, and every row read goes through shown.
 */
package com.fennotro.reports;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.Member;
import com.sr_plus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.ApiRequest;
import app.core.ResponseListener;
import core.ApiUrls;

/**
 * Lists the user's members with a search box. A tapped member opens, as the opening intent asks,
 * that member's profit report (isProfitReport), wallet top-ups (isWalletTopupReport), the edit
 * screen (isEditMember), or else the member's transaction history; each gets the member as
 * "Details".
 */
public class MemberTransactionHistory extends AppCompatActivity implements ResponseListener {

    /** Named by class name: these screens build on classes of other parts that may come later. */
    public static final String EDIT_MEMBER = "com.fennotro.other_services.EditMember",
            MEMBER_TRANSACTION_HISTORY_DETAILS = "com.fennotro.reports.MemberTransactionHistoryDetails";

    public ListView listView;
    public SearchView searchView;
    public HistoryAdapter adapter;
    /**
     * Missing extras default to false, so with none set the screen is the plain transaction
     * history.
     */
    public boolean isProfitReport, isWalletTopupReport, isEditMember;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_transaction_history);

        Intent intent = getIntent();
        isProfitReport = intent.getBooleanExtra("isProfitReport", false);
        isWalletTopupReport = intent.getBooleanExtra("isWalletTopupReport", false);
        isEditMember = intent.getBooleanExtra("isEditMember", false);

        // Flags are tested in the order profit, top-up, edit. With isWalletTopupReport and
        // isEditMember both true, the title is member_wallet_topup, and openMember opens
        // WalletTopup, so title and target agree.
        int title = isProfitReport ? R.string.member_profit_report : isWalletTopupReport ? R.string.member_wallet_topup
                : isEditMember ? R.string.edit_member : R.string.member_transaction_history;
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        listView = findViewById(R.id.lvMembers);
        searchView = findViewById(R.id.searchView);
        listView.setEmptyView(findViewById(R.id.empty_view));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem reads the filtered list, so the member opened is the row that was tapped
                // after any search.
                openMember(adapter.getItem(position));
            }
        });

        new ApiRequest(this, this, ApiUrls.MEMBER_LIST, new HashMap<String, String>(), this, true).execute();
    }

    public final void openMember(Member member) {
        Intent intent;
        if (isProfitReport) {
            intent = new Intent(this, MemberProfitReport.class);
        } else if (isWalletTopupReport) {
            intent = new Intent(this, WalletTopup.class);
        } else if (isEditMember) {
            // setClassName takes the class by name. If no activity with that name is declared,
            // startActivity throws ActivityNotFoundException.
            intent = new Intent().setClassName(this, EDIT_MEMBER);
        } else {
            intent = new Intent().setClassName(this, MEMBER_TRANSACTION_HISTORY_DETAILS);
        }
        // Each of the four targets gets the same extra key, "Details", holding the whole Member
        // rather than only its id.
        intent.putExtra("Details", member);
        startActivity(intent);
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // On an error response the list keeps no adapter, so it shows only its empty view and the
        // search box does nothing.
        if (!isError) {
            ArrayList<Member> members = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject row = array.getJSONObject(i);
                    members.add(new Member(row.getString("customer_id"), row.getString("first_name"), row.getString("last_name"),
                            row.getString("wallet_balance"), row.getString("customer_display_id")));
                }
            } catch (Exception e) {
                // Rows parsed before a bad row are kept, so a partial list still shows.
                e.printStackTrace();
            }
            adapter = new HistoryAdapter(this, members);
            listView.setAdapter(adapter);
            // Attached only after the adapter exists, since the listener is built around it.
            searchView.setOnQueryTextListener(new MemberTransactionHistoryQueryListener(adapter));
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Member rows: name, display id and wallet balance; the search text filters them by name or id.
     */
    public static final class HistoryAdapter extends ArrayAdapter<Member> {
        /**
         * The server's list as handed in, which the adapter never changes; each filter run starts
         * from it.
         */
        public final ArrayList<Member> members;
        /**
         * The rows currently listed; filtering clears and refills this copy instead of the full
         * list.
         */
        public final ArrayList<Member> shown;
        public HistoryFilter filter;

        public HistoryAdapter(Context context, ArrayList<Member> members) {
            super(context, R.layout.member_list_item);
            this.members = members;
            this.shown = new ArrayList<>(members);
        }

        @Override
        public int getCount() {
            return shown.size();
        }

        @Override
        public Member getItem(int position) {
            return shown.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.member_list_item, parent, false);
            Member member = shown.get(position);
            ((TextView) view.findViewById(R.id.tvName)).setText(member.getFirstName() + " " + member.getLastName());
            ((TextView) view.findViewById(R.id.tvDisplayID)).setText(member.getDisplayID());
            ((TextView) view.findViewById(R.id.tvBalance)).setText(getContext().getString(R.string.rupee) + " " + member.getBalance());
            return view;
        }

        public final class HistoryFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null or blank query becomes "", which matches every member. Case is ignored
                // through Locale.ROOT lowercasing, so "M102" and "m102" find the same member.
                String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.ROOT);
                ArrayList<Member> found = new ArrayList<>();
                for (Member m : members) {
                    String text = (m.getFirstName() + " " + m.getLastName() + " " + m.getDisplayID()).toLowerCase(Locale.ROOT);
                    if (text.contains(query)) found.add(m);
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread after performFiltering finished on a worker thread, so the
                // list view never sees shown half-rebuilt.
                shown.clear();
                shown.addAll((ArrayList<Member>) results.values);
                notifyDataSetChanged();
            }
        }
    }
}
