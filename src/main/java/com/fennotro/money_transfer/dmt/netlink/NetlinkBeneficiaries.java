/*
 * Activity that shows a sender's limit usage and their saved beneficiaries, with a name search
 * over the list. The launching intent supplies the sender's name, mobile, id and two limit
 * figures. When all five are present it fills the header and requests the beneficiary list, and
 * the reply replaces the master list shown through BeneficiaryAdapter. The add button opens
 * NetlinkAddBeneficiary with request code 1111, and a RESULT_OK return reloads the list. Each row
 * can open NetlinkMoneyTransfer for that beneficiary or, after confirmation, request its deletion.
 * The delete reply goes to the adapter, which reloads on success.
 */
package com.fennotro.money_transfer.dmt.netlink;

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

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.money_transfer.dmt.netlink.data.NetlinkBeneficiary;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.click.FormUtils;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ViewUtils;

import dialogs.ActionDialog;
import dialogs.ConfirmDialog;

import dialogbase.DialogHost;

import dialogmodel.DialogButton;

public class NetlinkBeneficiaries extends AppCompatActivity implements ResponseListener {

    public SearchView searchView;
    public ListView listView;
    /**
     * Master list from the last load reply; search results are built from it, and an empty query
     * shows it as is.
     */
    public ArrayList<NetlinkBeneficiary> beneficiaries = new ArrayList<>();
    public FloatingActionButton addButton;
    public TextView mobileView, senderNameView, availableView, limitView, utilizedView, countView;
    /**
     * Taken from the sender_id extra and forwarded to the add screen as SenderID.
     */
    public String senderId;
    public ProgressBar progressBar;
    public RelativeLayout emptyView;

    public static final int DEFAULT_INDEX;

    static {
        DEFAULT_INDEX = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netlink_beneficiaries);

        getSupportActionBar().setTitle(R.string.select_beneficiary);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchView = findViewById(R.id.txtSearch);
        listView = findViewById(R.id.lvBeneficiaries);
        addButton = findViewById(R.id.fabAdd);
        senderNameView = findViewById(R.id.tvSenderName);
        mobileView = findViewById(R.id.tvMobileNumber);
        availableView = findViewById(R.id.tvAvailable);
        utilizedView = findViewById(R.id.tvUtilized);
        limitView = findViewById(R.id.tvLimit);
        progressBar = findViewById(R.id.progressBarCircle);
        countView = findViewById(R.id.tvCount);
        emptyView = findViewById(R.id.empty_view);

