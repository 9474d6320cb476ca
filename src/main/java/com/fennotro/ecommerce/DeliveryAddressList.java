/*
 * Shows the user's saved delivery addresses in a list and lets them add, edit, delete or, in
 * billing mode, pick one. loadAddresses shows the shimmer placeholder and fetches the list, and
 * onResponse turns the JSON into Address objects, default address first, before handing them to
 * AddressAdapter. Each row's edit icon and the add button open AddNewAddress under request code
 * 1234, and onActivityResult reloads after either returns RESULT_OK. Deleting goes through a
 * confirm dialog and a request whose reply lands in the adapter's own onResponse, which reloads on
 * success. When the activity is started with isBillingView true, tapping a row hands that address
 * back to the caller and closes.
 */
package com.fennotro.ecommerce;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.ecommerce.data.Address;
import com.sr_plus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import dialogs.ActionDialog;
import dialogs.ConfirmDialog;

import dialogbase.DialogHost;

import dialogmodel.DialogButton;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ResponseStatus;

public class DeliveryAddressList extends AppCompatActivity implements ResponseListener {

    public final static int DEFAULT_POSITION = 0;
    public RoundRectView addNewButton;
    public ListView addressListView;
    public ShimmerFrameLayout shimmerView;
    /**
     * Boxed flag read by every row click; it stays false unless the launching intent carries the
     * isBillingView extra.
     */
    public Boolean isBillingView = false;

