/*
 * On the offers screen's submit click, moves OffersActivity to its payment-options stage and sends
 * a request to ApiUrls.OFFER_REQUEST with an empty parameter map.
 */
package com.fennotro;

import android.view.View;

import java.util.HashMap;

import app.core.ApiRequest;
import core.ApiUrls;

public final class OffersSubmitClickListener implements View.OnClickListener {
    public final OffersActivity activity;

    public OffersSubmitClickListener(OffersActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Set before the request goes out, so the stage is already in place when a reply arrives.
        activity.currentStage = activity.stagePaymentOptions;
        HashMap<String, String> param = new HashMap<>();
        ApiRequest req = new ApiRequest(activity, activity,
                ApiUrls.OFFER_REQUEST, param,
                activity, true);
        req.execute();
    }

}
