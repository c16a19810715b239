/*
 * Checks that, with the Drive option on, each picture handed to the camera's picture callback is
 * kept as TriggerShot/TShot_n.jpg and uploaded. Each upload is read back from files/drive as
 * n.data with its n.properties metadata, and toasts and TShot log lines confirm it. setUp prepares
 * the phone and marks the EULA accepted, so launch goes straight to the main screen. A third test
 * checks how a failed Drive connection is handled.
 */
package com.calnerix.triggershot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.android.gms.common.api.p;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Saved pictures are uploaded to Google Drive. */
@RunWith(RobolectricTestRunner.class)
public class DriveTest {
    private TriggerShotActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHost.preparePhone();
        AppHost.eulaAcceptedBefore();
    }

    private void start(boolean deleteAfter) {
        // The options are stored before launch, so they are in place when the activity starts.
        PreferenceManager.getDefaultSharedPreferences(AppHost.app()).edit()
                .putBoolean("GDriveOn", true).putBoolean("GDriveDelete", deleteAfter).commit();
        activity = AppHost.launch().get();
    }

    private static File local(int n) {
        // Numbering starts at 1 in a fresh run, so the first picture is TShot_1.jpg.
        return new File(Environment.getExternalStorageDirectory(), "TriggerShot/TShot_" + n + ".jpg");
    }

    private File drive(String name) {
        return new File(new File(activity.getFilesDir(), "drive"), name);
    }

    private void snap(byte[] jpeg) {
        // Feeds the bytes straight into the callback a finished capture would call, so no shutter
        // or preview is needed.
        AppHost.app().camera.pictureCallback.onPictureTaken(jpeg, AppHost.app().camera.camera);
    }

    @Test
    public void picturesInARowLandInTheDriveRootAndASyncFollows() throws Exception {
        start(false);
        byte[] first = {(byte) 0xFF, (byte) 0xD8, 1, (byte) 0xFF, (byte) 0xD9};
        byte[] second = {(byte) 0xFF, (byte) 0xD8, 2, 2, (byte) 0xFF, (byte) 0xD9};
        snap(first);
        AppHost.waitFor(() -> drive("1.data").exists());
        // Exactly one toast must have shown before the second picture, so the toast count tells
        // the two uploads apart.
        AppHost.waitFor(() -> ShadowToast.shownToastCount() == 1);
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("TriggerShot " + local(1).getPath() + " file: "));
        assertTrue(toast, toast.endsWith(" sent to your Google Drive*"));
        snap(second);
        // The second picture gets the next number on both sides: TShot_2 locally and 2.data in
        // Drive.
        AppHost.waitFor(() -> drive("2.data").exists() && ShadowToast.shownToastCount() == 2);

        assertArrayEquals(first, Files.readAllBytes(drive("1.data").toPath()));
        assertArrayEquals(second, Files.readAllBytes(drive("2.data").toPath()));
        Properties meta = new Properties();
        try (FileInputStream in = new FileInputStream(drive("2.properties"))) {
            meta.load(in);
        }
        assertEquals("image/jpeg", meta.getProperty("mimeType"));
        assertTrue(meta.getProperty("title"), meta.getProperty("title").endsWith("TriggerShot " + local(2).getPath() + " file"));
        // With delete-after-upload off, both local pictures stay.
        assertTrue(local(1).exists() && local(2).exists());
        // Exactly two SYNC Status:0 lines are awaited, matching the two uploads.
        AppHost.waitFor(() -> ShadowLog.getLogsForTag("TShot").stream().filter(l -> l.msg.equals("SYNC Status:0")).count() == 2);
    }

    @Test
    public void deleteAfterUploadRemovesTheLocalPicture() {
        start(true);
        snap(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        // With delete-after-upload on, the upload appears and the local file goes; waitFor polls
        // until both hold.
        AppHost.waitFor(() -> drive("1.data").exists() && !local(1).exists());
    }

    @Test
    public void failedConnectionShowsTheErrorDialogOrStartsTheResolution() {
        p.nextFailure = new com.google.android.gms.common.a(7, null);
        start(false);
        // The first launch must end with a showing alert whose message is the error text checked
        // below.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Google Play services error 7", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        PendingIntent resolve = PendingIntent.getActivity(AppHost.app(), 0, new Intent("resolve"), PendingIntent.FLAG_IMMUTABLE);
        // The second failure is given the PendingIntent built above; the launch must start it for
        // result with request code 2001.
        p.nextFailure = new com.google.android.gms.common.a(4, resolve);
        start(false);
        assertEquals(2001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        p client = AppHost.app().billingManager.driveClient.getClient();
        assertFalse(client.e());
        // onActivityResult is called directly, as the platform would on return from that intent;
        // after it runs, resolutionPending must be false.
        activity.onActivityResult(2001, Activity.RESULT_OK, null);
        AppHost.idle();
        assertTrue(client.e());
        assertFalse(AppHost.app().billingManager.driveClient.resolutionPending);
    }
}
