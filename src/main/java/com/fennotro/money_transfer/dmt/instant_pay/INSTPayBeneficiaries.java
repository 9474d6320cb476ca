/*
 * Lists one remitter's beneficiaries, shows how much of the remitter's transfer limit is used, and
 * lets the user search, add, select or delete beneficiaries. onCreate fills the header from intent
 * extras, shows the limit summary and calls fetchBeneficiaries. That method posts the encrypted
 * mobile number, and onResponse parses the reply, filters it by the bank/UPI mode flags and binds
 * it through showBeneficiaries. The beneficiaries field is the shared source that search, refresh
 * and onRemitterLoaded read or replace. Deleting goes from a row button to a confirm dialog to a
 * delete request whose reply reaches the adapter, which then calls fetchBeneficiaries. A
 * successful return from the add screen (request code 1111) also triggers a new fetch.
 */
package com.fennotro.money_transfer.dmt.instant_pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.money_transfer.dmt.instant_pay.data.INSTPayBeneficiary;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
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
import dialogs.ActionDialog;
import dialogs.ConfirmDialog;
import dialogbase.DialogHost;
import dialogmodel.DialogButton;
import app.click.FormUtils;
import app.click.InputHelper;

public class INSTPayBeneficiaries extends AppCompatActivity implements RemitterListener, ResponseListener {

    public ListView listView;
    public SearchView searchView;
    /**
     * The full list for the current mode. Search builds filtered copies from it and never
     * overwrites it, which is why clearing the query brings every entry back.
     */
    public ArrayList<INSTPayBeneficiary> beneficiaries = new ArrayList<>();
    public FloatingActionButton addButton;
    public TextView senderNameView,mobileNumberView,availableView,utilizedView,limitView,countView;
    public ProgressBar progressBar;
    /**
     * Stays empty unless onCreate receives the full set of extras; its only use here is being
     * forwarded to the add screen.
     */
    public String remitterId = "";
    /**
     * Both flags false means onResponse keeps every beneficiary. They are also forwarded to the
     * add screen.
     */
    public Boolean bankTransferEnabled = false,upiTransferEnabled = false,transferFlag=false;
    public RelativeLayout emptyView;
    public static final int DEFAULT_POSITION = 0;

    /**
     * Applies the data only when status matches ResponseStatus.SUCCESS and res is "1"; any other
     * reply is ignored. Unlike onResponse, this path does not filter by the bank/UPI flags, and
     * the rrn, remitterID, IMPS and NEFT values are not used.
     */
    @Override
    public final void onRemitterLoaded(String status, String message, String res, String rrn, String remitterID, String total, String consumed, String remaining, ArrayList<INSTPayBeneficiary> beneficiaryList, String IMPS, String NEFT) {
        if(status.equals(ResponseStatus.SUCCESS.toString()) && res.equals("1")){
            beneficiaries = beneficiaryList;
            showLimitSummary(remaining,total,consumed);
            showBeneficiaries(beneficiaries);
        }
    }

    /**
     * Each figure is parsed on its own. A null value (NullPointerException on trim) or non-numeric
     * text (NumberFormatException) is caught and becomes zero, so one bad field does not blank the
     * others.
     */
    public final void showLimitSummary(String remaining,String total,String consumed){
        BigDecimal remainingBD,totalBD,consumedBD;
        try{
            remainingBD = new BigDecimal(remaining.trim());
        }catch (Exception e){
            remainingBD = BigDecimal.ZERO;
        }
        try{
            consumedBD = new BigDecimal(consumed.trim());
        }catch (Exception e){
            consumedBD = BigDecimal.ZERO;
        }
        try{
            totalBD = new BigDecimal(total.trim());
        }catch (Exception e){
            totalBD = BigDecimal.ZERO;
        }

        // A zero limit counts as 0% used; otherwise truncate so repeating fractions don't fail
        BigDecimal consume = totalBD.signum() == 0 ? BigDecimal.ZERO : consumedBD.divide(totalBD, 10, RoundingMode.DOWN);
        // For example, consumed 2500 of total 10000 gives 0.2500000000, times 100 gives 25, shown
        // as "25%". For 1 of 3, truncation gives 33.33333333, so intValue shows 33. If consumed is
        // above total, the text can exceed 100%.
        BigDecimal count = consume.multiply(new BigDecimal(100));

        progressBar.setProgress(count.intValue());
        countView.setText(count.intValue()+"%");

        // stripTrailingZeros turns 5000.00 into 5E+3, so toPlainString is needed to render it as
        // "5000".
        availableView.setText(remainingBD.stripTrailingZeros().toPlainString());
        limitView.setText(totalBD.stripTrailingZeros().toPlainString());
        utilizedView.setText(consumedBD.stripTrailingZeros().toPlainString());
    }

