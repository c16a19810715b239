package com.calnerix.triggershot;

/**
 * Converts a value into the label that is displayed for it.
 * 
 */
public interface ValueLabelFormatter {

    /**
     * Override to convert the value.
     * 
     * @param value
     *            The value.
     * @return The label.
     */
    public String formatValue(int value);
}
