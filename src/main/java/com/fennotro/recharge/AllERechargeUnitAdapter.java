/*
 * Lists billing units in rows built from billing_unit_row. The ArrayAdapter superclass fills txt1
 * with each unit's toString, and getView adds the unit's name in txt2.
 */
package com.fennotro.recharge;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sr_plus.R;

import java.util.List;

public final class AllERechargeUnitAdapter extends ArrayAdapter<ElectricityAllERecharge.BillingUnit> {

    public final ElectricityAllERecharge recharge;

    public AllERechargeUnitAdapter(ElectricityAllERecharge recharge, Context context, List<ElectricityAllERecharge.BillingUnit> unitList) {
        super(context, R.layout.billing_unit_row, R.id.txt1, unitList);
        this.recharge = recharge;
    }

    @NonNull
    @Override
    public View getView(int i, View view, @NonNull ViewGroup viewGroup) {
        View v = super.getView(i, view, viewGroup);
        TextView txt = v.findViewById(R.id.txt2);
        // The unit is read from whatever adapter is currently set on the host's billingUnitInput,
        // at the same position, not from this adapter's own list.
        ElectricityAllERecharge.BillingUnit unit = (ElectricityAllERecharge.BillingUnit) recharge.billingUnitInput.getAdapter().getItem(i);
        txt.setText(unit.name);

        return v;
    }
}
