/*
 * Shows the outcome of an activation request and lets the user start activating the services that
 * are still off. onCreate shows a button for each service that HomeActivity.serviceStatuses offers
 * and starts an activation status request. Its reply arrives in onLoginOutcome, which stores the
 * three activated flags, builds the success message, hides buttons for services already active,
 * and refreshes the menu so the AEPS status check can appear. Each service button reopens
 * MoneyTransferInstructions limited to that one service. The shared static status list is saved
 * and restored with the instance state.
 */
package com.fennotro.money_transfer;

import app.click.FormUtils;
import app.click.InputHelper;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import app.core.AepsStatusRequest;

import app.core.ActivationStatusRequest;
import com.fennotro.HomeActivity;
import com.fennotro.data.ServiceStatus;
import com.sr_plus.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.core.LoginOutcomeCallback;
import app.core.ViewUtils;

public class MoneyTransferRequest extends AppCompatActivity implements LoginOutcomeCallback {

    public Button okButton;
    public TextView messageText;
    public AppCompatButton dmtButton, aepsButton, matmButton;
    /**
     * Filled by onLoginOutcome and read again by onCreateOptionsMenu after invalidateOptionsMenu.
     */
    public Boolean dmtActivated = false, aepsActivated = false, matmActivated = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_transfer_request);

        getSupportActionBar().setTitle(R.string.banking);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        okButton = findViewById(R.id.btnOk);
        messageText = findViewById(R.id.text1);
        dmtButton = findViewById(R.id.btnDMT);
        aepsButton = findViewById(R.id.btnAEPS);
        matmButton = findViewById(R.id.btnMATM);

        HashMap<String, String> params = new HashMap<>();

        ActivationStatusRequest apiManager = new ActivationStatusRequest(MoneyTransferRequest.this, MoneyTransferRequest.this, params, MoneyTransferRequest.this);
        apiManager.execute();

        ViewUtils.setupButtons(okButton);

        // Visibility here depends on whether each service is offered; onLoginOutcome later hides
        // buttons by different status names once a service is active.
        if (ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("Money Transfer 2", HomeActivity.serviceStatuses)) {
            dmtButton.setVisibility(View.VISIBLE);
        } else {
            dmtButton.setVisibility(View.GONE);
        }
        if (ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("Aeps 2", HomeActivity.serviceStatuses)) {
            aepsButton.setVisibility(View.VISIBLE);
        } else {
            aepsButton.setVisibility(View.GONE);
        }
        if (ServiceStatus.getServiceStatus("Micro ATM", HomeActivity.serviceStatuses)) {
            matmButton.setVisibility(View.VISIBLE);
        } else {
            matmButton.setVisibility(View.GONE);
        }
    }

    /**
     * Finishes this screen and opens the instructions with DMTStatus=true, which there hides the
     * AEPS and MATM boxes; the AEPS and MATM handlers below work the same way for their own
     * service.
     */
    public void onDMTClick(View view) {
        finish();
        Intent intent = new Intent(MoneyTransferRequest.this, MoneyTransferInstructions.class);
        intent.putExtra("DMTStatus", true);
        startActivity(intent);
    }

    public void onAEPSClick(View view) {
        finish();
        Intent intent = new Intent(MoneyTransferRequest.this, MoneyTransferInstructions.class);
        intent.putExtra("AEPSStatus", true);
        startActivity(intent);
    }

    public void onMATMClick(View view) {
        finish();
        Intent intent = new Intent(MoneyTransferRequest.this, MoneyTransferInstructions.class);
        intent.putExtra("MATMStatus", true);
        startActivity(intent);
    }

    @Override
    public void onLoginOutcome(boolean dmt, boolean aeps, boolean matm) {
        dmtActivated = dmt;
        aepsActivated = aeps;
        matmActivated = matm;

        // Makes the menu rebuild, so onCreateOptionsMenu sees the new aepsActivated value.
        invalidateOptionsMenu();

        // Joins the names of the activated services with "/" in DMT, AEPS, MATM order. For
        // example, aeps and matm alone give "AEPS name/Micro ATM name". With none activated, an
        // empty string goes into the message.
        String services = "";

        if (dmtActivated) {
            services = getResources().getString(R.string.domestic_money_transfer);
        }
        if (aepsActivated) {
            if (!services.equals("")) {
                services = FormUtils.concat(services, "/");
            }
            services = InputHelper.buildStringBuilder(services).append(getResources().getString(R.string.aadhaar_enabled_payment_system)).toString();
        }
        if (matmActivated) {
            if (!services.equals("")) {
                services = FormUtils.concat(services, "/");
            }
            services = InputHelper.buildStringBuilder(services).append(getResources().getString(R.string.micro_atm)).toString();
        }

        String message = getResources().getString(R.string.activation_request_submitted_successfully, services);
        messageText.setText(message);

        // A button is hidden if its service was just reported active or if one of its live-status
        // names is on, so only services still needing activation stay clickable.
        if (dmtActivated || ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("TELDEVIK_DMT", HomeActivity.serviceStatuses)) {
            dmtButton.setVisibility(View.GONE);
        }
        if (aepsActivated || ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatuses)) {
            aepsButton.setVisibility(View.GONE);
        }
        if (matmActivated || ServiceStatus.getServiceStatus("MATM", HomeActivity.serviceStatuses)) {
            matmButton.setVisibility(View.GONE);
        }
    }

    public void onOkClick(View view) {
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.money_transfer_menu, menu);
        MenuItem checkAEPSStatus = menu.findItem(R.id.miCheckAEPSStatus);

        // The status check is hidden when "AePS" is already live. It is shown only when aeps was
        // activated here and only TELDEVIK_AEPS, or neither status, is live; otherwise the XML
        // default applies.
        if (aepsActivated || ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses) || ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatuses)) {
            if (ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)) {
                checkAEPSStatus.setVisible(false);
            } else if (aepsActivated) {
                checkAEPSStatus.setVisible(true);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.miCheckAEPSStatus) {
            // The AEPS status request reports back to this activity, which passes itself as the
            // callback.
            AepsStatusRequest apiManager = new AepsStatusRequest(MoneyTransferRequest.this, MoneyTransferRequest.this, true);
            apiManager.execute();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The status list is a static field on HomeActivity, so it is saved here and put back in
        // onRestoreInstanceState in case the process was recreated and the field was reset.
        outState.putSerializable("SERVICE_STATUS", HomeActivity.serviceStatuses);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        HomeActivity.serviceStatuses = (ArrayList) savedInstanceState.getSerializable("SERVICE_STATUS");
    }
}
