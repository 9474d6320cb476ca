package com.fennotro;

public final class HomeActivityFinishListener implements pf.c_2.a_2 {

    public final HomeActivity homeActivity;

    public HomeActivityFinishListener(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }

    @Override
    public final void a(qf.a_2 dialogHost) {
        ((pf.c_2) dialogHost).a();
        // Closes the activity only on first launch; later the dialog simply dismisses.
        if (homeActivity.firstLaunch) {
            homeActivity.finish();
        }
    }
}
