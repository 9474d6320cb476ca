package core;

import app.core.ResponseListener;

/**
 * A {@link ResponseListener} whose screens take the reply in onServiceResponse.
 */
public interface ApiResponseCallback extends ResponseListener {
    void onServiceResponse(String response, boolean isError);

    /**
     * Forwards unchanged, so an implementer that also overrides onResponse stops getting
     * onServiceResponse.
     */
    @Override
    default void onResponse(String response, boolean isError) {
        onServiceResponse(response, isError);
    }
}
