/*
 * Runs a one-at-a-time upload queue over a client built in the constructor, with this object's
 * a(...) methods passed to that client as listeners. enqueue pushes PendingUpload items onto a
 * Stack, so sendNext takes the most recently added item first: it records it in pending, opens the
 * file into inputStream and requests new contents for ContentsCallback. ContentsCallback writes
 * the data and submits it to FileCallback, which clears sending and calls sendNext again or
 * requestSync. The callbacks read and write the fields sending, pending, inputStream, queue,
 * rootFolderId and mode directly, and rootFolderId is assigned only in a(Bundle).
 */
package com.calnerix.triggershot;

import android.app.Activity;
import android.app.Dialog;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.DriveId;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Stack;

public class GoogleDriveClient implements com.google.android.gms.common.api.r, com.google.android.gms.common.api.s {
    Activity activity;
    private final com.google.android.gms.common.api.x<com.google.android.gms.drive.g> contentsCallback = new ContentsCallback(this);
    /**
     * True from a successful request in sendNext until a callback clears it; while set, sendNext
     * starts nothing.
     */
    boolean sending = false;
    PendingUpload pending;
    InputStream inputStream;
    Stack<PendingUpload> queue;
    DriveId rootFolderId;
    /**
     * Chooses which sources FileCallback deletes after a successful upload.
     */
    int mode;

    public void enqueue(PendingUpload pending) {
        this.queue.add(pending);
    }

    final com.google.android.gms.common.api.x<com.google.android.gms.drive.l> fileCallback = new FileCallback(this);

    public GoogleDriveClient(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
        client = new com.google.android.gms.common.api.q(activity)
                .a(com.google.android.gms.drive.a.f)
                .a(com.google.android.gms.drive.a.b)
                .a((com.google.android.gms.common.api.r) this)
                .a((com.google.android.gms.common.api.s) this)
                .b();
        getClient().b();
        this.queue = new Stack<>();

    }

    public void sendNext() {
        if (!sending) {
            try {
                // Reset first so the catch can tell a failed pop, such as on an empty queue, where
                // pending stays null, from a file that could not be opened.
                pending = null;
                pending = this.queue.pop();
                Log.i("TShot", "Sending picture:" + pending.path);
                File inFile = new File(pending.path);
                inputStream = new FileInputStream(inFile);
                com.google.android.gms.drive.a.h.a(getClient()).a(contentsCallback);
            } catch (Exception e) {
                Log.e("TShot", "startSend", e);
                try {
                    if (inputStream != null) inputStream.close();
                } catch (Exception ignored) {
                }
                if (pending != null)
                    showToast("Error opening file:" + pending.path);
                else
                    showToast("Error opening file. Error=" + e.toString());
                // The popped item is not put back, and sending stays false.
                return;
            }
            // Set only after the request went out, so any failure above leaves the next sendNext
            // call free to run.
            sending = true;
        }
    }

    void showToast(String message) {
        // Posted to the activity's UI thread so callbacks and background tasks can call this
        // directly.
        this.activity.runOnUiThread(new ToastRunnable(this, message));
    }

    private com.google.android.gms.drive.k rootFolder;

    public com.google.android.gms.common.api.p getClient() {
        return client;
    }

    private com.google.android.gms.common.api.p client;

    @Override
    public void a(Bundle bundle) {
        // Caches the folder handle and its id; ContentsCallback reads rootFolderId for every
        // upload.
        rootFolder = com.google.android.gms.drive.a.h.b(getClient());
        rootFolderId = rootFolder.a();

    }

    @Override
    public void a(int i) {

    }

    public boolean resolutionPending = false;

    @Override
    public void a(com.google.android.gms.common.a result) {
        // resolutionPending allows one dialog or one resolution attempt; it is set as soon as
        // either starts, so repeated failures are only acted on once.
        if (!resolutionPending) {
            Log.i("TShot", "GoogleApiClient connection failed: " + result.toString());
            if (!result.a()) {
                Dialog dialog = com.google.android.gms.common.e.a(
                        result.c(), activity, 0);
                dialog.show();
                resolutionPending = true;
            } else
                try {
                    resolutionPending = true;
                    // The flag is set before starting, so a failure arriving during the resolution
                    // does nothing; 2001 is the request code passed along.
                    result.a(activity, 2001);
                } catch (IntentSender.SendIntentException e) {
                    Log.e("TShot", "Exception while starting resolution activity", e);
                    // If starting the resolution fails, b() is called on the client again while
                    // resolutionPending stays true.
                    client.b();
                }
        }
    }

    public void requestSync() {
        try {
            // Errors thrown while issuing the request are only logged; the result arrives at
            // SyncCallback.
            com.google.android.gms.drive.a.h.c(client).a(syncCallback);
        } catch (Exception e) {
            logError(e);
        }
    }

    private final com.google.android.gms.common.api.x<Status> syncCallback = new SyncCallback(this);

    public static void logError(Exception e) {
        try {
            // A null message is logged as the text NULL, so the log line always has text.
            String msg = "NULL";
            if (e.getMessage() != null)
                msg = e.getMessage();
            Log.e("TShot", msg);
        } catch (Exception ignored) {

        }
    }//logError

}
