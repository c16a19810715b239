/*
 * Shows message as a long toast on owner.activity; showToast posts it to the UI thread.
 */
package com.calnerix.triggershot;

import android.widget.Toast;

class ToastRunnable implements Runnable {
    final GoogleDriveClient owner;
    final String message;
    ToastRunnable(GoogleDriveClient owner, String message){
        this.owner=owner;
        this.message=message;
    }
    @Override
    public void run() {
        Toast.makeText(owner.activity, message, Toast.LENGTH_LONG).show();
    }
}
