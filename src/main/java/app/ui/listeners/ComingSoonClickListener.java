/*
 * Closes a home-fragment dialog and, instead of opening a screen, shows the coming_soon string as
 * a toast through AppHelper.
 */
package app.ui.listeners;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.ui.HomeFragment;
import com.sr_plus.R;

import app.core.AppHelper;

public final class ComingSoonClickListener implements View.OnClickListener {
    public final HomeFragment fragment;
    public final AlertDialog dialog;

    public ComingSoonClickListener(HomeFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        // requireContext throws if the fragment is detached. By this point the dialog has already
        // been dismissed.
        Context context = fragment.requireContext();
        AppHelper.showToast(context, fragment.getResources().getString(R.string.coming_soon));
    }
}
