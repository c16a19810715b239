/*
 * Each test launches the app, accepts the EULA and opens the settings, then reaches a page's views
 * through the pager adapter's fragments. Changes are checked in the default preferences. After
 * closeSettings hands the main screen its result, they are also checked in what the camera is
 * given: flash mode, picture size and which camera is opened. The flash test also rebuilds the
 * preview surface, as the platform does on leaving and returning, and checks that the setting
 * survives.
 */
package com.calnerix.triggershot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;

/** The settings pager and its Base, Time and About pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private TriggerShotActivity main;
    private SettingsFragmentActivity settings;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        AppHost.preparePhone();
        main = AppHost.launchAccepted();
        settings = AppHost.openSettings(main);
        prefs = PreferenceManager.getDefaultSharedPreferences(main);
    }

    private View page(int index) {
        ViewPager pager = (ViewPager) settings.findViewById(R.id.viewpagerSettings);
        return ((FragmentListPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    @Test
    public void pagerHasSixPagesAndTheIndicatorFollows() {
        ViewPager pager = (ViewPager) settings.findViewById(R.id.viewpagerSettings);
        ViewGroup indicator = (ViewGroup) settings.findViewById(R.id.settingsOptIndicator);
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(6, indicator.getChildCount());

        AppHost.showPage(settings, 5);
        // The indicator view at position 5 is the sixth entry of settings.indicators, and
        // currentFragment follows the shown page.
        assertEquals(settings.indicators.get(5), indicator.getChildAt(5));
        assertEquals(((FragmentListPagerAdapter) pager.getAdapter()).getItem(5), settings.currentFragment);
        String about = ((TextView) ((ViewGroup) ((ViewGroup) page(5)).getChildAt(0)).getChildAt(0)).getText().toString();
        assertTrue(about, about.startsWith("TriggerShot\n\nVersion: 1.0 [1]"));
        assertTrue(about.contains("(c) 2012"));
    }

    @Test
    public void flashCyclesAutoOnOffAndReachesTheCamera() {
        TextView label = (TextView) page(0).findViewById(R.id.lblSetBaseFlash);
        assertEquals("Auto", label.getText().toString());
        // Clicks cycle Auto, On, Off and back to Auto. Auto is stored as 0 and On as 1, and two
        // clicks from Auto reach Off.
        page(0).findViewById(R.id.btnFlash).performClick();
        assertEquals("On", label.getText().toString());
        assertEquals(1, prefs.getInt("Flash", -1));
        page(0).findViewById(R.id.btnFlash).performClick();
        page(0).findViewById(R.id.btnFlash).performClick();
        assertEquals("Auto", label.getText().toString());
        assertEquals(0, prefs.getInt("Flash", -1));
        page(0).findViewById(R.id.btnFlash).performClick();
        page(0).findViewById(R.id.btnFlash).performClick();
        assertEquals("Off", label.getText().toString());

        AppHost.closeSettings(main, settings);
        main.findViewById(R.id.btnSnap).performClick();
        // Off reaches the camera as flash mode off once the main screen has the settings result
        // and a picture is taken.
        assertEquals("off", AppHost.app().camera.camera.getParameters().getFlashMode());

        // Home and back: the platform destroys the preview surface and makes it anew.
        AppHost.waitFor(() -> !AppHost.app().camera.busy);
        // The capture must finish first. The surface is then destroyed and created anew through
        // every registered callback, and a 480 x 640 change follows.
        ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf(main.cameraView).getFakeSurfaceHolder();
        surface.getCallbacks().forEach(callback -> callback.surfaceDestroyed(surface));
        surface.getCallbacks().forEach(callback -> callback.surfaceCreated(surface));
        surface.emitSurfaceChanged(PixelFormat.RGBA_8888, 480, 640);
        main.findViewById(R.id.btnSnap).performClick();
        // The flash setting must survive the camera being set up again.
        assertEquals("off", AppHost.app().camera.camera.getParameters().getFlashMode());
        AppHost.waitFor(() -> !AppHost.app().camera.busy);
    }

    @Test
    public void chosenSizeShowsOnTheMainScreenAfterSettingsClose() {
        Spinner sizes = (Spinner) page(0).findViewById(R.id.spinSizes);
        assertEquals(3, sizes.getCount());
        assertEquals("600 x 800", sizes.getItemAtPosition(2));
        sizes.setSelection(2);
        AppHost.idle();
        // A flash click after the choice must not reset the spinner or its stored size.
        page(0).findViewById(R.id.btnFlash).performClick();
        AppHost.idle();
        assertEquals("600 x 800", sizes.getSelectedItem());
        assertEquals("600 x 800", prefs.getString("Base_CamSize", null));

        AppHost.closeSettings(main, settings);
        assertEquals("600 x 800", ((TextView) main.findViewById(R.id.lblPicSize)).getText().toString());
        main.findViewById(R.id.btnSnap).performClick();
        // The label reads height x width, so 600 x 800 gives a picture 800 wide and 600 high.
        assertEquals(800, AppHost.app().camera.camera.getParameters().getPictureSize().width);
        assertEquals(600, AppHost.app().camera.camera.getParameters().getPictureSize().height);
        AppHost.waitFor(() -> !AppHost.app().camera.busy);
    }

    @Test
    public void frontCameraChoiceRestartsTheCameraAndIsSaved() {
        ((RadioButton) page(0).findViewById(R.id.rbSetBaseFrontCamera)).setChecked(true);
        // Checking the front button stores 1 and opens camera id 1, the front camera preparePhone
        // registered; the rear button stores 0.
        assertEquals(1, prefs.getInt("CameraFacing", -1));
        assertEquals(1, org.robolectric.shadows.ShadowCamera.getLastOpenedCameraId());
        ((RadioButton) page(0).findViewById(R.id.rbSetBaseRearCamera)).setChecked(true);
        assertEquals(0, prefs.getInt("CameraFacing", -1));
    }

    @Test
    public void timePickersStoreHoursMinutesSeconds() {
        AppHost.showPage(settings, 1);
        // Plus on minutes steps 0 to 1, and minus on seconds wraps 0 to 59. Hours are never
        // touched, so their default of 0 is accepted.
        page(1).findViewById(R.id.npSetTimeMinutes).findViewById(R.id.btnNumPickPlus).performClick();
        page(1).findViewById(R.id.npSetTimeSeconds).findViewById(R.id.btnNumPickMinus).performClick();
        assertEquals(1, prefs.getInt("Time_Minutes", -1));
        assertEquals(59, prefs.getInt("Time_Seconds", -1));
        assertEquals(0, prefs.getInt("Time_Hours", 0));
    }
}
