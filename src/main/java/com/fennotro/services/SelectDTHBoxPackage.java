/*
 * Lets the user pick a DTH box package from a list passed in by the caller and returns the chosen
 * package's details. onCreate reads the list from the "PackageList" extra and shows it through
 * showPackages. The search listener filters that same stored list by name and calls showPackages
 * again. Tapping a row in PackageAdapter sets the package's name, amount, key and description as
 * the result, then finishes.
 */
package com.fennotro.services;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.DTHBoxPackage;
import com.sr_plus.R;

import java.util.ArrayList;

import app.core.ButtonUtils;

public class SelectDTHBoxPackage extends AppCompatActivity {

    public SearchView searchView;
    public ListView listView;
    public RelativeLayout emptyView;
    /**
     * Stays empty unless the caller supplied "PackageList"; the search filter always reads from
     * this list.
     */
    public ArrayList<DTHBoxPackage> packages = new ArrayList<>();

    public final void showPackages(ArrayList<DTHBoxPackage> packageList) {
        PackageAdapter adapter = new PackageAdapter(this, packageList);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_dthbox_package);
        getSupportActionBar().setTitle(R.string.select_package);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchView = findViewById(R.id.txtSearch);
        listView = findViewById(R.id.lvPackage);
        emptyView = findViewById(R.id.empty_view);

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        Intent intent = getIntent();
        // Without the extra, no adapter is set, so nothing shows, not even the empty view, until a
        // query change calls showPackages on the empty list.
        if(intent.hasExtra("PackageList")) {
            // The cast is unchecked, so the caller must put a serializable list of DTHBoxPackage
            // under this key.
            packages = (ArrayList<DTHBoxPackage>) intent.getSerializableExtra("PackageList");
            showPackages(packages);
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                ArrayList<DTHBoxPackage> displayItem;
                // Case-insensitive substring match on the package name only; description and
                // amount are not searched. An empty query restores the full list.
                if(newText.length() > 0) {
                    displayItem = new ArrayList<>();

                    for(int i = 0; i < packages.size(); i++) {
                        DTHBoxPackage operator = packages.get(i);
                        if(operator.getName().toLowerCase().contains(newText.toLowerCase())) {
                            displayItem.add(operator);
                        }
                    }

                } else {
                    displayItem = packages;
                }

                showPackages(displayItem);

                return false;
            }
        });
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public final class PackageAdapter extends ArrayAdapter<DTHBoxPackage> {

        public Context context;
        public int layoutId;
        public ArrayList<DTHBoxPackage> packages;

        public PackageAdapter(Context context, ArrayList<DTHBoxPackage> packages) {
            super(context, R.layout.dth_box_package_view, packages);
            this.context = context;
            this.layoutId = R.layout.dth_box_package_view;
            this.packages = packages;
        }

        @NonNull
        @Override
        public final View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A new row is inflated for each position instead of reusing convertView.
            View row = LayoutInflater.from(context).inflate(layoutId, null);
            TextView tvName = row.findViewById(R.id.tvName);
            TextView tvDescription = row.findViewById(R.id.tvDescription);
            TextView tvAmount = row.findViewById(R.id.tvAmount);

            DTHBoxPackage pkg = packages.get(position);
            tvName.setText(pkg.getName());
            tvDescription.setText(pkg.getDescription());
            tvAmount.setText(pkg.getAmount());

            // The result carries four extras, "Name", "Amount", "Key" and "Description", under
            // RESULT_OK. The Service class on the intent is not started here; the intent only goes
            // back to the caller.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, Service.class);
                    intent.putExtra("Name", pkg.getName());
                    intent.putExtra("Amount", pkg.getAmount());
                    intent.putExtra("Key", pkg.getKey());
                    intent.putExtra("Description", pkg.getDescription());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });

            ButtonUtils.applyRipple(row);

            return row;
        }
    }
}
