/*
 * Screen for editing one operator's commission entry inside a package, received as a
 * PackageDetails extra and returned to the caller with its changes. onCreate shows the user's own
 * rate read-only, formatted as a percentage or rupee amount, and pre-selects the radio buttons for
 * the given type, flat or percent basis and status. onOkClick parses both amounts and rejects a
 * given value that goes past the user's own when the type and basis match. It then writes the
 * given amount, type, basis and status back into the same PackageDetails object and returns it
 * with RESULT_OK. No network request is made here.
 */
package com.fennotro.other_services.create_package;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import app.core.CommissionType;
import app.core.FlatPercentType;
import app.core.StatusType;
import app.core.ViewUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.data.PackageDetails;
import com.sr_plus.R;

import java.math.BigDecimal;

public class EditCommission extends AppCompatActivity {

    public TextInputLayout txtIpCommission;
    public TextInputEditText txtCommission, txtGivenCommission;
    public RadioButton rbCommission, rbSurcharge, rbPercent, rbFlat, rbActive, rbDeactive;
    public Button btnOk;
    /**
     * Entry passed in by the caller, changed in place by onOkClick and sent back as the result;
     * null when the intent has no PackageDetails extra.
     */
    public PackageDetails packageDetails;
    public TextInputLayout txtIpGivenCommission;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_commission);

        getSupportActionBar().setTitle(R.string.edit_package);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        txtIpCommission = findViewById(R.id.txtIpCommission);
        txtCommission = findViewById(R.id.txtCommission);
        txtGivenCommission = findViewById(R.id.txtGivenCommission);
        rbCommission = findViewById(R.id.rbCommission);
        rbSurcharge = findViewById(R.id.rbSurcharge);
        rbPercent = findViewById(R.id.rbPercent);
        rbFlat = findViewById(R.id.rbFlat);
        rbActive = findViewById(R.id.rbActive);
        rbDeactive = findViewById(R.id.rbDeactive);
        btnOk = findViewById(R.id.btnOk);
        txtIpGivenCommission = findViewById(R.id.txtIpGivenCommission);

        Intent intent = getIntent();
        if (intent.hasExtra("PackageDetails")) {
            packageDetails = (PackageDetails) intent.getSerializableExtra("PackageDetails");

            getSupportActionBar().setSubtitle(packageDetails.getOperator_name());

            // The self fields describe the user's own rate; its type decides whether the read-only
            // field is titled commission or surcharge.
            if (packageDetails.getSelf_type().equals(String.valueOf(CommissionType.COMMISSION))) {
                txtIpCommission.setHint(getResources().getString(R.string.commission));
            } else if (packageDetails.getSelf_type().equals(String.valueOf(CommissionType.SURCHARGE))) {
                txtIpCommission.setHint(getResources().getString(R.string.surcharge));
            }

            String strCommission = "";

            // Example: own value 2.5 with percent basis shows as "2.5 %", and with flat basis as
            // the rupee string, a space, then 2.5; an unknown basis leaves the field empty.
            if (packageDetails.getSelf_flat_percent().equals(String.valueOf(FlatPercentType.PERCENT))) {
                strCommission = packageDetails.getSelf_commission() + " %";
            } else if (packageDetails.getSelf_flat_percent().equals(String.valueOf(FlatPercentType.FLAT))) {
                strCommission = getResources().getString(R.string.rupee) + " " + packageDetails.getSelf_commission();
            }

            txtCommission.setText(strCommission);
            // The given amount is the editable value and the only one onOkClick validates.
            txtGivenCommission.setText(packageDetails.getCommission_surcharge());

            // Given type, basis and status each check at most one radio button; an unknown code
            // leaves that group unchecked, which onOkClick later turns into 0.
            if (packageDetails.getType().equals(String.valueOf(CommissionType.COMMISSION))) {
                rbCommission.setChecked(true);
                txtIpGivenCommission.setHint(getResources().getString(R.string.given_commission));
            } else if (packageDetails.getType().equals(String.valueOf(CommissionType.SURCHARGE))) {
                rbSurcharge.setChecked(true);
                txtIpGivenCommission.setHint(getResources().getString(R.string.given_surcharge));
            }

            if (packageDetails.getIs_flat_percent().equals(String.valueOf(FlatPercentType.PERCENT))) {
                rbPercent.setChecked(true);
            } else if (packageDetails.getIs_flat_percent().equals(String.valueOf(FlatPercentType.FLAT))) {
                rbFlat.setChecked(true);
            }

            if (packageDetails.getStatus().equals(String.valueOf(StatusType.ACTIVE))) {
                rbActive.setChecked(true);
            } else if (packageDetails.getStatus().equals(String.valueOf(StatusType.DEACTIVE))) {
                rbDeactive.setChecked(true);
            }
        }

        ViewUtils.setupButton(btnOk);
    }

    /**
     * The action bar's up arrow behaves like the back button, so no result is set.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onOkClick(View v) {
        Boolean cancel = false;

        // A missing or non-numeric own commission counts as zero.
        BigDecimal self_commission;
        try {
            self_commission = new BigDecimal(packageDetails.getSelf_commission());
        } catch (Exception e) {
            self_commission = BigDecimal.ZERO;
        }

        BigDecimal given_commission;
        // Empty or non-numeric input becomes zero, so a blank field passes as zero unless the
        // surcharge check below rejects it.
        try {
            given_commission = new BigDecimal(txtGivenCommission.getText().toString().trim());
        } catch (Exception e) {
            given_commission = BigDecimal.ZERO;
        }

        // 0 marks that neither radio button in the group is checked.
        String type = "0";
        if (rbCommission.isChecked()) {
            type = String.valueOf(CommissionType.COMMISSION);
        } else if (rbSurcharge.isChecked()) {
            type = String.valueOf(CommissionType.SURCHARGE);
        }

        String is_flat_percent = "0";
        if (rbPercent.isChecked()) {
            is_flat_percent = String.valueOf(FlatPercentType.PERCENT);
        } else if (rbFlat.isChecked()) {
            is_flat_percent = String.valueOf(FlatPercentType.FLAT);
        }

        // Given value may not exceed own commission nor go below own surcharge
        if (packageDetails.getSelf_type().equals(type) && packageDetails.getSelf_flat_percent().equals(is_flat_percent)) {
            // The check runs only when the given type and basis equal the user's own; for example,
            // an own percent commission with a flat given value is not compared. compareTo ignores
            // scale, so 2.50 against 2.5 gives 0, and own percent commission 2.5 with given 3
            // gives 1 and is rejected.
            if (type.equals(String.valueOf(CommissionType.COMMISSION)) && given_commission.compareTo(self_commission) == 1) {
                cancel = true;
                txtGivenCommission.setError(getResources().getString(R.string.commission_message));
                txtGivenCommission.requestFocus();
            } else if (type.equals(String.valueOf(CommissionType.SURCHARGE)) && given_commission.compareTo(self_commission) == -1) {
                // Surcharge case: own flat surcharge 10 with given 8 gives -1 and is rejected,
                // while 10 or more passes.
                cancel = true;
                txtGivenCommission.setError(getResources().getString(R.string.surcharge_message));
                txtGivenCommission.requestFocus();
            }
        }

        if (!cancel) {
            BigDecimal commission;
            try {
                // Parsed the same way as given_commission, so an invalid entry is stored as 0.
                commission = new BigDecimal(txtGivenCommission.getText().toString().trim());
            } catch (Exception e) {
                commission = BigDecimal.ZERO;
            }
            // Normalised text, for example 2.50 becomes 2.5 and 10.00 becomes 10.
            packageDetails.setCommission_surcharge(commission.stripTrailingZeros().toPlainString());

            // Type and basis are read again from the same radio buttons and stored on the entry.
            type = "0";
            if (rbCommission.isChecked()) {
                type = String.valueOf(CommissionType.COMMISSION);
            } else if (rbSurcharge.isChecked()) {
                type = String.valueOf(CommissionType.SURCHARGE);
            }
            packageDetails.setType(type);

            is_flat_percent = "0";
            if (rbPercent.isChecked()) {
                is_flat_percent = String.valueOf(FlatPercentType.PERCENT);
            } else if (rbFlat.isChecked()) {
                is_flat_percent = String.valueOf(FlatPercentType.FLAT);
            }
            packageDetails.setIs_flat_percent(is_flat_percent);

            // Status is not validated; it is stored as selected, or 0 if neither button is
            // checked.
            String status = "0";
            if (rbActive.isChecked()) {
                status = String.valueOf(StatusType.ACTIVE);
            } else if (rbDeactive.isChecked()) {
                status = String.valueOf(StatusType.DEACTIVE);
            }
            packageDetails.setStatus(status);

            // The edited object goes back under the same PackageDetails key it arrived with; the
            // intent serves only as result data.
            Intent intent = new Intent(EditCommission.this, EditPackageDetails.class);
            intent.putExtra("PackageDetails", packageDetails);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
