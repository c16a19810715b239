/*
 * Stand-in for Google Play services (names as the app calls them). The API client: b() connects, later, on the main
 * thread; d() tells whether it is connecting and e() whether it is connected. Its Drive keeps
 * files in the folder drive/ under the app's files dir.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.List;

public final class p {
    /** A test may set the result that the next connect fails with. */
    public static com.google.android.gms.common.a nextFailure;

    private final Context context;
    private final List<r> connectionCallbacks;
    private final List<s> failedListeners;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean connecting;
    private boolean connected;

    p(Context context, List<r> connectionCallbacks, List<s> failedListeners) {
        this.context = context;
        this.connectionCallbacks = connectionCallbacks;
        this.failedListeners = failedListeners;
    }

    public void b() {
        connecting = true;
        final com.google.android.gms.common.a failure = nextFailure;
        nextFailure = null;
        main.post(new Runnable() {
            @Override
            public void run() {
                connecting = false;
                connected = failure == null;
                if (failure != null) {
                    for (s listener : failedListeners) listener.a(failure);
                } else {
                    for (r callbacks : connectionCallbacks) callbacks.a((android.os.Bundle) null);
                }
            }
        });
    }

    public boolean d() {
        return connecting;
    }

    public boolean e() {
        return connected;
    }

    public File driveFolder() {
        File folder = new File(context.getFilesDir(), "drive");
        folder.mkdirs();
        return folder;
    }

    /** Hands the result to the callback later on the main thread, never inside the asking call. */
    public <R> void deliver(final R result, final x<R> callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.a(result);
            }
        });
    }
}
