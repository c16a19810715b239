/*
 * Stand-in for Google Play services (names as the app calls them). a(code, activity, request) gives the error dialog
 * for a connection error code.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public final class e {
    private e() {
    }

    /**
     * The request code is ignored here, and a dialog always comes back; the real dialog can start
     * a resolution.
     */
    public static Dialog a(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage("Google Play services error " + errorCode)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
