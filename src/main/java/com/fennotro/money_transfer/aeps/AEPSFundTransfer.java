/*
 * Collects an AePS bank transfer for a beneficiary passed in by Intent, validates it and posts it
 * to the server. onCreate fills the beneficiary fields and the two-entry mode list.
 * onTransferClick checks beneficiary, mode and amount, then asks for confirmation, and its Yes
 * button launches EnterPIN under request code 9874. onActivityResult submits the form through
 * ApiRequest only when that PIN screen returns OK with a true Status extra. onResponse then shows
 * the server message and closes the screen on status 1 or 3, with the beneficiary field being the
 * state that links these steps.
 */
package com.fennotro.money_transfer.aeps;

import app.click.FormUtils;
import app.click.InputHelper;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.EnterPIN;
import com.fennotro.data.AEPSBeneficiary;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import dialogs.ActionDialog;
import dialogs.ConfirmDialog;
import dialogbase.DialogHost;
import dialogmodel.DialogButton;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ViewUtils;

public class AEPSFundTransfer extends AppCompatActivity implements ResponseListener {

    public TextInputEditText beneficiaryNameField, ifscField, accountNumberField, bankNameField, amountField;

    public Button transferButton;

    /**
     * Set only from the Beneficiary extra in onCreate and null otherwise; onTransferClick stops
     * while it is null, so the PIN step is only reached with a beneficiary set.
     */
    public AEPSBeneficiary beneficiary;

    public AutoCompleteTextView modeDropdown;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PIN confirmed: submit the transfer
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null && InputHelper.getBooleanExtra(data, "Status", false)) {
            // Values are read from the fields at submit time, so they reflect what is on screen
            // now; beneficiary_code and mode go through AppHelper.encryptString, the rest through
            // InputHelper.putFieldParam.
            HashMap<String, String> params = new HashMap<>();
            InputHelper.putFieldParam(amountField, params, "amount");
            String URL = ApiUrls.aepsTransferUrl;
            InputHelper.putFieldParam(bankNameField, params, "bank_name");
            params.put("beneficiary_code", AppHelper.encryptString(beneficiary.getBeneficiary_id()));
            InputHelper.putFieldParam(beneficiaryNameField, params, "bene_name");
            InputHelper.putFieldParam(accountNumberField, params, "account_number");
            InputHelper.putFieldParam(ifscField, params, "ifsc");
            params.put("mode", AppHelper.encryptString(modeDropdown.getText().toString().trim()));
            // This activity is passed as context and as the ResponseListener, so the reply arrives
            // in onResponse.
            new ApiRequest(this, this, URL, params, this, Boolean.TRUE).execute();
        }
    }

    /**
     * Checks run in the order beneficiary, then mode, then amount, and only the first failure is
     * reported to the user.
     */
    public void onTransferClick(View view) {
        Boolean isValidate;
        BigDecimal parseInput;
        try {
            // Blank or non-numeric text, e.g. "12a", becomes zero, so it fails the amount check
            // below instead of throwing.
            parseInput = new BigDecimal(amountField.getText().toString().trim());
        } catch (Exception e) {
            parseInput = BigDecimal.ZERO;
        }

        if (beneficiary == null) {
            isValidate = Boolean.FALSE;
            AppHelper.showToast(this, getResources().getString(R.string.please_select_beneficiary));
        } else  if (!FormUtils.textEquals(modeDropdown, "")) {
            // compareTo returns -1, 0 or 1, so "less than 1" rejects zero and negatives: "0" gives
            // 0 and "-5" gives -1, both flagged, while "100" gives 1 and passes.
            if (parseInput.compareTo(BigDecimal.ZERO) < 1) {
                isValidate = Boolean.FALSE;
                amountField.setError(getResources().getString(R.string.please_enter_amount));
                amountField.requestFocus();
            } else {
                isValidate = Boolean.TRUE;
            }
        } else {
            isValidate = Boolean.FALSE;
            AppHelper.showToast(this, getResources().getString(R.string.please_select_mode));
        }

        if (isValidate) {
            String title = getResources().getString(R.string.transfer);
            String message = getResources().getString(R.string.are_you_sure_you_want_to_transfer);
            String yesText = getResources().getString(R.string.yes);
            ConfirmDialog confirmDialog = new ConfirmDialog(
                    this,
                    title,
                    message,
                    false,
                    new DialogButton(yesText, R.drawable.ic_baseline_check_30, new ActionDialog.DialogActionListener() {
                        @Override
                        public final void onAction(DialogHost dialogHost) {
                            ((ActionDialog) dialogHost).dismiss();
                            // The dialog is dismissed first; the PIN result returns to
                            // onActivityResult under 9874, and the extras tell EnterPIN which
                            // service it is confirming.
                            Intent intent = new Intent(AEPSFundTransfer.this, EnterPIN.class);
                            intent.putExtra("isRecharge", true);
                            intent.putExtra("ServiceType", "AePS Transfer");
                            startActivityForResult(intent, 9874);
                        }
                    }),
                    new DialogButton(
                            getResources().getString(R.string.no),
                            R.drawable.ic_baseline_close_24,
                            new CancelClickListener()
                    )
            );
            confirmDialog.show();
        }
    }

    @Override
    public final void onResponse(String response, boolean isError) {
        // Error replies are not handled here; on success both status and message must be present,
        // otherwise the JSONException is caught and printed with no toast.
        if (!isError) {
            try {
                JSONObject json = new JSONObject(response);
                String getStatus = json.getString("status");
                String getMessage = json.getString("message");
                AppHelper.showToast(this, getMessage);
                // Statuses 1 and 3 close the screen; any other status shows the message and leaves
                // the form open for another try.
                if (getStatus.equals("1") || getStatus.equals("3")) {
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_a_e_p_s_fund_transfer);
        getSupportActionBar().setTitle(R.string.transfer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        this.beneficiaryNameField = findViewById(R.id.txtBeneficiaryName);
        this.ifscField = findViewById(R.id.txtIFSCCode);
        this.accountNumberField = findViewById(R.id.txtAccountNumber);
        this.bankNameField = findViewById(R.id.txtBeneficiaryBank);
        this.transferButton = findViewById(R.id.btnTransfer);
        this.modeDropdown = findViewById(R.id.txtMode);
        this.amountField = findViewById(R.id.txtAmount);

        TextInputLayout bankNameInput = findViewById(R.id.txtIpBeneficiaryBank);
        // Tapping the field opens the list at once, so the choices appear without typing.
        this.modeDropdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                modeDropdown.showDropDown();
            }
        });
        // The mode list holds exactly the IMPS and NEFT strings, and the chosen text is what is
        // sent as mode on submit.
        ArrayList arrayList = new ArrayList();
        arrayList.add(getResources().getString(R.string.imps));
        arrayList.add(getResources().getString(R.string.neft));
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, R.layout.list_item, R.id.txt, arrayList);
        this.modeDropdown.setAdapter(arrayAdapter);
        Intent intent = getIntent();
        // Without this extra the fields stay empty and beneficiary stays null.
        if (intent.hasExtra("Beneficiary")) {
            AEPSBeneficiary beneficiary2 = (AEPSBeneficiary) intent.getSerializableExtra("Beneficiary");
            this.beneficiary = beneficiary2;
            this.beneficiaryNameField.setText(beneficiary2.getBeneficiary_name());
            this.ifscField.setText(this.beneficiary.getIfsc_code());
            this.accountNumberField.setText(this.beneficiary.getAccount_number());
            this.bankNameField.setText(this.beneficiary.getBank_name());
        }
        ViewUtils.setupButton(this.transferButton);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up behaves like Back, returning to the previous screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
