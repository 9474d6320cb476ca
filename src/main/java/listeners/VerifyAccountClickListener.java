package listeners;

import android.view.View;

import com.fennotro.money_transfer.dmt.netlink.NetlinkAddBeneficiary;
import com.sr_plus.R;

/**
 * OK on Netlink's verified-account dialog: closes it and puts the account holder's name in the
 * beneficiary name field, locked.
 */
public final class VerifyAccountClickListener implements View.OnClickListener {
    public final NetlinkAddBeneficiary activity;
    public final androidx.appcompat.app.AlertDialog dialog;
    public final String name;

    public VerifyAccountClickListener(NetlinkAddBeneficiary activity, androidx.appcompat.app.AlertDialog dialog, String name) {
        this.activity = activity;
        this.dialog = dialog;
        this.name = name;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        // Filled before locking; disabled so the verified name cannot be edited, and grey marks it
        // locked.
        activity.nameInput.setText(name);
        activity.nameInput.setEnabled(false);
        activity.nameLayout.setBoxBackgroundColorResource(R.color.light_gray);
    }
}