        // A tap on the search view's body expands it for typing.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        Intent intent = getIntent();
        // All five extras are required; if any is missing, the header is not filled and no list
        // request is made here.
        if(intent.hasExtra("name") && intent.hasExtra("mobile") && intent.hasExtra("sender_id")  && intent.hasExtra("remaining_limit") && intent.hasExtra("consumed")){
            String name = intent.getStringExtra("name");
            String mobile = intent.getStringExtra("mobile");
            senderId = intent.getStringExtra("sender_id");
            String remaining_limit = intent.getStringExtra("remaining_limit");
            String consumed = intent.getStringExtra("consumed");
            BigDecimal utilized, available;
            senderNameView.setText(name); mobileView.setText(mobile);
            try {
                // Each figure falls back to zero on its own when it is null or not a number, so
                // one bad extra does not blank the other.
                try {
                    available = new BigDecimal(remaining_limit.trim());
                } catch (Exception e) {
                    available = BigDecimal.ZERO;
                }

                try {
                    utilized = new BigDecimal(consumed.trim());
                } catch (Exception e) {
                    utilized = BigDecimal.ZERO;
                }

                // Limit is available plus used: remaining 7500 and consumed 2500 give a limit of
                // 10000, a ratio of 0.2500 and 25.0000 percent, shown as 25% with progress 25.
                BigDecimal limit = available.add(utilized);

                // If both figures are zero the limit is zero and divide throws
                // ArithmeticException; the outer catch then leaves the progress bar, the count and
                // the three amount views unset.
                BigDecimal divide = utilized.divide(limit, 4, RoundingMode.HALF_UP);
                BigDecimal percent = divide.multiply(new BigDecimal(100));

                progressBar.setProgress(percent.intValue());
                countView.setText(percent.intValue()+"%");
                // stripTrailingZeros plus toPlainString shows 2500.00 as 2500 and avoids exponent
                // forms such as 2.5E+3.
                availableView.setText(available.stripTrailingZeros().toPlainString());
                limitView.setText(limit.stripTrailingZeros().toPlainString());
                utilizedView.setText(utilized.stripTrailingZeros().toPlainString());
            } catch (Exception e){
                e.printStackTrace();
            }

            // Shows the still-empty list first so the empty view is in place until the reply
            // arrives.
            showBeneficiaries(beneficiaries);
            loadBeneficiaries();
        }

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NetlinkBeneficiaries.this, NetlinkAddBeneficiary.class);
                // These keys match the two extras NetlinkAddBeneficiary requires before it reads
                // either value.
                FormUtils.putTextExtra(mobileView, intent, "MobileNumber");
                intent.putExtra("SenderID", senderId);
                startActivityForResult(intent, 1111);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                ArrayList<NetlinkBeneficiary> list;
                // Case-insensitive substring match on the name only, so ram matches Ram Kumar; an
                // empty query reuses the master list object itself.
                if (newText.length() > 0) {
                    list = new ArrayList<>();
                    for (int i = 0; i < beneficiaries.size(); i++) {
                        NetlinkBeneficiary beneficiary = beneficiaries.get(i);
                        if (beneficiary.getName().toLowerCase().contains(newText.toLowerCase())) {
                            list.add(beneficiary);
                        }
                    }
                } else {
                    list = beneficiaries;
                }
                showBeneficiaries(list);
                return false;
            }
        });
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1111 is the code used when opening the add screen; other codes and cancelled returns are
        // ignored.
        if(requestCode == 1111 && resultCode == RESULT_OK){
            loadBeneficiaries();
        }
    }

    public final void loadBeneficiaries(){
        HashMap<String, String> params = new HashMap<>();
        // Uses the mobile number shown in the header, so the request depends on the intent having
        // filled mobileView.
        params.put("mobile_number", AppHelper.encryptString(mobileView.getText().toString().trim()));
        new ApiRequest(NetlinkBeneficiaries.this, this, ApiUrls.BENEFICIARY_LIST, params, this, Boolean.TRUE).execute();
    }

    public final void showBeneficiaries(ArrayList<NetlinkBeneficiary> list){
        // A new adapter is built on each call and wraps the given list directly.
        BeneficiaryAdapter adapter = new BeneficiaryAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
    }

    @Override
    public final void onResponse(String response, boolean isError) {
        if(!isError){
            try
            {
                JSONObject jsonObject = new JSONObject(response);
                String s = jsonObject.getString("status");
                ArrayList<NetlinkBeneficiary> list = new ArrayList<>();
                // On status "1" the master list is rebuilt from the reply; otherwise the message
                // is shown and the master list becomes empty.
                if (s.equals("1"))
                {
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    // Reassigned before the loop, so a parse error partway through leaves
                    // beneficiaries holding only the rows read so far.
                    beneficiaries = new ArrayList<>();
                    for(int i = 0; i < jsonArray.length(); i++){
                        JSONObject object = jsonArray.getJSONObject(i);
                        String name = object.getString("name");
                        String mobile = object.getString("mobile");
                        String bankName = object.getString("bankName");
                        String accountNo = object.getString("accountNo");
                        String ifsc = object.getString("ifsc");
                        String beneficiaryID = object.getString("beneficiaryID");
                        String senderID = object.getString("senderID");

                        NetlinkBeneficiary beneficiary = new NetlinkBeneficiary(name, mobile, bankName, accountNo, ifsc, beneficiaryID, senderID);
                        beneficiaries.add(beneficiary);
                    }
                    list = beneficiaries;
                } else {
                    String message = jsonObject.getString("message");
                    AppHelper.showToast(NetlinkBeneficiaries.this, message);
                    beneficiaries = list;
                }
                showBeneficiaries(list);
            }
            catch (Exception e)
            {
                // After a parse error nothing is redrawn, and the previous adapter stays on
                // screen.
                e.printStackTrace();
            }
        }
    }

    /**
     * Row adapter that is also the response listener for delete requests, so delete replies never
     * reach the activity's list parser.
     */
    public final class BeneficiaryAdapter extends ArrayAdapter<NetlinkBeneficiary> implements ResponseListener {

        public Context context;
        public int layoutRes;
        public ArrayList<NetlinkBeneficiary> items;

        public BeneficiaryAdapter(Context context, ArrayList<NetlinkBeneficiary> list) {
            super(context, R.layout.netlink_beneficiary_view, list);
            this.context = context;
            layoutRes = R.layout.netlink_beneficiary_view;
            items = list;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call and ignores convertView, so rows are never reused.
            View view = LayoutInflater.from(context).inflate(layoutRes, null);
            TextView tvBeneficiaryName = view.findViewById(R.id.tvBeneficiaryName);
            TextView tvBeneficiaryCode = view.findViewById(R.id.tvBeneficiaryCode);
            TextView tvAccountNumber = view.findViewById(R.id.tvAccountNumber);
            TextView tvIFSCode = view.findViewById(R.id.tvIFSCCode);
            TextView tvBank = view.findViewById(R.id.tvBank);
            Button btnSelect = view.findViewById(R.id.btnSelect);
            TextView tvBeneficiaryMobile = view.findViewById(R.id.tvBeneficiaryMobile);
            Button btnDelete = view.findViewById(R.id.btnDelete);

            // Both click listeners below capture this row's beneficiary.
            NetlinkBeneficiary beneficiary = items.get(position);
            tvBeneficiaryName.setText(beneficiary.getName());
            tvBeneficiaryCode.setText(beneficiary.getBeneficiary_id());
            tvAccountNumber.setText(beneficiary.getAccount_no());
            tvIFSCode.setText(beneficiary.getIfsc());
            tvBank.setText(beneficiary.getBank_name());
            tvBeneficiaryMobile.setText(beneficiary.getMobile());

            btnSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(NetlinkBeneficiaries.this, NetlinkMoneyTransfer.class);
                    // Passes the whole beneficiary object and the header mobile number to the
                    // transfer screen; no result is expected back.
                    intent.putExtra("Beneficiary", beneficiary);
                    FormUtils.putTextExtra(mobileView, intent, "MobileNumber");
                    startActivity(intent);
                }
            });

            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppCompatActivity activity = NetlinkBeneficiaries.this;
                    String dialogTitle = activity.getResources().getString(R.string.confirmation);
                    String dialogMessage = NetlinkBeneficiaries.this.getResources().getString(R.string.are_you_sure_you_want_to_delete);
                    String actionBtn = NetlinkBeneficiaries.this.getResources().getString(R.string.delete);
                    ActionDialog.DialogActionListener listener = new ActionDialog.DialogActionListener() {
                        @Override
                        public void onAction(DialogHost dialog) {
                            ((ActionDialog) dialog).dismiss();
                            // The dialog is dismissed first; the request then sends the row's id
                            // and the header mobile, each through AppHelper.encryptString.
                            HashMap<String, String> map = new HashMap<>();
                            map.put("bene_id", AppHelper.encryptString(beneficiary.getBeneficiary_id()));
                            map.put("mobile_number", AppHelper.encryptString(mobileView.getText().toString().trim()));
                            // The adapter is the listener here, so the reply reaches
                            // BeneficiaryAdapter.onResponse.
                            new ApiRequest(NetlinkBeneficiaries.this, NetlinkBeneficiaries.this, ApiUrls.DELETE_BENEFICIARY, map, BeneficiaryAdapter.this, Boolean.TRUE).execute();
                        }
                    };
                    DialogButton dialogButton = new DialogButton(actionBtn, R.drawable.ic_baseline_delete_24, listener);

                    String cancelBtn = NetlinkBeneficiaries.this.getResources().getString(R.string.cancel);
                    // The cancel button only closes the dialog and sends nothing.
                    DialogButton cancelBtns = new DialogButton(cancelBtn, R.drawable.ic_baseline_close_24, new CancelDialogAction());
                    new ConfirmDialog(activity, dialogTitle, dialogMessage, false, dialogButton, cancelBtns).show();
                }
            });
            ViewUtils.setDebounce(btnSelect, btnDelete);
            return view;
        }

        @Override
        public final void onResponse(String response, boolean isError) {
            if(!isError){
                try
                {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    // The server message is shown either way, and the list reloads only on status
                    // "1".
                    if (status.equals("1"))
                    {
                        AppHelper.showToast(context, message);
                        loadBeneficiaries();
                    }
                    else
                    {
                        AppHelper.showToast(context, message);
                    }

                }
                catch (JSONException e)
                {
                    // A missing status or message key prints the trace, and no message is shown.
                    e.printStackTrace();
                }
            }
        }
    }
}
