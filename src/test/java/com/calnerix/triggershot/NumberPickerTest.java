/*
 * Puts a NumberPicker with range 0 to 23 in a bare activity and drives its plus and minus buttons
 * by click, long click and touch events. Each test reads the value and its two-digit neighbour
 * labels. Long-press repeats run on the main looper, so the tests move its clock with idleFor
 * instead of waiting.
 */
package com.calnerix.triggershot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The NumberPicker control. */
@RunWith(RobolectricTestRunner.class)
public class NumberPickerTest {
    private NumberPicker picker;

    @Before
    public void setUp() {
        picker = new NumberPicker(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        picker.setRange(0, 23);
    }

    private String label(int id) {
        return ((TextView) picker.findViewById(id)).getText().toString();
    }

    @Test
    public void wrapsPastTheEndsAndLabelsTheNeighbours() {
        picker.setWrap(true);
        picker.findViewById(R.id.btnNumPickMinus).performClick();
        // With wrap on, one step below 0 lands on 23, whose upper neighbour shows 00 and lower
        // neighbour 22.
        assertEquals(23, picker.getCurrent());
        assertEquals("23", label(R.id.lblNumPickValue));
        assertEquals("00", label(R.id.lblNumPickAbove));
        assertEquals("22", label(R.id.lblNumPickBelow));
        picker.findViewById(R.id.btnNumPickPlus).performClick();
        assertEquals(0, picker.getCurrent());
    }

    @Test
    public void stopsAtTheEndsWithoutWrap() {
        picker.setWrap(false);
        picker.findViewById(R.id.btnNumPickMinus).performClick();
        assertEquals(0, picker.getCurrent());
        // Without wrap, 0 has no lower neighbour, so that label is empty.
        assertEquals("", label(R.id.lblNumPickBelow));
        assertEquals("01", label(R.id.lblNumPickAbove));
        picker.setValue(23);
        picker.findViewById(R.id.btnNumPickPlus).performClick();
        assertEquals(23, picker.getCurrent());
    }

    @Test
    public void longPressRepeatsUntilTheFingerLifts() {
        View plus = picker.findViewById(R.id.btnNumPickPlus);
        plus.performLongClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
        // 450 ms of looper time after the long click give three steps, 0 to 3. The lift then
        // reaches PlusTouchListener, which stops the repeat.
        assertEquals(3, picker.getCurrent());
        plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(3, picker.getCurrent());

        View minus = picker.findViewById(R.id.btnNumPickMinus);
        minus.performLongClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        minus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // 250 ms give two steps down from 3; the cancel ends the repeat, so the value stays at 1.
        assertEquals(1, picker.getCurrent());
    }
}
