/*
 * Copies a plan validity's amount into a shared amount TextView when the chip it is attached to
 * becomes checked. Unchecking changes nothing.
 */
package com.fennotro.recharge;

import android.widget.CompoundButton;
import android.widget.TextView;

import java.math.BigDecimal;

public final class AmountCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final DTHPlansActivity.PlanValidity validity;
    public final TextView amountView;

    public AmountCheckListener(DTHPlansActivity.PlanValidity planValidity, TextView amount) {
        this.validity = planValidity;
        this.amountView = amount;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            if (isChecked){
                BigDecimal amount;
                // A null or non-numeric amount falls back to zero, and the text for "299.00" comes
                // out as "299".
                try{
                    amount = new BigDecimal(validity.amount.trim());
                }catch (Exception e){
                    amount = BigDecimal.ZERO;
                }
                amountView.setText(amount.stripTrailingZeros().toPlainString());
            }

    }
}
