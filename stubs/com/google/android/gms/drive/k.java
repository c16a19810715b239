/*
 * Stand-in for Google Play services Drive (names as the app calls them). A folder: a() is its id; a(client, metadata,
 * contents) creates a file in it, keeping the bytes as <n>.data and the title and MIME type in
 * <n>.properties.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.p;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

public final class k {
    private final File folder;

    k(File folder) {
        this.folder = folder;
    }

    public DriveId a() {
        return new DriveId(folder.getName());
    }

    public a.Pending<l> a(p client, q metadata, g.Contents contents) {
        if (!client.e()) {
            return new a.Pending<l>(client, new l(new Status(4, "SIGN_IN_REQUIRED"), null));
        }
        try {
            synchronized (k.class) {
                // Ids here are the file numbers 1, 2, 3 and so on, unlike Drive's opaque resource
                // ids.
                int n = 1;
                while (new File(folder, n + ".data").exists()) n++;
                try (OutputStream out = new FileOutputStream(new File(folder, n + ".data"))) {
                    contents.bytes.writeTo(out);
                }
                Properties meta = new Properties();
                meta.setProperty("title", metadata.title);
                meta.setProperty("mimeType", metadata.mimeType);
                try (OutputStream out = new FileOutputStream(new File(folder, n + ".properties"))) {
                    meta.store(out, null);
                }
                return new a.Pending<l>(client, new l(Status.SUCCESS, new DriveId(String.valueOf(n))));
            }
        } catch (IOException e) {
            return new a.Pending<l>(client, new l(new Status(8, e.toString()), null));
        }
    }
}
