/*
 * Watches the landline operator field and resets the account-number input whenever the operator
 * text changes. It also shows or hides the account layout depending on whether the new operator id
 * is in the Landline screen's serviceTypeIds.
 */
package app.plans;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import app.click.InputHelper;
import com.fennotro.recharge.Landline;

public final class LandlineOperatorWatcher implements TextWatcher { public final Landline landline;

    public LandlineOperatorWatcher(Landline landline) {
        this.landline = landline;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        // The account number is cleared on every edit of the operator field, so a value typed for
        // one operator is not kept for another.
        landline.accountNumberField.setText("");
        String operatorId = InputHelper.getTrimmedText(landline.operatorIdField);
        // The check uses the trimmed operator id. GONE, not INVISIBLE, hides the layout so it
        // takes no space.
        if (landline.serviceTypeIds.contains(operatorId)) {
            landline.accountLayout.setVisibility(View.VISIBLE);
        } else {
            landline.accountLayout.setVisibility(View.GONE);
        }
    }
}
