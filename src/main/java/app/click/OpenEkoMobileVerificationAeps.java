package app.click;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS2;
import com.fennotro.money_transfer.dmt.eko.EkoMobileVerification;

public final class OpenEkoMobileVerificationAeps implements View.OnClickListener {
    public final MoneyTransferAEPS2 activity;

    public OpenEkoMobileVerificationAeps(MoneyTransferAEPS2 aeps) {
        activity = aeps;
    }

    @Override
    public final void onClick(final View view) {
        final Intent intent = new Intent(activity, EkoMobileVerification.class);
        activity.startActivity(intent);
    }
}
