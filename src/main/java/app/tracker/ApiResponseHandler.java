/*
 * Sends one of several API requests and turns the JSON reply into callback calls, with the int
 * type chosen at construction selecting both the request built in execute and the parsing in
 * onResponse. Type 3 reads a balance, 4 lists upline customers, 5 builds a recharge summary, 2
 * starts a UPI payment, and other types fetch a cart count. The four Object fields hold whatever
 * each type needs, so every cast depends on which constructor was used. UPI payments finish
 * through the static onActivityResult and handleUpiStatus, which report success through the static
 * paymentListener set by the type-2 constructor.
 */
package app.tracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.constraintlayout.solver.SolverVariable;
import androidx.work.impl.constraints.trackers.BatteryChargingTracker;
import androidx.work.impl.constraints.trackers.BatteryNotLowTracker;
import androidx.work.impl.constraints.trackers.NetworkStateTracker;
import androidx.work.impl.constraints.trackers.StorageNotLowTracker;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import com.fennotro.ui.EcommerceFragmentNew;
import com.sr_plus.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.callbacks.StringCallback;
import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.DataCallback;
import common.RechargeSummaryListener;
import app.core.MessageCallback;
import app.core.ResponseListener;
import app.core.ResponseStatus;


import app.pool.ObjectPool;

import app.store.OrderStatusCodes;
import app.store.Selectable;

public final class ApiResponseHandler implements ResponseListener {

    /**
     * Fixed at construction; picks the branch taken in execute, onResponse and handleResponse.
     */
    public final int type;
    /**
     * Lazily created shared instance returned by getInstance, built by the tracker constructor
     * with type 0.
     */
    public static ApiResponseHandler instance;
    /**
     * Static, so the listener of the most recently built type-2 handler receives every UPI
     * success, including from onActivityResult, which has no instance to read from.
     */
    public static StringCallback paymentListener;
    /**
     * Untyped slots whose meaning depends on type: for 3 and 5 payload is the result callback and
     * params a Boolean; for 4 payload is the upline id and params a DataCallback; for 2 payload is
     * the URL and params the request map.
     */
    public Object context;
    public Object activity;
    public Object payload;
    public Object params;

    /**
     * Synchronized so concurrent first calls build only one instance; later calls ignore their
     * arguments and return the existing one.
     */
    public static synchronized ApiResponseHandler getInstance(Context context, TaskExecutor taskExecutor) {
        if (instance == null) instance = new ApiResponseHandler(context, taskExecutor);
        return instance;
    }

    /**
     * Handles replies for type 2 and for the cart-count types; onResponse calls it only when
     * isError is false.
     */
    public final void handleResponse(String response) {
        switch (type) {
            case 2:
                try {
                    JSONObject mainObject = new JSONObject(response);
                    String status = mainObject.getString("status");
                    // Status "1" means the reply carries a payment URI in qr_string; any other
                    // status shows the server's own message as a toast.
                    if (status.equals("1")) {
                        String qrString = mainObject.getString("qr_string");
                        Uri uri = Uri.parse(qrString);

                        Intent i = new Intent();
                        i.setAction(Intent.ACTION_VIEW);
                        i.setData(uri);
                        // The chooser lets the user pick a payment app; resolveActivity returns
                        // null when nothing can handle the URI, and then a toast is shown instead
                        // of starting an activity.
                        Intent chooser = Intent.createChooser(i, ((Context) context).getResources().getString(R.string.pay_with));
                        if (chooser.resolveActivity(((Context) context).getPackageManager()) != null) {
                            ((Activity) activity).startActivityForResult(chooser, 0);
                        } else {
                            AppHelper.showToast((Context) context, ((Context) context).getResources().getString(R.string.no_upi_app_found));
                        }
                    } else {
                        String message = mainObject.getString("message");
                        AppHelper.showToast((Context) context, message);
                    }
                } catch (Exception e) {
                    // Parse and cast failures are only logged, so the user gets no feedback.
                    e.printStackTrace();
                }
                break;

            default:
                // Stays 0 when the reply is not JSON, lacks count or holds a non-integer count, so
                // the fragment's count is then reset to 0.
                int cartCount = 0;
                try {
                    JSONObject object = new JSONObject(response);
                    cartCount = Integer.parseInt(object.getString("count"));
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception ignored) {

                }
                // payload must be an EcommerceFragmentNew; the count is stored and the options
                // menu rebuilt only when attachedContext is non-null.
                EcommerceFragmentNew fragment = ((EcommerceFragmentNew) (Selectable) payload);
                if (((EcommerceFragmentNew) (Selectable) payload).attachedContext != null) {
                    fragment.cartCount = cartCount;
                    ((EcommerceFragmentNew) (Selectable) payload).requireActivity().invalidateOptionsMenu();
                }
        }
    }

