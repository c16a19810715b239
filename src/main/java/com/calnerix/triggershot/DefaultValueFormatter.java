/*
 * Formats picker values as decimal numbers zero-padded to at least two digits, reusing one
 * Formatter and one argument array on every call.
 */
package com.calnerix.triggershot;

import java.util.Formatter;

class DefaultValueFormatter implements ValueLabelFormatter {
    final StringBuilder builder;
    final Formatter formatter;
    final Object[] args;
    final NumberPicker picker;

    DefaultValueFormatter(NumberPicker picker) {
        this.picker=picker;
        builder = new StringBuilder();
        formatter = new Formatter(builder);
        args = new Object[1];
    }

    @Override
    public String formatValue(int value) {
        args[0] = value;
        // The Formatter appends to builder, so it is emptied first; then 7 gives "07" and 123
        // gives "123".
        builder.delete(0, builder.length());
        formatter.format("%02d", args);
        return formatter.toString();
    }
}
