/*
 * doInBackground hands the first argument, a JPEG byte array, to savePicture, and onPostExecute
 * passes the Boolean result to showResult on the UI thread. The task shares imagePath, busy,
 * lastError and location with its CameraController and can pass the saved file to
 * GoogleDriveClient through queueUpload.
 */
package com.calnerix.triggershot;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the JPEG bytes to camera.imagePath off the UI thread, registers the file with
 * MediaStore, then reports on the UI thread and clears camera.busy.
 */
class PhotoSaveTask extends AsyncTask {
    final CameraController camera;
    private String savedPath;

    PhotoSaveTask(CameraController camera){
        super();
        this.camera=camera;
    }

    @Override
    protected Object doInBackground(Object[] bytes) {
        // Only the first argument is used; a value that is not a byte[] fails the cast.
        return savePicture((byte[]) bytes[0]);
    }

    @Override
    protected void onPostExecute(Object b) {
        showResult((Boolean)b);
    }

    protected Boolean savePicture(byte[]... data) {
        File newFile=new File(camera.imagePath);
        String fName=newFile.getName();
        // Captured before imagePath is advanced at the end, so the message in showResult names
        // this picture's file.
        savedPath=newFile.getPath();
        // Replaces any existing file at the same path.
        if (newFile.exists()) newFile.delete();
        try {
            FileOutputStream fos = new FileOutputStream(newFile.getPath());
            try {
                fos.write(data[0]);
            } finally {
                fos.close();
            }

            // MediaStore and upload errors are caught separately, so the picture still counts as
            // saved and true is returned.
            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.ImageColumns.TITLE, "TriggerShot");
                values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fName);
                values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis());
                values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
                values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, System.currentTimeMillis());
                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
                File parent=newFile.getParentFile();
                String path = parent.toString().toLowerCase();
                String name = parent.getName().toLowerCase();
                // The bucket id is the hash of the lowercased parent path, so "/sdcard/DCIM/Cam"
                // and "/sdcard/dcim/cam" share one bucket.
                values.put(MediaStore.Images.ImageColumns.BUCKET_ID, path.hashCode());
                values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, name);
                // Read after the stream was closed, so it is the full written size.
                values.put(MediaStore.Images.ImageColumns.SIZE, newFile.length());


                // Coordinates are added only when a location is known.
                if (camera.location!=null) {
                    values.put(MediaStore.Images.ImageColumns.LATITUDE, camera.location.getLatitude());
                    values.put(MediaStore.Images.ImageColumns.LONGITUDE, camera.location.getLongitude());
                }
                ContentResolver cr = camera.context.getContentResolver();
                Uri poi=MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

                cr.insert(poi, values);
                // Queued only after the MediaStore insert succeeded, while imagePath still names
                // this file.
                if (camera.app.billingManager.uploadToDrive){
                     queueUpload(camera.imagePath,"image/jpeg");
                 }

                } catch (Exception ex) {

                    Log.e("TShot", "MediaStore Error!", ex);
                    camera.busy=false;
                }
        } catch (IOException e) {
            Log.e("TShot", "Exception in savePicture Async", e);
            // showResult prints lastError on failure, so it must be set before returning false.
            camera.lastError=e;
            camera.busy=false;

            return false;
        }
        // Reached on success and after a caught MediaStore error; a failed write keeps the old
        // name for the next picture.
        camera.imagePath=camera.nextImageName();
        return true;
    }

    protected void showResult(Boolean b) {
        if (b) {
            camera.listener.onMessage("Picture saved to:" + savedPath);
        } else {
            camera.listener.onMessage("Error saving image:" + camera.lastError.toString());
        }
        // Cleared for both results; on errors savePicture has already cleared it too.
        camera.busy=false;
    }
    /**
     * Records path and type on the billing manager, queues the file and starts sending; sendNext
     * does nothing while another upload is in progress.
     */
    private void queueUpload(String filePath, String mimeType){
        File newFile=new File(filePath);
        camera.app.billingManager.uploadPath=filePath;
        camera.app.billingManager.uploadMimeType=mimeType;
        // appName is "TriggerShot " plus the path, so the upload title becomes, for example, "a
        // TriggerShot /p/a.jpg file".
        camera.app.billingManager.driveClient.enqueue(new PendingUpload(camera.app.billingManager.driveClient,newFile.getName(),mimeType,"TriggerShot " + filePath,newFile.getPath()));
        camera.app.billingManager.driveClient.sendNext();
    }

}
