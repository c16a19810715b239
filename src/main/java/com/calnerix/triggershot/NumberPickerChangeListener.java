/*
 * Callback receiving a picker's old and new values when it changes.
 */
package com.calnerix.triggershot;

public interface NumberPickerChangeListener {
    void onValueChanged(NumberPicker picker, int oldValue, int newValue);
}
