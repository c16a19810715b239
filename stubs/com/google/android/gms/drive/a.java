/*
 * Stand-in for Google Play services Drive (names as the app calls them). f is the Drive API and b its file
 * scope; h is the Drive API entry: a(client) makes new contents, b(client) is the root folder,
 * a(client, id) a folder, c(client) asks a sync. Results come later on the main thread.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.p;
import com.google.android.gms.common.api.x;

public final class a {
    public static final String f = "drive";
    public static final String b = "https://www.googleapis.com/auth/drive.file";
    public static final a h = new a();

    /** A result still to come; a(callback) receives it. */
    public static final class Pending<R> {
        private final p client;
        private final R result;

        Pending(p client, R result) {
            this.client = client;
            this.result = result;
        }

        public void a(x<R> callback) {
            client.deliver(result, callback);
        }
    }

    private a() {
    }

    public Pending<g> a(p client) {
        Status status = client.e() ? Status.SUCCESS : new Status(4, "SIGN_IN_REQUIRED");
        return new Pending<g>(client, new g(status, new g.Contents()));
    }

    public k b(p client) {
        return new k(client.driveFolder());
    }

    /**
     * The folder id is ignored, so every folder is the client's one directory, unlike Drive.
     */
    public k a(p client, DriveId folderId) {
        return new k(client.driveFolder());
    }

    public Pending<Status> c(p client) {
        return new Pending<Status>(client, client.e() ? Status.SUCCESS : new Status(4, "SIGN_IN_REQUIRED"));
    }
}
