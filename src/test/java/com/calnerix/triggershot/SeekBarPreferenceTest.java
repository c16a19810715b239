/*
 * Marks the EMF module owned so its settings page is usable, then finds the sbEMF control's parts
 * by child position: 0 is the On label, 1 the On bar, 2 its hint and 4 the Off bar. Values snap to
 * the nearest multiple of 10 and are stored as EMF_On and EMF_Off. Moving one bar past the other
 * drags the other along.
 */
package com.calnerix.triggershot;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The EMF page's SeekBarPreference, On and Off values in steps of 10. */
@RunWith(RobolectricTestRunner.class)
public class SeekBarPreferenceTest {

    @Test
    public void valuesSnapToStepsAndOnNeverFallsUnderOff() throws Exception {
        AppHost.preparePhone().markOwned("com.calnerix.triggershot.module_emf", 0);
        SettingsFragmentActivity settings = AppHost.openSettings(AppHost.launchAccepted());
        AppHost.showPage(settings, 2);
        ViewPager pager = (ViewPager) settings.findViewById(R.id.viewpagerSettings);
        SeekBarPreference bars = (SeekBarPreference) ((FragmentListPagerAdapter) pager.getAdapter()).getItem(2)
                .getView().findViewById(R.id.sbEMF);
        ViewGroup inner = (ViewGroup) bars.getChildAt(0);
        SeekBar on = (SeekBar) inner.getChildAt(1);
        SeekBar off = (SeekBar) inner.getChildAt(4);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
        assertEquals(1000, on.getMax());
        assertEquals("Pictures start above this level", ((TextView) inner.getChildAt(2)).getText().toString());

        // 447 snaps up to 450, which both the label and the stored value show.
        on.setProgress(447);
        assertEquals("Trigger On Value : 450", ((TextView) inner.getChildAt(0)).getText().toString());
        assertEquals(450, prefs.getInt("EMF_On", -1));

        // An Off of 604 snaps to 600, which is above the On of 450, so On is raised to 600 too.
        off.setProgress(604);
        assertEquals(600, prefs.getInt("EMF_Off", -1));
        assertEquals(600, on.getProgress());
        assertEquals(600, prefs.getInt("EMF_On", -1));

        // An On of 300, under the Off of 600, pulls Off down to 300.
        on.setProgress(300);
        assertEquals(300, off.getProgress());
        assertEquals(300, prefs.getInt("EMF_Off", -1));
    }
}
