/*
 * Shows the user's packages in a list with optional add, edit and rename actions. onCreate reads
 * two permission flags from the launching intent, shows a shimmer placeholder and requests the
 * package list. onResponse parses the reply into Package rows, hides the add button once the
 * package count reaches the limit, and binds PackageAdapter. Each row's buttons and the add button
 * open other screens for a result, and onActivityResult reloads the list when one of them returns
 * RESULT_OK.
 */
package com.fennotro.other_services.create_package;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sr_plus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.ResponseListener;
import app.core.ViewUtils;

public class Packages extends AppCompatActivity implements ResponseListener {

    public ListView lvPackages;
    public FloatingActionButton fabAddPackage;
    /**
     * isEditPackage decides at bind time whether each row shows its edit and rename buttons, and
     * isCreatePackage decides whether the add button survives onCreate; both stay false unless
     * onCreate finds both intent extras.
     */
    public Boolean isEditPackage = false, isCreatePackage = false;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    /**
     * Posts an empty parameter map to PACKAGE_LIST with this activity as listener, so the reply
     * lands in onResponse. onCreate passes false while the shimmer is visible, and reloads
     * triggered by returning screens pass true.
     */
    public final void loadPackages(Boolean isLoading) {
        HashMap<String, String> data = new HashMap<>();
        ApiRequest apiRequest = new ApiRequest(Packages.this, Packages.this, ApiUrls.PACKAGE_LIST, data, Packages.this, isLoading);
        apiRequest.execute();
    }

    @Override
    public final void onResponse(String result, boolean error) {
        // On error nothing changes: the shimmer stays visible, the list stays hidden and no
        // adapter is set.
        if (!error) {
            lvPackages.setVisibility(View.VISIBLE);
            shimmerLayout.setVisibility(View.GONE);
            ArrayList<com.fennotro.data.Package> packages = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONObject limitObject = jsonObject.getJSONObject("limit");
                String providePackageLimit = limitObject.getString("package_limit");
                String providePackageCount = limitObject.getString("package_count");

                // A limit or count that is not an integer falls back to 0. For example, a limit of
                // "abc" with a count of "0" gives 0 >= 0, which hides the add button.
                Integer packageLimit;
                try {
                    packageLimit = Integer.parseInt(providePackageLimit);
                } catch (Exception e) {
                    packageLimit = 0;
                }

                Integer packageCount;
                try {
                    packageCount = Integer.parseInt(providePackageCount);
                } catch (Exception e) {
                    packageCount = 0;
                }

                // No more packages may be created once the limit is reached
                if (packageCount.compareTo(packageLimit) >= 0) {
                    // Nothing in this class sets the button visible again, so once it is hidden it
                    // stays hidden even if a later reload reports a lower count.
                    fabAddPackage.setVisibility(View.GONE);
                }

                // Packages are read after the limit. A reply without a usable "limit" object
                // throws before any row is added, and the caught exception leaves the list empty.
                // A bad row partway through keeps only the rows parsed before it.
                JSONArray packagesArray = jsonObject.getJSONArray("packages");
                for (int i = 0; i < packagesArray.length(); i++) {
                    JSONObject project = packagesArray.getJSONObject(i);
                    String package_id = project.getString("package_id");
                    String package_name = project.getString("package_name");
                    String customer_type = project.getString("customer_type");
                    packages.add(new com.fennotro.data.Package(package_id, package_name, customer_type));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The adapter is set even after a parse failure. With zero rows, the ListView shows
            // emptyView in place of the list.
            PackageAdapter adapter = new PackageAdapter(Packages.this, packages);
            lvPackages.setAdapter(adapter);
            lvPackages.setEmptyView(emptyView);
        }
    }

    /**
     * Rows read isEditPackage from the enclosing activity each time they are bound. Their buttons
     * launch screens under request codes that onActivityResult answers by reloading.
     */
    public final class PackageAdapter extends ArrayAdapter<com.fennotro.data.Package> {

        public Context context;
        public int layoutResourceId;
        public ArrayList<com.fennotro.data.Package> packages;

        public PackageAdapter(Context context, ArrayList<com.fennotro.data.Package> packages) {
            super(context, R.layout.package_view, packages);
            this.context = context;
            this.layoutResourceId = R.layout.package_view;
            this.packages = packages;
        }

        @NonNull
        @Override
        public final View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A new row is inflated on every call and convertView is never reused, so every bind
            // builds fresh views and fresh click listeners.
            convertView = LayoutInflater.from(context).inflate(layoutResourceId, null);
            TextView tvName = convertView.findViewById(R.id.tvPackageName);
            Button btnEdit = convertView.findViewById(R.id.btnEdit);
            Button btnRename = convertView.findViewById(R.id.btnRename);

            if (!isEditPackage) {
                btnEdit.setVisibility(View.GONE);
                btnRename.setVisibility(View.GONE);
            }

            com.fennotro.data.Package pkg = packages.get(position);
            tvName.setText(pkg.getPackage_name());

            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Packages.this, EditPackage.class);
                    // The Package object travels as an intent extra, which requires
                    // com.fennotro.data.Package to be Serializable or Parcelable.
                    intent.putExtra("Package", pkg);
                    startActivityForResult(intent, 1111);
                }
            });

            btnRename.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Renaming reuses CreatePackage in edit mode through the isEdit extra. It uses
                    // code 2222, distinct from the 3333 used by the add button, although all three
                    // codes trigger the same reload.
                    Intent intent = new Intent(Packages.this, CreatePackage.class);
                    intent.putExtra("Package", pkg);
                    intent.putExtra("isEdit", true);
                    startActivityForResult(intent, 2222);
                }
            });

            ViewUtils.styleButtons(btnEdit, btnRename);

            return convertView;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the edit (1111), rename (2222) or create (3333) screen reloads the
        // list; a cancelled return keeps the current rows.
        if ((requestCode == 1111 && resultCode == RESULT_OK) || (requestCode == 2222 && resultCode == RESULT_OK) || (requestCode == 3333 && resultCode == RESULT_OK)) {
            loadPackages(true);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_packages);

        getSupportActionBar().setTitle(R.string.packages);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        fabAddPackage = findViewById(R.id.fabAddPackage);
        lvPackages = findViewById(R.id.lvPackages);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        Intent intent = getIntent();
        // Both extras must be present. If either is missing, both flags stay false, which hides
        // the add button and every row's edit and rename buttons.
        if (intent.hasExtra("is_create_package") && intent.hasExtra("is_edit_package")) {
            isCreatePackage = intent.getBooleanExtra("is_create_package", false);
            isEditPackage = intent.getBooleanExtra("is_edit_package", false);
        }

        fabAddPackage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Packages.this, CreatePackage.class);
                startActivityForResult(intent, 3333);
            }
        });

        // The list stays hidden behind the shimmer until a successful response swaps the two.
        lvPackages.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        loadPackages(false);

        if (!isCreatePackage) {
            fabAddPackage.setVisibility(View.GONE);
        }

        ViewUtils.styleButtons(fabAddPackage);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
