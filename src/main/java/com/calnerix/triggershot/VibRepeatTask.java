/*
 * After a detected shake, snaps a picture and reposts itself every owner.mills milliseconds on the
 * owner's handler until the sensor listener removes it. An exception is logged and reported and
 * the task is not reposted, so repetition ends.
 */
package com.calnerix.triggershot;

import android.util.Log;

import org.acra.ErrorReporter;

class VibRepeatTask implements Runnable
{
final Set_Vib owner;

VibRepeatTask(Set_Vib owner)
{
	this.owner = owner;
}

@Override
public void run()
{
	try
	{
		Log.d("TShot", "TriggerVib SNAP");
		owner.myApp.camera.snapPicture();
		Log.d("TShot", "TriggerVib re-started:" + owner.mills);
		owner.mHandler.postDelayed(this, owner.mills);
	}
	catch(Exception e)
	{
		Log.e("TShot", "mUpdateTimeTask", e);
		ErrorReporter.getInstance().handleException(e);
	}
}
}