    /**
     * Builds and sends the request for this type with this handler as listener, so the reply comes
     * back through onResponse. Types 3, 5 and the default pass params as the Boolean argument,
     * while 2 and 4 pass true.
     */
    public final void execute() {
        switch (type) {
            case 3:
                new ApiRequest((Context) context, (Activity) activity, ApiUrls.BALANCE, new HashMap<>(), this, (Boolean) params).send();
                break;
            case 2:
                // Type 2 posts the caller's map to the URL held in payload.
                ApiRequest apiRequest = new ApiRequest((Context) context, (Activity) activity, (String) payload, (HashMap<String, String>) params, this, true);
                apiRequest.send();
                break;
            case 5:
                new ApiRequest((Context) context, (Activity) activity, ApiUrls.RECHARGE_SUMMARY, new HashMap<>(), this, (Boolean) params).send();
                break;
            case 4:
                HashMap<String, String> uplineMap = new HashMap<>();
                // The upline id from payload is sent encrypted, as is the PENDING status in the
                // cart-count request below.
                uplineMap.put("upline_id", AppHelper.encryptString((String) payload));
                new ApiRequest((Context) context, (Activity) activity, ApiUrls.UPLINE_CUSTOMERS, uplineMap, this, true).send();
                break;
            default:
                HashMap<String, String> cartList = new HashMap<>();
                cartList.put("type", AppHelper.encryptString(OrderStatusCodes.PENDING.toString()));
                new ApiRequest((Context) context, (Activity) activity, ApiUrls.CART_COUNT, cartList, this, (Boolean) params).send();
        }
    }

    /**
     * The caller must supply objects whose types match the casts used for the chosen type.
     */
    public ApiResponseHandler(Context context, Activity activity, Object payload, Object params, int type) {
        this.type = type;
        this.context = context;
        this.activity = activity;
        this.payload = payload;
        this.params = params;
    }

