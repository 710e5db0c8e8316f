/*
 * Keeps one lazily created instance holding the private preferences file "textart", opened with
 * the application context.
 */
package com.ixritec.textart.utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's shared preferences, one instance for the whole app.
 */
public class PreferencesUtility {
    private static PreferencesUtility instance;
    SharedPreferences preferences;

    private PreferencesUtility(Context context) {
        preferences = context.getSharedPreferences("textart", Context.MODE_PRIVATE);
    }

    /**
     * synchronized so that two threads asking for the first time cannot create two instances.
     */
    public static synchronized PreferencesUtility getInstance(Context context) {
        if (instance == null) {
            // The application context is kept instead of the caller's, so an activity passed in is
            // not held for the app's lifetime.
            instance = new PreferencesUtility(context.getApplicationContext());
        }
        return instance;
    }
}
