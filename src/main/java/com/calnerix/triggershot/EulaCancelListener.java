/*
 * Treats dismissing the cancelable EULA dialog without pressing a button as refusal and finishes
 * the activity.
 */
package com.calnerix.triggershot;

import android.app.Activity;
import android.content.DialogInterface;

final class EulaCancelListener implements DialogInterface.OnCancelListener {
    final Activity activity;
    EulaCancelListener(Activity activity) {
        this.activity = activity;
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        EulaHelper.refuseEula(activity);
    }
}
