/*
 * Shows a sender's transfer limits and a searchable list of their beneficiaries fetched from the
 * server. onCreate reads five intent extras and, only when all are present, fills the header,
 * shows the still-empty list and requests the recipients. onResponse replaces the recipients field
 * and redraws, and the search filter reads that same field, so it filters the latest fetched list.
 * The add button opens EkoAddRecipient with request code 1111, and an OK result triggers a
 * refetch. Each row's select button opens EkoMoneyTransfer with the chosen recipient and the
 * sender mobile.
 */
package com.fennotro.money_transfer.dmt.eko;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.click.FormUtils;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ViewUtils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.money_transfer.dmt.eko.data.EkoRecipient;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class EkoRecipients extends AppCompatActivity implements ResponseListener {

    public SearchView searchView;
    public TextView nameText, mobileText, availableText, utilizedText, limitText, countText;
    /**
     * Full list from the last fetch; search results are built from it and never assigned back to
     * it.
     */
    public ArrayList<EkoRecipient> recipients = new ArrayList<>();
    public ListView recipientsList;
    public FloatingActionButton addButton;
    public ProgressBar progressBar;
    public RelativeLayout emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_recipients);

        getSupportActionBar().setTitle(R.string.select_beneficiary);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchView = findViewById(R.id.txtSearch);
        recipientsList = findViewById(R.id.lvBeneficiaries);
        addButton = findViewById(R.id.fabAdd);
        nameText = findViewById(R.id.tvSenderName);
        mobileText = findViewById(R.id.tvMobileNumber);
        availableText = findViewById(R.id.tvAvailable);
        utilizedText = findViewById(R.id.tvUtilized);
        limitText = findViewById(R.id.tvLimit);
        progressBar = findViewById(R.id.progressBarCircle);
        countText = findViewById(R.id.tvCount);
        emptyView = findViewById(R.id.empty_view);

        // Tapping anywhere on the collapsed search view expands it for typing.
        searchView.setOnClickListener(v -> searchView.onActionViewExpanded());

        Intent intent = getIntent();
        // All five extras must be present; otherwise the header stays blank and no fetch is made,
        // so the list stays empty.
        if (intent.hasExtra("mobile") && intent.hasExtra("used_limit") && intent.hasExtra("total_limit") && intent.hasExtra("available_limit") && intent.hasExtra("name")) {

            String mobile = intent.getStringExtra("mobile");
            String used_limit = intent.getStringExtra("used_limit");
            String total_limit = intent.getStringExtra("total_limit");
            String available_limit = intent.getStringExtra("available_limit");
            String name = intent.getStringExtra("name");

            // Set Data
            nameText.setText(name);
            mobileText.setText(mobile);
            BigDecimal availableLimit, usedLimit, totalLimit, percent;
            // A missing extra makes trim throw and a non-numeric one makes BigDecimal throw;
            // either way the amount becomes zero, and the same applies to the next two amounts.
            try {
                availableLimit = new BigDecimal(available_limit.trim());
            } catch (Exception e) {
                availableLimit = BigDecimal.ZERO;
            }

            try {
                usedLimit = new BigDecimal(used_limit.trim());
            } catch (Exception e) {
                usedLimit = BigDecimal.ZERO;
            }

            try {
                totalLimit = new BigDecimal(total_limit.trim());
            } catch (Exception e) {
                totalLimit = BigDecimal.ZERO;
            }

            // Whole percentage, truncated; a zero limit counts as nothing used
            percent = totalLimit.signum() == 0 ? BigDecimal.ZERO : usedLimit.multiply(new BigDecimal(100)).divide(totalLimit, 0, RoundingMode.DOWN);
            // For example, used 2500 of total 10000 gives 25, and used 333 of 1000 gives 33.3,
            // truncated to 33; this value drives both the bar and the percent label.
            progressBar.setProgress(percent.intValue());
            countText.setText(percent.intValue() + "%");
            // stripTrailingZeros with toPlainString shows 5000.00 as 5000 without falling into
            // exponent form such as 5E+3.
            availableText.setText(availableLimit.stripTrailingZeros().toPlainString());
            limitText.setText(totalLimit.stripTrailingZeros().toPlainString());
            utilizedText.setText(usedLimit.stripTrailingZeros().toPlainString());
            // Shows the empty list first so the empty view is visible until the fetch returns.
            showRecipients(recipients);
            fetchRecipients();
        }

        // The sender mobile is taken from the header text so the new recipient is added for the
        // same sender.
        addButton.setOnClickListener(v -> {
            Intent i = new Intent(EkoRecipients.this, EkoAddRecipient.class);
            FormUtils.putTextExtra(mobileText, i, "MobileNumber");
            startActivityForResult(i, 1111);
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Case-insensitive substring match on the recipient name; an empty query shows the
                // full list again.
                if (newText.length() > 0) {
                    ArrayList<EkoRecipient> newRecipients = new ArrayList<>();
                    for (int i = 0; i < recipients.size(); i++) {
                        EkoRecipient r = recipients.get(i);
                        if (r.getRecipient_name().toLowerCase().contains(newText.toLowerCase())) {
                            newRecipients.add(r);
                        }
                    }
                    showRecipients(newRecipients);
                } else {
                    showRecipients(recipients);
                }
                return false;
            }
        });
    }

    /**
     * Sends the encrypted sender mobile, read back from the header text, to the recipients
     * endpoint; with this activity as the listener, the reply arrives in onResponse.
     */
    public void fetchRecipients() {
        HashMap<String, String> request = new HashMap<>();
        request.put("mobile_number", AppHelper.encryptString(mobileText.getText().toString().trim()));

        ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.EKO_RECIPIENTS, request, this, true);
        apiRequest.execute();
    }

    /**
     * Builds a new adapter on every call instead of updating the old one; the parameter shadows
     * the ListView field, hence this.recipientsList for the view.
     */
    public void showRecipients(ArrayList<EkoRecipient> recipientsList) {
        RecipientAdapter arrayAdapter = new RecipientAdapter(EkoRecipients.this, recipientsList);
        this.recipientsList.setAdapter(arrayAdapter);
        this.recipientsList.setEmptyView(emptyView);
    }

    @Override
    public void onResponse(String response, boolean isFromServer) {
        // Only replies passed with isFromServer false are handled; all others are ignored.
        if (!isFromServer) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");

                // Status 2 replaces and redraws the list, status 1 changes nothing, and status 3
                // shows the message and closes the screen; any other status is ignored.
                if (status.equals("2")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONArray beneficiaries = data.getJSONArray("recipient_list");
                    // A missing key in any entry throws and is caught below before showRecipients
                    // runs, so the shown list is not redrawn.
                    recipients = new ArrayList<>();
                    for (int i = 0; i < beneficiaries.length(); i++) {
                        JSONObject beneficiary = beneficiaries.getJSONObject(i);
                        String recipient_id = beneficiary.getString("recipient_id");
                        String bank = beneficiary.getString("bank");
                        String recipient_mobile = beneficiary.getString("recipient_mobile");
                        String recipient_name = beneficiary.getString("recipient_name");
                        String ifsc = beneficiary.getString("ifsc");
                        String account = beneficiary.getString("account");
                        EkoRecipient recipient = new EkoRecipient(recipient_id, bank, recipient_mobile, recipient_name, ifsc, account);
                        recipients.add(recipient);
                    }

                    showRecipients(recipients);
                } else if (status.equals("1")) {
                } else {
                    if (status.equals("3")) {
                        AppHelper.showToast(this, message);
                        finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refetches only when the add screen started with code 1111 comes back with RESULT_OK.
        if (requestCode == 1111 && resultCode == RESULT_OK) fetchRecipients();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Inflates one row per recipient and wires its select button; it holds the list it was given,
     * which may be a filtered subset of the full list.
     */
    public class RecipientAdapter extends ArrayAdapter<EkoRecipient> {

        public Context context;
        public int layoutResId;
        public ArrayList<EkoRecipient> recipients;

        public RecipientAdapter(Context context, ArrayList<EkoRecipient> recipients) {
            super(context, R.layout.eko_beneficiary_view, recipients);
            this.context = context;
            this.layoutResId = R.layout.eko_beneficiary_view;
            this.recipients = recipients;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A fresh row view is inflated on each call, and convertView is not reused.
            View view = LayoutInflater.from(context).inflate(layoutResId, null);
            TextView recipientName = view.findViewById(R.id.tvBeneficiaryName);
            TextView recipientId = view.findViewById(R.id.tvBeneficiaryCode);
            TextView accountNumber = view.findViewById(R.id.tvAccountNumber);
            TextView ifscCode = view.findViewById(R.id.tvIFSCCode);
            TextView bankName = view.findViewById(R.id.tvBank);
            Button btnSelect = view.findViewById(R.id.btnSelect);
            TextView recipientMobile = view.findViewById(R.id.tvBeneficiaryMobile);

            EkoRecipient recipient = recipients.get(position);

            recipientName.setText(recipient.getRecipient_name());
            recipientId.setText(recipient.getRecipient_id());
            accountNumber.setText(recipient.getAccount());
            ifscCode.setText(recipient.getIfsc());
            bankName.setText(recipient.getBank());
            recipientMobile.setText(recipient.getRecipient_mobile());

            // The handler captures this row's recipient, so the transfer screen gets the entry at
            // this position in the shown list, filtered or not; putExtra requires EkoRecipient to
            // be Serializable or Parcelable.
            btnSelect.setOnClickListener(v -> {
                Intent intent = new Intent(EkoRecipients.this, EkoMoneyTransfer.class);
                intent.putExtra("Beneficiary", recipient);
                FormUtils.putTextExtra(mobileText, intent, "MobileNumber");
                startActivity(intent);
            });

            ViewUtils.setupButton(btnSelect);
            return view;
        }
    }
}
