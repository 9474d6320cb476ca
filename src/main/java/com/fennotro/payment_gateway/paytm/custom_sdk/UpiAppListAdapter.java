/*
 * RecyclerView adapter that lists UPI apps, supplied as Paytm SDK option models, and shows each
 * app's icon and name. Every bound row gets an UpiAppClickListener with this adapter and its
 * position. That listener reads upiApps and listener back from the adapter to start the payment.
 */
package com.fennotro.payment_gateway.paytm.custom_sdk;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sr_plus.R;

import java.util.List;

import net.one97.paytm.nativesdk.instruments.upicollect.models.UpiOptionsModel;

public final class UpiAppListAdapter extends RecyclerView.Adapter {
    public List<UpiOptionsModel> upiApps;
    public UpiAppSelectListener listener;

    /**
     * Has no methods; PaytmUpiAppHandler implements it only to carry the activity.
     */
    public interface UpiAppSelectListener {
    }

    public UpiAppListAdapter(List<UpiOptionsModel> upiApps, UpiAppSelectListener listener) {
        this.upiApps = upiApps;
        this.listener = listener;
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new UpiAppViewHolder(LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_upi_app, parent, false));
    }

    public static final class UpiAppViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameView;

        public UpiAppViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_appIcon);
            nameView = itemView.findViewById(R.id.tv_appName);
        }
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        UpiAppViewHolder h = (UpiAppViewHolder) holder;
        h.iconView.setImageDrawable(upiApps.get(position).getDrawable());
        h.nameView.setText(upiApps.get(position).getAppName());

        // A fresh listener on each bind captures the position, so the list must not change between
        // binding and a click unless the rows are rebound.
        h.itemView.setOnClickListener(new UpiAppClickListener(this, position));
    }

    @Override
    public final int getItemCount() {
        return upiApps.size();
    }
}
