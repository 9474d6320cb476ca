/*
 * When the flash-sale countdown ends, hides the fragment's flash sale layout with GONE, so the
 * layout also gives up its space.
 */
package app.ui.listeners;

import android.view.View;

import cn.iwgang.countdownview.CountdownView;

import com.fennotro.ui.EcommerceFragmentNew;

public final class CountdownFinishListener implements CountdownView.OnCountdownEndListener {
    public final EcommerceFragmentNew fragment;

    public CountdownFinishListener(EcommerceFragmentNew fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onEnd(CountdownView countdownView) {
        fragment.flashSaleLayout.setVisibility(View.GONE);
    }
}
