/*
 * Stand-in for Google Play services (names as the app calls them). Connection result: a() tells whether a resolution
 * exists, c() is the error code, a(activity, request) starts the resolution for a result.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public final class a {
    private final int errorCode;
    private final PendingIntent resolution;

    public a(int errorCode, PendingIntent resolution) {
        this.errorCode = errorCode;
        this.resolution = resolution;
    }

    public boolean a() {
        return resolution != null;
    }

    public int c() {
        return errorCode;
    }

    public void a(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (resolution != null) {
            activity.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null, 0, 0, 0);
        }
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + ", resolution=" + resolution + "}";
    }
}
