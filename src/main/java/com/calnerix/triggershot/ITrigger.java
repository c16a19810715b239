package com.calnerix.triggershot;

import android.content.Context;

/**
 * Trigger source contract: set up first, then start and stop; LastError reports why a call
 * returned false.
 */
public interface ITrigger {

    					// Initialize with the activity's Context and the app's instance
    public void setSetup(Context context, MyApplication myApp);

    public void setOnChangedEvent(ChangedEvent Listener);

    public String LastError();

    public boolean StartTrigger();

    public boolean StopTrigger();

}
