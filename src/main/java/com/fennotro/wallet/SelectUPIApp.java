/*
 * Shows the UPI payment apps that the server lists and acts on the one the user taps. onCreate
 * requests the app list and reads two launch flags. onServiceResponse parses the JSON array into
 * UPIApp objects and gives them to the inner adapter, whose row click listener reads those flags.
 * For an installed app, the choice is either returned to the caller as an activity result or
 * passed on to AddMoney; for an app that is not installed, its store page opens.
 */
package com.fennotro.wallet;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiRequest;
import core.ApiResponseCallback;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ViewUtils;
import app.click.InputHelper;

import com.fennotro.data.UPIApp;
import com.sr_plus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectUPIApp extends AppCompatActivity implements ApiResponseCallback {

    public ListView upiAppList;
    /**
     * Both flags start false and are set only from launch extras in onCreate. The adapter's click
     * listener reads them when a row is tapped.
     */
    public Boolean isOptionsView = false, isDMT = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_u_p_i_app);

        getSupportActionBar().setTitle(R.string.select);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        upiAppList = findViewById(R.id.lvUPIApps);

        // The request goes out before the extras are read. This is harmless because the flags are
        // consulted only on a row tap, and rows exist only after the list has arrived.
        new ApiRequest(this, this, ApiUrls.UPI_APPS, new HashMap<>(), this, true).execute();

        Intent intent = getIntent();
        // The checks are exclusive. When an isDMT extra is present, isOptionsView is never read,
        // so a launch that carries both extras with isOptionsView true still takes the AddMoney
        // path.
        if(intent.hasExtra("isDMT")) {
            isDMT = intent.getBooleanExtra("isDMT", false);
        } else if(intent.hasExtra("isOptionsView")) {
            isOptionsView = intent.getBooleanExtra("isOptionsView", false);
        }
    }

    @Override
    public final void onServiceResponse(String response, boolean error) {
        // On an error response nothing is built, and the list is left without an adapter.
        if (!error) {
            ArrayList<UPIApp> upiAppArrayList = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    // Each of these eight keys is required. getString throws on a missing key,
                    // which ends the loop, and the catch below keeps only the entries parsed
                    // before the bad one.
                    String id = jsonObject.getString("id");
                    String app_name = jsonObject.getString("app_name");
                    String app_logo = jsonObject.getString("app_logo");
                    String app_package_name = jsonObject.getString("app_package_name");
                    String upi_id = jsonObject.getString("upi_id");
                    String customer_bank_id = jsonObject.getString("customer_bank_id");
                    String ac_holder_name = jsonObject.getString("ac_holder_name");
                    String name = jsonObject.getString("name");

                    UPIApp upiApp = new UPIApp(id, app_name, app_logo, app_package_name, upi_id, customer_bank_id, name, ac_holder_name);
                    upiAppArrayList.add(upiApp);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The adapter is set even when parsing failed partway, so the list shows whatever apps
            // were read, possibly none.
            UPIAppAdapter upiAppAdapter = new UPIAppAdapter(SelectUPIApp.this, upiAppArrayList);
            upiAppList.setAdapter(upiAppAdapter);
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Renders one row per UPIApp with its name and logo and attaches the tap behaviour. The list
     * passed to the base ArrayAdapter is also kept here, so position indexes both.
     */
    public final class UPIAppAdapter extends ArrayAdapter<UPIApp> {

        public Context context;
        public int layoutResource;
        public ArrayList<UPIApp> upiApps;

        public UPIAppAdapter(@NonNull Context context, ArrayList<UPIApp> upiApps) {
            super(context, R.layout.upi_app_view,upiApps);
            this.context = context;
            this.layoutResource = R.layout.upi_app_view;
            this.upiApps = upiApps;
        }

        @NonNull
        @Override
        public final View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(layoutResource,null);

            ImageView ivAppLogo = convertView.findViewById(R.id.ivAppLogo);
            TextView tvAppName = convertView.findViewById(R.id.tvAppName);

            UPIApp upiApp = upiApps.get(position);
            tvAppName.setText(upiApp.getAppName());
            AppHelper.loadImage(context, ivAppLogo, upiApp.getAppLogo());

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    Intent intent;
                    // There are three outcomes. An installed app with isOptionsView true goes back
                    // to the caller. An installed app otherwise opens AddMoney with the app and
                    // the isDMT flag. An app that is not installed opens a store page.
                    if(AppHelper.isPackageInstalled(context, upiApp.getAppPackageName())) {
                        if(isOptionsView) {
                            intent = new Intent(context, AddMoneyNew.class);
                            intent.putExtra("UPIApp", upiApp);
                            // In the options case this intent is never started. It only carries
                            // the UPIApp back as the RESULT_OK data, and the return below skips
                            // startActivity.
                            setResult(RESULT_OK, intent);
                            finish();
                            return;
                        } else {
                            intent = new Intent(context, AddMoney.class);
                            intent.putExtra("UPIApp", upiApp);
                            intent.putExtra("isDMT", isDMT);
                        }
                    } else {
                        intent = new Intent(Intent.ACTION_VIEW);
                        // The store link is the fixed details URL with the package name appended,
                        // so a package named a.b.c gives a URL ending in id=a.b.c.
                        intent.setData(Uri.parse(InputHelper.buildStringBuilder("https://play.google.com/store/apps/details?id=").append(upiApp.getAppPackageName()).toString()));
                    }
                    startActivity(intent);
                }
            });

            ViewUtils.applyClickEffect(convertView);

            return convertView;
        }
    }
}
