/*
 * Callback receiving a seek bar preference's old and new values.
 */
package com.calnerix.triggershot;

public interface SeekBarChangeListener {
    void onValueChanged(SeekBarPreference preference, int oldValue, int newValue);
}
