package app.click;

import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS;

/**
 * Toolbar action that behaves like the system back button.
 */
public final class BackPressListener implements View.OnClickListener {
    public final MoneyTransferAEPS aepsActivity;

    public BackPressListener(MoneyTransferAEPS aepsActivity) {
        this.aepsActivity = aepsActivity;
    }

    @Override
    public final void onClick(View v) {
        aepsActivity.onBackPressed();
    }
}
