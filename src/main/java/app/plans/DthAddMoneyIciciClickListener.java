package app.plans;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.b_2;

import com.fennotro.recharge.DTHActivity;
import com.fennotro.wallet.AddMoneyICICI;

/** Dismisses the dialog and opens {@link AddMoneyICICI}. */
public final class DthAddMoneyIciciClickListener implements View.OnClickListener {

    public final DTHActivity activity;
    public final b_2 dialog;

    public DthAddMoneyIciciClickListener(DTHActivity activity, b_2 dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Dismiss first so the dialog does not leak when the next screen opens.
        dialog.dismiss();
        Intent intent = new Intent(activity, AddMoneyICICI.class);
        activity.startActivity(intent);
    }
}
