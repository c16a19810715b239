/*
 * One tick of the time trigger's countdown, run on the fragment's handler: it decrements the
 * remaining seconds, reports them as HH:MM:SS and at zero snaps a picture and reloads the
 * interval. It always reposts itself, so only removing it from the handler stops it.
 */
package com.calnerix.triggershot;

import android.util.Log;

import java.util.concurrent.TimeUnit;

class CountdownTask implements Runnable
{
final TimeTriggerFragment owner;

CountdownTask(TimeTriggerFragment owner)
{
	this.owner = owner;
}

@Override
public void run()
{
	owner.remainingSeconds--;
	// For example 3725 remaining seconds is reported as "01:02:05".
	if (owner.eventListener != null) owner.eventListener.onChanged(String.format("%02d:%02d:%02d", TimeUnit.SECONDS.toHours(owner.remainingSeconds), TimeUnit.SECONDS.toMinutes(owner.remainingSeconds) % 60, TimeUnit.SECONDS.toSeconds(owner.remainingSeconds) % 60));
	if (owner.remainingSeconds == 0)
	{
		Log.d("TShot", "TriggerTime SNAP");
		owner.app.camera.clearError();
		// "Timer Too Fast!" is reported only when the snap fails and the camera has recorded no
		// error message.
		if (!owner.app.camera.snapPicture() && owner.app.camera.getLastErrorMessage().length() == 0 && owner.eventListener != null) owner.eventListener.onChanged("Timer Too Fast!");
		// Reloading from the configured fields makes the trigger repeat with the same interval.
		owner.remainingSeconds = owner.hours * 3600 + owner.minutes * 60 + owner.seconds;
	}

	owner.handler.postDelayed(this, 1000L);
}
}
