package com.prisavan.fragment;

import android.content.Context;
import android.content.SharedPreferences;

/** The AEPS bank list cached by SearchBankActivity.savedata (MY_SHARED_PREFGB "AepsBanks"). */
public class MyShared {
    private final SharedPreferences prefs;

    public MyShared(Context context) {
        prefs = context.getSharedPreferences("MY_SHARED_PREFGB", Context.MODE_PRIVATE);
    }

    public String getAepsBankList() {
        // Returns "" when SearchBankActivity has never saved a list.
        return prefs.getString("AepsBanks", "");
    }
}
