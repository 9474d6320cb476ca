/*
 * Inflates the transaction-report container layout and does nothing more; it holds no state and
 * sets up no listeners.
 */
package com.prisavan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.prisavan.R;

public final class TransactionStatusFragment extends Fragment {
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.contain_transaction_report, container, false);
    return root;
  }
}
