/*
 * Lets the user edit an existing package's per-operator commission settings, grouped by service.
 * onCreate fetches the package details, and onResponse parses the rows into ServiceGroup entries,
 * one per service id, which ServiceAdapter lists. Tapping a group opens EditPackageDetails for
 * that group's rows. Its result replaces the group's list in onActivityResult and records the
 * group's index in changedGroups. onUpdateClick sends every row back to the server, and
 * onBackPressed asks before discarding changes. The shared mode field must be set before each
 * request, because both requests report to the same onResponse.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.Package;
import com.fennotro.data.PackageDetails;
import com.fennotro.data.ServiceStatus;
import com.sr_plus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ResponseStatus;
import app.core.ViewUtils;
import dialogs.BaseDialog;
import dialogs.ConfirmDialog;
import dialogmodel.DialogButton;

public class EditPackage extends AppCompatActivity implements ResponseListener {

    public final static int ZERO_INDEX = 0;

    // Tells which request the current response belongs to
    public Integer mode = 0;
    /**
     * Values for mode, compared with compareTo; the initial mode of 0 matches neither branch of
     * onResponse.
     */
    public Integer fetchMode = 1;
    public Integer updateMode = 2;

    /**
     * One entry per distinct service id, in the order each id first appears in the fetch response;
     * the adapter wraps this same list object once it is built.
     */
    public ArrayList<ServiceGroup> serviceGroups = new ArrayList<>();
    /**
     * Indices into serviceGroups whose details came back edited, each held once; a non-empty list
     * triggers the back-press warning and shows the adapter's change marker.
     */
    public ArrayList<Integer> changedGroups = new ArrayList<>();

    public ListView servicesList;
    public Button updateButton;

    public ServiceAdapter adapter;

    /**
     * Set only when the launching intent carries a Package extra; without it no fetch is made and
     * the list stays empty.
     */
    public Package selectedPackage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_package);

        getSupportActionBar().setTitle(R.string.edit_package);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        updateButton = (Button) findViewById(R.id.btnUpdate);
        servicesList = (ListView) findViewById(R.id.lvServices);

        Intent intent = getIntent();
        if(intent.hasExtra("Package")) {
            selectedPackage = (Package) intent.getSerializableExtra("Package");
            getSupportActionBar().setTitle(selectedPackage.getPackage_name());

            HashMap<String, String> params = new HashMap<>();
            // The package id is encrypted by AppHelper before being sent as package_id.
            params.put("package_id", AppHelper.encryptString(selectedPackage.getPackage_id()));

            // Set before execute so that onResponse parses the reply as detail rows.
            mode = fetchMode;
            new ApiRequest(EditPackage.this, EditPackage.this, ApiUrls.PACKAGE_DETAILS, params, EditPackage.this, true).execute();
        }

        ViewUtils.applyStyle(updateButton);
    }

    /**
     * Linear search of serviceGroups by service id, returning the first matching index or -1; with
     * groups for ids "1" and "4", looking up "4" gives 1 and "7" gives -1.
     */
    public int findServiceIndex(String serviceId) {
        for (int i = 0; i < serviceGroups.size(); i++) {
            if (serviceGroups.get(i).status.getService_id().equals(serviceId)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if(!isError) {
            if(mode.compareTo(fetchMode) == 0) {
                // Starts from an empty list so each fetch reply builds the groups from scratch.
                serviceGroups = new ArrayList<>();
                try {
                    // Expects a JSON array of detail rows; a missing key or malformed entry
                    // throws, the catch keeps the groups built so far, and the adapter is still
                    // set with them.
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject c = jsonArray.getJSONObject(i);
                        String details_id = c.getString("details_id");
                        String operator_id = c.getString("operator_id");
                        String packageId = c.getString("package_id");
                        String operator_name = c.getString("operator_name");
                        String status = c.getString("status");
                        String self_commission = c.getString("self_commission");
                        String self_type = c.getString("self_type");
                        String self_flat_percent = c.getString("self_flat_percent");
                        String commission_surcharge = c.getString("commission_surcharge");
                        String service_id = c.getString("service_id");
                        String service = c.getString("service");
                        String type = c.getString("type");
                        String is_flat_percent = c.getString("is_flat_percent");
                        String icon = c.getString("icon");

                        // Built for every row but only used when the row starts a new group.
                        ServiceStatus serviceStatus = new ServiceStatus(service, true, service_id);
                        PackageDetails packageDetails = new PackageDetails(details_id, operator_id, packageId, operator_name, status, self_commission, self_type, self_flat_percent, commission_surcharge, service_id, service, type, is_flat_percent, icon);

                        // Rows are grouped by service_id even when rows of one id are not
                        // adjacent: ids "1", "2", "1" give two groups, the first holding two
                        // details and the second one.
                        int index = findServiceIndex(service_id);
                        if (index > -1) {
                            ServiceGroup serviceGroup = serviceGroups.get(index);
                            ArrayList<PackageDetails> details = serviceGroup.details;

                            details.add(packageDetails);
                            serviceGroup.details = details;
                            serviceGroups.set(index, serviceGroup);
                        } else {
                            ArrayList<PackageDetails> details = new ArrayList<>();
                            details.add(packageDetails);

                            ServiceGroup group = new ServiceGroup(serviceStatus, details);
                            serviceGroups.add(group);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The adapter gets this same list object, so later changes to its entries show
                // after notifyDataSetChanged.
                adapter = new ServiceAdapter(EditPackage.this, serviceGroups);
                servicesList.setAdapter(adapter);
            } else if(mode.compareTo(updateMode) == 0) {
                // Compares the raw body with the status strings; a body matching neither leaves
                // the screen open with no message.
                if(response.equals(ResponseStatus.PACKAGE_UPDATED.toString())) {
                    AppHelper.showToast(EditPackage.this, getResources().getString(R.string.package_updated_successfully));
                    // Closes only on success, so after a failure the edits stay on screen and can
                    // be sent again.
                    finish();
                } else if(response.equals(ResponseStatus.PACKAGE_UPDATE_FAILED.toString())) {
                    AppHelper.showToast(EditPackage.this, getResources().getString(R.string.failed_to_update_package));
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == RESULT_OK && data != null) {
            ArrayList<PackageDetails> packageDetails = (ArrayList<PackageDetails>) data.getSerializableExtra("PackageList");
            String serviceId = data.getStringExtra("ServiceID");
            int index = findServiceIndex(serviceId);
            if (index > -1) {
                ServiceGroup serviceGroup = serviceGroups.get(index);
                // The group's whole details list is replaced by the returned one rather than
                // merged.
                serviceGroup.details = packageDetails;
                serviceGroups.set(index, serviceGroup);

                // Keeps each index once, however many times the same group is edited.
                if(!changedGroups.contains(index)) {
                    changedGroups.add(index);
                }

                // Redraws the rows so the changed marker appears on the edited group.
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if(changedGroups.size() > 0) {
            String title = getResources().getString(R.string.cancel);
            String message = getResources().getString(R.string.unsaved_message);
            DialogButton yesButton = new DialogButton(getResources().getString(R.string.yes), R.drawable.ic_baseline_check_30, dialog -> {
                ((BaseDialog) dialog).dismiss();
                finish();
            });

            DialogButton noButton = new DialogButton(getResources().getString(R.string.no), R.drawable.ic_baseline_close_24, new StayOnPageAction());

            ConfirmDialog confirmDialog = new ConfirmDialog(EditPackage.this, title, message, false, yesButton, noButton);
            confirmDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Asks for confirmation, then posts the rows of every group, changed or not, as one encrypted
     * JSON array under package_list.
     */
    public void onUpdateClick(View view) {
        String title = getResources().getString(R.string.update_package);
        String message = getResources().getString(R.string.are_you_sure_you_want_to_update);
        DialogButton yesButton = new DialogButton(getResources().getString(R.string.yes), R.drawable.ic_baseline_check_30, dialog -> {
            ((BaseDialog) dialog).dismiss();

            HashMap<String, String> data = new HashMap<>();

            JSONArray array = new JSONArray();
            try {
                for (int i = 0; i < serviceGroups.size(); i++) {
                    ArrayList<PackageDetails> packageDetails = serviceGroups.get(i).details;
                    for (int j = 0; j < packageDetails.size(); j++) {
                        PackageDetails temp = packageDetails.get(j);
                        // Each row is sent as its details_id plus status, commission_surcharge,
                        // type and is_flat_percent; operator, service and the own-rate fields are
                        // not sent.
                        JSONObject object = new JSONObject();

                        object.put("details_id", temp.getDetails_id());
                        object.put("status", temp.getStatus());
                        object.put("commission_surcharge", temp.getCommission_surcharge());
                        object.put("type", temp.getType());
                        object.put("is_flat_percent", temp.getIs_flat_percent());
                        array.put(object);
                    }
                }
            } catch (Exception e) {
                // If building a row throws, the rows added before it are still sent.
                e.printStackTrace();
            }
            data.put("package_list", AppHelper.encryptString(array.toString()));

            // Set before execute so that onResponse treats the reply as an update status.
            mode = updateMode;
            new ApiRequest(EditPackage.this, EditPackage.this, ApiUrls.UPDATE_PACKAGE, data, EditPackage.this, true).execute();
        });

        // No only closes the dialog, and nothing is sent.
        DialogButton noButton = new DialogButton(getResources().getString(R.string.no), R.drawable.ic_baseline_close_24, new CancelUpdateAction());

        ConfirmDialog confirmDialog = new ConfirmDialog(EditPackage.this, title, message, false, yesButton, noButton);
        confirmDialog.show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * One service with all the package detail rows that share its service id; status supplies the
     * name and id shown in the list.
     */
    public final class ServiceGroup {

        public ServiceStatus status;
        public ArrayList<PackageDetails> details;

        public ServiceGroup(ServiceStatus status, ArrayList<PackageDetails> details) {
            this.status = status;
            this.details = details;
        }
    }

    /**
     * Lists one row per ServiceGroup with the service name, an icon chosen by service id, and a
     * marker when the group's index is in changedGroups.
     */
    public final class ServiceAdapter extends ArrayAdapter<ServiceGroup> {

        public Context context;
        public int layoutRes;
        public ArrayList<ServiceGroup> groups;

        public ServiceAdapter(Context context, ArrayList<ServiceGroup> groups) {
            super(context, R.layout.edit_package_view, groups);
            this.context = context;
            this.layoutRes = R.layout.edit_package_view;
            this.groups = groups;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call.
            View view = LayoutInflater.from(this.context).inflate(this.layoutRes, null);

            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            TextView textView = (TextView) view.findViewById(R.id.textView);
            ImageView ivChanged = (ImageView) view.findViewById(R.id.ivChanges);

            final ServiceGroup group = groups.get(position);
            final ServiceStatus status = group.status;
            textView.setText(status.getService_name());

            // position equals the group's index in serviceGroups because the adapter wraps that
            // same list, and changedGroups stores those indices.
            if(changedGroups.contains(position)) {
                ivChanged.setVisibility(View.VISIBLE);
            } else {
                ivChanged.setVisibility(View.GONE);
            }

            // A service id that is not an integer leaves id at 0, which matches no case, so the
            // image keeps whatever the layout sets.
            int id = 0;
            try {
                id = Integer.parseInt(group.status.getService_id());
            } catch (Exception ignored) { }
            // Maps numeric service ids to icons. 9 and 27 share one icon, as do 16 and 29. Ids
            // with no case keep the layout's image.
            switch (id) {
                case 1:
                    imageView.setImageResource(R.drawable.ic_baseline_phone_iphone_24);
                    break;
                case 2:
                    imageView.setImageResource(R.drawable.ic_postpaid);
                    break;
                case 3:
                    imageView.setImageResource(R.drawable.ic_datacard);
                    break;
                case 4:
                    imageView.setImageResource(R.drawable.ic_dth);
                    break;
                case 5:
                    imageView.setImageResource(R.drawable.ic_landline);
                    break;
                case 6:
                    imageView.setImageResource(R.drawable.ic_electricity);
                    break;
                case 7:
                    imageView.setImageResource(R.drawable.gas);
                    break;
                case 8:
                    imageView.setImageResource(R.drawable.insurance);
                    break;
                case 9:
                case 27:
                    imageView.setImageResource(R.drawable.ic_money_transfer);
                    break;
                case 10:
                    imageView.setImageResource(R.drawable.brodband);
                    break;
                case 11:
                    imageView.setImageResource(R.drawable.ic_baseline_credit_card_40);
                    break;
                case 12:
                    imageView.setImageResource(R.drawable.ic_loan);
                    break;
                case 13:
                    imageView.setImageResource(R.drawable.tv);
                    break;
                case 14:
                    imageView.setImageResource(R.drawable.water);
                    break;
                case 15:
                    imageView.setImageResource(R.drawable.sample_pan_card);
                    break;
                case 16:
                case 29:
                    imageView.setImageResource(R.drawable.aeps);
                    break;
                case 17:
                    imageView.setImageResource(R.drawable.ic_transaction_history);
                    break;
                case 18:
                    imageView.setImageResource(R.drawable.ic_google_play_store);
                    break;
                case 19:
                    imageView.setImageResource(R.drawable.ic_fastag_1);
                    break;
                case 20:
                    imageView.setImageResource(R.drawable.ic_utilities_payments);
                    break;
                case 21:
                    imageView.setImageResource(R.drawable.ic_baseline_card_giftcard_24);
                    break;
                case 22:
                    imageView.setImageResource(R.drawable.ic_baseline_train_24);
                    break;
                case 23:
                    imageView.setImageResource(R.drawable.ic_vip_number);
                    break;
                case 24:
                    imageView.setImageResource(R.drawable.ic_baseline_traffic_24);
                    break;
                case 25:
                    imageView.setImageResource(R.drawable.ic_baseline_account_balance_wallet_24);
                    break;
                case 26:
                    imageView.setImageResource(R.drawable.ic_dth_connection);
                    break;
                case 28:
                    imageView.setImageResource(R.drawable.micro_atm_icon);
                    break;
                case 30:
                    imageView.setImageResource(R.drawable.ic_baseline_fingerprint_24);
                    break;
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens this group's rows for editing with request code 1; edits come back
                    // only through a RESULT_OK result handled in onActivityResult.
                    Intent intent = new Intent(context, EditPackageDetails.class);
                    intent.putExtra("ServiceID", status.getService_id());
                    intent.putExtra("ServiceName", status.getService_name());
                    intent.putExtra("PackageList", group.details);
                    startActivityForResult(intent, 1);
                }
            });

            ViewUtils.applyStyle(view);

            return view;
        }
    }
}
