/*
 * Shows a searchable list of banks passed in by the launching screen and returns the tapped bank
 * to that screen as an activity result. onCreate reads the serialized list from the "BankList"
 * extra and hands it to updateBankList, which builds a new BankAdapter. Each change to the search
 * text filters the full bankList again and rebuilds the adapter through the same method. Tapping a
 * row puts the bank under "Bank" with RESULT_OK and finishes the activity.
 */
package com.fennotro.money_transfer.aeps.instant_pay;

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

import com.fennotro.money_transfer.aeps.instant_pay.data.InstantPayBank;
import com.sr_plus.R;

import java.util.ArrayList;

import app.core.ViewUtils;

public class SelectBank extends AppCompatActivity {

    /**
     * The full, unfiltered list. Filtering always reads from here, so clearing the query brings
     * back every bank. It starts empty rather than null, so typing a query before any list arrives
     * gives an empty result instead of a crash.
     */
    public ArrayList<InstantPayBank> bankList = new ArrayList<>();
    public ListView bankListView;
    public SearchView searchView;
    public RelativeLayout emptyView;

    /**
     * The adapter is replaced on each call rather than updated in place. The empty view is
     * attached here, so it only takes effect after the first call.
     */
    public final void updateBankList(ArrayList<InstantPayBank> list) {
        BankAdapter adapter = new BankAdapter(SelectBank.this, list);
        bankListView.setAdapter(adapter);
        bankListView.setEmptyView(emptyView);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_bank);

        getSupportActionBar().setTitle(R.string.select_bank);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchView = findViewById(R.id.txtSearch);
        bankListView = findViewById(R.id.lvBank);
        emptyView = findViewById(R.id.empty_view);

        // Tapping the collapsed search view expands it into an editable field.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.onActionViewExpanded();
            }
        });

        Intent intent = getIntent();
        // Without this extra no adapter is ever set, and bankList stays empty.
        if (intent.hasExtra("BankList")) {
            // The unchecked cast requires the caller to send an ArrayList of InstantPayBank under
            // exactly this key.
            bankList = (ArrayList<InstantPayBank>) intent.getSerializableExtra("BankList");
            updateBankList(bankList);
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Case-insensitive filter on bank name; empty query shows the full list
                ArrayList<InstantPayBank> filteredList;
                if (newText.length() > 0) {
                    filteredList = new ArrayList<>();
                    for (int i = 0; i < bankList.size(); i++) {
                        InstantPayBank item = bankList.get(i);
                        // Both sides are lowercased, so the query "ba" matches "State Bank". The
                        // match can fall anywhere in the name, not only at its start.
                        if (item.getBank_name().toLowerCase().contains(newText.toLowerCase())) {
                            filteredList.add(item);
                        }
                    }
                } else {
                    // The full list object itself is passed, not a copy.
                    filteredList = bankList;
                }
                updateBankList(filteredList);
                // Returning false leaves SearchView to do its default handling as well.
                return false;
            }
        });
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up behaves like back, so the caller receives no result unless a bank was tapped.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * getView ignores the recycled convertView and inflates a new row for every position.
     */
    public final class BankAdapter extends ArrayAdapter<InstantPayBank> {
        public Context context;
        public int layoutResID;
        public ArrayList<InstantPayBank> banks;

        public BankAdapter(Context context, ArrayList<InstantPayBank> objects) {
            super(context, R.layout.circle_view, objects);
            this.context = context;
            this.layoutResID = R.layout.circle_view;
            this.banks = objects;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(layoutResID, null);
            TextView tvBank = convertView.findViewById(R.id.tvCircle);
            InstantPayBank bank = banks.get(position);
            tvBank.setText(bank.getBank_name());
            final InstantPayBank finalBank = bank;

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Return the chosen bank to the caller
                    Intent returnIntent = new Intent(SelectBank.this, AEPSActivity.class);
                    // The caller reads the chosen bank from this key. It must go in as a
                    // Serializable, because SelectBank itself receives its banks through
                    // getSerializableExtra.
                    returnIntent.putExtra("Bank", finalBank);
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                }
            });

            // The shared style is applied to each newly inflated row.
            ViewUtils.applyStyle(convertView);
            return convertView;
        }

    }
}
