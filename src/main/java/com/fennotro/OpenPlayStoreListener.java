package com.fennotro;

import android.content.Intent;
import android.net.Uri;

public final class OpenPlayStoreListener implements pf.c_2.a_2 {

    public final HomeActivity homeActivity;

    public OpenPlayStoreListener(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }

    @Override
    public final void a(qf.a_2 dialogHost) {
        ((pf.c_2) dialogHost).a();
        try {
            // The market scheme needs a store app; without one the exception is logged and nothing
            // opens.
            homeActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.sr_plus")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
