/*
 * Negative-button handler for the EULA dialog; it finishes the activity through
 * EulaHelper.refuseEula, exactly as cancelling the dialog does.
 */
package com.calnerix.triggershot;

import android.app.Activity;
import android.content.DialogInterface;

final class EulaRefuseListener implements DialogInterface.OnClickListener {
    final Activity activity;
    EulaRefuseListener(Activity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        EulaHelper.refuseEula(activity);
    }
}
