/*
 * Shows the commission rows of one service in a package and collects edits to them. onCreate reads
 * the service id, name and row list from the intent and lists the rows with CommissionAdapter.
 * Each row's edit button opens EditCommission with request code 1111, and the returned row
 * replaces the one with the same details_id. onProceedClick hands the whole list and the service
 * id back to the caller with RESULT_OK and closes.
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

import com.fennotro.data.PackageDetails;
import com.sr_plus.R;

import java.util.ArrayList;

import androidx.core.content.ContextCompat;
import app.core.AppHelper;
import app.core.CommissionType;
import app.core.FlatPercentType;
import app.core.StatusType;
import app.core.ViewUtils;

public class EditPackageDetails extends AppCompatActivity {

    public ListView listView;
    public Button proceedButton;

    public String serviceId;
    /**
     * Starts empty and stays empty when any of the three extras is missing; in that case
     * proceeding does nothing.
     */
    public ArrayList<PackageDetails> details = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_package_details);

        getSupportActionBar().setTitle(R.string.edit_package);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        listView = (ListView) findViewById(R.id.lvCommission);
        proceedButton = (Button) findViewById(R.id.btnProceed);

        Intent intent = getIntent();
        // All three extras must be present; otherwise no adapter is set.
        if(intent.hasExtra("ServiceID") && intent.hasExtra("PackageList") && intent.hasExtra("ServiceName")) {
            serviceId = intent.getStringExtra("ServiceID");
            String serviceName = intent.getStringExtra("ServiceName");
            details = (ArrayList<PackageDetails>) intent.getSerializableExtra("PackageList");
            getSupportActionBar().setTitle(serviceName);

            CommissionAdapter adapter = new CommissionAdapter(EditPackageDetails.this, details);
            listView.setAdapter(adapter);
        }

        ViewUtils.applyStyle(proceedButton);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Replaces the row whose details_id matches the returned one: a returned row with id "12"
        // overwrites the entry holding "12". A returned row with no match is dropped.
        if (requestCode == 1111 && resultCode == RESULT_OK && data != null) {
            PackageDetails pd = (PackageDetails) data.getSerializableExtra("PackageDetails");
            String details_id = pd.getDetails_id();
            int index = -1;
            for(int i = 0; i < details.size(); i++) {
                if(details.get(i).getDetails_id().equals(details_id)) {
                    index = i;
                    break;
                }
            }

            if (index > -1) {
                // The adapter wraps this same list, so notifyDataSetChanged is enough to show the
                // new values.
                details.set(index, pd);
                ((CommissionAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        }
    }

    /**
     * Does nothing while the list is empty. The intent only carries the result; setResult then
     * finish delivers the list and service id to the caller's onActivityResult, which looks up the
     * group by ServiceID.
     */
    public void onProceedClick(View view) {
        if(details.size() > 0) {
            Intent intent = new Intent(EditPackageDetails.this, EditPackage.class);
            intent.putExtra("PackageList", details);
            intent.putExtra("ServiceID", serviceId);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * One row per PackageDetails showing the operator, a status badge, its own rate and the rate
     * given onward, with an edit button.
     */
    public final class CommissionAdapter extends ArrayAdapter<PackageDetails> {

        public Context context;
        public int layoutRes;
        public ArrayList<PackageDetails> items;

        public CommissionAdapter(Context context, ArrayList<PackageDetails> items) {
            super(context, R.layout.commission_view, items);
            this.context = context;
            this.layoutRes = R.layout.commission_view;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(this.context).inflate(this.layoutRes, null);

            TextView tvOperator = (TextView) view.findViewById(R.id.tvOperator);
            TextView tvCommission = (TextView) view.findViewById(R.id.tvCommission);
            TextView tvCommissionLabel = (TextView) view.findViewById(R.id.tvCommissionLabel);
            TextView tvGivenCommission = (TextView) view.findViewById(R.id.tvGivenCommission);
            TextView tvGivenCommissionLabel = (TextView) view.findViewById(R.id.tvGivenCommissionLabel);
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            Button btnEdit = (Button) view.findViewById(R.id.btnEdit);
            TextView tvStatus = (TextView) view.findViewById(R.id.tvStatus);

            // This local details shadows the activity's details field; it is the row at position
            // and is what the edit button sends.
            PackageDetails details = items.get(position);

            tvOperator.setText(details.getOperator_name());
            AppHelper.loadBannerImage(context, imageView, details.getOperator_image());

            // Only ACTIVE and DEACTIVE statuses set the badge; any other value keeps the layout's
            // text and colours.
            if(details.getStatus().equals(StatusType.ACTIVE.toString())) {
                tvStatus.setText(R.string.active);
                tvStatus.setTextColor(ContextCompat.getColor(context, R.color.green));
                tvStatus.setBackgroundColor(ContextCompat.getColor(context, R.color.green_background));
            } else if(details.getStatus().equals(StatusType.DEACTIVE.toString())) {
                tvStatus.setText(R.string.deactive);
                tvStatus.setTextColor(ContextCompat.getColor(context, android.R.color.holo_red_dark));
                tvStatus.setBackgroundColor(ContextCompat.getColor(context, R.color.red_background));
            }

            if(details.getSelf_type().equals(CommissionType.COMMISSION.toString())) {
                tvCommissionLabel.setText(R.string.commission);
            } else if(details.getSelf_type().equals(CommissionType.SURCHARGE.toString())) {
                tvCommissionLabel.setText(R.string.surcharge);
            }

            // Formats the own rate by its flat/percent flag: "2.5" with PERCENT shows "2.5 %", and
            // with FLAT shows the rupee string, a space, then "2.5". Any other flag shows empty
            // text.
            String selfRate = "";
            if(details.getSelf_flat_percent().equals(FlatPercentType.PERCENT.toString())) {
                selfRate = details.getSelf_commission() + " %";
            } else if(details.getSelf_flat_percent().equals(FlatPercentType.FLAT.toString())) {
                selfRate = getResources().getString(R.string.rupee) + " " + details.getSelf_commission();
            }
            tvCommission.setText(selfRate);

            // Same label choice and formatting as above, applied to type, is_flat_percent and
            // commission_surcharge for the rate given onward.
            if(details.getType().equals(CommissionType.COMMISSION.toString())) {
                tvGivenCommissionLabel.setText(R.string.given_commission);
            } else if(details.getType().equals(CommissionType.SURCHARGE.toString())) {
                tvGivenCommissionLabel.setText(R.string.given_surcharge);
            }

            String rate = "";
            if(details.getIs_flat_percent().equals(FlatPercentType.PERCENT.toString())) {
                rate = details.getCommission_surcharge() + " %";
            } else if(details.getIs_flat_percent().equals(FlatPercentType.FLAT.toString())) {
                rate = getResources().getString(R.string.rupee) + " " + details.getCommission_surcharge();
            }
            tvGivenCommission.setText(rate);

            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Request code 1111 matches the check in onActivityResult.
                    Intent intent = new Intent(EditPackageDetails.this, EditCommission.class);
                    intent.putExtra("PackageDetails", details);
                    startActivityForResult(intent, 1111);
                }
            });

            ViewUtils.applyStyle(btnEdit);

            return view;
        }
    }
}
