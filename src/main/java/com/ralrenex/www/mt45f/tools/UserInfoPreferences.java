/*
 * Singleton that keeps the application context and reopens the private "name" preferences file on
 * each getPreferences call.
 */
package com.ralrenex.www.mt45f.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's "name" preferences, where the language is saved.
 */
public class UserInfoPreferences {
    private static UserInfoPreferences sInstance;
    private Context context;

    public static synchronized UserInfoPreferences getsInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UserInfoPreferences();
            // Only the first caller's context is used, converted to the application context so no
            // screen is kept alive by the singleton.
            sInstance.context = context.getApplicationContext();
        }
        return sInstance;
    }

    public SharedPreferences getPreferences() {
        return context.getSharedPreferences("name", Context.MODE_PRIVATE);
    }
}
