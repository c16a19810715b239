/*
 * Checks the four triggers as the toggles on the main screen run them. TIME counts down and takes
 * a picture at zero. EMF and LIGHT take pictures while a sensor reading is past a threshold, and
 * VIRBRATION starts and stops on shakes. Each test writes its settings to the default shared
 * preferences before start(), because the activity reads them at launch. The paid triggers first
 * need store.markOwned on their module package. Time moves only through the main looper's idleFor,
 * sensor readings go through the shadow SensorManager, and each test waits for picture n and an
 * idle camera before moving time on, which keeps the picture numbers in step.
 */
package com.calnerix.triggershot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;

import com.android.vending.billing.PlayStoreStandIn;

import example.vendor.VendorServer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.acra.ErrorReporter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;

/** The Time, EMF, Vibration and Light triggers, run from their toggles. */
@RunWith(RobolectricTestRunner.class)
public class TriggerTest {
    private PlayStoreStandIn store;
    private SharedPreferences prefs;
    private TriggerShotActivity activity;

    @Before
    public void setUp() throws Exception {
        store = AppHost.preparePhone();
        prefs = PreferenceManager.getDefaultSharedPreferences(AppHost.app());
    }

    /**
     * Launches with the EULA accepted, so the settings committed just before are the ones the
     * triggers use.
     */
    private void start() {
        activity = AppHost.launchAccepted();
    }

    private static File picture(int n) {
        return new File(Environment.getExternalStorageDirectory(), "TriggerShot/TShot_" + n + ".jpg");
    }

    /**
     * Runs the main-looper tasks that fall due within millis of simulated time; it does not sleep.
     */
    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String title(Product p) {
        return p.titleView.getText().toString();
    }

    /**
     * Builds an event with the given values for the default sensor of that type and hands it to
     * the registered listeners, then idles so the title updates before the test asserts.
     */
    private void feed(int type, float... values) {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensors.getDefaultSensor(type);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
        AppHost.idle();
    }

    /** Taps plus on a trigger page's seconds picker, as a user does: the page reports no error. */
    private void tapSecondsPlus(int page, int picker) throws InterruptedException {
        // Counts the reports sent so far, so that only the ones caused by this tap are checked.
        int reports = VendorServer.reports.size();
        SettingsFragmentActivity settings = AppHost.openSettings(activity);
        AppHost.showPage(settings, page);
        ViewPager pager = (ViewPager) settings.findViewById(R.id.viewpagerSettings);
        ((FragmentListPagerAdapter) pager.getAdapter()).getItem(page).getView()
                .findViewById(picker).findViewById(R.id.btnNumPickPlus).performClick();
        AppHost.closeSettings(activity, settings);
        // Reports go out in order: once this one is through, any report of the change is in too.
        Thread sender = ErrorReporter.getInstance().handleException(new IllegalStateException("after the change"));
        sender.join();
        // Every new report must be the marker, so an exception thrown while handling the tap fails
        // the test.
        for (Map<String, String> report : VendorServer.reports.subList(reports, VendorServer.reports.size())) {
            assertTrue(report.get("STACK_TRACE").startsWith("java.lang.IllegalStateException: after the change"));
        }
    }

