/*
 * Declares one callback, onChanged, through which a String message is passed to a listener.
 */
package com.calnerix.triggershot;

public interface ChangedEvent{
        void onChanged(String message);
    }
