/*
 * Static helpers the tests share to set up Robolectric's shadows and drive the app's screens.
 * preparePhone must run before launch, so that permissions, sensors, cameras (rear at id 0, front
 * at id 1) and the billing binding are in place when the app starts. Its store is kept in the
 * static field so tests can script it. Screens are then driven through launch, openSettings,
 * showPage and closeSettings. waitFor keeps the main looper running while background threads work,
 * so that what they post reaches the screen.
 */
package com.calnerix.triggershot;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.android.vending.billing.PlayStoreStandIn;

import example.vendor.VendorServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

/**
 * Does the host's part, as the phone and the platform would: the store bound for the billing
 * intent, the sensors, the vendor servers, then the app launched as the launcher starts it.
 */
final class AppHost {
    /**
     * Holds the PlayStoreStandIn made by the latest preparePhone call; each call replaces it.
     */
    static PlayStoreStandIn store;

    private AppHost() {
    }

    static MyApplication app() {
        // Robolectric builds the application class named in the manifest; this cast fails if that
        // class is not MyApplication.
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    static PlayStoreStandIn preparePhone(int... sensorTypes) throws IOException {
        VendorServer.start();
        MyApplication app = app();
        // Granting these up front makes the app's permission checks for camera, location and
        // Bluetooth pass.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        for (int type : sensorTypes) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
        }
        Camera.CameraInfo rear = new Camera.CameraInfo();
        rear.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, rear);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        store = new PlayStoreStandIn(app);
        // Only an intent with this action and package is routed. Robolectric hands the store to
        // the app's bindService as the bound service for it.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        bind.setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", PlayStoreStandIn.class.getName()), store);
        return store;
    }

    static PlayStoreStandIn preparePhone() throws IOException {
        return preparePhone(Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_LIGHT);
    }

    /** The EULA was accepted on an earlier start. */
    static void eulaAcceptedBefore() {
        // commit writes at once, so the flag is stored before a following launch reads it.
        app().getSharedPreferences("eula", Context.MODE_PRIVATE).edit().putBoolean("eula.accepted", true).commit();
    }

    static ActivityController<TriggerShotActivity> launch() {
        // setup() runs create, start, postCreate and resume; visible() attaches the window so
        // views are laid out with a size.
        ActivityController<TriggerShotActivity> controller =
                Robolectric.buildActivity(TriggerShotActivity.class).setup().visible();
        idle();
        return controller;
    }

    /** Launches and accepts the EULA dialog the first start shows. */
    static TriggerShotActivity launchAccepted() {
        TriggerShotActivity activity = launch().get();
        Dialog eula = ShadowDialog.getLatestDialog();
        // When the EULA was accepted earlier, no dialog shows and the activity is returned as
        // launched.
        if (eula instanceof AlertDialog && eula.isShowing()) {
            ((AlertDialog) eula).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
        return activity;
    }

    /** Opens the settings from the main screen, as a click on Settings does. */
    static SettingsFragmentActivity openSettings(TriggerShotActivity main) {
        main.findViewById(R.id.btnSettings).performClick();
        // Robolectric records the started intent but does not start the activity, so the settings
        // screen is built here from that intent.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        SettingsFragmentActivity settings =
                Robolectric.buildActivity(SettingsFragmentActivity.class, intent).setup().visible().get();
        idle();
        return settings;
    }

    /** Closes the settings: the main screen gets their result, request 2000. */
    static void closeSettings(TriggerShotActivity main, SettingsFragmentActivity settings) {
        settings.finish();
        // Robolectric matches this intent against the main screen's earlier startActivityForResult
        // to find the request code it passes to onActivityResult.
        shadowOf(main).receiveResult(new Intent(main, SettingsFragmentActivity.class), android.app.Activity.RESULT_CANCELED, null);
        idle();
    }

    static void showPage(SettingsFragmentActivity settings, int page) {
        ((android.support.v4.view.ViewPager) settings.findViewById(R.id.viewpagerSettings)).setCurrentItem(page, false);
        idle();
    }

    static void idle() {
        // Runs every task that is due now on the main looper; delayed tasks stay queued until the
        // clock moves.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void waitFor(BooleanSupplier condition) {
        // Wall-clock time is used because the app's background threads run for real. Between
        // checks the loop sleeps 20 ms and idles again, so their posted work reaches the screen;
        // the first check runs after one idle.
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }
}
