/*
 * Stand-in for Google Play services Drive (names as the app calls them). Result of creating a file: a() the status.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class l implements Result {
    private final Status status;
    final DriveId id;

    l(Status status, DriveId id) {
        this.status = status;
        this.id = id;
    }

    public Status a() {
        return status;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
