package app.store;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;

import app.core.ApiRequest;
import app.core.AppHelper;
import app.core.ResponseListener;
import core.ApiUrls;
import store.TotalCountListener;

/**
 * Asks how many products a category, sub-category, brand or search suggestion has (type and id,
 * both encrypted) and hands the count to the screen, which then loads its first page. A reply that
 * holds no count gives 0.
 */
public final class ProductCountRequest implements ResponseListener {
    public final Context context;
    public final Activity activity;
    public final String type;
    public final String id;
    public final TotalCountListener listener;
    public final Boolean showProgress;

    public ProductCountRequest(Context context, Activity activity, String type, String id, TotalCountListener listener, Boolean showProgress) {
        this.context = context;
        this.activity = activity;
        this.type = type;
        this.id = id;
        this.listener = listener;
        this.showProgress = showProgress;
    }

    public void execute() {
        HashMap<String, String> params = new HashMap<>();
        // Type and id are both encrypted before sending.
        params.put("type", AppHelper.encryptString(type));
        params.put("id", AppHelper.encryptString(id));
        new ApiRequest(context, activity, ApiUrls.PRODUCT_COUNT, params, this, showProgress).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // On error the listener is never called, so the screen does not go on to load its first
        // page.
        if (!isError) {
            int count;
            try {
                // A missing, non-numeric or out-of-int count gives 0, which is handed on like a
                // real count.
                count = Integer.parseInt(new JSONObject(response).getString("count"));
            } catch (Exception e) {
                count = 0;
            }
            listener.onTotalReceived(count);
        }
    }
}
