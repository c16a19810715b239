/*
 * Final step of one upload: reports the outcome, deletes the local source depending on owner.mode,
 * clears owner.sending and then starts the next queued upload, or calls requestSync once the queue
 * is empty.
 */
package com.calnerix.triggershot;

import java.io.File;

class FileCallback implements com.google.android.gms.common.api.x<com.google.android.gms.drive.l> {
    final GoogleDriveClient owner;
    FileCallback(GoogleDriveClient client){
        owner=client;
    }
    @Override
    public void a(com.google.android.gms.drive.l result) {
        // A failed item is not retried; the rest of the queue still proceeds.
        if (!result.a().e()) {
            owner.showToast("Error while trying to create the file:" + result.a().c());
            owner.sending = false;
            if (owner.queue.size() > 0)
                owner.sendNext();
            return;
        }
        owner.showToast(owner.pending.appName+" file: " + owner.pending.fileName + " sent to your Google Drive*");

        try {
            // Mode 1 deletes only JPEG sources, mode 3 deletes every source, other modes keep the
            // file; errors from deletion are ignored.
            if (owner.mode == 1) {
                if (owner.pending.mimeType.equals("image/jpeg")) {
                    File infile = new File(owner.pending.path);
                    infile.delete();
                }
            }
            if (owner.mode == 3) {
                File infile = new File(owner.pending.path);
                infile.delete();
            }
        } catch (Exception e) {

        }
        // Must be cleared before sendNext, which does nothing while sending is true.
        owner.sending = false;
        if (owner.queue.size() > 0)
            owner.sendNext();
        else {
            owner.requestSync();
        }
    }
}
