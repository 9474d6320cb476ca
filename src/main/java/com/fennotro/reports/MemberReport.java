/*
 * onCreate loads the member list with an empty-params request. onResponse turns the JSON array
 * into Member objects, builds the adapter and only then attaches the search listener. The adapter
 * keeps the full list plus a shown list, and the filter rebuilds shown from the full list on each
 * query. getCount, getItem and getView all read shown, so a tap opens the member at that filtered
 * position.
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
 * The member report: the user's members with their wallet balances and a search box; a tapped
 * member opens that member's details.
 */
public class MemberReport extends AppCompatActivity implements ResponseListener {

    public ListView listView;
    public SearchView searchView;
    /**
     * Set only in onResponse; before that the list view has no adapter and so no rows to tap.
     */
    public MemberAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_transaction_history);
        getSupportActionBar().setTitle(R.string.member_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        listView = findViewById(R.id.lvMembers);
        searchView = findViewById(R.id.searchView);
        listView.setEmptyView(findViewById(R.id.empty_view));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MemberReport.this, MemberDetails.class);
                // getItem reads the filtered list, so position maps to the row as it appears after
                // a search. Only the member's id is passed, as customer_id.
                intent.putExtra("customer_id", adapter.getItem(position).getID());
                startActivity(intent);
            }
        });

        // The answer arrives in onResponse, since this activity is passed as the listener.
        new ApiRequest(this, this, ApiUrls.MEMBER_LIST, new HashMap<String, String>(), this, true).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // On an error response no adapter or search listener is set, and the list stays on its
        // empty view.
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
                // A parse failure part way keeps the rows already read: if the third row lacks
                // last_name, the first two are still listed.
                e.printStackTrace();
            }
            adapter = new MemberAdapter(this, members);
            listView.setAdapter(adapter);
            // The query listener is attached only here because it needs the adapter, which exists
            // only after the response.
            searchView.setOnQueryTextListener(new MemberReportQueryListener(adapter));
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
    public static final class MemberAdapter extends ArrayAdapter<Member> {
        /**
         * The list handed in, which the adapter itself never changes; filtering always starts from
         * it.
         */
        public final ArrayList<Member> members;
        /**
         * A copy that publishResults clears and refills; every read of rows goes through it.
         */
        public final ArrayList<Member> shown;
        public NameFilter nameFilter;

        public MemberAdapter(Context context, ArrayList<Member> members) {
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

        public final class NameFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null or blank query becomes "", which every text contains, so all members come
                // back. Example: for Ravi Kumar with display id M102 the text is "ravi kumar
                // m102". The query " Kumar M1 " becomes "kumar m1" and matches, because the match
                // can run across name and id.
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
                // Android calls this on the UI thread, while performFiltering runs on a worker
                // thread, so shown only changes here. notifyDataSetChanged then redraws the list
                // from the new count.
                shown.clear();
                shown.addAll((ArrayList<Member>) results.values);
                notifyDataSetChanged();
            }
        }
    }
}
