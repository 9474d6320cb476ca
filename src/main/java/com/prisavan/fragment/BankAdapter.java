/*
 * Keeps all, the full list, and shown, the filtered list the RecyclerView reads through
 * getItemCount and onBindViewHolder. setHistoryListItems replaces both lists, and filter rebuilds
 * shown from all. Each of them then redraws the whole list.
 */
package com.prisavan.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.R;

import java.util.ArrayList;
import java.util.List;

/** The bank list of SearchBankActivity; filter keeps the banks whose name contains the text. */
public class BankAdapter extends RecyclerView.Adapter<BankAdapter.Holder> {
    private final Context context;
    private List<BankDetail> all = new ArrayList<>();
    private final List<BankDetail> shown = new ArrayList<>();

    public BankAdapter(Context context) {
        this.context = context;
    }

    public void setHistoryListItems(Context context, List<BankDetail> list) {
        // all refers to the given list itself, not a copy, so later changes to that list show up
        // at the next filter. shown is a separate list.
        all = list;
        shown.clear();
        shown.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Empty text matches every bank and brings back the full list. Matching ignores case, so "sbi"
     * keeps "SBI Bank".
     */
    public void filter(String text) {
        shown.clear();
        for (BankDetail b : all) {
            if (b.bankName.toLowerCase().contains(text.toLowerCase())) shown.add(b);
        }
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row inflates view_drop_down_menu, and its holder looks up the label view once for
        // later binds.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.view_drop_down_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.label.setText(shown.get(position).bankName);
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView label;

        Holder(View view) {
            super(view);
            label = view.findViewById(R.id.txtDropDownLabel);
        }
    }
}
