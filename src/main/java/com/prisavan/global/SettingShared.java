package com.prisavan.global;

import android.content.Context;
import android.content.SharedPreferences;

/** The last AEPS server message (MY_RESPONSE_PREF "return_response"), handed back to the caller. */
public class SettingShared {
    private final SharedPreferences prefs;

    public SettingShared(Context context) {
        prefs = context.getSharedPreferences("MY_RESPONSE_PREF", Context.MODE_PRIVATE);
    }

    public String getResponse() {
        // Returns "" when nothing has been stored yet.
        return prefs.getString("return_response", "");
    }
}