    /**
     * Creates a new adapter on each call, so every refresh and every search keystroke replaces the
     * previous adapter. When the given list is empty, the ListView shows emptyView instead.
     */
    public final void showBeneficiaries(ArrayList<INSTPayBeneficiary> beneficiaries){
        BeneficiaryAdapter adapter = new BeneficiaryAdapter(this, beneficiaries);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
    }

    /**
     * The request key is read from mobileNumberView, so that view must already hold the number.
     * The reply goes to this activity's onResponse.
     */
    public final void fetchBeneficiaries(){
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile_number", AppHelper.encryptString(mobileNumberView.getText().toString().trim()));
        ApiRequest apiRequest = new ApiRequest(this,this, ApiUrls.INST_PAY_BENEFICIARIES, params, this, Boolean.TRUE);
        apiRequest.execute();
    }

    @Override
    public final void onResponse(String response, boolean error) {
        // When error is true, nothing is changed and the current list stays on screen.
        if (!error) {
            try {

                // The field is reset before parsing begins. If parsing fails partway, the
                // exception is caught without rebinding, so the old rows stay visible while search
                // works from the partly filled list.
                beneficiaries = new ArrayList<>();
                JSONArray jsonArray = new JSONArray(response);

                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Each key must be present: getString throws when one is missing, and that
                    // ends the loop for the entire reply.
                    String id = jsonObject.getString("id");
                    String customer_id = jsonObject.getString("customer_id");
                    String bene_name = jsonObject.getString("bene_name");
                    String account_number = jsonObject.getString("account_number");
                    String ifsc = jsonObject.getString("ifsc");
                    String bank = jsonObject.getString("bank");
                    String customer_mobile = jsonObject.getString("customer_mobile");
                    String sender_mobile = jsonObject.getString("sender_mobile");
                    String status = jsonObject.getString("status");

                    INSTPayBeneficiary beneficiary = new INSTPayBeneficiary(id,bene_name,customer_mobile, account_number, bank, status, ifsc);

                    // Bank mode keeps beneficiaries with a bank, UPI mode those without one, otherwise all are kept
                    if (bankTransferEnabled ) {
                        // org.json's getString returns the text "null" for a JSON null value, so
                        // both JSON null and an empty bank count as "no bank". For example, with
                        // only upi_mt true, a beneficiary with any non-empty bank is dropped.
                        if(!beneficiary.getBank().equals("null") && !beneficiary.getBank().equals("")) {
                            beneficiaries.add(beneficiary);
                        }
                    } else if (!upiTransferEnabled || beneficiary.getBank().equals("null") || beneficiary.getBank().equals("")) {
                        beneficiaries.add(beneficiary);
                    }
                }
                showBeneficiaries(beneficiaries);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Besides binding rows, the adapter is the ResponseListener for delete requests, so delete
     * results come back here rather than to the activity's onResponse.
     */
    public final class BeneficiaryAdapter extends ArrayAdapter<INSTPayBeneficiary> implements ResponseListener {
        public Context context;
        public int layoutResId;
        public ArrayList<INSTPayBeneficiary> items;
        /**
         * Set by ConfirmDeleteCallback right before the delete request is sent.
         */
        public String beneficiaryId = "";

        BeneficiaryAdapter(Context context, ArrayList<INSTPayBeneficiary> data){
            super(context, R.layout.inst_pay_beneficiary_view, data);
            this.context = context;
            this.layoutResId = R.layout.inst_pay_beneficiary_view;
            this.items = data;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(layoutResId, null);

            TextView beneficiaryNameView = (TextView) view.findViewById(R.id.tvBeneficiaryName);
            TextView beneficiaryCodeView = (TextView) view.findViewById(R.id.tvBeneficiaryCode);
            TextView accountNumberView = (TextView) view.findViewById(R.id.tvAccountNumber);
            TextView ifscCodeView = (TextView) view.findViewById(R.id.tvIFSCCode);
            TextView bankNameView = (TextView) view.findViewById(R.id.tvBank);
            Button selectButton = (Button) view.findViewById(R.id.btnSelect);
            Button deleteButton = (Button) view.findViewById(R.id.btnDelete);
            TextView beneficiaryMobileView = (TextView) view.findViewById(R.id.tvBeneficiaryMobile);
            LinearLayout bankLayout = (LinearLayout) view.findViewById(R.id.bankLayout);
            LinearLayout ifscLayout = (LinearLayout) view.findViewById(R.id.ifscLayout);
            TextView accountNumberViewLabel = (TextView) view.findViewById(R.id.accountNumberLabel);
            TextView upiMsgView = (TextView) view.findViewById(R.id.tvUPIMsg);

            INSTPayBeneficiary beneficiary = items.get(position);

            upiMsgView.setVisibility(View.GONE);
            // Uses the same no-bank test as onResponse. Such rows hide the bank and IFSC lines and
            // relabel the account field with the UPI string.
            if (beneficiary.getBank().equals("null") || beneficiary.getBank().equals("")) {
                bankLayout.setVisibility(View.GONE);
                ifscLayout.setVisibility(View.GONE);
                accountNumberViewLabel.setText(R.string.upi);
            }

            beneficiaryNameView.setText(beneficiary.getBene_name());
            // The delete flow later reads the id back from this view's text, so changing what this
            // view shows changes which beneficiary gets deleted.
            beneficiaryCodeView.setText(beneficiary.getBeneficiary_id());
            accountNumberView.setText(beneficiary.getAccount());
            ifscCodeView.setText(beneficiary.getIfsc());
            bankNameView.setText(beneficiary.getBank());
            beneficiaryMobileView.setText(beneficiary.getBene_mobile());

            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(INSTPayBeneficiaries.this, INSTPayMoneyTransfer.class);
                    intent.putExtra("Beneficiary", beneficiary);
                    // The mobile number forwarded to the transfer screen is taken from the header
                    // view's current text.
                    FormUtils.putTextExtra(mobileNumberView, intent, "MobileNumber");
                    startActivity(intent);
                }
            });
            deleteButton.setOnClickListener(new DeleteClickListener(this, beneficiaryCodeView));

            ViewUtils.setButtonEffects(deleteButton, selectButton);

            return view;
        }