    /**
     * Type 3 parses the reply even when isError is true; every other type acts only when isError
     * is false.
     */
    @Override
    public final void onResponse(String response, boolean isError) {
        switch (type) {
            case 3:
                try {
                    JSONObject object = new JSONObject(response);
                    // A missing balance key aborts with a logged JSONException and no callback,
                    // while a non-numeric value falls back to zero.
                    String balanceValue = object.getString("balance");
                    BigDecimal balance;
                    try {
                        balance = new BigDecimal(balanceValue);
                    } catch (Exception ignore) {
                        balance = BigDecimal.ZERO;
                    }
                    // Scale 2 with HALF_UP turns "12.345" into "12.35" and "5" into "5.00";
                    // toPlainString keeps a value like 1E+3 as "1000.00".
                    String balanceStr = balance.setScale(2, RoundingMode.HALF_UP).toPlainString();
                    ((MessageCallback) payload).onMessage(balanceStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                if (!isError) handleResponse(response);
                break;
            case 4:
                if (!isError) {
                    // The list is delivered even when parsing fails partway, holding the customers
                    // read before the failure; a reply that is not an array yields an empty list.
                    ArrayList<HashMap<String, String>> itemList = new ArrayList<HashMap<String, String>>();
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            // Each of the four keys is required; a missing one throws and ends the
                            // loop for the remaining entries.
                            String customerId = jsonObject.getString("customer_id");
                            String customerDisplayId = jsonObject.getString("customer_display_id");
                            String firstName = jsonObject.getString("first_name");
                            String lastName = jsonObject.getString("last_name");

                            HashMap<String, String> map = new HashMap<>();
                            map.put("customer_id", customerId);
                            map.put("customer_display_id", customerDisplayId);
                            map.put("first_name", firstName);
                            map.put("last_name", lastName);
                            itemList.add(map);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ((DataCallback) params).onDataLoaded(itemList);
                }
                break;
            case 5:
                if (!isError) {
                    try {
                        JSONObject object = new JSONObject(response);

                        // Every section and key is required: a missing one throws, is logged by
                        // the outer catch, and showSummary is never called. Amounts that fail to
                        // parse become zero, while counts are passed through as raw strings.
                        JSONObject currentMonthRecharge = object.getJSONObject("current_month_recharge");
                        String currMontAmt = currentMonthRecharge.getString("amount");
                        String currMontCount = currentMonthRecharge.getString("r_count");
                        BigDecimal currentMonthLmtAmt;
                        try {
                            currentMonthLmtAmt = new BigDecimal(currMontAmt);
                        } catch (Exception ignore) {
                            currentMonthLmtAmt = BigDecimal.ZERO;
                        }

                        JSONObject todaysRecharge = object.getJSONObject("todays_recharge");
                        String todaysAmt = todaysRecharge.getString("amount");
                        String todaysRCount = todaysRecharge.getString("r_count");
                        BigDecimal todaysLmtAmt;
                        try {
                            todaysLmtAmt = new BigDecimal(todaysAmt);
                        } catch (Exception ignore) {
                            todaysLmtAmt = BigDecimal.ZERO;
                        }

                        JSONObject yesterdaysRecharge = object.getJSONObject("yesterdays_recharge");
                        String yesterdaysAmt = yesterdaysRecharge.getString("amount");
                        String yesterdaysRCount = yesterdaysRecharge.getString("r_count");
                        BigDecimal yesterdaysAmtLmt;
                        try {
                            yesterdaysAmtLmt = new BigDecimal(yesterdaysAmt);
                        } catch (Exception ignore) {
                            yesterdaysAmtLmt = BigDecimal.ZERO;
                        }

                        // Commission is a plain value at the top level, not a section with amount
                        // and r_count.
                        String comOnRe = object.getString("commission");
                        BigDecimal comOnLmtAmt;
                        try {
                            comOnLmtAmt = new BigDecimal(comOnRe);
                        } catch (Exception ignore) {
                            comOnLmtAmt = BigDecimal.ZERO;
                        }

                        JSONObject lastMonthRecharge = object.getJSONObject("last_month_recharge");
                        String lastMntAmt = lastMonthRecharge.getString("amount");
                        String lastMntRCount = lastMonthRecharge.getString("r_count");
                        BigDecimal lastMntLmtAmt;
                        try {
                            lastMntLmtAmt = new BigDecimal(lastMntAmt);
                        } catch (Exception ignore) {
                            lastMntLmtAmt = BigDecimal.ZERO;
                        }

                        // All five amounts use the same two-decimal HALF_UP formatting as the
                        // balance.
                        String cMontAmt = currentMonthLmtAmt.setScale(2, RoundingMode.HALF_UP).toPlainString();
                        String tAmt = todaysLmtAmt.setScale(2, RoundingMode.HALF_UP).toPlainString();
                        String yAmt = yesterdaysAmtLmt.setScale(2, RoundingMode.HALF_UP).toPlainString();
                        String comOnRechAmt = comOnLmtAmt.setScale(2, RoundingMode.HALF_UP).toPlainString();
                        String lastMonAmt = lastMntLmtAmt.setScale(2, RoundingMode.HALF_UP).toPlainString();
                        ((RechargeSummaryListener) payload).showSummary(comOnRechAmt, tAmt, todaysRCount, yAmt, yesterdaysRCount, cMontAmt, currMontCount, lastMonAmt, lastMntRCount);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                if (!isError) handleResponse(response);
        }
    }

    // upi
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 matches the chooser started in handleResponse. Result codes -1
        // (Activity.RESULT_OK) and 11 are processed; any other result reports nothing.
        if (requestCode == 0) {
            if ((-1 == resultCode) || (resultCode == 11)) {
                // Without result data the placeholder "nothing" is parsed; it has no key=value
                // pair, so no success is reported.
                if (data != null) {
                    String result = data.getStringExtra("response");
                    ArrayList<String> dataList = new ArrayList<>();
                    dataList.add(result);
                    handleUpiStatus(dataList);
                } else {
                    ArrayList<String> dataList = new ArrayList<>();
                    dataList.add("nothing");
                    handleUpiStatus(dataList);
                }
            }

        }
    }

    /**
     * Splits a query-style string such as "txnId=9&Status=SUCCESS" on & and then on =, matching
     * the key case-insensitively, so status becomes "success"; if several Status pairs occur, the
     * last wins. Only success or submitted notifies paymentListener, and any other outcome
     * produces no callback.
     */
    public static void handleUpiStatus(ArrayList<String> intentData) {
        String str = intentData.get(0);
        // A null string becomes "discard", which holds no = and so leaves status empty.
        if (str == null) {
            str = "discard";
        }
        String status = "";
        String response[] = str.split("&");
        for (int i = 0; i < response.length; i++) {
            String equalStr[] = response[i].split("=");
            if (equalStr.length >= 2) {
                if (equalStr[0].toLowerCase().equals("Status".toLowerCase())) {
                    status = equalStr[1].toLowerCase();
                }
            }
        }

        if (status.equals("success") || status.equals("submitted")) {
            paymentListener.onResult(ResponseStatus.SUCCESS.toString());
        }

    }

    /**
     * Called by getInstance: type 0, with the four slots holding battery-charging,
     * battery-not-low, network and storage trackers built on the application context.
     */
    public ApiResponseHandler(Context context, TaskExecutor taskExecutor) {
        type = 0;
        Context appContext = context.getApplicationContext();
        this.context = new BatteryChargingTracker(appContext, taskExecutor);
        this.activity = new BatteryNotLowTracker(appContext, taskExecutor);
        this.payload = new NetworkStateTracker(appContext, taskExecutor);
        this.params = new StorageNotLowTracker(appContext, taskExecutor);
    }

    /**
     * Type-2 constructor; it also replaces the static paymentListener, so later UPI results go to
     * this listener.
     */
    public ApiResponseHandler(Context context, Activity activity, String response, HashMap<String, String> params, StringCallback listener) {
        this.type = 2;
        this.context = context;
        this.activity = activity;
        this.payload = response;
        this.params = params;
        paymentListener = listener;
    }

    /**
     * Any type except 7 fills the slots with fresh ObjectPool instances and a 32-entry
     * SolverVariable array; type 7 leaves all four null.
     */
    public ApiResponseHandler(int type) {
        this.type = type;
        if (type != 7) {
            context = new ObjectPool();
            activity = new ObjectPool();
            payload = new ObjectPool();
            params = new SolverVariable[32];
        }
    }
}
