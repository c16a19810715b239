/*
 * Checks the first start: crash reports reach the report server, and the main screen opens its
 * camera while showing the EULA. setUp only prepares the phone and does not mark the EULA as
 * accepted, so each launch shows the dialog until it is accepted. Accepting stores "eula.accepted"
 * in the "eula" preferences, and a later launch shows no dialog. Refusing or cancelling finishes
 * the activity.
 */
package com.calnerix.triggershot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.TextView;

import example.vendor.VendorServer;

import org.acra.ErrorReporter;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Crash reporting, the main screen with its camera, and the EULA on first start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        AppHost.preparePhone();
    }

    /**
     * Takes the latest dialog Robolectric recorded, so it is the EULA only while no other dialog
     * has been shown since.
     */
    private static AlertDialog eula() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void firstStartShowsEulaAndAcceptingStoresIt() {
        TriggerShotActivity activity = AppHost.launch().get();
        assertTrue(eula().isShowing());
        assertEquals("End-User License Agreement", shadowOf(eula()).getTitle().toString());
        assertTrue(((TextView) eula().findViewById(android.R.id.message)).getText().toString()
                .startsWith("TriggerShot End-User License Agreement"));
        // The camera is already open while the EULA is still up.
        assertTrue(AppHost.app().camera.camera != null);

        eula().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertTrue(activity.getSharedPreferences("eula", Context.MODE_PRIVATE).getBoolean("eula.accepted", false));
        assertFalse(activity.isFinishing());

        // Clears the recorded dialog, so the null check below refers only to the second launch.
        ShadowDialog.reset();
        AppHost.launch();
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void refusingOrCancellingTheEulaClosesTheApp() {
        TriggerShotActivity refused = AppHost.launch().get();
        eula().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        assertTrue(refused.isFinishing());

        // Refusing stored nothing, so this second launch shows the EULA again.
        TriggerShotActivity cancelled = AppHost.launch().get();
        eula().cancel();
        AppHost.idle();
        assertTrue(cancelled.isFinishing());
        // Cancelling, like refusing, leaves the flag at its default of false.
        assertFalse(cancelled.getSharedPreferences("eula", Context.MODE_PRIVATE).getBoolean("eula.accepted", false));
    }

    @Test
    public void handledErrorsReachTheCrashReportServer() {
        AppHost.launchAccepted();
        // Counts the reports already received, so the new report is the one at index before.
        int before = VendorServer.reports.size();
        ErrorReporter.getInstance().handleException(new IllegalStateException("report me"));
        // Reports are sent off the calling thread, so the test waits for the count to grow.
        AppHost.waitFor(() -> VendorServer.reports.size() > before);
        assertTrue(VendorServer.reports.get(before).toString().contains("report me"));
    }
}
