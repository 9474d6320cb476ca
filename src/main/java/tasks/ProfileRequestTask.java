package tasks;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

import app.core.ApiRequest;
import app.core.ApiResponseHandler;
import app.core.PaymentCallback;
import app.core.ResponseListener;
import app.core.ResponseStatus;
import app.core.AppHelper;
import app.listeners.UserDataListener;
import core.ApiUrls;

/**
 * A request whose kind picks the endpoint and the listener type that gets the reply. Kind 4: the
 * service activation request (payload: its parameters) for a {@link PaymentCallback}; the reply
 * is the status word, SUCCESS when the activation went through. Kind 6: the first page of a
 * product's reviews (payload: the product id), handed to the reviews loader for the listener's
 * ReviewsListView. Kind 7: the caller's UTI registration status for a {@link UserDataListener}.
 */
public class ProfileRequestTask implements ResponseListener {
    public static final int KIND_ACTIVATION = 4;
    public static final int KIND_REVIEWS = 6;
    public static final int KIND_REGISTRATION_STATUS = 7;

    public final Context context;
    public final Activity activity;
    public final Object payload;
    public final Object listener;
    public final Boolean showProgress;
    public final int kind;

    public ProfileRequestTask(Context context, Activity activity, Object payload, Object listener, Boolean showProgress, int kind) {
        this.context = context;
        this.activity = activity;
        this.payload = payload;
        this.listener = listener;
        this.showProgress = showProgress;
        this.kind = kind;
    }

    /**
     * The casts below are unchecked. For kinds 4 and 7 the payload must be a HashMap<String,
     * String>; for kind 6 it must be a String, or a ClassCastException is thrown before anything
     * is sent.
     */
    @SuppressWarnings("unchecked")
    public void execute() {
        switch (kind) {
            case KIND_ACTIVATION:
                new ApiRequest(context, activity, ApiUrls.ACTIVATION_REQUEST, (HashMap<String, String>) payload, this, showProgress).execute();
                break;
            case KIND_REVIEWS:
                HashMap<String, String> params = new HashMap<>();
                // Both values are encrypted like other request parameters. An offset of "0" asks
                // for the first page only.
                params.put("product_id", AppHelper.encryptString((String) payload));
                params.put("offset", AppHelper.encryptString("0"));
                // The reviews reply goes straight to the listener through ApiResponseHandler, so
                // onResponse never handles kind 6.
                new ApiResponseHandler(context, activity, ApiUrls.REVIEWS_URL, params, listener, showProgress, 4).execute();
                break;
            case KIND_REGISTRATION_STATUS:
                new ApiRequest(context, activity, ApiUrls.UTI_REGISTRATION_STATUS, (HashMap<String, String>) payload, this, showProgress).execute();
                break;
            default:
                // Any kind other than the three constants fails at once instead of sending
                // nothing.
                throw new IllegalArgumentException("ProfileRequestTask kind " + kind);
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // A failed request is dropped here, so the listener is never called and gets no reply at
        // all.
        if (isError) {
            return;
        }
        switch (kind) {
            // Success only when the reply equals the SUCCESS word exactly. Any other reply still
            // reaches the listener, as false plus the raw text.
            case KIND_ACTIVATION:
                ((PaymentCallback) listener).onPaymentResponse(response.equals(ResponseStatus.SUCCESS.toString()), response);
                break;
            case KIND_REGISTRATION_STATUS:
                try {
                    // All four fields must be present as strings. A non-JSON reply or a missing
                    // field is only printed, and the listener is not told.
                    JSONObject jsonObject = new JSONObject(response);
                    ((UserDataListener) listener).onRegistrationStatus(jsonObject.getString("status"), jsonObject.getString("psa_id"),
                            jsonObject.getString("hard_copy_pending"), jsonObject.getString("hard_copy_submitted"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Kind 6 ends here, because its reply never comes through this listener.
            default:
                break;
        }
    }
}
