/*
 * A Runnable that snaps one picture and then reposts itself on mHandler after mills milliseconds,
 * until removeCallbacks cancels it.
 */
package com.calnerix.triggershot;

import android.util.Log;

import org.acra.ErrorReporter;

class EmfTimerTask implements Runnable {
	final Set_EMF emfSettings;
	EmfTimerTask(Set_EMF set_EMF) {
		emfSettings = set_EMF;
	}
	@Override
	public void run() {
		try {
			// Post the Snap
        	Log.d("TShot","TriggerEMF SNAP");
        	emfSettings.myApp.camera.snapPicture();
        	Log.d("TShot","TriggerEMF re-started:"+emfSettings.mills);
			// mills is read on each run, so a changed interval takes effect from the next repost.
			emfSettings.mHandler.postDelayed(this,emfSettings.mills);
			
		} catch (Exception e) {
			Log.e("TShot","mUpdateTimeTask", e);
			ErrorReporter.getInstance().handleException(e);
		}
	}
}
