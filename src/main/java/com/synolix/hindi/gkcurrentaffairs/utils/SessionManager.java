/*
 * Lazily created singleton over the default shared preferences; it only reads string values by
 * key.
 */
package com.synolix.hindi.gkcurrentaffairs.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The signed-in session's values, such as CUSTOMER_ID, kept in the app's shared preferences.
 */
public class SessionManager {
    private static SessionManager instance;
    private SharedPreferences preferences;

    private SessionManager(Context context) {
        // The application context keeps the singleton from holding an activity. These are the same
        // preferences AppRunner writes CUSTOMER_ID into.
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static synchronized SessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new SessionManager(context);
        }
        return instance;
    }

    public String getValue(String key) {
        // Returns null when the key has never been stored.
        return preferences.getString(key, null);
    }
}