        @Override
        public final void onResponse(String response, boolean error) {
            if (!error) {
                if (response.equals("1")) {
                    AppHelper.showToast(context, getResources().getString(R.string.beneficiary_deleted_successfully));
                   fetchBeneficiaries();
                } else if (response.equals("2")) {
                    AppHelper.showToast(context, getResources().getString(R.string.failed_to_delete_beneficiary));
                }
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes only when the other screen returns RESULT_OK. A cancelled add screen does not
        // trigger a refetch. 1111 is the code used by the add button below.
        if ((requestCode == 1234 && resultCode == RESULT_OK)||(requestCode == 1111 && resultCode == RESULT_OK)) {
            fetchBeneficiaries();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instpay_beneficiaries);
        getSupportActionBar().setTitle(R.string.select_beneficiary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        searchView = (SearchView) findViewById(R.id.txtSearch);
        listView = (ListView) findViewById(R.id.lvBeneficiaries);
        addButton = (FloatingActionButton) findViewById(R.id.fabAdd);
        senderNameView = (TextView) findViewById(R.id.tvSenderName);
        mobileNumberView = (TextView) findViewById(R.id.tvMobileNumber);
        availableView = (TextView) findViewById(R.id.tvAvailable);
        utilizedView = (TextView) findViewById(R.id.tvUtilized);
        limitView = (TextView) findViewById(R.id.tvLimit);
        progressBar = (ProgressBar) findViewById(R.id.progressBarCircle);
        countView = (TextView) findViewById(R.id.tvCount);
        emptyView = findViewById(R.id.empty_view);

        // Expands the search field when the user taps anywhere on it, not only on its icon.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.onActionViewExpanded();
            }
        });

