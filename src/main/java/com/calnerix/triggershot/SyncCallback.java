/*
 * Receives the Status of the request made in requestSync and only logs its f() value.
 */
package com.calnerix.triggershot;

import android.util.Log;

import com.google.android.gms.common.api.Status;

class SyncCallback implements com.google.android.gms.common.api.x<Status> {
    final GoogleDriveClient owner;
    SyncCallback(GoogleDriveClient client){
        owner=client;
    }
    @Override
    public void a(Status result) {
        Log.i("TShot", "SYNC Status:" + result.f());
    }
}
