package com.prisavan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/** The Mini Statement tab of AEPSPayment: holds the merchant, retailer and session token it is opened with. */
public class MiniStatementFragment extends Fragment {
    private final String merchantId;
    private final String retailerId;
    private final String token;

    public MiniStatementFragment(String merchantId, String retailerId, String token) {
        this.merchantId = merchantId;
        this.retailerId = retailerId;
        this.token = token;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(requireContext());
        text.setText("Mini Statement");
        return text;
    }
}
