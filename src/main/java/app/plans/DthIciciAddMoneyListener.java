package app.plans;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.b_2;

import com.fennotro.recharge.DTHActivity;
import com.fennotro.wallet.AddMoneyICICI;

public final class DthIciciAddMoneyListener implements View.OnClickListener { public final b_2 dialog; public final DTHActivity activity;

    public DthIciciAddMoneyListener(DTHActivity activity, b_2 dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        Intent intent = new Intent(activity, AddMoneyICICI.class);
        activity.startActivity(intent);
    }
}
