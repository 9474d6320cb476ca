package com.fennotro;

import devicecheck.DeviceChecker;

public final class MainActivityCallback implements DeviceChecker.Listener {
    public final MainActivity activity;

    public MainActivityCallback(MainActivity activity) {
        this.activity = activity;
    }

}
