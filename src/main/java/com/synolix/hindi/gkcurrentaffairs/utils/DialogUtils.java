/*
 * Shows a message in an AlertDialog with one OK button that only dismisses it; the context must be
 * one that can host a dialog.
 */
package com.synolix.hindi.gkcurrentaffairs.utils;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Shows messages in dialogs.
 */
public class DialogUtils {
    public static void showMessage(String message, Context context) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
