package tasks;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

import app.core.ApiRequest;
import app.core.PaymentCallback;
import app.core.ResponseListener;
import app.core.ResponseStatus;
import core.ApiUrls;

/**
 * A request whose kind picks the endpoint and the listener type that gets the reply. Kind 4: the
 * service activation request (payload: its parameters) for a {@link PaymentCallback}; the reply
 * is the status word, SUCCESS when the activation went through.
 */
public class ProfileRequestTask implements ResponseListener {
    public static final int KIND_ACTIVATION = 4;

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

    @SuppressWarnings("unchecked")
    public void execute() {
        switch (kind) {
            case KIND_ACTIVATION:
                new ApiRequest(context, activity, ApiUrls.ACTIVATION_REQUEST, (HashMap<String, String>) payload, this, showProgress).execute();
                break;
            default:
                throw new IllegalArgumentException("ProfileRequestTask kind " + kind);
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (isError) {
            return;
        }
        switch (kind) {
            case KIND_ACTIVATION:
                ((PaymentCallback) listener).onPaymentResponse(response.equals(ResponseStatus.SUCCESS.toString()), response);
                break;
            default:
                break;
        }
    }
}
