/*
 * Stand-in for Google Play services Drive (names as the app calls them). Result of new contents: a() the status,
 * b() the contents, whose b() is the stream the file's bytes are written to.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

public final class g implements Result {
    public static final class Contents {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        public OutputStream b() {
            return bytes;
        }
    }

    private final Status status;
    private final Contents contents;

    g(Status status, Contents contents) {
        this.status = status;
        this.contents = contents;
    }

    public Status a() {
        return status;
    }

    public Contents b() {
        return contents;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
