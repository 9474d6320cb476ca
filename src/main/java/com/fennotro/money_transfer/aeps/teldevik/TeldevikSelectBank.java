/*
 * Screen that lets the user pick one bank from a list passed in by the caller and returns it. The
 * list arrives as the serializable "BankList" extra and is held in banks. Each change to the query
 * builds a filtered copy and swaps in a new adapter, while the full list stays untouched. Tapping
 * a row puts that bank in a "Bank" extra, sets RESULT_OK and finishes.
 */
package com.fennotro.money_transfer.aeps.teldevik;

import android.app.Activity;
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

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.money_transfer.aeps.teldevik.data.TeldevikAEPSBank;
import com.sr_plus.R;

import java.util.ArrayList;

import app.core.ViewUtils;

public class TeldevikSelectBank extends AppCompatActivity {

    public SearchView searchView;
    public ListView lvBank;
    public RelativeLayout empty_view;

    /**
     * Full unfiltered list. Searches always filter from this, never from the subset currently
     * shown.
     */
    public ArrayList<TeldevikAEPSBank> banks = new ArrayList<>();

    /**
     * Replaces the adapter on every call rather than updating it. The empty view appears whenever
     * the given list has no rows, such as when a search matches nothing.
     */
    public final void showBanks(final ArrayList<TeldevikAEPSBank> banks) {
        BankListAdapter bankListAdapter = new BankListAdapter(TeldevikSelectBank.this, banks);
        lvBank.setAdapter(bankListAdapter);
        lvBank.setEmptyView(empty_view);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teldevik_select_bank);

        getSupportActionBar().setTitle(R.string.select_bank);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchView = (SearchView)  findViewById(R.id.txtSearch);
        lvBank = (ListView) findViewById(R.id.lvBank);
        empty_view = (RelativeLayout) findViewById(R.id.empty_view);

        // Tapping anywhere on the search view expands it so the query field is ready for input.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                searchView.onActionViewExpanded();
            }
        });

        Intent intent = getIntent();
        // Without this extra no adapter is set at launch; the list fills only once the query text
        // changes.
        if(intent.hasExtra("BankList")){
            banks = (ArrayList<TeldevikAEPSBank>) intent.getSerializableExtra("BankList");
            showBanks(banks);
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public final boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public final boolean onQueryTextChange(String s) {
                ArrayList<TeldevikAEPSBank> searchList = new ArrayList<>();

                // Case-insensitive substring match on bank name: "nat" matches "National Bank"
                // because both are lowercased before contains. Clearing the query restores the
                // full list.
                if (s.length() > 0) {

                    for (int i=0; i< banks.size(); i++) {
                        TeldevikAEPSBank bank = banks.get(i);
                        if (bank.getBankName().toLowerCase().contains(s.toLowerCase())) {
                            searchList.add(bank);
                        }
                    }
                    showBanks(searchList);
                } else {
                    showBanks(banks);
                }
                return false;
            }
        });
    }

//Adapter Class
    public final class BankListAdapter extends ArrayAdapter<TeldevikAEPSBank> {

        /**
         * Shadows the activity's banks field and holds the list this adapter shows, so position
         * indexes the filtered list.
         */
        public ArrayList<TeldevikAEPSBank> banks;
        public int layout;
        public Context context;

        public  BankListAdapter(Context context, ArrayList<TeldevikAEPSBank> objects) {
            super(context, R.layout.circle_view, objects);
            this.context = context;
            this.layout = R.layout.circle_view;

            this.banks = objects;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            final View v = LayoutInflater.from(this.context).inflate(this.layout, null);
            TextView tv = (TextView) v.findViewById(R.id.tvCircle);

            final TeldevikAEPSBank bank = banks.get(position);
            tv.setText(bank.getBankName());

            // The click captures this row's bank, so the result carries the filtered item the user
            // tapped, not the item at the same index in the full list.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Intent intent = new Intent(TeldevikSelectBank.this, TeldevikAEPSActivity.class);
                    intent.putExtra("Bank", bank);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
            ViewUtils.setupClickEffect(v);
            return v;
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
