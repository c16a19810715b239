/*
 * Handles the result of the contents request made by GoogleDriveClient.sendNext. It copies the
 * already opened owner.inputStream into the new contents, builds title and MIME metadata from
 * owner.pending, and submits both under owner.rootFolderId with owner.fileCallback as the next
 * step. Each early exit shows a toast and clears owner.sending, so a later sendNext call can start
 * again.
 */
package com.calnerix.triggershot;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

class ContentsCallback implements com.google.android.gms.common.api.x<com.google.android.gms.drive.g> {
    final GoogleDriveClient owner;

    ContentsCallback(GoogleDriveClient client) {
        owner = client;
    }

    @Override
    public void a(com.google.android.gms.drive.g result) {
        if (!result.a().e()) {

            owner.showToast("Error while trying to create new file contents");
            owner.sending = false;
            return;
        }

        com.google.android.gms.drive.k changeSet = com.google.android.gms.drive.a.h.a(owner.getClient(), owner.rootFolderId);
        // The title joins fileName, appName and the word file: fileName "IMG_7" with appName
        // "TriggerShot /p/IMG_7.jpg" gives "IMG_7 TriggerShot /p/IMG_7.jpg file".
        com.google.android.gms.drive.q metadata = new com.google.android.gms.drive.r()
                .b(owner.pending.fileName + " " + owner.pending.appName + " file")
                .a(owner.pending.mimeType)
                .a();

        byte[] buffer = new byte[1024];
        try {
            OutputStream outputStream = result.b().b();
            int c;
            // Closing in finally releases the source file even when a write fails; the IOException
            // still reaches the outer catch.
            try {
                while ((c = owner.inputStream.read(buffer)) != -1) outputStream.write(buffer, 0, c);
            } finally {
                owner.inputStream.close();
            }

        } catch (IOException e) {
            Log.e("TShot", "Error writing file data", e);
            owner.showToast("Error while reading input file:" + e.toString());
            owner.sending = false;
            return;
        }

        // Reached only after the whole file was copied; FileCallback then handles the result and
        // the rest of the queue.
        changeSet.a(owner.getClient(), metadata, result.b())
                .a(owner.fileCallback);
    }
}
