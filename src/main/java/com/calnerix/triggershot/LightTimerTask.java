/*
 * A Runnable that snaps one picture and then reposts itself on mHandler after mills milliseconds,
 * until the light listener removes it.
 */
package com.calnerix.triggershot;

import android.util.Log;

import org.acra.ErrorReporter;

class LightTimerTask implements Runnable {
	final Set_Light lightSettings;
	LightTimerTask(Set_Light set_Light) {
		lightSettings = set_Light;
	}
	@Override
	public void run() {
		try {
			// Post the Snap
        	Log.d("TShot","TriggerLight SNAP");
        	lightSettings.myApp.camera.snapPicture();
        	Log.d("TShot","TriggerLight re-started:"+lightSettings.mills);
        	// mills is read on each run, so a changed interval takes effect from the next repost.
        	lightSettings.mHandler.postDelayed(this,lightSettings.mills);
		} catch (Exception e) {
			Log.e("TShot","mUpdateTimeTask", e);
			ErrorReporter.getInstance().handleException(e);
		}
	}
}
