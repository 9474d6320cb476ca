/*
 * RecyclerView adapter that lists net-banking banks, with each row showing an icon, a name, and
 * labels for disabled and low-success-rate banks. Each bound row gets a BankClickListener holding
 * this adapter and the row position. That listener reads banks and listener back from the adapter,
 * so both must match what is displayed.
 */
package com.fennotro.payment_gateway.paytm.custom_sdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.sr_plus.R;

import java.util.List;

import netbanking.BankInfo;

public final class BankListAdapter extends RecyclerView.Adapter {
    public Context context;
    public List<BankInfo> banks;
    public BankSelectListener listener;

    /**
     * Declares no methods; implementations such as NetBankingSelectHandler carry the activity that
     * the click listener needs.
     */
    public interface BankSelectListener {
    }

    public BankListAdapter(Context context, List<BankInfo> banks, BankSelectListener listener) {
        this.context = context;
        this.banks = banks;
        this.listener = listener;
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BankViewHolder(
                LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.item_nb_bank, parent, false)
        );
    }

    /**
     * An empty url shows the placeholder directly. A non-empty url loads through Glide, which
     * shows the placeholder until the image arrives and caches every version on disk. A null url
     * throws inside the try and is only logged, leaving the view unchanged.
     */
    public static void loadBankIcon(Context context, ImageView view, String url) {
        try {
            if (!url.equals("")) {
                RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(context)
                        .load(url)
                        .placeholder(R.drawable.background_7)
                        .apply(requestOptions)
                        .into(view);
            } else {
                view.setImageResource(R.drawable.background_7);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static final class BankViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameView, disabledView, lowSuccessView;

        public BankViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_nbIcon);
            nameView = itemView.findViewById(R.id.tv_nbName);
            disabledView = itemView.findViewById(R.id.tvDisabled);
            lowSuccessView = itemView.findViewById(R.id.tvLowSuccessRate);
        }
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        BankViewHolder h = (BankViewHolder) holder;

        loadBankIcon(context, h.iconView, banks.get(position).iconUrl);
        h.nameView.setText(banks.get(position).bankName);
        // Both branches set visibility and the enabled state because holders are recycled and may
        // still carry a previous row's state. Disabling the row stops taps from reaching its click
        // listener.
        if (banks.get(position).isDisabled) {
            h.disabledView.setVisibility(View.VISIBLE);
            h.itemView.setEnabled(false);
        } else {
            h.disabledView.setVisibility(View.GONE);
            h.itemView.setEnabled(true);
        }

        if (banks.get(position).isLowSuccessRate) {
            h.lowSuccessView.setVisibility(View.VISIBLE);
        } else {
            h.lowSuccessView.setVisibility(View.GONE);
        }

        // A new listener on each bind captures the current position, so rows must be rebound
        // whenever the list changes.
        h.itemView.setOnClickListener(new BankClickListener(this, position));
    }

    @Override
    public final int getItemCount() {
        return banks.size();
    }
}
