/*
 * Positive-button handler for the EULA dialog: stores acceptance in the given preferences, then
 * calls onEulaAccepted if the activity implements EulaAcceptedCallback.
 */
package com.calnerix.triggershot;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

final class EulaAcceptListener implements DialogInterface.OnClickListener {
    final SharedPreferences prefs;
    final Activity activity;
    EulaAcceptListener(SharedPreferences preferences, Activity activity) {
        prefs = preferences;
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        EulaHelper.acceptEula(prefs);
        // Activities without the interface get no notification, but acceptance is still saved.
        if (activity instanceof EulaAcceptedCallback) {
            ((EulaAcceptedCallback) activity).onEulaAccepted();
        }
    }
}