        Intent intent = getIntent();
        // All nine extras must be present. Otherwise the header stays blank, no fetch happens and
        // remitterId stays empty, though the add button is still wired below.
        if(intent.hasExtra("name") && intent.hasExtra("mobile") && intent.hasExtra("total")
                && intent.hasExtra("consumed") && intent.hasExtra("remaining") && intent.hasExtra("beneficiaryList")
                && intent.hasExtra("imps") && intent.hasExtra("neft") && intent.hasExtra("remitter_id")){
            String name = intent.getStringExtra("name");
            String mobile = intent.getStringExtra("mobile");
            String total = intent.getStringExtra("total");
            String consumed = intent.getStringExtra("consumed");
            String remaining = intent.getStringExtra("remaining");
            // This list is not displayed here. It only feeds search until the fetch reply replaces
            // it.
            beneficiaries = (ArrayList<INSTPayBeneficiary>) intent.getSerializableExtra("beneficiaryList");
            String IMPS = intent.getStringExtra("imps");
            String NEFT = intent.getStringExtra("neft");
            String rid = intent.getStringExtra("remitter_id");

            senderNameView.setText(name);
            // The mobile number is set before fetchBeneficiaries, because that method reads it
            // from this view.
            mobileNumberView.setText(mobile);

            remitterId = rid;
            showLimitSummary(remaining,total,consumed);
            fetchBeneficiaries();

            // The mode flags are optional and applied only when both are present. They are
            // assigned after fetchBeneficiaries has been started, and onResponse reads whatever
            // values they hold when the reply is handled.
            if(intent.hasExtra("bank_mt") && intent.hasExtra("upi_mt")) {
                bankTransferEnabled = intent.getBooleanExtra("bank_mt", false);
                upiTransferEnabled = intent.getBooleanExtra("upi_mt", false);
            }
        }
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(INSTPayBeneficiaries.this, INSTPayAddBeneficiary.class);
                intent.putExtra("RemitterID", remitterId);
                FormUtils.putTextExtra(mobileNumberView, intent, "MobileNumber");
                intent.putExtra("bank_mt", bankTransferEnabled);
                intent.putExtra("upi_mt", upiTransferEnabled);
                // 1111 must match the request code checked in onActivityResult for the list to
                // refresh after an add.
                startActivityForResult(intent,1111);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Matching is a case-insensitive substring test on the name, so the query "ab"
                // matches a name containing "AB". Each change filters the full beneficiaries list,
                // not the previous result, so deleting characters widens the match again. An empty
                // query shows the full list.
                ArrayList<INSTPayBeneficiary> list;
                if (s.length() > 0) {
                    list = new ArrayList<>();
                    for (int i = 0; i < beneficiaries.size(); i++) {
                        INSTPayBeneficiary beneficiary = (INSTPayBeneficiary) beneficiaries.get(i);
                        if (beneficiary.getBene_name().toLowerCase().contains(s.toLowerCase())) {
                            list.add(beneficiary);
                        }
                    }
                } else {
                    list = beneficiaries;
                }
                showBeneficiaries(list);
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }
        });
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Created per row with that row's adapter and id view. It only shows a confirm dialog; nothing
     * is deleted until the Delete button in that dialog is pressed.
     */
    private class DeleteClickListener implements View.OnClickListener {

        private final INSTPayBeneficiaries.BeneficiaryAdapter adapter;
        private final TextView codeView;

        public DeleteClickListener(INSTPayBeneficiaries.BeneficiaryAdapter adapter, TextView codeView) {
            this.adapter = adapter;
            this.codeView = codeView;
        }

        @Override
        public void onClick(View view) {
            String confirmation = INSTPayBeneficiaries.this.getResources().getString(R.string.confirmation);
            String areYouSure = INSTPayBeneficiaries.this.getResources().getString(R.string.are_you_sure_you_want_to_delete);

            String delete = INSTPayBeneficiaries.this.getResources().getString(R.string.delete);
            DialogButton deleteButton = new DialogButton(delete, R.drawable.ic_baseline_delete_24, new INSTPayBeneficiaries.ConfirmDeleteCallback(DeleteClickListener.this));

            String cancel = INSTPayBeneficiaries.this.getResources().getString(R.string.cancel);
            DialogButton cancelButton = new DialogButton(cancel, R.drawable.ic_baseline_close_24, new INSTPayBeneficiaries.CancelDeleteCallback());

            new ConfirmDialog(INSTPayBeneficiaries.this, confirmation, areYouSure, false, deleteButton, cancelButton).show();
        }
    }

    /**
     * The dialog is closed first. The id is then read from the row's view at confirm time, stored
     * on the adapter and sent encrypted. Because that adapter is passed as the listener, its
     * onResponse handles the result, and it still refreshes the activity even if search has since
     * swapped in a newer adapter.
     */
    private class ConfirmDeleteCallback implements ActionDialog.DialogActionListener {
        private final DeleteClickListener listener;

        public ConfirmDeleteCallback(DeleteClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onAction(DialogHost host) {
            ((ActionDialog) host).dismiss();
            listener.adapter.beneficiaryId = InputHelper.getTrimmedText(listener.codeView);
            HashMap<String, String> params = new HashMap<>();
            String url = ApiUrls.INST_PAY_DELETE_BENEFICIARY;
            params.put("id", AppHelper.encryptString(listener.adapter.beneficiaryId));
            new ApiRequest(INSTPayBeneficiaries.this, INSTPayBeneficiaries.this, url, params, listener.adapter, Boolean.TRUE).execute();
        }
    }

    /**
     * Only closes the dialog. It is static because it needs nothing from the activity.
     */
    private static class CancelDeleteCallback implements ActionDialog.DialogActionListener {
        @Override
        public void onAction(DialogHost host) {
            ((ActionDialog)host).dismiss();
        }
    }
}