    /**
     * Swaps the list for the shimmer placeholder before the request so stale rows are hidden while
     * loading; onResponse reverses this on both success and error. Runs at start, after a
     * successful add or edit, and after a successful delete.
     */
    public final void loadAddresses() {
        shimmerView.setVisibility(View.VISIBLE);
        addressListView.setVisibility(View.GONE);
        HashMap<String, String> params = new HashMap<>();
        // No parameters are sent, and this activity is both context and listener, so the reply
        // comes to onResponse below.
        ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.ADDRESS_LIST, params, this, false);
        apiRequest.execute();
    }

    @Override
    public final void onResponse(String response, boolean isError) {
        if (!isError) {

            // The list is filled inside the try, so if parsing throws part way, the entries added
            // before the failure are still shown; if the default address itself fails, the list is
            // shown empty.
            final ArrayList<Address> addressArrayList = new ArrayList<>();
            try {
                JSONObject responseOBJ = new JSONObject(response);

                // Default Address
                JSONObject defaultAddress = responseOBJ.getJSONObject("default_address");
                String firstName = defaultAddress.getString("first_name");
                String lastName = defaultAddress.getString("last_name");
                String address = defaultAddress.getString("address");
                String village = defaultAddress.getString("village");
                String taluka = defaultAddress.getString("taluka");
                String district = defaultAddress.getString("district");
                String state = defaultAddress.getString("state");
                String pinCode = defaultAddress.getString("pincode");
                String mobileNumber = defaultAddress.getString("mobile");
                // The default address gets the id "-1", which getView uses to hide its edit and
                // delete icons. The names are joined with a space and the street with the village,
                // e.g. "Hill Road" and "Village X" become "Hill Road, Village X". Taluka fills the
                // slot that the loop below fills with city.
                addressArrayList.add(new Address("-1",
                        firstName + " " + lastName, mobileNumber, address + ", " + village,
                        taluka, district, state, pinCode));

                // Other Addresses
                JSONArray addresses = responseOBJ.getJSONArray("address");
                // Each saved address keeps the id the server gave it, so edit and delete stay
                // available for these rows; a missing key in any entry ends parsing at that entry.
                for (int i = 0; i < addresses.length(); i++) {
                    JSONObject addressOBJ = addresses.getJSONObject(i);
                    final String addressId = addressOBJ.getString("address_id");
                    final String name = addressOBJ.getString("name");
                    final String addressLine = addressOBJ.getString("address");
                    final String city = addressOBJ.getString("city");
                    final String district_s = addressOBJ.getString("district");
                    final String state_s = addressOBJ.getString("state");
                    final String pincode = addressOBJ.getString("pincode");
                    final String mobile = addressOBJ.getString("mobile_number");
                    addressArrayList.add(new Address(addressId, name, mobile, addressLine, city, district_s, state_s, pincode));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A new adapter is built on every successful response, so a reload replaces the whole
            // list rather than merging into it.
            AddressAdapter adapter = new AddressAdapter(this, addressArrayList);
            addressListView.setAdapter(adapter);
            shimmerView.setVisibility(View.GONE);
            addressListView.setVisibility(View.VISIBLE);
        } else {
            // On error the previous adapter, if any, stays in place; only the placeholder is
            // dropped and a message shown.
            shimmerView.setVisibility(View.GONE);
            addressListView.setVisibility(View.VISIBLE);
            AppHelper.showToast(DeliveryAddressList.this, getResources().getString(R.string.unable_to_execute_request));
        }
    }

    /**
     * Binds each Address to an address_view row and also serves as the listener for delete
     * requests, so delete replies come back to its onResponse rather than the activity's.
     */
    public final class AddressAdapter extends ArrayAdapter<Address> implements ResponseListener {

        public Context context;
        public int layoutId;
        public ArrayList<Address> addresses;

        public AddressAdapter(Context context, ArrayList<Address> addresses) {
            super(context, R.layout.address_view, addresses);
            this.context = context;
            this.layoutId = R.layout.address_view;
            this.addresses = addresses;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call instead of reusing convertView, so the icons
            // hidden for the default address below never carry over to other rows and no
            // visibility reset is needed.
            convertView = LayoutInflater.from(context).inflate(layoutId, null);

            ImageView ivEdit = convertView.findViewById(R.id.ivEdit);
            ImageView ivDelete = convertView.findViewById(R.id.ivDelete);

            TextView tvName = convertView.findViewById(R.id.tvName);
            TextView tvAddress = convertView.findViewById(R.id.tvAddress);
            TextView tvMobileNumber = convertView.findViewById(R.id.tvMobileNumber);

            final Address address = addresses.get(position);
            tvName.setText(address.getName());
            tvMobileNumber.setText(address.getMobileNumber());
            // Shown as address, city, district - pincode. For the default entry, address already
            // holds "street, village" and city holds the taluka, giving e.g. "Hill Road, Village
            // X, Taluka Y, District Z - 123456".
            tvAddress.setText(address.getAddress() + ", " + address.getCity() + ", " + address.getDistrict() + " - " + address.getPincode());

            ivEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Edit sends the whole Address under "address" with isEdit true. It shares
                    // request code 1234 with the add button, so onActivityResult reloads after
                    // either one.
                    Intent intent = new Intent(DeliveryAddressList.this, AddNewAddress.class);
                    intent.putExtra("isEdit", true);
                    intent.putExtra("address", address);
                    startActivityForResult(intent, 1234);
                }
            });

            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String title = DeliveryAddressList.this.getResources().getString(R.string.confirmation);
                    String message = DeliveryAddressList.this.getResources().getString(R.string.are_you_sure_you_want_to_delete);
                    String primaryButtonText = DeliveryAddressList.this.getResources().getString(R.string.delete);
                    // Only the Delete button starts the request: the dialog is dismissed first,
                    // then the address id, passed through AppHelper.encryptString, is posted.
                    DialogButton primaryButton = new DialogButton(primaryButtonText, R.drawable.ic_baseline_delete_24, new ActionDialog.DialogActionListener() {
                        @Override
                        public void onAction(DialogHost host) {
                            // The cast assumes the host given to the listener is an ActionDialog.
                            ActionDialog actionDialog = (ActionDialog) host;
                            actionDialog.dismiss();

                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("address_id", AppHelper.encryptString(address.getAddressId()));

                            // AddressAdapter.this is the listener, so the outcome is handled by
                            // the adapter's onResponse below.
                            ApiRequest apiRequest = new ApiRequest(context, DeliveryAddressList.this, ApiUrls.DELETE_ADDRESS, params, AddressAdapter.this, true);
                            apiRequest.execute();
                        }
                    });
                    String secondaryButtonText = DeliveryAddressList.this.getResources().getString(R.string.cancel);
                    // Cancel only closes the dialog through the shared DismissDialogAction.
                    DialogButton secondaryButton = new DialogButton(secondaryButtonText, R.drawable.ic_baseline_close_24, new DismissDialogAction());

                    ConfirmDialog confirmationDialog = new ConfirmDialog(DeliveryAddressList.this, title, message, false, primaryButton, secondaryButton);
                    confirmationDialog.show();
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Outside billing mode a row tap does nothing. In billing mode the tapped
                    // Address is put on the result intent and the activity finishes, returning it
                    // to whichever screen started it for a result.
                    if (isBillingView) {
                        Intent intent = new Intent(DeliveryAddressList.this, BillingInformation.class);
                        intent.putExtra("address", address);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });

            // The "-1" id marks the default address built in onResponse, which can't be edited or
            // deleted from here.
            if (address.getAddressId().equals("-1")) {
                ivEdit.setVisibility(View.GONE);
                ivDelete.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Compares the raw body with the SUCCESS and FAILURE status strings. Success shows a toast
         * and reloads the list, failure only shows a toast, and an error or any other body is
         * ignored silently.
         */
        @Override
        public final void onResponse(String response, boolean isError) {
            if (!isError) {
                if (response.equals(ResponseStatus.SUCCESS.toString())) {
                    AppHelper.showToast(context, getResources().getString(R.string.address_deleted_successfully));
                    loadAddresses();
                } else if (response.equals(ResponseStatus.FAILURE.toString())) {
                    AppHelper.showToast(context, getResources().getString(R.string.failed_to_delete_address));
                }
            }
        }
    }

    /**
     * Only request code 1234 with RESULT_OK triggers a reload; a cancelled add or edit leaves the
     * list as it is.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            loadAddresses();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_address_list);

        getSupportActionBar().setTitle(R.string.delivery_address);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // These views must be bound before loadAddresses runs at the end, since it changes
        // shimmerView and addressListView right away.
        addNewButton = findViewById(R.id.addNew);
        addressListView = findViewById(R.id.lvAddress);
        shimmerView = (ShimmerFrameLayout) findViewById(R.id.shimmer_delivery_address_view);

        final Intent intent = getIntent();
        if (intent.hasExtra("isBillingView")) {
            isBillingView = intent.getBooleanExtra("isBillingView", false);
        }

        addNewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DeliveryAddressList.this, AddNewAddress.class);
                startActivityForResult(intent, 1234);
            }
        });

        // The first fetch happens on every creation of the activity.
        loadAddresses();
    }

    /**
     * Up navigation behaves like the back button, then defers to the default handling.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
