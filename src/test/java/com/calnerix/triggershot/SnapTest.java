/*
 * Checks, under Robolectric, that taking a picture writes numbered JPEGs to the TriggerShot folder
 * on external storage, records them in MediaStore and reports the path in the main screen's
 * message view. Before each test, setUp prepares the phone, marks the EULA as accepted and
 * launches the activity, so every test starts on the main screen. One test feeds bytes straight
 * into the camera's picture callback and checks they land in the next numbered file. Another
 * simulates a GPS fix and reads it back from MediaStore, and the last checks that the GPS request
 * made at launch ends with the activity.
 */
package com.calnerix.triggershot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Snap saves numbered pictures, registers them with MediaStore and says where. */
@RunWith(RobolectricTestRunner.class)
public class SnapTest {
    private ActivityController<TriggerShotActivity> controller;
    private TriggerShotActivity activity;
    private File dir;

    @Before
    public void setUp() throws Exception {
        AppHost.preparePhone();
        AppHost.eulaAcceptedBefore();
        controller = AppHost.launch();
        activity = controller.get();
        // The folder where the test expects TShot_1.jpg, TShot_2.jpg and so on.
        dir = new File(Environment.getExternalStorageDirectory(), "TriggerShot");
    }

    /**
     * Tests compare this text with "Picture saved to:" followed by the file path, with no space
     * between them.
     */
    private String message() {
        return activity.messageView.getText().toString();
    }

    @Test
    public void snapSavesTheCameraBytesUnderTheNextNumber() throws Exception {
        activity.findViewById(R.id.btnSnap).performClick();
        // The file is saved after the click returns, so the test waits for the message before it
        // checks the file.
        AppHost.waitFor(() -> message().startsWith("Picture saved to:"));
        File first = new File(dir, "TShot_1.jpg");
        assertTrue(first.exists());
        assertEquals("Picture saved to:" + first.getPath(), message());
        // No size chosen: the camera keeps its own picture size.
        assertTrue(AppHost.app().camera.camera.getParameters().getPictureSize().width > 0);

        // The camera hands its JPEG to the picture callback, as a real one does.
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        // Calling the callback directly skips the click; the picture gets number 2 because
        // TShot_1.jpg already exists.
        AppHost.app().camera.pictureCallback.onPictureTaken(jpeg, AppHost.app().camera.camera);
        File second = new File(dir, "TShot_2.jpg");
        AppHost.waitFor(() -> message().endsWith("TShot_2.jpg"));
        // The file must hold exactly the seven bytes given to the callback.
        assertArrayEquals(jpeg, Files.readAllBytes(second.toPath()));
    }

    @Test
    public void aLocationFixIsStoredWithTheNextPicture() {
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.2);
        fix.setLongitude(16.37);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        // Runs the queued main-looper work, so the fix reaches the activity before the snap.
        AppHost.idle();

        activity.findViewById(R.id.btnSnap).performClick();
        AppHost.waitFor(() -> message().startsWith("Picture saved to:"));
        // Finds the first picture's MediaStore row by display name and reads its latitude and
        // longitude, in that column order.
        try (Cursor row = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.ImageColumns.LATITUDE, MediaStore.Images.ImageColumns.LONGITUDE},
                MediaStore.Images.ImageColumns.DISPLAY_NAME + "=?", new String[] {"TShot_1.jpg"}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(48.2, row.getDouble(0), 1e-9);
            assertEquals(16.37, row.getDouble(1), 1e-9);
        }
    }

    @Test
    public void locationUpdatesWithoutAFixEndWithTheScreen() {
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Launch alone registers one GPS request, even though no fix has come in yet.
        assertEquals(1, shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).size());
        // Destroying the activity must remove the request, leaving zero.
        controller.pause().stop().destroy();
        assertEquals(0, shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).size());
    }
}
