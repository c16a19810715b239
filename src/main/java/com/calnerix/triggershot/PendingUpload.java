/*
 * Holds one queued upload: base file name, MIME type, label and source path, which the upload
 * callbacks read.
 */
package com.calnerix.triggershot;

public class PendingUpload {
    final GoogleDriveClient owner;

    public PendingUpload(GoogleDriveClient owner, String fileName, String mimeType, String appName, String path) {
        this.owner=owner;
        // Cuts at the first dot unless it leads: "shot.v2.jpg" gives "shot", ".hidden" stays
        // whole.
        int pos=fileName.indexOf('.');
        if (pos>0){
            this.fileName=fileName.substring(0,pos);
        } else {
            this.fileName=fileName;
        }
        this.mimeType = mimeType;
        this.appName=appName;
        this.path = path;
    }

    public String fileName;
    public String mimeType;
    public String appName;
    public String path;

}
