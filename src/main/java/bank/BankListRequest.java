package bank;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.fennotro.money_transfer.dmt.go_processing.BeneficiaryItemClickListener;
import com.fennotro.money_transfer.dmt.go_processing.GPAddBeneficiary;
import com.sr_plus.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.ApiRequest;
import app.core.ResponseListener;
import core.ApiUrls;

/**
 * Loads the bank list for the add-beneficiary screen: each bank's name, id and code go into
 * activity.banks, which then backs the bank field's suggestions (shown from three typed
 * characters); picking one fills the bank id and code fields.
 */
public final class BankListRequest implements ResponseListener {
    public final Context context;
    public final GPAddBeneficiary activity;
    public final BankListListener listener;

    public BankListRequest(Context context, GPAddBeneficiary activity, BankListListener listener) {
        this.context = context;
        this.activity = activity;
        this.listener = listener;
    }

    public void execute() {
        new ApiRequest(context, activity, ApiUrls.BANK_LIST, new HashMap<String, String>(), this, true).execute();
    }

    /** A failed request leaves the list empty; a bad row stops the parse with the rows read so far. */
    @Override
    public void onResponse(String response, boolean isError) {
        // A fresh list each time, so a reload replaces the old banks rather than adding to them.
        ArrayList<BankItem> banks = new ArrayList<>();
        if (!isError) {
            try {
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    // Each row needs name, id and bank_code. getString throws when any of them is
                    // absent.
                    banks.add(new BankItem(object.getString("name"), object.getString("id"), object.getString("bank_code")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This also runs after an error or a failed parse, so the field always gets an adapter,
        // possibly an empty one.
        activity.banks = banks;
        ArrayAdapter<BankItem> adapter = new ArrayAdapter<>(context, R.layout.list_item, R.id.txt, banks);
        // The adapter and activity.banks are built from the same list.
        activity.bankInput.setAdapter(adapter);
        activity.bankInput.setThreshold(3);
        activity.bankInput.setOnItemClickListener(new BeneficiaryItemClickListener(activity));
    }
}
