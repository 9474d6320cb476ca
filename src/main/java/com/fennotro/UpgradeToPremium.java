/*
 * Shows the conditions and charge for a premium upgrade and, after confirmation, requests the
 * upgrade. onCreate fetches the upgrade info at once, and onUpgradeClick shows a confirm dialog
 * whose upgrade button sends the upgrade request. Both requests report to the same onResponse,
 * where the requestState field, set just before each request, picks which JSON shape to parse.
 * Error responses are ignored, and a parse failure is only printed.
 */
package com.fennotro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sr_plus.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import dialogs.ActionDialog;
import dialogs.ConfirmDialog;
import dialogbase.DialogHost;
import dialogmodel.DialogButton;

public class UpgradeToPremium extends AppCompatActivity implements ResponseListener {

    public LinearLayout conditionsLayout;
    public TextView chargesText;
    /**
     * Compared by value with compareTo in onResponse; it holds the state of the most recent
     * request, so a later request decides how any still-pending response is parsed.
     */
    public Integer requestState = 0;
    public final Integer fetchChargesState = 1, upgradeState = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_to_premium);

        conditionsLayout = findViewById(R.id.conditionsLayout);
        chargesText = findViewById(R.id.tvCharges);

        requestState = fetchChargesState;
        new ApiRequest(this, this, ApiUrls.PREMIUM_UPGRADE_INFO, new HashMap<String, String>(), this, true).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if (requestState.compareTo(fetchChargesState) == 0) {
                try {
                    // Cleared first so a repeated fetch replaces the condition rows instead of
                    // appending to them.
                    conditionsLayout.removeAllViews();

                    JSONObject jsonObject = new JSONObject(response);

                    // Expects an upgrade array whose entries each carry info, plus a charges
                    // object with premium_account; one inflated row is added per entry, and a
                    // missing key throws into the catch and stops the rest of the parsing.
                    JSONArray conditionsArray = jsonObject.getJSONArray("upgrade");
                    for (int i = 0; i < conditionsArray.length(); ++i) {
                        JSONObject jsonObject1 = conditionsArray.getJSONObject(i);
                        String info = jsonObject1.getString("info");

                        View view = LayoutInflater.from(this).inflate(R.layout.premium_condition_view, null);

                        TextView textView = view.findViewById(R.id.textView);
                        textView.setText(info);

                        conditionsLayout.addView(view);
                    }

                    JSONObject chargesJsonObject = jsonObject.getJSONObject("charges");
                    String premiumAccountCharges = chargesJsonObject.getString("premium_account");
                    // For premium_account 499 the label reads the rupee string, a space, then 499.
                    chargesText.setText(getResources().getString(R.string.rupee) + " " + premiumAccountCharges);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestState.compareTo(upgradeState) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    // Only status 1 counts as success: the message is shown, RESULT_OK is returned
                    // to the caller and the activity finishes; any other status shows the message
                    // and leaves the screen open.
                    if (status.equals("1")) {
                        AppHelper.showToast(this, message);

                        Intent resultIntent = new Intent(UpgradeToPremium.this, HomeActivity.class);
                        setResult(Activity.RESULT_OK, resultIntent);
                        finish();
                    } else {
                        AppHelper.showToast(this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    public void onUpgradeClick(View view) {
        String title = getResources().getString(R.string.confirmation);

        ActionDialog.DialogActionListener onUpgradeClick = new ActionDialog.DialogActionListener() {
            @Override
            public void onAction(DialogHost dialog) {
                ((ActionDialog) dialog).dismiss();

                // Set before the request so that its response is parsed as an upgrade result.
                requestState = upgradeState;
                new ApiRequest(UpgradeToPremium.this, UpgradeToPremium.this, ApiUrls.UPGRADE_TO_PREMIUM, new HashMap<String, String>(), UpgradeToPremium.this, true).execute();
            }
        };

        DialogButton yesButton = new DialogButton("Upgrade", R.drawable.ic_baseline_upgrade_24, onUpgradeClick);

        String btnCancelLabel = getResources().getString(R.string.cancel);

        ActionDialog.DialogActionListener onCancelClick = new DismissDialogAction();

        DialogButton noButton = new DialogButton(btnCancelLabel, R.drawable.ic_baseline_close_24, onCancelClick);

        ConfirmDialog confirmDialog = new ConfirmDialog(this, title, "Are you sure you want to upgrade?", false, yesButton, noButton);
        confirmDialog.show();
    }
}