    @Test
    public void timeCountsDownSnapsAtZeroAndStopsWhenToggledOff() {
        // A period of 0 h 0 min 2 s, so the countdown runs 2000 ms.
        prefs.edit().putInt("Time_Hours", 0).putInt("Time_Minutes", 0).putInt("Time_Seconds", 2).commit();
        start();
        Product time = Product.TIME;
        List<String> titles = new ArrayList<>();
        // Records every title text in order, so the countdown steps can be checked.
        time.titleView.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) {
                titles.add(s.toString());
            }
        });
        time.toggle.performClick();
        // The icon animation lasts one full period, 2 s = 2000 ms.
        assertEquals(2000, time.icon.getAnimation().getDuration());
        advance(2000);
        // Over 2000 ms the title drops one step per second, from 00:00:01 to 00:00:00.
        assertEquals(Arrays.asList("00:00:01", "00:00:00"), titles.subList(0, 2));
        AppHost.waitFor(() -> picture(1).exists() && !AppHost.app().camera.busy);
        // The countdown starts again after a picture, so another 2000 ms gives picture 2.
        advance(2000);
        AppHost.waitFor(() -> picture(2).exists() && !AppHost.app().camera.busy);

        time.toggle.performClick();
        assertNull(time.icon.getAnimation());
        int shown = titles.size();
        // Once toggled off, the title stops changing for 5000 ms and the animation is gone.
        advance(5000);
        assertEquals(shown, titles.size());
    }

    @Test
    public void timeUnderOneSecondShowsTheErrorInTheTitle() {
        prefs.edit().putInt("Time_Hours", 0).putInt("Time_Minutes", 0).putInt("Time_Seconds", 0).commit();
        start();
        Product.TIME.toggle.performClick();
        // A 0-second period is refused with this exact title text, takes no wake lock and takes no
        // picture, even after 3000 ms.
        assertEquals("Trigger time too small. Must be greater that 1 seconds", title(Product.TIME));
        assertNull(ShadowPowerManager.getLatestWakeLock());
        advance(3000);
        assertFalse(picture(1).exists());

        // Off, then 2 seconds committed, then on again: the new value takes effect without a
        // relaunch.
        Product.TIME.toggle.performClick();
        prefs.edit().putInt("Time_Seconds", 2).commit();
        Product.TIME.toggle.performClick();
        advance(2000);
        AppHost.waitFor(() -> picture(1).exists() && !AppHost.app().camera.busy);
    }

    @Test
    public void runningTriggerHoldsAWakeLockThatPauseLeavesAlone() {
        store.markOwned(Product.EMF.getModulePackage(), 0);
        prefs.edit().putInt("Time_Seconds", 1).putInt("EMF_On", 400).putInt("EMF_Off", 200).commit();
        ActivityController<TriggerShotActivity> controller = AppHost.launch();
        activity = controller.get();
        Product.TIME.toggle.performClick();
        // Starting the TIME trigger takes a wake lock that is held.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        Product.EMF.toggle.performClick();
        // A second running trigger shares the same lock instead of taking a new one.
        assertSame(lock, ShadowPowerManager.getLatestWakeLock());
        // Pausing does not stop the triggers: the toggle stays checked and a picture is still
        // taken 1000 ms later.
        controller.pause();
        assertTrue(Product.TIME.toggle.isChecked());
        advance(1000);
        AppHost.waitFor(() -> picture(1).exists() && !AppHost.app().camera.busy);
        controller.resume();
        Product.TIME.toggle.performClick();
        Product.EMF.toggle.performClick();
        // The lock is released only after both toggles are off.
        assertFalse(lock.isHeld());
    }

    @Test
    public void emfSnapsEveryNSecondsWhileTheFieldIsOverOn() throws Exception {
        store.markOwned(Product.EMF.getModulePackage(), 0);
        prefs.edit().putInt("EMF_On", 400).putInt("EMF_Off", 200).putInt("EMF_Seconds", 0).commit();
        start();
        tapSecondsPlus(2, R.id.npSetEMFSeconds);
        Product emf = Product.EMF;
        emf.toggle.performClick();
        // The reading (30, 40, 0) has length 50 and shows as 500, above On 400, so EMF turns on
        // and takes a picture right away, with no time advance.
        feed(Sensor.TYPE_MAGNETIC_FIELD, 30f, 40f, 0f);
        assertEquals("500 ON", title(emf));
        AppHost.waitFor(() -> picture(1).exists() && !AppHost.app().camera.busy);
        advance(1000);
        AppHost.waitFor(() -> picture(2).exists() && !AppHost.app().camera.busy);

        // The reading (10, 0, 0) has length 10 and shows as 100, below Off 200, so no picture 3
        // comes in the next 6000 ms.
        feed(Sensor.TYPE_MAGNETIC_FIELD, 10f, 0f, 0f);
        assertEquals("100 OFF", title(emf));
        advance(6000);
        assertFalse(picture(3).exists());
    }

    @Test
    public void emfSetupErrorsShowAndLeaveTheToggleWithoutHandler() {
        store.markOwned(Product.EMF.getModulePackage(), 0);
        // Equal start and stop values stop setup: the message shows the error and the toggle gets
        // no change handler.
        prefs.edit().putInt("EMF_On", 300).putInt("EMF_Off", 300).commit();
        start();
        assertEquals("EMF Trigger start and stop values cannot be the same value.", activity.messageView.getText().toString());
        assertNull(((Set_EMF) Product.EMF.moduleTrigger).mOnChangedEvent);

        // On 1000 with Off 0 is reported as disabled, again with no handler.
        prefs.edit().putInt("EMF_On", 1000).putInt("EMF_Off", 0).commit();
        start();
        assertEquals("EMF Trigger disabled. Start=1000 and Stop=0.", activity.messageView.getText().toString());
        assertNull(((Set_EMF) Product.EMF.moduleTrigger).mOnChangedEvent);

        prefs.edit().putInt("EMF_On", 500).commit();
        SensorManager sensors = (SensorManager) AppHost.app().getSystemService(Context.SENSOR_SERVICE);
        // The sensor is removed from the app's SensorManager before the next launch, so the
        // activity finds no magnetic field sensor.
        shadowOf(sensors).removeSensor(sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));
        start();
        assertEquals("NO Magnetic Field sensor found! Cannot run!", activity.messageView.getText().toString());
        assertNull(((Set_EMF) Product.EMF.moduleTrigger).mOnChangedEvent);
    }

    @Test
    public void vibrationShakeStartsPicturesAndStops() throws Exception {
        store.markOwned(Product.VIRBRATION.getModulePackage(), 0);
        prefs.edit().putInt("Vib_Sens", 10).putInt("Vib_Seconds", 0).commit();
        start();
        tapSecondsPlus(3, R.id.npSetVibSeconds);
        Product vib = Product.VIRBRATION;
        vib.toggle.performClick();
        // A resting reading of (0, 0, 9.8) leaves the trigger at "Vib. None:0".
        feed(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.8f);
        assertEquals("Vib. None:0", title(vib));
        // Lets 150 ms of real time pass between readings; advance only runs the looper.
        Thread.sleep(150);
        // A shake of 20 on x, against sensitivity 10, starts the pictures.
        feed(Sensor.TYPE_ACCELEROMETER, 20f, 0f, 9.8f);
        assertEquals("Vib. Start", title(vib));
        AppHost.waitFor(() -> picture(1).exists() && !AppHost.app().camera.busy);
        advance(1000);
        AppHost.waitFor(() -> picture(2).exists() && !AppHost.app().camera.busy);
        Thread.sleep(150);
        // The same shake again stops them.
        feed(Sensor.TYPE_ACCELEROMETER, 20f, 0f, 9.8f);
        assertEquals("Vib. Stop", title(vib));
    }

    @Test
    public void lightChangeTogglesPicturesOnAndOff() throws Exception {
        store.markOwned(Product.LIGHT.getModulePackage(), 0);
        prefs.edit().putInt("Light_Sens", 50).putInt("Light_Seconds", 0).commit();
        start();
        tapSecondsPlus(4, R.id.npSetLightSeconds);
        Product light = Product.LIGHT;
        light.toggle.performClick();
        feed(Sensor.TYPE_LIGHT, 100f);
        // 100 then 120 is a change of 20, under sensitivity 50, so the title stays empty.
        feed(Sensor.TYPE_LIGHT, 120f);
        assertEquals("", title(light));
        // The jump to 400 turns the trigger on and takes the first picture.
        feed(Sensor.TYPE_LIGHT, 400f);
        assertEquals("400 ON", title(light));
        AppHost.waitFor(() -> picture(1).exists() && !AppHost.app().camera.busy);
        advance(1000);
        AppHost.waitFor(() -> picture(2).exists() && !AppHost.app().camera.busy);
        // The drop to 50 turns it off, so no picture 3 comes within 5000 ms.
        feed(Sensor.TYPE_LIGHT, 50f);
        assertEquals("50 OFF", title(light));
        advance(5000);
        assertFalse(picture(3).exists());
    }
}
