/*
 * Shows the fixed e-commerce layout and locks the drawer once the host activity is created. The
 * host must be a HomeActivity, because the cast in onActivityCreated throws ClassCastException for
 * any other activity.
 */
package com.fennotro.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.fennotro.HomeActivity;
import com.sr_plus.R;

public class EcommerceFragment extends Fragment {

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((HomeActivity)getActivity()).lockDrawer();
    }

    /**
     * Inflation passes attachToRoot as false because the fragment manager adds the returned view
     * to the container itself.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ecommerce, container, false);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
