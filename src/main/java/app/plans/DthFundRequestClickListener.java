package app.plans;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.b_2;

import com.fennotro.recharge.DTHActivity;
import com.fennotro.wallet.FundRequest;

/** Dismisses the dialog and opens {@link FundRequest}. */
public final class DthFundRequestClickListener implements View.OnClickListener {

    public final DTHActivity activity;
    public final b_2 dialog;

    public DthFundRequestClickListener(DTHActivity activity, b_2 dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Dismiss first so the dialog does not leak when the fund-request screen opens.
        dialog.dismiss();
        Intent intent = new Intent(activity, FundRequest.class);
        activity.startActivity(intent);
    }
}
