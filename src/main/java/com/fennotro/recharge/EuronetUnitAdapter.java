/*
 * Lists billing unit items in rows built from billing_unit_row. The ArrayAdapter superclass fills
 * txt1 with each item's toString, and getView adds the item's name in txt2.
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

public final class EuronetUnitAdapter extends ArrayAdapter<ElectricityEuronet.BillingUnitItem> {

    public final ElectricityEuronet euronet;

    public EuronetUnitAdapter(ElectricityEuronet euronet, Context context, List<ElectricityEuronet.BillingUnitItem> billingUnitItem) {
        super(context, R.layout.billing_unit_row, R.id.txt1, billingUnitItem);
        this.euronet = euronet;
    }

    @NonNull
    @Override
    public View getView(int i, View view, @NonNull ViewGroup viewGroup) {
        View v = super.getView(i, view, viewGroup);
        TextView txt = v.findViewById(R.id.txt2);
        // The item is read from whatever adapter is currently set on the host's billingUnitField,
        // at the same position, not from this adapter's own list.
        ElectricityEuronet.BillingUnitItem item = (ElectricityEuronet.BillingUnitItem) euronet.billingUnitField.getAdapter().getItem(i);
        txt.setText(item.name);

        return v;
    }
}
